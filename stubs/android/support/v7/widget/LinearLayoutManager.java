/*
 * Stand-in for the support library's LinearLayoutManager (named): it only sets the orientation of the
 * RecyclerView stand-in, which is a LinearLayout.
 */
package android.support.v7.widget;

import android.content.Context;

/**
 * Lays the rows out in one line: 0 = horizontal, 1 = vertical (the default).
 */
public class LinearLayoutManager extends RecyclerView.h {

    private int orientation = 1;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Sets the orientation (setOrientation): 0 = horizontal, 1 = vertical.
     */
    public void b(int orientation) {
        this.orientation = orientation;
        apply();
    }

    /**
     * Has no effect here: the stand-in has nothing it could set.
     */
    public void d(int value) {
    }

    @Override
    void apply() {
        if (recyclerView != null) {
            recyclerView.setOrientation(orientation == 0 ? RecyclerView.HORIZONTAL : RecyclerView.VERTICAL);
        }
    }
}
