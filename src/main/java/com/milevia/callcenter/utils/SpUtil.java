/*
 * Stores the app's login, session, menu-permission, consent and settings values in the private
 * SharedPreferences file "sp_client". The constructor opens the file and creates one Editor that
 * every setter reuses. Each setter puts a single key and writes it at once, so no edits wait in
 * the editor between calls. Getters return a fixed default when a key was never written, and each
 * setter and getter pair must use the same key string to see each other's value.
 */
package com.milevia.callcenter.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SpUtil {

    private final static String SHARE_NAME = "sp_client";
    private SharedPreferences sp;
    /**
     * Shared by all setters. Every put is followed by a write, so each value is saved by the time
     * its setter returns.
     */
    private SharedPreferences.Editor editor;

    public SpUtil(Context context) {
        sp = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    // region USERID
    public void setUserId(String userId) {
        // commit writes synchronously on the calling thread. Its boolean result is dropped, so a
        // failed write goes unnoticed.
        editor.putString("USERID", userId).commit();
    }

    public String getUserId() {
        // The default is "-1" rather than an empty string, and it marks a user ID that was never
        // stored.
        return sp.getString("USERID", "-1");
    }
    // endregion

    // region USERNAME
    public void setUserName(String name) {
        editor.putString("USERNAME", name).commit();
    }

    public String getUserName() {
        // Like most text keys here, the user name defaults to an empty string, so an unset value
        // and one set to empty read the same.
        return sp.getString("USERNAME", "");
    }
    // endregion

    // region 密码
    public void setUserPwd(String pwd) {
        editor.putString("PASSWORD", pwd).commit();
    }

    public String getUserPwd() {
        return sp.getString("PASSWORD", "");
    }
    // endregion

    // region UID
    public void setUID(String uid) {
        editor.putString("UID", uid).commit();
    }

    public String getUID() {
        return sp.getString("UID", "");
    }
    // endregion

    // region LAST SIGN TIME
    public void setLastSignTime(long time) {
        editor.putLong("LAST_SIGN_TIME", time).commit();
    }

    public long getLastSignTime() {
        // Returns 0 when nothing was saved, so subtracting it from the current time gives the
        // whole current timestamp as the elapsed time.
        return sp.getLong("LAST_SIGN_TIME", 0);
    }
    // endregion

    // region roomId
    public void setRoomId(String roomId) {
        editor.putString("ROOMID", roomId).commit();
    }

    public String getRoomId() {
        return sp.getString("ROOMID", "");
    }
    // endregion

    // region isUp
    public void setIsUp(String isUp) {
        editor.putString("isUp", isUp).commit();
    }

    public String getIsUp() {
        // The flag is a string whose default is the text "false", not a boolean.
        return sp.getString("isUp", "false");
    }
    // endregion

    // region LAST ONCALL DATA
    public void setLastOnCallData(String data) {
        editor.putString("LAST_ONCALL_DATA", data).commit();
    }

    public String getLastOnCallData() {
        return sp.getString("LAST_ONCALL_DATA", "");
    }
    // endregion

    // region sessionId
    public void setSessionId(String sessionId) {
        editor.putString("SESSIONID", sessionId).commit();
    }

    public String getSessionId() {
        return sp.getString("SESSIONID", "");
    }
    // endregion

    // region session id 设置时间
    public void setSessionIdTime(long time) {
        editor.putLong("SET_SESSIONID_TIME", time).commit();
    }

    public long getSessionIdTime() {
        // Defaults to the current time, so before any session ID time is saved, now minus this
        // value is about 0 ms.
        return sp.getLong("SET_SESSIONID_TIME", System.currentTimeMillis());
    }
    // endregion

    public void setMenuAuth(Set<String> set) {
        // The set is stored as given under one key and replaces any earlier set.
        editor.putStringSet("MENU_AUTH_SET", set).commit();
    }

    public Set<String> getMenuAuth() {
        // Returns null, not an empty set, when nothing was saved, so callers must check for null.
        return sp.getStringSet("MENU_AUTH_SET", null);
    }

    public void setHasCPMenu(boolean hasCPMenu) {
        editor.putBoolean("hasCPMenu", hasCPMenu).commit();
    }

    public boolean hasCPMenu() {
        return sp.getBoolean("hasCPMenu", false);
    }

    public void setHasNewSaasMenu(boolean hasNewSaasMenu) {
        editor.putBoolean("hasNewSaasMenu", hasNewSaasMenu).commit();
    }

    public boolean hasNewSaasMenu() {
        return sp.getBoolean("hasNewSaasMenu", false);
    }

    public void setCall(boolean hasCall) {
        editor.putBoolean("setCall", hasCall).commit();
    }

    public boolean hasCall() {
        return sp.getBoolean("setCall", false);
    }

    public void setSignin(boolean hasSignin) {
        editor.putBoolean("setSignin", hasSignin).commit();
    }

    public boolean hasSignin() {
        return sp.getBoolean("setSignin", false);
    }

    // region NewVersion
    public void setNewVersion(int version) {
        editor.putInt("NEW_VERSION", version).commit();
    }

    public int getNewVersion() {
        // Defaults to 1 when no version has been saved.
        return sp.getInt("NEW_VERSION", 1);
    }
    // endregion

    // region setPrivacy
    public void setPrivacyVersion(int privacyVersion) {
        editor.putInt("setPrivacyVersion", privacyVersion).commit();
    }

    public int getPrivacyVersion() {
        // Also defaults to 1, the same default as NEW_VERSION.
        return sp.getInt("setPrivacyVersion", 1);
    }
    // endregion

    // region carParkName
    public void setcarParkName(String carParkName) {
        editor.putString("carParkName", carParkName).commit();
    }

    public String getcarParkName() {
        return sp.getString("carParkName", "");
    }

    public void setcarParkId(String carParkId) {
        editor.putString("carParkId", carParkId).commit();
    }

    public String getcarParkId() {
        return sp.getString("carParkId", "");
    }
    // endregion
    //getProvinceName
    public void setProvinceName(String ProvinceName) {
        editor.putString("setProvinceName", ProvinceName).commit();
    }

    public String getProvinceName() {
        return sp.getString("setProvinceName", "");
    }

    public void setIsShowFirstWord(String IsShowFirstWord) {
        editor.putString("setIsShowFirstWord", IsShowFirstWord).commit();
    }

    public String getIsShowFirstWord() {
        return sp.getString("setIsShowFirstWord", "");
    }

    //getFirst
    public void setFirst(boolean first) {
        editor.putBoolean("setFirst", first).commit();
    }

    public boolean getFirst() {
        // Defaults to true, so it reads as the first time until false is stored.
        return sp.getBoolean("setFirst", true);
    }

    //getAgree
    public void setAgree(boolean agree) {
        editor.putBoolean("setAgree", agree).commit();
    }

    public boolean getAgree() {
        return sp.getBoolean("setAgree", false);
    }
    //Reason

    public void setReason(String Reason) {
        editor.putString("setReason", Reason).commit();
    }

    public String getReason() {
        return sp.getString("setReason", "");
    }

    //OnclickTime
    public void setOnclickTime(long OnclickTime) {
        editor.putLong("OnclickTime", OnclickTime).commit();
    }

    public long getOnclickTime() {
        // Defaults to the current time, like getSessionIdTime, so an unset click time looks as if
        // it happened just now.
        return sp.getLong("OnclickTime", System.currentTimeMillis());
    }

    //isAllow
    public void setIsAllow(boolean isAllow) {
        editor.putBoolean("isAllow", isAllow).commit();
    }

    public boolean getIsAllow() {
        return sp.getBoolean("isAllow", false);
    }
    //setChecked

    public void setChecked(boolean checked) {
        editor.putBoolean("setChecked", checked).commit();
    }

    public boolean getChecked() {
        return sp.getBoolean("setChecked", false);
    }

    //  setSetting
    public void setSetting(int setting) {
        editor.putInt("setSetting", setting).commit();
    }

    public int getSetting() {
        // Defaults to 30 when no setting was saved.
        return sp.getInt("setSetting", 30);
    }

    // setCamera
    public void setCamera(boolean camera) {
        editor.putBoolean("setCamera", camera).commit();
    }

    public boolean getCamera() {
        return sp.getBoolean("setCamera", false);
    }

    // setTerminal
    public void setTerminal(String terminal) {
        editor.putString("setTerminal", terminal).commit();
    }

    public String getTerminal() {
        return sp.getString("setTerminal", "");
    }


    //region setShouldRequestNotificationPermission
    public void setShouldRequestNotificationPermission(boolean isShould){
        // Unlike the other setters, apply returns before the write reaches disk. The in-memory
        // value is visible to getters at once.
        editor.putBoolean("requestNotification",isShould).apply();
    }
    //默认为true
    public boolean isShouldRequestNotificationPermission(){
        return sp.getBoolean("requestNotification",true);
    }
    //endregion
    //region device token

    public void setDeviceToken(String deviceToken){
        editor.putString("deviceToken",deviceToken).commit();
    }

    public String getDeviceToken(){
        // Returns an empty string rather than null when no token was saved, so emptiness is the
        // test for an unset token.
        return sp.getString("deviceToken","");
    }
    //endregion
}
