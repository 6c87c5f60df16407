/*
 * Builds VideoTileHolder tiles for remote, media, screen-share, camera-off and placeholder views,
 * and sizes their TextureViews so incoming video keeps its aspect ratio. Most factories inflate a
 * layout, wrap it in a holder and attach a SurfaceTextureListener. The listener starts, resumes or
 * registers a stream when the surface appears, stops or removes it when the surface is destroyed,
 * and on frame updates reads the frame size into a cached RemoteVideoInfo. When frame size, parent
 * size or the holder's selected flag changes, it refits through fitVideoSize, fitVideoSizeRotated
 * or layoutRemoteVideo. Each listener keeps the last sizes it fitted, so unchanged frames cost no
 * layout work.
 */
package com.welrobex.meeting.ui.common.helpers;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.animation.Rotate3dAnimation;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.api.ScreenShareManager;
import com.welrobex.meeting.api.VideoController;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.TextureState;
import com.welrobex.meeting.util.DeviceUtils;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.rensabex.RemoteVideoInfo;
import com.rensabex.UserInfo;

/**
 * Holds only static methods; mutable state lives in the listener instances it creates and in the
 * two static fields used by setFlipRotation.
 */
public class VideoViewHelper {

    private static View inflateVideo(Context context) {
        // Passing a null root returns the inflated layout's own root view with no parent, so the
        // caller attaches it wherever the tile belongs.
        return View.inflate(context, R.layout.layout_video, null);
    }

    /**
     * 创建远端视频视图
     */
    public static VideoTileHolder createRemoteVideo(Context context, UserInfo userInfo) {
        View root = inflateVideo(context);
        // Each factory passes a different byte to VideoTileHolder (2 here, 8 for media, 16 for
        // screen, 0 for the placeholder); how the holder uses it is decided inside
        // VideoTileHolder.
        VideoTileHolder videoHolder = new VideoTileHolder(root, (byte) 2);
        videoHolder.setUserInfo(userInfo);
        videoHolder.getTextureView().setSurfaceTextureListener(new PlainRemoteSurfaceListener(videoHolder));

        // The TextureView starts at 1x1 pixel and centered; PlainRemoteSurfaceListener replaces
        // width and height through fitVideoSize once a real frame size is known.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
        layoutParams.gravity = Gravity.CENTER;
        videoHolder.getTextureView().setLayoutParams(layoutParams);
        return videoHolder;
    }

    /**
     * 创建媒体视频视图
     */
    public static VideoTileHolder createMediaVideo(Context context) {
        View root = inflateVideo(context);
        VideoTileHolder videoHolder = new VideoTileHolder(root, (byte) 8);
        videoHolder.getTextureView().setSurfaceTextureListener(new MediaSurfaceListener(videoHolder));
        return videoHolder;
    }

    public static VideoTileHolder createScreenVideo(Context context) {
        View root = inflateVideo(context);
        VideoTileHolder videoHolder = new VideoTileHolder(root, (byte) 16);
        videoHolder.getTextureView().setSurfaceTextureListener(new ScreenSurfaceListener(videoHolder));
        return videoHolder;
    }

    /**
     * Publishes its surface to TextureState and resumes MediaManager2 video; on frame updates it
     * fits the view inside the root scaled by the holder's zoom and stores the fitted size back on
     * the holder. The last-size fields start at 0, so the first frame with a known nonzero size
     * always causes a fit.
     */
    private static class MediaSurfaceListener implements TextureView.SurfaceTextureListener {
        private VideoTileHolder videoHolder;

        private int lastVideoWidth;
        private int lastVideoHeight;
        private int lastLayoutWidth;
        private int lastLayoutHeight;

        public MediaSurfaceListener(VideoTileHolder videoHolder) {
            this.videoHolder = videoHolder;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixImd("Media:onSurfaceTextureAvailable");
            TextureState.getInstance().setSurfaceTexture(surface);
            MediaManager2.getInstance().resumeVideo();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixImd("Media:onSurfaceTextureSizeChanged");
            MediaManager2.getInstance().setViewPort(surface, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.logPrefixImd("Media:onSurfaceTextureDestroyed");
            // Teardown runs in the reverse order of setup: receiving stops for this surface first,
            // and only then is the shared TextureState slot cleared.
            MediaManager2.getInstance().stopRecvVideo(surface);
            TextureState.getInstance().setSurfaceTexture(null);
            // Returning false tells the TextureView not to release the SurfaceTexture itself,
            // leaving its release to whoever holds it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // The RemoteVideoInfo is borrowed from a cache and returned at the end of the method
            // on both paths, so one object is reused from frame to frame; its width and height are
            // used only when getRemoteVideoSize returns true.
            RemoteVideoInfo videoInfo = RemoteVideoInfo.getFromCache();
            if (MediaManager2.getInstance().getRemoteVideoSize(surface, videoInfo)) {
                // The layout size is scaled by the holder's zoom. For example, a 1000px root at
                // zoom 0.5 is fitted as 500px.
                int layoutWidth = (int) (videoHolder.getRootView().getWidth() * videoHolder.getZoom());
                int layoutHeight = (int) (videoHolder.getRootView().getHeight() * videoHolder.getZoom());
                int videoWidth = videoInfo.getmVideoWidth();
                int videoHeight = videoInfo.getmVideoHeight();

                // Refit when the holder is marked selected or any of the four sizes differs from
                // the last fit; for example a steady 1280x720 stream in an unchanged tile is
                // fitted once and then skipped on every later frame.
                if (videoHolder.isSelected() ||
                        videoWidth != lastVideoWidth || videoHeight != lastVideoHeight ||
                        layoutWidth != lastLayoutWidth || layoutHeight != lastLayoutHeight) {
                    // displayFull is false, so only the layout params change and any earlier scale
                    // on the view is left as it was.
                    VideoViewHelper.fitVideoSize(videoHolder.getTextureView(), layoutWidth, layoutHeight, videoWidth, videoHeight, false);
                    videoHolder.setSelected(false);
                    lastVideoWidth = videoWidth;
                    lastVideoHeight = videoHeight;
                    lastLayoutWidth = layoutWidth;
                    lastLayoutHeight = layoutHeight;

                    videoHolder.setFitted(true);
                    // The tile size is read back from the params that fitVideoSize has just
                    // written, so it holds the fitted size, not the root size.
                    videoHolder.setTileWidth(videoHolder.getTextureView().getLayoutParams().width);
                    videoHolder.setTileHeight(videoHolder.getTextureView().getLayoutParams().height);

                }
            }
            RemoteVideoInfo.putToCache(videoInfo);
        }
    }

