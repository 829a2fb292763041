/*
 * Holds the park list answer: a status envelope plus pairs of parkId and parkName.
 */
package com.milevia.callcenter.beans;

import java.util.List;

/**
 * 车场列表（GET_PARK_LIST）：{"message":{errorCode}, "resultObj":[{parkId, parkName}]}
 */
public class ParkListBean {

    private MessageBean message;
    private List<ResultObjBean> resultObj;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public List<ResultObjBean> getResultObj() {
        return resultObj;
    }

    public void setResultObj(List<ResultObjBean> resultObj) {
        this.resultObj = resultObj;
    }

    /**
     * Both id and name are strings. A missing resultObj leaves the list null rather than empty, so
     * callers check before iterating.
     */
    public static class ResultObjBean {
        private String parkId;
        private String parkName;

        public String getParkId() {
            return parkId;
        }

        public void setParkId(String parkId) {
            this.parkId = parkId;
        }

        public String getParkName() {
            return parkName;
        }

        public void setParkName(String parkName) {
            this.parkName = parkName;
        }
    }
}
