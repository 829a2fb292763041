// Stand-in for the ice plate SDK's com.ice.iceplate.ReconService licence calls. This device holds
// no licence, so both refuse with the SDK's code 276 (no local licence data file found).
package com.ice.iceplate;

import android.content.Context;

public class ReconService {

    public static final int ERR_NO_LICENCE_FILE = 276;

    /** Fills sn with the data serial number of a code-activated device; non-zero when there is none. */
    public static int getDataSN(byte[] sn) {
        return ERR_NO_LICENCE_FILE;
    }

    /** Checks the licence; 0 when authorized. */
    public static int IceVlprAuth(String devCode, Context context, int[] err) {
        if (err != null && err.length > 0) err[0] = ERR_NO_LICENCE_FILE;
        return ERR_NO_LICENCE_FILE;
    }
}
