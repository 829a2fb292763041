/*
 * Draws a scanner viewfinder: a translucent black overlay around a centred square with green
 * corner brackets. Each onDraw recomputes the square from the canvas size. It stores the square's
 * bounds in public fields, which hold their computed values only after the first draw.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {

    private int minLength = 0;// 画布宽高中的较小值
    public int top;
    public int bottom;
    public int left;
    public int right;
    public Rect frame;// 中间正方形
    public int length;
    private Paint paint = new Paint();
    private Paint paintLine = new Paint();
    private int width;
    private int height;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 中间的扫描框
        width = canvas.getWidth();
        height = canvas.getHeight();

        minLength = width <= height ? width : height;
        // The square reaches length in each direction, so its side is two thirds of the shorter
        // canvas side. For example, 1080x1920 gives length 360 and a square from x 180 to 900 and
        // y 600 to 1320.
        length = minLength / 3;
        left = width / 2 - length;
        right = width / 2 + length;
        top = height / 2 - length;
        bottom = height / 2 + length;
        frame = new Rect(left, top, right, bottom);

        paint.setColor(Color.argb(128, 0, 0, 0));

        // Four bands (top, left, right, bottom) shade everything outside the square. The +1
        // offsets keep the square's edge row and column unshaded.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
                paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        // 画边框
        paintLine.setColor(Color.rgb(0, 255, 0));
        paintLine.setStrokeWidth(4);
        paintLine.setAntiAlias(true);
        // Each corner gets two 50-pixel strokes, 4 pixels wide, running inward from the square's
        // corner point.
        canvas.drawLine(left, top, left + 50, top, paintLine);
        canvas.drawLine(left, top, left, top + 50, paintLine);

        canvas.drawLine(right, top, right - 50, top, paintLine);
        canvas.drawLine(right, top, right, top + 50, paintLine);

        canvas.drawLine(left, bottom, left + 50, bottom, paintLine);
        canvas.drawLine(left, bottom, left, bottom - 50, paintLine);

        canvas.drawLine(right, bottom, right - 50, bottom, paintLine);
        canvas.drawLine(right, bottom, right, bottom - 50, paintLine);
    }

}
