/*
 * Defines the int event codes that ConfManager puts under the "event" key of the Bundles it posts;
 * HandleChat sends STATE_CHAT and HandlePushMsg sends STATE_PUSH_MSG. The values run from 0 to 41
 * with no gaps or repeats. Receivers tell events apart only by this number, so a new code needs a
 * value not already used. Classes that implement the interface can use the names unqualified.
 */
package com.rensabex;

public interface ConfState {

    public static final int STATE_SERVER_DISCONNECT = 0;
    public static final int STATE_OBTAIN_CHAIR_FAILED = 1;
    public static final int STATE_USER_KICKOUT = 2;
    public static final int STATE_VIDEO_BROADCAST = 3;
    public static final int STATE_CONF_MODE = 4;
    public static final int STATE_CONF_LOCK = 5;
    public static final int STATE_CONF_TRANDATA = 6;
    public static final int STATE_CONF_RECVVIDEO = 7;
    public static final int STATE_CONF_AUDIOSTATUS = 8;
    public static final int STATE_CONF_PRIVATEDATA = 9;
    public static final int STATE_USER_PRIVATEDATA = 10;
    public static final int STATE_USER_MODIFYPWD = 11;
    public static final int STATE_USER_ADD = 12;
    public static final int STATE_USER_DEL = 13;
    public static final int STATE_USER_UPDATE = 14;
    public static final int STATE_USER_LEADINGSTATUS = 15;
    public static final int STATE_USER_TYPE = 16;
    public static final int STATE_USER_STATUS = 17;
    public static final int STATE_USER_BROADCASTED = 18;
    public static final int STATE_CHAT = 19;
    public static final int STATE_SCREEN_SHARE = 20;
    public static final int STATE_JOIN_PRIVATE_CHAT = 21;
    public static final int STATE_EXIT_PRIVATE_CHAT = 22;
    public static final int STATE_DISMISS_CONF = 23;
    public static final int STATE_CONF_CLAPPING = 24;
    public static final int STATE_INSERT_SPEEK = 25;
    public static final int STATE_REMOTE_INFO = 26;
    public static final int STATE_REMOTE_VIDEO_AUDIO_SET = 27;
    public static final int STATE_SUBCOMMAND_SYNCWNDLAYOUT = 28;
    public static final int STATE_REMOTE_VIDEO_AUDIO_GET_CALLBACK = 29;
    public static final int STATE_RESP_REMOTECONFIG = 30;

    public static final int STATE_CONF_LEAD = 31;
    /**
     * Its prefix differs from the others, but it sits in the same sequence, so 32 is taken like
     * any STATE_ value.
     */
    public static final int USERTYPE_TEMP_CHAIR_FAILED = 32;
    public static final int STATE_CTR_CAMERA = 33;
    public static final int STATE_CTR_CLOUD_TERRACE = 34;
    public static final int STATE_CONF_RECORD = 35;
    public static final int STATE_IM_INVUSERINFO = 36;
    public static final int STATE_CONF_LOGSTATUS = 37;        // 日志状态

    public static final int STATE_CONF_ACTIVETEST = 38;

    /**
     * Has the value 39, well apart from STATE_USER_PRIVATEDATA at 10; the two are separate events.
     */
    public static final int STATE_USER_PRIVATEDATA_2 = 39;    // 私有数据2
    public static final int STATE_AUTH_FAIL = 40;        // 鉴权失败

    public static final int STATE_PUSH_MSG = 41;    // 推送消息
}
