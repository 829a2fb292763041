package com.milevia.callcenter.interfaces;

/**
 * @描述: 呼叫结果回调
 */
public interface OnCallCallback {

    /**
     * 呼叫结果
     * @param result            true --->坐席已接通
     */
    void onCallCallback(boolean result);

}
