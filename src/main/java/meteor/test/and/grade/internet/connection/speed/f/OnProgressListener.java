/*
 * Declares one callback, onProgressChanged, that receives an int progress value.
 */
package meteor.test.and.grade.internet.connection.speed.f;

public interface OnProgressListener {

    void onProgressChanged(int progress);
}
