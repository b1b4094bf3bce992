/*
 * Declares one no-argument callback, onRefresh, for implementers to handle.
 */
package meteor.test.and.grade.internet.connection.speed.f;

public interface OnRefreshListener {

    void onRefresh();
}
