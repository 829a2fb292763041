/*
 * Each entry wraps a single reason string. The explicit no-argument constructor lets entries be
 * created empty and then filled by setReason or by a parser.
 */
package com.milevia.callcenter.beans;

import java.util.List;

/**
 * 开闸原因列表（GET_QUERY_REASON）：{"data":[{reason}]}
 */
public class QueryReasonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String reason;

        public DataBean() {
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
