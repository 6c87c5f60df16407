/*
 * Constants shared across the app: SharedPreferences keys, numeric levels and codes, on/off state
 * strings, a storage path and broadcast intent actions. Interface fields are implicitly public
 * static final, so PrefsStore and App reach them as PrefKeys.X. The key strings are what gets
 * written to storage, so saved data is identified by their values, not by the constant names.
 */
package com.welrobex.meeting;

import android.os.Environment;

import java.io.File;

/**
 * 在sp中用到的Key
 */
public interface PrefKeys {
    /**
     * File name passed to getSharedPreferences in PrefsStore.initialize; changing it opens a
     * different, empty file.
     */
    String PREF_FILE_NAME = "welrobex";

    /**
     * Renaming a constant is harmless, but changing its string loses access to values already
     * saved under the old key.
     */
    String KEY_VERSION = "version";
    String KEY_LOGIN_BEAN = "LoginBean";
    String KEY_SYSTEM_VALUE_BEAN = "SystemValueBean";
    String KEY_USER_NO_PASSWORD = "UserNoPassword";
    String KEY_WELROBEX = "haohuiyikey";
    String KEY_ADDRESS_1 = "Address1";
    String KEY_ADDRESS_2 = "Address2";
    String KEY_DS_SZ_VER = "DsSzVer";
    String KEY_LOGIN_TYPE = "loginType";
    String KEY_SPEECH_PATTERNS = "SpeechPatterns";
    String KEY_SPEECH = "speech";
    String KEY_SERVER = "server";
    String KEY_USER_NAME = "userName";
    String KEY_USER_PWD = "userPwd";
    String KEY_CONF_ID = "confId";
    String KEY_MODE = "mode";
    String KEY_IS_AUTO_LOGIN = "isAutoLogin";
    String KEY_PUSH_TYPE = "PushType";
    String KEY_IM_SERVER_IP = "IMServerIp";
    String KEY_IM_PORT = "IMPort";
    String KEY_DEVICE_ID = "device_id";
    String KEY_BANNER_UPDATE = "bannerUptdate";
    String KEY_BUTTON_UPDATE = "buttonUpdate";
    String KEY_WEBRTC_EFFECT = "webrtcEffect";
    String KEY_VISUAL_EFFECT = "visualEffect";
    String KEY_VIDEO_BIT_RATE_AUTO = "VideoBitRateAuto";
    String KEY_NET_STATUS = "netStatus";
    String KEY_QUALITY = "Quality";
    String KEY_CALL_VOL = "callVol";
    String KEY_FRONT_VIDEO = "frontVideo";
    String KEY_FOLLOW = "follow";
    /**
     * Here the constant names and stored strings differ, e.g. KEY_MIC_STATE is stored as
     * "KEY_MIC", so match saved data by value.
     */
    String KEY_MIC_STATE = "KEY_MIC";
    String KEY_SPEAKER_SWITCH = "KEY_SPEAKER";
    String KEY_CAMERA_SWITCH = "KEY_CAMERA";
    String KEY_SAVE_IMAGE_PATH = "save_image_path";
    String KEY_CONF_APP_UNIQUE_ID = "conf_app_uniqueid";
    String KEY_CONF_NICK_NAME = "ConfNickName";// 会议姓名
    String KEY_CONF_PWD = "ConfPwd";// 会议密码
    String KEY_SAVE_USER_NAME = "saveUserName";// 保存用户姓名对应的Key
    String KEY_CUSTOM_SERVER = "CustomServer";
    String KEY_WEB_URL = "WebUrl";
    String KEY_WEB_URL_ADDRESS = "WebUrlAddress";
    String KEY_CONF_NO_PASSWORD = "ConfNoPassword";
    String KEY_CONF_SAVE_PASSWORD = "ConfSavePassword";
    String KEY_NOTIFICATION_SOUND_SWITCH = "KEY_NOTIFICATION_SOUND";
    String KEY_NOTIFICATION_ACCEPT_STATE = "KEY_NOTIFICATION_ACCEPT";

