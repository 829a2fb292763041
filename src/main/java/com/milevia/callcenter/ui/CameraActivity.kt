/*
 * Scans licence plates from a live camera preview and returns the plate text and a colour name to
 * the calling activity. onCreate picks the first camera2 id with backward-compatible capability
 * and registers the surface callback. When the surface exists, surfaceCreated chooses a preview
 * size and posts initializeCamera, which opens the legacy Camera, starts the preview and starts a
 * 2000 ms handler loop that reapplies the flash mode and autofocuses. Each frame reaches
 * onPreviewFrame, which runs prepareParsingResult in a coroutine once the bound RecogService
 * reports an init code of 0. getResult then either finishes with RESULT_OK or clears
 * isParsingResult after 300 ms so a later frame is tried. onResume binds the service; onStop
 * unbinds it and releases the camera, and onDestroy cancels the job and all handler messages.
 */
package com.milevia.callcenter.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Rect
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import android.util.Size
import android.view.SurfaceHolder
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.window.layout.WindowMetricsCalculator

import com.ice.entity.PlateRecognitionParameter
import com.ice.iceplate.RecogService
import com.milevia.callcenter.R
import com.milevia.callcenter.databinding.ActivityCameraBinding
import com.milevia.callcenter.identify.OrientationLiveData
import com.milevia.callcenter.identify.getPreviewOutputSize

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 拍摄界面
 */
class CameraActivity : AppCompatActivity(), Camera.PreviewCallback {

    /**
     * Inflated in onCreate; the flash button, view finder, back button and the myview overlay
     * whose length sets the recognition box are all read through it.
     */
    private lateinit var activityCameraBinding: ActivityCameraBinding

    /**
     * Holds the only live recognition coroutine: onPreviewFrame cancels the previous one before
     * launching another, and onDestroy cancels it.
     */
    private var parseJob: Job? = null

    /** 通知Android设备方向更改的方向侦听器 */
    private lateinit var relativeOrientation: OrientationLiveData

    /**
     * Non-null only between initializeCamera and onStop or onDestroy; every use goes through ?. so
     * calls made while it is closed do nothing.
     */
    private var camera: Camera? = null
    /**
     * Read once when the camera opens; flash and focus changes are made on this object and only
     * take effect when it is assigned back to camera.parameters.
     */
    private var cameraParameter: Camera.Parameters? = null

    /**
     * Toggled by btnFlash; the handler loop reads it on every tick to choose torch or off.
     */
    private var isFlashOn = false

    /** 当前正在使用的相机ID */
    private var cameraId: String = "0"
    private val cameraManager: CameraManager by lazy{
        applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    }

    /** [CameraCharacteristics]当前使用的摄像头*/
    private val characteristics: CameraCharacteristics by lazy {
        // Evaluated on first access, which in onCreate comes after cameraId is chosen, so it
        // describes the selected camera.
        cameraManager.getCameraCharacteristics(cameraId)
    }

    /**
     * Set in surfaceCreated; initializeCamera and onPreviewFrame read it with !!, so both rely on
     * the surface having been created first.
     */
    private var previewSize: Size? = null

    /**
     * -1 until the service connects; only the value 0 lets frames be sent for recognition.
     */
    private var iInitPlateIDSDK = -1
    private var isParsingResult = false

    //传递给识别解析时解析自定义大小区域
    private var metrics : Rect? = null

