/*
 * Shows meeting participants as a grid of up to nine video tiles inside a FrameLayout, built from
 * a pinned user or the first users in MeetingState. Selected meeting messages and tile clicks both
 * call updateShowVideos. That method moves the current tiles into previousVideos, rebinds users
 * and reuses matching tiles. applyVideoViews then adds or removes views, refreshTileContent
 * chooses between video and avatar, and layoutGrid sizes and places tiles with absolute margins.
 * The camera runs only while the fragment is resumed and the local tile's surface texture exists.
 */
package com.welrobex.meeting.ui.immed.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.device.tile.CameraController;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.immed.ImmedMeetActivity;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows the participants' videos in a grid.
 */
public class ImmedVideoFragment2 extends BaseFragment {

    /**
     * Set in onAttach by casting the context, so this fragment must be attached to an
     * ImmedMeetActivity; bindUserVideo reads its pending user ids.
     */
    private ImmedMeetActivity activity;
    private FrameLayout videoContainer;

    /**
     * Tiles in grid order for the current build; layoutGrid also appends empty filler tiles here,
     * so the list can be longer than the number of users bound.
     */
    private List<VideoTileHolder> showVideos = new ArrayList<>();
    /**
     * Snapshot of the last showVideos taken at the start of a rebuild; findVideoTile searches only
     * this list, and applyVideoViews clears it once the views are placed.
     */
    private List<VideoTileHolder> previousVideos = new ArrayList<>();

    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed of the local
     * tile; updateSurface starts capture only while this is set.
     */
    private SurfaceTexture surfaceTexture;
    /**
     * Shorter screen side in pixels, used as the square target size when loading avatar images.
     */
    private int videoSize;
    private int backgroundColorBlack1, backgroundColorBlack2;
    /**
     * Created on the first createVideoTile call for the self user and returned again on every
     * later call; applyVideoViews hides it with GONE instead of removing it from the container.
     */
    private VideoTileHolder localVideoTile;
    /**
     * While set, updateShowVideos binds only this user, so the grid collapses to one full-screen
     * tile; it is cleared if that user yields no tile.
     */
    private UserInfoBean pinnedUser = null;
    private CameraController cameraController = new CameraController();
    /**
     * Set by refreshTileContent from the local user's VideoBroadcast value and read by
     * updateLocalVideo.
     */
    private boolean localVideoVisible = true;
    private boolean resumed;
    private boolean surfaceReady = false;

    /**
     * Attached only to the local tile's TextureView in createVideoTile, so localVideoTile is
     * non-null whenever these callbacks run.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureAvailable");

            // The texture is stored before updateSurface so capture can start on it, and
            // surfaceReady is set before updateLocalVideo so a pending hide request takes effect
            // now.
            surfaceTexture = surface;
            updateSurface();
            surfaceReady = true;
            updateLocalVideo();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureDestroyed");

            // Clearing the texture first makes updateSurface stop capture; with surfaceReady
            // false, updateLocalVideo can only show the view, never hide it.
            surfaceTexture = null;
            updateSurface();
            surfaceReady = false;
            updateLocalVideo();
            // Returning true tells TextureView to release the texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    // 重新适配视频大小
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Runs on every global layout of the local tile's root. Unless the orientation is 90,
            // width and height are swapped, and the pair is then passed as (height, width).
            // Example with a 640x480 capture: at 90 the call gets (480, 640); at 0 it gets (640,
            // 480).
            if (localVideoTile != null) {
                int width = cameraController.getCaptureWidth();
                int height = cameraController.getCaptureHeight();
                if (cameraController.getDisplayOrientation() != 90) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
                VideoViewHelper.layoutRemoteVideo(localVideoTile, height, width, false);
            }
        }
    };

    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean isLocalRes, Message message,
                              int what,
                              int arg1, int arg2, int addr, int connid) {
            // Only these four message codes trigger a rebuild; every other message is ignored.
            switch (what) {
                case 3:
                case 13:
                case 14:
                case 1012:
                    updateShowVideos();
                    break;
            }
        }

    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ImmedMeetActivity) context;
        DensityUtil densityUtil = DensityUtil.getInstance(context);
        // Uses the shorter side so the value stays the same in portrait and landscape.
        videoSize = Math.min(densityUtil.getScreenWidth(), densityUtil.getScreenHeight());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_immed_video;
    }

    @Override
    protected void initView() {
        videoContainer = (FrameLayout) findView(R.id.flVideos);
        backgroundColorBlack1 = getResources().getColor(R.color.video_background_black_1);
        backgroundColorBlack2 = getResources().getColor(R.color.video_background_black_2);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroyView, so rebuilds only run while the view
        // hierarchy exists.
        ConferenceController.getInstance().addListener(meetingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the waiting state on the tiles that were shown, pauses the camera preview and
        // unregisters the listener before the view is gone.
        for (VideoTileHolder item : showVideos) {
            item.setWaiting(false);
        }
        cameraController.pausePreview();
        ConferenceController.getInstance().removeListener(meetingListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // updateSurface starts capture only if the surface texture already exists; otherwise
        // onSurfaceTextureAvailable starts it later.
        resumed = true;
        updateSurface();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateSurface();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Builds the grid for the first time.
        updateShowVideos();
    }

    //****************** 界面显示相关 start *********************//

