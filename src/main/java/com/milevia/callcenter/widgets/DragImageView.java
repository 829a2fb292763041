/*
 * Makes an ImageView draggable inside a RelativeLayout parent by rewriting its left and top
 * margins on each move while keeping it within the parent's bounds. On down it asks the parent not
 * to intercept; on up it lets the parent intercept again. Once a single move step passes the touch
 * slop the gesture counts as a drag and events are consumed; otherwise ImageView's own handling
 * runs, so taps still click.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DragImageView extends ImageView {

    /**
     * Last raw screen position of the pointer; reset after every move, so each offset is the step
     * since the previous event.
     */
    private int mDownX;
    private int mDownY;
    /**
     * 移动判断的临界点
     */
    private int touchSlop;
    /**
     * 判断是否是移动事件 移动要拦截事件
     */
    private boolean isMove;

    public DragImageView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //这是移动处理的临界点，超过这个临界范围，判断为移动事件，否则为点击事件
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //请求父控件不拦截事件，为点击事件
                getParent().requestDisallowInterceptTouchEvent(true);
                isMove = false;
                //初始化按下的坐标
                mDownX = (int) event.getRawX();
                mDownY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                //获取当前移动后的坐标
                int mCurrentX = (int) event.getRawX();
                int mCurrentY = (int) event.getRawY();
                //获取移动的位移量
                int offsetX = mCurrentX - mDownX;//X上的位移
                int offsetY = mCurrentY - mDownY;//Y上的位移
                //位移后的坐标为
                int left = getLeft() + offsetX;//左边的距离加上X轴的位移量
                // Bounds are shifted from the view's current layout position, not from where the
                // gesture began.
                int top = getTop() + offsetY;
                int right = getRight() + offsetX;
                int bottom = getBottom() + offsetY;
                //左边界的判断
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }
                //右边界的判断
                if (right > ((RelativeLayout) getParent()).getWidth()) {
                    right = ((RelativeLayout) getParent()).getWidth();
                    left = right - getWidth();
                }
                //上边界的判断
                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();

                }

                //下边界的判断
                if (bottom > ((RelativeLayout) getParent()).getHeight()) {
                    bottom = ((RelativeLayout) getParent()).getHeight();
                    top = bottom - getHeight();
                }
                //设置view在父控件中摆放的位置
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.leftMargin = left;
                params.topMargin = top;
                setLayoutParams(params);

                //初始化按下的坐标
                mDownX = (int) event.getRawX();
                mDownY = (int) event.getRawY();
                //判断是否是移动事件
                if (Math.abs(offsetX) > touchSlop || Math.abs(offsetY) > touchSlop) {
                    //是移动事件，拦截
                    isMove = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                //请求父控件拦截
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        // isMove stays true until the next down, so the up of a drag is consumed and ImageView
        // never sees it as a click.
        if (isMove) {
            //拦截
            return true;
        } else {
            //父控件拦截，为点击事件
            return super.onTouchEvent(event);
        }
    }
}