    /**
     * The levels skip 0: LEVEL_NONE is -1 and the rest run from 1 to 3.
     */
    int LEVEL_NONE = -1;
    int LEVEL_ONE = 1;
    int LEVEL_TWO = 2;
    int LEVEL_THREE = 3;

    String STATE_ON = "1";
    String STATE_OFF = "0";
    /**
     * State values are the strings "1" and "0", not booleans, and the default equals STATE_OFF.
     */
    String STATE_DEFAULT = STATE_OFF;

    int NUMBER_37 = 37;
    String EMPTY_TEXT = "";
    /**
     * Evaluated once when the interface is initialized. It ends with a separator, so file names
     * can be appended directly.
     */
    String APP_DIR_PATH = Environment.getExternalStorageDirectory() + File.separator + "welrobex" + File.separator;

    String DIR_NAME = "welrobex";
    String DEFAULT_USER_NAME = "NoName";
    String KEY_GUIDE_LEFT_SLIDE_DOC_SHOWN = "ShowGuideImmedLeftSlideDoc";
    String KEY_GUIDE_MEET_2019_CHAT_SHOWN = "ShowGuideMeet2019Chat";
    String KEY_GUIDE_MEET_2019_CLOSE_DOC_SHOWN = "ShowGuideMeet2019CloseDoc";

    /**
     * Intent actions must match exactly between the sender and any receiver's IntentFilter.
     */
    String ACTION_INVITE = "com.welrobex.action.ACTION_INVITE";
    String ACTION_REFUSE = "com.welrobex.action.ACTION_REFUSE";
    String ACTION_ACCEPT = "com.welrobex.action.ACTION_ACCEPT";
    String ACTION_USER_VIDEO_BROADCASTED_STATE = "com.welrobex.action.USER_VIDEO_BROAD_CASTED_STATE";
    String ACTION_PUSH_UPDATE_TOKEN = "com.welrobex.action.ACTION_PUSH_UPDATE_TOKEN";
    String ACTION_IM_BREAK = "com.welrobex.action.ACTION_IM_BREAK";
    String ACTION_UPDATE_CLICK = "com.welrobex.action.ACTION_UPDATE_CLICK";

    int CODE_FOUR = 4;
    int CODE_TWO = 2;
    int CODE_THREE = 3;
    int STATUS_FOUR = 4;
    int ROLE_FOUR = 4;
    int STATUS_FIVE = 5;
    int CODE_ONE = 1;
    int CODE_ZERO = 0;
    int CODE_MINUS_TWO = -2;

    /**
     * PrefsStore.checkSpVersion resets a negative stored value of this key to 0.
     */
    String KEY_SAVE_SP_VERSION = "SaveSPVersion";
    String KEY_IGNORE_VERSION_NUMBER = "KEY_IGNORE_VERSION_NO";
    String KEY_IGNORE_VERSION_CODE_VALUE = "KEY_IGNORE_VERSION_CODE";
    String KEY_SETTING_TIPS = "setting_tips";
    /**
     * App.onCreate reads this key with getInt, so a missing entry reads as 0 and keeps the
     * third-party SDKs from starting.
     */
    String KEY_READ_AGREEMENT_TIPS = "read_agreement_tips_";// 用户阅读协议
    String KEY_SHOW_OPENED_FREE_TRAFFIC_TIPS = "show_opened_free_traffic_tips_";
    String KEY_DONT_TIPS_OPEN_FREE_TRAFFIC = "dont_tips_open_free_traffic_";// 不显示开启免流量选择对话框
    String KEY_DONT_TIPS_MULTI_CONVERSATION = "dont_tips_multi_conversation";// 不显示多个会议选择对话框
    String KEY_DONT_TIPS_MEET_APPOINTMENT = "dont_tips_meet_appointment";// 不显示预约会议提示
    String KEY_DONT_TIPS_FLOW_RUN_OUT = "dont_tips_flow_run_out_";// 流量包不足时 是否显示对话框
}
