/*
 * Holds the fee answer for one car: a status envelope, the entry time and three amounts.
 */
package com.milevia.callcenter.beans;

/**
 * 缴费信息（GET_PAY_INFO）：{"message":{errorCode}, "data":{enterTime, receivedAmount, discountedAmount, actualAmount}}，金额单位为分
 */
public class PayInfo {

    private MessageBean message;
    private DataBean data;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The entry time stays a string as received.
         */
        private String enterTime;
        /**
         * Amounts are whole ints in fen, so 1250 means 12.50 yuan. A missing key leaves 0, which
         * cannot be told apart from a real zero amount.
         */
        private int receivedAmount;
        private int discountedAmount;
        private int actualAmount;

        public String getEnterTime() {
            return enterTime;
        }

        public void setEnterTime(String enterTime) {
            this.enterTime = enterTime;
        }

        public int getReceivedAmount() {
            return receivedAmount;
        }

        public void setReceivedAmount(int receivedAmount) {
            this.receivedAmount = receivedAmount;
        }

        public int getDiscountedAmount() {
            return discountedAmount;
        }

        public void setDiscountedAmount(int discountedAmount) {
            this.discountedAmount = discountedAmount;
        }

        public int getActualAmount() {
            return actualAmount;
        }

        public void setActualAmount(int actualAmount) {
            this.actualAmount = actualAmount;
        }
    }
}
