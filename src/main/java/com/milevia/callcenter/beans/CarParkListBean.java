/*
 * Holds the list of parks on duty, each with a name, number, province name and first-word flag,
 * read by key name with no defaults.
 */
package com.milevia.callcenter.beans;

import java.util.List;

/**
 * 值守车场列表（CP_GET_PARKING）：{"data":[{parkinglotname, parkinglotno, provinceName, isShowFirstWord}]}
 */
public class CarParkListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * The lower-case keys parkinglotname and parkinglotno are used as field names. The classes
     * share no type with CarParkDataBean, so moving a park into it means copying each value across
     * by hand.
     */
    public static class DataBean {
        private String parkinglotname;
        private String parkinglotno;
        private String provinceName;
        /**
         * A string, not a boolean; no conversion happens here.
         */
        private String isShowFirstWord;

        public String getParkinglotname() {
            return parkinglotname;
        }

        public void setParkinglotname(String parkinglotname) {
            this.parkinglotname = parkinglotname;
        }

        public String getParkinglotno() {
            return parkinglotno;
        }

        public void setParkinglotno(String parkinglotno) {
            this.parkinglotno = parkinglotno;
        }

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public String getIsShowFirstWord() {
            return isShowFirstWord;
        }

        public void setIsShowFirstWord(String isShowFirstWord) {
            this.isShowFirstWord = isShowFirstWord;
        }
    }
}
