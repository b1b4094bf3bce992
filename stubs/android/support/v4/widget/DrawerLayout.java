/*
 * Stand-in for the support library's DrawerLayout (named), kept small over
 * android.widget.FrameLayout: the child with layout_gravity="start" is the drawer, hidden (GONE)
 * while closed and shown while open, without a slide animation.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout with a start drawer on top of its content. The drawer opens only on request;
 * while it is open and not locked open, a touch beside it closes it.
 */
public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    public static final int STATE_IDLE = 0;
    public static final int STATE_SETTLING = 2;

    /**
     * Told when the drawer opens or closes.
     */
    public interface DrawerListener {

        /**
         * onDrawerOpened.
         */
        void a(View drawerView);

        /**
         * onDrawerClosed.
         */
        void b(View drawerView);

        /**
         * onDrawerStateChanged: STATE_SETTLING when a move starts, STATE_IDLE when it ends.
         */
        void a(int newState);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();
    private int lockMode = LOCK_MODE_UNLOCKED;
    private boolean open;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The start drawer begins closed.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child == findDrawer() && !open) {
            child.setVisibility(GONE);
        }
    }

    /**
     * addDrawerListener.
     */
    public void a(DrawerListener listener) {
        listeners.add(listener);
    }

    /**
     * Locked closed closes an open drawer and locked open opens it. The other effect of the lock
     * modes is on touches: only a drawer that is not locked open closes when touched beside.
     */
    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        } else if (lockMode == LOCK_MODE_LOCKED_OPEN) {
            e(Gravity.START);
        }
    }

    /**
     * openDrawer: opens the start drawer whatever the lock mode. Only a start drawer exists
     * here, so the gravity is not consulted.
     */
    public void e(int gravity) {
        View drawer = findDrawer();
        if (drawer == null || open) {
            return;
        }
        open = true;
        dispatchState(STATE_SETTLING);
        drawer.setVisibility(VISIBLE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.a(drawer);
        }
        dispatchState(STATE_IDLE);
    }

    /**
     * Closes the drawer if it is open.
     */
    public void closeDrawers() {
        View drawer = findDrawer();
        if (drawer == null || !open) {
            return;
        }
        open = false;
        dispatchState(STATE_SETTLING);
        drawer.setVisibility(GONE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.b(drawer);
        }
        dispatchState(STATE_IDLE);
    }

    public boolean isDrawerOpen(int gravity) {
        return open;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isBesideOpenDrawer(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBesideOpenDrawer(ev)) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                closeDrawers();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isBesideOpenDrawer(MotionEvent ev) {
        View drawer = findDrawer();
        return open && lockMode != LOCK_MODE_LOCKED_OPEN && drawer != null && ev.getX() > drawer.getRight();
    }

    private void dispatchState(int state) {
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.a(state);
        }
    }

    /**
     * The first child whose layout_gravity is start (or left), or null. Layouts are taken as
     * left-to-right.
     */
    private View findDrawer() {
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            if (child.getLayoutParams() instanceof LayoutParams) {
                int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
                if (gravity != LayoutParams.UNSPECIFIED_GRAVITY
                        && (Gravity.getAbsoluteGravity(gravity, LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                    return child;
                }
            }
        }
        return null;
    }
}
