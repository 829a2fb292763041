/*
 * Shows one vehicle's entry record and payment totals and lets the operator pick a corrected
 * plate, which it hands back to the parent fragment. getParkInfo starts the flow. It resets the
 * screen and looks up entries for the plate over the last seven days. If the exact lookup returns
 * nothing or fails to parse, it falls back to a fuzzy match request. Either hit stores the first
 * record and chains into getPayInfo. The parent fragment is cast to both OnDragCallBack and
 * SaasCallBack and receives the record's uuid, the next-page request and the final correction. The
 * fields hold the state shared between these asynchronous callbacks and the click handlers.
 */
package com.milevia.callcenter.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.CarParkInfo;
import com.milevia.callcenter.beans.PayInfo;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.interfaces.OnDragCallBack;
import com.milevia.callcenter.interfaces.SaasCallBack;
import com.milevia.callcenter.utils.CarDataClass;
import com.milevia.callcenter.utils.LogUtil;
import com.milevia.callcenter.utils.ToasUtil;
import com.milevia.callcenter.widgets.CorrectPlateDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.MediaType;

import org.json.JSONObject;

/**
 * description：补录界面
 */
public class FirstFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FirstFragment";
    private ImageView iv_next;
    private TextView tv_old_plateno,tv_temp_plateNo;
    private TextView tv_in_time,tv_paid,tv_no_paid;
    private TextView tv_correct;
    private ImageView iv_search;
    /**
     * Kept so onClose can cancel it while it is still showing.
     */
    private CorrectPlateDialog correctPlateDialog;
    /**
     * carParkId and plateNo are set by getParkInfo and reused by the fuzzy match request and the
     * plate dialog.
     */
    private String carParkId;
    private String plateNo;
    /**
     * Plate code of the chosen entry record. After each lookup it equals correctNo, and onCorrect
     * sends it as billingId.
     */
    private String billingId;
    /**
     * Colour of the record found by the exact lookup, formatted by CarDataClass. The fuzzy match
     * and the dialog set only correctPlateColor.
     */
    private String plateColor;
    /**
     * Entry time taken from the entry record, shown only when the payment lookup does not supply
     * one.
     */
    private String inTime;
    /**
     * Entry time from the last successful payment response. This, not inTime, is what onCorrect
     * sends.
     */
    private String carInTime;
    private String correctNo;
    private String correctPlateColor;
    private String uuid;
    private OnDragCallBack onDragCallBack;
    private SaasCallBack saasCallBack;
    /**
     * Bounds of the seven-day window built in getParkInfo. The fuzzy match and the plate dialog
     * reuse them.
     */
    private String startTime;
    private String endTime;

    @Override
    public void initView() {
        // Both callbacks come from the same parent. A parent that does not implement these
        // interfaces makes the cast throw, while a null parent leaves them null, which every use
        // checks.
        onDragCallBack = (OnDragCallBack) getParentFragment();
        saasCallBack = (SaasCallBack) getParentFragment();
        iv_next = contentView.findViewById(R.id.iv_next);
        tv_old_plateno = contentView.findViewById(R.id.tv_old_plateno);
        tv_temp_plateNo = contentView.findViewById(R.id.tv_temp_plateNo);
        tv_in_time = contentView.findViewById(R.id.tv_in_time);
        tv_paid = contentView.findViewById(R.id.tv_paid);
        tv_no_paid = contentView.findViewById(R.id.tv_no_paid);
        tv_correct = contentView.findViewById(R.id.tv_correct);
        iv_search = contentView.findViewById(R.id.iv_search);
    }

    @Override
    public void initAction() {
        iv_search.setOnClickListener(this);
        iv_next.setOnClickListener(this);
        tv_correct.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    /**
     * Closes the plate dialog if it is open and blanks the labels and lookup state.
     */
    public void onClose(){
        if (correctPlateDialog != null && correctPlateDialog.isShowing()){
            correctPlateDialog.cancel();
        }
        resetData();
    }

    @Override
    public void getRequest() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_first;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_next: // 下一页
                if (onDragCallBack != null){
                    onDragCallBack.onShowNextPage();
                }
                break;
            case R.id.iv_search: // 选择车牌按钮
                // The dialog searches with the window, car park and plate stored by the last
                // getParkInfo call.
                correctPlateDialog = new CorrectPlateDialog(getActivity(),startTime,endTime,carParkId,plateNo,new CorrectPlateDialog.ChooseCallBack(){
                    @Override
                    public void onChoose(CarParkInfo.DataBean data) {
                        // The chosen record replaces the shown and stored plate, and its colour
                        // becomes the corrected colour. plateColor from the original record is
                        // kept for onCorrect.
                        correctNo = data.getCarcodo();
                        tv_temp_plateNo.setText(correctNo);
                        billingId = correctNo;
                        correctPlateColor = CarDataClass.formatPlateColor(data.getPlateColor());
                        try {
                            // A record without a uuid keeps the previous uuid and does not notify
                            // the parent.
                            if (data.getUuid() != null){
                                uuid = data.getUuid();
                                if (saasCallBack != null)
                                    saasCallBack.onGetUUID(uuid);
                            }
                            // The fees load asynchronously, so this catch clears the fee labels
                            // only for exceptions thrown while starting the request.
                            getPayInfo(carParkId,correctNo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tv_in_time.setText("");
                            tv_paid.setText("");
                            tv_no_paid.setText("");
                        }
                    }
                });
                correctPlateDialog.show();
                break;
            case R.id.tv_correct: // 补录按钮
                // The check reads the label rather than correctNo, so a plate must be on screen
                // before anything is sent.
                if (TextUtils.isEmpty(tv_temp_plateNo.getText().toString())){
                    ToasUtil.showNormalShort(getActivity(),"请选择或输入车牌");
                    return;
                }
                if (saasCallBack != null)
                    saasCallBack.onCorrect(carInTime,plateColor,billingId,correctNo,correctPlateColor);
                break;
        }
    }

    /**
     * 清空所有信息
     */
    private void resetData() {
        tv_old_plateno.setText("");
        tv_temp_plateNo.setText("");
        tv_in_time.setText("");
        tv_paid.setText("");
        tv_no_paid.setText("");
        carParkId = "";
        plateNo = "";
        inTime = "";
        plateColor = null;
        correctNo = null;
        correctPlateColor = null;
        iv_search.setVisibility(View.GONE);
        tv_correct.setVisibility(View.GONE);
    }

    /**
     * 查询入场记录
     * @param carParkId 车场
     * @param plateNo 车牌
     * @param isSync 是否显示选择车牌及补录按钮
     */
    public void getParkInfo(String carParkId,String plateNo,boolean isSync){
        resetData();
        this.carParkId = carParkId;
        this.plateNo = plateNo;
        if (isSync){
            iv_search.setVisibility(View.VISIBLE);
            tv_correct.setVisibility(View.VISIBLE);
        }
        tv_old_plateno.setText(this.plateNo);

        // The window runs from seven days before now up to now. Both ends are formatted as
        // yyyy-MM-dd HH:mm:ss in the device's default time zone.
        Date date = new Date(); // 当前日期
        // 创建一个Calendar对象
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // 将日期减去七天
        calendar.add(Calendar.DAY_OF_MONTH, -7);

        // 获取减去七天后的日期
        Date startDate = calendar.getTime();
        // 定义日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        startTime = sdf.format(startDate);
        endTime = sdf.format(date);
        try {
            JSONObject json = new JSONObject();
            json.put("startTime",startTime);
            json.put("endTime",endTime);
            json.put("carParkId",carParkId);
            // A plate beginning with 无 is sent as the literal openid instead of the plate text.
            // getMatchCarList and getPayInfo apply the same rule.
            json.put("plateNo",(this.plateNo.startsWith("无")?"openid":this.plateNo));
            json.put("UID", App.getApp().getSpUtil().getUID());
            LogUtil.debug(TAG,"获取车辆入场参数-->> " + json.toString());
            // The JSON is sent as a string body with an application/text content type rather than
            // through upJson.
            PostRequest<String> request = OkGo.<String>post(UrlConfig.GET_PARK_INFO)
                    .upString(json.toString(), MediaType.parse("application/text;charset=utf-8"));
            // Only onSuccess is overridden, so a network error ends the chain here without trying
            // the fuzzy match.
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        LogUtil.debug(TAG,"获取车辆入场信息-->> " + response.body());
                        CarParkInfo data = JSON.parseObject(response.body(), CarParkInfo.class);
                        // Only the first record is used. An empty or null list, or any parse
                        // failure, falls through to the fuzzy match.
                        if (data.getData() != null && data.getData().size() > 0){ // 获取成功  取第一条数据
                            uuid = data.getData().get(0).getUuid();
                            billingId = data.getData().get(0).getCarcodo();
                            correctNo = billingId;
                            tv_old_plateno.setText(FirstFragment.this.plateNo);
                            // A plate code starting with openid is shown as 无车牌.
                            tv_temp_plateNo.setText((billingId.startsWith("openid")?"无车牌":billingId));
                            inTime = data.getData().get(0).getCrdtm();
                            plateColor = CarDataClass.formatPlateColor(data.getData().get(0).getPlateColor());
                            correctPlateColor = plateColor;
                            if (saasCallBack != null)
                                saasCallBack.onGetUUID(uuid);
                            // Fees are looked up with the record's plate code, not the plate the
                            // caller passed in.
                            getPayInfo(FirstFragment.this.carParkId,billingId);
                        }else{ // 模糊匹配车牌
                            getMatchCarList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        getMatchCarList();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fallback query using the same window, car park and plate rule as getParkInfo. It requests
     * one result on the first page.
     */
    private void getMatchCarList(){
        try {
            JSONObject json = new JSONObject();
            json.put("startTime",startTime);
            json.put("endTime",endTime);
            json.put("carParkId",carParkId);
            json.put("plateNo",(this.plateNo.startsWith("无")?"openid":this.plateNo));
            json.put("curPage",1);
            json.put("pageSize",1);
            json.put("UID", App.getApp().getSpUtil().getUID());
            LogUtil.debug(TAG,"模糊匹配车辆入场参数-->> " + json.toString());
            PostRequest<String> request = OkGo.<String>post(UrlConfig.MATCH_CAR_LIST)
                    .upString(json.toString(), MediaType.parse("application/text;charset=utf-8"));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        LogUtil.debug(TAG,"模糊匹配车辆入场信息-->> " + response.body());
                        CarParkInfo data = JSON.parseObject(response.body(), CarParkInfo.class);
                        if (data.getData() != null && data.getData().size() > 0){ // 获取成功  取第一条数据
                            // Unlike the exact lookup, plateColor is left unset here, and the
                            // plate code is shown as returned, without the openid-to-无车牌 display.
                            uuid = data.getData().get(0).getUuid();
                            billingId = data.getData().get(0).getCarcodo();
                            correctNo = billingId;
                            inTime = data.getData().get(0).getCrdtm();
                            correctPlateColor = CarDataClass.formatPlateColor(data.getData().get(0).getPlateColor());
                            tv_old_plateno.setText(FirstFragment.this.plateNo);
                            tv_temp_plateNo.setText(billingId);
                            if (saasCallBack != null)
                                saasCallBack.onGetUUID(uuid);
                            getPayInfo(FirstFragment.this.carParkId,billingId);

                        }else{ // 没有匹配到 重置uuid
                            // No match and a failed parse both report a null uuid, so the parent
                            // drops any uuid from an earlier record.
                            if (saasCallBack != null)
                                saasCallBack.onGetUUID(null);
                        }
                    } catch (Exception e) {
                        if (saasCallBack != null)
                            saasCallBack.onGetUUID(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取缴费信息
     */
    private void getPayInfo(String carparkId,String plateNo) {
        try {
            JSONObject json = new JSONObject();
            json.put("carParkId",carparkId);
            json.put("plateNo",(plateNo.startsWith("无")?"openid":plateNo));
            LogUtil.debug(TAG,"获取缴费参数-->> " + json.toString());
            PostRequest<String> request = OkGo.<String>post(UrlConfig.GET_PAY_INFO)
                    .upString(json.toString(), MediaType.parse("application/text;charset=utf-8"));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    LogUtil.debug(TAG,"获取缴费信息 --> " + response.body());
                    try {
                        PayInfo payInfo = JSON.parseObject(response.body(),PayInfo.class);
                        // Success needs a message whose error code is "200" plus a data object. A
                        // null error code throws here and lands in the catch below.
                        if (payInfo.getMessage() != null && payInfo.getMessage().getErrorCode().equals("200") && payInfo.getData() != null){
                            carInTime = payInfo.getData().getEnterTime();
                            tv_in_time.setText(carInTime);
                            // Amounts are divided by 100. For example, received 1500 plus
                            // discounted 500 gives 20.0, shown as ￥20.00. The unpaid amount comes
                            // from actualAmount alone.
                            Double paid = (payInfo.getData().getReceivedAmount() + payInfo.getData().getDiscountedAmount())/100.0d;
                            Double nopaid = (payInfo.getData().getActualAmount())/100.0d;
                            // A zero amount is written directly as 0.00. Other amounts go through
                            // formatPrice.
                            tv_paid.setText("￥"+(paid==0?"0.00":formatPrice(""+paid)));
                            tv_no_paid.setText("￥"+(nopaid==0?"0.00":formatPrice(""+nopaid)));
                        }else{
                            tv_in_time.setText((TextUtils.isEmpty(inTime)?"":inTime));
                            tv_paid.setText("￥0.00");
                            tv_no_paid.setText("￥0.00");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        tv_in_time.setText((TextUtils.isEmpty(inTime)?"":inTime));
                        tv_paid.setText("￥0.00");
                        tv_no_paid.setText("￥0.00");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    tv_in_time.setText((TextUtils.isEmpty(inTime)?"":inTime));
                    tv_paid.setText("￥0.00");
                    tv_no_paid.setText("￥0.00");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            tv_in_time.setText((TextUtils.isEmpty(inTime)?"":inTime));
            tv_paid.setText("￥0.00");
            tv_no_paid.setText("￥0.00");
        }
    }

    /**
     * Formats a numeric string to two decimals, so "20.5" becomes "20.50". Text that does not
     * parse is returned unchanged.
     */
    private String formatPrice(String val){
        try{
            Double price = Double.parseDouble(val);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            return decimalFormat.format(price);
        }catch(Exception e){
            return val;
        }

    }
}
