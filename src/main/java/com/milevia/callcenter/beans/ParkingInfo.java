/*
 * Holds a result code, a result message and a list of ParkNoBean records, each describing one
 * vehicle with plate, colour, channel, area, image and timing fields. All values are stored and
 * returned as given, with no parsing or validation. The list reference passes straight through
 * setParkNo and getParkNo. resCode reads 0 and the references read null until set.
 */
package com.milevia.callcenter.beans;

import java.util.List;

public class ParkingInfo {
    private int resCode;
    private String resMsg;
    /**
     * Despite its name, this is the list of records; each ParkNoBean also has its own String
     * parkNo, which is a different field.
     */
    private List<ParkNoBean> parkNo;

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

    public List<ParkNoBean> getParkNo() {
        return parkNo;
    }

    public void setParkNo(List<ParkNoBean> parkNo) {
        this.parkNo = parkNo;
    }

    /**
     * Static nested bean; its numeric fields read 0 until set, which cannot be told apart from a
     * set value of 0.
     */
    public static class ParkNoBean {
        private String parkNo;
        private String carBrand;
        private String serialNumber;
        /**
         * licensePlateNumber1 is separate from licensePlateNumber declared below; neither setter
         * copies into the other, so the two can differ or one can stay null.
         */
        private String licensePlateNumber1;
        private String userid;
        private String serviceTime;
        /**
         * plateColor and vehicleColor are longs while areaId, channelId, isIn and reliability are
         * ints; the accessors keep those exact types, so only the two long fields accept values
         * beyond int range.
         */
        private long plateColor;
        private int areaId;
        private String licensePlateNumber;
        private String inOutId;
        private String channelName;
        private String featuresCode;
        private int channelId;
        private String vehicleType;
        /**
         * isIn is an int rather than a boolean, so any int value is accepted and stored as is.
         */
        private int isIn;
        private String imagePath;
        /**
         * reliability is an int with no bounds check, so negative or very large values are kept as
         * given.
         */
        private int reliability;
        /**
         * triggerTime and serviceTime are Strings; no format or ordering check happens between
         * them.
         */
        private String triggerTime;
        private long vehicleColor;


        public long getVehicleColor() {
            return vehicleColor;
        }

        public void setVehicleColor(long vehicleColor) {
            this.vehicleColor = vehicleColor;
        }

        public String getParkNo() {
            return parkNo;
        }

        public void setParkNo(String parkNo) {
            this.parkNo = parkNo;
        }

        public String getCarBrand() {
            return carBrand;
        }

        public void setCarBrand(String carBrand) {
            this.carBrand = carBrand;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getLicensePlateNumber1() {
            return licensePlateNumber1;
        }

        public void setLicensePlateNumber1(String licensePlateNumber1) {
            this.licensePlateNumber1 = licensePlateNumber1;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public int getReliability() {
            return reliability;
        }

        public void setReliability(int reliability) {
            this.reliability = reliability;
        }

        public String getTriggerTime() {
            return triggerTime;
        }

        public void setTriggerTime(String triggerTime) {
            this.triggerTime = triggerTime;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getServiceTime() {
            return serviceTime;
        }

        public void setServiceTime(String serviceTime) {
            this.serviceTime = serviceTime;
        }

        public long getPlateColor() {
            return plateColor;
        }

        public void setPlateColor(long plateColor) {
            this.plateColor = plateColor;
        }

        public int getAreaId() {
            return areaId;
        }

        public void setAreaId(int areaId) {
            this.areaId = areaId;
        }

        public String getLicensePlateNumber() {
            return licensePlateNumber;
        }

        public void setLicensePlateNumber(String licensePlateNumber) {
            this.licensePlateNumber = licensePlateNumber;
        }

        public String getInOutId() {
            return inOutId;
        }

        public void setInOutId(String inOutId) {
            this.inOutId = inOutId;
        }

        public String getChannelName() {
            return channelName;
        }

        public void setChannelName(String channelName) {
            this.channelName = channelName;
        }

        public String getFeaturesCode() {
            return featuresCode;
        }

        public void setFeaturesCode(String featuresCode) {
            this.featuresCode = featuresCode;
        }

        public int getChannelId() {
            return channelId;
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }

        public String getVehicleType() {
            return vehicleType;
        }

        public void setVehicleType(String vehicleType) {
            this.vehicleType = vehicleType;
        }

        public int getIsIn() {
            return isIn;
        }

        public void setIsIn(int isIn) {
            this.isIn = isIn;
        }
    }
}
