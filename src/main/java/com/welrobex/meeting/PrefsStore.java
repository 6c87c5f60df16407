/*
 * Wraps one SharedPreferences file, named by PrefKeys.PREF_FILE_NAME, behind a static singleton.
 * initialize must run before getInstance, which otherwise returns null; it opens the file, keeps
 * one shared editor and creates the instance. Each put method writes one key and commits
 * synchronously. Typed getters fall back to fixed defaults when a key is absent. Helpers such as
 * saveLoginInfo and getPushType map domain values onto PrefKeys keys.
 */
package com.welrobex.meeting;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    private static final int DEFAULT_VALUE = 0;
    /**
     * All state is static, so it is shared by every reference to the instance. Calling initialize
     * again replaces prefs, editor and the instance, and older references keep working through the
     * new fields.
     */
    private static SharedPreferences prefs = null;
    /**
     * One editor serves all puts, so each commit also writes anything else staged on this editor.
     */
    private static SharedPreferences.Editor editor;
    private static PrefsStore instance = null;

    public static void initialize(Context context) {
        prefs = context.getSharedPreferences(PrefKeys.PREF_FILE_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
        instance = new PrefsStore();
    }

    public static PrefsStore getInstance() {
        return instance;
    }

    private PrefsStore() {
    }

    /**
     * A missing key reads as 0, so only a stored negative version is reset to 0; values of 0 and
     * above are left alone.
     */
    private void checkSpVersion() {
        if (getIntOrDefault(PrefKeys.KEY_SAVE_SP_VERSION, 0) < 0) {
            putInt(PrefKeys.KEY_SAVE_SP_VERSION, 0);
        }
    }

    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    /**
     * commit writes to storage on the calling thread before returning, and its boolean result is
     * not passed back to the caller.
     */
    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * An absent key gives 0 through DEFAULT_VALUE; a key stored with another type throws
     * ClassCastException.
     */
    public int getInt(String key) {
        return prefs.getInt(key, DEFAULT_VALUE);
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    public int getIntOrDefault(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key) {
        return prefs.getString(key, PrefKeys.EMPTY_TEXT);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent, unlike isAutoLogin and getSpeechPatterns, which
     * default to false.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, true);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getLoginType() {
        return getIntOrDefault(PrefKeys.KEY_LOGIN_TYPE, 0);
    }

    public void setLoginType(int loginType) {
        putInt(PrefKeys.KEY_LOGIN_TYPE, loginType);
    }

    //读取SpeechPatterns设置
    public boolean getSpeechPatterns() {
        return getBooleanOrDefault(PrefKeys.KEY_SPEECH_PATTERNS, false);
    }

    //保存SpeechPatterns设置
    public void setSpeechPatterns(boolean isSpeechPatterns) {
        putBoolean(PrefKeys.KEY_SPEECH_PATTERNS, isSpeechPatterns);
    }


    /**
     * Each put commits separately, so the five values are written as five commits rather than one
     * batch.
     */
    public void saveLoginInfo(String server, String userName, String userPwd, int confId, int mode) {
        putString(PrefKeys.KEY_SERVER, server);
        putString(PrefKeys.KEY_USER_NAME, userName);
        putString(PrefKeys.KEY_USER_PWD, userPwd);
        putInt(PrefKeys.KEY_CONF_ID, confId);
        putInt(PrefKeys.KEY_MODE, mode);
    }

    // 登出时清除密码和会议号，保留服务器和用户名
    public void setLoginInfo(String userPwd, int confId) {
        putString(PrefKeys.KEY_USER_PWD, userPwd);
        putInt(PrefKeys.KEY_CONF_ID, confId);
    }

    public String getServer() {
        return getString(PrefKeys.KEY_SERVER);
    }

    public String getUserName() {
        return getString(PrefKeys.KEY_USER_NAME);
    }

    public String getUserPwd() {
        return getString(PrefKeys.KEY_USER_PWD);
    }

    /**
     * Returns 0 when never saved, which cannot be told apart from a saved conference id of 0.
     */
    public int getConfId() {
        return getInt(PrefKeys.KEY_CONF_ID);
    }

    public int getMode() {
        return getInt(PrefKeys.KEY_MODE);
    }

    public void setAutoLogin(boolean autoLogin) {
        putBoolean(PrefKeys.KEY_IS_AUTO_LOGIN, autoLogin);
    }

    public boolean isAutoLogin() {
        return getBooleanOrDefault(PrefKeys.KEY_IS_AUTO_LOGIN, false);
    }

    /**
     * Defaults to -1, so callers can tell an unset push type from a stored 0.
     */
    public int getPushType() {
        return getIntOrDefault(PrefKeys.KEY_PUSH_TYPE, -1);
    }

    public void setPushType(int pushType) {
        putInt(PrefKeys.KEY_PUSH_TYPE, pushType);
    }

    /**
     * The IP and port are committed separately; getImPort returns 0 if no port was ever saved.
     */
    public void saveImServer(String ip, int port) {
        putString(PrefKeys.KEY_IM_SERVER_IP, ip);
        putInt(PrefKeys.KEY_IM_PORT, port);
    }

    public String getImServerIp() {
        return getString(PrefKeys.KEY_IM_SERVER_IP);
    }

    public int getImPort() {
        return getInt(PrefKeys.KEY_IM_PORT);
    }

    public void setDeviceId(String deviceId) {
        putString(PrefKeys.KEY_DEVICE_ID, deviceId);
    }

    public String getDeviceId() {
        return getString(PrefKeys.KEY_DEVICE_ID);
    }

    public String getBannerUpdate() {
        return getString(PrefKeys.KEY_BANNER_UPDATE);
    }

    public String getButtonUpdate() {
        return getString(PrefKeys.KEY_BUTTON_UPDATE);
    }

    public void setBannerUpdate(String version) {
        putString(PrefKeys.KEY_BANNER_UPDATE, version);
    }

    public void setButtonUpdate(String version) {
        putString(PrefKeys.KEY_BUTTON_UPDATE, version);
    }
}
