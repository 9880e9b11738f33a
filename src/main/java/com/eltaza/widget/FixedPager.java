/*
 * A ViewPager that ignores touch swipes until setScrollEnabled(true) is called, and whose
 * one-argument setCurrentItem animates only after setSlide(true).
 */
package com.eltaza.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动的ViewPager
 */

public class FixedPager extends ViewPager {

    /**
     * 是否可以进行滑动
     */
    private boolean isCanScroll;
    /**
     * Both flags start false, so swiping is off and page changes jump without animation.
     */
    private boolean isSlide;

    public FixedPager(Context context) {
        super(context);
    }

    public FixedPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture to the parent views; setCurrentItem still changes
        // pages.
        return isCanScroll?super.onTouchEvent(ev):false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isCanScroll?super.onInterceptTouchEvent(ev):false;
    }


    public void setScrollEnabled(boolean isCanScroll) {
        this.isCanScroll=isCanScroll;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    public void setSlide(boolean slide) {
        isSlide = slide;
    }

    @Override
    public void setCurrentItem(int item) {
        // Passes isSlide as the smoothScroll flag.
        super.setCurrentItem(item, isSlide);
    }
}
