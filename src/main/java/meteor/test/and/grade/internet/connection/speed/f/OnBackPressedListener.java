/*
 * Declares one no-argument callback, onBackPressed, for implementers to handle.
 */
package meteor.test.and.grade.internet.connection.speed.f;

public interface OnBackPressedListener {

    void onBackPressed();
}
