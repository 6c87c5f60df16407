/*
 * Shows the meeting's video participants as a grid of up to nine tiles in one FrameLayout, placed
 * with explicit sizes and margins inside a square whose side is the shorter screen dimension. A
 * refresh can be triggered by loadData, by a tile click or by conference messages 3, 13, 14 and
 * 1012. Each refresh moves the current tile list into previousItems and rebuilds it from
 * MeetingState, reusing tiles by user ID. Then updateViews adds or removes views,
 * updateVideoVisibility picks video or photo for each tile, and layoutGrid pads and places them.
 * The local user's tile is one reused object whose TextureView feeds CameraController, and capture
 * runs only while the fragment is resumed and that texture exists.
 */
package com.welrobex.meeting.ui.immed.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Message;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.device.tile.CameraController;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.immed.ImmedMeetActivity;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ImmedVideoFragment extends BaseFragment {
    private ImmedMeetActivity activity;
    private FrameLayout videosContainer;

    /**
     * Camera capture for the local tile. It starts with the local preview texture and stops when
     * that texture goes away or the fragment pauses.
     */
    private CameraController renderer = new CameraController();

    /**
     * Tiles shown by the last refresh, in layout order, including empty placeholders appended by
     * layoutGrid.
     */
    private List<VideoTileHolder> videoItems = new ArrayList<>();
    // 上次点击放大的用户
    private UserInfo pinnedUser = null;
    /**
     * Holds the prior list only during a refresh so tiles can be reused; updateViews empties it at
     * the end.
     */
    private List<VideoTileHolder> previousItems = new ArrayList<>();

    // 是否显示本地用户
    private boolean localVisible = true;
    // 是否为前后台
    private boolean resumed;
    // 本地预览纹理是否可用
    private boolean textureAvailable = false;

    /**
     * Created once for the self user and reused across refreshes. When dropped from the grid it is
     * hidden rather than removed, so its texture and listeners stay attached.
     */
    private VideoTileHolder localVideo;
    /**
     * Non-null only between the texture's available and destroyed callbacks.
     */
    private SurfaceTexture previewTexture;

    private int background1Color;    //视频背景颜色1
    private int background2Color;    //视频背景颜色2
    /**
     * Shorter screen dimension, taken when the fragment attaches.
     */
    private int minScreenSize;

    private TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureAvailable");
            // previewTexture is stored before updatePreview, so capture can start here if the
            // fragment is resumed. textureAvailable is raised afterwards, and
            // updateLocalVisibility then applies any hide requested before the surface existed.
            previewTexture = surfaceTexture;
            updatePreview();
            textureAvailable = true;
            updateLocalVisibility();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureDestroyed");
            // Clearing the texture makes updatePreview stop capture. Returning true tells the
            // TextureView to release the SurfaceTexture itself.
            previewTexture = null;
            updatePreview();
            textureAvailable = false;
            updateLocalVisibility();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    // 按采集尺寸和显示方向调整本地视频布局
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Runs on every layout pass of the local tile's view tree, and does nothing until
            // localVideo exists.
            if (localVideo != null) {
                int width = renderer.getCaptureWidth();
                int height = renderer.getCaptureHeight();
                // At orientation 90 the capture size is swapped before layout, so a 640 by 480
                // capture is laid out as 480 by 640. Every other orientation value, including 270,
                // keeps the capture order.
                if (renderer.getDisplayOrientation() == 90) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
                VideoViewHelper.layoutRemoteVideo(localVideo, width, height, false);
            }
        }
    };

    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean ret, Message msg, int what, int param1, int param2, int param3, int param4) {
            // Each listed code rebuilds the whole tile list; all other codes are ignored.
            switch (what) {
                case 3:
                case 13:
                case 14:
                case 1012:
                    refreshVideos();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ImmedMeetActivity) context;
        DensityUtil dpUtil = DensityUtil.getInstance(context);
        minScreenSize = Math.min(dpUtil.getWidth(), dpUtil.getHeight());
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_immed_video;
    }

    @Override
    protected void initView() {
        videosContainer = findView(R.id.flVideos);
        background1Color = getResources().getColor(R.color.video_background_black_1);
        background2Color = getResources().getColor(R.color.video_background_black_2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConferenceController.getInstance().addListener(meetingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the waiting flag on every listed tile, then pauses capture and unregisters, so no
        // refresh arrives after the view is gone.
        for (VideoTileHolder item : videoItems) {
            item.setWaiting(false);
        }

        renderer.pausePreview();
        ConferenceController.getInstance().removeListener(meetingListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // updatePreview reads resumed, so the flag has to be set before the call.
        updatePreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updatePreview();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // First build of the tile list and grid.
        refreshVideos();
    }

    public void switchCamera() {
        renderer.switchCamera();
    }

    public void setRotation(int currentRotation) {
        renderer.setDisplayOrientation(currentRotation);
    }

    /**
     * 建立视频列表
     */
    private void refreshVideos() {
        MeetingState state = MeetingState.getInstance();
        // The old list is kept so showUser can reuse its tiles while videoItems is rebuilt from
        // empty.
        previousItems.clear();
        previousItems.addAll(videoItems);
        videoItems.clear();
        if (pinnedUser != null) {
            // A pinned user yields exactly one tile, because showUser always adds a tile for a
            // non-null user.
            showUser(pinnedUser);
        }
        // Without a pin, tiles are built from the video-user map in its key order, stopping at
        // nine; an ID with no matching user adds nothing.
        if (videoItems.size() == 0) {
            pinnedUser = null;
            for (Integer currentUserId : state.getVideoUsers().keySet()) {
                if (videoItems.size() >= 9)
                    break;
                showUser(state.getUserById((int) currentUserId));
            }
        }
        LogUtils.info("updateShowVideos， showVideos.size():" + videoItems.size());
        updateViews();
    }

    private void showUser(UserInfo user) {
        VideoTileHolder newItem = null;
        if (user != null) {
            // A tile from the previous refresh is reused when its user ID matches. A reused remote
            // tile is replaced by a fresh one when its status is positive but the user no longer
            // broadcasts; the local tile is never replaced.
            newItem = findVideoItem(user);
            if (newItem == null) {
                newItem = createVideoItem(user);
            } else if ((newItem.getStatus() > 0 && user.VideoBroadcast == 0 && newItem != localVideo)) {
                newItem = createVideoItem(user);
            }
            newItem.setWaiting(false);
        }
        if (newItem != null) {
            if (user != null) {
                // Layout mode follows the user's VideoBroadcast value, and the user is rebound so
                // reused tiles pick up changed user data.
                newItem.setLayoutMode(user.VideoBroadcast);
                newItem.bindUser(user, false);
            }
            videoItems.add(newItem);
        } else if (user != null) {
            VideoTileHolder item = findVideoItem(user);
            if (item != null) {
                item.setWaiting(false);
            }
        }
    }

    public VideoTileHolder createVideoItem(UserInfo user) {
        boolean isLocal = user.UserID == MeetingState.getInstance().getSelfUserId();
        VideoTileHolder item;
        // An existing local tile is returned as is, without new listeners or a layout-mode reset.
        if (isLocal && localVideo != null) {
            item = localVideo;
        } else {
            item = VideoViewHelper.createImmedVideo(getContext());
            item.setUserInfo(user);
            // Each click on the tile toggles pinning of this user and triggers a refresh.
            item.getRootView().setOnClickListener(new UserClickListener(user));
            item.setLayoutMode(2);
            if (isLocal) {
                localVideo = item;
                TextureView textureView = item.getTextureView();
                // The null check keeps the texture and global-layout listeners from being attached
                // twice to the same view.
                if (textureView.getSurfaceTextureListener() == null) {
                    textureView.setSurfaceTextureListener(textureListener);
                    ViewTreeObserver vto = item.getRootView().getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(layoutListener);
                }
            }
        }
        return item;
    }

    /**
     * 在上一次的列表中查找该用户的视频项
     */
    private VideoTileHolder findVideoItem(UserInfo user) {
        // Matches by UserID only; tiles whose user info is null never match.
        for (VideoTileHolder item : previousItems) {
            if (item.getUserInfo() != null && user.UserID == item.getUserInfo().UserID) {
                return item;
            }
        }
        return null;
    }

    private void updateViews() {
        // Tiles not carried over leave the container, except the local tile, which is only hidden.
        // Placeholders appended by the previous layoutGrid are removed here unless they were
        // reused.
        for (VideoTileHolder item : previousItems) {
            if (!videoItems.contains(item)) {
                if (item == localVideo) {
                    // keep
                    setViewVisibility(item.getRootView(), View.GONE);
                } else {
                    videosContainer.removeView(item.getRootView());
                }
            }
        }
        for (VideoTileHolder item : videoItems) {
            // New tiles are appended in list order, and a local tile already in the container is
            // made visible again.
            if (videosContainer.indexOfChild(item.getRootView()) < 0) {
                videosContainer.addView(item.getRootView(), videosContainer.getChildCount());
            } else if (item == localVideo) {
                setViewVisibility(item.getRootView(), View.VISIBLE);
            }
        }
        // Drops references to the old list now that the container matches videoItems.
        previousItems.clear();
        updateVideoVisibility();
        layoutGrid();
    }

    private void updateVideoVisibility() {
        for (VideoTileHolder item : videoItems) {
            // A tile shows video only when its user's VideoBroadcast is above zero; otherwise the
            // photo view is shown instead.
            if (item.getUserInfo() != null && item.getUserInfo().VideoBroadcast > 0) {
                // need video
                TextureView view = item.getTextureView();
                item.getPhotoView().setVisibility(View.GONE);
                // The local tile's texture visibility goes through localVisible and
                // updateLocalVisibility, so it is coordinated with the preview texture state.
                if (item == localVideo) {
                    localVisible = true;
                    updateLocalVisibility();
                    LogUtils.logPrefixImd("显示本地视频");
                } else {
                    view.setVisibility(View.VISIBLE);
                    // The remote surface listener is attached once per TextureView, and layout
                    // mode 2 is set only at that moment.
                    if (view.getSurfaceTextureListener() == null) {
                        view.setSurfaceTextureListener(new VideoViewHelper.RemoteSurfaceListener(item,false));
                        item.setLayoutMode(2);
                    }
                }
            } else {
                // no video, use image
                if (item == localVideo) {
                    localVisible = false;
                    updateLocalVisibility();
                } else {
                    item.getTextureView().setVisibility(View.GONE);
                }
                item.getPhotoView().setVisibility(View.VISIBLE);
            }
        }
    }

    private void layoutGrid() {
        DensityUtil dpUtil = DensityUtil.getInstance(getContext());
        // Uses the shorter screen dimension as the side of the square grid area.
        int size = Math.min(dpUtil.getWidth(), dpUtil.getHeight());
        int itemCount = videoItems.size();
        int width = size / 3;
        int width1 = size / 2;
        int width2 = size / 6;
        int width3 = size / 4;
        int height = size / 3;
        int height1 = size / 2;
        // Counts are rounded up to a full layout: 5 becomes 6, and 7 or 8 become 9. The gap is
        // filled with empty tiles appended to both videoItems and the container. A count of 0 adds
        // and lays out nothing.
        int containerSize = itemCount;
        if (containerSize == 5) {
            containerSize = 6;
        } else if (containerSize == 7 || containerSize == 8) {
            containerSize = 9;
        }
        int empties = containerSize - videoItems.size();
        for (int i = 0; i < empties; i++) {
            VideoTileHolder empty = VideoViewHelper.createEmptyVideo(getContext());
            videoItems.add(empty);
            videosContainer.addView(empty.getRootView(), videosContainer.getChildCount());
        }
        // reset layout
        if (containerSize == 1) {
            // Width and height of -1 are MATCH_PARENT, so a single tile fills the container.
            VideoTileHolder view = videoItems.get(0);
            layoutItem(view, -1, -1, 0, 0);
            view.getRootView().setBackgroundColor(background1Color);
        } else if (containerSize == 2) {
            for (int i = 0; i < containerSize; i++) {
                VideoTileHolder view = videoItems.get(i);
                // Two tiles sit side by side, each half the side, pushed down a quarter so the row
                // is centred: with size 1080 they are 540 square, from top 270 to 810.
                layoutItem(view, width1, height1, width1 * i, width3);
                view.getRootView().setBackgroundColor(i == 0 ? background1Color : background2Color);
            }
        } else if (containerSize >= 3 && containerSize <= 4) {
            for (int i = 0; i < containerSize; i++) {
                VideoTileHolder view = videoItems.get(i);
                // With three tiles, the first two fill the top row and the third is centred on the
                // bottom row at left size/4. Four tiles form a 2 by 2 grid.
                if (i == 2 && containerSize == 3) {
                    layoutItem(view, width1, height1, size / 4, height1 * (i / 2));
                } else {
                    layoutItem(view, width1, height1, width1 * (i % 2), height1 * (i / 2));
                }
                LogUtils.info("setBackgroundColor:" + ((i == 0 || i == 3) ? background1Color : background2Color));
                view.getRootView().setBackgroundColor((i == 0 || i == 3) ? background1Color : background2Color);

            }
        } else if (containerSize >= 5 && containerSize <= 6) {
            for (int i = 0; i < containerSize; i++) {
                VideoTileHolder view = videoItems.get(i);
                // Six tiles form three columns and two rows of size/3, offset by size/6 so the
                // block is centred vertically: size 1080 gives 360-pixel tiles starting at top
                // 180.
                layoutItem(view, width, height, width * (i % 3), width2 + (i / 3) * height);
                view.getRootView().setBackgroundColor((i % 2 == 0) ? background1Color : background2Color);
            }
        } else if (containerSize >= 7 && containerSize <= 9) {
            for (int i = 0; i < containerSize; i++) {
                VideoTileHolder view = videoItems.get(i);
                // Nine tiles fill a 3 by 3 grid from the top-left corner.
                layoutItem(view, width, height, width * (i % 3), height * (i / 3));
                view.getRootView().setBackgroundColor((i % 2 == 0) ? background1Color : background2Color);
            }
        }

        int itemHit;
        // Scale type depends on the number of users in the meeting's video map, not on the tiles
        // shown, so a single pinned tile still uses the full count. One or none gives 5, two to
        // four give 2, and more give 1.
        int connectCount = MeetingState.getInstance().getVideoUsers().size();
        if (connectCount <= 1) {
            itemHit = 5;
        } else if (connectCount <= 4) {
            itemHit = 2;
        } else {
            itemHit = 1;
        }

        for (int i = 0; i < containerSize; i++) {
            VideoTileHolder view = videoItems.get(i);
            view.setScaleType(itemHit);
        }
        videosContainer.requestLayout();
    }

    private void layoutItem(VideoTileHolder content, int width, int height, int leftMargin, int topMargin) {
        // The cast needs the root to already be a child of the FrameLayout container; updateViews
        // and the placeholder loop add it before layoutGrid places anything.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) content.getRootView().getLayoutParams();
        param.width = width;
        param.height = height;
        param.setMargins(leftMargin, topMargin, 0, 0);
        content.getRootView().setLayoutParams(param);
        content.setSelected(true);
    }

    private void updatePreview() {
        // Capture runs only when the fragment is resumed and a preview texture exists, and every
        // other case stops it. Calling this from resume, pause and the texture callbacks keeps
        // capture in step with both conditions.
        if (resumed && previewTexture != null) {
            bindPreview(previewTexture);
        } else {
            renderer.stopCapture();
        }
    }

    private void bindPreview(SurfaceTexture surface) {
        renderer.startCapture(surface);
    }

    private void updateLocalVisibility() {
        // localVideo must already exist; the callers are the local tile's texture callbacks and
        // updateVideoVisibility for the local tile. Showing is immediate, but hiding waits until
        // the texture is available; the available callback calls this again and applies a pending
        // hide.
        if (localVisible) {
            setViewVisibility(localVideo.getTextureView(), View.VISIBLE);
        } else if (textureAvailable) {
            LogUtils.logPrefixImd("隐藏本地视频");
            setViewVisibility(localVideo.getTextureView(), View.GONE);
        }
    }

    private class UserClickListener implements View.OnClickListener {
        private UserInfo user;

        public UserClickListener(UserInfo user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // Clicking the pinned user's tile unpins it, and clicking any other tile pins that
            // user; either way the list is rebuilt.
            if (pinnedUser != null && pinnedUser.UserID == user.UserID) {
                pinnedUser = null;
            } else {
                pinnedUser = user;
            }
            refreshVideos();
        }
    }

}
