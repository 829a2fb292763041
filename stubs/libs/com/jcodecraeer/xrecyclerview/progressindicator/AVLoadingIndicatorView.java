// Stand-in for XRecyclerView's com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView:
// a small ring of dots in the indicator colour (no animation).
package com.jcodecraeer.xrecyclerview.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorId;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFB5B5B5);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * The id is stored only: onDraw always draws the same dot ring, while the library switches to
     * the indicator style that the id names.
     */
    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (30 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) / 5f;
        for (int i = 0; i < 8; i++) {
            double a = Math.PI * i / 4;
            paint.setAlpha(255 * (i + 1) / 8);
            canvas.drawCircle(cx + (float) Math.cos(a) * (cx - r), cy + (float) Math.sin(a) * (cy - r), r, paint);
        }
    }
}
