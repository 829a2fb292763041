/*
 * Draws the slider handle: an accent-coloured pill filling the view, with three short white
 * vertical grip lines. setShader and closeShader add or clear a grey shadow on the single shared
 * paint and redraw. The shadow therefore applies to the pill and the lines alike.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.DisplayUtil;

/**
 * 滑动验证条
 */

public class SlideView extends View {
    private Paint mPaint;

    /**
     * Horizontal gap in pixels between neighbouring grip lines (10dp).
     */
    private int space;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        space = DisplayUtil.dip2px(context, 10);

        mPaint = new Paint();
        mPaint.setAntiAlias(true); // 去锯齿
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(DisplayUtil.dip2px(context, 2));        // 设置paint的外框宽度
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);  //关闭硬件加速(为了正常显示阴影效果)
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(getContext().getResources().getColor(R.color.colorAccent));
        // A corner radius of half the height gives fully rounded ends.
        canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(),
                getMeasuredHeight() / 2, getMeasuredHeight() / 2, mPaint);

        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;

        mPaint.setColor(Color.WHITE); // 设置白色
        // Lines span from a quarter to three quarters of the height. For example, height 80 gives
        // centerY 40 and lines from y 20 to 60.
        canvas.drawLine(centerX, centerY / 2, centerX, centerY * 3 / 2, mPaint);
        canvas.drawLine(centerX - space, centerY / 2, centerX - space, centerY * 3 / 2, mPaint);
        canvas.drawLine(centerX + space, centerY / 2, centerX + space, centerY * 3 / 2, mPaint);
    }


    public void setShader() {
        mPaint.setShadowLayer(5, 0, 3, Color.GRAY); //设置阴影
        invalidate();
    }

    public void closeShader() {
        mPaint.setShadowLayer(0, 0, 0, 0); //清除阴影
        invalidate();
    }

}
