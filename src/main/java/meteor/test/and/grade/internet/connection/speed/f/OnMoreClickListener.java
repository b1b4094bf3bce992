/*
 * Declares one no-argument callback, onMoreClicked, for implementers to handle.
 */
package meteor.test.and.grade.internet.connection.speed.f;

public interface OnMoreClickListener {

    void onMoreClicked();
}
