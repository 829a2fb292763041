/*
 * A ScrollView that decides once per gesture whether its parent may take the touch stream. On
 * ACTION_DOWN it records the raw Y, notes whether the view is at scroll 0, and stops the parent
 * from intercepting. On the first move past the touch slop it lets the parent intercept again, but
 * only for a downward drag that began at the top. The intercept and touch paths run the same steps
 * on the shared downY, isAtTop and scrollMode fields.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class NextScrollView extends ScrollView {

    private static final int MODE_IDLE=0;
    private static final int MODE_VERTICAL=1;
    /**
     * Stays MODE_IDLE until the slop is crossed, then is MODE_VERTICAL until the next down. This
     * means the release check runs at most once per gesture.
     */
    private int scrollMode;
    private int mTouchSlop;
    private float downY;
    boolean isAtTop = true;

    public NextScrollView(Context context) {
        this(context, null);
    }

    public NextScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NextScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = 4;
        // The system-scaled distance, in pixels, a finger must move before the gesture counts as a
        // drag.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            isAtTop = isAtTop();
            scrollMode = MODE_IDLE;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && scrollMode == MODE_IDLE)
        {
            //防止没触发父view ontouch事件（保护机制）
            if (Math.abs(downY - ev.getRawY()) > mTouchSlop)
            {
                scrollMode = MODE_VERTICAL;
                // Example: slop is 8 px and the down was at raw Y 500 at scroll 0. A move to 510
                // gives 10 > 8 in the downward direction, so the parent may intercept. A move to
                // 490 leaves the parent blocked.
                if ((downY < ev.getRawY() && isAtTop))
                {
                    //如果scrollview滑动到顶部并且下拉，让父view可以继续接收事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            downY = ev.getRawY();
            isAtTop = isAtTop();
            scrollMode = MODE_IDLE;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        else if (ev.getAction() == MotionEvent.ACTION_MOVE && scrollMode == MODE_IDLE)
        {
            //防止没触发父view ontouch事件（保护机制）
            if (Math.abs(downY - ev.getRawY()) > mTouchSlop)
            {
                scrollMode = MODE_VERTICAL;

                if ((downY < ev.getRawY() && isAtTop))
                {
                    //如果scrollview滑动到顶部并且下拉，让父view可以继续接收事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Returning false skips ScrollView's own handling of this move.
                    return false;
                }
            }
        }

        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        return getScrollY() == 0;
    }
}