    public void switchCamera() {
        cameraController.switchCamera();
    }

    public void setDisplayOrientation(int degrees) {
        // The new orientation is read by layoutListener on the next layout pass to decide whether
        // to swap the capture dimensions.
        cameraController.setDisplayOrientation(degrees);
    }

    // 构建或者刷新视频区域
    private void updateShowVideos() {
        // 清空以前的，保存要显示的视频
        previousVideos.clear();
        // Keeps the old tiles so bindUserVideo can reuse them through findVideoTile instead of
        // creating new views.
        previousVideos.addAll(showVideos);
        showVideos.clear();
        // 获取最新的用户列表
        List<UserInfoBean> listUsers = MeetingState.getInstance().getUserBeans();
        // 先插入需要显示的
        if (pinnedUser != null) {
            bindUserVideo(pinnedUser);
        }
        // 如果没有要显示的，显示前 n 个
        if (showVideos.size() == 0) {
            pinnedUser = null;
            for (UserInfoBean userInfoBean : listUsers) {
                // Caps the grid at nine tiles. Users who produce no tile do not count, so with
                // twelve users of whom two are offline and not pending, the loop still stops at
                // the ninth tile it adds.
                if (showVideos.size() < 9) {
                    bindUserVideo(userInfoBean);
                } else {
                    break;
                }
            }
        }
        LogUtils.info("updateShowVideos， showVideos.size():" + showVideos.size());
        // 更新视频布局
        applyVideoViews();
    }

    /**
     * Handles three cases. An online user reuses or creates a tile. An invited user who is not yet
     * online gets a tile marked waiting. Any other user is left out, and a previous tile for that
     * user just has waiting cleared, so applyVideoViews removes it.
     */
    private void bindUserVideo(UserInfoBean userInfoBean) {
        UserInfo userInfo = MeetingState.getInstance().getUserByDbId(userInfoBean.getUserIdInt());
        LogUtils.info("updateShowVideos， user:" + userInfo);
        VideoTileHolder vth = null;
        if (userInfo != null) {
            vth = findVideoTile(userInfoBean);
            if (vth == null) {
                vth = createVideoTile(userInfoBean);
            } else if (vth.getStatus() > 0 && userInfo.VideoBroadcast == 0) {
                if (vth != localVideoTile) {
                    vth = createVideoTile(userInfoBean);
                }
            }
            vth.setWaiting(false);
        } else if (activity.getPendingUserIds().contains(userInfoBean.getUserIdInt())) {
            // 已经被邀请进来，但是还没上线
            vth = findVideoTile(userInfoBean);
            if (vth == null) {
                vth = createVideoTile(userInfoBean);
            }
            vth.setWaiting(true);
        }
        // 加载到队列
        if (vth != null) {
            if (userInfo != null) {
                // Status is copied from VideoBroadcast before binding, and only online users are
                // bound; a waiting tile keeps whatever UserInfo it had before.
                vth.setStatus(userInfo.VideoBroadcast);
                vth.bindUser(userInfo, false);
            }
            showVideos.add(vth);
        } else {
            // 否则找到以前的，取消等待状态
            vth = findVideoTile(userInfoBean);
            if (vth != null) {
                vth.setWaiting(false);
            }
        }
    }

