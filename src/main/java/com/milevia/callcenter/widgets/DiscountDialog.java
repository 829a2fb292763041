/*
 * Shows a dialog with a car's plate and photo, lets the operator pick a discount rule from a
 * spinner, and posts the chosen discount to the server. Rules come from a per-car-park cache,
 * DutyFragment.discountBeanMap. On a miss, the constructor shows a progress dialog and calls
 * getDiscountsRules, which keeps rules of kinds 1 to 4, puts a placeholder first, caches the list
 * and binds the spinner. Selecting position 0 clears the selection, so confirm does nothing until
 * a real rule is chosen. Confirm calls requestDiscount; on a 200 reply the callback is told, and
 * failures show a toast.
 */
package com.milevia.callcenter.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatSpinner;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.adapters.DiscountRulesAdapter;
import com.milevia.callcenter.beans.DiscountBean;
import com.milevia.callcenter.config.UrlConfig;
import com.milevia.callcenter.fragment.DutyFragment;
import com.milevia.callcenter.ui.PhotoViewActivity;
import com.milevia.callcenter.utils.DisplayUtil;
import com.milevia.callcenter.utils.ToasUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

import org.json.JSONObject;

public class DiscountDialog extends AppCompatDialog {

    private AppCompatSpinner spinner;
    private TextView tv_confirm, tv_cancel;
    private TextView tv_plate;
    private ImageView image;
    /**
     * Entries behind the spinner, in adapter order; when filled by getDiscountsRules, index 0 is
     * the placeholder and the same list is stored in the cache map for this park.
     */
    private List<DiscountBean.DataBean> dataBeanList;
    /**
     * Currently selected rule, or null while the placeholder is selected; requestDiscount reads it
     * without a null check, so the confirm handler's check is what protects it.
     */
    private DiscountBean.DataBean discountBean;
    private DiscountRulesAdapter adapter;
    private ProgressDialog progressDialog;
    private String parkid;
    private String mid, uuid, plate;
    private OnDiscountCallback callback;

