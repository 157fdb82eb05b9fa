/*
 * Plays a capture flash over its children: startAnim adds a full-size white overlay once, fades it
 * out, then hides it and runs the caller's action. The overlay is reused for later captures. The
 * end is timed by a main-thread handler delay equal to the fade length, not by the animation's own
 * end callback.
 */
package com.zensarix.recoder.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame around the live view that shows a short white flash after a capture.
 */
public class AnimVView extends FrameLayout {
    /**
     * Milliseconds; used for both the fade and the delay, so they end together.
     */
    private static final int ANIM_DURATION = 250;

    private View mFlashView;
    /**
     * Bound to the main looper, so hiding the overlay and running endAction happen on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public AnimVView(Context context) {
        super(context);
    }

    public AnimVView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimVView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fades a white overlay out over 250 ms, then runs endAction on the main thread if it is not
     * null.
     */
    public void startAnim(final Runnable endAction) {
        if (mFlashView == null) {
            // Added last, so it lies above the children inflated from the layout.
            mFlashView = new View(getContext());
            mFlashView.setBackgroundColor(Color.WHITE);
            addView(mFlashView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Reset to visible and opaque, since the previous run left it GONE at alpha 0.
        mFlashView.setVisibility(View.VISIBLE);
        mFlashView.setAlpha(1f);
        mFlashView.animate().alpha(0f).setDuration(ANIM_DURATION);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFlashView.setVisibility(View.GONE);
                if (endAction != null) {
                    endAction.run();
                }
            }
        }, ANIM_DURATION);
    }
}
