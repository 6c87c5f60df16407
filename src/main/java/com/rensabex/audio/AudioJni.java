/*
 * Wraps a native audio engine whose playback, recording, volume, mic, speaker, VAD and band
 * controls are all native calls keyed by a group id. The constructor stores whether native Create
 * succeeded, and destroy releases the native side only while that flag is set.
 */
package com.rensabex.audio;

public class AudioJni {
	private int mInstance = 0;
	private boolean mIsInitialized = false;
	native boolean Create();
	native void Destory();
	/**
	 * 开始对讲
	 */
	public native boolean StartPlay(long group_id);
	public native void	  StopPlay(long group_id);
	public native boolean StartRecord(long group_id);
	public native void 	  StopRecord(long group_id);
	public native void    SendRecordData(byte[] data, int length, long group_id);
	public native int 	  SetPlayVolume(int vol, long group_id);
	public native void	  EnableMic(boolean bEnable, long group_id);
	public native boolean isEnableMic(long group_id);
	public native boolean isEnableSpeaker(long group_id);
	public native void	  EnableSpeaker(boolean bEnable, long group_id);
	public native boolean isEnableSendAudio(long group_id);
	public native boolean setVadState(int state, long group_id);
	public native boolean setBandLevel(int type, int scale, long group_id);
	public native void setAudioMode(int mode, long group_id);
	
	public AudioJni(){
		mIsInitialized = Create();
		if(!mIsInitialized){
		}
	}

	public void destroy() {
		// The flag is cleared after Destory, so a second destroy call does nothing.
		if(mIsInitialized)
		{
			Destory();
			mIsInitialized = false;	
		}
	}
	
	/**
	 * The shown Java code only ever sets mInstance to 0.
	 */
	public int getHandle(){
		return mInstance;
	}
}
