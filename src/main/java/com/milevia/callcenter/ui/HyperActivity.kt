/*
 * Shows a full-screen camera preview and reads licence plates from its frames with HyperLPR3,
 * returning the first plate found to the caller. onCreate reads the launching intent, picks the
 * camera and registers a SurfaceHolder callback. Each time the surface is created,
 * initializeCamera opens the device, builds one session whose outputs are the preview surface and
 * an ImageReader, and starts a repeating request. Frames pass through the reader's listener to
 * prepareParsingResult, with isParsingResult allowing only one frame in recognition at a time. The
 * flash button rebuilds the same shared request builder, and onStop and onDestroy release the
 * camera and its thread.
 */
package com.milevia.callcenter.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.FEATURE_CAMERA_FLASH
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.media.ImageReader
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.window.layout.WindowMetricsCalculator
import com.hyperai.hyperlpr3.HyperLPR3
import com.hyperai.hyperlpr3.bean.HyperLPRParameter
import com.milevia.callcenter.R
import com.milevia.callcenter.databinding.ActivityCameraBinding
import com.milevia.callcenter.identify.ImgHelper
import com.milevia.callcenter.identify.OrientationLiveData
import com.milevia.callcenter.identify.getCaptureOutputSize
import com.milevia.callcenter.identify.getPreviewOutputSize
import com.milevia.callcenter.utils.ToasUtil
import java.util.concurrent.Executor
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 摄像头Activity
 */
class HyperActivity : AppCompatActivity() {
    private lateinit var activityCameraBinding: ActivityCameraBinding
    /**
     * Set up in initializeCamera as a YUV_420_888 reader holding at most two images; its listener
     * is where every recognition attempt starts.
     */
    private lateinit var imageReader: ImageReader
    private val cameraManager: CameraManager by lazy {
        applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }
    /**
     * Placeholder until onCreate picks the real id, which must happen before the lazy
     * characteristics is first read.
     */
    private var cameraId: String = "0"
    /**
     * This field and the ones down to totalCount are copied from the launching intent's extras;
     * missing extras give null strings, false flags and zero numbers.
     */
    private var parkNo: String? = null
    private var entering_time: String? = null
    private var fromSearch: Boolean = false
    private var fromCorrect: Boolean = false
    private var fromWeb: Boolean = false
    private var fromErrorReport: Boolean = false
    private var totalTime: Long = 0
    private var totalCount: Int = 0
    /**
     * Set only while it is still zero or less, so it keeps the wall-clock time of the first frame
     * accepted for recognition.
     */
    private var startTime = 0L
    /**
     * Preview-template builder targeting both the view finder and the reader; the flash button
     * edits this same builder, so any flash mode set there stays in every request built from it.
     */
    private lateinit var captureRequest: CaptureRequest.Builder

    /**
     * Window bounds in pixels, taken in onCreate from WindowMetricsCalculator.
     */
    private var metrics: Rect? = null

    /**
     * Lazy, so it must not be read before cameraId is chosen in onCreate, or it would cache the
     * characteristics of camera "0".
     */
    private val characteristics: CameraCharacteristics by lazy {
        cameraManager.getCameraCharacteristics(cameraId)
    }

    /**
     * Its current value is read directly for each frame; the observer set in onCreate only logs.
     */
    lateinit var relativeOrientation: OrientationLiveData

    /**
     * session and camera are assigned in initializeCamera; onStop closes camera inside a Throwable
     * catch, so a stop before they are set only logs.
     */
    private lateinit var session: CameraCaptureSession

    private lateinit var camera: CameraDevice

    /**
     * Started at construction; it runs the camera callbacks on pre-P devices, the
     * repeating-request callbacks and the delayed reset of isParsingResult, and is quit in
     * onDestroy.
     */
    private val cameraThread = HandlerThread("CameraThread").apply { start() }

    private val cameraHandler = Handler(cameraThread.looper)

