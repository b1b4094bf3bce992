/*
 * Moves a view to an absolute position by animating its "x" and "y" properties together in one
 * AnimatorSet, with an accelerate-decelerate curve by default. Every overload ends in the
 * seven-argument moveTo, filling in 0 or null for any missing delay, duration, listener or
 * interpolator. The latest set and listener are kept in fields, so cancel can stop a running move
 * and keep its listener from firing.
 */
package meteor.test.and.grade.internet.connection.speed.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import meteor.test.and.grade.internet.connection.speed.f.OnCompleteListener;

public class ViewMoveAnimator {

    private Interpolator interpolator = null;
    private AnimatorSet animatorSet;
    private OnCompleteListener callback;

    public ViewMoveAnimator(Context context) {
        // Both branches give an accelerate-decelerate curve; from Lollipop on it is loaded from
        // the platform resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate);
        }
        // Below Lollipop
        else {
            this.interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    public void moveTo(View view, float targetX, float targetY, int delay, int duration) {
        moveTo(view, targetX, targetY, delay, duration, null, null);
    }

    public void moveTo(View view, float targetX, float targetY, int delay, int duration, OnCompleteListener listener) {
        moveTo(view, targetX, targetY, delay, duration, listener, null);
    }

    /**
     * A zero delay and zero duration mean no start delay and the 310 ms default.
     */
    public void moveTo(View view, float targetX, float targetY) {
        moveTo(view, targetX, targetY, 0, 0, null, null);
    }

    public void moveTo(View view, float targetX, float targetY, int delay, int duration, OnCompleteListener listener, Interpolator interpolator) {
        if (view == null) return;

        // Kept in a field rather than captured, so cancel can clear it; starting a new move also
        // replaces the listener that a still-running earlier move would call.
        callback = listener;

        // With a single value, each animator runs from the view's current x or y to the target, an
        // absolute position in the parent rather than an offset.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", targetX);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "y", targetY);

        animatorSet = new AnimatorSet();

        if (interpolator == null)
            animatorSet.setInterpolator(this.interpolator);
        else
            animatorSet.setInterpolator(interpolator);


        if (delay > 0) animatorSet.setStartDelay(delay);


        animatorSet.playTogether(xAnimator, yAnimator);

        // Zero or a negative value selects 310 ms; for example, moveTo(v, 100f, 50f) slides the
        // view there over 310 ms with no delay.
        if (duration > 0)
            animatorSet.setDuration(duration);
        else
            animatorSet.setDuration(310);


        if (listener != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (callback != null)
                        callback.onComplete();
                }
            });
        }


        animatorSet.start();

    }

    /**
     * AnimatorSet.cancel still delivers onAnimationEnd, so callback is cleared first to keep a
     * cancelled move from reporting completion.
     */
    public void cancel() {
        if (animatorSet != null && animatorSet.isRunning()) {
            callback = null;
            animatorSet.cancel();
        }
    }

}
