/*
 * Holds one page of discount records with a success flag, a MessageBean and paging figures, all as
 * plain mutable fields behind getters and setters. No method validates, converts or cross-checks
 * values, so callers may set fields in any order and must interpret the strings themselves; unset
 * references read null, ints read 0 and success reads false.
 */
package com.milevia.callcenter.beans;

import java.util.List;

public class DiscountBean {
    /**
     * A String, unlike totalRows, so a page such as "2" is not parsed here; callers must convert
     * it before doing any arithmetic with it.
     */
    private String curPage;
    /**
     * Null until set; nothing ties it to success, so a true success flag can sit beside a
     * MessageBean with a nonzero errorCode.
     */
    private MessageBean message;
    private String pageSize;
    private boolean success;
    /**
     * An int while pageSize is a String: a caller deriving a page count from totalRows 45 and
     * pageSize "20" must first turn "20" into 20 before it can get three pages.
     */
    private int totalRows;
    /**
     * The setter stores the given list and the getter returns that same reference, so changes made
     * through either are shared; it stays null until set.
     */
    private List<DataBean> data;

    public String getCurPage() {
        return curPage;
    }

    public void setCurPage(String curPage) {
        this.curPage = curPage;
    }

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public String getPageSize() {
        return pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * errorCode reads 0 until it is set, which cannot be told apart from an explicit 0.
     */
    public static class MessageBean {
        private int errorCode;
        private String errorDsc;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public String getErrorDsc() {
            return errorDsc;
        }

        public void setErrorDsc(String errorDsc) {
            this.errorDsc = errorDsc;
        }
    }

    /**
     * One discount row whose values are kept exactly as given; only discountKind and isDelete are
     * ints, while the amounts and times are Strings.
     */
    public static class DataBean {
        private String actionType;
        private String carParkId;
        private String carParkName;
        /**
         * These per-row curPage and pageSize fields are separate from the outer fields of the same
         * name, and nothing copies values between them.
         */
        private String curPage;
        private String dataSource;
        /**
         * discount and discountAmount are both Strings and independent of each other, so setting
         * one leaves the other as it was.
         */
        private String discount;
        private String discountAmount;
        /**
         * The number in discountKind and the text in discountKindName are set separately, and no
         * method keeps them matching.
         */
        private int discountKind;
        private String discountKindName;
        private String discountName;
        private String discountNo;
        private String discountNoName;
        /**
         * discountTime and eventTime are Strings, so no date parsing or ordering check happens
         * here.
         */
        private String discountTime;
        private String eventTime;
        /**
         * isAuth is a String that reads null until set, while isDelete below is an int that reads
         * 0.
         */
        private String isAuth;
        private int isDelete;
        private String pageSize;
        private String remarks;
        private String sourceId;
        private String status;
        private String versionNum;
        /**
         * Accessors follow in an order unrelated to the field declarations; each getter simply
         * returns its field and each setter overwrites it.
         */
        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }
        public String getDiscountNoName() {
            return discountNoName;
        }

        public void setDiscountNoName(String discountNoName) {
            this.discountNoName = discountNoName;
        }
        public String getDiscountNo() {
            return discountNo;
        }

        public void setDiscountNo(String discountNo) {
            this.discountNo = discountNo;
        }
        public String getCarParkName() {
            return carParkName;
        }

        public void setCarParkName(String carParkName) {
            this.carParkName = carParkName;
        }

        public String getDiscountKindName() {
            return discountKindName;
        }

        public void setDiscountKindName(String discountKindName) {
            this.discountKindName = discountKindName;
        }
        public String getCarParkId() {
            return carParkId;
        }


        public void setCarParkId(String carParkId) {
            this.carParkId = carParkId;
        }

        public int getIsDelete() {
            return isDelete;
        }

        public void setIsDelete(int isDelete) {
            this.isDelete = isDelete;
        }

        public String getVersionNum() {
            return versionNum;
        }

        public void setVersionNum(String versionNum) {
            this.versionNum = versionNum;
        }


        public int getDiscountKind() {
            return discountKind;
        }

        public void setDiscountKind(int discountKind) {
            this.discountKind = discountKind;
        }

        public String getDiscount() {
            return discount;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public String getDiscountAmount() {
            return discountAmount;
        }

        public void setDiscountAmount(String discountAmount) {
            this.discountAmount = discountAmount;
        }

        public String getPageSize() {
            return pageSize;
        }

        public void setPageSize(String pageSize) {
            this.pageSize = pageSize;
        }

        public String getDiscountTime() {
            return discountTime;
        }

        public void setDiscountTime(String discountTime) {
            this.discountTime = discountTime;
        }

        public String getActionType() {
            return actionType;
        }

        public void setActionType(String actionType) {
            this.actionType = actionType;
        }

        public String getDiscountName() {
            return discountName;
        }

        public void setDiscountName(String discountName) {
            this.discountName = discountName;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(String isAuth) {
            this.isAuth = isAuth;
        }

        public String getCurPage() {
            return curPage;
        }

        public void setCurPage(String curPage) {
            this.curPage = curPage;
        }

        public String getEventTime() {
            return eventTime;
        }

        public void setEventTime(String eventTime) {
            this.eventTime = eventTime;
        }

        public String getDataSource() {
            return dataSource;
        }

        public void setDataSource(String dataSource) {
            this.dataSource = dataSource;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
