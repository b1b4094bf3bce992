package meteor.test.and.grade.internet.connection.speed.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.f;

/**
 * Map fragment that notifies a listener when the user touches the map
 */
public class CustomMapFragment extends f {

    private static final String TAG = CustomMapFragment.class.getSimpleName();

    private OnMapTouchListener listener;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.a(inflater, container, savedInstanceState);

        // A full-size transparent overlay on top of the map sees each touch before the map does.
        // The cast below requires the view from super to be a ViewGroup.
        TouchInterceptFrameLayout overlayLayout = new TouchInterceptFrameLayout(l());
        overlayLayout.setBackgroundColor(android.support.v4.c.a_2.c(k(), android.R.color.transparent));

        ((ViewGroup) v).addView(overlayLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        return v;
    }

    /**
     * Sets a listener for the map touch events
     *
     * @param listener the listener to notify, may be null
     */
    public void setListener(OnMapTouchListener listener) {
        this.listener = listener;
    }


    /**
     * Dispatch ACTION_DOWN and ACTION_UP
     */
    public class TouchInterceptFrameLayout extends FrameLayout {

        public TouchInterceptFrameLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // getAction() keeps pointer bits, so only the first finger down and the last finger up
            // match. A single tap notifies the listener twice.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (listener != null) listener.onTouch();
                    break;
                case MotionEvent.ACTION_UP:
                    if (listener != null) listener.onTouch();
                    break;
            }
            // The event is always passed on, so the map still pans and zooms.
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Interface for receiving callbacks on map touch events.
     */
    public interface OnMapTouchListener {

        /**
         * Callback called when the user touches the map
         */
        void onTouch();
    }
}
