/*
 * Passes a message to Log.d only while AppContants.DEBUG_MODEL is true; otherwise the call does
 * nothing.
 */
package com.milevia.callcenter.utils;

import android.util.Log;

import com.milevia.callcenter.config.AppContants;

/** * 设置仅在调试模式下打印的Log
 */
public class LogUtil {
    public static void debug(String tag,String msg){
        if (AppContants.DEBUG_MODEL){
            Log.d(tag,msg);
        }
    }
}