    /**
     * Tracks which FLASH_MODE is in the builder and which icon the button shows.
     */
    private var isFlashOn = false
    /**
     * True from the moment a frame is accepted until recognition fails and the 200 ms reset runs;
     * frames arriving meanwhile are closed unread.
     */
    private var isParsingResult = false

    /**
     * 车牌识别
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityCameraBinding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(activityCameraBinding.root)

        // Lets the layout draw behind the now transparent status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        val controller = WindowInsetsControllerCompat(window, activityCameraBinding.root)
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Must run before any frame reaches prepareParsingResult: at most one plate per frame, and
        // recognitions below 0.9 confidence are dropped.
        HyperLPR3.getInstance().init(
            this,
            HyperLPRParameter()
                .setDetLevel(0)
                .setMaxNum(1) //识别最大车牌数量
                .setRecConfidenceThreshold(0.9f)
        )

        parkNo = intent.getStringExtra("parkingno")
        entering_time = intent.getStringExtra("entering_time")
        fromSearch = intent.getBooleanExtra("fromSearch", false)
        fromCorrect = intent.getBooleanExtra("fromCorrect", false)
        fromWeb = intent.getBooleanExtra("fromWeb", false)
        fromErrorReport = intent.getBooleanExtra("fromErrorReport", false)
        totalTime = intent.getLongExtra("totalTime", 0)
        totalCount = intent.getIntExtra("totalCount", 0)

        val wm = WindowMetricsCalculator.getOrCreate()
        val currentWindowMetrics = wm.computeCurrentWindowMetrics(this)
        metrics = currentWindowMetrics.bounds

        // Takes the first id in the list whose capabilities include BACKWARD_COMPATIBLE; first()
        // throws if no camera qualifies.
        cameraId = cameraManager.cameraIdList.filter {
            val characteristics = cameraManager.getCameraCharacteristics(it)
            characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
                ?.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE) == true
        }.first()

        // initializeCamera is started only from surfaceCreated, so the camera is reopened each
        // time the surface is created again, such as after onStop closed it.
        activityCameraBinding.viewFinder.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {

                // Preview size is chosen from the display and this camera's SurfaceHolder output
                // sizes, and the view finder takes its aspect ratio.
                val previewSize = getPreviewOutputSize(
                    activityCameraBinding.viewFinder.display, characteristics, SurfaceHolder::class.java
                )

                Log.d(
                    TAG, "View finder size: ${activityCameraBinding.viewFinder.width} x ${activityCameraBinding.viewFinder.height}"
                )

                Log.d(TAG, "Selected preview size: $previewSize")

                activityCameraBinding.viewFinder.setAspectRatio(
                    previewSize.width,
                    previewSize.height
                )

                // Posting runs initialization in a later main-thread message, after the aspect
                // ratio change above has been queued.
                activityCameraBinding.viewFinder.post { initializeCamera() }

            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {

            }

            // Nothing is released here; closing the camera is left to onStop.
            override fun surfaceDestroyed(holder: SurfaceHolder) {

            }
        })

        relativeOrientation = OrientationLiveData(this, characteristics).apply {
            this.observe(this@HyperActivity) { orientation ->
                Log.d(TAG, "Orientation changed===================: $orientation")
            }
        }
        
        activityCameraBinding.btnBack.setOnClickListener {
            finish()
        }

        activityCameraBinding.btnFlash.setOnClickListener {
            // Devices without a flash get a toast and the request is left unchanged.
            if (!packageManager.hasSystemFeature(FEATURE_CAMERA_FLASH)) {
                ToasUtil.showNormalShort(this, "当前设备没有闪光灯!")
                return@setOnClickListener
            }

            // A tap before initializeCamera has built the request and session (both lateinit) is
            // ignored. The torch mode stays in the shared builder, so it carries into every later
            // repeating request.
            if (!::captureRequest.isInitialized) return@setOnClickListener
            if (isFlashOn) {
                captureRequest[CaptureRequest.FLASH_MODE] = CaptureRequest.FLASH_MODE_OFF
                activityCameraBinding.btnFlash.setImageResource(R.drawable.ic_flash_off)
                isFlashOn = false
            } else {
                captureRequest[CaptureRequest.FLASH_MODE] = CaptureRequest.FLASH_MODE_TORCH
                activityCameraBinding.btnFlash.setImageResource(R.drawable.ic_flash_on)
                isFlashOn = true
            }

            // Replacing the repeating request is what makes the new flash mode take effect.
            session.setRepeatingRequest(captureRequest.build(), null, cameraHandler)
        }
    }

    /**
     * 初始化相机
     */
    private fun initializeCamera() = lifecycleScope.launch(Dispatchers.Main) {

        // Any failure to open finishes without setResult, so the caller gets RESULT_CANCELED.
        try {
            camera = openCamera(cameraManager, cameraId, cameraHandler)
        } catch (exc: Exception) {
            finish()
            return@launch
        }

        // The reader uses the capture size, which can differ from the preview size chosen in
        // surfaceCreated.
        val size = getCaptureOutputSize(activityCameraBinding.viewFinder.display, characteristics)

        // A surface created again (a return to the screen) opens a new reader: the old one is closed
        if (::imageReader.isInitialized) imageReader.close()
        imageReader = ImageReader.newInstance(
            size.width, size.height, ImageFormat.YUV_420_888, 2
        )

        // Both surfaces must be session outputs, since the request below targets both: one to
        // show, one to recognize.
        val targets = listOf(activityCameraBinding.viewFinder.holder.surface, imageReader.surface)

        session = createCaptureSession(camera, targets, cameraHandler)
        captureRequest = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
            addTarget(activityCameraBinding.viewFinder.holder.surface)
            addTarget(imageReader.surface)
        }

