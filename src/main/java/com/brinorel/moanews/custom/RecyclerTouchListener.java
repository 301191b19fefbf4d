/*
 * Turns raw touches on a RecyclerView into item taps and long presses by passing every event
 * through one GestureDetector and mapping the touch point to the child view and adapter position
 * under it. Taps are reported from onInterceptTouchEvent and long presses from the detector's own
 * callback, and both go to the same OnItemClickListener.
 */
package com.brinorel.moanews.custom;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private GestureDetector gestureDetector;
    private OnItemClickListener onItemClickListener;

    public RecyclerTouchListener(Context context, final RecyclerView recycleView, final OnItemClickListener listener) {

        onItemClickListener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the up event of
                // a tap, which is the signal onInterceptTouchEvent uses to report a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long press looks up the child itself because the detector fires this
                // callback after a delay, outside onInterceptTouchEvent.
                View view = recycleView.findChildViewUnder(e.getX(), e.getY());
                if(view != null && listener != null) {
                    listener.onItemLongClick(view, recycleView.getChildAdapterPosition(view));
                }
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View view = rv.findChildViewUnder(e.getX(), e.getY());
        // Every event must reach the detector so it can track down/up pairs, over empty space too.
        if(gestureDetector.onTouchEvent(e) && view != null && onItemClickListener != null) {
            onItemClickListener.onItemClick(view, rv.getChildAdapterPosition(view));
        }
        // Always false, so the RecyclerView and its children still get the whole gesture; this
        // listener only observes.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
