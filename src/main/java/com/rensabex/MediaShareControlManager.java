/*
 * Keeps one process-wide instance of a native media share control client, created by getInstance
 * with a port and dropped by logout; it inherits the Handler fan-out of EventManager.
 */
package com.rensabex;

import android.content.Context;

public class MediaShareControlManager extends EventManager
{
    
    private static MediaShareControlManager sInstance;
    private boolean            mIsInitialized;
    private int                mInstance;


    private MediaShareControlManager(int port)
    {
        mIsInitialized = false;
        mInstance = 0;
        // The instance counts as initialized only if Create returns true and mInstance is non-zero
        // after it.
        mIsInitialized = Create(port) && (mInstance != 0);
    };

    public native boolean           Create(int port);
    public native void              Destory();
    public native void              Close();

    public native void              DisableUdp(char protocol);

    public native boolean           Open(Context cx, int serverIP);
    public native boolean           Login( int userID, int downPort);
    public native void              Logout();

    public static synchronized MediaShareControlManager getInstance(int port)
    {
        if (sInstance == null)
        {
            sInstance = new MediaShareControlManager(port);
        }

        return sInstance;
    }


    public void logout()
    {
        Logout();
        // Handlers are cleared before the instance is dropped, so none receive further events from
        // this object.
        removeAllHandler();
        sInstance = null;
        if (mIsInitialized)
        {
            Destory();
            mIsInitialized = false;
        }
    }

}
