/*
 * Lets outside code decide, event by event, whether this layout takes a gesture from its children.
 * onInterceptTouchEvent asks the listener first; a true answer takes the event stream, otherwise
 * FrameLayout's own decision applies. With no listener set it behaves as a plain FrameLayout.
 */
package com.zensarix.recoder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Root of the play layout. While its listener says so, it takes touches from its children, so a
 * tap reaches this view's own click listener.
 */
public class PlayRootView extends FrameLayout {
    private OnInterceptListener mListener;

    public PlayRootView(Context context) {
        super(context);
    }

    public PlayRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mListener != null && mListener.onInterceptTouchEvent(ev)) {
            // Once true is returned, the children get ACTION_CANCEL and the rest of the gesture
            // goes to this view's own touch handling.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface OnInterceptListener {
        boolean onInterceptTouchEvent(MotionEvent event);
    }
}
