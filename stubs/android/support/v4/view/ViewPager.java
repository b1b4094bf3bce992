/*
 * Stand-in for the support library's ViewPager (named), kept small over android.widget.FrameLayout:
 * one page shown at a time, and a horizontal swipe of a third of its width turns the page.
 */
package android.support.v4.view;

import android.content.Context;
import android.support.v4.b.z;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one container per page of its adapter, each with the page's fragment in it. Every page
 * stays alive; only the current page is visible.
 */
public class ViewPager extends FrameLayout {

    /**
     * Told when the current page changes.
     */
    public interface OnPageChangeListener {

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * onPageSelected.
         */
        void b(int position);

        /**
         * onPageScrollStateChanged.
         */
        void a(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private z adapter;
    private int currentItem;
    private float downX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Makes one container per page and adds the adapter's fragments to them at once, through the
     * adapter's fragment manager. Page 0 becomes the current page.
     */
    public void setAdapter(z adapter) {
        removeAllViews();
        this.adapter = adapter;
        currentItem = 0;
        for (int position = 0; position < adapter.b(); position++) {
            FrameLayout page = new FrameLayout(getContext());
            page.setId(generateViewId());
            page.setVisibility(position == currentItem ? VISIBLE : INVISIBLE);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            adapter.instantiateItem(page, position);
        }
        adapter.finishUpdate(this);
    }

    public z getAdapter() {
        return adapter;
    }

    /**
     * Every page is kept alive anyway, so the limit changes nothing here.
     */
    public void setOffscreenPageLimit(int limit) {
    }

    /**
     * addOnPageChangeListener.
     */
    public void a(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the page at this position (kept within the pages) and tells the listeners if it changed.
     */
    public void setCurrentItem(int item) {
        if (adapter == null) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.b() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        for (int index = 0; index < getChildCount(); index++) {
            getChildAt(index).setVisibility(index == item ? VISIBLE : INVISIBLE);
        }
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.b(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Takes over a touch once it has moved sideways by more than the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    /**
     * A swipe of more than a third of the width turns to the next or previous page when released.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float distance = ev.getX() - downX;
            if (Math.abs(distance) > getWidth() / 3f) {
                setCurrentItem(currentItem + (distance < 0 ? 1 : -1));
            }
        }
        return true;
    }
}
