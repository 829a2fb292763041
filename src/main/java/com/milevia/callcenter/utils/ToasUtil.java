/*
 * Shows short Toast messages, either at the default position or centred on screen.
 */
package com.milevia.callcenter.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast工具
 */
public class ToasUtil {

    public static void showNormalShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 屏幕居中显示
     */
    public static void showCenterShort(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // The gravity is set before show so the toast appears centred with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
