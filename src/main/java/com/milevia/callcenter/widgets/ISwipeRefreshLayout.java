/*
 * Stops SwipeRefreshLayout from taking a gesture once it has moved sideways by more than the touch
 * slop, so sideways-scrolling children keep the touch. All other cases use the normal
 * pull-to-refresh interception.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ISwipeRefreshLayout extends SwipeRefreshLayout {

    private int mTouchSlop;
    private float mPrevX;

    public ISwipeRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ISwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // mPrevX is written only here, so sideways distance is always measured from where
                // the gesture began.
                mPrevX = MotionEvent.obtain(ev).getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);
                // With a slop of 8 pixels, a move 10 pixels to either side returns false for this
                // event.
                if (Math.abs(xDiff) > mTouchSlop) {
                    return false;
                }
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }
}
