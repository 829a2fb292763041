// Stand-in for the JPush SDK's cn.jpush.android.api.NotificationMessage (a notification push).
package cn.jpush.android.api;

/**
 * Empty here; the SDK's notification message carries its title, content and extras.
 */
public class NotificationMessage {
}
