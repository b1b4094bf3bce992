/*
 * Grows or shrinks a view into a square of a given side while keeping it centred on the point that
 * was its centre when the animation started. A ValueAnimator runs integer sizes from the view's
 * current width to the target; each frame writes that size to both the layout width and height and
 * shifts x and y to hold the centre. The anticipate-overshoot curve briefly moves the size the
 * wrong way at first and past the target before it settles, and an optional listener runs when the
 * animation ends.
 */
package meteor.test.and.grade.internet.connection.speed.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import meteor.test.and.grade.internet.connection.speed.f.OnCompleteListener;

public class ViewResizeAnimator {

    private static final String TAG = ViewResizeAnimator.class.getSimpleName();

    private ValueAnimator animator;
    private Interpolator interpolator = null;

    public ViewResizeAnimator(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.anticipate_overshoot);
        }
        // Below Lollipop
        else {
            this.interpolator = new AnticipateOvershootInterpolator();
        }
    }

    public void animate(final View view, final float size, int delay, int duration, final OnCompleteListener listener) {
        if (view == null) return;

        // The centre is fixed once, before any frame; getWidth()/2 uses integer division, so a
        // view 101 px wide at x 0 gives centerX 50.
        final float centerX = view.getX() + view.getWidth() / 2;
        final float centerY = view.getY() + view.getHeight() / 2;

        // Only the start width is used, so a non-square view takes its width as its height on the
        // first frame; the cast truncates, e.g. width 200 and size 120.7f animate from 200 to 120.
        animator = ValueAnimator.ofInt(view.getWidth(), (int) size);

        // Zero or a negative duration selects 500 ms.
        if (duration > 0) animator.setDuration(duration);
        else animator.setDuration(500);

        if (delay > 0) animator.setStartDelay(delay);

        animator.setInterpolator(interpolator);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Reassigned on every frame, so it only carries the current params between the lines
            // below.
            ViewGroup.LayoutParams layoutParams;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams = view.getLayoutParams();
                layoutParams.height = (Integer) animation.getAnimatedValue();
                layoutParams.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);

                // Keep the view centered on its original center
                view.setX(centerX - layoutParams.width / 2);
                view.setY(centerY - layoutParams.height / 2);

            }
        });

        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The listener is captured directly, so each call to animate keeps its own
                    // listener.
                    listener.onComplete();
                }
            });
        }

        animator.start();

    }

    /**
     * The int size is widened to float; there is no start delay and no completion listener.
     */
    public void animate(View view, int size, int duration) {
        animate(view, size, 0, duration, null);
    }

}
