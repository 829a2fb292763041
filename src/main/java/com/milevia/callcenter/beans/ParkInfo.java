/*
 * Describes a park by id, name and province, a display flag, and a list of LaneInfo entries that
 * each name a lane and its inOrOutType. Both classes are Serializable plain data holders; the list
 * is shared by reference and every field reads null until set.
 */
package com.milevia.callcenter.beans;

import java.io.Serializable;
import java.util.List;

public class ParkInfo implements Serializable{
    private String parkId;
    private String parkName;
    private String provinceName;
    /**
     * Stored as a String rather than a boolean, so callers compare its text; null means it was
     * never set.
     */
    private String isShowFirstWord;
    private List<LaneInfo> laneList;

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

    public String getParkName() {
        return parkName;
    }

    public void setParkName(String parkName) {
        this.parkName = parkName;
    }

    public String getParkId() {
        return parkId;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public List<LaneInfo> getLaneList() {
        return laneList;
    }

    public void setLaneList(List<LaneInfo> laneList) {
        this.laneList = laneList;
    }

    /**
     * Static nested and Serializable; inOrOutType is free text here, with no check on which values
     * it may hold.
     */
    public static class LaneInfo implements Serializable{
        private String mid;
        private String laneId;
        private String laneName;
        private String inOrOutType;

        public String getLaneName() {
            return laneName;
        }

        public void setLaneName(String laneName) {
            this.laneName = laneName;
        }

        public String getLaneId() {
            return laneId;
        }

        public void setLaneId(String laneId) {
            this.laneId = laneId;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getInOrOutType() {
            return inOrOutType;
        }

        public void setInOrOutType(String inOrOutType) {
            this.inOrOutType = inOrOutType;
        }
    }
}
