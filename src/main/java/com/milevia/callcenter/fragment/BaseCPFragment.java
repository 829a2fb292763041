/*
 * Hosts a web page in a WebView wrapped by AgentWeb inside a pull-to-refresh layout, and bridges
 * that page to native camera, gallery, barcode scanner and plate-recognition screens. initView
 * inflates views and registers most activity-result launchers, initAction wires refresh and scroll
 * handling, initData configures the WebView, registers the remaining launchers and builds the
 * AgentWeb, and getRequest then loads the page once. Results go back to the page either through
 * the file-chooser callback held in mFilePathCallback or by evaluating named JavaScript functions.
 * Chosen or captured images pass a readability check, an optional EXIF-driven re-save and Luban
 * compression before reaching that callback. EventBus events received on the main thread write or
 * clear a carParkObj entry in the page's localStorage.
 */
package com.milevia.callcenter.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.CarParkDataBean;
import com.milevia.callcenter.beans.FirstEvent;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.TakePictureContract;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.ui.CameraActivity;
import com.milevia.callcenter.ui.CaptureOrGalleryActivity;
import com.milevia.callcenter.ui.MineActivity;
import com.milevia.callcenter.utils.AliyunOSSUtil;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.FileUtils;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.utils.TimeUtil;
import com.milevia.callcenter.utils.ToasUtil;
import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import com.milevia.callcenter.widgets.CustomDialog;
import com.milevia.callcenter.widgets.ISwipeRefreshLayout;
import com.milevia.callcenter.widgets.IWebView;
import com.milevia.callcenter.widgets.PermissionTipsDialog;
import com.milevia.module.scan.ScanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BaseCPFragment extends BaseFragment {
    /**
     * Sent as the "type" field of the object that notifyJs hands to showNativeFile.
     */
    private static final String TYPE_IMAGE = "1";
    /**
     * AgentWeb的父容器
     */
    private FrameLayout fl_content;
    private View statusBarView;
    private ISwipeRefreshLayout swipeRefreshLayout;

    /**
     * Built by ready() in initData and used by getRequest to start the first load, so initData
     * must run before getRequest.
     */
    private AgentWeb.PreAgentWeb preAgentWeb;
    private IWebView webView;
    /**
     * Makes getRequest load the page only on its first call; later calls do nothing.
     */
    private boolean isFirstLoad = true;
    /**
     * Updated at each page start and saved in onSaveInstanceState, so a recreated fragment can
     * reopen the page the user was on.
     */
    private String lastUrl;
    private ActivityResultLauncher<String> takePictureLauncher;
    private ActivityResultLauncher<String> galleryLauncher;
    private ActivityResultLauncher<Intent> galleryLauncherNew;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    /**
     * Pending callback from onShowFileChooser. Every path that finishes a pick passes either a Uri
     * array or null and then clears the field, so the page is not left waiting and can open
     * another chooser.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    private ActivityResultLauncher<Intent> chooserLauncher;
    private ActivityResultLauncher<Intent> captureLauncher;
    private ActivityResultLauncher<String> permissionLauncher;
    private ActivityResultLauncher<Intent> scanLauncher;
    private ActivityResultLauncher<Intent> identifyLauncher;
    private CustomDialog loadingDialog;
    /**
     * 0 selects the scanner and 1 selects the plate camera when permissionLauncher reports a
     * grant.
     */
    private int currentScene;
    private View view_error_webpage;
    /**
     * 1 means a photo capture and 2 means a gallery pick; requestPermissionLauncher reads it after
     * the user answers.
     */
    private int currentPermissionRequestType = 0;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // The key matches the one written in onSaveInstanceState; the empty default lets
            // getRequest fall back to the argument URL.
            lastUrl = savedInstanceState.getString("url", "");
        }
    }

    @Override
    public void initView() {
        App.getApp().getSpUtil().setCamera(false);
        // Registration is what makes onEventMainThread receive FirstEvent posts, including those
        // that JsInterface sends.
        EventBus.getDefault().register(this);
        fl_content = contentView.findViewById(R.id.fl_content);
        statusBarView = contentView.findViewById(R.id.statusBarView);
        // On API 35 and above, a view the height of the status bar is shown above the content and
        // given the status bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            statusBarView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = AppContants.statusBarHeight;
            statusBarView.setLayoutParams(layoutParams);
            // 设置状态栏背景色
            statusBarView.setBackgroundColor(getResources().getColor(R.color.status_bar_blue_acs));
        }
        swipeRefreshLayout = contentView.findViewById(R.id.swiprefresh);
        // 设置加载动画的颜色
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark));

        // Inflated without a parent because AgentWeb places it as the main-frame error view.
        // initAction makes a tap on it reload the page.
        view_error_webpage = LayoutInflater.from(requireContext()).inflate(R.layout.layout_error_webpage, null);
        // The WebView is created here instead of by AgentWeb, so that initData can configure it
        // and the launchers below can call into it.
        webView = new IWebView(requireContext());
        // Handles results from CaptureOrGalleryActivity. The upload name is the time string plus
        // the extension of the local file. For example, a local path ending in "IMG.jpeg" gives
        // the suffix ".jpeg", so the name is the time string followed by ".jpeg".
        captureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result != null && result.getData() != null) {
                Intent data = result.getData();
                if (data.hasExtra("filePath")) {
                    String localPath = data.getStringExtra("filePath");
                    String suffix = localPath.substring(localPath.lastIndexOf("."));
                    String name = TimeUtil.getTime() + suffix;
                    // The upload is attempted only when an access key id is present. Otherwise the
                    // user sees a toast and the page is not told.
                    if (!TextUtils.isEmpty(AppContants.ALIYUN_ACCESSKEYID)) {
                        // The result is posted to the UI thread because toasts and the WebView
                        // must be used there; once the user has left the page, nothing is told.
                        AliyunOSSUtil.getInstance().uploadFile(localPath, name, (success, msg) -> {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(() -> {
                                if (!success) {
                                    ToasUtil.showNormalShort(activity, "图片上传失败");
                                } else {
                                    // The page gets both the local path and the uploaded name, and
                                    // notifyJs builds the remote relative path from that name.
                                    notifyJs(TYPE_IMAGE, localPath, name);
                                }
                            });
                        });
                    } else {
                        ToasUtil.showNormalShort(requireContext(), "OSS参数获取失败");
                    }
                }
            }
        });

        // Shared by the scanner and plate entry points, which differ only through currentScene. A
        // denial does nothing, so the page gets no callback in that case.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            if (result) {
                (currentScene == 0 ? scanLauncher : identifyLauncher).launch(new Intent(requireContext(), currentScene == 0 ? ScanActivity.class : CameraActivity.class));
            }
        });

        // A successful scan passes the "scanResult" extra as a quoted JS string. A cancel or a
        // missing intent calls openScannerErrorCallback instead.
        scanLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Intent data = result.getData();
                String scanValue = data.getStringExtra("scanResult");
                // 扫码内容作为JS字符串字面量传入，需转义
                webView.loadUrl("javascript:openScannerCallback(" + JSONObject.quote(scanValue) + ")");
            } else {
                webView.loadUrl("javascript:openScannerErrorCallback()");
            }
        });

        // The recognized plate arrives as the "number" extra. Failures reuse the same error
        // callback as the scanner.
        identifyLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Intent data = result.getData();
                String number = data.getStringExtra("number");
                webView.loadUrl("javascript:scanCarPlateCallback(" + JSONObject.quote(number) + ")");
            } else {
                webView.loadUrl("javascript:openScannerErrorCallback()");
            }
        });

        // A result other than RESULT_OK hands null to the chooser, which the page treats as a
        // cancelled pick.
        chooserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data == null) {
                    return;
                }
                if (data.hasExtra("filePath")) {
                    String localPath = data.getStringExtra("filePath");
                    mFilePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(new File(localPath))});
                    mFilePathCallback = null;
                }
            } else {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        });

        // Receives the API 33+ photo picker result and sends its uri on to compression. A cancel
        // or empty result returns null to the chooser.
        galleryLauncherNew = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result != null && result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                Intent data = result.getData();
                Uri uri = data.getData();
                compressImage(uri);
            } else {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        });
    }

    @Override
    public void initAction() {
        // The spinner is stopped at once rather than when the reload finishes.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            webView.reload();
            swipeRefreshLayout.setRefreshing(false);
        });

        // 监听可滚动视图的滚动事件
        webView.setOnScrollChangeListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Pull-to-refresh stays enabled only while the page is scrolled within the touch slop
            // of the top, so dragging down inside a scrolled page scrolls it instead of
            // refreshing. If the slop were 24 px, a scrollY of 10 enables refresh and 40 disables
            // it.
            if (scrollY > ViewConfiguration.get(requireContext()).getScaledTouchSlop()) {
                swipeRefreshLayout.setEnabled(false);
            } else {
                swipeRefreshLayout.setEnabled(true);
            }
        });

        view_error_webpage.setOnClickListener(v -> webView.reload());
    }

    @Override
    public void initData() {
        // JavaScript is needed for the NativeAPI bridge and the javascript: callbacks. DOM storage
        // is needed for the localStorage writes in setUrlData.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);

        // Gallery path below API 33. A null uri means the user backed out, so the chooser gets
        // null.
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri == null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            } else {
                compressImage(uri);
            }
        });
        // TakePictureContract is given the file name to create. The uri it returns goes through
        // the orientation check in correctImage.
        takePictureLauncher = registerForActivityResult(new TakePictureContract(), this::correctImage);
        // Continues the camera or gallery flow once the permission is granted. A denial returns
        // null to the chooser so the page's file input is released.
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), result -> {
            if (result) {
                if (currentPermissionRequestType == 1) {
                    takePictureLauncher.launch(CommonUtil.getCurrentTime() + ".jpg");
                } else if (currentPermissionRequestType == 2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                        intent.setType("image/*");   //选择图片
                        galleryLauncherNew.launch(intent);
                    } else {
                        galleryLauncher.launch("image/*");
                    }
                }
            } else {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        });
        settings.setAllowFileAccess(true); // 允许访问文件数据
        // Exposes JsInterface as window.NativeAPI. Its methods are called on a WebView background
        // thread, not the main thread, which is why most of them post their work with
        // runOnUiThread.
        webView.addJavascriptInterface(new JsInterface(), "NativeAPI");
        // Sets the UID cookie for the CP domain before any load, so the first request already
        // carries it.
        AgentWebConfig.syncCookie(UrlConfig.CP_DOMAIN, "UID=" + App.getApp().getSpUtil().getUID());
        // AgentWeb fills fl_content, draws a 2-wide colored progress indicator and shows
        // view_error_webpage on main-frame errors. ready() only prepares the view, and go() in
        // getRequest performs the load.
        preAgentWeb = AgentWeb.with(getActivity())
                .setAgentWebParent(fl_content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.parseColor("#2F96E8"), 2)
                .setMainFrameErrorView(view_error_webpage).setWebChromeClient(new WebChromeClient() {
                    @Override
                    public Bitmap getDefaultVideoPoster() {
                        // Uses a bundled drawable when the WebView supplies no default video
                        // poster.
                        if (super.getDefaultVideoPoster() == null) {
                            return BitmapFactory.decodeResource(requireContext().getResources(), R.mipmap.ic_star);
                        } else {
                            return super.getDefaultVideoPoster();
                        }
                    }

                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        // Returning true takes ownership of filePathCallback. The dialog cannot be
                        // dismissed by back or outside taps, so one of its three buttons must be
                        // used, and each one leads to a path that resolves the callback.
                        mFilePathCallback = filePathCallback;
                        requireActivity().runOnUiThread(() -> {
                            Dialog dialog = new Dialog(requireContext());
                            dialog.setContentView(R.layout.activity_capture_or_gallery);
                            dialog.setCancelable(false);

                            Button btn_capture = dialog.findViewById(R.id.btn_capture);
                            Button btn_gallery = dialog.findViewById(R.id.btn_gallery);
                            Button btn_cancel = dialog.findViewById(R.id.btn_cancel);

                            Window window = dialog.getWindow();
                            // A transparent, bottom-aligned, full-width window makes the dialog
                            // appear as a bottom sheet.
                            window.setBackgroundDrawableResource(android.R.color.transparent);
                            window.setGravity(Gravity.BOTTOM);
                            WindowManager.LayoutParams layoutParams = window.getAttributes();
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(layoutParams);

                            btn_gallery.setOnClickListener(view -> {
                                // The permission flow starts before the dialog is dismissed. Its
                                // outcome, not the dismissal, resolves the callback.
                                requestGalleryPermission();
                                dialog.dismiss();
                            });
                            btn_capture.setOnClickListener(view -> {
                                requestCameraPermission();
                                dialog.dismiss();
                            });
                            btn_cancel.setOnClickListener(view -> {
                                mFilePathCallback.onReceiveValue(null);
                                mFilePathCallback = null;
                                dialog.dismiss();
                            });
                            dialog.show();
                        });
                        return true;
                    }
                }).setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Tracking every page start keeps lastUrl on the current page rather than
                        // the initial one.
                        lastUrl = url;
                    }
                })
                .setWebView(webView)
                .createAgentWeb()
                .ready();
        // Appends the UID as a query to the argument URL. For example, an argument "A" and UID
        // "42" give "A?UID=42".
        lastUrl = getArguments().getString("url") + "?UID=" + App.getApp().getSpUtil().getUID();
        System.out.println(lastUrl);
    }

    /**
     * Precondition is a pending mFilePathCallback. The image is compressed into the app images
     * folder, and the chooser receives a single file uri on success or null on any failure.
     */
    private void compressImage(Uri uri) {
        // An unreadable uri ends the pick at once with null, so the page is not left waiting on
        // Luban.
        if (!isUriExist(uri)) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return;
        }
        // 使用Luban压缩图片
        if (loadingDialog == null) {
            loadingDialog = new CustomDialog(getContext());
        }
        Luban.with(getContext())
                .load(uri)
                .setTargetDir(FileUtils.getImagesPath().getPath())
                .setCompressListener(new OnNewCompressListener() {
                    @Override
                    public void onStart() {
                        loadingDialog.show();
                    }

                    @Override
                    public void onSuccess(String source, File compressFile) {
                        loadingDialog.cancel();
                        String localPath = compressFile.getPath();
                        // A file uri is built from the compressed output, not the source uri, so
                        // the page receives the smaller file.
                        mFilePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(new File(localPath))});
                        mFilePathCallback = null;
                    }

                    @Override
                    public void onError(String source, Throwable e) {
                        e.printStackTrace();
                        loadingDialog.cancel();
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }
                }).launch();
    }

    /**
     * Receives the camera result. An orientation of 0 goes straight to compression. Otherwise
     * Glide decodes the image into a bitmap, rotateBitmap writes it to a new JPEG, and that file
     * is compressed.
     */
    private void correctImage(Uri uri) {
        if (!isUriExist(uri)) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return;
        }
        int degrees = getPictureDegrees(uri);
        // Zero degrees needs no re-encode, which also covers the case where the EXIF data could
        // not be read.
        if (degrees == 0) {
            compressImage(uri);
            return;
        }
        // 使用Glide获取bitmap图片
        if (loadingDialog == null) {
            loadingDialog = new CustomDialog(getContext());
        }
        loadingDialog.show();
        // Glide.with(this) ties the load to the fragment's lifecycle.
        Glide.with(this)
                .asBitmap()
                .load(uri)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            // Glide's decode has already turned the bitmap by its EXIF orientation
                            File file = rotateBitmap(bitmap, 0);
                            loadingDialog.cancel();
                            // A null file means rotation or saving failed, so the original uri is
                            // used. Luban resolves no file path behind a FileProvider uri, so the
                            // turned file goes by its own.
                            Uri newUri = file == null ? uri : Uri.fromFile(file);
                            compressImage(newUri);
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadingDialog.cancel();
                            // Any failure falls back to compressing the untouched original, so the
                            // chooser still gets an answer.
                            compressImage(uri);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A decode failure falls back to the original uri, just as the exception
                        // path does.
                        loadingDialog.cancel();
                        compressImage(uri);
                    }
                });
    }

    /**
     * Treats a uri as existing only if a stream can be opened on it. Any exception, such as a
     * missing file or a permission error, gives false. The stream is closed at once, since only
     * the open is being tested.
     */
    private boolean isUriExist(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = getContext().getContentResolver().openInputStream(uri);
        } catch (Exception e) {
            return false;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return true;
    }

    /**
     * @param uri
     * @return 图片的旋转角度 0:不用旋转
     */
    private int getPictureDegrees(Uri uri) {
        // Starts at 0, so a missing tag, an unrecognized value or a read error all report "no
        // rotation".
        int rotation = 0;
        // 根据图片输入流创建 ExifInterface 对象
        try (InputStream inputStream = getContext().getContentResolver().openInputStream(uri)) {
            ExifInterface exifInterface = new ExifInterface(inputStream);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations are not listed, so they also leave the result
            // at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    //将旋转后的图片保存到指定的文件夹
    private File rotateBitmap(Bitmap bitmap, int degrees) {
        // Rotates about the origin. createBitmap then shifts the result back into positive
        // coordinates, so a 90-degree turn of a 400×300 bitmap gives 300×400.
        Matrix m = new Matrix();
        m.postRotate(degrees);
        Bitmap bmp = null;
        try {
            // Filtering is enabled so non-right-angle rotations are smoothed. Running out of
            // memory here gives null, and the caller then uses the original uri.
            bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                    .getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        if (bmp != null) {
            return saveBitmap(bmp);
        }
        return null;
    }

    /**
     * Writes the bitmap as a quality-60 JPEG named by the current time in the images folder. It
     * returns that file, or null if writing fails. The bitmap is recycled in every case, so
     * callers must not use it afterward.
     */
    private File saveBitmap(Bitmap bm) {
        FileOutputStream out = null;
        try {
            File imagePath = new File(FileUtils.getImagesPath(), CommonUtil.getCurrentTime() + ".jpg");
            out = new FileOutputStream(imagePath);
            bm.compress(Bitmap.CompressFormat.JPEG, 60, out);
            return imagePath;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            bm.recycle();
        }
        return null;
    }

    /**
     * If the camera permission is missing, an explanation dialog comes first. Confirming records
     * type 1 and asks the system. Cancelling returns null to the chooser. If the permission is
     * already granted, capture starts directly.
     */
    private void requestCameraPermission() {
        int checkPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            showPermissionTipsDialog("相机权限申请", "本应用需要获取您的相机权限，授权后你可以手动录入拍照上传图片和维保时上传现场图片等，是否授权?", new PermissionTipsDialog.OnConfirmCallback() {
                @Override
                public void onConfirm() {
                    currentPermissionRequestType = 1;
                    requestPermissionLauncher.launch(Manifest.permission.CAMERA);
                }

                @Override
                public void onCancel() {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
            });
        } else {
            takePictureLauncher.launch(CommonUtil.getCurrentTime() + ".jpg");
        }
    }

    /**
     * From API 33, READ_MEDIA_IMAGES is checked and the system photo picker is used. Older
     * versions use GetContent, which needs no runtime permission here.
     */
    private void requestGalleryPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int checkPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                showPermissionTipsDialog("媒体访问权限申请", "本应用需要获取您的媒体文件访问权限，用以从相册中选择图片，是否授权?", new PermissionTipsDialog.OnConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        currentPermissionRequestType = 2;
                        requestPermissionLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                    }

                    @Override
                    public void onCancel() {
                        mFilePathCallback.onReceiveValue(null);
                        mFilePathCallback = null;
                    }
                });
            } else {
                Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
                intent.setType("image/*");  //选择图片
                galleryLauncherNew.launch(intent);
            }
        } else {
            galleryLauncher.launch("image/*");
        }
    }

    @Override
    public void getRequest() {
        // Returns early if the fragment is detached, because the rest of the method needs its
        // activity and arguments.
        if (!isAdded()){
            return;
        }
        // An offline device still gets a load attempt after the toast, so AgentWeb's error view
        // appears.
        if (isFirstLoad) {
            if (!NetworkUtil.isConnection(getActivity())) {
                ToasUtil.showNormalShort(getActivity(), "当前网络不可用，请检查网络");
            }
            // If lastUrl was neither restored nor set, the raw argument URL is used, without the
            // UID query.
            if (TextUtils.isEmpty(lastUrl)) {
                lastUrl = getArguments().getString("url");
            }
            System.out.println(lastUrl);
            preAgentWeb.go(lastUrl);
            isFirstLoad = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onViewCreated, using the same "url" key.
        outState.putString("url", lastUrl);
    }

    /**
     * Builds a JSON object with a 200×200 thumbnail as base64, the local path, the type, the name,
     * and a relative path made of the object-key prefix, a slash and the name. For example, prefix
     * "K" and name "T.jpg" give "K/T.jpg". Any failure is only printed, and the page is not told.
     */
    private void notifyJs(String type, String localPath, String name) {
        try {
            JSONObject fileObj = new JSONObject();
            fileObj.put("imageData", CommonUtil.bitmapToBase64(CommonUtil.getImageThumbnail(localPath, 200, 200)));
            fileObj.put("localPath", localPath);
            fileObj.put("type", type);
            fileObj.put("name", name);
            fileObj.put("relativePath", AppContants.ALIYUN_OBJKEY + "/" + name); // 相对路径
            // JSONObject.toString yields a valid JS object literal, so it can be inlined directly
            // as the argument.
            webView.evaluateJavascript("javascript:showNativeFile(" + fileObj.toString() + ")", value -> {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // The WebView is removed from its parent before destroy. A cast or removal failure is
        // swallowed so that teardown continues.
        if (webView != null) {
            try {
                ((ViewGroup) webView.getParent()).removeView(webView);
            } catch (Exception e) {
            }
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
        }
        // Cleared so that a later onDestroyView finds nothing left to tear down.
        webView = null;
        System.out.println("fragment destroy ======");
        super.onDestroyView();
    }

    /**
     * Methods that the page calls as NativeAPI.name(...). The ones that start activities through
     * launchers or touch views move that work to the UI thread.
     */
    private class JsInterface {
        @JavascriptInterface
        public void captureOrVideo(String filter) {
            // The result, a captured or picked file path, is handled by captureLauncher, which
            // uploads it and then calls showNativeFile.
            requireActivity().runOnUiThread(() -> {
                //跳转自定义拍照或拍摄界面
                Intent intent = new Intent(getContext(), CaptureOrGalleryActivity.class);
                captureLauncher.launch(intent);
            });
        }

        @JavascriptInterface
        public void toPersonalCenter() {
            startActivity(new Intent(requireContext(), MineActivity.class));
        }

        @JavascriptInterface
        public void openScanner() {
            requireActivity().runOnUiThread(() -> {
                // The scanner opens right away when the camera permission is already granted.
                // Otherwise currentScene tells permissionLauncher which screen to open after a
                // grant.
                if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    currentScene = 0;
                    permissionLauncher.launch(Manifest.permission.CAMERA);
                } else {
                    scanLauncher.launch(new Intent(requireContext(), ScanActivity.class));
                }
            });
        }

        @JavascriptInterface
        public void setRefreshEnable(boolean enable) {
            // Lets the page turn pull-to-refresh off, for example while it handles its own
            // vertical drags. The scroll listener can turn it back on later.
            requireActivity().runOnUiThread(() -> swipeRefreshLayout.setEnabled(enable));
        }

        @JavascriptInterface
        public void globalSetCarParkData(String json) {
            // Parses the page's JSON, stores the name and id, and posts "11" for other
            // subscribers. This fragment's own handler takes no action on "11".
            CarParkDataBean carParkDataBean = new Gson().fromJson(json, CarParkDataBean.class);
            App.getApp().getSpUtil().setcarParkName(carParkDataBean.getCarParkName());
            App.getApp().getSpUtil().setcarParkId(carParkDataBean.getCarParkId());
            EventBus.getDefault().post(new FirstEvent("11"));
            Log.d("TAG", "setLocalStorage: " + carParkDataBean.getCarParkName());
            Log.d("TAG", "setLocalStorage: " + carParkDataBean.getCarParkId());
        }

        @JavascriptInterface
        public void scanCarPlateShowCallback() {
            // Posting through EventBus brings the call back to the main thread, where
            // onEventMainThread answers the page with the stored checked value.
            EventBus.getDefault().post(new FirstEvent("open"));
        }

        @JavascriptInterface
        public void getLicensePlate() {
            requireActivity().runOnUiThread(() -> {
                // Same flow as openScanner, but with currentScene 1, so a grant opens
                // CameraActivity for plate recognition.
                if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    currentScene = 1;
                    permissionLauncher.launch(Manifest.permission.CAMERA);
                } else {
                    identifyLauncher.launch(new Intent(requireContext(), CameraActivity.class));
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_base_acs_webview;
    }

    /**
     * EventBus，主线程消息接收
     *
     * @param firstEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent firstEvent) {
        // Exact string match on the message: "22" clears the stored entry, "true" and "false"
        // write it with that value as the disabled-select flag, "open" calls back into the page,
        // and any other message is ignored. Exceptions are only printed.
        try {
            if (firstEvent.getStrMsg().equals("22")) {
                setUrlDataClear();
            } else if (firstEvent.getStrMsg().equals("true")) {
                // Rebuilt from stored preferences on each event, so the page always gets the
                // latest saved car park together with the flag from the event.
                CarParkDataBean carParkDataBean = new CarParkDataBean();
                carParkDataBean.setCarParkName(App.getApp().getSpUtil().getcarParkName());
                carParkDataBean.setCarParkId(App.getApp().getSpUtil().getcarParkId());
                carParkDataBean.setDisabeldSelect("true");
                carParkDataBean.setIsShowFirstWord(App.getApp().getSpUtil().getIsShowFirstWord());
                carParkDataBean.setProvinceName(App.getApp().getSpUtil().getProvinceName());
                setUrlData(new Gson().toJson(carParkDataBean));
            } else if (firstEvent.getStrMsg().equals("false")) {
                CarParkDataBean carParkDataBean = new CarParkDataBean();
                carParkDataBean.setCarParkName(App.getApp().getSpUtil().getcarParkName());
                carParkDataBean.setCarParkId(App.getApp().getSpUtil().getcarParkId());
                carParkDataBean.setDisabeldSelect("false");
                carParkDataBean.setIsShowFirstWord(App.getApp().getSpUtil().getIsShowFirstWord());
                carParkDataBean.setProvinceName(App.getApp().getSpUtil().getProvinceName());
                setUrlData(new Gson().toJson(carParkDataBean));
            } else if (firstEvent.getStrMsg().equals("open")) {
                // The stored checked value is turned into a string and quoted, so the JS function
                // receives it as a string literal.
                webView.loadUrl("javascript:scanCarPlateShowCallback(" + JSONObject.quote(String.valueOf(App.getApp().getSpUtil().getChecked())) + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the JSON as a quoted JS string under carParkObj. For example, {"a":1} becomes
     * setItem('carParkObj',"{\"a\":1}").
     */
    public void setUrlData(String json) {
        Log.d("TAG", "setUrlData: " + json);
        String script = "window.localStorage.setItem('carParkObj'," + JSONObject.quote(json) + ");";
        webView.evaluateJavascript(script, value -> {
            // 处理结果（可选）
            Log.d("TAG", "onReceiveValue: " + value);
        });
    }

    public void setUrlDataClear() {
        // Removing a key that is not present is harmless, so this can run before any value has
        // been set.
        String script = "window.localStorage.removeItem('carParkObj')";
        webView.evaluateJavascript(script, value -> {
            // 处理结果（可选）
            Log.d("TAG", "onReceiveValue: " + value);
        });
    }
}
