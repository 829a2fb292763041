// Stand-in for the Xiaomi push SDK's com.xiaomi.mipush.sdk.MiPushMessage (a pushed message).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Xiaomi's class, this one carries only the extra map.
 */
public class MiPushMessage implements Serializable {

    private final Map<String, String> extra = new HashMap<>();

    public Map<String, String> getExtra() {
        return extra;
    }
}
