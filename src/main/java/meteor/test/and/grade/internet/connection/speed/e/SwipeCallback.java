package meteor.test.and.grade.internet.connection.speed.e;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

/**
 * Item touch callback that enables swipe to dismiss on list items and reports
 * the swiped position to a {@link SwipeListener}. While an item is swiped it
 * fades out according to the swiped distance.
 */
public class SwipeCallback extends android.support.v7.widget.a.a_2.a_3 {

    private final SwipeListener listener;

    public SwipeCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean a() {
        return false;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        // No drag directions, swipe in direction flag 16
        return b(0, 16);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.w viewHolder, RecyclerView.w target) {
        return false;
    }


    // Report the swiped item's position to the listener
    @Override
    public void a(RecyclerView.w viewHolder, int direction) {
        // Only the position is reported to the listener. The swipe direction is not passed on.
        listener.onSwiped(viewHolder.e());
    }


    @Override
    public void a(Canvas c, RecyclerView recyclerView, RecyclerView.w viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // For any other value nothing is drawn, not even the default drawing from super.
        if (viewHolder.h() == 1) {
            // While swiping, fade the item out as it moves
            if (actionState == 1) {
                // Alpha falls in a straight line with swiped distance. On a 400 px wide item a dX
                // of -100 gives 0.75, and a full-width swipe gives 0.
                float alpha = 1.0f - Math.abs(dX) / viewHolder.a.getWidth();
                viewHolder.a.setAlpha(alpha);
                viewHolder.a.setTranslationX(dX);
            } else
                super.a(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }


    @Override
    public void b(RecyclerView.w viewHolder, int actionState) {
        // Any state other than idle means the item got selected
        if (actionState != 0) {
            // Only view holders that implement SwipeStateListener are notified. Others are left as
            // they are.
            if (viewHolder instanceof SwipeStateListener)
                ((SwipeStateListener) viewHolder).onItemSelected();

        }
        super.b(viewHolder, actionState);
    }

    // Restore the item's appearance once the interaction is over
    @Override
    public void d(RecyclerView recyclerView, RecyclerView.w viewHolder) {
        super.d(recyclerView, viewHolder);
        // Undoes the fade applied while drawing, so a reused view holder starts fully opaque.
        viewHolder.a.setAlpha(1.0f);
        if (viewHolder instanceof SwipeStateListener)
            ((SwipeStateListener) viewHolder).onItemCleared();

    }


}
