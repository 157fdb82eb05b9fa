/*
 * Keeps the frame square: it measures once as an ordinary FrameLayout, then measures again using
 * the width it got as the exact size of both sides, so the children are laid out in a square.
 */
package com.zensarix.recoder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose height always equals its width.
 */
public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass is what sets getMeasuredWidth to the width the parent allows. For
        // example, a 300-pixel-wide slot ends up 300 by 300, whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measures again with the resulting width as an exact size for both sides.
        int size = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(size, size);
    }
}
