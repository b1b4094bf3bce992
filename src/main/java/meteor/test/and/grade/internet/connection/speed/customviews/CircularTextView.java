/*
 * Colour, text and background follow the last level given, and every change builds a new
 * GradientDrawable background from the current colour and the filled flag. Until a level is set
 * the view shows grey.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.models.performance.PerformanceLevel;

/**
 * Shows a performance level's name in the level's colour inside a rounded outline. The filled
 * style (setStyle(true)) adds a light tint of that colour behind the text.
 */
public class CircularTextView extends TextView {
    private PerformanceLevel performance = null;
    private boolean filled = false;
    private int color = Color.GRAY;

    public CircularTextView(Context context) {
        this(context, null);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // A padding from the layout is kept; otherwise the text gets room inside the outline.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
            // This gives 6 dp vertically and 12 dp horizontally; at a density of 2 that is 12 px
            // and 24 px.
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            setPadding(padding * 2, padding, padding * 2, padding);
        }
        updateBackground();
    }

    public void setPerformance(PerformanceLevel level) {
        // A null level is ignored, and the previous one stays shown.
        if (level == null) return;
        performance = level;
        color = getContext().getColor(level.getColorRes());
        // Underscores in the constant's name become spaces, so a constant A_B shows as "A B".
        setText(level.name().replace("_", " "));
        setTextColor(color);
        updateBackground();
    }

    public PerformanceLevel getPerformance() {
        return performance;
    }

    public void setStyle(boolean filled) {
        this.filled = filled;
        updateBackground();
    }

    private void updateBackground() {
        GradientDrawable background = new GradientDrawable();
        // A radius of 100 dp gives fully round ends to any view under 200 dp high.
        background.setCornerRadius(100 * getResources().getDisplayMetrics().density);
        // The outline is 2 dp of the full colour; when filled, the fill keeps the colour's RGB
        // with alpha 0x33, so 0xFF4CAF50 becomes 0x334CAF50.
        background.setStroke((int) (2 * getResources().getDisplayMetrics().density), color);
        // 0x33 alpha keeps the text, drawn in the full colour, readable on the tint.
        background.setColor(filled ? (color & 0x00FFFFFF) | 0x33000000 : Color.TRANSPARENT);
        setBackground(background);
    }
}
