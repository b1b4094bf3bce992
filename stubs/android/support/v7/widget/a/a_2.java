/*
 * Stand-in for the support library's ItemTouchHelper (obfuscated name a_2 in package
 * android.support.v7.widget.a), with its Callback (obfuscated name a_3), kept small: swipe only,
 * no drag and no animations.
 */
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * Lets the user swipe rows of a RecyclerView sideways. A row dragged horizontally past half its
 * width is reported to the callback as swiped; a shorter drag puts it back.
 */
public class a_2 {

    static final int ACTION_STATE_IDLE = 0;
    static final int ACTION_STATE_SWIPE = 1;
    static final int LEFT = 4;
    static final int RIGHT = 8;
    static final int START = 16;
    static final int END = 32;
    /**
     * The threshold is fixed at half the width. The library asks the callback's getSwipeThreshold,
     * whose default is also 0.5, and it also accepts a fast fling below that distance, which this
     * stub never does.
     */
    private static final float SWIPE_THRESHOLD = 0.5f;

    private final a_3 callback;
    private RecyclerView recyclerView;
    /**
     * This is a blank canvas handed to onChildDraw from touch handling. The library passes the
     * RecyclerView's own canvas during its draw pass.
     */
    private final Canvas canvas = new Canvas();
    private int touchSlop;
    private float downX;
    private float downY;
    private RecyclerView.w candidate;
    private RecyclerView.w selected;

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    candidate = findHolder(e.getX(), e.getY());
                    return false;
                case MotionEvent.ACTION_MOVE:
                    return selected != null || startSwipe(e);
                default:
                    candidate = null;
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (selected == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    move(e.getX() - downX, true);
                    break;
                case MotionEvent.ACTION_UP:
                    finish(e.getX() - downX, true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    finish(e.getX() - downX, false);
                    break;
                default:
                    break;
            }
        }
    };

    public a_2(a_3 callback) {
        this.callback = callback;
    }

    /**
     * Attaches to the RecyclerView (attachToRecyclerView); null detaches.
     */
    public void a(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            return;
        }
        if (this.recyclerView != null) {
            this.recyclerView.removeOnItemTouchListener(touchListener);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
            // Only a touch listener is attached, so drag and long-press are never started. The
            // library also adds itself as an item decoration that draws the moving row.
            recyclerView.addOnItemTouchListener(touchListener);
        }
    }

    private RecyclerView.w findHolder(float x, float y) {
        for (int i = recyclerView.getChildCount() - 1; i >= 0; i--) {
            View child = recyclerView.getChildAt(i);
            float left = child.getLeft() + child.getTranslationX() - recyclerView.getScrollX();
            float top = child.getTop() + child.getTranslationY() - recyclerView.getScrollY();
            if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight()) {
                return recyclerView.getChildViewHolder(child);
            }
        }
        return null;
    }

    private boolean startSwipe(MotionEvent e) {
        if (candidate == null || !callback.b()) {
            return false;
        }
        float dx = e.getX() - downX;
        float dy = e.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy) || direction(candidate, dx) == 0) {
            return false;
        }
        selected = candidate;
        candidate = null;
        ViewParent parent = recyclerView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        callback.b(selected, ACTION_STATE_SWIPE);
        move(dx, true);
        return true;
    }

    /**
     * The swipe flag that allows moving the holder by dx, as the callback gave it, or 0.
     */
    private int direction(RecyclerView.w holder, float dx) {
        int swipeFlags = (callback.a(recyclerView, holder) >> 8) & 0xFF;
        boolean rtl = recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (dx < 0) {
            if ((swipeFlags & LEFT) != 0) {
                return LEFT;
            }
            return (swipeFlags & (rtl ? END : START)) != 0 ? (rtl ? END : START) : 0;
        }
        if (dx > 0) {
            if ((swipeFlags & RIGHT) != 0) {
                return RIGHT;
            }
            return (swipeFlags & (rtl ? START : END)) != 0 ? (rtl ? START : END) : 0;
        }
        return 0;
    }

    private void move(float dx, boolean active) {
        // Movement towards a direction the callback does not allow is held at 0.
        if (direction(selected, dx) == 0) {
            dx = 0;
        }
        callback.a(canvas, recyclerView, selected, dx, 0, ACTION_STATE_SWIPE, active);
    }

    private void finish(float dx, boolean released) {
        RecyclerView.w holder = selected;
        selected = null;
        int direction = direction(holder, dx);
        if (released && direction != 0 && Math.abs(dx) >= holder.a.getWidth() * SWIPE_THRESHOLD) {
            // The swipe is reported as soon as the finger lifts, with no swipe-out animation. The
            // library calls onSwiped only after the row has animated off.
            callback.a(holder, direction);
        } else {
            callback.a(canvas, recyclerView, holder, 0, 0, ACTION_STATE_SWIPE, false);
        }
        // The library then also reports onSelectedChanged(null, ACTION_STATE_IDLE), but this stub
        // never reports the return to idle.
        callback.d(recyclerView, holder);
    }

    /**
     * Stand-in for the support library's ItemTouchHelper.Callback (obfuscated name a_3).
     */
    public abstract static class a_3 {

        /**
         * getMovementFlags: build the result with b(dragFlags, swipeFlags).
         */
        public abstract int a(RecyclerView recyclerView, RecyclerView.w viewHolder);

        /**
         * onMove: dragging is not supported by this stand-in, so it is never called.
         */
        public abstract boolean b(RecyclerView recyclerView, RecyclerView.w viewHolder, RecyclerView.w target);

        /**
         * onSwiped(viewHolder, direction).
         */
        public abstract void a(RecyclerView.w viewHolder, int direction);

        /**
         * isLongPressDragEnabled.
         */
        public boolean a() {
            return true;
        }

        /**
         * isItemViewSwipeEnabled.
         */
        public boolean b() {
            return true;
        }

        /**
         * onChildDraw: moves the row by dX, dY.
         */
        public void a(Canvas c, RecyclerView recyclerView, RecyclerView.w viewHolder, float dX, float dY,
                      int actionState, boolean isCurrentlyActive) {
            viewHolder.a.setTranslationX(dX);
            viewHolder.a.setTranslationY(dY);
        }

        /**
         * onSelectedChanged(viewHolder, actionState).
         */
        public void b(RecyclerView.w viewHolder, int actionState) {
        }

        /**
         * clearView: puts the row back in place.
         */
        public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
            viewHolder.a.setTranslationX(0);
            viewHolder.a.setTranslationY(0);
        }

        /**
         * makeMovementFlags(dragFlags, swipeFlags).
         */
        public static int b(int dragFlags, int swipeFlags) {
            return (swipeFlags | dragFlags) | (swipeFlags << (ACTION_STATE_SWIPE * 8)) | (dragFlags << (2 * 8));
        }
    }
}
