/*
 * ViewPager with two switches, read on each call. noScroll makes touch handling report nothing,
 * and noCheckScroll makes setCurrentItem(int) jump without animation.
 */
package com.prilaren.library.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off (noScroll) and whose page changes can skip the
 * sliding animation (noCheckScroll).
 */
public class CustomViewPager extends ViewPager {
    private boolean noScroll;
    private boolean noCheckScroll;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    public void setNoCheckScroll(boolean noCheckScroll) {
        this.noCheckScroll = noCheckScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With noScroll the event never reaches ViewPager, so drags do not move pages and the
        // touch is not consumed.
        return !noScroll && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves touches with the child pages, so their own clicks and scrolling
        // still work.
        return !noScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this one-argument form changes; setCurrentItem(item, true) called directly still
        // animates.
        super.setCurrentItem(item, !noCheckScroll);
    }
}
