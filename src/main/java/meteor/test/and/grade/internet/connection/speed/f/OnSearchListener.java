/*
 * Declares one callback, onSearch, that receives the query text as a String.
 */
package meteor.test.and.grade.internet.connection.speed.f;

public interface OnSearchListener {

    void onSearch(String query);
}
