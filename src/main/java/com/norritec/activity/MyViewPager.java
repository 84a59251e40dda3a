package com.norritec.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//This is custom ViewPager which can disable swiping between view/page
public class MyViewPager extends ViewPager {
    private boolean swipeEnabled;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.swipeEnabled = true;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When swiping is disabled, drags are never intercepted, so pages change only through code
        // or the tabs.
        return this.swipeEnabled ? super.onInterceptTouchEvent(event) : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drags that reach the pager itself do not turn pages either while swiping is disabled.
        return this.swipeEnabled ? super.onTouchEvent(event) : false;
    }

    public void setSwipeable(boolean enabled) {
        this.swipeEnabled = enabled;
    }
}
