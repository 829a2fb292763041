/*
 * Makes a FrameLayout draggable within its parent while its children still get taps. The intercept
 * step records the down point and, on the first down only, the parent's measured size. A move past
 * the touch slop makes it take the gesture, and onTouchEvent then moves the view with setX and
 * setY, clamped to [0, parentWidth - width] and [0, parentHeight - height].
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class DragViewGroup extends FrameLayout {

    /**
     * Down point in this view's own coordinates; never updated on move.
     */
    private float mDownX, mDownY;
    private int minTouchSlop;
    private int mRootWidth, mRootHeight;
    private boolean mHasMeasuredParent;//是否已经测量过父布局宽高
    private int mRootTopY;

    public DragViewGroup(Context context) {
        this(context, null);
    }

    public DragViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        minTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();

                // Parent size is read once, so later changes in the parent's size do not change
                // the drag limits.
                if (!mHasMeasuredParent) {  //父布局宽高只测量一次
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        mRootWidth = parent.getMeasuredWidth();
                        mRootHeight = parent.getMeasuredHeight();
                        mRootTopY = parent.getTop();
                        mHasMeasuredParent = true;
                    }
                }

                // Down is never intercepted, so a child can claim it as a tap.
                return false;//DOWN不拦截，交给子拦截
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;

                // e.g. with a slop of 8, dx 10 takes over the gesture, while dx 5 and dy 5 leave
                // it with the child.
                if (Math.abs(dx) > minTouchSlop
                        || Math.abs(dy) > minTouchSlop) {   //移动距离超过阀值触摸事件交给Move
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down reaches here only when no child consumed it.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset is measured in local coordinates; moving the view by it brings the
                // finger back to mDownX, so the grabbed point stays under the finger.
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;

                float posX = this.getX() + dx;
                float posY = this.getY() + dy;

                // e.g. parent width 1000 and view width 200 give maxX 800, so posX 850 is clamped
                // to 800.
                float maxX = mRootWidth - this.getWidth();
                float maxY = mRootHeight - this.getHeight();

                if (posX < 0) {
                    posX = 0;
                } else if (posX > maxX) {
                    posX = maxX;
                }

                if (posY < 0) {
                    posY = 0;
                } else if (posY > maxY) {
                    posY = maxY;
                }

                this.setX(posX);
                this.setY(posY);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // Returning true on every action keeps the rest of the gesture coming to this view.
        return true;
    }
}
