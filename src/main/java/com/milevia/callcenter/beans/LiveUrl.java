/*
 * Holds the playback addresses for a monitor stream as a list of objects, each with one rtmp
 * string. A missing list or entry leaves getResultObj() or getRtmp() null.
 */
package com.milevia.callcenter.beans;

import java.util.List;

/**
 * 监控播放地址（GET_LIVE_URL）：{"resultObj":[{rtmp}]}
 */
public class LiveUrl {

    private List<ResultObjBean> resultObj;

    public List<ResultObjBean> getResultObj() {
        return resultObj;
    }

    public void setResultObj(List<ResultObjBean> resultObj) {
        this.resultObj = resultObj;
    }

    public static class ResultObjBean {
        private String rtmp;

        public String getRtmp() {
            return rtmp;
        }

        public void setRtmp(String rtmp) {
            this.rtmp = rtmp;
        }
    }
}
