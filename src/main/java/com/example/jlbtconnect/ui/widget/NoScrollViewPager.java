/*
 * A ViewPager that never intercepts or consumes touch events, so a swipe never turns its pages and
 * touches go to the child views instead.
 */
package com.example.jlbtconnect.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 不可滑动的ViewPager
 *
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    //重写该方法，在方法体中直接return false
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //不拦截触摸事件，子View可正常处理
        return false;
    }

    //重写该方法，在方法体中直接return false
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed, so it goes back up to the parent views and
        // never reaches the pager's own swipe handling.
        return false;
    }

}
