/*
 * Converts dp to pixels using the display density and reports the default display's size in
 * pixels. Both public dp methods share toPx.
 */
package com.milevia.callcenter.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * 尺寸转换、屏幕尺寸
 */
public class DisplayUtil {

    /**
     * dp转px（四舍五入）
     */
    public static int dip2px(Context context, float dpValue) {
        return toPx(context.getResources(), dpValue);
    }

    public static int dpToPx(Resources resources, int dp) {
        return toPx(resources, dp);
    }

    private static int toPx(Resources resources, float dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * 屏幕宽高（px）
     */
    public static Point getScreenSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);
        return point;
    }
}
