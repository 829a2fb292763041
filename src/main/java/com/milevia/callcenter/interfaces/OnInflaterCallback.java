package com.milevia.callcenter.interfaces;

import androidx.fragment.app.Fragment;

/**
 * @描述: 加载矫正界面的回调
 */
public interface OnInflaterCallback {

    /**
     * 首页矫正加载完成
     * @param fragment              当前fragment
     */
    void onIndexFragmentInflate(Fragment fragment);

    /**
     * 通行记录矫正加载完成
     * @param fragment              当前fragment
     */
    void onInParkCorrectFragmentInflate(Fragment fragment);

}
