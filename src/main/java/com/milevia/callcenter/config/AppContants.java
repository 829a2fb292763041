/*
 * Holds app-wide constants and mutable global flags: broadcast action strings shared by senders
 * and receivers, a notification id, runtime state flags that other classes set and read, and the
 * ALIYUN_ settings. Its static block fills USER_ALL_MENU with string resources through
 * App.getApp(), so the class must not be first touched before the application instance exists.
 * DEBUG_MODEL is overwritten when UrlConfig initializes.
 */
package com.milevia.callcenter.config;

import com.milevia.callcenter.App;
import com.milevia.callcenter.R;
import com.milevia.callcenter.utils.TimeUtil;

import java.util.HashSet;
import java.util.Set;

public class AppContants {
    public static final int NOTIFICATION_ID = 1000000;
    /**
     * Starts true; UrlConfig's static block reassigns it per build environment, so any code that
     * reads it before UrlConfig loads sees true.
     */
    public static boolean DEBUG_MODEL = true;
    /**
     * Raw Set of menu titles read from resources, so its contents follow the locale active when
     * the class was initialized; equal titles collapse to one entry.
     */
    public static final Set USER_ALL_MENU = new HashSet<>();
    public static String updateFileName;

    public static final String RTC_CLOSE_ACTION = "com.milevia.callcenter.action.rtc_close";
    public static final String ACTION_REMOTE = "com.milevia.callcenter.action.remote";
    public static final String ACTION_SIGNIN = "com.milevia.callcenter.action.signin";
    //校正
    public static final String TWICE_CORRECT_ACTION = "com.milevia.callcenter.action.second_correct";
    //校正全局广播
    public static final String ACTION_CLOSE_CORRECT = "com.milevia.callcenter.action.close_correct";
    public static final String ACTION_HANDLER_CORRECT = "com.milevia.callcenter.action.handler_correct";
    public static final String ACTION_RECEIVE_JPUSH_MSG = "com.milevia.callcenter.action.jpush_msg";
    public static boolean IS_RECEIVE_RTC = false;
    //正在校正标识
    public static boolean IS_CORRECTING = false;
    //判断是否签到
    public static boolean IS_SIGNIN = false;
    //状态栏高度
    public static int statusBarHeight;

    //阿里云配置
    public static String ALIYUN_ACCESSKEYID;
    public static String ALIYUN_ACCESSKEYSECRET;
    public static String ALIYUN_ENDPOINT;
    public static String ALIYUN_BUCKETNAME = "saasops";
    /**
     * Evaluated once at class initialization from the bucket name and TimeUtil.getDate(), so the
     * key keeps that load-time date and does not follow later changes to ALIYUN_BUCKETNAME.
     */
    public static String ALIYUN_OBJKEY = ALIYUN_BUCKETNAME + "/aisc_client/" + TimeUtil.getDate();

    static {
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.bussiness_home));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.offline_bussiness));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.engineer_operation));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.title_monitoring));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.cp_overview));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.cp_duty));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.cp_maintenance));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.cp_manager));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.saas_overview));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.saas_jingying));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.saas_manager));
        USER_ALL_MENU.add(App.getApp().getResources().getString(R.string.saas_mine));
    }
}
