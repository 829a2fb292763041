/*
 * Callback with no arguments that reports an expired token to its listener.
 */
package com.milevia.callcenter.interfaces;

public interface OnTokenCallback {

    /**
     * Token过期回调
     */
    void onTokenExpired();

}
