/*
 * Carries the current park between native code and the web page as JSON, with all six values as
 * strings.
 */
package com.milevia.callcenter.beans;

/**
 * 当前车场，与H5页面之间以Gson的JSON传递，键名即字段名
 */
public class CarParkDataBean {

    private String carParkName;
    private String carParkId;
    /**
     * Field names are the JSON keys, including the spelling of disabeldSelect and the upper-case
     * UID, so renaming one breaks the exchange with the page.
     */
    private String disabeldSelect;
    private String UID;
    /**
     * Kept as a string, not a boolean, so whatever text the page sends or expects passes through
     * unchanged.
     */
    private String isShowFirstWord;
    private String provinceName;

    public String getCarParkName() {
        return carParkName;
    }

    public void setCarParkName(String carParkName) {
        this.carParkName = carParkName;
    }

    public String getCarParkId() {
        return carParkId;
    }

    public void setCarParkId(String carParkId) {
        this.carParkId = carParkId;
    }

    public String getDisabeldSelect() {
        return disabeldSelect;
    }

    public void setDisabeldSelect(String disabeldSelect) {
        this.disabeldSelect = disabeldSelect;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getIsShowFirstWord() {
        return isShowFirstWord;
    }

    public void setIsShowFirstWord(String isShowFirstWord) {
        this.isShowFirstWord = isShowFirstWord;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
