/*
 * Drives a native media engine through one process-wide instance: getInstance creates it on the
 * first call with a port, native methods do the work, and logout tears it down and drops the
 * instance. It also inherits the Handler fan-out of EventManager. StartRecvVideo adds one rule on
 * top of the native calls: while speechPatterns is true it does not start receiving video.
 */
package com.rensabex;

import android.content.Context;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaManager extends EventManager
{
    public static Lock mlock = new ReentrantLock();
    public  void lockMediaManager(int sss)
    {
    }
    public  void unlockMediaManager()
    {
    }
    public enum MediaManagerState
    {
        STATE_MEDIA_CONNECT,                 //业务媒体已连接上
        STATE_MEDIA_STARTSEND_VIDEO,        //开始发送视频
        STATE_MEDIA_STOPSEND_VIDEO,         //停止发送视频
        STATE_MEDIA_STARTSEND_AUDIO,        //开始发送音频
        STATE_MEDIA_STOPSEND_AUDIO,         //停止发送音频
        STATE_MEDIA_CONNECT_STREAMSERVER,         //连接流媒体服务器
        STATE_MEDIA_SWITCH_ENCODE,                //切换编码状态
        STATE_MEDIA_SIZE_CHANGE,                 //视频大小发生变化
    };
    

    private static MediaManager sInstance;
    private boolean            mIsInitialized;
    private int                mInstance;
	private boolean            speechPatterns;//是否切换到演讲模式回调
	public boolean isSpeechPatterns() {
		return speechPatterns;
	}
	public void setSpeechPatterns(boolean speechPatterns) {
		this.speechPatterns = speechPatterns;
	}
    private MediaManager(int port)
    {
        mIsInitialized = false;
        mInstance = 0;
        lockMediaManager(0);
        // mIsInitialized needs Create to return true and mInstance to be non-zero afterwards; the
        // Java code here only writes 0 to mInstance, so a non-zero value has to come from the
        // native side.
        mIsInitialized = Create(port) && (mInstance != 0);
        unlockMediaManager();
    };

    public native void          SwitchAudioLib(int audioLib);
    public native boolean               Create(int port);
    public native void                 Destory();
    public native int               GetVideoRender(int nVideoID);
    public native int        GetOpenVideoCount();
    public native void        CloseVideoFEC();//关闭所有FEC参数
    public native void         OpenVideoFEC(int userId);//打开一路视频FEC
    public native void           EnableVideo(boolean bEnable);
    public native boolean        isEnableVideo();
    public native void            EnableMic(boolean bEnable);
    public native boolean         isEnableMic();
    public native void        EnableSpeaker(boolean bEnable);
    public native boolean     isEnableSpeaker();
    public native void          EnableVideoFEC(boolean bEnable);
    public native void  EnableVideoBitRateAuto(int nAudioID);
    public native boolean  GetRemoteVideoSize(int nVideoID,RemoteVideoInfo videoSize);
    public native char                GetSendType();

    public native void            setSystemBitRate(int value);
    public native void          setCurrentBitRate(int value);
    public native void                     Close();

    public native boolean                 Open(Context cx, int serverIP);
    public native boolean                  Login(int userID);
    public native void                     Logout();

    public native void SendPauseRecvVideo(int nVideoID, boolean bPause);
    public native boolean           SendRecvVideoGrade(int nVideoID,int nClarity,int streamType);


    public native boolean StartRecvVideoMediaManage(int nVideoID,int nClarity,int streamType);//开始接收视频
    public native void    StopRecvVideo(int nVideoID);//停止接收视频
    public native boolean StartRecvAudio(int nAudioID,int nVolume);
    public native void    StopRecvAudio(int nAudioID);

    public native void SetLoudspeakerStatus(boolean bSpeaker);

    public native void             SetMediaRecv(int nID, boolean bRecv);
    public native void              DisableUdp(char protocol);

    public native void                SwitchData(boolean bSwitchData, boolean bIsJoint,int streamServerType);

    /**
     * The port is used only when no instance exists; a later call with another port returns the
     * existing instance, and after logout the next call builds a new one.
     */
    public static synchronized MediaManager getInstance(int port)
    {
        if (sInstance == null)
        {
            sInstance = new MediaManager(port);
        }

        return sInstance;
    }

    public void StartRecvVideo(int nVideoID,int nClarity,int streamType) {

        lockMediaManager(5);
    	// While speechPatterns is true the request is dropped with no report; the native call's
    	// boolean result is discarded either way.
    	if(!speechPatterns)
    	{
    		StartRecvVideoMediaManage(nVideoID,nClarity,streamType);
    	}
    	unlockMediaManager();
    }

    /**
     * Skips the speechPatterns check, so this path starts receiving video even in that mode.
     */
    public void StartRecvVideoSelf(int nVideoID,int nClarity,int streamType) {
        StartRecvVideoMediaManage(nVideoID,nClarity,streamType);
    }

    public void logout()
    {
        lockMediaManager(1);
        Logout();
        // sInstance is cleared before Destory and mIsInitialized is reset after it, so a second
        // logout on this object calls Logout again but not Destory.
        sInstance = null;
        if (mIsInitialized)
        {
            Destory();
            mIsInitialized = false;
        }
        unlockMediaManager();
    }
}
