/*
 * Holds the list of in-park plate corrections and makes each entry Parcelable so it can travel in
 * an Intent or Bundle. Each entry pairs the park's own plate reading with the cloud reading, plus
 * park, image, time, id and reliability values. The Parcel constructor and writeToParcel must move
 * the same fields in the same order.
 */
package com.milevia.callcenter.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 场内二次纠牌列表（GET_CORRECT_LIST）：{"data":[{car_park_name, img_path, in_time, plate_no, cloud_plate_no, uid, car_park_id, reliability}]}。
 * DataBean 为 Parcelable，经 Intent/Bundle 传给 InParkActivity 和 CorrectFragment。
 */
public class TwiceCorrectBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Parcelable {
        private String car_park_name;
        private String img_path;
        private String in_time;
        /**
         * 线下（车场）识别的车牌
         */
        private String plate_no;
        /**
         * 云端识别的车牌
         */
        private String cloud_plate_no;
        private String uid;
        private String car_park_id;
        /**
         * An int, so a missing value reads as 0.
         */
        private int reliability;

        /**
         * Needed besides the Parcel constructor so parsers and other code can create empty
         * entries.
         */
        public DataBean() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: seven strings, then reliability as an
         * int, and a null string written there reads back as null. A new field must go at the same
         * position in both methods, or every later value shifts.
         */
        protected DataBean(Parcel in) {
            car_park_name = in.readString();
            img_path = in.readString();
            in_time = in.readString();
            plate_no = in.readString();
            cloud_plate_no = in.readString();
            uid = in.readString();
            car_park_id = in.readString();
            reliability = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(car_park_name);
            dest.writeString(img_path);
            dest.writeString(in_time);
            dest.writeString(plate_no);
            dest.writeString(cloud_plate_no);
            dest.writeString(uid);
            dest.writeString(car_park_id);
            dest.writeInt(reliability);
        }

        @Override
        public int describeContents() {
            // 0 because an entry holds no file descriptors.
            return 0;
        }

        /**
         * Parcelable rebuilds entries through this public static field named CREATOR, so its name
         * and type must stay as they are.
         */
        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel in) {
                return new DataBean(in);
            }

            @Override
            public DataBean[] newArray(int size) {
                // The framework fills this array; its slots start out null.
                return new DataBean[size];
            }
        };

        public String getCar_park_name() {
            return car_park_name;
        }

        public void setCar_park_name(String car_park_name) {
            this.car_park_name = car_park_name;
        }

        public String getImg_path() {
            return img_path;
        }

        public void setImg_path(String img_path) {
            this.img_path = img_path;
        }

        public String getIn_time() {
            return in_time;
        }

        public void setIn_time(String in_time) {
            this.in_time = in_time;
        }

        public String getPlate_no() {
            return plate_no;
        }

        public void setPlate_no(String plate_no) {
            this.plate_no = plate_no;
        }

        public String getCloud_plate_no() {
            return cloud_plate_no;
        }

        public void setCloud_plate_no(String cloud_plate_no) {
            this.cloud_plate_no = cloud_plate_no;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCar_park_id() {
            return car_park_id;
        }

        public void setCar_park_id(String car_park_id) {
            this.car_park_id = car_park_id;
        }

        public int getReliability() {
            return reliability;
        }

        public void setReliability(int reliability) {
            this.reliability = reliability;
        }
    }
}
