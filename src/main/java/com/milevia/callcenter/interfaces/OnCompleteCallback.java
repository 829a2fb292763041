/*
 * Callback fired with no arguments once an image correction completes.
 */
package com.milevia.callcenter.interfaces;

public interface OnCompleteCallback {

    /**
     * 图片纠正完成
     */
    void onCorrectComplete();

}
