/*
 * Declares one no-argument callback, onComplete, for implementers to handle.
 */
package meteor.test.and.grade.internet.connection.speed.f;

public interface OnCompleteListener {

    void onComplete();
}