    // 创建视频
    public VideoTileHolder createVideoTile(UserInfoBean userInfoBean) {
        VideoTileHolder videoTile;
        // The user whose id equals getDbUserId() is treated as self. Its tile is created once and
        // then reused on every rebuild.
        boolean isSelf = userInfoBean.getUserIdInt() == MeetingState.getInstance().getDbUserId();
        if (isSelf && localVideoTile != null) {
            videoTile = localVideoTile;
        } else {
            // Every non-self tile is a fresh view with status 2 and a click listener that carries
            // this user's bean for pinning.
            videoTile = VideoViewHelper.createImmedVideo(getContext());
            // 将用户信息存入
            videoTile.setUserInfoBean(userInfoBean);
            videoTile.getNameView().setText(userInfoBean.getDisplayName());
            videoTile.getRootView().setOnClickListener(new VideoClickListener(userInfoBean));
            videoTile.setStatus((short) 2);
            if (isSelf) {
                localVideoTile = videoTile;
                TextureView tv = videoTile.getTextureView();
                // The listener check ensures the surface listener and the layout listener are
                // attached only once to the local tile.
                if (tv.getSurfaceTextureListener() == null) {
                    tv.setSurfaceTextureListener(surfaceTextureListener);
                    videoTile.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            }
        }
        return videoTile;
    }

    // 从以前的界面中寻找是否存在
    private VideoTileHolder findVideoTile(UserInfoBean userInfo) {
        // Returns the first previous tile whose bean has the same string user id; TextUtils.equals
        // treats two null ids as equal, and tiles without a bean are skipped.
        for (VideoTileHolder eachVideo : previousVideos) {
            if (eachVideo.getUserInfoBean() != null) {
                if (TextUtils.equals(eachVideo.getUserInfoBean().getUserId(),
                        userInfo.getUserId())) {
                    return eachVideo;
                }
            }
        }
        return null;
    }

    // 将视频布局加载到主容器
    private void applyVideoViews() {
        // Remove all the video views that won't be visible.
        for (VideoTileHolder eachVideo : previousVideos) {
            // A previous tile left out of the new list is detached, except the local tile, which
            // stays in the container as GONE so the same view can be shown again.
            if (!showVideos.contains(eachVideo)) {
                if (eachVideo == localVideoTile) {
                    setViewVisibility(eachVideo.getRootView(),View.GONE);
                } else {
                    videoContainer.removeView(eachVideo.getRootView());
                }
            }
        }
        // Put all the new video views into the correct parent.
        for (VideoTileHolder eachVideo : showVideos) {
            // New tiles are appended; tiles already present stay where they are, and position
            // comes only from the margins set in layoutGrid, so child order does not affect
            // placement.
            int index = videoContainer.indexOfChild(eachVideo.getRootView());
            if (index < 0) {
                videoContainer.addView(eachVideo.getRootView(),
                        videoContainer.getChildCount());
            } else if (eachVideo == localVideoTile) {
                setViewVisibility(eachVideo.getRootView(),View.VISIBLE);
            }
        }
        // Cleared before layoutGrid appends filler tiles; refreshTileContent also runs first, so
        // fillers never get video or avatar content.
        previousVideos.clear();

        // 为视频布局添加内容，计算大小
        refreshTileContent();
        layoutGrid();
    }

    // 为每个界面填充内容
    private void refreshTileContent() {
        // A tile shows video only when its bound UserInfo has VideoBroadcast above zero; a waiting
        // tile that was never bound has no UserInfo and shows the avatar.
        for (VideoTileHolder tile : showVideos) {
            UserInfo info  = tile.getUserInfo();
            if(info != null && info.VideoBroadcast > 0) {

                TextureView textureView = tile.getTextureView();
                // 有视频时隐藏头像
                tile.getPhotoView().setVisibility(View.GONE);

                // 本地视频由 updateLocalVideo 控制显示，其他视频直接显示并设置监听
                if (tile == localVideoTile) {
                    localVideoVisible = true;
                    updateLocalVideo();
                     LogUtils.logPrefixImd("显示本地视频");
                } else {
                    textureView.setVisibility(View.VISIBLE);
                    // The remote surface listener is attached once per TextureView, and status is
                    // set to 2 only on that first attachment.
                    if (textureView.getSurfaceTextureListener() == null) {
                        textureView.setSurfaceTextureListener(new VideoViewHelper.RemoteSurfaceListener(tile, false));
                        tile.setStatus((short) 2);
                    }
                }
            } else {
                // 不显示视频，如果本地视频，那么就关闭本地视频，否则就直接不显示
                if (tile == localVideoTile) {
                    localVideoVisible = false;
                    updateLocalVideo();
                } else {
                    tile.getTextureView().setVisibility(View.GONE);
                }
                tile.getPhotoView().setVisibility(View.VISIBLE);

                String logo = tile.getUserInfoBean().getLogo();
                // A null or empty logo shows the default drawable; otherwise the image is loaded
                // at videoSize by videoSize with the same drawable as placeholder.
                if (TextUtils.isEmpty(logo)) {
                    tile.getPhotoView().setImageResource(R.drawable.select_user_photo);
                } else {
                    ImageLoader.getInstance(getContext()).
                            displayResizedWithPlaceholder(tile.getPhotoView(), logo,
                                    R.drawable.select_user_photo,
                                    videoSize, videoSize, null);
                }
            }
        }
    }

    // 为每个 video tile 计算大小
    private void layoutGrid() {
        DensityUtil densityUtil = DensityUtil.getInstance(getContext());
        // All sizes derive from the shorter screen side, so tiles are square except in the single
        // full-screen case.
        int width = Math.min(densityUtil.getScreenWidth(), densityUtil.getScreenHeight());

        int count = showVideos.size();
        int baseWidth1 = width / 3;
        int baseWidth2 = width / 2;
        int baseHeight1 = width / 6;
        int baseHeight2 = width / 4;
        int tileHeight1 = width / 3;
        int tileHeight2 = width / 2;
        // Counts of 5 and 7 or 8 are rounded up to 6 and 9, and the difference is filled with
        // empty tiles; seven users give two fillers in a 3x3 grid.
        if (count == 5) {
            count = 6;
        }
        if (count == 7 || count == 8) {
            count = 9;
        }

        // After the rounding above, diff is zero, one or two.
        int diff = count - showVideos.size();
        for (int i = 0; i < diff; ++i) {
            VideoTileHolder videoTile = VideoViewHelper.createEmptyVideo(getContext());
            showVideos.add(videoTile);
            videoContainer.addView(videoTile.getRootView(), videoContainer.getChildCount());
        }

        // 根据视频人数动态调整显示内容
        if (count == 1) {
            // Just one in the conversation - show it full-screen.
            final VideoTileHolder videoTile = showVideos.get(0);
            // A single tile fills the container with match_parent and no margin.
            setTileLayout(videoTile, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
            videoTile.getRootView().setBackgroundColor(backgroundColorBlack1);
        } else if (count == 2) {
            // Two in the conversation - show them side-by-side.
            for (int i = 0; i < count; ++i) {
                final VideoTileHolder videoTile = showVideos.get(i);
                // With a 1080 px side, each tile is 540x540 at x 0 and 540, y 270, which centres
                // the row vertically.
                setTileLayout(videoTile,
                        baseWidth2,
                        tileHeight2,
                        baseWidth2 * i,
                        baseHeight2);
                videoTile.getRootView().setBackgroundColor(i == 0 ?
                        backgroundColorBlack1 : backgroundColorBlack2);
            }
        } else if (count >= 3 && count <= 4) {
            // Three or Four in the conversation - show them in a grid.
            for (int i = 0; i < count; ++i) {
                final VideoTileHolder videoTile = showVideos.get(i);
                // With three tiles and a 1080 px side, the third tile sits at x 270, y 540,
                // centred under the two top tiles.
                if ((i == 2) && (count == 3)) {
                    // Want first two at the top and third centered at the bottom.
                    setTileLayout(videoTile,
                            baseWidth2,
                            tileHeight2,
                            width / 4,
                            tileHeight2 * (i / 2));
                } else {
                    setTileLayout(videoTile,
                            baseWidth2,
                            tileHeight2,
                            baseWidth2 * (i % 2),
                            tileHeight2 * (i / 2));
                }
                LogUtils.info("setBackgroundColor:" + (i == 0 || i == 3 ? backgroundColorBlack1 : backgroundColorBlack2));
                // Backgrounds form a checkerboard: indices 0 and 3 use the first color, indices 1
                // and 2 the second.
                videoTile.getRootView().setBackgroundColor(i == 0 || i == 3 ?
                        backgroundColorBlack1 : backgroundColorBlack2);
            }
        } else if (count >= 5 && count <= 6) {
            // Five or Six in the conversation - show three on each row, centered.
            for (int i = 0; i < count; ++i) {
                final VideoTileHolder videoTile = showVideos.get(i);
                // After rounding, only 6 reaches this branch. With a 1080 px side the tiles are
                // 360x360 and the two rows start at y 180 and 540.
                setTileLayout(videoTile,
                        baseWidth1,
                        tileHeight1,
                        baseWidth1 * (i % 3),
                        baseHeight1 + tileHeight1 * (i / 3));

                videoTile.getRootView().setBackgroundColor(i % 2 ==
                        0 ? backgroundColorBlack1 : backgroundColorBlack2);
            }
        } else if (count >= 7 && count <= 9) {
            // Seven, Eight or Nine in the conversation - show three on each row.
            for (int i = 0; i < count; ++i) {
                final VideoTileHolder videoTile = showVideos.get(i);
                // After rounding, only 9 reaches this branch, giving three rows of 360 px at y 0,
                // 360 and 720 for a 1080 px side.
                setTileLayout(videoTile,
                        baseWidth1,
                        tileHeight1,
                        baseWidth1 * (i % 3),
                        tileHeight1 * (i / 3));

                videoTile.getRootView().setBackgroundColor(i % 2 ==
                        0 ? backgroundColorBlack1 : backgroundColorBlack2);

            }
        }
        /***************************视频缩放模式处理*****************************/
        // 设置视频缩放
        int value = MeetingState.getInstance().getUserBeans().size();
        // Chosen from the number of users in MeetingState, not from the tiles shown: a pinned user
        // in a six-person meeting is full-screen yet still gets scale type 1.
        int scaleType;
        if (value <= 1) {
            scaleType = 5;
        } else if (value <= 4) {
            scaleType = 2;
        } else {
            scaleType = 1;
        }
        // Covers the filler tiles as well, since count includes them.
        for (int i = 0; i < count; i++) {
            VideoTileHolder videoTile = showVideos.get(i);
            videoTile.setScaleType(scaleType);

        }
        videoContainer.requestLayout();
    }

    // 设置尺寸和边距
    private void setTileLayout(VideoTileHolder videoTile, int width,
                               int height,
                               int marginX, int marginY) {
        // Casts to FrameLayout.LayoutParams, so the root must already be a child of
        // videoContainer; applyVideoViews and the filler loop both add it before this runs.
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) videoTile.getRootView().getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // Only the left and top margins are set, which places each tile absolutely from the
        // container's top-left corner.
        layoutParams.setMargins(marginX, marginY, 0, 0);
        videoTile.getRootView().setLayoutParams(layoutParams);
        videoTile.setSelected(true);
    }

    // 准备本地视频的视频设置
    private void updateSurface() {
        // Capture runs only when the fragment is resumed and a texture exists. Both lifecycle and
        // surface callbacks call this, so the two events may arrive in either order.
        if (!resumed || surfaceTexture == null) {
            // 停止本地视频采集与传输
            cameraController.stopCapture();
        } else {
            //开启本地视频采集
            setPreviewTexture(surfaceTexture);
        }
    }

    // 本地视频采集与传输
    private void setPreviewTexture(SurfaceTexture previewTexture) {
        /***************************设置本地视频*****************************/
        cameraController.startCapture(previewTexture);
    }

    //更新本地视频，设置本地视频
    private void updateLocalVideo() {
        // Needs localVideoTile to be non-null, which holds for its callers: refreshTileContent on
        // the local tile and the local surface callbacks. A hide request while the surface is not
        // ready leaves visibility unchanged until onSurfaceTextureAvailable calls this again.
        if (localVideoVisible) {
            setViewVisibility(localVideoTile.getTextureView(),View.VISIBLE);
        } else if (surfaceReady){
             LogUtils.logPrefixImd("隐藏本地视频");
            setViewVisibility(localVideoTile.getTextureView(),View.GONE);
        }
    }

    //****************** 界面显示相关 end *********************//


    private class VideoClickListener implements View.OnClickListener {

        private UserInfoBean user;

        /**
         * Each tile's listener keeps the bean it was created with; its string user id is compared
         * against pinnedUser.
         */
        public VideoClickListener(UserInfoBean user) {
            this.user = user;
        }

        @Override
        public void onClick(View v) {
            // Clicking the pinned user's tile unpins it and restores the grid; clicking any other
            // tile pins that user, and the rebuild then shows only that tile.
            if (pinnedUser != null && TextUtils.equals(pinnedUser.getUserId(), user.getUserId())) {
                pinnedUser = null;
            } else {
                pinnedUser = user;
            }
            updateShowVideos();
        }
    }

}
