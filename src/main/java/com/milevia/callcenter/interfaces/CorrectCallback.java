/*
 * Single-method callback that hands the caller the data part of a correction result.
 */
package com.milevia.callcenter.interfaces;

import com.milevia.callcenter.beans.ActualCorrectBean;

public interface CorrectCallback {

    /**
     * 矫正后返回的结果
     * @param correctResult         矫正结果对象
     */
    void onGetCorrectResult(ActualCorrectBean.DataBean correctResult);

}
