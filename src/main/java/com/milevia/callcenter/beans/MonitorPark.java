/*
 * Describes a park by id and name plus a list of LaneData entries, each holding lane, camera and
 * stream details as Strings. Both classes implement Serializable, so an instance can go through
 * Java serialization as long as the List object passed to setLaneData is itself serializable.
 * There is no validation, and every reference reads null until set.
 */
package com.milevia.callcenter.beans;

import java.io.Serializable;
import java.util.List;

public class MonitorPark implements Serializable {

    private String parkId;
    private String parkName;
    /**
     * Returned and stored by reference, so edits made through getLaneData change this object's
     * list.
     */
    private List<LaneData> laneData;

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

    public List<LaneData> getLaneData() {
        return laneData;
    }

    public void setLaneData(List<LaneData> laneData) {
        this.laneData = laneData;
    }

    /**
     * Static nested class, so a LaneData can exist without a MonitorPark and is serialized with
     * its own fields only.
     */
    public static class LaneData implements Serializable{
        private String mid;
        private String laneId;
        private String cameraSeriesNo;
        private String seriesNo;
        private String laneName;
        private String coverPath;
        private String liveUrl;
        private String nodeId;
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

        public String getSeriesNo() {
            return seriesNo;
        }

        public void setSeriesNo(String seriesNo) {
            this.seriesNo = seriesNo;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getLiveUrl() {
            return liveUrl;
        }

        public void setLiveUrl(String liveUrl) {
            this.liveUrl = liveUrl;
        }

        public String getCameraSeriesNo() {
            return cameraSeriesNo;
        }

        public void setCameraSeriesNo(String cameraSeriesNo) {
            this.cameraSeriesNo = cameraSeriesNo;
        }


        public String getCoverPath() {
            return coverPath;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public String getNodeId() {
            return nodeId;
        }

        public void setNodeId(String nodeId) {
            this.nodeId = nodeId;
        }

        /**
         * Declared after the accessors but still an ordinary instance field; the accessor names
         * getCamera_type and setCamera_type repeat its underscore form.
         */
        private String camera_type;

        public String getCamera_type() {
            return camera_type;
        }

        public void setCamera_type(String camera_type) {
            this.camera_type = camera_type;
        }
    }
}
