/*
 * Picks camera output sizes that fit the screen. The screen is read as a long side and a short
 * side and capped at 1080p, and the largest supported output size that fits inside that cap on
 * both sides is returned. getCaptureOutputSize applies the same rule to YUV_420_888 frames for an
 * ImageReader.
 */
package com.milevia.callcenter.identify

import android.graphics.ImageFormat
import android.graphics.Point
import android.hardware.camera2.CameraCharacteristics
import android.media.ImageReader
import android.util.Size
import android.view.Display
import kotlin.math.max
import kotlin.math.min

/** 1080p上限，超过此尺寸的预览输出不保证被支持 */
private val SIZE_1080P = Size(1920, 1080)

/** 屏幕尺寸，宽高取长边和短边 */
private fun getDisplaySmartSize(display: Display): Size {
    val outPoint = Point()
    @Suppress("DEPRECATION")
    display.getRealSize(outPoint)
    // Orders the sides long-first, so rotation does not change the result: a 1080x2400 portrait
    // screen gives 2400x1080.
    return Size(max(outPoint.x, outPoint.y), min(outPoint.x, outPoint.y))
}

/** 长边、短边 */
private fun Size.longSide() = max(width, height)
private fun Size.shortSide() = min(width, height)

/**
 * 选取不超过屏幕（且不超过1080p）的最大输出尺寸；给出format时按该格式选，否则按targetClass选
 */
fun <T> getPreviewOutputSize(
    display: Display,
    characteristics: CameraCharacteristics,
    targetClass: Class<T>,
    format: Int? = null
): Size {
    val screenSize = getDisplaySmartSize(display)
    // Either side reaching 1080p is enough. A 2400x1080 screen is capped to 1920x1080, while a
    // 1280x720 screen stays 1280x720.
    val hdScreen = screenSize.longSide() >= SIZE_1080P.longSide() || screenSize.shortSide() >= SIZE_1080P.shortSide()
    val maxSize = if (hdScreen) SIZE_1080P else screenSize

    val config = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
    val allSizes = if (format == null) config.getOutputSizes(targetClass) else config.getOutputSizes(format)

    // Sizes are sorted by area, largest first, and the first one fitting both sides wins; if none
    // fits, first throws NoSuchElementException.
    return allSizes.sortedWith(compareBy { it.height * it.width }).reversed()
        .first { it.longSide() <= maxSize.longSide() && it.shortSide() <= maxSize.shortSide() }
}

/**
 * 识别用的YUV_420_888帧尺寸，规则同预览尺寸
 */
fun getCaptureOutputSize(display: Display, characteristics: CameraCharacteristics): Size =
    getPreviewOutputSize(display, characteristics, ImageReader::class.java, ImageFormat.YUV_420_888)
