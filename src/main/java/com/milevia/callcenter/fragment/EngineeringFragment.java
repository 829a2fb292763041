/*
 * Hosts a web page inside a WebView wrapped by AgentWeb, with a toolbar that shows the page title
 * and offers back, refresh and a link to MineActivity. The page loads lazily through getRequest,
 * once per view, with the UID set both as a cookie and as a query parameter. Page scripts reach
 * JsInterface under the name NativeAPI. captureOrVideo opens CaptureOrGalleryActivity, whose
 * returned file is uploaded through AliyunOSSUtil, and on success notifyJs hands a thumbnail and
 * the file path to the page. Those paths are kept in nativeFilePaths, which is the only source
 * deleteFile accepts. onDestroyView tears the WebView down and clears the load flag.
 */
package com.milevia.callcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.AgentWebConfig;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.config.AppContants;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.SimpleNativeAPI;
import com.milevia.callcenter.ui.CaptureOrGalleryActivity;
import com.milevia.callcenter.ui.MineActivity;
import com.milevia.callcenter.ui.PhotoViewActivity;
import com.milevia.callcenter.utils.AliyunOSSUtil;
import com.milevia.callcenter.utils.CommonUtil;
import com.milevia.callcenter.utils.NetworkUtil;
import com.milevia.callcenter.utils.TimeUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.ISwipeRefreshLayout;
import com.milevia.callcenter.widgets.IWebView;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class EngineeringFragment extends BaseFragment{

    private FrameLayout fl_content;
    private AgentWeb.PreAgentWeb preAgentWeb;
    private IWebView webView;
    private View view_error_webpage;
    private ISwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once getRequest has started the page load, and cleared in onDestroyView.
     */
    private boolean isGetRequest;
    private TextView tv_title;
    private Toolbar base_toolbar;
    private ImageView imgBack,imgMine,imgRefresh;

    /**
     * Sent as the type in notifyJs. showFileDetail opens the image viewer only for this value.
     */
    private static final String TYPE_IMAGE = "1";

    /**
     * Registered in initView. AndroidX requires registerForActivityResult to run before the
     * fragment reaches STARTED.
     */
    private ActivityResultLauncher<Intent> captureLauncher;

    /**
     * Synchronized because JavascriptInterface methods run on a WebView background thread, while
     * notifyJs adds paths on the UI thread.
     */
    private final Set<String> nativeFilePaths = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void initView() {
        fl_content = contentView.findViewById(R.id.fl_content);
        swipeRefreshLayout = contentView.findViewById(R.id.swiprefresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),getResources().getColor(R.color.colorPrimaryDark));
        // Inflated without a parent, so AgentWeb can attach it as the main-frame error view. A
        // click on it reloads the page.
        view_error_webpage = LayoutInflater.from(getActivity()).inflate(R.layout.layout_error_webpage,null);

        tv_title = contentView.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.engineer_operation));

        base_toolbar = contentView.findViewById(R.id.base_toolbar);
        // From API 35, the toolbar grows by the status bar height and is padded at the top by the
        // same amount, which keeps its content below the status bar.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM){
            ViewGroup.LayoutParams params = base_toolbar.getLayoutParams();
            params.height += AppContants.statusBarHeight;
            base_toolbar.setLayoutParams(params);
            base_toolbar.setPadding(0,AppContants.statusBarHeight,0,0);
        }

        imgBack = contentView.findViewById(R.id.img_back);
        imgMine = contentView.findViewById(R.id.img_mine);
        imgRefresh = contentView.findViewById(R.id.img_refresh);

        imgBack.setVisibility(View.INVISIBLE);
        // Pull-to-refresh is turned off. Reloading goes through the refresh icon instead.
        swipeRefreshLayout.setEnabled(false);

        captureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
           if(result != null && result.getData() != null){
               Intent data = result.getData();
               if(data.hasExtra("filePath")){
                   final String filePath = data.getStringExtra("filePath");
                   // The name is the current time plus the extension from the last dot. For
                   // example, "/x/abc.jpg" gives the time followed by ".jpg".
                   String fileName = TimeUtil.getTime() + filePath.substring(filePath.lastIndexOf("."));
                   // If the OSS access key id is empty, a toast is shown and no upload is
                   // attempted.
                   if(TextUtils.isEmpty(AppContants.ALIYUN_ACCESSKEYID)){
                       ToasUtil.showNormalShort(requireContext(),"OSS参数获取失败");
                       return;
                   }
                   AliyunOSSUtil.getInstance().uploadFile(filePath, fileName, (success, remoteUrl) ->{
                       // The upload result may arrive off the UI thread. Toasts and
                       // evaluateJavascript inside notifyJs need the UI thread. Once the user has
                       // left the screen there is no activity and no page to tell.
                       Activity activity = getActivity();
                       if(activity == null){
                           return;
                       }
                       activity.runOnUiThread(() -> {
                           if(!success){
                               ToasUtil.showNormalShort(activity,"图片上传失败");
                           }else{
                               notifyJs(TYPE_IMAGE,filePath,fileName);
                           }
                       });
                   });
               }
           }
        });
    }

    @Override
    public void initAction() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh indicator is cleared straight away rather than waiting for the
                // reload to finish.
                webView.reload();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        imgMine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MineActivity.class));
            }
        });

        view_error_webpage.setOnClickListener(view -> webView.reload());
    }

    /**
     * Only moves back through the web history. With no history, the call does nothing.
     */
    public void onBackPressed(){
        if(webView != null && webView.canGoBack()){
            webView.goBack();
        }
    }

    @Override
    public void initData() {
        // JavaScript must be enabled for the page to call the NativeAPI object added just below.
        // DOM storage is enabled as well.
        webView = new IWebView(getActivity());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        //绑定js接口
        webView.addJavascriptInterface(new JsInterface(),"NativeAPI");

        // The UID cookie for the domain is set before any load, so the first request already
        // carries it.
        AgentWebConfig.syncCookie(UrlConfig.DOMAIN,"UID="+App.getApp().getSpUtil().getUID());

        // ready() prepares the WebView without loading a URL. getRequest later calls go() on the
        // result.
        preAgentWeb = AgentWeb.with(getActivity())
                .setAgentWebParent(fl_content,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(Color.parseColor("#2F96E8"), 2)
                .setMainFrameErrorView(view_error_webpage)
                .setWebChromeClient(new WebChromeClient(){
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // An empty title leaves the previous title in place.
                        if(!TextUtils.isEmpty(title)){
                            tv_title.setText(title);
                        }
                    }
                })
                .setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // The back icon is shown only when the WebView has history to go back to.
                        if(webView.canGoBack()){
                            imgBack.setVisibility(View.VISIBLE);
                        }else{
                            imgBack.setVisibility(View.INVISIBLE);
                        }
                    }
                })
                .setWebView(webView)
                .createAgentWeb()
                .ready();

    }

    @Override
    public void getRequest() {
        // The offline toast is only a warning. The load below is still attempted.
        if(isAdded() && !NetworkUtil.isConnection(getActivity())){
            ToasUtil.showNormalShort(getActivity(),"当前网络不可用，请检查网络");
        }
        // The page loads at most once per view. It waits until the fragment is added, the user id
        // is not "-1", and initData has built preAgentWeb.
        if(isAdded() && !isGetRequest && !App.getApp().getSpUtil().getUserId().equals("-1") && preAgentWeb != null) {
            preAgentWeb.go(UrlConfig.WEIBAO_APPLY+"?UID="+App.getApp().getSpUtil().getUID());
            isGetRequest = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Used for lazy loading: the page is requested the first time this fragment's view becomes
        // visible.
        if(isVisibleToUser){
            getRequest();
        }
    }

    /**
     * Reloads only while a WebView exists, which means between initData and onDestroyView.
     */
    public void onNetChange(){
        if(webView != null){
            webView.reload();
        }
    }


    private class JsInterface extends SimpleNativeAPI {
        @Override
        @JavascriptInterface
        public void captureOrVideo(String params) {
            // Interface calls arrive on a background thread, so the launch is moved to the UI
            // thread.
            requireActivity().runOnUiThread(() -> {
                Intent intent = new Intent(getContext(), CaptureOrGalleryActivity.class);
                captureLauncher.launch(intent);
            });
        }

        @Override
        @JavascriptInterface
        public void showFileDetail(String params) {
            try{
                JSONObject jsonObject = new JSONObject(params);
                // The type defaults to "0", and only TYPE_IMAGE opens the viewer. Other types and
                // malformed JSON do nothing, because exceptions are caught.
                String type = jsonObject.optString("type", "0");
                String localPath = jsonObject.optString("localPath", "");
                switch(type){
                    case TYPE_IMAGE:
                        Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                        intent.putExtra("imgurl", localPath);
                        startActivity(intent);
                        break;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        @JavascriptInterface
        public void deleteFile(String params) {
            // Only a path previously sent to the page and not yet deleted is accepted. remove()
            // makes each path deletable once. Null or unknown paths return without touching the
            // file system.
            if(params == null || !nativeFilePaths.remove(params)){
                return;
            }
            File f = new File(params);
            if(f.exists() && f.isFile()){
                f.delete();
            }
        }

    }

    private void notifyJs(String type, String filePath, String fileName){
        try{
            JSONObject jsonObject = new JSONObject();
            // The image is scaled to a 200x200 thumbnail and sent as Base64 in imageData.
            // relativePath joins the OSS object key and the file name.
            jsonObject.put("imageData", CommonUtil.bitmapToBase64(CommonUtil.getImageThumbnail(filePath,200,200)));
            jsonObject.put("localPath",filePath);
            jsonObject.put("type",type);
            jsonObject.put("name",fileName);
            jsonObject.put("relativePath", AppContants.ALIYUN_OBJKEY + "/" + fileName);
            // The path is recorded before the page is notified, so a deleteFile call that arrives
            // right away finds it.
            nativeFilePaths.add(filePath);
            // The JSON object text becomes the argument of the page's showNativeFile function.
            webView.evaluateJavascript("javascript:showNativeFile("+jsonObject.toString()+")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    //h5想要原生回调的数据，写到这里，原生可以在这个value中拿到H5回调的值
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent before being destroyed. Any exception from
        // removing it, such as one caused by a null parent, is ignored.
        if (webView!=null){
            try {
                ((ViewGroup)webView.getParent()).removeView(webView);
            }catch (Exception e){}
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
        }
        // With the field null, onNetChange does nothing and onBackPressed is a no-op until a new
        // view is built.
        webView = null;
        // The next view's WebView loads the page again.
        isGetRequest = false;
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_refresh_webview;
    }
}
