/*
 * A notice dialog showing a plate correction. The old plate is shown struck through, the corrected
 * plate appears twice, and the correction photo sits next to the record photo. Everything is set
 * up in the constructor. Tapping either photo opens PhotoViewActivity with that image's URL.
 * Confirm calls the callback and then cancels the dialog, and cancel only closes it.
 */
package com.milevia.callcenter.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.bumptech.glide.Glide;
import com.milevia.callcenter.R;
import com.milevia.callcenter.beans.MatchInfo;
import com.milevia.callcenter.ui.PhotoViewActivity;
import com.milevia.callcenter.utils.DisplayUtil;

/**
 * 描述: 车牌纠正通知对话框
 */
public class CpCorrectDialog extends AppCompatDialog {

    private TextView tv_plate1, tv_plate2, tv_plate3;
    private ImageView iv1, iv2;
    private TextView tv_confirm, tv_cancel;

    /**
     * 车牌纠正通知对话框
     *
     * @param context  上下文
     * @param carInfo  车辆信息
     * @param photoUrl 车牌纠正抓拍照片地址
     * @param oldPlate 纠正前车牌
     */
    public CpCorrectDialog(Context context, MatchInfo.DataBean carInfo, String photoUrl,
                           String oldPlate, OnConfirmCallback callback) {
        super(context);
        // With a transparent window background, only the rounded layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);//设置dialog背景是透明

        //加载界面布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_correct, null);

        //初始化控件
        tv_plate1 = view.findViewById(R.id.tv_plate1);
        tv_plate2 = view.findViewById(R.id.tv_plate2);
        iv1 = view.findViewById(R.id.iv1);
        iv2 = view.findViewById(R.id.iv2);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_plate3 = view.findViewById(R.id.tv_plate3);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        //设置中划线
        tv_plate1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        //显示车牌号
        String plate1 = TextUtils.isEmpty(oldPlate) || oldPlate.startsWith("无") || oldPlate.startsWith("openid") ? "无车牌" : oldPlate;
        tv_plate1.setText(plate1);
        // A non-empty input plate wins and is shown without the placeholder rules. Only the
        // fallback licence number is normalized the same way as the old plate.
        String plate = carInfo.getInputPlate();
        if (TextUtils.isEmpty(plate)) {
            plate = carInfo.getLicensePlateNumber();
            plate = TextUtils.isEmpty(plate) || plate.startsWith("无") || plate.startsWith("openid") ? "无车牌" : plate;
        }
        tv_plate2.setText(plate);
        tv_plate3.setText(plate);

        //加载图片
        Glide.with(context).load(photoUrl).centerCrop().placeholder(R.drawable.ic_cp_no_photo).error(R.drawable.ic_cp_no_photo).into(iv1);
        Glide.with(context).load(carInfo.getImagePath()).centerCrop().placeholder(R.drawable.ic_cp_no_photo).error(R.drawable.ic_cp_no_photo).into(iv2);

        iv1.setOnClickListener(v -> {
            //查看大图
            Intent intent = new Intent(context, PhotoViewActivity.class);
            intent.putExtra("imgurl", photoUrl);
            context.startActivity(intent);
        });
        iv2.setOnClickListener(v -> {
            //查看大图
            Intent intent = new Intent(context, PhotoViewActivity.class);
            intent.putExtra("imgurl", carInfo.getImagePath());
            context.startActivity(intent);
        });

        //点击事件
        tv_cancel.setOnClickListener(v -> {
            // cancel() runs any cancel listener before dismissing, which dismiss() alone would
            // skip.
            cancel();
        });
        tv_confirm.setOnClickListener(v -> {
            // The callback runs before the dialog closes, while the dialog and its context are
            // still live.
            callback.onConfirm();//回调
            cancel();
        });

        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is the screen width minus 60dp, so the dialog keeps a margin on both sides.
        // For example, if dip2px gives 180 px on a 1080 px screen, the width is 900 px.
        lp.width = DisplayUtil.getScreenSize(context).x - DisplayUtil.dip2px(context, 60);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    public interface OnConfirmCallback {
        void onConfirm();
    }
}
