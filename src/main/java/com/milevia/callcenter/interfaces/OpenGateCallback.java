package com.milevia.callcenter.interfaces;

/**
 * @描述: 开闸回调
 */
public interface OpenGateCallback {

    /**
     * 开闸回调
     * @param result            true  --->成功;
     *                          false --->失败
     */
    void onOpenResult(boolean result);

}
