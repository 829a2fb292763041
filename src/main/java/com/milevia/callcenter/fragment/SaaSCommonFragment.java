/*
 * Hosts one web page in an IWebView driven by AgentWeb and gives the page a JavaScript bridge,
 * NativeAPI, through which it calls native features: status bar styling, QR and plate scanning,
 * capture with upload, cache queries, receipt printing and navigation. initData builds the WebView
 * and registers every ActivityResult launcher. getRequest then loads lastUrl once, either at once
 * when the autoLoad argument is set or whenever the host calls it. Native results reach the page
 * by evaluating global JavaScript functions such as openScannerCallback or onPrinterCallback. The
 * bridge, the launchers and the lifecycle callbacks share currentScene, lastUrl, filePathCallback
 * and the remembered status bar style.
 */
package com.milevia.callcenter.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.WebViewCallback;
import com.milevia.callcenter.ui.CameraActivity;
import com.milevia.callcenter.ui.CaptureOrGalleryActivity;
import com.milevia.callcenter.ui.HyperActivity;
import com.milevia.callcenter.ui.MonitorActivity;
import com.milevia.callcenter.ui.NewSaaSActivity;
import com.milevia.callcenter.ui.SaasWebActivity;
import com.milevia.callcenter.ui.WebActivity;
import com.milevia.callcenter.utils.AliyunOSSUtil;
import com.milevia.callcenter.utils.DeviceUtil;
import com.milevia.callcenter.utils.FileUtil;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.utils.TimeUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.utils.UrovoPrinter;
import com.milevia.callcenter.widgets.ISwipeRefreshLayout;
import com.milevia.callcenter.widgets.IWebView;
import com.milevia.callcenter.widgets.PermissionTipsDialog;
import com.milevia.module.scan.ScanActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述:SAAS web 通用Fragment
 */
public class SaaSCommonFragment extends BaseFragment {

    /**
     * Created in initData and null before it; reload, onBackPressed and the bridge use it without
     * a null check, so they need initData to have run first.
     */
    private IWebView webView;
    private ISwipeRefreshLayout swipeRefreshLayout;
    // 用于记录上次显示的webpage地址
    private String lastUrl;
    // 记录上次的状态栏颜色和字体风格
    private String lastStatusBarColor;
    /**
     * Stays null, like lastStatusBarColor, until the page first calls setStatusBarStyle. "0"
     * selects SYSTEM_UI_FLAG_VISIBLE and any other value selects SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
     */
    private String lastFontStyle;
    private FrameLayout fl_container;
    private View view_loading_webpage;
    /**
     * True until getRequest has loaded once. It keeps getRequest to a single load, and when
     * initData runs again on the same instance it tells initData to load lastUrl itself.
     */
    private boolean isFirstLoad = true;
    /**
     * The prepared AgentWeb; go(url) starts a load into webView.
     */
    private AgentWeb.PreAgentWeb preAgentWeb;
    private View statusBarView;
    /**
     * Registered with the WebView as NativeAPI; onDestroy disposes it and drops the reference.
     */
    private SaasInterface saasInterface;
    /**
     * The host activity when it implements WebViewCallback, otherwise null; every use checks for
     * null.
     */
    private WebViewCallback webViewCallback;
    /**
     * One CAMERA permission request serves both scanners; currentScene decides what runs after the
     * answer.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    private ActivityResultLauncher<Intent> scanLauncher;
    /**
     * Holds the WebView's pending file request from onShowFileChooser until fileChooserLauncher
     * returns a result, then is cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ActivityResultLauncher<Intent> identifyLauncher;
    private ActivityResultLauncher<Intent> captureLauncher;
    private ActivityResultLauncher<Intent> fileChooserLauncher;
    /**
     * 0 means QR scanning and 1 means plate recognition. onConfirm sets it just before the
     * permission request, and the permission result reads it.
     */
    private int currentScene;

