// Stand-in for the Honor push SDK's com.hihonor.push.sdk.HonorPushDataMsg (a data message).
package com.hihonor.push.sdk;

/**
 * Empty here, so there is no getData as in the SDK.
 */
public class HonorPushDataMsg {
}
