/*
 * Lets a ScrollView nested in a scrolling parent pass an upward drag to the parent when its
 * content is already at the bottom, and keep every other drag for itself. Each gesture starts on
 * ACTION_DOWN, which records the start point and whether it is at the bottom and stops the parent
 * from intercepting. The first move past the touch slop then fixes scrollMode for the rest of the
 * gesture, and onTouchEvent reads that mode to decide whether to scroll.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class FirstScrollView extends ScrollView {

    private float downY;

    /**
     * Replaced by the system's scaled touch slop in the three-argument constructor, which the
     * other constructors call.
     */
    private int mTouchSlop = 4;

    private static final int TOUCH_IDLE = 0;
    private static final int TOUCH_INNER_CONSUME = 1;
    private static final int TOUCH_DRAG_LAYOUT = 2;
    private int scrollMode;

    /**
     * Read only on ACTION_DOWN, so scrolling to the bottom during a gesture has no effect until
     * the next one starts.
     */
    boolean isAtBottom;

    public FirstScrollView(Context context) {
        this(context, null);
    }

    public FirstScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FirstScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A clickable child takes the down event, so later moves still pass through
        // onInterceptTouchEvent. This needs the layout to supply a child.
        getChildAt(0).setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            isAtBottom = isAtBottom();
            scrollMode = TOUCH_IDLE;
            //禁止父布局拦截事件
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE
                && scrollMode == TOUCH_IDLE){
            // Raw screen coordinates are used; a negative value means the finger has moved up.
            float touchY = ev.getRawY() - downY;
            if(Math.abs(touchY) > mTouchSlop){
                if(touchY < 0 && isAtBottom){//向上滑动
                    //滑动距离超过阈值时
                    scrollMode = TOUCH_DRAG_LAYOUT;
                    //允许父布局拦截事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Returning true takes the rest of the gesture from the child; since the
                    // parent may now intercept, it can take the drag.
                    return true;
                } else {
                    scrollMode = TOUCH_INNER_CONSUME;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // In drag mode this view does not scroll and returns false, leaving the movement to the
        // parent.
        if (scrollMode != TOUCH_DRAG_LAYOUT) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * 判断ScrollView是否滑到底部
     *
     */
    private boolean isAtBottom() {
        // Allows 2 pixels of slack: with scrollY 500, height 800 and range 1301, 1300 >= 1299
        // counts as the bottom.
        return getScrollY() + getMeasuredHeight() >= computeVerticalScrollRange() - 2;
    }
}
