/*
 * Holds vehicle entry records, each with an id, plate, entry time, plate colour and entry image.
 * Fields are filled by key name with no defaults, so absent keys stay null.
 */
package com.milevia.callcenter.beans;

import java.util.List;

/**
 * 车辆入场记录（GET_PARK_INFO、MATCH_CAR_LIST）：{"data":[{uuid, carcodo, crdtm, plateColor, inCarImage}]}
 */
public class CarParkInfo {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * carcodo and crdtm carry the names of the keys they are read from. The entry time stays a
     * string, so any date parsing or comparison is left to the caller.
     */
    public static class DataBean {
        private String uuid;
        /**
         * 车牌号，无牌车以 openid 开头
         */
        private String carcodo;
        /**
         * 入场时间
         */
        private String crdtm;
        private String plateColor;
        /**
         * Holds whatever image reference the answer carries; this class neither loads nor checks
         * it.
         */
        private String inCarImage;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getCarcodo() {
            return carcodo;
        }

        public void setCarcodo(String carcodo) {
            this.carcodo = carcodo;
        }

        public String getCrdtm() {
            return crdtm;
        }

        public void setCrdtm(String crdtm) {
            this.crdtm = crdtm;
        }

        public String getPlateColor() {
            return plateColor;
        }

        public void setPlateColor(String plateColor) {
            this.plateColor = plateColor;
        }

        public String getInCarImage() {
            return inCarImage;
        }

        public void setInCarImage(String inCarImage) {
            this.inCarImage = inCarImage;
        }
    }
}
