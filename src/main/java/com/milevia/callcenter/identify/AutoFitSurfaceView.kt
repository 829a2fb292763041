/*
 * A SurfaceView that, once it has a ratio, measures itself so that it covers the space offered by
 * the parent at that ratio, overflowing one axis rather than leaving bars. setAspectRatio stores
 * the ratio, fixes the surface buffer size and requests a new layout, and onMeasure then applies
 * the ratio.
 */
package com.milevia.callcenter.identify

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import kotlin.math.roundToInt

/**
 * 按指定宽高比自动调整尺寸的SurfaceView（居中裁剪填满父布局）
 */
class AutoFitSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle) {

    private var aspectRatio = 0f

    /**
     * 设置宽高比，参数为相对大小（如预览尺寸的宽和高），不区分横竖
     */
    fun setAspectRatio(width: Int, height: Int) {
        aspectRatio = width.toFloat() / height.toFloat()
        holder.setFixedSize(width, height)
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // A ratio of 0 means none has been set yet, so the view takes the offered size unchanged.
        if (aspectRatio == 0f) {
            setMeasuredDimension(width, height)
        } else {
            // 竖屏时取较窄的比例，保证画面铺满且不变形
            val actualRatio = if (width > height) aspectRatio else 1f / aspectRatio
            val newWidth: Int
            val newHeight: Int
            // Example: a 1920x1080 preview gives a ratio of 1.78, and in a 1080x1600 portrait slot
            // the ratio used is 0.5625. Since 1600×0.5625 = 900 is not above 1080, the width stays
            // 1080 and the height becomes 1080/0.5625 = 1920, overflowing vertically.
            if (width < height * actualRatio) {
                newHeight = height
                newWidth = (height * actualRatio).roundToInt()
            } else {
                newWidth = width
                newHeight = (width / actualRatio).roundToInt()
            }
            setMeasuredDimension(newWidth, newHeight)
        }
    }
}
