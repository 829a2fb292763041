/*
 * Holds the logged-in user's id, login name and nickname; App keeps one instance, set through
 * setUserBean.
 */
package com.milevia.callcenter.beans;

/**
 * 用户信息（GET_USER_AUTH）：{"resultObj":{id, userName, userNickname}}
 */
public class UserBean {

    private ResultObjBean resultObj;

    public ResultObjBean getResultObj() {
        return resultObj;
    }

    public void setResultObj(ResultObjBean resultObj) {
        this.resultObj = resultObj;
    }

    public static class ResultObjBean {
        /**
         * An int, so a missing id shows up as 0 rather than null.
         */
        private int id;
        private String userName;
        private String userNickname;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public void setUserNickname(String userNickname) {
            this.userNickname = userNickname;
        }
    }
}
