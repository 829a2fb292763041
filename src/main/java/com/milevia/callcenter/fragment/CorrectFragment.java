/*
 * Shows one vehicle entry record and lets an operator submit a corrected plate number for it.
 * onAttach reads the record from the arguments under "databean" and takes the host activity as the
 * completion callback. initData then shows the image and entry time, and puts the two plate
 * strings side by side with differing characters in red. Pressing the correct button posts the
 * correction, and every outcome is followed by a second post that records whether it was accepted.
 * On acceptance, the host is told to move on.
 */
package com.milevia.callcenter.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.TwiceCorrectBean;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.OnCompleteCallback;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.LogUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.EditPlateNoLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CorrectFragment extends BaseFragment{


    private static final String TAG = "CorrectFragment";
    private ImageView iv_car_img;
    private TextView tv_in_time;
    private TextView tv_offline_car;
    private TextView tv_online_car;
    private TextView tv_correct;
    private RequestOptions options;
    private EditPlateNoLayout tv_plateno;
    private TwiceCorrectBean.DataBean dataBean;
    private OnCompleteCallback completeCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the arguments are null, both fields stay null. If the activity does not implement
        // OnCompleteCallback, dataBean is set but completeCallback stays null, because the cast
        // runs after the read.
        try{
            Bundle bundle = getArguments();
            dataBean = bundle.getParcelable("databean");
            completeCallback = (OnCompleteCallback)getActivity();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        iv_car_img = contentView.findViewById(R.id.iv_car_img);
        tv_in_time = contentView.findViewById(R.id.tv_in_time);
        tv_offline_car = contentView.findViewById(R.id.tv_offline_car);
        tv_online_car = contentView.findViewById(R.id.tv_online_car);
        tv_correct = contentView.findViewById(R.id.tv_correct);
        tv_plateno = contentView.findViewById(R.id.tv_plateno);
    }

    @Override
    public void initAction() {
        tv_correct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input shorter than three characters, such as "A1", is rejected with a toast and
                // nothing is sent.
                if(tv_plateno.getRealText().length() < 3){
                    ToasUtil.showNormalShort(getActivity(),"请输入车牌号码");
                    return;
                }
                correct(tv_plateno.getRealText());
            }
        });
    }

    private void correct(String correctPlateNo){
        // Any exception while building the body, including one from a null dataBean, is caught and
        // printed, and no request is sent.
        try{
            JSONObject jsonObject = new JSONObject();
            // These fixed start and end bounds go out unchanged on every request, whatever the
            // record.
            jsonObject.put("startTime","1900-01-01 00:00:00");
            jsonObject.put("endTime","2222-12-31 23:59:59");
            jsonObject.put("enteringDatetime",dataBean.getIn_time());
            jsonObject.put("uuid",dataBean.getUid());
            jsonObject.put("carParkId",dataBean.getCar_park_id());
            jsonObject.put("reliability",dataBean.getReliability());
            jsonObject.put("billingId",dataBean.getPlate_no());
            jsonObject.put("correctInplateNo",correctPlateNo);
            jsonObject.put("cloudPlateNo",dataBean.getCloud_plate_no());
            jsonObject.put("operatId", App.getApp().getSpUtil().getUserId());
            jsonObject.put("operaterName", App.getApp().getSpUtil().getUserName());

            OkGo.<String>post(UrlConfig.TWICE_CORRECT)
                .upJson(jsonObject)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.debug(TAG,"二次纠牌结果-->> " + response.body());
                        try{
                            JSONObject object = new JSONObject(response.body());
                            // If the response has no "message" object, optJSONObject returns null
                            // and optInt throws. The catch below then treats it as a failure. A
                            // missing errorCode yields -1, which also fails.
                            int code = object.optJSONObject("message").optInt("errorCode",-1);
                            if(code == 200){
                                // The record is marked with 1 before the toast and the callback.
                                // Every other path marks it with 0.
                                updateCorrectRecord(1);
                                ToasUtil.showCenterShort(getActivity(),"纠牌成功，跳转下一条");
                                if(completeCallback != null)completeCallback.onCorrectComplete();
                            }else{
                                ToasUtil.showCenterShort(getActivity(),"纠牌失败");
                                updateCorrectRecord(0);
                            }

                        }catch(Exception e){
                            e.printStackTrace();
                            ToasUtil.showCenterShort(getActivity(),"纠牌失败");
                            updateCorrectRecord(0);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A transport or HTTP error marks the record 0 without showing a toast.
                        updateCorrectRecord(0);
                    }
                });

        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Posts the record's uid, the outcome flag (1 when the correction was accepted, 0 otherwise)
     * and is_send fixed at 1. The response is only logged.
     */
    private void updateCorrectRecord(int resetCard){
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid",dataBean.getUid());
            jsonObject.put("is_reset_card",resetCard);
            jsonObject.put("is_send",1);
            OkGo.<String>post(UrlConfig.UPDATE_CORRECT_RECORD)
                    .upJson(jsonObject)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            LogUtil.debug(TAG,"更新二次纠牌记录结果-->> " + response.body());
                        }



                    });
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // The same image serves as the placeholder while loading and as the fallback if the load
        // fails.
        options = new RequestOptions()
                .fitCenter()
                .placeholder(R.mipmap.ic_remote_bg)
                .error(R.mipmap.ic_remote_bg);
        if(dataBean != null){
            Glide.with(getContext())
                    .load(Uri.parse(dataBean.getImg_path()))
                    .apply(options)
                    .into(iv_car_img);
            tv_in_time.setText(dataBean.getIn_time());

            String offcar = dataBean.getPlate_no();
            String oncar = dataBean.getCloud_plate_no();

            // When both plates are present, the shorter one is padded with trailing spaces so that
            // the two can be compared position by position. For example, "ABC12" against "ABD123"
            // becomes "ABC12 ". Indices 2 (C against D) and 5 (space against 3) then differ, and
            // both turn red.
            if(!TextUtils.isEmpty(offcar) && !TextUtils.isEmpty(oncar)){
                if(offcar.length() < oncar.length()){
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(offcar);
                    for(int i = 0;i < oncar.length() - offcar.length();i++){
                        stringBuffer.append(" ");
                    }
                    offcar = stringBuffer.toString();
                }else{
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(oncar);
                    for(int i = 0;i < offcar.length() - oncar.length();i++){
                        stringBuffer.append(" ");
                    }
                    oncar = stringBuffer.toString();
                }

                List<Integer> list = new ArrayList<>();
                // Both strings now have the same length, so charAt(i) on oncar stays in range.
                for(int i = 0;i < offcar.length();i++){
                    char of = offcar.charAt(i);
                    char on = oncar.charAt(i);
                    if(of != on){
                        list.add(i);
                    }
                }

                //list中的index对应的字符标红，分别显示在tv_offline_car、tv_online_car上
                if (list.size() > 0) {
                    SpannableString offlineText = new SpannableString(offcar);
                    SpannableString onlineText = new SpannableString(oncar);
                    // Each differing index gets its own one-character span, in both views at the
                    // same position.
                    for(int i : list){
                        offlineText.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        onlineText.setSpan(new ForegroundColorSpan(Color.RED), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    tv_offline_car.setText(offlineText);
                    tv_online_car.setText(onlineText);
                } else {
                    tv_offline_car.setText(offcar);
                    tv_online_car.setText(oncar);
                }
            }else if(TextUtils.isEmpty(offcar) && !TextUtils.isEmpty(oncar)){
                tv_online_car.setText(oncar);
                tv_online_car.setTextColor(Color.RED);
            }else if(!TextUtils.isEmpty(offcar) && TextUtils.isEmpty(oncar)){
                tv_offline_car.setText(offcar);
                tv_offline_car.setTextColor(Color.RED);
            }else{
                tv_offline_car.setText(offcar);
                tv_online_car.setText(oncar);
            }

        }

        // Posting delays the measurement until the view has been laid out, so getLocationOnScreen
        // returns its real position. For example, with a 1920px screen, the view top at 1500 and
        // 50dp equal to 150px, py = 1920 - 1500 + 150 = 570.
        tv_plateno.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                tv_plateno.getLocationOnScreen(location);
                int py = DisplayUtil.getScreenSize(getContext()).y - location[1] + DisplayUtil.dpToPx(getResources(),50);
                tv_plateno.setyDistance(py);
            }
        });


    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_inpark_correct;
    }

    /**
     * This fragment loads nothing on its own. Its only network calls come from the correct button.
     */
    @Override
    public void getRequest() {

    }
}
