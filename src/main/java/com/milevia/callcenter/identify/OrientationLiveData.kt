/*
 * A LiveData giving the rotation between the device and the camera sensor in degrees. While there
 * are observers, an OrientationEventListener snaps the raw angle to the nearest Surface rotation
 * and combines it with the sensor orientation and lens facing. A new value is posted only when it
 * differs from the current one, and the listener is disabled when the last observer leaves.
 */
package com.milevia.callcenter.identify

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.view.OrientationEventListener
import android.view.Surface
import androidx.lifecycle.LiveData

/**
 * 设备方向相对于相机传感器的旋转角度（0/90/180/270），有观察者时才监听方向变化
 */
class OrientationLiveData(
    context: Context,
    characteristics: CameraCharacteristics
) : LiveData<Int>() {

    private val listener = object : OrientationEventListener(context.applicationContext) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            // Snaps to the nearest quarter turn: 0–45 and above 315 give ROTATION_0, and for
            // example 100 gives ROTATION_90.
            val rotation = when {
                orientation <= 45 -> Surface.ROTATION_0
                orientation <= 135 -> Surface.ROTATION_90
                orientation <= 225 -> Surface.ROTATION_180
                orientation <= 315 -> Surface.ROTATION_270
                else -> Surface.ROTATION_0
            }
            val relative = computeRelativeRotation(characteristics, rotation)
            // postValue is used because the callback may not run on the main thread; an unchanged
            // angle does not notify observers.
            if (relative != value) postValue(relative)
        }
    }

    override fun onActive() {
        super.onActive()
        listener.enable()
    }

    override fun onInactive() {
        super.onInactive()
        listener.disable()
    }

    /**
     * 传感器方向与设备旋转合成的相对角度，前置摄像头方向相反
     */
    private fun computeRelativeRotation(characteristics: CameraCharacteristics, surfaceRotation: Int): Int {
        val sensorOrientationDegrees = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
        val deviceOrientationDegrees = when (surfaceRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val sign = if (characteristics.get(CameraCharacteristics.LENS_FACING) ==
            CameraCharacteristics.LENS_FACING_FRONT) 1 else -1
        // Example: a back camera with sensor 90 held at ROTATION_90 gives (90 + 90 + 360) % 360 =
        // 180. A front camera with sensor 270 at ROTATION_90 gives (270 − 90 + 360) % 360 = 180.
        // Adding 360 keeps the result non-negative.
        return (sensorOrientationDegrees - (deviceOrientationDegrees * sign) + 360) % 360
    }
}
