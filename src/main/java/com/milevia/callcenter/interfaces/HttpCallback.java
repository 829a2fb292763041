/*
 * Callback signalling that a request has finished; it carries no result data.
 */
package com.milevia.callcenter.interfaces;

public interface HttpCallback {

    /**
     * 请求完成
     */
    void onComplete();

}
