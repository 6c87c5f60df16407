/*
 * Holds one conference's limits and feature switches as public fields: byte and int counts and
 * sizes, boolean on/off flags, and a few byte modes. Other code reads and writes the fields
 * directly; only mDefaultUI and mMainDisplayUI also have a getter and setter, and neither checks
 * the value it is given. Nothing here validates or links fields, so mMaxResolusionW and
 * mMaxResolusionH, for example, can be set independently. toString is the one method that reads
 * them all.
 */
package com.rensabex;

public class ConferenceLicense
{
    /**
     * The video counts are Java bytes, which are signed: a stored 200 reads back as -56, so mask
     * with 0xFF if a count above 127 must be read as unsigned.
     */
    public byte mMaxBroadcastVideos;
    public byte mMaxDownVideos;
    public byte mMaxUpVideos;
    public byte mMaxDownVideosOfChiar;
    /**
     * Width and height are ints, unlike the byte counts around them, so a pixel size above 127
     * fits without wrapping.
     */
    public int mMaxResolusionW;
    public int mMaxResolusionH;
    public byte mMaxFrameRate;
    public int mMaxDownAudios;
    public int mDefaultUI;
    public byte mMainDisplayUI;
    public byte signType;

    /**
     * These accessors only copy the field in or out, and the public field can still be written
     * around them.
     */
    public int getmDefaultUI() {
        return mDefaultUI;
    }

    public void setmDefaultUI(int mDefaultUI) {
        this.mDefaultUI = mDefaultUI;
    }

    public byte getmMainDisplayUI() {
        return mMainDisplayUI;
    }

    public void setmMainDisplayUI(byte mMainDisplayUI) {
        this.mMainDisplayUI = mMainDisplayUI;
    }

    public byte mScreenCount;
    
    public int     mMaxBitRate;
    
    public byte mDocShare;
    public int mMaxOpenDocs;
    public int mMaxWBPages;

    /**
     * Each boolean here is false until set, so a license built with new and left untouched has
     * every one of these features off.
     */
    public boolean mScreenShare;
    public boolean mDesktopShare;
    public boolean mAppShare;
    public boolean mRemoteControl;
    public boolean mScreenLabel;
    public boolean mMediaShare;
    public boolean mWebShare;

    public boolean mChatP2P;
    public boolean mChatP2All;
    public boolean mClientRecord;
    public boolean mServerRecord;
    public boolean mPSTN;
    public boolean mH323GW; 
    public boolean mTVWall;
    public boolean mTerminal;
    public boolean miOS;
    public boolean mAndroid;
    public boolean mMultiServer;

    public boolean mVote;
    public boolean mFileTrans;
    public boolean mFileCabinet;
    public boolean mApplause;
    public boolean mRinging;
    public boolean mAudioP2P;
    public boolean mFreeSpeak;
    public boolean mAutoSpeek;
    public boolean mAutoRecvSelfVideo;
    public boolean mAutoBroadcastSelfVideo;
    
    /**
     * Unlike the flags above, these are bytes that start at 0, so a mode or count reads as a
     * number and has to be compared to a value rather than used as a condition.
     */
    public byte mConfMode;
    public byte mBroadcastFree;
    public byte mTrueChairCnt;
    public byte mTempChairCnt;
    public byte mAutoServerRecord;
    public byte mRecodePerTime;   //服务器录制一个视频最多时间
    public boolean mRecordCoverMode;//是否支持如果同名文件，选择覆盖模式
    public boolean mFullMode;    //完整添加会议模式

    /**
     * The polling fields are bytes too, so the signed range of -128 to 127 noted above applies to
     * them.
     */
    public byte bMaxPollingVideos;
    public byte bPollingTimes;
    public byte bDemoConf;      //1表示演示会议
    public byte bDisableMobileScreenShare;      //1表示禁用移动端转码屏幕共享

    /**
     * Prints every field as name=value in an order that differs from declaration, for example
     * signType comes after bPollingTimes; booleans print as true or false and bytes as signed
     * decimals.
     */
    @Override
    public String toString() {
        return "ConferenceLicense{" +
                "mDefaultUI=" + mDefaultUI +
                ", mMainDisplayUI=" + mMainDisplayUI +
                ", mScreenCount=" + mScreenCount +
                ", mMaxBitRate=" + mMaxBitRate +
                ", mMaxBroadcastVideos=" + mMaxBroadcastVideos +
                ", mMaxDownVideos=" + mMaxDownVideos +
                ", mMaxUpVideos=" + mMaxUpVideos +
                ", mMaxDownVideosOfChiar=" + mMaxDownVideosOfChiar +
                ", mMaxResolusionW=" + mMaxResolusionW +
                ", mMaxResolusionH=" + mMaxResolusionH +
                ", mMaxFrameRate=" + mMaxFrameRate +
                ", mMaxDownAudios=" + mMaxDownAudios +
                ", mDocShare=" + mDocShare +
                ", mMaxOpenDocs=" + mMaxOpenDocs +
                ", mMaxWBPages=" + mMaxWBPages +
                ", mScreenShare=" + mScreenShare +
                ", mDesktopShare=" + mDesktopShare +
                ", mAppShare=" + mAppShare +
                ", mRemoteControl=" + mRemoteControl +
                ", mScreenLabel=" + mScreenLabel +
                ", mMediaShare=" + mMediaShare +
                ", mWebShare=" + mWebShare +
                ", mChatP2P=" + mChatP2P +
                ", mChatP2All=" + mChatP2All +
                ", mClientRecord=" + mClientRecord +
                ", mServerRecord=" + mServerRecord +
                ", mPSTN=" + mPSTN +
                ", mH323GW=" + mH323GW +
                ", mTVWall=" + mTVWall +
                ", mTerminal=" + mTerminal +
                ", miOS=" + miOS +
                ", mAndroid=" + mAndroid +
                ", mMultiServer=" + mMultiServer +
                ", mVote=" + mVote +
                ", mFileTrans=" + mFileTrans +
                ", mFileCabinet=" + mFileCabinet +
                ", mApplause=" + mApplause +
                ", mRinging=" + mRinging +
                ", mAudioP2P=" + mAudioP2P +
                ", mFreeSpeak=" + mFreeSpeak +
                ", mAutoSpeek=" + mAutoSpeek +
                ", mAutoRecvSelfVideo=" + mAutoRecvSelfVideo +
                ", mAutoBroadcastSelfVideo=" + mAutoBroadcastSelfVideo +
                ", mConfMode=" + mConfMode +
                ", mBroadcastFree=" + mBroadcastFree +
                ", mTrueChairCnt=" + mTrueChairCnt +
                ", mTempChairCnt=" + mTempChairCnt +
                ", mAutoServerRecord=" + mAutoServerRecord +
                ", mRecodePerTime=" + mRecodePerTime +
                ", mRecordCoverMode=" + mRecordCoverMode +
                ", mFullMode=" + mFullMode +
                ", bMaxPollingVideos=" + bMaxPollingVideos +
                ", bPollingTimes=" + bPollingTimes +
                ", signType=" + signType +
                ", bDemoConf=" + bDemoConf +
                ", bDisableMobileScreenShare=" + bDisableMobileScreenShare +
                '}';
    }
}
