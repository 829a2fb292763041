/*
 * One node of a device tree. A node nests by holding its own type in childList, so a whole tree is
 * read as nested objects of this class. Each node carries a type string, an id and one
 * ExternalObjBean with camera, lane and park details. Every value is a string, nothing sets
 * defaults, and any key absent from a node's JSON leaves the matching field null.
 */
package com.milevia.callcenter.beans;

import java.util.List;

/**
 * 设备树节点：childList为null的是叶子，nodeType 4100 为摄像头；externalObj 为节点的扩展信息
 */
public class ParkBeanItem {

    /**
     * A walker recurses into childList and must check for null before iterating, since leaves
     * carry null rather than an empty list.
     */
    private List<ParkBeanItem> childList;
    /**
     * A string, so node types are compared as text, not as numbers.
     */
    private String nodeType;
    private String nodeId;
    private ExternalObjBean externalObj;

    public List<ParkBeanItem> getChildList() {
        return childList;
    }

    public void setChildList(List<ParkBeanItem> childList) {
        this.childList = childList;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public ExternalObjBean getExternalObj() {
        return externalObj;
    }

    public void setExternalObj(ExternalObjBean externalObj) {
        this.externalObj = externalObj;
    }

    /**
     * Extra details of a node. The snake_case field names are the keys from the answer and must
     * stay as spelled. Any key a node lacks leaves its field null, so callers check each value
     * they use.
     */
    public static class ExternalObjBean {
        private String series_no;
        private String camera_type;
        private String rtmp;
        private String lane_name;
        private String lane_id;
        private String mid;
        private String car_park_id;
        private String car_park_name;

        public String getSeries_no() {
            return series_no;
        }

        public void setSeries_no(String series_no) {
            this.series_no = series_no;
        }

        public String getCamera_type() {
            return camera_type;
        }

        public void setCamera_type(String camera_type) {
            this.camera_type = camera_type;
        }

        public String getRtmp() {
            return rtmp;
        }

        public void setRtmp(String rtmp) {
            this.rtmp = rtmp;
        }

        public String getLane_name() {
            return lane_name;
        }

        public void setLane_name(String lane_name) {
            this.lane_name = lane_name;
        }

        public String getLane_id() {
            return lane_id;
        }

        public void setLane_id(String lane_id) {
            this.lane_id = lane_id;
        }

        public String getMid() {
            return mid;
        }

        public void setMid(String mid) {
            this.mid = mid;
        }

        public String getCar_park_id() {
            return car_park_id;
        }

        public void setCar_park_id(String car_park_id) {
            this.car_park_id = car_park_id;
        }

        public String getCar_park_name() {
            return car_park_name;
        }

        public void setCar_park_name(String car_park_name) {
            this.car_park_name = car_park_name;
        }
    }
}
