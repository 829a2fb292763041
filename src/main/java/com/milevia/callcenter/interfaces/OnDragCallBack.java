package com.milevia.callcenter.interfaces;

/**
 * @描述: 拖动区域边界回调
 */
public interface OnDragCallBack {

    /**
     * 显示上一张图片
     */
    void onShowPreviousPage();

    /**
     * 显示下一张图片
     */
    void onShowNextPage();

}
