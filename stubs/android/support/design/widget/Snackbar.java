/*
 * Stand-in for the design library's Snackbar (named), kept small: a TextView added at the bottom
 * of the window's content view and removed again after its duration.
 */
package android.support.design.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message. Durations: LENGTH_SHORT (-1) shows it for 1500 ms, any other value for 2750 ms.
 */
public class Snackbar {

    public static final int LENGTH_SHORT = -1;

    private final ViewGroup parent;
    private final TextView view;
    private final int duration;

    private Snackbar(ViewGroup parent, TextView view, int duration) {
        this.parent = parent;
        this.view = view;
        this.duration = duration;
    }

    /**
     * A snackbar with this string resource, shown in the window content view that holds the
     * given view (or in the outermost ViewGroup above it).
     */
    public static Snackbar make(View view, int resId, int duration) {
        ViewGroup parent = null;
        View current = view;
        while (current != null) {
            if (current instanceof ViewGroup) {
                parent = (ViewGroup) current;
                if (current.getId() == android.R.id.content) {
                    break;
                }
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        TextView text = new TextView(view.getContext());
        text.setText(resId);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xFF323232);
        int padding = (int) (16 * view.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        return new Snackbar(parent, text, duration);
    }

    /**
     * make, under its obfuscated name.
     */
    public static Snackbar a(View view, int resId, int duration) {
        return make(view, resId, duration);
    }

    /**
     * show.
     */
    public void a() {
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Every duration but LENGTH_SHORT is removed after 2750 ms here, whereas the design
        // library keeps LENGTH_INDEFINITE up until dismissed. Nor is there a queue, so two
        // snackbars shown together stack.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, duration == LENGTH_SHORT ? 1500 : 2750);
    }
}
