/*
 * A dialog for choosing or typing a reason before confirming. A RecyclerView lists the given
 * reasons, and the first one is stored through SpUtil as the default. Checking rb4 shows a text
 * box capped at 150 characters with a live counter. Confirm is rate-limited by a click time shared
 * through SpUtil. It sends the typed text when the box is visible and not blank, and otherwise the
 * stored reason. Dismissal clears the box and hides the keyboard.
 */
package com.milevia.callcenter.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.adapters.ReasonAdapter;
import com.milevia.callcenter.beans.QueryReasonBean;
import com.milevia.callcenter.utils.DisplayUtil;

import java.util.List;

public class OpenGateDialog extends AppCompatDialog {

    /**
     * Overwritten with the chosen reason just before each onConfirm call.
     */
    private String reason = "缴了费不开闸";
    private EditText et_reason;
    private TextView tv_txt_num;
    private TextView tv_confirm;
    private TextView tv_cancel;
    private TextView rg_title;
    private FrameLayout et_fl;
    private RadioButton rb4;
    RecyclerView reason_recy;
    private ReasonAdapter adapter;
    private List<QueryReasonBean.DataBean> dataBeans;
    private Activity activity;

    /**
     * The callback is used without a null check, and dataBeans must hold at least one entry
     * because its first reason is read below. The activity is only used to measure the screen when
     * there are more than four reasons.
     */
    public OpenGateDialog(@NonNull Context context, Activity activity,List<QueryReasonBean.DataBean> dataBeans, OnActionCallback callback) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.dataBeans = dataBeans;
        this.activity = activity;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_open_gate, null);
        et_reason = view.findViewById(R.id.et_reason);
        tv_txt_num = view.findViewById(R.id.tv_txt_num);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        rg_title = view.findViewById(R.id.rg_title);
        et_fl = view.findViewById(R.id.et_fl);
        rb4 = view.findViewById(R.id.rb4);
        reason_recy = view.findViewById(R.id.reason_recy);
        // The text box follows rb4's checked state; the selected flag is kept in step with it.
        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    et_fl.setVisibility(View.VISIBLE);
                    rb4.setSelected(true);
                }else {
                    et_fl.setVisibility(View.GONE);
                    rb4.setSelected(false);
                }
            }
        });
        TextWatcher textWatcher = new TextWatcher(){
            //这里主要是用于输入的字符数的限制
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Editable editable = et_reason.getText();
                int len = editable.length();
                //150为要限制的字符数
                if (len > 150)
                {
                    //截取字符
                    String str = editable.toString();
                    // Example: pasting text that makes 160 characters keeps the first 150. The
                    // setText call re-enters this watcher with length 150, which is not over the
                    // limit, so the truncation happens only once.
                    String newStr = str.substring(0, 150);
                    //重新给输入框赋值
                    et_reason.setText(newStr);
                    editable = et_reason.getText();

                    //光标移到末尾
                    Selection.setSelection(editable, editable.length());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length, for example "37/150". It also updates
                // after a truncation and after the box is cleared on dismissal, when it shows
                // "0/150".
                tv_txt_num.setText(et_reason.getText().length() + "/150");
            }
        };
        et_reason.addTextChangedListener(textWatcher);

        tv_cancel.setOnClickListener(v -> {
            // onCancel runs before the dialog closes, which is the reverse of the confirm order.
            callback.onCancel();
            cancel();
        });

        tv_confirm.setOnClickListener(v -> {
            // Within 3000 ms of the stored click time this only shows a toast. A tap that passes
            // stores its own time, so a second confirm within 3 s is refused.
            if (System.currentTimeMillis() - App.getApp().getSpUtil().getOnclickTime() < 3000) {
                Toast.makeText(context, "点击过于频繁", Toast.LENGTH_SHORT).show();
                return;
            }
            App.getApp().getSpUtil().setOnclickTime(System.currentTimeMillis());
            // Typed text wins when the box is shown and not blank; otherwise the stored reason is
            // used. If the stored reason is empty, nothing is sent and the dialog stays open. The
            // click time is already saved at that point, so another tap within 3 s gets the toast.
            if (et_fl.getVisibility()==View.VISIBLE){
                if (!et_reason.getText().toString().trim().equals("")) {
                    reason = et_reason.getText().toString().trim();
                    callback.onConfirm(reason);
                    cancel();
                }else {
                    if (!App.getApp().getSpUtil().getReason().equals("")){
                        reason = App.getApp().getSpUtil().getReason();
                        callback.onConfirm(reason);
                        cancel();
                    }
                }
            }else {
                if (!App.getApp().getSpUtil().getReason().equals("")){
                    reason = App.getApp().getSpUtil().getReason();
                    callback.onConfirm(reason);
                    cancel();
                }
            }
        });
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is the screen width minus 60 dp as converted by DisplayUtil. For example, if
        // 60 dp converts to 180 px, a 1080 px screen gives 900 px.
        lp.width = DisplayUtil.getScreenSize(context).x - DisplayUtil.dip2px(context, 60);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // Runs 100 ms after dismissal. It empties the box, which resets the counter, and hides the
        // keyboard using this dialog's window token.
        setOnDismissListener(di -> new Handler().postDelayed(() -> {
            et_reason.setText("");
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }, 100));

        //显示reason
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);

       // With more than four reasons the list height is fixed. Example: a 2000 px tall screen
       // gives (2000*40)/100 = 800 px. With four or fewer, the layout's own height is kept.
       if (dataBeans.size()>4){
           DisplayMetrics outMetrics = new DisplayMetrics();  //获取分辨率
           activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
           int height = outMetrics.heightPixels;
           //给RecyclerView设置高度，取屏幕高度的40%
           int effectiveHeight=(height*40)/100;
           reason_recy.getLayoutParams().height=effectiveHeight;

       }
        reason_recy.setLayoutManager(layoutManager);
        adapter = new ReasonAdapter(context,et_fl,dataBeans);
        // Makes the first reason the stored default, so a confirm with nothing else chosen sends
        // it.
        App.getApp().getSpUtil().setReason(dataBeans.get(0).getReason());
        reason_recy.setAdapter(adapter);
    }

    public interface OnActionCallback {
        void onConfirm(String reason);
        void onCancel();
    }

}
