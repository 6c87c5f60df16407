/*
 * Wraps a native conference engine. Loading the class loads its native libraries, the constructor
 * asks the native side to create an instance, and most methods are native calls. The native handle
 * lives in mInstance; only native code can make it nonzero, because the Java code here assigns it
 * nothing but 0. HandleChat and HandlePushMsg copy incoming messages into a Bundle and post one
 * Message per registered handler. A few wrappers hash one argument with FileMd5Util before calling
 * the matching native method, and finalize runs Destory on a new thread.
 */
package com.rensabex;

import android.os.Bundle;
import android.os.Message;

import com.alvanex.FileMd5Util;
import com.control.conferenceMng.IMServerInfo;
import com.belmezo.videocore.CameraPreviewParams;

public class ConfManager extends EventManager {
    /**
     * Set once by the constructor and cleared by finalize. False means Create failed or left no
     * handle.
     */
    private boolean mIsInitialized = false;

    private int mInstance = 0;
    public static final int MAX_VIDEOCAP_COUNT = 8;
    public byte bManager;
    public ConferenceInfo mConfArray[] = null;
    public ConferenceInfo mConfInfo = null;

    /**
     * Static, so it is shared by all instances; finalize sets it to null.
     */
    private static ConfManager sInstance = null;

    @Override
    public void finalize() throws Throwable {
        // The guard makes teardown run at most once per object. Destory runs on its own thread, so
        // finalize returns without waiting for it. The handle is zeroed there once Destory has
        // used it; the other fields are reset right after the thread starts.
        if (mIsInitialized) {
            // The anonymous Runnable holds a reference to this object, so the object stays
            // reachable until Destory finishes on the new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Destory();
                    mInstance = 0;
                }
            }).start();
            mIsInitialized = false;
            sInstance = null;
        }

        // Runs whether or not teardown was started.
        super.finalize();
    }

    public ConfManager() {
        // Create runs first, so the handle check reads whatever Create stored. Either a false
        // return or a zero handle leaves the object uninitialized, and finalize then skips
        // Destory.
        mIsInitialized = Create() && mInstance != 0;
    }

    static {
        // These libraries load in this order during class initialization, before any constructor
        // or static native here can run. A missing library makes System.loadLibrary throw
        // UnsatisfiedLinkError, and class initialization fails.
        System.loadLibrary("crypto_1_0_0");
        System.loadLibrary("ssl_1_0_0");
        System.loadLibrary("curl");
        System.loadLibrary("x264");
        System.loadLibrary("yuv");
        System.loadLibrary("webrtc");
        System.loadLibrary("iconv");
        System.loadLibrary("HWNetPack");
        System.loadLibrary("HWLicso");
        System.loadLibrary("AudioCoder");
        System.loadLibrary("HW_H265dec_Andr");
        System.loadLibrary("Dec265ForSoft");
        System.loadLibrary("VideoCoder");
        System.loadLibrary("VideoCore");
        System.loadLibrary("VideoMeeting");
    }

    /**
     * Returns 0 when creation left no handle, or after the teardown thread has run Destory.
     */
    public int GetHandle() {
        return mInstance;
    }

    public void HandleChat(int from, int to, String str) {
        // Holds the inherited lock while walking mEventHandler. Each handler gets its own pooled
        // Message, but all of them carry the same Bundle instance.
        synchronized (lock) {
            Bundle data = new Bundle();
            data.putInt("event", ConfState.STATE_CHAT);
            // param1 to param4 are fixed at 0 here. Receivers read the sender, target and text
            // from the from, to and message keys.
            data.putInt("param1", 0);
            data.putInt("param2", 0);
            data.putInt("param3", 0);
            data.putInt("param4", 0);
            data.putInt("from", from);
            data.putInt("to", to);
            data.putString("message", str);
            for (int i = 0; i < mEventHandler.size(); i++) {
                Message msg = Message.obtain();
                msg.setData(data);
                mEventHandler.get(i).sendMessage(msg);
            }
        }
    }

    // 推送消息
    public void HandlePushMsg(int from, int to, String str) {
        // Same as HandleChat except the event code is STATE_PUSH_MSG, so receivers tell the two
        // apart only by the event value.
        synchronized (lock) {
            Bundle data = new Bundle();
            data.putInt("event", ConfState.STATE_PUSH_MSG);
            data.putInt("param1", 0);
            data.putInt("param2", 0);
            data.putInt("param3", 0);
            data.putInt("param4", 0);
            data.putInt("from", from);
            data.putInt("to", to);
            data.putString("message", str);
            for (int i = 0; i < mEventHandler.size(); i++) {
                Message msg = Message.obtain();
                msg.setData(data);
                mEventHandler.get(i).sendMessage(msg);
            }
        }
    }

    public int RefershConfList(String DispName, String ServerIP, int ServerPort,
                               String Token, short ServerMode, short AuthType) {
        // Calls the native overload with Md5 false and the arguments unchanged.
        return RefershConfList(DispName, ServerIP, ServerPort,
                Token, ServerMode, AuthType, false);
    }

    public int RefershConfListMd5(String DispName, String ServerIP, int ServerPort,
                                  String Token, short ServerMode, short AuthType) {
        // Replaces ServerIP with FileMd5Util.getMd5 of it and sets Md5 true; the other arguments
        // pass through as given.
        return RefershConfList(DispName, FileMd5Util.getMd5(ServerIP), ServerPort,
                Token, ServerMode, AuthType, true);
    }

    public int RefershConfListV36Md5(String ConfID, String ClientVer, int Language,
                                     String SdkVer, short DataType, short AuthType) {
        // Here the hashed argument is ClientVer, the second one, and Md5 is set true.
        return RefershConfListV36(ConfID, FileMd5Util.getMd5(ClientVer), Language,
                SdkVer, DataType, AuthType, true);
    }

    public int LoginConfMd5(String DispName, String NickName, int UserRight,
                            String ConfPwd, short LoginType, short isCreator, short partMode) {
        // Only NickName is hashed. LoginConf has no Md5 flag, so the native side receives no sign
        // that hashing happened.
        return LoginConf(DispName, FileMd5Util.getMd5(NickName), UserRight, ConfPwd,
                LoginType, isCreator, partMode);
    }

    public static String getGradeVideoSize() {
        return CameraPreviewParams.getGradeVideoSize();
    }

    /**
     * Static natives need no instance. Calling one still triggers the static initializer first, so
     * the libraries are loaded before it runs.
     */
    public static native void setOpenLog(byte boolRecLog);

    public static native int checkAuth();

    public static native void SetUseUtf8(boolean bUse);

    // 在此设置已签约账号的配置
    public static native void SetUseWoAgent(boolean bUse);

    public static native void SetWoAppKey(String key, String appid);

    public static native void SetWoWhiteList(String addresses[]);

    public static native void SetWoAgentTcpAddress(String address, int port);

    public static native void SetWoPhone(String phone);

    /**
     * Called only by the constructor here; its result together with mInstance decides
     * mIsInitialized.
     */
    public native boolean Create();

    /**
     * Here it is called only from the thread that finalize starts.
     */
    public native void Destory();

    // 以下是Server 接口
    public native int LoginConf(String DispName, String NickName, int UserRight,
                                String ConfPwd, short LoginType, short isCreator, short partMode);

    public native void LogoutConf();

    // 以下是Required Method

    public native int RefershConfList(String DispName, String ServerIP, int ServerPort,
                                      String Token, short ServerMode, short AuthType, boolean Md5);

    public native int RefershConfListV36(String ConfID, String ClientVer, int Language,
                                         String SdkVer, short DataType, short AuthType, boolean Md5);

    public native int KickUser(short mode, short total, String content);

    // 以下是Support Method
    // RequestSpeek

    public native boolean RequestSpeek(boolean echo);

    public native boolean RequestAbandonLeading();

    public native boolean RequestObtainLeading();

    public native void RequestAwardSpeek(int nLeadingId, short times);

    public native void RequestAwardLeading(short times, boolean status);

    public native boolean RequestRecvVideo(int allow);

    public native void RequestBroadcastVideo(int userId, short status);

    public native void RequestConfActive(int param1, int param2);

    public native boolean RequestConfClapping(int param1, int param2, int param3);

    public native void RequestSetSigned();

    public native boolean RequestTransmitData(int uidlen, int userlen, int uInterruptLen,
                                              short userid[], int CmdType, int CmdSubType, int DataLen);

    // ModifyUserPassword
    public native boolean RequestModifyUserPassword(String nickname, String oldpwd,
                                                    String newpwd);

    // SetTempChairman
    public native boolean SetTempChairmain(int userid, boolean allow);

    // SetScreenRecvCommand
    public native boolean SetScreenRecvCommand(int mode, boolean command, int userId,
                                               int userId2);

    // SetMediaRecvCommand
    public native boolean SetMediaRecvCommand(int AudioOrVideo, boolean Accept,
                                              int SubCommand, int Flag, int Flag2, int uid);

    // RequestDisConf
    public native int DismissConf();

    // RequestMediaIFRAME
    public native boolean RequestGetScreenIFrame(int SrcUserId, int Type);

    // RequestTempChairman
    public native boolean RequestObtainChair(String pwd);

    // RequestAbTempChairman
    public native boolean RequestAbandonChair();

    // 插话
    public native void RequestInterpose(boolean bAddSpeeker);

    // User Data
    public native UserInfo GetOneUser(int userid);

    public native int GetUserCount();

    public native boolean GetRemoteConfig(int tpye);

    public native void setBitRateGrade(byte nBitGrade);

    public native UserInfo[] GetUsers();

    public native InvUserItem[] GetInvUserItems();

    public native PreSpeak[] getAlreadySpeakUser();

    public native boolean isSpeaker(int userid);

    public native boolean isInsertSpeaker(int userid);

    public native String GetUserName(int userid);

    public native void UpdateDeviceInfo(boolean isVirtualCam, boolean isVirtualMic,
                                        int defcamera, int backcamera, int defcapvol, int defplayvol);

    //本地视频采集
    public native boolean CameraCtrl(int camID, int opType);


    public native void SetMediaUserID(int userID);

    public native void SetScreenUserID(int userID);

    public native void SetMediaPws(int pws);

    public native void SetScreenPws(int pws);

    public native void SetPublicChat(boolean bPublic);

    public native void SetPrivateChat(boolean bPrivate);

    public native boolean isPublicChat();

    public native boolean isPrivateChat();

    public native void SetEpisodeRight(int right);// 设置插话权限

    public native int GetEpisodeRight();// 获取插话权限

    public native void SetRecordConfRight(boolean right);

    public native boolean isRecordConfRight();

    public native boolean isChair();

    public native int GetScreenShareUser();

    public native int GetScreenSharePassword();

    public native WinLayoutData GetWinLayout();

    public native void SendChat(int toId, String content);

    public native int GetUserId();

    public native void SetLock(boolean isLock);

    public native boolean isLock();

    /**
     * Returns the server info as an object. GetIMServerInfo2 instead takes a caller-made
     * IMServerInfo and returns an int.
     */
    public native IMServerInfo GetIMServerInfo(String csAddress, String appKey, short platform,
                                               String userToken, short current);

    public native int GetIMServerInfo2(String csAddress, String appKey, short platform,
                                       String userToken, short current, IMServerInfo info);

    // 自由模式
    public native void SetFreeMode(boolean enabled);

    public native boolean isFreeMode();

    public native boolean SetRemoteConfig(int type, HGClientConfig hgClientConfig);

    // 多点视频
    public native String GetLampData();

    public native int GetMaxBroadcastVideos();

    // 公告
    public native String RequestWeb(String userToken, String userInfo);

    public native String SetWebInfo(String address, String content);

    // 本地 唯一ID
    public native long GetDBUserId();

    public native boolean GetConfOnlineRecordStatus();

    public native int GetKickLeftTime();

    // 获取接口配置信息
    public native HGRespConfig GetHGRespConfig();

    public native ConferenceLicense GetConferenceLicense();

    public native void SetP2PMode(int Mode);

    public native byte GetP2PMode();

    public native byte GetConfOnlineRecordRight();

    // 发起 终止会议录制申请
    public native boolean RequestRecord(boolean userchoice);

    // 设置是否使用tcp
    public native void setUseTcp(byte isUseTcp);

    public native void setNetStatus(byte type);

    // ------------------------------------------------IM相关------------------------------------------
    // 登录网络服务器
    public native int ReqIMServer();
    // 请求远程短连接
    public native int ReqShortConn(int cmd, short nType, byte[] initData,
                                   CommonResponseInfo info);

    // udp打洞测试
    public native void woUdpTest();

    public native int CreateWoSocketTest(String szWebserver, int nPort,
                                         String szDeptid, String szToken, int nDeptid, int nEmployid);

    // ------------------------------------------------CS相关------------------------------------------
    public native int RequestUsersinfoConf(String sServer, String userName, int userId,
                                           short type, final ConfUserInfo[] array, String addr, short port,
                                           OneConfInfo info);

    public native int RequestPushMsg(int userid, String msg);

    /**
     * Like GetIMServerInfo2, returns an int and takes a caller-made result object as its last
     * argument. ReqShortConn, RequestUsersinfoConf, RequestOnoffConf, RequestCreateModifyConf and
     * RequestGetOneConfinfo share this shape.
     */
    public native int RequestGetWeburl(String ConfID, short ZoneID, WebUrlInfo weburl);

    public native int RequestOnoffConf(String ConfID, String HostID, int onOffStatus,
                                       short headImition, String headImg, short canJoinBeforeHost,
                                       OneConfInfo oneConfInfo);

    /**
     * Takes nineteen arguments in a fixed order. Changing any native method's parameter list
     * changes its JNI signature, so the native library must change with it or the call fails with
     * UnsatisfiedLinkError.
     */
    public native int RequestCreateModifyConf(String ConfServer, String Token,
                                              int onoffstatus, short Mode, String confname, String confPwd,
                                              String numPwd, short MaxUser, String ConfBrief, String ConfID,
                                              short personalConf, short Duration, String HostPassword,
                                              String ServerID, String ZoneID, boolean enableTranslate,
                                              String appid, short orientation,
                                              OneConfInfo oneConfInfo);

    public native int RequestGetOneConfinfo(String ConfServer, String Token,
                                            int onoffstatus, String confid, short userPartMode,
                                            OneConfInfo info);

    /**
     * Unlike the String-based requests, takes both of its inputs as byte arrays.
     */
    public native int CsLoginConf(byte userII[], byte appid[]);

    // ----------------------------------------------网络诊断---------------------------------------------------------------------
    public native int CheckAuthNet(String szNode, short nType, String sServerAddr);
}