    private static final String TYPE_IMAGE = "1";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The cast throws ClassCastException when the host does not implement WebViewCallback;
            // the catch then leaves the field null.
            webViewCallback = (WebViewCallback) getActivity();
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the address written by onSaveInstanceState, defaulting to an empty string;
        // getRequest treats empty as missing and falls back to the url argument.
        if (savedInstanceState != null){
            lastUrl = savedInstanceState.getString("url","");
        }
    }

    @Override
    public void initView() {
        swipeRefreshLayout = contentView.findViewById(R.id.swipeRefreshLayout);
        fl_container  = contentView.findViewById(R.id.fl_web_container);
        view_loading_webpage  = contentView.findViewById(R.id.loading_webpage);
        statusBarView = contentView.findViewById(R.id.statusBarView);

        // 设置状态栏高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // From this API level, setStatusBarStyle and setUserVisibleHint paint this view
            // instead of the window's status bar, so it is shown at the height kept in
            // AppContants.statusBarHeight.
            statusBarView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
            layoutParams.height = AppContants.statusBarHeight;
            statusBarView.setLayoutParams(layoutParams);
        }
    }
    @Override
    public void initAction() {
        // A pull reloads the current page, and onPageFinished stops the spinner; the null check
        // covers a pull before initData has built the WebView.
        swipeRefreshLayout.setOnRefreshListener( () -> {
            if (webView!= null){
                webView.reload();
            }
        });
        // Tapping the overlay dismisses it; onPageStarted shows it again on the next load.
        view_loading_webpage.setOnClickListener( v ->
                view_loading_webpage.setVisibility(View.GONE)
        );
    }

    @Override
    public void initData()
    {
        // Requires arguments to be set; this overwrites any restored lastUrl with the url
        // argument.
        lastUrl = getArguments().getString("url");
        // 创建WebView
        webView = new IWebView(requireContext());
        // 配置WebView
        WebSettings webSettings = webView.getSettings();
        // Page scripts and NativeAPI calls need JavaScript enabled, and DOM storage gives the page
        // localStorage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        //注册commonInterface，使得h5中可以调用NativeAPI下的函数
        saasInterface = new SaasInterface(requireContext());
        // The page calls these methods as NativeAPI.name(...). The WebView runs them on its own
        // background thread, which is why bridge methods post UI and WebView work with
        // runOnUiThread.
        webView.addJavascriptInterface(saasInterface,"NativeAPI");
        // Sets the cookie UID=<stored UID> for UrlConfig.DOMAIN before anything loads, so the
        // first request already carries it.
        AgentWebConfig.syncCookie(UrlConfig.DOMAIN,"UID="+ App.getApp().getSpUtil().getUID());
        // 自定义错误页面
        View errorView  = LayoutInflater.from(requireContext()).inflate(R.layout.layout_error_webpage,null);
        // Puts webView into fl_container at full size with a 2-unit progress bar in the given
        // colour, and wires the title, file chooser and loading overlay callbacks below.
        preAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(fl_container,new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT
                ))
                .useDefaultIndicator(Color.parseColor("#2F96E8"),2)
                .setMainFrameErrorView(errorView)
                .setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // Lets the host show the page's document title, for example in its
                        // toolbar.
                        if (webViewCallback != null)
                            webViewCallback.onReceiveTitle(title);
                    }

                    // 处理网页的文件选择
                    @Override
                    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                        // 设置 filePathCallback
                        SaaSCommonFragment.this.filePathCallback = filePathCallback;
                        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        // 指定要访问的文件类型 图片
                        fileIntent.setType("image/*");
                        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
                        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                        try {
                            fileChooserLauncher.launch(chooserIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returning true tells the WebView the app will answer filePathCallback,
                        // which fileChooserLauncher's result does.
                        return true;
                    }
                })
                .setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Shown at the start of every page load, including reloads, and hidden
                        // again in onPageFinished.
                        view_loading_webpage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        swipeRefreshLayout.setRefreshing(false);
                        view_loading_webpage.setVisibility(View.GONE);
                    }
                })
                .setWebView(webView)
                .createAgentWeb()
                .ready();
        // 重建后属性webview已初始化，将lastUrl赋值
        if (!isFirstLoad){
            // On the first initData isFirstLoad is still true and getRequest makes the load, so
            // this branch never adds a second load.
            preAgentWeb.go(lastUrl);
        }
        // Reads the scanResult extra from ScanActivity. Any other outcome, including a cancel,
        // sends openScannerCallback('') so the page is always answered.
        scanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult()
                ,
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null && result.getData().hasExtra("scanResult")) {
                        String scanResult = result.getData().getStringExtra("scanResult");
                        // JSONObject.quote makes the scanned text a valid JS string literal: ab"c
                        // becomes "ab\"c", giving openScannerCallback("ab\"c").
                        String jsCode = "javascript:openScannerCallback("+JSONObject.quote(scanResult)+")";
                        webView.evaluateJavascript(jsCode,null);
                    }else {
                        // 扫码失败，回调空字符串
                        webView.evaluateJavascript("javascript:openScannerCallback('')",null);
                    }
        });
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted){
                        (currentScene == 0 ? scanLauncher : identifyLauncher).launch(new Intent(requireContext(), currentScene == 0 ? ScanActivity.class : HyperActivity.class));
                    }else{
                        if (currentScene == 0){
                            webView.evaluateJavascript("javascript:openScannerCallback('')",null);
                        }else {
                            // 扫码失败，回调空字符串
                            webView.evaluateJavascript("javascript:scanCarPlateCallback('')",null);
                        }
                    }

        });

        identifyLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // On success the number and color extras go straight into single quotes. For
                    // example, number A123 and color blue give
                    // scanCarPlateCallback('A123','blue'), and a missing extra shows up as the
                    // text null.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null){
                        String number = result.getData().getStringExtra("number");
                        String color = result.getData().getStringExtra("color");
                        String jsCode = "javascript:scanCarPlateCallback('"+number+"','"+color+"')";
                        webView.loadUrl(jsCode);
                    }else {
                        // 识别失败，回调空字符串
                        webView.loadUrl("javascript:scanCarPlateCallback('','')");
                    }

                }
        );

        captureLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // Checks no result code: any returned Intent that has a filePath extra is
                    // uploaded.
                    if (result != null && result.getData() != null){
                        Intent data = result.getData();
                        if (data.hasExtra("filePath")){
                            String filePath = data.getStringExtra("filePath");
                            // The name is TimeUtil.getTime() plus the extension from the last dot,
                            // so /x/a.jpg becomes <time>.jpg.
                            String fileName = TimeUtil.getTime()+filePath.substring(filePath.lastIndexOf("."));
                            // Shows a toast and skips the upload while the OSS access key id is
                            // still empty.
                            if (TextUtils.isEmpty(AppContants.ALIYUN_ACCESSKEYID)){
                                ToasUtil.showNormalShort(requireContext(),"OSS参数获取失败");
                                return;
                            }
                            AliyunOSSUtil.getInstance().uploadFile(filePath, fileName, (success, physicalPath) -> {
                                // 删除视频、图片缓存（用户可能已离开页面）
                                FileUtil.deleteFile(filePath);
                                // The callback may run off the main thread after the fragment has
                                // been detached; a null activity ends it, and otherwise the toast
                                // or page callback is posted to the UI thread.
                                Activity activity = getActivity();
                                if (activity == null){
                                    return;
                                }
                                activity.runOnUiThread(() ->  {
                                    if (!success){
                                        ToasUtil.showNormalShort(activity,"图片上传失败");
                                    }else{
                                        // Gives the page both the uploaded object's path and its
                                        // key under ALIYUN_OBJKEY.
                                        notifyJs(physicalPath,fileName);
                                    }
                                });
                            });
                        }
                    }
                }
        );

        // 接收从系统相册返回的照片,如果用户取消选择照片，也要调用相应的方法传递一个空值给H5
        fileChooserLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // A picked image is returned as a one-element array; a cancel returns null,
                    // which tells the WebView no file was chosen so the input can be used again.
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Uri photoUri = result.getData().getData();
                        if (SaaSCommonFragment.this.filePathCallback != null && photoUri != null) {
                            SaaSCommonFragment.this.filePathCallback.onReceiveValue(new Uri[]{photoUri});
                        }
                    }else {
                        if (SaaSCommonFragment.this.filePathCallback != null) {
                            SaaSCommonFragment.this.filePathCallback.onReceiveValue(null);
                        }
                    }
                    // Cleared after every result so one request is answered at most once.
                    SaaSCommonFragment.this.filePathCallback= null;
                }
        );

        // Without autoLoad nothing loads until the host calls getRequest.
        if (getArguments().getBoolean("autoLoad",false)){
            getRequest();
        }
    }

    @Override
    public void getRequest() {
        // Does nothing while detached, leaving isFirstLoad true so a later call still loads.
        if (isAdded()){
            if (isFirstLoad){
                // Only warns: the load is still attempted without a network.
                if (!NetworkUtil.isConnection(getActivity())) {
                    ToasUtil.showNormalShort(getActivity(), "当前网络不可用，请检查网络");
                }
                if (TextUtils.isEmpty(lastUrl)){
                    lastUrl = getArguments().getString("url");
                }
                System.out.println(lastUrl);
                // Before initData preAgentWeb is null and nothing loads here, but isFirstLoad
                // still becomes false; initData then sees that and loads lastUrl itself.
                if (preAgentWeb != null){
                    preAgentWeb.go(lastUrl);
                }
                isFirstLoad = false;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // 保存当前webpage地址
        outState.putString("url",lastUrl);
    }

    public void reload(){
        // A no-op while detached; otherwise it needs webView from initData.
        if (isAdded()){
            webView.reload();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The status bar belongs to the whole activity, so when this fragment becomes visible it
        // reapplies its own page's last requested style. The colour must be a string
        // Color.parseColor accepts, such as #RRGGBB.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            if (lastStatusBarColor != null && lastFontStyle != null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    statusBarView.setBackgroundColor(Color.parseColor(lastStatusBarColor));
                }else{
                    requireActivity().getWindow().setStatusBarColor(Color.parseColor(lastStatusBarColor));
                }
                if (lastFontStyle.equals("0")){
                    requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }else {
                    requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
    }

    /**
     * 上传文件成功，回调给H5
     * */
    private void notifyJs(String physicalPath, String fileName){
        try {
           JSONObject jsonObject  = new JSONObject();
            // JSONObject escapes both values, and its text is placed unquoted as a JS object
            // literal:
            // captureOrVideoCallback({"absolutePath":"…","relativePath":"<ALIYUN_OBJKEY>/<name>"}).
            jsonObject.put("absolutePath",physicalPath);
            jsonObject.put("relativePath", AppContants.ALIYUN_OBJKEY+"/"+fileName);
            String jsCode = "javascript:captureOrVideoCallback("+jsonObject+")";
            webView.evaluateJavascript(jsCode, value -> {

            });
        }catch (Exception e){
         e.printStackTrace();
        }
    }

    public boolean onBackPressed() {
        // Steps back through the page's own history first; only when there is none does the host
        // get onBack. Returning false lets the caller run its default back handling.
        if (webView.canGoBack()){
            webView.goBack();
            return true;
        }else {
            if (webViewCallback != null){
                webViewCallback.onBack();
            }
            return false;
        }
    }

    /**
     * An inner class, so its methods can reach the fragment's views, launchers and fields. The
     * page calls them on the WebView's background thread.
     */
    public class SaasInterface {
        /**
         * Kept from construction and set to null by dispose.
         */
        private Context context;
        public SaasInterface(Context context){
            this.context = context;
        }
        @JavascriptInterface
        public void setStatusBarStyle(String color,String fontStyle){
            // Both values are stored before the UI update so setUserVisibleHint can reapply them
            // later. setSystemUiVisibility below replaces all the flags at once and does not add
            // to them.
            lastStatusBarColor = color;
            lastFontStyle = fontStyle;
            requireActivity().runOnUiThread( () -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    statusBarView.setBackgroundColor(Color.parseColor(color));
                }else{
                    requireActivity().getWindow().setStatusBarColor(Color.parseColor(color));
                }
                if (fontStyle.equals("0")){
                    requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }else {
                    requireActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            });
        }

        /**
         * Token过期，由h5端发起的退出应用请求
         * */
        @JavascriptInterface
        public void logout(){
            // Works only under NewSaaSActivity; under any other host the ClassCastException is
            // caught and logged, and nothing else happens.
            try {
                ((NewSaaSActivity)requireActivity()).onTokenExpired();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        /**
         * 扫描二维码
         * */
        @JavascriptInterface
        public void openScanner(){
            // The permission check and the explanation dialog need the UI thread. With CAMERA
            // already granted, the scanner opens at once; otherwise confirming records scene 0 and
            // requests the permission, and cancelling answers the page with an empty result.
            requireActivity().runOnUiThread(() -> {
                // 在这里写需要运行在 UI 线程的代码逻辑
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    showPermissionTipsDialog("相机权限申请", "本应用需要获取您的相机权限，用以扫码二维码，是否授权?",new PermissionTipsDialog.OnConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            currentScene=0;
                            permissionLauncher.launch(Manifest.permission.CAMERA);
                        }

                        @Override
                        public void onCancel() {
                            webView.evaluateJavascript("javascript:openScannerCallback('')",null);
                        }
                    });
                }else {
                    scanLauncher.launch(new Intent(context, ScanActivity.class));
                }
            });
        }
        /**
         * 设备监控界面
         * */
        @JavascriptInterface
        public void toMonitor(){
            // Starts the activity straight from the bridge thread, without posting to the UI
            // thread.
            SaaSCommonFragment.this.startActivity(new Intent(context, MonitorActivity.class));
        }
        /**
         * 是否开启车牌识别功能（true-开启 false-关闭）
         * */
        @JavascriptInterface
        public void scanCarPlateShow(){
            requireActivity().runOnUiThread(() ->{
                // The stored setting is turned into text with String.valueOf and passed to the
                // page inside single quotes.
                String statusStr = String.valueOf(App.getApp().getSpUtil().getChecked());
                String jsCode = "javascript:scanCarPlateShowCallback('"+statusStr+"')";
                webView.evaluateJavascript(jsCode,null);
            });
        }
        /**
         * 扫码车牌
         * */
        @JavascriptInterface
        public void getLicensePlate(){
            requireActivity().runOnUiThread(() ->{
                // Follows the same flow as openScanner but uses scene 1 and HyperActivity, and a
                // cancel sends scanCarPlateCallback('').
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                    showPermissionTipsDialog("相机权限申请", "本应用需要获取您的相机权限，用以识别车牌，是否授权?",new PermissionTipsDialog.OnConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            // 记录扫描场景
                            currentScene=1;
                            permissionLauncher.launch(Manifest.permission.CAMERA);
                        }
                        @Override
                        public void onCancel() {
                            webView.evaluateJavascript("javascript:scanCarPlateCallback('')",null);
                        }
                    });
                }else {
                    identifyLauncher.launch(new Intent(context, HyperActivity.class));
                }
            });
        }
        /**
         * 获取本地缓存
         * */
        @JavascriptInterface
        public void getCacheSize(){
            // The size is worked out on the bridge thread; only the callback is posted to the UI
            // thread.
            String size = FileUtil.calculateCacheSize(context);
            requireActivity().runOnUiThread(() ->webView.evaluateJavascript("javascript:getCacheSizeCallback('"+size+"')",null));
        }
        /**
         * 清除本地缓存
         * */
        @JavascriptInterface
        public void clearCache(){
            FileUtil.clearAppCache(context);
            // Reports 'true' as soon as clearAppCache returns.
            requireActivity().runOnUiThread(() ->webView.evaluateJavascript("javascript:clearCacheCallback('true')",null));
        }
        /**
         * APP版本
         * */
        @JavascriptInterface
        public void getAppVersion(){
            // Adds a V prefix, so version name 2.1.0 reaches the page as 'V2.1.0'.
            String version = "V"+ DeviceUtil.getVersionName(context);
            requireActivity().runOnUiThread(() ->webView.evaluateJavascript("javascript:getAppVersionCallback('"+version+"')",null));
        }
        /**
         * 隐私政策
         * */
        @JavascriptInterface
        public void toPrivacy(){
         Intent intent = new Intent(context,WebActivity.class);
         // Opens the privacy policy address from string resources in a separate WebActivity.
         intent.putExtra("url",getResources().getString(R.string.privacy_policy_url));
            SaaSCommonFragment.this.startActivity(intent);
        }
        /**
         * 拍照或者拍摄视频
         * */
        @JavascriptInterface
        public void captureOrVideo(){
            requireActivity().runOnUiThread(() ->{
                Intent intent = new Intent(getContext(),CaptureOrGalleryActivity.class);
                // The result goes to captureLauncher, which uploads the file and answers the page
                // through notifyJs.
                captureLauncher.launch(intent);
            });
        }
        /**
         * 控制原生层下拉控件是否可用（刷新）
         * */
        @JavascriptInterface
        public void setRefreshEnable(boolean enable){
            requireActivity().runOnUiThread(() ->{
                // When false, pulling down no longer triggers the reload set up in initAction.
                swipeRefreshLayout.setEnabled(enable);
            });
        }
        /**
         * 打印小票
         * */
        @JavascriptInterface
        public void invokePrinter(String jsonString){
            // Null or empty input is ignored, and malformed JSON is caught and logged.
            // handlePrinter stays on the bridge thread, so printer calls do not block the UI; only
            // its callbacks are posted.
            if (jsonString == null || jsonString.isEmpty()){
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                handlePrinter(jsonObject);
            }catch (Exception e){
               e.printStackTrace();
            }
        }
        /**
         * 新开窗口，新开原生页
         * */
        @JavascriptInterface
        public void openInNewWindow(String url,String nativeAppBar){
            if (TextUtils.isEmpty(url)){
               return;
            }
            Intent intent = new Intent(requireActivity(),SaasWebActivity.class);
            intent.putExtra("url",url);
            // Only a case-insensitive "true" turns the native bar on, so "TRUE" gives true and
            // "yes" gives false.
            intent.putExtra("nativeAppBar",nativeAppBar.equalsIgnoreCase("true"));
            SaaSCommonFragment.this.startActivity(intent);
        }
        /**
         * 在js中被调用
         * */
        @JavascriptInterface
        public void closeWindow(){
            // Finishes the whole hosting activity, not just this fragment.
            requireActivity().finish();
        }

        @JavascriptInterface
        public void backPage(){
            // Runs on the UI thread because onBackPressed touches the WebView; when there is no
            // history, the host's onBack is called and the boolean result is dropped.
            requireActivity().runOnUiThread(() ->{
              // 自己写的onBackPressed()
                SaaSCommonFragment.this.onBackPressed();
            });
        }

        public void dispose(){
            // Drops the bridge's context reference during onDestroy.
            context = null;
        }
    }

    private void handlePrinter(JSONObject jsonObject){
        // Dispatches on "method"; a missing or unknown method does nothing and sends no callback.
        String method = jsonObject.optString("method");
        switch (method){
            case "open":{
                // Passes the printer's open() result to the page unchanged.
                final int result = UrovoPrinter.getInstance().open();
                requireActivity().runOnUiThread(() -> webView.evaluateJavascript("javascript:onPrinterCallback("+result+")",null));
                break;
            }
            case "close":{
               UrovoPrinter.getInstance().close();
               // close and feedPaper always report 0 to the page.
               requireActivity().runOnUiThread(() -> webView.evaluateJavascript("javascript:onPrinterCallback(0)",null));
               break;
            }

            case "feedPaper":{
                // Defaults to 100, so {"method":"feedPaper"} calls feedPaper(100).
                final int len = jsonObject.optInt("len",100);
                UrovoPrinter.getInstance().feedPaper(len);
                requireActivity().runOnUiThread(() -> webView.evaluateJavascript("javascript:onPrinterCallback(0)",null));
                break;
            }
            case "printText":{
              JSONArray textsArray = jsonObject.optJSONArray("texts");
              // A missing or empty texts array prints nothing and sends no callback.
              if (textsArray!= null && textsArray.length()  > 0){
                  ArrayList<String> results = new ArrayList<>();
                  for (int i= 0;i<textsArray.length();++i){
                      // optString turns each element into text, so a number 12 is printed as "12".
                      results.add(textsArray.optString(i));
                  }
                  // Defaults are x 5, y 0, size 24, font arial, style 0, so
                  // {"method":"printText","texts":["A","B"]} passes ["A","B"] with all of them.
                  final int x = jsonObject.optInt("x",5);
                  final int y = jsonObject.optInt("y",0);
                  final int fontSize = jsonObject.optInt("fontSize",24);
                  final String fontName = jsonObject.optString("fontName","arial");
                  final int style = jsonObject.optInt("style",0);
                  final int result = UrovoPrinter.getInstance().printText(results,x,y,fontSize,fontName,style);
                  requireActivity().runOnUiThread(() -> webView.evaluateJavascript("javascript:onPrinterCallback("+result+")",null));
              }
                break;
            }
            case "printQrCode":{
                String content = jsonObject.optString("content","");
                // Empty content returns without a callback.
                if (content.isEmpty()){
                    return;
                }
                // Defaults are x 50, y 10, width 8, height 120, each used only when the key is
                // absent.
                final int x = jsonObject.optInt("x",50);
                final int y = jsonObject.optInt("y",10);
                final int width = jsonObject.optInt("width",8);
                final int height = jsonObject.optInt("height",120);
                final int result = UrovoPrinter.getInstance().printQrCode(content,x,y,width,height);
                requireActivity().runOnUiThread(() -> webView.evaluateJavascript("javascript:onPrinterCallback("+result+")",null));
                break;
            }
        }
    }

    public boolean canBack(){
       // Unlike onBackPressed, this is null-safe and never calls the host's onBack.
       if (webView!= null && webView.canGoBack()){
           webView.goBack();
           return true;
       }
       return false;
    }

    public void onKeyboardChange(int height){
        // 上报原生软键盘高度
        try {
           // Sends the height as a bare number, e.g. onKeyboardChange(300). Any exception, such as
           // webView still being null, is swallowed.
           webView.evaluateJavascript("javascript:onKeyboardChange("+height+")", value ->
           {

           });
        }catch (Exception e){

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes initData created the bridge; dispose clears its context before the WebView is
        // destroyed.
        saasInterface.dispose();
        saasInterface = null;
        // 释放WebView及其页面的定时器等资源
        if (webView != null){
            // Destroying the WebView releases the page and stops its timers.
            webView.destroy();
        }
    }
}
