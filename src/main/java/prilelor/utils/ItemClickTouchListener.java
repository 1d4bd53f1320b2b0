/*
 * Turns a single tap on a RecyclerView row into a callback with the tapped view and its adapter
 * position. The GestureDetector sees each touch event and returns true only for the up event that
 * completes a single tap. At that moment the listener intercepts the event and reports the child
 * under the finger. Every other event passes through to the rows untouched.
 */
package prilelor.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a list row with the row's position.
 */
public class ItemClickTouchListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public interface OnItemClickCallback {
        void onItemClick(View view, int position);
    }

    public ItemClickTouchListener(Context context, OnItemClickCallback callback) {
        this.callback = callback;
        // Of the overridden callbacks, only onSingleTapUp reports handling, so drags and long
        // presses never count as taps.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Events landing on no child are not fed to the detector, so a tap in the gaps between
        // rows is ignored.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can return RecyclerView.NO_POSITION while the adapter's data
            // is changing.
            callback.onItemClick(child, view.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
