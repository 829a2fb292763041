/*
 * The code is a string, so checks compare text, and a missing key leaves it null.
 */
package com.milevia.callcenter.beans;

/**
 * The "message" envelope of the park, lane, device tree and fee answers: {"errorCode": "200"}
 */
public class MessageBean {
    private String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
