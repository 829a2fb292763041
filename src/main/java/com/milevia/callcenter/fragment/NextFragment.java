/*
 * Shows a page of controls that only forwards user actions to the parent fragment: going back a
 * page, opening or closing the gate, taking a screenshot, and an emergency open/close pair of
 * toggles. initView looks up the views and casts the parent to both callback interfaces, and
 * initAction then attaches listeners to those views, so initView must run first. The two toggles
 * act as a mutually exclusive pair, and a cancel is sent only when both end up unchecked.
 */
package com.milevia.callcenter.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milevia.callcenter.R;
import com.milevia.callcenter.interfaces.OnDragCallBack;
import com.milevia.callcenter.interfaces.SaasCallBack;

public class NextFragment extends BaseFragment implements View.OnClickListener {
    private OnDragCallBack onDragCallBack;
    private SaasCallBack saasCallBack;
    private ImageView iv_previous;
    private TextView tv_open, tv_close, tv_screen_shot;
    private ToggleButton toggle_btn_on, toggle_btn_off;

    @Override
    public void getRequest() {
    }

    @Override
    public void initView() {
        // Both fields come from the same parent; a parent that lacks either interface throws
        // ClassCastException here, while a missing parent gives null, which every later callback
        // use checks.
        onDragCallBack = (OnDragCallBack) getParentFragment();
        saasCallBack = (SaasCallBack) getParentFragment();
        iv_previous = contentView.findViewById(R.id.iv_previous);
        tv_open = contentView.findViewById(R.id.tv_open);
        tv_close = contentView.findViewById(R.id.tv_close);
        toggle_btn_on = contentView.findViewById(R.id.toggle_btn_on);
        toggle_btn_off = contentView.findViewById(R.id.toggle_btn_off);
        tv_screen_shot = contentView.findViewById(R.id.tv_screen_shot);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initAction() {
        iv_previous.setOnClickListener(this);
        tv_open.setOnClickListener(this);
        tv_close.setOnClickListener(this);
        tv_screen_shot.setOnClickListener(this);
        // Checking "on" clears "off" first; off's listener then sees "on" already checked and
        // skips cancel, so switching from off to on sends only onEmergencyOpen. Cancel goes out
        // only when "on" is unchecked while "off" is also unchecked.
        toggle_btn_on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggle_btn_off.setChecked(false);
                    if (saasCallBack != null) {
                        saasCallBack.onEmergencyOpen();
                    }
                } else if (!toggle_btn_off.isChecked()) {
                    if (saasCallBack != null) {
                        saasCallBack.onEmergencyCancel();
                    }
                }
            }
        });
        // Mirror of the "on" toggle: checking "off" clears "on" and sends onEmergencyClose.
        toggle_btn_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toggle_btn_on.setChecked(false);
                    if (saasCallBack != null) {
                        saasCallBack.onEmergencyClose();
                    }
                } else if (!toggle_btn_on.isChecked()) {
                    if (saasCallBack != null) {
                        saasCallBack.onEmergencyCancel();
                    }
                }
            }
        });
    }

    /**
     * Needs initView to have run, since tv_screen_shot is null before it. With isNet false the
     * button becomes unclickable and dark gray, so its click never reaches onClick.
     */
    public void setOnRtcMode(boolean isNet) {
        if (isNet) {
            tv_screen_shot.setClickable(true);
            tv_screen_shot.setBackgroundResource(R.drawable.selector_btn_login);
        } else {
            tv_screen_shot.setClickable(false);
            tv_screen_shot.setBackgroundResource(R.drawable.shape_round_dark_gray);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed fall through the switch and do nothing.
        switch (view.getId()) {
            case R.id.iv_previous:
                if (onDragCallBack != null) {
                    onDragCallBack.onShowPreviousPage();
                }
                break;
            case R.id.tv_open:
                if (saasCallBack != null) {
                    saasCallBack.onOpenGate();
                }
                break;
            case R.id.tv_close:
                if (saasCallBack != null) {
                    saasCallBack.onCloseGate();
                }
                break;
            case R.id.tv_screen_shot:
                if (saasCallBack != null) {
                    saasCallBack.onScreenShot();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_next;
    }
}
