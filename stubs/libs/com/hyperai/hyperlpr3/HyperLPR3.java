// Stand-in for HyperLPR3 (com.hyperai.hyperlpr3.HyperLPR3). The native recognizer is not
// available here: recognition finds no plate.
package com.hyperai.hyperlpr3;

import android.content.Context;

import com.hyperai.hyperlpr3.bean.HyperLPRParameter;
import com.hyperai.hyperlpr3.bean.Plate;

public class HyperLPR3 {

    /** Plate colour/kind by Plate.getType(). */
    public static final String[] PLATE_TYPE_MAPS = {"蓝牌", "黄牌单层", "白牌单层", "绿牌新能源", "黑牌港澳",
            "香港单层", "香港双层", "澳门单层", "澳门双层", "黄牌双层"};

    private static final HyperLPR3 INSTANCE = new HyperLPR3();

    public static HyperLPR3 getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores both arguments here, while HyperLPR3's init loads its recognition models with these
     * settings.
     */
    public void init(Context context, HyperLPRParameter parameter) {
    }

    /** Plates found in the frame (none here). */
    public Plate[] plateRecognition(byte[] buf, int height, int width, int rotation, int format) {
        return new Plate[0];
    }
}
