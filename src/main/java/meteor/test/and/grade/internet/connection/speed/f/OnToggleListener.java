/*
 * Declares one callback, onToggled, that receives the new on/off state.
 */
package meteor.test.and.grade.internet.connection.speed.f;

public interface OnToggleListener {

    void onToggled(boolean isOn);

}
