/*
 * Both constructors pass straight to android.widget.Switch, and no behaviour is added or changed.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * On/off switch used in layouts by its full class name; a plain framework Switch.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
