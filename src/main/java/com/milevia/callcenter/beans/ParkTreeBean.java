/*
 * Holds the device tree answer: a status envelope and the list of root ParkBeanItem nodes, each of
 * which may nest further nodes. A missing resultObj leaves the list null.
 */
package com.milevia.callcenter.beans;

import java.util.List;

/**
 * 车场设备树（GET_DEVICE_TREE）：{"message":{errorCode}, "resultObj":[ParkBeanItem]}
 */
public class ParkTreeBean {

    private MessageBean message;
    private List<ParkBeanItem> resultObj;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public List<ParkBeanItem> getResultObj() {
        return resultObj;
    }

    public void setResultObj(List<ParkBeanItem> resultObj) {
        this.resultObj = resultObj;
    }

}
