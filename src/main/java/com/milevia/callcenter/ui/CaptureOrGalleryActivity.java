/*
 * Shows a sheet anchored at the bottom of the screen that offers to take a photo, pick one from
 * the gallery, or cancel, and returns one compressed image file path to the caller. onClick either
 * launches a picker at once or first shows PermissionTipsDialog and then
 * requestPermissionLauncher, whose callback reads currentPermissionRequestType to know which flow
 * to resume. Gallery results go straight to compressImage. Camera results go through correctImage,
 * which re-encodes EXIF-rotated shots before compression. compressImage is the single exit: Luban
 * writes into FileUtils.getImagesPath(), and the activity finishes with RESULT_OK and a "filePath"
 * extra, or with RESULT_CANCELED on a compression error.
 */
package com.milevia.callcenter.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.TakePictureContract;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.FileUtils;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import com.milevia.callcenter.widgets.CustomDialog;
import com.milevia.callcenter.widgets.PermissionTipsDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureOrGalleryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One launcher serves both the camera and the media-image permission requests, so its callback
     * can only tell them apart through currentPermissionRequestType, which must be set before each
     * launch.
     */
    private ActivityResultLauncher<String> requestPermissionLauncher;
    /**
     * Takes a file name built from the current time plus ".jpg" and hands the resulting Uri to
     * correctImage.
     */
    private ActivityResultLauncher<String> captureLauncher;
    /**
     * Used only on API 33 and above with the android.provider.action.PICK_IMAGES intent; a result
     * that is not OK, or that has no data, does nothing and leaves the sheet open.
     */
    private ActivityResultLauncher<Intent> galleryLauncherNew;
    /**
     * GetContent picker used below API 33, or when the media permission is refused; a null Uri,
     * from the user backing out, leaves the sheet open.
     */
    private ActivityResultLauncher<String> galleryLauncher;
    /**
     * 记录本次请求权限的类型
     * 1表示请求相机权限
     * 2表示请求存储读取权限
     */
    private int currentPermissionRequestType = 0;
    /**
     * Created lazily and reused; each showPermissionTipsDialog call swaps in a new callback.
     */
    private PermissionTipsDialog permissionTipsDialog;

    /**
     * Shared by correctImage and compressImage, created by whichever of them runs first, and
     * cancelled in onDestroy if still visible.
     */
    private CustomDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_or_gallery);
        Window window =  getWindow();
        // The transparent background, bottom gravity and a full-width, wrap-content window
        // together make the activity appear as a bottom sheet over the previous screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        //设置对话框在底部显示
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //宽高可设置具体大小
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // All launchers are registered here in onCreate, because the Activity Result API requires
        // registration before the activity reaches STARTED.
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), (result) -> {
            if (result == null) {
                return;
            }
            compressImage(result);
        });
        galleryLauncherNew = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (result) -> {
            if (result == null) {
                return;
            }
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                compressImage(result.getData().getData());
            }
        });
        captureLauncher = registerForActivityResult(new TakePictureContract(), this::correctImage);
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),(isGranted) -> {
            // A type of 0, never set, matches neither branch, so a permission result then is
            // ignored.
            if (currentPermissionRequestType == 1) {
                if (isGranted) {
                    captureLauncher.launch(CommonUtil.getCurrentTime() + ".jpg");
                } else {
                    Toast.makeText(this, "相机权限禁用", Toast.LENGTH_SHORT).show();
                }
            } else if (currentPermissionRequestType == 2) {
                // A refused media permission still falls through to GetContent, so the user can
                // always pick an image; only a granted request on API 33+ uses the photo picker
                // intent.
                if (isGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    final Intent pickImagesIntent = new Intent("android.provider.action.PICK_IMAGES");
                    pickImagesIntent.setType("image/*");
                    galleryLauncherNew.launch(pickImagesIntent);
                } else {
                    galleryLauncher.launch("image/*");
                }
            }
        });
        initView();
    }

    private void initView() {
        Button btn_capture = findViewById(R.id.btn_capture);
        Button btn_gallery = findViewById(R.id.btn_gallery);
        Button btn_cancel = findViewById(R.id.btn_cancel);
        btn_capture.setOnClickListener(this);
        btn_gallery.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_capture:
                // When the camera permission is missing, the explanation dialog comes first and
                // the system prompt appears only after the user confirms.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionTipsDialog("相机权限申请", "本应用需要获取您的相机权限，授权后你可以手动录入拍照上传图片和维保时上传现场图片等，是否授权?", new PermissionTipsDialog.OnConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            currentPermissionRequestType = 1;
                            requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(CaptureOrGalleryActivity.this, "相机权限禁用", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    captureLauncher.launch(CommonUtil.getCurrentTime() + ".jpg");
                }

                break;
            case R.id.btn_gallery:
                // Below API 33 no permission is requested here at all; GetContent goes through the
                // system picker.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        showPermissionTipsDialog("媒体访问权限申请", "本应用需要获取您的媒体文件访问权限，用以从相册中选择图片，是否授权?", new PermissionTipsDialog.OnConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                currentPermissionRequestType = 2;
                                requestPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                            }

                            @Override
                            public void onCancel() {
                                // Refusing in the explanation dialog still opens the GetContent
                                // picker instead of ending the flow.
                                galleryLauncher.launch("image/*");
                            }
                        });
                    } else {
                        final Intent pickImagesIntent = new Intent("android.provider.action.PICK_IMAGES");
                        pickImagesIntent.setType("image/*");
                        galleryLauncherNew.launch(pickImagesIntent);
                    }
                } else {
                    galleryLauncher.launch("image/*");
                }
                break;
            case R.id.btn_cancel:
                // Finishes without setResult, so the caller receives RESULT_CANCELED with no data.
                this.finish();
                break;
        }

    }

    /**
     * Probes a Uri by opening a stream and closing it at once, since only the opening matters; any
     * exception, including a missing file, a refused grant or a null Uri, counts as absent.
     */
    private boolean isUriExist(Uri uri) {
        boolean exist = false;
        InputStream is = null;
        try {
            is = getContentResolver().openInputStream(uri);
            exist = true;
        } catch (Exception e) {
            // file is not exist
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioException) {
                }
            }
        }
        return exist;
    }

    /**
     * Returns silently for an unreadable Uri and leaves the sheet open. Otherwise Luban compresses
     * asynchronously: onStart shows the loading dialog, and onSuccess and onError both cancel it
     * before setting the result and finishing, so every compression that starts ends the activity.
     */
    private void compressImage(Uri uri) {
        if (!isUriExist(uri)) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new CustomDialog(this);
        }
        Luban.with(CaptureOrGalleryActivity.this).load(uri).setTargetDir(FileUtils.getImagesPath().getPath()).setCompressListener(new OnNewCompressListener() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onSuccess(String source, File compressFile) {
                loadingDialog.cancel();
                Intent resultIntent = new Intent();
                // Callers read the compressed file from the "filePath" extra.
                resultIntent.putExtra("filePath", compressFile.getPath());
                setResult(Activity.RESULT_OK, resultIntent);
                CaptureOrGalleryActivity.this.finish();
            }

            @Override
            public void onError(String source, Throwable e) {
                loadingDialog.cancel();
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_CANCELED, resultIntent);
                CaptureOrGalleryActivity.this.finish();
            }
        }).launch();
    }

    /**
     * Handles a camera result. A shot whose EXIF rotation maps to 0 goes straight to compression.
     * Otherwise Glide decodes it, the bitmap is written to a new JPEG, which Bitmap.compress
     * writes without EXIF tags, and that file is compressed instead. If saving returns null, or
     * anything throws, the original Uri is compressed as a fallback.
     */
    private void correctImage(Uri uri) {
        if (!isUriExist(uri)) {
            return;
        }
        int degrees = getPictureDegrees(uri);
        if (degrees == 0) {
            compressImage(uri);
        } else {
            if (loadingDialog == null) {
                loadingDialog = new CustomDialog(this);
            }
            // Visible while Glide decodes; it is cancelled before compressImage runs, and Luban's
            // onStart then shows it again.
            loadingDialog.show();
            Glide.with(this).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {

                @Override
                public void onResourceReady(@androidx.annotation.NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    try {
                        // Glide's decode has already turned the bitmap by its EXIF orientation
                        File rotatedFile = rotateBitmap(resource, 0);
                        loadingDialog.cancel();
                        Uri targetUri = uri;
                        if (rotatedFile != null) {
                            // Luban resolves no file path behind a FileProvider uri, so the turned file goes by its own
                            targetUri = Uri.fromFile(rotatedFile);
                        }
                        compressImage(targetUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.cancel();
                        compressImage(uri);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }

    }

    // 获取照片的旋转角度
    private int getPictureDegrees(Uri path) {
        // Only the three pure rotation tags map to degrees. Normal, missing, mirrored or
        // transposed orientations, and an IOException while reading, all give 0, which sends the
        // photo straight to compression. For example, ORIENTATION_ROTATE_90 gives 90 and sends the
        // photo down the Glide path.
        int degrees = 0;
        try (InputStream in = getContentResolver().openInputStream(path)) {
            ExifInterface exifInterface = new ExifInterface(in);
            int rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degrees;
    }

    /**
     * Rotates by the given degrees with filtering, then saves the result through saveBitmap. With
     * 0, as correctImage passes, the matrix is the identity and the step only re-encodes the
     * bitmap. An OutOfMemoryError while copying returns null, and correctImage then compresses the
     * original Uri.
     */
    private File rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotatedBitmap;
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (rotatedBitmap != null) {
            return saveBitmap(rotatedBitmap);
        }
        return null;
    }

    /***
     * 保存Bitmap到本地
     * @param bitmap
     * @return 保存成功的Bitmap路径
     */
    private File saveBitmap(Bitmap bitmap) {
        // Writes into FileUtils.getImagesPath() under a name built from the current time, as a
        // JPEG at quality 60, and returns that File; it returns null if opening or writing throws.
        // The input bitmap is recycled in every case, so callers must not use it afterwards.
        File file = null;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file = new File(FileUtils.getImagesPath(), CommonUtil.getCurrentTime() + ".jpg"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);// 转换完成
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bitmap.recycle();
        }
        return file;
    }

    /**
     * Because one dialog instance is reused, the callback passed here replaces the previous one;
     * the title, content and button texts are set after show() on every call.
     */
    private void showPermissionTipsDialog(String title, String content, PermissionTipsDialog.OnConfirmCallback confirmCallback) {
        if (permissionTipsDialog == null) {
            permissionTipsDialog = new PermissionTipsDialog(this);
        }
        permissionTipsDialog.setConfirmCallback(confirmCallback);
        permissionTipsDialog.show();
        permissionTipsDialog.setTitle(title);
        permissionTipsDialog.setContent(content);
        permissionTipsDialog.setCancelText("拒绝");
        permissionTipsDialog.setConfirmText("允许");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling a still-visible loading dialog here keeps it from outliving the activity
        // window when the activity is destroyed mid-compression.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit, whether by cancel or after compression, plays the bottom_out exit animation
        // with no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.bottom_out);
    }
}
