/*
 * A ViewPager whose swiping can be turned off. When scrollable is false it neither intercepts nor
 * handles touch events and returns false, so the events are left unconsumed.
 */
package com.zensarix.recoder.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomerViewPage extends ViewPager {
    public CustomerViewPage(Context context) {
        super(context);
    }

    public CustomerViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Starts true, so the pager acts like a plain ViewPager until setScrollable(false) is called.
     */
    private boolean scrollable = true;
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollable) {
            return super.onInterceptTouchEvent(event);
        }
        // Always false in this branch.
        return scrollable;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollable) {
            return super.onTouchEvent(event);
        }
        return scrollable;
    }
}
