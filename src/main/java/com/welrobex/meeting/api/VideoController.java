/*
 * Takes camera frames and either paces them to the encoder or swaps them for a cached placeholder
 * image when voice mode is on or the camera is off, and also copies each frame to every registered
 * preview surface. Frames travel in pooled CaptureDataBean objects, pool 1 for encoding and pool 2
 * for rendering, which the encoder's result callbacks return or discount. Shared state lives in
 * CameraSettings (open flag, surface map, frame interval, refresh flag) and SelectionState (voice
 * and camera mode). getConnection must run before frames or surfaces are accepted; dispatchFrame
 * removes surfaces, closes the flag and submits a destroy task whose callback releases everything.
 */
package com.welrobex.meeting.api;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.capture.CaptureDataBean;
import com.welrobex.meeting.connect.capture.VideoEncoderManager;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.SelectionState;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.FileUtil2;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * Process-wide video controller. It feeds captured frames to the encoder and to preview surfaces.
 * getConnection sets the isConnectionOpen flag and dispatchFrame clears it, and every frame and
 * surface method checks that flag first.
 */
public class VideoController
        extends BaseController {

    private static volatile VideoController instance;
    /**
     * Type codes understood by loadPlaceholder; any other value yields null.
     */
    private static final int CLOSE_FRAME = 0;
    private static final int SPEECH_FRAME = 1;
    /**
     * Soft references let the placeholder bytes be reclaimed under memory pressure;
     * loadPlaceholder reloads them from assets when cleared.
     */
    private static SoftReference<byte[]> closeFrameCache;
    private static SoftReference<byte[]> speechFrameCache;
    private VideoEncoderManager connection;
    private CameraSettings state;
    /**
     * Time of the last accepted frame, shared by the camera and placeholder paths; 0 means no
     * frame has been sent yet.
     */
    private long lastFrameTime = 0;
    /**
     * Overshoot carried from one accepted frame to the next, capped at one interval.
     */
    private long accumulatedTime = 0;

    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new VideoController();
        }
    }

    public static VideoController getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    private VideoController() {
        // The returned instance is discarded; the call only makes sure the ConferenceController
        // singleton exists first.
        ConferenceController.getInstance();
        state = CameraSettings.getInstance();
    }

    public VideoEncoderManager getConnection() {
        if (connection == null) {
            connection = VideoEncoderManager.getInstance();
            // The open flag is set only when the encoder is first obtained, not on later calls.
            state.setConnectionOpen(true);
        }
        // Pool use is re-enabled on every call, including after release reset the pools.
        CaptureDataBean.setPoolEnabled(true);
        return connection;
    }

    private boolean trySend(RequestTask request, ResultCallback callback) {
        boolean covered = false;
        if (connection.hasMatching(request)) {
            callback.onResult(false, 163843, null);
            covered = true;
        }
        return covered;
    }

    private void release() {
        if (connection != null) {
            connection.release();
            connection = null;
        }
        CaptureDataBean.resetPools();
    }

    public int getStatus() {
        // 0 while the flag is closed; otherwise the encoder's handle.
        return !state.isConnectionOpen() ? 0
                : connection.getHandle();
    }

    public void pause() {
        if (connection != null) {
            connection.cancelAll();
        }
    }

    /**
     * Returns the submitted DestroyTask, or null when there was nothing open to destroy and the
     * callback has already run.
     */
    public RequestTask dispatchFrame(final ResultCallback callback) {
        VideoEncoderManager.DestroyTask request = null;
        if (connection == null) {
            state.reset();
            callback.onResult(true, 0, null);
        } else if (!state.isConnectionOpen()) {
            state.reset();
            release();
            callback.onResult(true, 0, null);
        } else {
            // Surfaces are torn down before the flag is cleared because removeSurface does nothing
            // once the flag is closed.
            Map<SurfaceTexture, Integer> surfaces = state.getSurfaceTextures();
            synchronized (surfaces) {
                for (SurfaceTexture surface : surfaces.keySet()) {
                    removeSurface(surface);
                }
            }
            final ResultCallback releaseCallback = new ResultCallback() {

                @Override
                public void onResult(boolean success, int code, Object data) {
                    // Runs when the destroy task completes, whether it succeeded or not, so state
                    // and pools are always reset before the caller hears the result.
                    state.reset();
                    release();
                    callback.onResult(success, code, data);
                }
            };
            // Clearing the flag before submitting stops sendFrame, sendFrameToSurfaces and the
            // surface methods from using the encoder while it is being destroyed.
            state.setConnectionOpen(false);
            request = new VideoEncoderManager.DestroyTask(releaseCallback);
            connection.submitTask(request);
        }
        return request;
    }

    public void sendFrame(byte[] array, int width, int height,
                          int quality, int audio, int audioRefect, boolean voice) {
        if (state.isConnectionOpen() && connection != null) {
            // Voice mode wins over camera-off; camera frames are used only when neither applies.
            if (SelectionState.getInstance().getVoiceMode()) {
                sendPlaceholderFrame(SPEECH_FRAME);
            } else if (!SelectionState.getInstance().getCameraOn()) {
                sendPlaceholderFrame(CLOSE_FRAME);
            } else {
                // pace frames to the configured interval, carrying over the overshoot
                boolean accepted = false;
                long now = System.currentTimeMillis();
                // The first frame ever, or the first after lastFrameTime returns to 0, is always
                // accepted.
                if (0 == lastFrameTime) {
                    accepted = true;
                } else {
                    // Example with a 66 ms interval: last frame at 1000 and carry 0; a frame at
                    // 1050 gives 50 and is dropped; one at 1080 gives 80 and is accepted with
                    // carry 14; one at 1132 gives 52 + 14 = 66 and is accepted with carry 0.
                    long elapsed = now - lastFrameTime + accumulatedTime;
                    if (elapsed >= state.getFrameIntervalMs()) {
                        accepted = true;
                        accumulatedTime = elapsed - state.getFrameIntervalMs();
                        // After a long gap, say 200 ms with a 66 ms interval, the carry would be
                        // 134; resetting it to 0 stops a burst of frames being accepted to catch
                        // up.
                        if (accumulatedTime > state.getFrameIntervalMs()) {
                            accumulatedTime = 0;
                        }
                    }
                }
                if (accepted) {
                    // An empty pool returns null and the frame is dropped; lastFrameTime is not
                    // advanced, but the carry was already updated above.
                    CaptureDataBean bean = CaptureDataBean.obtainFromPool1();
                    if (bean != null) {
                        lastFrameTime = now;
                        byte[] buffer = bean.getData();
                        // The pooled buffer is reused when it is the same size and replaced
                        // otherwise, so a change of resolution reallocates once.
                        if (buffer == null || buffer.length != array.length) {
                            buffer = new byte[array.length];
                            bean.setData(buffer);
                        }
                        System.arraycopy(array, 0, buffer, 0, array.length);
                        bean.setWidth(width);
                        bean.setHeight(height);
                        // Arguments map by position: the fourth to orientation, the fifth to
                        // preview format, the sixth to color format; the mode comes from
                        // CameraSettings, not from a parameter.
                        bean.setOrientation(quality);
                        bean.setPreviewFormat(audio);
                        bean.setColorFormat(audioRefect);
                        bean.setMode(state.getEffectiveQuality());
                        bean.setFrontCameraReverse(voice);
                        submitFrame(bean);
                    }
                }
            }
        }
    }

    /**
     * On success the bean goes back to pool 1. On failure only the pool count is decremented. The
     * task is handed to VideoEncoderManager.submitFrame.
     */
    private void submitFrame(CaptureDataBean bean) {
        ResultCallback<CaptureDataBean> frameCallback = new ResultCallback<CaptureDataBean>() {

            @Override
            public void onResult(boolean success, int code, CaptureDataBean data) {
                if (success) {
                    CaptureDataBean.recycleToPool1(data);
                } else {
                    CaptureDataBean.decrementPool1Count();
                }
            }
        };
        VideoEncoderManager.EncodeTask encodeTask = new VideoEncoderManager.EncodeTask(bean, frameCallback);
        // Frames go to submitFrame on the encoder rather than submitTask, which is used only for
        // the destroy task.
        connection.submitFrame(encodeTask);
    }

    private void sendPlaceholderFrame(int type) {
        long now = System.currentTimeMillis();
        boolean accepted = false;
        // at most one placeholder every 10 s unless a refresh is pending
        if (state.isRefreshPending() || now - lastFrameTime > 10000) {
            accepted = true;
            // Set as soon as the frame is accepted, even if the asset or pool bean turns out to be
            // missing below, unlike the camera path.
            lastFrameTime = now;
        }
        if (accepted) {
            byte[] source = loadPlaceholder(type);
            // Null means the asset read failed; it is retried on the next accepted placeholder.
            if (source == null) {
                LogUtils.logPrefixIcd("程序异常");
            } else {
                CaptureDataBean bean = CaptureDataBean.obtainFromPool1();
                if (bean != null) {
                    byte[] buffer = bean.getData();
                    if (buffer == null || buffer.length != source.length) {
                        buffer = new byte[source.length];
                        bean.setData(buffer);
                    }
                    System.arraycopy(source, 0, buffer, 0, source.length);
                    // Placeholders always use fixed 640x480 dimensions, orientation 0 and mode -1,
                    // independent of the camera settings.
                    bean.setWidth(640);
                    bean.setHeight(480);
                    bean.setOrientation(0);
                    // YV12
                    bean.setPreviewFormat(842094169);
                    bean.setColorFormat(2130706688);
                    bean.setMode(-1);
                    bean.setFrontCameraReverse(false);
                    // The refresh flag is one-shot. It marks this frame ready and is cleared, so the
                    // next placeholder waits for the gap again.
                    if (state.isRefreshPending()) {
                        bean.setReady(true);
                        state.setRefreshPending(false);
                    }
                    submitFrame(bean);
                }
            }
        }
    }

    /**
     * When an asset read fails, a soft reference to null is cached, so the next call sees null and
     * reads the asset again.
     */
    private byte[] loadPlaceholder(int type) {
        byte[] buffer = null;
        if (type == CLOSE_FRAME) {
            if (closeFrameCache != null) {
                buffer = closeFrameCache.get();
            }
            if (buffer == null) {
                buffer = readAsset(getContext(), "close_camera.yuv");
                closeFrameCache = new SoftReference<byte[]>(buffer);
            }
        } else if (type == SPEECH_FRAME) {
            if (speechFrameCache != null) {
                buffer = speechFrameCache.get();
            }
            if (buffer == null) {
                buffer = readAsset(getContext(), "speech_mode.yuv");
                speechFrameCache = new SoftReference<byte[]>(buffer);
            }
        }
        return buffer;
    }

    private byte[] readAsset(Context context, String file) {
        byte[] bytes = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(file);
            // The array is sized from available() and filled by a single read call.
            bytes = new byte[is.available()];
            is.read(bytes);
        } catch (Exception e) {
            bytes = null;
            ThrowableExtension.printStackTrace(e);
        } finally {
            FileUtil2.closeQuietly(is);
        }
        return bytes;
    }

    /**
     * While the flag is closed the surface is neither recorded nor given a render handle, so
     * surfaces must be added after getConnection.
     */
    public void addSurface(SurfaceTexture surface) {
        if (state.isConnectionOpen()) {
            Map<SurfaceTexture, Integer> surfaces = state.getSurfaceTextures();
            synchronized (surfaces) {
                // Value 0 is stored for every surface; only the keys are read, by
                // sendFrameToSurfaces and dispatchFrame.
                surfaces.put(surface, 0);
            }
            connection.createRenderHandle(surface);
        }
    }

    public void removeSurface(SurfaceTexture surface) {
        if (state.isConnectionOpen()) {
            // Only the render handle is destroyed; the map entry is left in place, so
            // sendFrameToSurfaces still iterates this surface.
            connection.destroyRenderHandle(surface);
        }
    }

    public void updateSurface(SurfaceTexture surface, int width, int height) {
        if (state.isConnectionOpen()) {
            connection.setViewPort(surface, width, height);
        }
    }

    /**
     * One pool-2 bean is taken per surface per frame; if the pool runs dry partway, the method
     * returns and the remaining surfaces skip this frame.
     */
    public void sendFrameToSurfaces(byte[] array, int width, int height, int quality,
                                    int volume, int audio, boolean voice) {
        if (state.isConnectionOpen() && connection != null) {
            Map<SurfaceTexture, Integer> surfaces = state.getSurfaceTextures();
            synchronized (surfaces) {
                if (surfaces.size() != 0) {
                    for (SurfaceTexture surface : surfaces.keySet()) {
                        CaptureDataBean bean = CaptureDataBean.obtainFromPool2();
                        if (bean == null) {
                            return;
                        }
                        byte[] buffer = bean.getData();
                        if (buffer == null || buffer.length != array.length) {
                            buffer = new byte[array.length];
                            bean.setData(buffer);
                        }
                        System.arraycopy(array, 0, buffer, 0, array.length);
                        bean.setWidth(width);
                        bean.setHeight(height);
                        bean.setOrientation(quality);
                        bean.setPreviewFormat(volume);
                        bean.setColorFormat(audio);
                        bean.setMode(state.getEffectiveQuality());
                        bean.setFrontCameraReverse(voice);
                        ResultCallback<CaptureDataBean> result = new ResultCallback<CaptureDataBean>() {

                            @Override
                            public void onResult(boolean success, int code, CaptureDataBean data) {
                                // The bean goes back to pool 2 whatever the render result, unlike
                                // the encoder path, which only decrements the pool-1 count on
                                // failure.
                                CaptureDataBean.recycleToPool2(data);
                            }
                        };
                        connection.renderFrame(surface, bean, result);
                    }
                }
            }
        }
    }
}