    //Camera设置闪光模式处理周期逻辑的Handler
    private val cameraHandler = object : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {

            // Only message 1 is handled; initializeCamera sends it first and each tick sends it
            // again, forming a 2000 ms loop that runs until onDestroy removes all messages.
            when (msg.what) {
                1 -> {
                    cameraParameter?.flashMode = if (isFlashOn) {
                        Camera.Parameters.FLASH_MODE_TORCH
                    } else {
                        Camera.Parameters.FLASH_MODE_OFF
                    }
                    // The whole parameter set is written back each tick and autofocus is triggered
                    // with no callback; while camera is null after onStop these calls are skipped
                    // but the loop keeps posting.
                    camera?.parameters = cameraParameter
                    camera?.autoFocus(null)
                    sendEmptyMessageDelayed(1, 2000)
                }
            }
        }
    }

    /** 识别服务的Binder */
    private var recogBinder: RecogService.MyBinder? = null

    /**
     * 活动的companion对象
     */
    companion object {
        //打印日志使用的TAG
        private const val TAG = "CameraActivity"
    }

    /**
     * [ServiceConnection] 连接识别服务
     */
    private val recogConn: ServiceConnection = object : ServiceConnection {

        /**
         * 连接识别服务后检查SDK初始化结果
         * @param name ComponentName
         * @param service IBinder
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast requires the binder to be RecogService's own MyBinder, whose initPlateIDSDK
            // carries the SDK init code.
            recogBinder = service as RecogService.MyBinder
            iInitPlateIDSDK = recogBinder!!.initPlateIDSDK
            // Any nonzero code shows a toast, opens IdentifySettingActivity and finishes this
            // activity, so no frame is ever recognised.
            if (iInitPlateIDSDK != 0) {

                val error = iInitPlateIDSDK.toString()
                // Matches on the code's string form; the listed codes get their own string
                // resources and any other code is shown raw.
                when (error) {
                    "-10002" -> Toast.makeText(this@CameraActivity, getString(R.string.failed_noAuth), Toast.LENGTH_SHORT).show()
                    "-10003" -> Toast.makeText(this@CameraActivity, getString(R.string.failed_init_error), Toast.LENGTH_SHORT).show()
                    "-10004" -> Toast.makeText(this@CameraActivity, getString(R.string.failed_File_error), Toast.LENGTH_SHORT).show()
                    "1793" -> Toast.makeText(this@CameraActivity, getString(R.string.failed_file_timeout), Toast.LENGTH_SHORT).show()
                    "276" -> Toast.makeText(this@CameraActivity, getString(R.string.failed_noFile_find), Toast.LENGTH_SHORT).show()
                    else -> Toast.makeText(this@CameraActivity, "程序激活失败，错误码为：$iInitPlateIDSDK", Toast.LENGTH_SHORT).show()
                }
                startActivity(Intent(this@CameraActivity, IdentifySettingActivity::class.java))
                finish()

            }
        }

        /**
         * onServiceDisconnected,释放 [recogBinder]
         * @param name ComponentName
         */
        override fun onServiceDisconnected(name: ComponentName) {
            // With the binder cleared, onPreviewFrame skips recognition until a new connection
            // arrives.
            recogBinder = null
        }
    }

    /**
     * 重写 onCreate，创建摄像头活动
     * @param savedInstanceState 如果正在重新创建先前关闭的 Activity，则为该 Activity，否则为空
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        //绑定视图控件
        activityCameraBinding = ActivityCameraBinding.inflate(layoutInflater)
        setContentView(activityCameraBinding.root)

        //内容延伸到系统栏下方
        WindowCompat.setDecorFitsSystemWindows(window, false)

        //设置状态栏和导航栏为透明
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        //系统栏通过滑动临时显示
        val windowsInsetsController = WindowInsetsControllerCompat(window, activityCameraBinding.root)
        windowsInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        val wmWindowMetrics = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this)
        // Window bounds in pixels become the divisor that scales the overlay length into image
        // coordinates in prepareParsingResult.
        metrics = wmWindowMetrics.bounds

        // 初始化cameraId的列表
        val cameraList: MutableList<String> = mutableListOf()
        // 获取相机ID列表
        cameraManager.cameraIdList.forEach{ id ->
            // 仅保留支持BACKWARD_COMPATIBLE能力的相机
            val cameraCharacteristics = cameraManager.getCameraCharacteristics(id)
            val capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
            // Cameras that report no capabilities array are skipped.
            capabilities?.let {
                if (it.contains(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE)) {
                    // Ids keep the manager's order; the first kept id becomes cameraId, and
                    // first() throws if no camera qualifies.
                    cameraList.add(id)
                }
            }
        }
        //选择第一个符合条件的相机
        cameraId = cameraList.first()

        //设置相机预览界面回调
        activityCameraBinding.viewFinder.holder.addCallback(surfaceHolderCallback)

        //监听设备方向变化
        relativeOrientation = OrientationLiveData(this, characteristics).apply {
            // The observer only logs; the value itself is read from relativeOrientation.value in
            // onPreviewFrame.
            observe(this@CameraActivity) { surfaceRotation ->
                Log.d(TAG, "Orientation changed===================: $surfaceRotation")
            }
        }

        activityCameraBinding.btnBack.setOnClickListener {
            this@CameraActivity.finish()
        }

        //监听闪光按钮的状态改变操作
        activityCameraBinding.btnFlash.setOnClickListener {

            // Checked on each tap; without a flash feature neither the icon nor isFlashOn changes.
            if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                Toast.makeText(this, "当前设备没有闪光灯!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The change is applied at once rather than on the next handler tick; before the
            // camera opens only isFlashOn and the icon change, and the loop applies the mode once
            // the camera runs.
            if (isFlashOn) {
                //关闭闪光灯
                activityCameraBinding.btnFlash.setImageResource(R.drawable.ic_flash_off)
                cameraParameter?.flashMode = Camera.Parameters.FLASH_MODE_OFF
                camera?.parameters = cameraParameter
                isFlashOn = false
            } else {
                activityCameraBinding.btnFlash.setImageResource(R.drawable.ic_flash_on)
                //打开闪光灯
                cameraParameter?.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                camera?.parameters = cameraParameter
                isFlashOn = true
            }
        }
    }

    /**
     * 初始化相机方法
     * @return Job
     */
    private fun initializeCamera(holder: SurfaceHolder) = lifecycleScope.launch(Dispatchers.Main) {
        // Any failure while opening or configuring, including a non-numeric cameraId failing
        // toInt, is printed and ends the activity.
        try {
            // The camera is opened when there is none: first, and again after onStop released it.
            if (camera == null) {
                camera = Camera.open(cameraId.toInt())   // 打开选定的相机
                cameraParameter = camera?.parameters
                // The surface's preview size is applied here; the same width and height later
                // describe every frame handed to the recognizer.
                cameraParameter?.setPreviewSize(previewSize!!.width, previewSize!!.height)
                cameraParameter?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
            camera?.cancelAutoFocus()
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                // The 2000 ms loop of cameraHandler triggers the autofocus.
                cameraParameter?.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
            }
            camera?.apply {
                parameters = cameraParameter
                // Only the on-screen preview is rotated; preview callback data stays in sensor
                // orientation, so the recognizer gets the rotation separately.
                setDisplayOrientation(90)
                setPreviewDisplay(holder)
                setPreviewCallback(this@CameraActivity)   //每一帧预览数据回调onPreviewFrame（）
                startPreview()    // 启动摄像头预览
            }
            // One loop only: a surface created again must not start a second one.
            cameraHandler.removeMessages(1)
            cameraHandler.sendEmptyMessageDelayed(1, 2000)
        } catch (e: Exception) {
            e.printStackTrace()
            println("error open camera: ${e.message}")
            finish()
        }
    }

    /**
     * Called for every preview frame on the thread that opened the camera, here the main thread,
     * so isParsingResult is read and written on one thread.
     */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (recogBinder != null && iInitPlateIDSDK == 0) {
            data?.let {
                // isParsingResult blocks new frames while one is being recognised. It is set here,
                // before the job starts, and cleared 300 ms after an empty, low-confidence or failed
                // result. A usable result finishes the activity instead.
                if (!isParsingResult) {
                    camera?.addCallbackBuffer(data)
                    // 90 is used while the LiveData has no value; 270 is folded into 90, so only
                    // 0, 90 and 180 reach prepareParsingResult.
                    var relativeRotation = relativeOrientation.value ?: 90
                    if (relativeRotation == 270){
                        relativeRotation = 90
                    }
                    parseJob?.cancel()
                    isParsingResult = true
                    // The array has just been handed back to the camera through addCallbackBuffer,
                    // so the job works on a copy.
                    parseJob = GlobalScope.launch {
                        prepareParsingResult(it.copyOf(), previewSize!!.width, previewSize!!.height, relativeRotation)
                    }
                }
            }
        }
    }

    override fun onResume() {

        super.onResume()

        val recogIntent = Intent(this, RecogService::class.java)
        // The service is bound here and unbound in onStop, also when the activity stops before the
        // connection arrives.
        bindService(recogIntent, recogConn, BIND_AUTO_CREATE)
    }

    override fun onStop() {

        super.onStop()
        try {
            try {
                // unbindService throws when the connection is not bound; that case is ignored.
                unbindService(recogConn)
            } catch (ex: Exception) {
                // 忽略解绑失败
            }
            // onServiceDisconnected is not called for an explicit unbind, so the binder is cleared
            // here to stop recognition at once.
            recogBinder = null
            // The camera is released for other apps while the screen is away; the surface created
            // again on return opens it anew.
            try {
                camera?.setPreviewCallback(null)
                camera?.stopPreview()
                camera?.release()
            } catch (exc: Throwable) {
                Log.e(TAG, "Error closing camera", exc)
            }
            // A null camera lets initializeCamera's open branch run again on the next
            // surfaceCreated.
            camera = null
        } catch (ex: Exception) {
            // Keep this empty
        }
    }

    /**
     * doRecogDetail 准备解析结果
     * @param input ByteArray
     * @param mWidth Int
     * @param mHeight Int
     * @param rotation Int
     */
    private suspend fun prepareParsingResult(input: ByteArray, mWidth: Int, mHeight: Int, rotation: Int) {

        // Builds the request from the frame size, bytes, a rotation code and a box centred in the
        // image whose half-size is the overlay length scaled from screen to image pixels.
        val prp = PlateRecognitionParameter()
        prp.width = mWidth
        prp.height = mHeight
        prp.picByte = input
        //按取景框大小计算图像识别区域,区域以图像中点为中心
        val length = activityCameraBinding.myview.length
        // Example: 1280x720 frame, length 300, window 1080x2340: left = 640 - 1280*300/1080 = 640
        // - 355 = 285, right 995, top = 360 - 300*720/2340 = 360 - 92 = 268, bottom 452;
        // multiplying before dividing keeps integer precision.
        if(rotation == 0) {
            //识别不需要反转
            prp.plateIDCfg.bRotate = 0
            prp.plateIDCfg.left = mWidth / 2 - mWidth * length / metrics!!.width()
            prp.plateIDCfg.right = mWidth/2 + mWidth * length / metrics!!.width()
            prp.plateIDCfg.top = mHeight / 2 - length * mHeight / metrics!!.height()
            prp.plateIDCfg.bottom = mHeight/2 + length * mHeight / metrics!!.height()
        } else if(rotation == 90) {
            //需要识别旋转90°
            prp.plateIDCfg.bRotate = 1
            // When rotated, screen width maps to image height: same inputs give left = 360 -
            // 720*300/1080 = 160, right 560, top = 640 - 300*1280/2340 = 476, bottom 804.
            prp.plateIDCfg.left = mHeight/2 - mHeight * length / metrics!!.width()
            prp.plateIDCfg.right = mHeight/2 + mHeight * length / metrics!!.width()
            prp.plateIDCfg.top = mWidth / 2 - length * mWidth / metrics!!.height()
            prp.plateIDCfg.bottom = mWidth/2 + length * mWidth / metrics!!.height()
        } else if(rotation == 180) {
            //识别旋转180°
            prp.plateIDCfg.bRotate = 2
            // Same box as rotation 0; only the rotation code differs.
            prp.plateIDCfg.left = mWidth/2 - mWidth * length / metrics!!.width()
            prp.plateIDCfg.right = mWidth/2 + mWidth * length / metrics!!.width()
            prp.plateIDCfg.top = mHeight/2 - length * mHeight / metrics!!.height()
            prp.plateIDCfg.bottom = mHeight/2 + length * mHeight / metrics!!.height()
        } else if(rotation == 270) {
            //识别旋转270°
            prp.plateIDCfg.bRotate = 3
            prp.plateIDCfg.left = mHeight/2 - mHeight * length / metrics!!.width()
            prp.plateIDCfg.right = mHeight/2 + mHeight * length / metrics!!.width()
            prp.plateIDCfg.top = mWidth/2 - length * mWidth / metrics!!.height()
            prp.plateIDCfg.bottom = mWidth/2 + length * mWidth / metrics!!.height()
        }
        try{
            // Any exception here or in getResult, including the NullPointerException from a binder
            // cleared by onStop, re-arms parsing after 300 ms.
            getResult(recogBinder!!.doRecogDetail(prp), input, rotation)

        } catch (ex: Exception) {
            ex.printStackTrace()

            // Posting to the main-thread handler keeps the write to isParsingResult on the thread
            // where onPreviewFrame reads it.
            cameraHandler.postDelayed( {
                isParsingResult = false
            },300)
        }
    }

    private suspend fun getResult(fieldValue: Array<String>, input: ByteArray, rotation: Int) {
        // Plate count is the number of ';'-separated entries in field 0 with trailing empty ones
        // dropped: "A;B;" gives 2, an empty string gives 0.
        val size = fieldValue[0].let {
            if (it.isNotEmpty()) it.split(";".toRegex()).dropLastWhile(String::isEmpty).size else return@let 0
        }
        if (size <= 0) {
            cameraHandler.postDelayed( {
                isParsingResult = false
            },300)
        } else {
            // Only the first confidence entry is compared with 14, even when several plates were
            // found; text that toFloat cannot parse throws into the caller's catch.
            val confidence = fieldValue[4].split(";").dropLastWhile(String::isEmpty)

            if(confidence[0].toFloat() > 14f){
                // One plate: the raw field 0 text is returned as is, with field 1 reduced by
                // formatColor.
                if (size == 1) {
                    val intent = Intent()
                    val plateResult = fieldValue[0]
                    val plateColor = fieldValue[1]

                    intent.putExtra("number", plateResult)
                    intent.putExtra("color", formatColor(plateColor))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    // Several plates: the device vibrates for 100 ms, through VibratorManager on
                    // API 31+ and the older service otherwise.
                    val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // We're running in API 31+ and can use the new VibratorManager API
                        val vibratorManager =
                            application.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
                        vibratorManager.defaultVibrator
                    } else {
                        // Running on older platform versions, using the old API is ok
                        @Suppress("DEPRECATION")
                        applicationContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                    }
                    //震动提示
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // VibrationEffect exists from API 26; older devices use the deprecated
                        // duration overload.
                        vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        @Suppress("DEPRECATION")
                        vibrator.vibrate(100)
                    }
                    // Plates are joined with ";\n" and colours with ";": fields "A;B;" and "蓝;黄;"
                    // give "A;\nB;\n" and "蓝;黄;"; formatColor looks only at the start, so the
                    // returned colour is the first plate's.
                    val intent = Intent()
                    var number = ""
                    var color = ""
                    (0 until size).forEach { index ->
                        number += fieldValue[0].split(";".toRegex()).dropLastWhile(String::isEmpty)[index] + ";\n"
                        color += fieldValue[1].split(";".toRegex()).dropLastWhile(String::isEmpty)[index] + ";"
                    }
                    intent.putExtra("number", number)
                    intent.putExtra("color", formatColor(color))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            } else {
                cameraHandler.postDelayed( {
                    isParsingResult = false
                },300)
            }
        }
    }

    //将获取的颜色内容整理成自己需要的样式
    private fun formatColor(color: String) : String{
        // Matches by leading character; anything not starting with one of the four listed
        // characters, including empty text, becomes 蓝色.
        return if (color.startsWith("黄")){
            "黄色"
        } else if (color.startsWith("白")){
            "白色"
        } else if (color.startsWith("黑")){
            "黑色"
        } else if (color.startsWith("绿")){
            "绿色"
        } else {
            "蓝色"
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // 移除预览回调并释放相机
        activityCameraBinding.viewFinder.holder.removeCallback(surfaceHolderCallback)
        // After onStop the camera is already null and these calls are skipped; they act only when
        // the camera is still open.
        camera?.setPreviewDisplay(null)
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
        recogBinder = null

        parseJob?.cancel()
        parseJob = null
        // Removing every message and posted runnable ends the 2000 ms loop and any pending 300 ms
        // reset.
        cameraHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 预览Surface的生命周期回调
     */
    private val surfaceHolderCallback = object : SurfaceHolder.Callback {

        /**
         * surfaceCreated
         * @param holder SurfaceHolder
         */
        override fun surfaceCreated(holder: SurfaceHolder) {

            // 根据屏幕选择预览尺寸
            previewSize = getPreviewOutputSize(activityCameraBinding.viewFinder.display, characteristics, SurfaceHolder::class.java)
            Log.d(TAG, "View finder size: ${ activityCameraBinding.viewFinder.width} x ${activityCameraBinding.viewFinder.height}")
            Log.d(TAG, "Selected preview size: $previewSize")

            // previewSize is set just above, before initializeCamera runs, which its !! relies on;
            // initializeCamera is then posted to the view rather than called inside this callback.
            activityCameraBinding.viewFinder.setAspectRatio(previewSize!!.width, previewSize!!.height)

            // 设置Surface类型为SURFACE_TYPE_PUSH_BUFFERS
            @Suppress("DEPRECATION")
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)

            //要求发布任务初始化相机
            activityCameraBinding.viewFinder.post { initializeCamera(holder) }
        }

        /**
         * surfaceDestroyed
         * @param holder SurfaceHolder
         */
        override fun surfaceDestroyed(holder: SurfaceHolder) {}

        /**
         * surfaceChanged
         * @param holder SurfaceHolder
         * @param format Int
         * @param width Int
         * @param height Int
         */
        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
    }
}