    /**
     * Mirrors MediaSurfaceListener, but the surface goes to RenderState, lifecycle calls go to
     * ScreenShareManager, and frames are gated by canShowRemoteVideo, which is given the video
     * info but not the surface.
     */
    private static class ScreenSurfaceListener implements TextureView.SurfaceTextureListener {
        private VideoTileHolder videoHolder;

        private int lastVideoWidth;
        private int lastVideoHeight;
        private int lastLayoutWidth;
        private int lastLayoutHeight;

        public ScreenSurfaceListener(VideoTileHolder videoHolder) {
            this.videoHolder = videoHolder;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixIss("Screen:onSurfaceTextureAvailable");
            RenderState.getInstance().setSurfaceTexture(surface);
            ScreenShareManager.getInstance().resumeShare();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixIss("Screen:onSurfaceTextureSizeChanged");
            // Size changes are passed on as the new share size rather than as a viewport for this
            // surface.
            ScreenShareManager.getInstance().updateShareSize(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.logPrefixIss("Screen:onSurfaceTextureDestroyed");
            ScreenShareManager.getInstance().stopShare();
            RenderState.getInstance().setSurfaceTexture(null);
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            RemoteVideoInfo videoInfo = RemoteVideoInfo.getFromCache();
            if (ScreenShareManager.getInstance().canShowRemoteVideo(videoInfo)) {
                int layoutWidth = (int) (videoHolder.getRootView().getWidth() * videoHolder.getZoom());
                int layoutHeight = (int) (videoHolder.getRootView().getHeight() * videoHolder.getZoom());
                int videoWidth = videoInfo.getmVideoWidth();
                int videoHeight = videoInfo.getmVideoHeight();

                if (videoHolder.isSelected() ||
                        videoWidth != lastVideoWidth || videoHeight != lastVideoHeight ||
                        layoutWidth != lastLayoutWidth || layoutHeight != lastLayoutHeight) {
                    VideoViewHelper.fitVideoSize(videoHolder.getTextureView(), layoutWidth, layoutHeight, videoWidth, videoHeight, false);
                    videoHolder.setSelected(false);
                    lastVideoWidth = videoWidth;
                    lastVideoHeight = videoHeight;
                    lastLayoutWidth = layoutWidth;
                    lastLayoutHeight = layoutHeight;

                    videoHolder.setFitted(true);
                    videoHolder.setTileWidth(videoHolder.getTextureView().getLayoutParams().width);
                    videoHolder.setTileHeight(videoHolder.getTextureView().getLayoutParams().height);

                }
            }
            RemoteVideoInfo.putToCache(videoInfo);
        }
    }

    /**
     * Fits the video inside layoutW x layoutH without changing its aspect ratio, using integer
     * math that truncates. Example: layout 1080x1920 and video 1280x720 give 1080*720/1280 = 607,
     * which is not above 1920, so the result is 1080x607; layout 1920x1080 and video 720x1280 give
     * 3413 > 1080, so the result is 607x1080. The products of screen-sized values stay well inside
     * int range.
     */
    public static void fitVideoSize(TextureView videoView, int layoutW, int layoutH, int videoW, int videoH, boolean displayFull) {
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        if (layoutParams == null) {
            // With no layout params there is nothing to size, so the scale is left untouched as
            // well.
            return;
        }

        // video size als not detected, just set to 16:9
        if (videoW <= 0 || videoH <= 0) {
            // The 16:9 fallback also keeps the divisions below away from a zero divisor.
            videoW = 16;
            videoH = 9;
        }

        int newVideoW;
        int newVideoH;
        // 1. Suppose video size equal to layout size.
        // 2. Fit video to layout while keep the ratio
        if ((layoutW * videoH / videoW) > layoutH) {
            newVideoW = layoutH * videoW / videoH;
            newVideoH = layoutH;
        } else {
            newVideoH = layoutW * videoH / videoW;
            newVideoW = layoutW;
        }

        // Params are reassigned only when the size changes, because setLayoutParams requests a new
        // layout pass and this runs on every refit.
        if (layoutParams.width != newVideoW || layoutParams.height != newVideoH) {
            layoutParams.width = newVideoW;
            layoutParams.height = newVideoH;
            videoView.setLayoutParams(layoutParams);
        }

        // Only landscape video (videoW > videoH) is scaled up to cover the layout. In the
        // 1080x1920 / 1280x720 example the width already matches, so the scale is 1920 / 607,
        // about 3.16. Portrait or exact-fit video gets a scale of 1, which resets any earlier
        // zoom.
        if (displayFull) {
            // content fill full, no holes
            float scale = 1;
            if (videoW > videoH && (newVideoW != layoutW || newVideoH != layoutH)) {
                if (layoutW > newVideoW) {
                    scale = (float) layoutW / newVideoW;
                } else if (layoutH > newVideoH) {
                    scale = (float) layoutH / newVideoH;
                }
            }
            videoView.setScaleX(scale);
            videoView.setScaleY(scale);
        }
    }

