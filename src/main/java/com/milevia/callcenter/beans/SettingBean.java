/*
 * Holds the reply to saving a monitor flow record: one code string under data. It is null when the
 * key is missing and is compared as text.
 */
package com.milevia.callcenter.beans;

/**
 * 监控流量记录结果（CP_FLOW_SAVE）：{"data":{code}}
 */
public class SettingBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
