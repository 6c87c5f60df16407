/*
 * Renders one remote user's video into this view through a RenderManager handle and a
 * MediaManager. When the surface becomes available, a render handle is created on it and a
 * background thread starts receiving video for wUserID. When the surface is destroyed, another
 * thread stops receiving and destroys the handle. Start and stop each lock the MediaManager and
 * race a five-second timeout posted to handler, with an EndClass deciding whether the worker or
 * the timeout releases the lock. If setStartVideo has not run before the surface appears, the
 * start thread exits, and receiving begins only on a later startRecvVideo call.
 */
package com.belmezo.videocore;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.rensabex.MediaManager;
import com.rensabex.RemoteVideoInfo;
import com.rensabex.RenderManager;
import com.alvanex.Logger;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

@Deprecated
public class RemoteTextureView extends TextureView {

    private final int STATE_MOVE = 1;
    private final int STATE_STOP = 0;

    private int currentX = 0;
    private int currentY = 0;

    private int previousX = 0;
    private int previousY = 0;


    /**
     * Zero means no render handle exists. Starting requires a nonzero handle, and stopping resets
     * it to 0.
     */
    private int mHandle = 0;
    private RenderManager mRenderManager = new RenderManager();
    private int mState;

    private int mId;

    private ViewZOrderMng mViewZOrderMng = ViewZOrderMng.getInstance();
    private int mAction;
    private SwitchWnd mSwitchWnd;
    private OnSizeChangedListener sizeChangedListener;
    private int wUserID;
    private boolean videoEnable;
    private SurfaceTexture surface;
    private int width;
    private int height;
    private RemoteVideoInfo remoteVideoInfo;
    private RemoteVideoInfo lastRemoteVideoInfo;

    public RemoteTextureView(Context context) {
        super(context);
        init();
    }