    /**
     * imgUrl is both loaded into the thumbnail and passed to PhotoViewActivity under "imgurl";
     * parkId keys both the rule cache and DutyFragment.operatorMap.
     */
    public DiscountDialog(Context context, String plate, String imgUrl, String parkId, String mid, String uuid, OnDiscountCallback cb) {
        super(context);
        this.parkid = parkId;
        this.mid = mid;
        this.plate = plate;
        this.uuid = uuid;
        this.callback = cb;
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Inflated with no parent, so the dialog's size is set afterwards through the window's
        // attributes rather than the layout root.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_discount, null);
        tv_confirm = root.findViewById(R.id.tv_confirm);
        tv_cancel = root.findViewById(R.id.tv_cancel);
        image = root.findViewById(R.id.image);
        tv_plate = root.findViewById(R.id.tv_plate);
        spinner = root.findViewById(R.id.spinner);
        // The same drawable is shown while loading and when the load fails, so an empty or broken
        // URL still leaves a picture.
        Glide.with(context).load(imgUrl).centerCrop()
                .placeholder(R.drawable.ic_cp_no_photo)
                .error(R.drawable.ic_cp_no_photo)
                .into(image);
        tv_plate.setText(plate);
        image.setOnClickListener(v -> {
            Intent intent = new Intent(context, PhotoViewActivity.class);
            intent.putExtra("imgurl", imgUrl);
            context.startActivity(intent);
        });

        tv_cancel.setOnClickListener(v -> cancel());
        tv_confirm.setOnClickListener(v -> {
            if (discountBean != null) {
                System.out.println(discountBean.getDiscountName());
                requestDiscount();
            }
        });

        // Use cached rules for this car park if available, otherwise fetch them
        dataBeanList = DutyFragment.discountBeanMap.get(parkId);
        // On a cache miss the spinner has no adapter until the request returns; the request's
        // callbacks cancel the progress dialog on every reply path.
        if (dataBeanList == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在查询减免规则...");
            progressDialog.show();
            getDiscountsRules(parkId);
        } else {
            setRulesAdapter(context);
        }

        setContentView(root);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is the screen width minus DisplayUtil.dip2px(context, 60), and height wraps the
        // content.
        layoutParams.width = DisplayUtil.getScreenSize(context).x - DisplayUtil.dip2px(context, 60);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * The listener indexes dataBeanList directly by spinner position, so the list given to the
     * adapter and this field must stay the same list in the same order.
     */
    private void setRulesAdapter(Context context) {
        adapter = new DiscountRulesAdapter(context, dataBeanList);
        spinner.setAdapter(adapter);
        spinner.setDropDownVerticalOffset(DisplayUtil.dip2px(context, 45));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("select -> " + dataBeanList.get(position).getDiscountName());
                // Position 0 is the placeholder: the selection is cleared and its shown text is
                // grayed.
                if (position == 0) {
                    discountBean = null;
                    ((TextView) view).setTextColor(context.getResources().getColor(R.color.gray));
                } else {
                    discountBean = dataBeanList.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Posts carParkId with actionType 2, curPage 1 and pageSize 0 as a text body. The reply is
     * parsed with fastjson into DiscountBean.
     */
    private void getDiscountsRules(String parkid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("carParkId", parkid);
            jsonObject.put("actionType", 2);
            jsonObject.put("curPage", 1);
            jsonObject.put("pageSize", 0);
            PostRequest<String> request = OkGo.<String>post(UrlConfig.CP_DISCOUNT_RULE)
                    .upString(jsonObject.toString(), MediaType.parse("application/text"));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    progressDialog.cancel();
                    System.out.println("查询减免规则-->> " + response.body());
                    try {
                        // A body that fails to parse, or a null result, lands in the catch below,
                        // which toasts and closes the dialog like any other failure.
                        DiscountBean discountBean = JSON.parseObject(response.body(), DiscountBean.class);
                        // The reply is accepted only with errorCode 200 and a non-empty data list;
                        // anything else closes the dialog.
                        if (discountBean.getMessage() != null && discountBean.getMessage().getErrorCode() == 200
                                && discountBean.getData() != null && discountBean.getData().size() > 0) {
                            List<DiscountBean.DataBean> data = discountBean.getData();
                            List<DiscountBean.DataBean> realData = new ArrayList<>();
                            // Placeholder entry at position 0
                            DiscountBean.DataBean placeholder = new DiscountBean.DataBean();
                            placeholder.setDiscountName("请选择");
                            realData.add(placeholder);
                            // Only kinds 1 through 4 pass; for kinds [0, 2, 5, 4] the list becomes
                            // placeholder, kind 2, kind 4.
                            for (DiscountBean.DataBean bean : data) {
                                if (bean.getDiscountKind() > 0 && bean.getDiscountKind() < 5) {
                                    realData.add(bean);
                                }
                            }
                            dataBeanList = realData;
                            // Cached under the parkid field, which holds the same value as the
                            // parkid argument.
                            DutyFragment.discountBeanMap.put(DiscountDialog.this.parkid, realData);
                            setRulesAdapter(getContext());
                        } else {
                            progressDialog.cancel();
                            ToasUtil.showNormalShort(getContext(), "获取减免规则失败");
                            cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.cancel();
                        ToasUtil.showNormalShort(getContext(), "获取减免规则失败");
                        cancel();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    progressDialog.cancel();
                    ToasUtil.showNormalShort(getContext(), "获取减免规则失败");
                    cancel();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends park, mid, plate, uuid, type 0 and the logged-in user's name and id, plus a nested
     * data object with the selected rule's name and source id, the park's operator id from
     * DutyFragment.operatorMap and data source "2".
     */
    private void requestDiscount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pid", parkid);
            jsonObject.put("mid", mid);
            jsonObject.put("plate_no", plate);
            jsonObject.put("type", 0);
            jsonObject.put("uuid", uuid);
            jsonObject.put("operater", App.getApp().getUserBean().getResultObj().getUserName());
            jsonObject.put("operaterId", App.getApp().getUserBean().getResultObj().getId());

            JSONObject dataObject = new JSONObject();
            dataObject.put("discount_name", discountBean.getDiscountName());
            dataObject.put("discount_rule_source_id", discountBean.getSourceId());
            dataObject.put("discount_operator_source_id", DutyFragment.operatorMap.get(parkid));
            dataObject.put("discount_data_source", "2");
            jsonObject.put("data", dataObject);
            System.out.println("请求减免参数--> " + jsonObject.toString());
            PostRequest<String> request = OkGo.<String>post(UrlConfig.CP_DISCOUNT)
                    .upString(jsonObject.toString(), MediaType.parse("application/text"));
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    System.out.println("请求减免结果-->> " + response.body());
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // optJSONObject returns null for a missing "message", so a reply without
                        // it counts as failure rather than throwing.
                        if (jsonObject.optJSONObject("message") != null && jsonObject.optJSONObject("message").optInt("errorCode") == 200) {
                            // The dialog closes inside this check, right after the listener is
                            // told of success.
                            if (callback != null) {
                                callback.onDiscountSuccess();
                                cancel();
                            }
                        } else {
                            ToasUtil.showNormalShort(getContext(), "减免失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToasUtil.showNormalShort(getContext(), "减免失败");
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    System.out.println("请求减免失败--> " + response.message());
                    ToasUtil.showNormalShort(getContext(), "减免失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after the server replies with errorCode 200 to a discount request.
     */
    public interface OnDiscountCallback {
        void onDiscountSuccess();
    }

}
