/*
 * Carries one message string, set by the constructor and never changed afterward.
 */
package com.milevia.callcenter.beans;

public class FirstEvent {
    public FirstEvent(String msg) {
        strMsg = msg;
    }
    private String strMsg;
    public String getStrMsg() {
        return strMsg;
    }
}
