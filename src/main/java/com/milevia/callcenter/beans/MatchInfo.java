/*
 * Holds a response made of a park number, a sign string, a result code and message, and a list of
 * DataBean records carrying entry time, plate, fee figures, channel and image paths. Every field
 * is a plain value set and read through accessors, with no validation or conversion. The list is
 * shared by reference between the setter, the field and the getter. resCode reads 0 and the
 * references read null until set.
 */
package com.milevia.callcenter.beans;

import java.util.List;

public class MatchInfo {
    private String parkNo;
    private String sign;
    /**
     * resCode and resMsg are independent fields; nothing checks that a message matches its code.
     */
    private int resCode;
    private String resMsg;
    private List<DataBean> data;

    public String getParkNo() {
        return parkNo;
    }

    public void setParkNo(String parkNo) {
        this.parkNo = parkNo;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public String getResMsg() {
        return resMsg;
    }

    public void setResMsg(String resMsg) {
        this.resMsg = resMsg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One record per list entry; the time fields inTime and parkTime stay Strings, so no time
     * parsing or duration arithmetic happens here.
     */
    public static class DataBean {
        private String guid;
        private String inTime;
        /**
         * licensePlateNumber and inputPlate are stored side by side, and neither setter touches
         * the other.
         */
        private String licensePlateNumber;
        /**
         * cost, discountCost and realCost are three separate ints with no arithmetic between them,
         * so a record with cost 500 and discountCost 100 keeps whatever realCost was set, or 0 if
         * none was.
         */
        private int cost;
        private String parkTime;
        private int discountCost;
        private String imagePath;
        private int realCost;
        private String channelName;
        private String usercrdtImagePath;
        /**
         * channelId is an int and channelName a String; they are set separately, so they can
         * disagree.
         */
        private int channelId;
        private String inputPlate;

        public String getGuid() {
            return guid;
        }

        public void setGuid(String guid) {
            this.guid = guid;
        }

        public String getInTime() {
            return inTime;
        }

        public void setInTime(String inTime) {
            this.inTime = inTime;
        }

        public String getLicensePlateNumber() {
            return licensePlateNumber;
        }

        public void setLicensePlateNumber(String licensePlateNumber) {
            this.licensePlateNumber = licensePlateNumber;
        }

        public int getCost() {
            return cost;
        }

        public void setCost(int cost) {
            this.cost = cost;
        }

        public String getParkTime() {
            return parkTime;
        }

        public void setParkTime(String parkTime) {
            this.parkTime = parkTime;
        }

        public int getDiscountCost() {
            return discountCost;
        }

        public void setDiscountCost(int discountCost) {
            this.discountCost = discountCost;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public int getRealCost() {
            return realCost;
        }

        public void setRealCost(int realCost) {
            this.realCost = realCost;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getUsercrdtImagePath() {
            return usercrdtImagePath;
        }

        public void setUsercrdtImagePath(String usercrdtImagePath) {
            this.usercrdtImagePath = usercrdtImagePath;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public String getInputPlate() {
            return inputPlate;
        }

        public void setInputPlate(String inputPlate) {
            this.inputPlate = inputPlate;
        }
    }
}
