// Stand-in for HyperLPR3's com.hyperai.hyperlpr3.bean.Plate (one recognised plate).
package com.hyperai.hyperlpr3.bean;

public class Plate {
    private String code;
    private int type;

    public String getCode() {
        return code;
    }

    public int getType() {
        return type;
    }
}