    /**
     * For rotation 0 or 180 the view is turned -90 or 90 degrees and the layout sides are swapped,
     * so the fit is worked out in the turned frame; any other rotation value leaves the view
     * unturned. Unlike fitVideoSize, it always scales to cover. Example: layout 1080x1920 at
     * rotation 0 with 1280x720 video swaps to 1920x1080; 1920*720/1280 = 1080 is not above 1080,
     * so the fit is 1920x1080 and the scale stays 1.
     */
    public static void fitVideoSizeRotated(TextureView videoView, int layoutW, int layoutH,
                                           int videoW, int videoH, int rotation) {
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        // video size als not detected, just set to 16:9
        if (videoW <= 0 || videoH <= 0) {
            videoW = 16;
            videoH = 9;
        }
        if (rotation == 0 || rotation == 180) {
            videoView.setRotation(rotation == 0 ? -90 : 90);
            int temp = layoutW;
            layoutW = layoutH;
            layoutH = temp;
        } else {
            videoView.setRotation(0);
        }

        int newVideoW;
        int newVideoH;
        // 1. Suppose video size equal to layout size.
        // 2. Fit video to layout while keep the ratio
        if ((layoutW * videoH / videoW) > layoutH) {
            newVideoW = layoutH * videoW / videoH;
            newVideoH = layoutH;
        } else {
            newVideoH = layoutW * videoH / videoW;
            newVideoW = layoutW;
        }

        if (layoutParams.width != newVideoW || layoutParams.height != newVideoH) {
            layoutParams.width = newVideoW;
            layoutParams.height = newVideoH;
            videoView.setLayoutParams(layoutParams);
        }

        // content fill full, no holes
        float scale = 1;
        // These comparisons use the swapped sides when the view was turned, so they match the
        // frame the fit was computed in.
        if (newVideoW == layoutW && newVideoH == layoutH) {
            scale = 1;
        } else {
            if (layoutW > newVideoW) {
                // 0 - 1，左右有黑边
                scale = (float) layoutW / newVideoW;
            } else if (layoutH > newVideoH) {
                // 1 - 0，上下有黑边
                scale = (float) layoutH / newVideoH;
            }
        }
        videoView.setScaleX(scale);
        videoView.setScaleY(scale);
    }

    private static View inflateImmedVideo(Context context) {
        return View.inflate(context, R.layout.layout_immed_video, null);
    }

    /**
     * 快速会议
     */
    public static VideoTileHolder createImmedVideo(Context context) {
        // No surface listener or layout params are set here, unlike the remote and media
        // factories.
        View root = inflateImmedVideo(context);
        VideoTileHolder videoHolder = new VideoTileHolder(root, (byte) 2);
        return videoHolder;
    }

    private static View inflateP2pVideo(Context context) {
        return View.inflate(context, R.layout.layout_p2p_video, null);
    }

    /**
     * 双人会议
     */
    public static VideoTileHolder createP2pVideo(Context context) {
        // Same shape as createImmedVideo, but with its own layout.
        View root = inflateP2pVideo(context);
        VideoTileHolder videoHolder = new VideoTileHolder(root, (byte) 2);
        return videoHolder;
    }

    /**
     * Starts receiving with the user's ID and media password, refits through applySize and
     * layoutRemoteVideo, and after its own work forwards every callback to the holder's optional
     * extra surface listener. lastRotation actually stores the holder's scale type; it is sent to
     * MediaManager2 only when it changes.
     */
    public static class RemoteSurfaceListener extends BaseSurfaceListener {

        private int lastVideoWidth;
        private int lastVideoHeight;
        private int lastLayoutWidth;
        private int lastLayoutHeight;

