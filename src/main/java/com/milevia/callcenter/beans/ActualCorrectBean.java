/*
 * Data holder for a list of real-time plate readings. Each names the park, lane, device, plate
 * number, plate colour and image path as strings. It is filled by field name, so the fields must
 * keep the exact names of the keys. Nothing sets defaults, so a missing key leaves its field null
 * and a missing data array makes getData() return null.
 */
package com.milevia.callcenter.beans;

import java.util.List;

/**
 * 实时纠牌数据（GET_CORRECT_DATA）：{"data":[{carParkId, laneNo, mid, plateNo, plateColor, imagePath}]}
 */
public class ActualCorrectBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One reading; every value, ids included, is kept as a string exactly as received, with no
     * parsing or checking.
     */
    public static class DataBean {
        private String carParkId;
        private String laneNo;
        private String mid;
        private String plateNo;
        private String plateColor;
        private String imagePath;

        public String getCarParkId() {
            return carParkId;
        }

        public void setCarParkId(String carParkId) {
            this.carParkId = carParkId;
        }

        public String getLaneNo() {
            return laneNo;
        }

        public void setLaneNo(String laneNo) {
            this.laneNo = laneNo;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getPlateNo() {
            return plateNo;
        }

        public void setPlateNo(String plateNo) {
            this.plateNo = plateNo;
        }

        public String getPlateColor() {
            return plateColor;
        }

        public void setPlateColor(String plateColor) {
            this.plateColor = plateColor;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }
}
