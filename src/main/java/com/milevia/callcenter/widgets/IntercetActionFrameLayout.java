/*
 * Consumes every touch that no child handles, so views behind it get no clicks or scrolls, while
 * children still receive events first through normal dispatch.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 消费所有落在自身上的触摸事件，使其下面的视图收不到点击和滑动；子视图照常接收事件。
 */
public class IntercetActionFrameLayout extends FrameLayout {

    public IntercetActionFrameLayout(Context context) {
        super(context);
    }

    public IntercetActionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntercetActionFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture from its down event onward.
        return true;
    }
}
