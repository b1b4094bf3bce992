/*
 * Draws a light grey ring, a coloured arc over it that runs clockwise from the top and covers
 * value / maxValue of the turn, and the value and a label centred inside. The setters store a
 * field and redraw. animateValue and animateColor step the same fields through ValueAnimators, and
 * each plain setter cancels its animator so a running animation cannot overwrite the value just
 * set. All sizes follow the view's smaller side.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Round gauge: an arc for value / maxValue in the current colour, with the value and a label as
 * text in the middle. A value of -1 clears the gauge (no arc, no value text).
 */
public class Circle extends View {
    private static final int VALUE_ANIMATION_TIME = 300;

    private String label = "";
    /**
     * Starting at -1, a new gauge shows only the ring and the label.
     */
    private float value = -1;
    private int maxValue = 100;
    private int color = Color.GRAY;
    private int colorChangeAnimationTime = 300;

    private ValueAnimator valueAnimator = null;
    private ValueAnimator colorAnimator = null;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public Circle(Context context) {
        this(context, null);
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setFakeBoldText(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.GRAY);
        // Reads the optional label attribute; a missing one becomes the empty label through
        // setLabel.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.Circle);
        setLabel(attributes.getString(R.styleable.Circle_label));
        attributes.recycle();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        if (colorAnimator != null) colorAnimator.cancel();
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * Sets the value at once; -1 clears the gauge.
     */
    public void setValue(float value) {
        if (valueAnimator != null) valueAnimator.cancel();
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Animates from the shown value (0 when cleared) to the given one.
     */
    public void animateValue(float target) {
        if (valueAnimator != null) valueAnimator.cancel();
        // Starting from the shown value lets a change made mid-animation continue from where the
        // arc is; a cleared gauge animating to 40 runs from 0 to 40 over 300 ms.
        valueAnimator = ValueAnimator.ofFloat(value < 0 ? 0 : value, target);
        valueAnimator.setDuration(VALUE_ANIMATION_TIME);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                value = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void animateColor(int target) {
        if (colorAnimator != null) colorAnimator.cancel();
        // ofArgb blends each colour channel, so the gauge passes through in-between colours
        // instead of jumping.
        colorAnimator = ValueAnimator.ofArgb(color, target);
        colorAnimator.setDuration(colorChangeAnimationTime);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                color = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        colorAnimator.start();
    }

    public void setColorChangeAnimationTime(int time) {
        this.colorChangeAnimationTime = time;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;

        // Example: a 120 × 200 view gives a size of 120 and a stroke of 10 px.
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The square is centred and inset by one stroke width so the stroke stays inside the view;
        // in the example x runs from 10 to 110 and y from 50 to 150.
        bounds.set(cx - size / 2 + stroke, cy - size / 2 + stroke, cx + size / 2 - stroke, cy + size / 2 - stroke);

        trackPaint.setStrokeWidth(stroke);
        canvas.drawOval(bounds, trackPaint);

        if (value >= 0) {
            // The fraction is capped at 1, so a value above maxValue draws a full ring, and a
            // maxValue of 0 or less draws no arc; 75 of 100 sweeps 270 degrees from -90, which is
            // twelve o'clock.
            float fraction = maxValue > 0 ? Math.min(value / maxValue, 1f) : 0;
            arcPaint.setColor(color);
            arcPaint.setStrokeWidth(stroke);
            canvas.drawArc(bounds, -90, 360 * fraction, false, arcPaint);

            valuePaint.setColor(color);
            // A long value gets smaller text, so that it stays inside the ring.
            String text = formatValue(value);
            valuePaint.setTextSize(size / 4);
            // The first call sets the base size so measureText measures at it, and the second
            // scales that size by the free width; with size 120 the base is 30 px and the free
            // width 80 px, so a text 100 px wide is scaled by 0.8 to 24 px.
            valuePaint.setTextSize(size / 4 * Math.min(1f, (size - 4 * stroke) / valuePaint.measureText(text)));
            canvas.drawText(text, cx, cy + size / 12, valuePaint);
        }

        // The label is drawn even when the value is cleared.
        labelPaint.setTextSize(size / 8);
        canvas.drawText(label, cx, cy + size / 4, labelPaint);
    }

    private static String formatValue(float value) {
        // Whole numbers lose their decimals and others keep one, written with a dot from Locale.US
        // whatever the device locale: 40.0 shows "40" and 25.37 shows "25.4".
        if (value == (int) value) return String.valueOf((int) value);
        return String.format(Locale.US, "%.1f", value);
    }
}
