// Stand-in for HMS Push's com.huawei.hms.push.RemoteMessage (a data message).
package com.huawei.hms.push;

/**
 * Empty here, while HMS's RemoteMessage has getters such as getData.
 */
public class RemoteMessage {
}
