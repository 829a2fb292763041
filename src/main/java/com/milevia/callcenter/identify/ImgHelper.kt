/*
 * Converts a camera2 YUV_420_888 Image into an NV21 YuvImage. Luma rows are copied without their
 * stride padding, then the chroma planes are sampled per pixel pair using each plane's rowStride
 * and pixelStride.
 */
package com.milevia.callcenter.identify

import android.graphics.ImageFormat
import android.graphics.YuvImage
import android.media.Image

/**
 * 图像格式转换
 */
object ImgHelper {

    /**
     * YUV_420_888的Image转为NV21格式的YuvImage（Y平面后接VU交错）
     */
    @JvmStatic
    fun toYuvImage(image: Image): YuvImage {
        val width = image.width
        val height = image.height
        // NV21 needs a full Y plane plus a quarter-size V and U for each; for 640x480 that is
        // 307200 + 153600 = 460800 bytes.
        val nv21 = ByteArray(width * height * 3 / 2)
        // Y平面的pixelStride固定为1，按行整段复制
        val yPlane = image.planes[0]
        // The duplicate has its own position, so moving it row by row leaves the plane buffer's
        // position untouched.
        val yBuffer = yPlane.buffer.duplicate()
        for (row in 0 until height) {
            yBuffer.position(row * yPlane.rowStride)
            yBuffer.get(nv21, row * width, width)
        }
        var pos = width * height
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer
        // Absolute gets with pixelStride work whether chroma is interleaved (stride 2) or planar
        // (stride 1); V is written before U to give NV21 order.
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                nv21[pos++] = vBuffer.get(row * vPlane.rowStride + col * vPlane.pixelStride)
                nv21[pos++] = uBuffer.get(row * uPlane.rowStride + col * uPlane.pixelStride)
            }
        }
        return YuvImage(nv21, ImageFormat.NV21, width, height, null)
    }
}
