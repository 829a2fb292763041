/*
 * Carries a message and a plate string; the constructor sets both, and no setter can change them
 * later.
 */
package com.milevia.callcenter.beans;

public class PlateEvent {
    public PlateEvent(String msg,String plate) {
        strMsg = msg;
        this.plate = plate;
    }
    private String strMsg;

    private String plate;

    public String getStrMsg() {
        return strMsg;
    }
    public String getPlate() {
        return plate;
    }
}
