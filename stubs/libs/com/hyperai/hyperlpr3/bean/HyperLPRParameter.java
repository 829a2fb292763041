// Stand-in for HyperLPR3's com.hyperai.hyperlpr3.bean.HyperLPRParameter (recognizer settings).
package com.hyperai.hyperlpr3.bean;

public class HyperLPRParameter {
    private int detLevel;
    private int maxNum;
    private float recConfidenceThreshold;

    public HyperLPRParameter setDetLevel(int detLevel) {
        this.detLevel = detLevel;
        return this;
    }

    public HyperLPRParameter setMaxNum(int maxNum) {
        this.maxNum = maxNum;
        return this;
    }

    public HyperLPRParameter setRecConfidenceThreshold(float recConfidenceThreshold) {
        this.recConfidenceThreshold = recConfidenceThreshold;
        return this;
    }
}