    public RemoteTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RemoteTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Logger.log("0==>----RemoteTextureView:init");
        // Registers the listener that drives the whole start and stop cycle.
        setSurfaceTextureListener(mTextureListen);
        mState = STATE_STOP;
        mId = this.getId();
    }

    public int getRenderHandle() {
        return mHandle;
    }

    /**
     * Returns the String field, not View's tag object. Calling setTag with a String picks the
     * String overload below, while View.setTag(Object) with any other object leaves this value
     * unchanged.
     */
    @Override
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public interface OnSizeChangedListener {
        void onSizeChange(RemoteTextureView view, RemoteVideoInfo info);
    }

    public void setSizeChangedListener(OnSizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    private MediaManager mediaManager;
    private int pwd;
    private boolean speech;

    /**
     * Only stores the values; receiving starts when a surface becomes available or when
     * startRecvVideo is called.
     */
    public void setStartVideo(MediaManager mediaManager, int wUserID, int pwd) {
        this.mediaManager = mediaManager;
        this.wUserID = wUserID;
        this.pwd = pwd;
    }

    public void stopRecvVideo() {
    }

    public boolean isSpeech() {

        return speech;
    }

    public void setSpeech(boolean speech) {
        this.speech = speech;
    }

    public void startRecvVideo(int width, int height) {
        if(mediaManager == null){
            return ;
        }


    }


    public void startRecvVideo() {
        startRecvVideoThread();
    }

    public void setMeetModel(boolean isMeetModel) {
        this.isMeetModel = isMeetModel;
    }

    private boolean isMeetModel = false;

    private void startRecvVideoThread() {
        Logger.log("0==>-startRecvVideoThread");
        // isStarting blocks a second thread while one is running, and isStarted blocks a restart
        // until a stop or a start timeout clears it.
        if (isStarted || isStarting) {
            return;
        }
        Logger.log("0==>-startRecvVideoThread0");
        if (mHandle != 0) {
            Logger.log("0==>-startRecvVideoThread1");
            isStarting = true;
            new Thread() {
                @Override
                public void run() {
                    Logger.log("0==>-startRecvVideoThread_run");
                    if (mediaManager == null) {
                        isStarting = false;
                        return;
                    }
                    final EndClass ec = new EndClass();
                    // The lock is held across StartRecvVideo and is released exactly once, by
                    // whichever of this thread or the timeout calls markEnd first.
                    mediaManager.lockMediaManager(3);
                    // release the lock if starting takes too long
                    handler.postDelayed(new EndRun(ec, this, true), 5000);

                    if (mediaManager != null && wUserID != 0) {

                        mediaManager.StartRecvVideo(mHandle, wUserID, pwd);
                        // If the timeout already fired, it has unlocked and reset the flags, so
                        // this thread returns without marking the view started.
                        if (ec.isEnd()) {
                            return;
                        }
                        // In speech mode, receiving is started and then paused at once.
                        if (speech) {
                            mediaManager.SendPauseRecvVideo(wUserID, true);
                        }
                        isStarted = true;
                        videoEnable = true;
                    }

                    // Also reached when wUserID is 0, in which case the lock is released without
                    // isStarted being set.
                    if (ec.markEnd()) {
                        mediaManager.unlockMediaManager();
                        isStarting = false;
                        Logger.log("0==>-startRecvVideoThread_run_end");
                    }
                }
            }.start();
        }
    }

    private boolean isStarted = false;
    private boolean isStarting = false;

    private void stopRecvVideoThread() {
        Logger.log("0==>-stopRecvVideoThread");
        videoEnable = false;
        // Captures the handle before the thread starts, so the thread's check uses the value at
        // stop time even if mHandle changes meanwhile.
        final int handle = mHandle;
        // The ScreenRtv tag destroys the renderer at once on the calling thread, without locking
        // the MediaManager or stopping reception.
        if ("ScreenRtv".equals(tag) && mRenderManager != null && mHandle != 0) {
            mRenderManager.Destory(mHandle);
            mHandle = 0;
        } else {
            new Thread() {
                @Override
                public void run() {
                    Logger.log("0==>-stopRecvVideoThread_run");
                    // Without a MediaManager, only the renderer is destroyed and no lock is taken.
                    if (mediaManager == null) {
                        if (mRenderManager != null && mHandle != 0) {
                            mRenderManager.Destory(mHandle);
                            mHandle = 0;
                        }
                        return;
                    }
                    final EndClass ec = new EndClass();
                    isStarted = false;
                    mediaManager.lockMediaManager(4);
                    // release the lock if stopping takes too long
                    handler.postDelayed(new EndRun(ec, this, false), 5000);

                    if (handle != 0) {
                        if (mediaManager != null && wUserID != 0) {
                            // In meet mode, reception is left running and only the renderer is
                            // destroyed.
                            if (!isMeetModel) {
                                mediaManager.StopRecvVideo(wUserID);
                            }
                        }
                        if (mRenderManager != null && mHandle != 0) {
                            mRenderManager.Destory(mHandle);
                            mHandle = 0;
                        }
                        if (ec.isEnd()) {
                            return;
                        }
                        Logger.log("mHandle = 0");
                    }
                    if (ec.markEnd()) {
                        mediaManager.unlockMediaManager();
                        Logger.log("0==>-stopRecvVideoThread_run_end");
                    }
                }
            }.start();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so the
     * timeouts run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Timeout task posted five seconds after a start or stop begins. It acts only if the worker
     * has not already finished.
     */
    private class EndRun implements Runnable {

        private EndClass endClass;
        private Thread thread;
        boolean isStart;

        public EndRun(EndClass endClass, Thread thread,boolean isStart) {
            this.endClass = endClass;
            this.thread = thread;
            this.isStart = isStart;
        }

        @Override
        public void run() {
            Logger.log("==>----->EndRun");
            if (endClass.markEnd()) {

                Logger.log("==>----->超时了，看后续怎么处理");
                mediaManager.unlockMediaManager();
                // Only a start timeout resets the flags, so a later surface or startRecvVideo call
                // can try again.
                if(isStart){
                    isStarting = false;
                    isStarted = false;
                }
                try {
                    // interrupt ends the worker only if its blocking MediaManager call responds to
                    // interruption. Otherwise the worker keeps running, and its later isEnd or
                    // markEnd check keeps it from unlocking a second time.
                    thread.interrupt();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * One-shot flag shared by a worker and its EndRun. markEnd is synchronized, so exactly one
     * caller gets true and owns the unlock, while isEnd is a plain read of the volatile field.
     */
    private static class EndClass {
        volatile boolean end = false;

        public synchronized boolean markEnd() {
            if (end) {
                return false;
            }
            end = true;
            return true;
        }

        public boolean isEnd() {
            return end;
        }
    }

    private TextureView.SurfaceTextureListener mTextureListen = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
            // Runs on every new frame, so GetRemoteVideoSize and the listener are called once per
            // frame. A fresh RemoteVideoInfo is allocated each time, so the null check here always
            // passes.
            if (videoEnable && mediaManager != null) {
                RemoteVideoInfo remoteVideoInfo = new RemoteVideoInfo();
                mediaManager.GetRemoteVideoSize(wUserID, remoteVideoInfo);
                if (sizeChangedListener != null && remoteVideoInfo != null) {
                    sizeChangedListener.onSizeChange(RemoteTextureView.this, remoteVideoInfo);
                }
            }

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {
            // Keeps the renderer's viewport matched to the new view size. Before a handle exists,
            // the size change is ignored.
            if (RemoteTextureView.this.mHandle != 0) {
                RemoteTextureView.this.mRenderManager.setViewPort(RemoteTextureView.this.mHandle, arg1, arg2);
            }

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
            Logger.log("==>-onSurfaceTextureDestroyed--mHandle=" + mHandle);
            stopRecvVideoThread();
            // Returning true lets the TextureView release the SurfaceTexture after this callback,
            // while the handle may be destroyed later by the stop thread.
            return true;
        }

        // Belongs to the listener and starts at 0, so the first availability callback always
        // passes the check below.
        long lastTime = 0;

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {

            Logger.log("==>-onSurfaceTextureAvailable--mHandle=" + mHandle);

            long currentTime = System.currentTimeMillis();

            // ignore repeated availability callbacks within two seconds
            if (currentTime - lastTime > 2000) {
                // For example, with callbacks at 10000 and 11500 ms, the second is only 1500 ms
                // later, so it does nothing even if mHandle is 0 by then.
                lastTime = currentTime;
                if (mHandle == 0) {
                    if (mRenderManager != null) {
                        // Creates the render handle on a new Surface wrapping this texture and
                        // then starts receiving into it. When a handle already exists, nothing is
                        // redone.
                        mHandle = mRenderManager.Create(new Surface(arg0));
                        Logger.log("mHandle = " + mHandle);
                        startRecvVideoThread();
                    }
                }
            }
        }
    };
    /**
     * Compared against "ScreenRtv" in stopRecvVideoThread to choose the immediate teardown path.
     */
    private String tag = DEFAULT_TAG;
    private static final String DEFAULT_TAG = "RemoteTextureView";
}
