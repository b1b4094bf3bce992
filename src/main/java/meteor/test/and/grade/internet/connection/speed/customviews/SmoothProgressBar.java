/*
 * Keeps the last colour it animated to and applies the tint to the progress drawable on each
 * animation frame. Nothing else applies the colour, so only animateColor changes the tint.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar whose progress drawable changes colour smoothly.
 */
public class SmoothProgressBar extends ProgressBar {
    private int colorChangeAnimationDuration = 300;
    /**
     * Because it starts transparent, the first animateColor fades in from nothing.
     */
    private int color = Color.TRANSPARENT;
    private ValueAnimator colorAnimator = null;

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style is the default, so a progress drawable always exists; a style set
        // in the layout still wins.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setColorChangeAnimationDuration(int duration) {
        this.colorChangeAnimationDuration = duration;
    }

    /**
     * Tints the progress drawable from the last animated colour to the given one.
     */
    public void animateColor(int target) {
        if (colorAnimator != null) colorAnimator.cancel();
        // A new call cancels the running animation and starts from the colour reached so far.
        colorAnimator = ValueAnimator.ofArgb(color, target);
        colorAnimator.setDuration(colorChangeAnimationDuration);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                color = (Integer) animation.getAnimatedValue();
                if (getProgressDrawable() != null) {
                    // mutate gives this bar its own drawable state, so other bars that share the
                    // drawable are not tinted; SRC_ATOP paints the colour only over the drawable's
                    // own pixels.
                    getProgressDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
        colorAnimator.start();
    }

    public int getColor() {
        return color;
    }
}
