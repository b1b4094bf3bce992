/*
 * Draws from the current fields only: start and stop switch the glow on and off, the setters store
 * a value and redraw, and animateColor steps the colour through a ValueAnimator. Nothing moves on
 * its own, so value changes show at once.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A meteor: a solid head in the main colour inside a glow in the gradient colour. The glow grows
 * with value / maxValue and is drawn only while the meteor is started.
 */
public class Meteor extends View {
    private boolean running = false;
    private int maxValue = 1;
    private int value = 0;
    private int color = Color.GRAY;
    private int gradientColor = Color.GRAY;
    private int colorAnimationTime = 300;
    private ValueAnimator colorAnimator = null;

    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Meteor(Context context) {
        this(context, null);
    }

    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public void setColor(int color) {
        // Cancelling first keeps a running colour animation from overwriting the colour just set.
        if (colorAnimator != null) colorAnimator.cancel();
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        invalidate();
    }

    public void setColorAnimationTime(int time) {
        this.colorAnimationTime = time;
    }

    /**
     * Animates the head and the glow together to the given colour.
     */
    public void animateColor(int target) {
        if (colorAnimator != null) colorAnimator.cancel();
        colorAnimator = ValueAnimator.ofArgb(color, target);
        colorAnimator.setDuration(colorAnimationTime);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                color = (Integer) animation.getAnimatedValue();
                // The glow takes the animated colour too, so a gradient colour set earlier is
                // replaced until setGradientColor is called again.
                gradientColor = color;
                invalidate();
            }
        });
        colorAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        if (running) {
            // The fraction is clamped to 0..1, so negative values draw the smallest glow and
            // values past maxValue draw the largest.
            float fraction = maxValue > 0 ? Math.max(0f, Math.min((float) value / maxValue, 1f)) : 0;
            // The glow radius runs from a quarter of size at fraction 0 to half of size at 1; in a
            // 200 px square, a value of 50 out of 100 gives 100 × 0.75 = 75 px.
            float radius = size / 2 * (0.5f + 0.5f * fraction);
            // The gradient fades from the gradient colour at the centre to the same RGB at alpha 0
            // at the rim, so the glow has no hard edge; it is rebuilt on each draw because the
            // centre and radius can change.
            glowPaint.setShader(new RadialGradient(cx, cy, radius, gradientColor,
                    gradientColor & 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, radius, glowPaint);
        }

        headPaint.setColor(color);
        // The head, with a radius of a sixth of size, is drawn last, over the glow, and also while
        // the meteor is stopped.
        canvas.drawCircle(cx, cy, size / 6, headPaint);
    }
}