        public RemoteSurfaceListener(VideoTileHolder videoHolder, boolean useRatio) {
            super(videoHolder, useRatio);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixImd("Remote:onSurfaceTextureAvailable:surface:" + surface);
            UserInfo userInfo = holder.getUserInfo();
            // The holder's UserInfo must already be set when the surface appears;
            // createRemoteVideo2019 sets it before attaching this listener.
            MediaManager2.getInstance().startRecvVideo(userInfo.UserID, userInfo.MediaPassword, surface);
            if (holder.getSurfaceListener() != null) {
                holder.getSurfaceListener().onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            MediaManager2.getInstance().setViewPort(surface, width, height);
            int layoutW = holder.getRootView().getWidth();
            int layoutH = holder.getRootView().getHeight();
            LogUtils.logPrefixImd("Remote:onSurfaceTextureSizeChanged:surface:" + surface + ", layoutW:" + layoutW + ", layoutH:" + layoutH);

            int scaleType = holder.getScaleType();
            if (scaleType != lastRotation) {
                // The command carries both the previous and the new scale type. Because the stored
                // value starts at 0 and returns to 0 on destroy, the first size change on a new
                // surface resends any nonzero scale type.
                MediaManager2.getInstance().sendCommand(holder.getUserInfo().UserID, lastRotation, scaleType, null);
                lastRotation = scaleType;
            }
            if (holder.getSurfaceListener() != null) {
                holder.getSurfaceListener().onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.logPrefixImd("Remote:onSurfaceTextureDestroyed:surface:" + surface);
            MediaManager2.getInstance().stopRecvVideo(surface);
            lastRotation = 0;
            if (holder.getSurfaceListener() != null) {
                holder.getSurfaceListener().onSurfaceTextureDestroyed(surface);
            }
            return false;
        }

        /**
         * Instance fields are initialized at construction wherever they are declared, so this
         * field is already 0 before the first callback.
         */
        private int lastRotation = 0;

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            RemoteVideoInfo videoInfo = RemoteVideoInfo.getFromCache();
            if (MediaManager2.getInstance().getRemoteVideoSize(surface, videoInfo)) {

                if (videoInfo.ismRecvedIFrame()) {
                    holder.setMuted(true);
                }
                // Unlike the media and screen listeners, no zoom factor is applied;
                // layoutRemoteVideo reads the root size itself.
                int layoutW = holder.getRootView().getWidth();
                int layoutH = holder.getRootView().getHeight();
                int videoWidth = videoInfo.getmVideoWidth();
                int videoHeight = videoInfo.getmVideoHeight();

                if (holder.isSelected() ||
                        videoWidth != lastVideoWidth || videoHeight != lastVideoHeight ||
                        layoutW != lastLayoutWidth || layoutH != lastLayoutHeight) {
                    applySize(videoWidth, videoHeight);
                    holder.setSelected(false);
                    lastVideoWidth = videoWidth;
                    lastVideoHeight = videoHeight;
                    lastLayoutWidth = layoutW;
                    lastLayoutHeight = layoutH;
                }
            }
            RemoteVideoInfo.putToCache(videoInfo);

            // The extra listener hears about every frame, including frames where no video size was
            // available.
            if (holder.getSurfaceListener() != null) {
                holder.getSurfaceListener().onSurfaceTextureUpdated(surface);
            }
        }
    }

    /**
     * 随摄像头角度旋转的远端视频
     */
    public static class RotatingRemoteSurfaceListener implements TextureView.SurfaceTextureListener {
        private VideoTileHolder holder;
        /**
         * The mode sent here is always 4. Starting from 0, the first size change after each new
         * surface sends the switch from 0 to 4 once, and destroy resets it so the next surface
         * sends it again.
         */
        private int lastMode = 0;

        private int lastVideoWidth;
        private int lastVideoHeight;
        private int lastLayoutWidth;
        private int lastLayoutHeight;

        /**
         * Starts at 0, so an orientation of 0 does not count as a change on the first frame; size
         * changes force that first fit anyway.
         */
        private int lastRotation;

