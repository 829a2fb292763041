/*
 * Shows the back camera's preview full screen on a SurfaceView and decodes one preview frame at a
 * time until a code is read. The camera is opened when a surface exists and the activity is
 * resumed, whichever happens last, and closed on pause or when the surface goes away. Each frame
 * is decoded on a single background thread. On success the text is returned with RESULT_OK and the
 * activity finishes; otherwise a new one-shot callback asks for the next frame.
 */
package com.milevia.module.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫码：相机预览帧中识别二维码/条形码，识别结果以"scanResult"返回（RESULT_OK）；返回键取消
 */
public class ScanActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private int previewWidth, previewHeight;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * A single thread is the only place decode runs, so the shared reader is never used by two
     * frames at once.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // surfaceHolder is non-null only between surfaceCreated and surfaceDestroyed; on first
        // start surfaceCreated opens the camera instead.
        if (surfaceHolder != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops decode tasks still queued once the activity is gone.
        decodeExecutor.shutdownNow();
    }

    private void openCamera() {
        // onResume and surfaceCreated can both call this, so a second call must not open the
        // camera again.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Read after setParameters, so the size matches the frames the callback will deliver.
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            // This rotates only what the preview shows; the frame bytes stay in sensor
            // orientation, which is why decode retries a rotated copy.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // One-shot delivery means at most one frame is decoded at a time; the callback is
            // armed again only after a failed decode.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // 无可用相机
            e.printStackTrace();
            // Releases a camera that opened but failed later in setup, then leaves the activity
            // with no result set.
            closeCamera();
            finish();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Copied into locals so the background task uses the sizes that belong to this frame
        // rather than reading the fields from another thread.
        int width = previewWidth, height = previewHeight;
        decodeExecutor.execute(() -> {
            String text = decode(data, width, height);
            runOnUiThread(() -> {
                if (text != null) {
                    setResult(RESULT_OK, new Intent().putExtra("scanResult", text));
                    finish();
                } else if (camera != null) {
                    camera.setOneShotPreviewCallback(this);
                }
            });
        });
    }

    /**
     * 识别NV21帧；未识别到时把亮度平面旋转90度再试一次（竖屏时条形码在帧中是竖的）
     */
    private String decode(byte[] data, int width, int height) {
        // Only the first width*height bytes, the luminance plane of the NV21 frame, are read.
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
        if (result == null) {
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates 90° clockwise: source pixel (x, y) goes to row x, column height-1-y.
                    // In a 640x480 frame, pixel (3, 0) lands at 3·480+479 = 1919.
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            // Width and height are swapped because the rotated plane is 480 wide and 640 tall for
            // a 640x480 frame.
            result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height, width, false));
        }
        return result == null ? null : result.getText();
    }

    private Result decode(PlanarYUVLuminanceSource source) {
        try {
            // Any decoding exception, including no code found, comes back as null.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        } finally {
            // The reader is reset after every attempt, successful or not, because it is reused for
            // both orientations and for every frame.
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared before closing so onResume won't reopen the camera without a surface.
        surfaceHolder = null;
        closeCamera();
    }
}
