/*
 * Fetches slide-verification data from the server, passes it to the slider view and reports the
 * user's slide result. Each show() resets the slider, shows a loading dialog and posts an empty
 * JSON body to one of two endpoints, chosen by type. A successful response's data object is kept
 * in info and handed to the slider. When the slider reports the end of a drag, the distance and a
 * string from info go to the registered callback and the dialog closes. A failed or malformed
 * response shows a toast and closes the dialog.
 */
package com.milevia.callcenter.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.databinding.DialogSlideCheckBinding;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.ToasUtil;

import org.json.JSONObject;

/**
 * Fetches a slide puzzle, shows it, then hands the slide distance and the response's
 * "randomMilevia" to the callback.
 */
public class SlideCheckDialog extends Dialog {
    /**
     * Created in onCreate, so it is null until the dialog has been shown once.
     */
    private DialogSlideCheckBinding binding;

    private CustomDialog loadingDialog;
    /**
     * Data object from the last successful response. Each refresh replaces it, and it is read when
     * a slide ends.
     */
    private JSONObject info;
    private OnValidatorCallback onValidatorCallback;
    /**
     * Only the value 0 selects the login endpoint. Any other value selects the find-password
     * endpoint.
     */
    private int type;//0登录滑动验证 1找回密码滑动验证

    public SlideCheckDialog(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DialogSlideCheckBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // Dialog width is the full screen width minus 20dp, converted to pixels by DisplayUtil.
        params.width = DisplayUtil.getScreenSize(getContext()).x - DisplayUtil.dip2px(getContext(), 20);
        window.setAttributes(params);

        binding.ivClose.setOnClickListener(view -> cancel());
        // slidePx has already been divided by the slider's scale, so it is in background-image
        // pixels. The dialog closes after each completed slide, whether or not a callback is set.
        binding.slideview.setOnSlideCallback(slidePx -> {
            if (onValidatorCallback != null) {
                onValidatorCallback.onValidator(slidePx, info.optString("randomMilevia"));
            }
            cancel();
        });
        // Refresh only reissues the request. It does not show the loading dialog, and
        // setResourceInfo resets the slider itself when new data arrives.
        binding.ivRefresh.setOnClickListener(view -> getSlideCheckInfo());

        // Touching outside does not close the dialog. Only the close icon, a finished slide or a
        // failed fetch ends it.
        setCanceledOnTouchOutside(false);
        loadingDialog = new CustomDialog(getContext());
        loadingDialog.setMsg("请求中...");
    }

    // 滑动校验信息
    private void getSlideCheckInfo() {
        // Endpoint is chosen by type, and the body is an empty JSON object.
        PostRequest<String> request = OkGo.<String>post(type==0? UrlConfig.SAAS_SLIDE : UrlConfig.SAAS_FIND_PWD_SLIDE)
                .upJson(new JSONObject());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The loading dialog is dismissed for every successful HTTP response, even if
                // parsing then fails.
                loadingDialog.cancel();
                try {
                    JSONObject jsObj = new JSONObject(response.body());
                    // Success needs message.code == 200 and a non-null data object. If "message"
                    // is absent, optJSONObject returns null and the call throws, which the catch
                    // below turns into a toast and close.
                    if (jsObj.optJSONObject("message").optInt("code") == 200
                            && jsObj.optJSONObject("data") != null) {
                        // 校验信息获取成功
                        info = jsObj.optJSONObject("data");
                        binding.slideview.setResourceInfo(info);

                    } else {
                        // 校验信息获取失败
                        String message = jsObj.optJSONObject("message").optString("message");
                        // A fixed failure text is used when the server message is empty or
                        // missing.
                        ToasUtil.showNormalShort(getContext(), TextUtils.isEmpty(message) ? "校验数据获取失败!" :message);
                        cancel();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToasUtil.showNormalShort(getContext(), "校验数据获取失败!");
                    cancel();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A network or HTTP error ends the same way as a rejected response: hide loading,
                // toast, close.
                loadingDialog.cancel();
                ToasUtil.showNormalShort(getContext(), "校验数据获取失败!");
                cancel();
            }
        });
    }

    @Override
    public void show() {
        // super.show() must come first so that onCreate has run and binding and loadingDialog
        // exist. Then the loading dialog shows, the slider resets and the fetch starts.
        super.show();
        loadingDialog.show();
        binding.slideview.reset();
        getSlideCheckInfo();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loadingDialog != null) loadingDialog.cancel();
    }

    public interface OnValidatorCallback {
        void onValidator(int slidePx, String randomMilevia);
    }

    /**
     * Only one callback is held, and a later call replaces the earlier one.
     */
    public void setOnEventCallback(OnValidatorCallback onValidatorCallback) {
        this.onValidatorCallback = onValidatorCallback;
    }
}