        public RotatingRemoteSurfaceListener(VideoTileHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixImd("Remote:onSurfaceTextureAvailable:surface:" + surface);
            UserInfo userInfo = holder.getUserInfo();
            MediaManager2.getInstance().startRecvVideo(userInfo.UserID, userInfo.MediaPassword, surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixImd("Remote:onSurfaceTextureSizeChanged:surface:" + surface);
            MediaManager2.getInstance().setViewPort(surface, width, height);

            if (4 != lastMode) {
                MediaManager2.getInstance().sendCommand(holder.getUserInfo().UserID, lastMode, 4, null);
                lastMode = 4;
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.logPrefixImd("Remote:onSurfaceTextureDestroyed:surface:" + surface);
            MediaManager2.getInstance().stopRecvVideo(surface);
            lastMode = 0;
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            RemoteVideoInfo videoInfo = RemoteVideoInfo.getFromCache();
            if (MediaManager2.getInstance().getRemoteVideoSize(surface, videoInfo)) {
                int layoutWidth = holder.getRootView().getWidth();
                int layoutHeight = holder.getRootView().getHeight();
                int videoWidth = videoInfo.getmVideoWidth();
                int videoHeight = videoInfo.getmVideoHeight();

                // The display orientation serves as the rotation and is part of the change check, so a
                // rotation change alone triggers a refit.
                int rotation = CameraSettings.getInstance().getDisplayOrientation();

                if (holder.isSelected() ||
                        videoWidth != lastVideoWidth || videoHeight != lastVideoHeight ||
                        layoutWidth != lastLayoutWidth || layoutHeight != lastLayoutHeight ||
                        rotation != lastRotation) {
                    // The camera display orientation is passed as the rotation, so only
                    // orientations 0 and 180 turn the view.
                    VideoViewHelper.fitVideoSizeRotated(holder.getTextureView(), layoutWidth, layoutHeight, videoWidth, videoHeight, rotation);
                    holder.setSelected(false);
                    lastVideoWidth = videoWidth;
                    lastVideoHeight = videoHeight;
                    lastLayoutWidth = layoutWidth;
                    lastLayoutHeight = layoutHeight;

                    lastRotation = rotation;
                }
            }
            RemoteVideoInfo.putToCache(videoInfo);
        }
    }

    /**
     * Same lifecycle as RotatingRemoteSurfaceListener, but it sends the holder's scale type
     * instead of a fixed mode and fits with displayFull true; createRemoteVideo attaches it.
     */
    public static class PlainRemoteSurfaceListener implements TextureView.SurfaceTextureListener {
        private VideoTileHolder holder;
        private int lastMode = 0;

        private int lastVideoWidth;
        private int lastVideoHeight;
        private int lastLayoutWidth;
        private int lastLayoutHeight;

        public PlainRemoteSurfaceListener(VideoTileHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixImd("Remote:onSurfaceTextureAvailable:surface:" + surface);
            UserInfo userInfo = holder.getUserInfo();
            MediaManager2.getInstance().startRecvVideo(userInfo.UserID, userInfo.MediaPassword, surface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            MediaManager2.getInstance().setViewPort(surface, width, height);
            int layoutW = holder.getRootView().getWidth();
            int layoutH = holder.getRootView().getHeight();
            LogUtils.logPrefixImd("Remote:onSurfaceTextureSizeChanged:surface:" + surface + ", layoutW:" + layoutW + ", layoutH:" + layoutH);

            int scaleType = holder.getScaleType();
            if (scaleType != lastMode) {
                MediaManager2.getInstance().sendCommand(holder.getUserInfo().UserID, lastMode, scaleType, null);
                lastMode = scaleType;
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.logPrefixImd("Remote:onSurfaceTextureDestroyed:surface:" + surface);
            MediaManager2.getInstance().stopRecvVideo(surface);
            lastMode = 0;
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            RemoteVideoInfo videoInfo = RemoteVideoInfo.getFromCache();
            if (MediaManager2.getInstance().getRemoteVideoSize(surface, videoInfo)) {
                int layoutWidth = holder.getRootView().getWidth();
                int layoutHeight = holder.getRootView().getHeight();
                int videoWidth = videoInfo.getmVideoWidth();
                int videoHeight = videoInfo.getmVideoHeight();

                if (holder.isSelected() ||
                        videoWidth != lastVideoWidth || videoHeight != lastVideoHeight ||
                        layoutWidth != lastLayoutWidth || layoutHeight != lastLayoutHeight) {
                    // displayFull is true, so a landscape stream is scaled up to cover the tile
                    // instead of leaving bars.
                    VideoViewHelper.fitVideoSize(holder.getTextureView(), layoutWidth, layoutHeight, videoWidth, videoHeight, true);
                    lastVideoWidth = videoWidth;
                    lastVideoHeight = videoHeight;
                    holder.setSelected(false);
                    lastLayoutWidth = layoutWidth;
                    lastLayoutHeight = layoutHeight;
                }
            }
            RemoteVideoInfo.putToCache(videoInfo);
        }
    }

    /**
     * Keeps the holder for subclasses and a flag that decides whether the name label is placed;
     * RemoteSurfaceListener passes its useRatio argument as that flag, and CameraSurfaceListener
     * passes true.
     */
    public abstract static class BaseSurfaceListener implements TextureView.SurfaceTextureListener {
        protected VideoTileHolder holder;
        private boolean showLabel;

        public BaseSurfaceListener(VideoTileHolder videoHolder, boolean showLabel) {
            holder = videoHolder;
            this.showLabel = showLabel;
        }

        protected void applySize(int videoW, int videoH) {
            layoutRemoteVideo(holder, videoW, videoH, showLabel);
        }
    }

    /**
     * Fits the video into the root view's current size, applies the holder's gravity to the
     * TextureView, then positions the optional name, scale-close and speak views according to the
     * layout mode. Any of those three views may be null and is then skipped.
     */
    public static void layoutRemoteVideo(VideoTileHolder holder, int videoW, int videoH, boolean showLabel) {
        TextureView videoView = holder.getTextureView();
        View layout = holder.getRootView();
        int layoutW = layout.getWidth();
        int layoutH = layout.getHeight();

        FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        if (videoParams == null) return;

        // video size als not detected, just set to 16:9
        if (videoW <= 0 || videoH <= 0) {
            videoW = 16;
            videoH = 9;
        }

        int newVideoW;
        int newVideoH;
        // 1. Suppose video size equal to layout size.
        // 2. Fit video to layout while keep the ratio
        boolean vertical = layoutW < layoutH;
        if ((layoutW * videoH / videoW) > layoutH) {
            newVideoW = layoutH * videoW / videoH;
            newVideoH = layoutH;
        } else {
            newVideoH = layoutW * videoH / videoW;
            newVideoW = layoutW;
        }

        // Gravity is part of the change check, so a gravity change alone also triggers a new
        // layout pass.
        if (videoParams.width != newVideoW || videoParams.height != newVideoH || videoParams.gravity != holder.getGravity()) {
            videoParams.width = newVideoW;
            videoParams.height = newVideoH;
            videoParams.gravity = holder.getGravity();
            videoView.setLayoutParams(videoParams);
        }

        TextView nameView = holder.getNameView();
        FrameLayout.LayoutParams nameParams = nameView != null ? (FrameLayout.LayoutParams) nameView.getLayoutParams() : null;
        View scaleClose = holder.getScaleCloseView();
        FrameLayout.LayoutParams scaleCloseParams = scaleClose != null ? (FrameLayout.LayoutParams) scaleClose.getLayoutParams() : null;
        View speakView = holder.getSpeakView();
        FrameLayout.LayoutParams speakParams = speakView != null ? (FrameLayout.LayoutParams) speakView.getLayoutParams() : null;
        // The 5dp inset is converted to pixels with the application context, not the view's own
        // context.
        int space = DensityUtil.dpToPx(AppManager.getInstance().getAppContext(), 5.0F);

        // Apply specific strategies according to different mode
        if (holder.getLayoutMode() == 2 ||
                (holder.getLayoutMode() == 1 && (layoutW == layoutH || vertical != (videoW > videoH)))) {
            // content fill full, no holes
            float scale = 1;
            // Reached in mode 2, or in mode 1 when the layout is square or the layout and video
            // share an orientation. Example: layout 1080x1920 with 480x640 video fits to
            // 1080x1440; the width matches, so the scale is 1920 / 1440, about 1.33, and the
            // overlays sit at the tile edges.
            if (newVideoW != layoutW || newVideoH != layoutH) {
                if (layoutW > newVideoW) {
                    // 0 - 1，左右有黑边
                    scale = (float) layoutW / newVideoW;
                } else if (layoutH > newVideoH) {
                    // 1 - 0，上下有黑边
                    scale = (float) layoutH / newVideoH;
                }
            }
            videoView.setScaleX(scale);
            videoView.setScaleY(scale);

            if (showLabel && nameParams != null) {
                nameParams.setMargins(space, space, 0, 0);
                nameView.setMaxWidth(layoutW - space * 2);
            }
            if (scaleCloseParams != null) {
                scaleCloseParams.setMargins(0, 0, 0, 0);
            }
            if (speakParams != null) {
                speakParams.setMargins(0, 0, 0, 0);
            }
        } else if (holder.getLayoutMode() == 1) {
            // Mode 1 with a layout and video of different orientations. Example: layout 1080x1920
            // with 1280x720 video fits to 1080x607, so the scale is 1080 / 607, about 1.78, giving
            // about 1921x1080. left becomes (1080 - 1921) / 2 = -420 and is clamped to 0, while
            // top is about 420, so the overlays move inward by that gap.
            int minSize = Math.min(newVideoW, newVideoH);
            float scale = (float) Math.max(newVideoW, newVideoH) / minSize;
            videoView.setScaleX(scale);
            videoView.setScaleY(scale);

            int left = (layoutW - (int) (newVideoW * scale)) / 2;
            int top = (layoutH - (int) (newVideoH * scale)) / 2;
            left = Math.max(0, left);
            top = Math.max(0, top);
            if (showLabel && nameParams != null) {
                nameParams.setMargins(left + space, top + space, 0, 0);
                nameView.setMaxWidth(layoutW - (left + space) * 2);
            }
            if (scaleCloseParams != null) {
                scaleCloseParams.setMargins(left, 0, 0, top);
            }
            if (speakParams != null) {
                speakParams.setMargins(0, 0, left, top);
            }
        } else {
            // Any other mode shows the fitted size unscaled and insets the overlays by the bar
            // size; 1080x607 in a 1080x1920 layout gives left 0 and top (1920 - 607) / 2 = 656.
            videoView.setScaleX(1);
            videoView.setScaleY(1);

            int left = (layoutW - newVideoW) / 2;
            int top = (layoutH - newVideoH) / 2;
            left = Math.max(0, left);
            top = Math.max(0, top);
            if (showLabel && nameParams != null) {
                nameParams.setMargins(left + space, top + space, 0, 0);
                nameView.setMaxWidth(layoutW - (left + space) * 2);
            }
            if (scaleCloseParams != null) {
                scaleCloseParams.setMargins(left, 0, 0, top);
            }
            if (speakParams != null) {
                speakParams.setMargins(0, 0, left, top);
            }
        }

        // The margins above were changed on the params objects in place; they take effect only
        // when the params are set back on each view here.
        if (showLabel && nameParams != null) {
            nameView.setLayoutParams(nameParams);
        }
        if (scaleCloseParams != null) {
            scaleClose.setLayoutParams(scaleCloseParams);
        }
        if (speakParams != null) {
            speakView.setLayoutParams(speakParams);
        }
    }

    private static View createBlankView(Context context) {
        return new View(context);
    }

    /**
     * 占位View
     */
    public static VideoTileHolder createEmptyVideo(Context context) {
        // A bare View root with byte 0 and muted set; no TextureView or surface listener is
        // created.
        View root = createBlankView(context);
        VideoTileHolder videoHolder = new VideoTileHolder(root, (byte) 0);
        videoHolder.setMuted(true);
        return videoHolder;
    }

    public static View inflateVideo2019(Context context) {
        // Public because both 2019 factories and possibly other callers inflate this layout.
        return View.inflate(context, R.layout.layout_video_2019, null);
    }

    /**
     * 创建远端视频视图
     */
    public static VideoTileHolder createRemoteVideo2019(Context context, UserInfo userInfo) {
        View root = inflateVideo2019(context);
        VideoTileHolder videoHolder = new VideoTileHolder(root, (byte) 2);
        videoHolder.setUserInfo(userInfo);
        // The true flag makes layoutRemoteVideo place the name label for this tile.
        videoHolder.getTextureView().setSurfaceTextureListener(new RemoteSurfaceListener(videoHolder, true));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(1, 1);
        layoutParams.gravity = Gravity.CENTER;
        videoHolder.getTextureView().setLayoutParams(layoutParams);
        return videoHolder;
    }

    /**
     * 关闭摄像头渲染图像
     */
    public static VideoTileHolder createCameraClosedVideo(Context context) {
        // Shows the local user's camera preview in fill mode (layout mode 2) with a TextureView
        // matching its parent (-1 is MATCH_PARENT), plus a black text overlay whose visibility
        // follows SelectionState's camera flag at creation time.
        View root = inflateVideo2019(context);
        VideoTileHolder videoHolder = new VideoTileHolder(root, (byte) 2);
        videoHolder.setLayoutMode(2);
        videoHolder.setUserInfo(MeetingState.getInstance().getSelfUser());
        videoHolder.getTextureView().setSurfaceTextureListener(new CameraSurfaceListener(videoHolder));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.CENTER;
        videoHolder.getTextureView().setLayoutParams(layoutParams);

        TextView textView = new TextView(context);
        textView.setText(R.string.camera_is_close);
        textView.setTextColor(0xffffffff);
        textView.setBackgroundResource(R.color.black);
        textView.setTextSize(14);
        textView.setPadding(0, DensityUtil.dpToPx(context, 5.0F), 0, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // Adding the overlay after the video draws it on top of the preview; bringToFront then
        // moves the name view last in its parent's draw order so the label stays visible above the
        // overlay.
        videoHolder.getVideoContainer().addView(textView);
        videoHolder.setOverlayView(textView);

        // The overlay is shown only while SelectionState reports the camera off.
        textView.setVisibility(SelectionState.getInstance().getCameraOn() ? View.GONE : View.VISIBLE);
        videoHolder.getNameView().bringToFront();
        return videoHolder;
    }

    // 根据摄像头角度与布局模式计算预览的缩放、旋转与偏移
    private static void updateVideoTransform(VideoTileHolder holder) {
        TextureView videoView = holder.getTextureView();
        // The reference size is taken from the TextureView itself, not the root, so layoutW and
        // layoutH are the view's own measured size.
        View layout = holder.getTextureView();
        int layoutW = layout.getWidth();
        int layoutH = layout.getHeight();

        CameraSettings settings = CameraSettings.getInstance();
        int captureWidth = settings.getCaptureWidth();
        int captureHeight = settings.getCaptureHeight();
        boolean frontCamera = settings.isFrontFacing();
        int cameraRotation = settings.getDisplayOrientation();

        int videoW;
        int videoH;
        int rotation;
        // When the display orientation is 90, source width and height swap and the view turns -90 or 90
        // depending on frontCamera. Otherwise the orientation itself is used as the rotation.
        if (cameraRotation == 90) {
            videoH = captureWidth;
            videoW = captureHeight;
            rotation = frontCamera ? -90 : 90;
        } else {
            videoH = captureHeight;
            videoW = captureWidth;
            rotation = cameraRotation;
        }

        // fittedW is the video width once the video is scaled to the layout height. Example:
        // layout 1080x1920, capture 640x480, orientation 0: fittedW = 640 * 1920 / 480 = 2560 >
        // 1080, so mode 2 stretches X by 2560 / 1080, about 2.37, while other modes shrink Y to
        // about 0.42.
        float fittedW = (float) (videoW * layoutH) / videoH;
        float scaleX;
        float scaleY;
        if (fittedW > layoutW) {
            if (holder.getLayoutMode() == 2) {
                scaleX = fittedW / layoutW;
                scaleY = 1;
            } else {
                scaleX = 1;
                scaleY = layoutW / fittedW;
            }
        } else if (holder.getLayoutMode() == 2) {
            scaleX = 1;
            scaleY = layoutW / fittedW;
        } else {
            scaleX = fittedW / layoutW;
            scaleY = 1;
        }

        // With orientation 90 the view is turned, so the scales are corrected by the source ratio.
        // Example: capture 1280x720 in a 1080x1920 view gives videoW 720, videoH 1280 and fittedW
        // 1080, so both scales are 1 before this step and then become X about 1.78 and Y 0.5625.
        if (cameraRotation == 90) {
            scaleX = scaleX * videoH / videoW;
            scaleY = scaleY * videoW / videoH;
        }

        videoView.setScaleX(scaleX);
        videoView.setScaleY(scaleY);
        videoView.setRotation(rotation);
        // The front camera is mirrored through setFlipRotation with 180; the back camera resets
        // the mirror with 0.
        setFlipRotation(videoView, frontCamera ? 180 : 0);

        int parentH;
        int parentW;
        // parentW and parentH are the layout sides as seen after a 90-degree turn.
        if (cameraRotation == 90) {
            parentH = layoutW;
            parentW = layoutH;
        } else {
            parentH = layoutH;
            parentW = layoutW;
        }

        float outX;
        // Masking with 0xf and 0xf0 separates the horizontal and vertical parts of the holder's
        // gravity before they are compared with the Gravity constants.
        if ((holder.getGravity() & 0xf) == Gravity.LEFT) {
            // LEFT moves only a view narrower than its parent. Example: parentW 1080, scaleX 0.5,
            // layoutW 1080 gives (1080 - 540) / -2 = -270, a shift to the left edge; a wider view
            // gives a positive value, which is clamped to 0.
            outX = Math.min((parentW - scaleX * layoutW) / -2.0F, 0.0F);
        } else if ((holder.getGravity() & 0xf) == Gravity.RIGHT) {
            // RIGHT is the mirror case: the same numbers give max(270, 0) = 270, moving the view
            // to the right edge.
            outX = Math.max((parentW - scaleX * layoutW) / 2.0F, 0.0F);
        } else {
            outX = 0;
        }

        float outY;
        if ((holder.getGravity() & 0xf0) == Gravity.TOP) {
            outY = Math.min((parentH - scaleY * layoutH) / -2.0F, 0.0F);
        } else if ((holder.getGravity() & 0xf0) == Gravity.BOTTOM) {
            outY = Math.max((parentH - scaleY * layoutH) / 2.0F, 0.0F);
        } else {
            outY = 0;
        }

        // When the display orientation is 90 the view is turned, so the computed offsets go on the
        // swapped screen axes.
        if (cameraRotation == 90) {
            videoView.setTranslationX(outY);
            videoView.setTranslationY(outX);
        } else {
            videoView.setTranslationX(outX);
            videoView.setTranslationY(outY);
        }
    }

    /**
     * 本地摄像头预览渲染
     */
    private static class CameraSurfaceListener extends BaseSurfaceListener {
        /**
         * Always passes true, so layoutRemoteVideo would place the name label for this holder.
         */
        public CameraSurfaceListener(VideoTileHolder videoHolder) {
            super(videoHolder, true);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The surface is registered with VideoController so the local camera can render into
            // it; destroy removes the same surface.
            VideoController.getInstance().addSurface(surface);
            if (holder.getSurfaceListener() != null) {
                holder.getSurfaceListener().onSurfaceTextureAvailable(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            VideoController.getInstance().updateSurface(surface, width, height);
            if (holder.getSurfaceListener() != null) {
                holder.getSurfaceListener().onSurfaceTextureSizeChanged(surface, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            VideoController.getInstance().removeSurface(surface);
            if (holder.getSurfaceListener() != null) {
                holder.getSurfaceListener().onSurfaceTextureDestroyed(surface);
            }
            // The flip is cleared after the surface is removed, so a reused TextureView does not
            // stay mirrored.
            setFlipRotation(holder.getTextureView(), 0);
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // The transform is recomputed on every frame with no change check, so camera
            // orientation or capture-size changes are applied on the next frame.
            updateVideoTransform(holder);
            if (holder.getSurfaceListener() != null) {
                holder.getSurfaceListener().onSurfaceTextureUpdated(surface);
            }
        }
    }

    /**
     * null means the device check has not run yet; after the first call the result is cached for
     * the life of the process.
     */
    private static Boolean animationEnabled;
    /**
     * One shared flip animation, created the first time a 180 flip is requested and reused for
     * every view.
     */
    private static Animation flipAnimation;
    private static void setFlipRotation(View view, float rotation) {
        if (view == null) return;

        if (animationEnabled == null) {
            // The choice between the animation path and setRotationY is made once, from
            // DeviceUtils' device check.
            animationEnabled = DeviceUtils.isHuawei();
        }

        // On the animation path only 0 and 180 have an effect. A 180 flip starts a zero-duration
        // Rotate3dAnimation with fillAfter so the flipped state stays, and only when the view has
        // no animation yet, so per-frame calls do not restart it; 0 clears the animation. The
        // other path applies any value directly with setRotationY.
        if (animationEnabled) {
            if (rotation == 0) {
                if (view.getAnimation() != null) {
                    view.clearAnimation();
                }
            } else if (rotation == 180) {
                if (flipAnimation == null) {
                    flipAnimation = new Rotate3dAnimation(1, 180f, 180f);
                    flipAnimation.setDuration(0);
                    flipAnimation.setFillAfter(true);
                }

                if (view.getAnimation() == null) {
                    view.startAnimation(flipAnimation);
                }
            }
        } else {
            view.setRotationY(rotation);
        }
    }

    /**
     * Left-pads the binary form with zeros to eight characters; for example 5 becomes "101" and
     * then "00000101". Longer results are returned unpadded, since size turns negative and the
     * loop does not run: 300 gives "100101100", and a negative int gives all 32 bits.
     */
    static String toPaddedBinary(int i) {
        String binary = Integer.toBinaryString(i);
        int size = 8 - binary.length();
        StringBuilder res = new StringBuilder();
        for (int j = 0; j < size; j++) {
            res.append("0");
        }
        return res.append(binary).toString();
    }
}
