/*
 * Captures a view into a bitmap on the calling thread, blurs it with Blur on a new thread, then
 * stores the result and calls back on the main thread. The bitmap, alpha and filter colour live in
 * one shared instance, so the screen that calls execute and the screen that later calls
 * setBackground see the same state. Settings from withAlpha and withFilterColor persist for all
 * later setBackground calls until they are changed.
 */
package com.milevia.callcenter.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 模糊背景：execute 截取当前界面并用 Blur 模糊，完成后回调；下一个页面用 setBackground 把模糊图设为窗口背景。
 */
public class BlurBehind {

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static BlurBehind instance;

    /**
     * 最近一次 execute 得到的模糊图，截图或模糊失败时为null
     */
    private Bitmap blurredBitmap;
    private int alpha = 100;
    /**
     * -1 means no colour filter. Since -1 is also the int value of opaque white, that colour
     * cannot be chosen as a filter.
     */
    private int filterColor = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnBlurCompleteListener {
        void onBlurComplete();
    }

    public static synchronized BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    /**
     * 在主线程截取view，后台线程模糊，完成后在主线程回调listener（失败也回调，只是没有模糊图）
     */
    public void execute(Context context, View view, OnBlurCompleteListener listener) {
        // The worker thread captures only the application context, not the context passed in.
        final Context appContext = context.getApplicationContext();
        Bitmap screen = null;
        try {
            // A view with zero width or height makes createBitmap throw, which leaves source null.
            // The listener still runs, but blurredBitmap becomes null.
            screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(screen));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Bitmap source = screen;
        new Thread(() -> {
            Bitmap result = null;
            try {
                if (source != null) {
                    // Throwable is caught, so errors as well as exceptions during the blur also
                    // end with a null result and a callback.
                    result = Blur.apply(appContext, source);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            final Bitmap blurred = result;
            mainHandler.post(() -> {
                // Set on the main thread. Each execute replaces the previous result, with null
                // when it fails.
                blurredBitmap = blurred;
                if (listener != null) {
                    listener.onBlurComplete();
                }
            });
        }).start();
    }

    /**
     * 背景透明度 0~255
     */
    public BlurBehind withAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    /**
     * 背景叠加的颜色
     */
    public BlurBehind withFilterColor(int filterColor) {
        this.filterColor = filterColor;
        return this;
    }

    /**
     * 把模糊图设为activity的窗口背景
     */
    public void setBackground(Activity activity) {
        // Without a blurred bitmap the window background is left unchanged.
        if (blurredBitmap == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), blurredBitmap);
        drawable.setAlpha(alpha);
        // The colour filter is applied only when a colour other than -1 was set.
        if (filterColor != -1) {
            drawable.setColorFilter(filterColor, PorterDuff.Mode.DST_ATOP);
        }
        activity.getWindow().setBackgroundDrawable(drawable);
    }
}
