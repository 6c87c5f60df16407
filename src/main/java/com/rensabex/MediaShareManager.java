/*
 * Wraps a native media share receiver per object rather than as a singleton; the constructor calls
 * Create, and finalize calls Close then Destory when the object is collected, if Create succeeded.
 */
package com.rensabex;

public class MediaShareManager 
{
	private boolean mIsInitialized;
	private int     mInstance;
	public MediaShareManager()
	{
		mIsInitialized = false;
		mInstance = 0;
    	mIsInitialized =  Create() && (mInstance != 0);     
	}
	@Override
	public void finalize() throws Throwable 
	{
		// The flag is cleared after cleanup, so a repeated finalize makes no native calls.
		if(mIsInitialized)
    	{
    		Close();
    		Destory();
    		mIsInitialized =  false;
    	}
		
		super.finalize();
	}
	
	public native boolean Create();	
	public native int GetRender();	
	public native boolean GetVideoSize(RemoteVideoInfo videoSize);
	public native void Destory();
	public native void Login(int appId,int userId);
	public native void StartRecv(short type,int userId);
	public native void StopRecv();
	
	public native void Close();
	
}