        // With a null handler the listener runs on the looper of the calling thread, here the main
        // thread because of Dispatchers.Main.
        imageReader.setOnImageAvailableListener({ reader ->

            val image = reader.acquireNextImage()

            if (isParsingResult) {
                image.close()
                return@setOnImageAvailableListener
            }

            isParsingResult = true

            if (startTime <= 0) {
                startTime = System.currentTimeMillis()
            }

            // Size is copied before the image is closed, after which its fields can no longer be
            // read.
            var height = image.height
            var width = image.width

            lifecycleScope.launch(Dispatchers.Main) {

                // Conversion runs off the main thread; the image is closed only once its data has
                // been copied into the YuvImage.
                val yuvImg = withContext(Dispatchers.Default) { ImgHelper.toYuvImage(image) }

                image.close()

                // No orientation value yet gives 90, and 270 is folded into 90, so only 0, 90 and
                // 180 reach recognition.
                var orientation: Int = relativeOrientation.value ?: 90

                if (orientation == 270) {
                    orientation = 90
                }
                prepareParsingResult(yuvImg, width, height, orientation)
            }

        }, null)

        // Starts the repeating preview that feeds both surfaces.
        session.setRepeatingRequest(captureRequest.build(), null, cameraHandler)
    }

    /**
     * Opens the camera and returns the opened device (as the result of the suspend coroutine)
     */
    @SuppressLint("MissingPermission")
    private suspend fun openCamera(
        manager: CameraManager,
        cameraId: String,
        handler: Handler? = null
    ): CameraDevice = suspendCancellableCoroutine { cont ->
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(device: CameraDevice) = cont.resume(device)

            override fun onDisconnected(device: CameraDevice) {
                Log.w(TAG, "Camera $cameraId has been disconnected")
                // Disconnection does not resume the continuation. The device is closed and the
                // activity finishes instead.
                device.close()
                finish()
            }

            // The error code becomes a message; the isActive check stops a second resume when an
            // error follows a successful onOpened.
            override fun onError(device: CameraDevice, error: Int) {
                val msg = when (error) {
                    CameraDevice.StateCallback.ERROR_CAMERA_DEVICE -> "Fatal (device)"
                    CameraDevice.StateCallback.ERROR_CAMERA_DISABLED -> "Device policy"
                    CameraDevice.StateCallback.ERROR_CAMERA_IN_USE -> "Camera in use"
                    CameraDevice.StateCallback.ERROR_CAMERA_SERVICE -> "Fatal (service)"
                    CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE -> "Maximum cameras in use"
                    else -> "Unknown"
                }
                val exc = RuntimeException("Camera $cameraId error: ($error) $msg")
                Log.e(TAG, msg)
                if (cont.isActive) cont.resumeWithException(exc)
            }
        }, handler)
    }

    /**
     * Creates a [CameraCaptureSession] and returns the configured session (as the result of the
     * suspend coroutine)
     */
    private suspend fun createCaptureSession(
        device: CameraDevice,
        targets: List<Surface>,
        handler: Handler? = null
    ): CameraCaptureSession = suspendCoroutine { cont ->

        val stateCallback = object : CameraCaptureSession.StateCallback() {

            override fun onConfigured(session: CameraCaptureSession) = cont.resume(session)

            // The failure surfaces as an exception thrown from the suspended createCaptureSession
            // call.
            override fun onConfigureFailed(session: CameraCaptureSession) {
                val exc = RuntimeException("Camera ${device.id} session configuration failed")
                Log.e(TAG, exc.message, exc)
                cont.resumeWithException(exc)
            }
        }

        // From API 28 the callbacks run on an executor that executes them directly on the calling
        // framework thread, so the handler is used only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            device.createCaptureSession(SessionConfiguration(SessionConfiguration.SESSION_REGULAR,
                targets.map { OutputConfiguration(it) },
                Executor { it.run() }, stateCallback))
        } else {
            @Suppress("Deprecation") device.createCaptureSession(targets, stateCallback, handler)
        }
    }

    override fun onStop() {
        super.onStop()
        // Throwable is caught so a stop before camera was assigned does not crash; the session and
        // reader stay until the next initialization.
        try {
            camera.close()
        } catch (exc: Throwable) {
            try {
                Log.e(TAG, "Error closing camera", exc)
            } catch (e: Exception) {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending work such as the delayed flag reset before quitting; quitSafely still lets
        // messages already due run.
        cameraHandler.removeCallbacksAndMessages(null)
        cameraThread.quitSafely()
    }

    /**
     * Runs on the main thread with the converted frame, passing height before width to
     * plateRecognition. A hit returns the plate code as "number" and the colour as "color" with
     * RESULT_OK and finishes. A miss clears isParsingResult 200 ms later on the camera thread, so
     * at most about five frames per second are tried.
     */
    fun prepareParsingResult(yuvImg: YuvImage, width: Int, height: Int, orientation: Int) {
        val result = HyperLPR3.getInstance().plateRecognition(
            yuvImg.yuvData, height, width, 3, 5
        )

        // Only the first entry is used, which matches the limit of one plate set in onCreate.
        if (result != null && result.isNotEmpty()) {
            val plate = result[0]
            val color = HyperLPR3.PLATE_TYPE_MAPS[plate.type]
            val plateColor = formatColor(color)
            val intent = Intent()
            intent.putExtra("number", plate.code)
            intent.putExtra("color", plateColor)
            println("result ======================== ${plate.code}   $plateColor")
            setResult(RESULT_OK, intent)
            finish()
        } else {
            cameraHandler.postDelayed({ isParsingResult = false }, 200)
        }

    }


    /**
     * Matches on the first character of the plate type name only; any other type, including ones
     * not listed here, is reported as 蓝色.
     */
    private fun formatColor(color: String): String {
        return when {
            color.startsWith("黄") -> {
                "黄色"
            }

            color.startsWith("白") -> {
                "白色"
            }

            color.startsWith("黑") -> {
                "黑色"
            }

            color.startsWith("绿") -> {
                "绿色"
            }

            else -> {
                "蓝色"
            }
        }
    }


    companion object {
        /**
         * Log tag for this activity's camera and orientation messages.
         */
        private const val TAG = "HyperActivity"
    }
}
