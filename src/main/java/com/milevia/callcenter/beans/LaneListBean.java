/*
 * Holds a park's device list with a status envelope. Each device has a type string and an untyped
 * map of extra values.
 */
package com.milevia.callcenter.beans;

import java.util.List;
import java.util.Map;

/**
 * 车场设备（通道）列表（GET_LANO_LIST）：{"message":{errorCode}, "data":[{equipmentType, externalObj:{lane_id, lane_name, mid, inOutType}}]}
 */
public class LaneListBean {

    private MessageBean message;
    private List<DataBean> data;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * 设备类型，车道相机为 access
         */
        private String equipmentType;
        /**
         * Kept as a map of Object, so keys such as lane_id, lane_name, mid and inOutType arrive
         * with whatever types the parser picks. Callers must convert each value and handle a
         * missing key, which yields null.
         */
        private Map<String, Object> externalObj;

        public String getEquipmentType() {
            return equipmentType;
        }

        public void setEquipmentType(String equipmentType) {
            this.equipmentType = equipmentType;
        }

        public Map<String, Object> getExternalObj() {
            return externalObj;
        }

        public void setExternalObj(Map<String, Object> externalObj) {
            this.externalObj = externalObj;
        }
    }
}
