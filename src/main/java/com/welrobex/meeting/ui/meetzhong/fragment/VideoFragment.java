/*
 * Shows a meeting's video tiles stacked in one FrameLayout and drives the local camera preview
 * that feeds one of them. Meeting events from ConferenceController call rebuildVideoList, which
 * reuses earlier tiles by user ID or by tile type and can put a share, media or empty placeholder
 * tile first. applyVideoViews then removes or hides tiles that dropped out, and layoutVideos sizes
 * them: index 0 is the large tile and the rest are small corner or side tiles. Capture runs only
 * while the fragment is resumed and the local TextureView has a surface. Pinch and drag on a
 * leading share or media tile change zoom and offset, which applyZoom clamps before applying.
 */
package com.welrobex.meeting.ui.meetzhong.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.device.tile.CameraController;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends BaseFragment {
    /**
     * Set by casting the host in onAttach, so this fragment can only be attached to a
     * MeetActivity.
     */
    private MeetActivity activity;

    private FrameLayout videoContainer;
    /**
     * Created once in initView and never removed from the container, only hidden or shown, so it
     * is reused whenever the self user gets a tile.
     */
    private VideoTileHolder localVideo;
    private TextView cameraClosedText;
    /**
     * Current tiles in display order; index 0 gets the large slot and the rest are stacked above
     * it in list order. getVideoViews hands out this same list.
     */
    private List<VideoTileHolder> videoViews = new ArrayList<>();

    private ScaleGestureDetector scaleDetector;
    /**
     * Flipped by either scale button; when true, a type-2 tile at index 1 collapses to just its
     * open button.
     */
    private boolean controlsToggled;
    private boolean scaling; // 是否正在缩放
    /**
     * Kept within 1 to 3 by applyZoom.
     */
    private float zoom; // 缩放比例
    /**
     * Pixel offsets built up from drag deltas and clamped in applyZoom to half of the extra size
     * the zoom adds.
     */
    private float translateX; // 位移量
    private float translateY; // 位移量
    /**
     * Set to 20dp in pixels; a touch that ends farther than this from where it started is not a
     * tap.
     */
    private int touchSlop;
    /**
     * Tile that zoom and drag act on: the leading share or media tile, otherwise null, which makes
     * applyZoom do nothing.
     */
    private VideoTileHolder mainVideo;

    /**
     * Surface of the local TextureView, set when available and cleared when destroyed; together
     * with resumed it decides whether capture runs.
     */
    private SurfaceTexture surfaceTexture;
    private CameraController videoRenderer = new CameraController();

    private static final int CAMERA_PERMISSION_REQUEST_CODE = 2;

    /**
     * Snapshot of the old tile list, used only while a rebuild runs; findVideoByType searches it,
     * and applyVideoViews empties it at the end.
     */
    private List<VideoTileHolder> previousViews = new ArrayList<>();
    /**
     * With localVisible, defers hiding the local tile: it is only set GONE once its surface
     * exists, and onSurfaceTextureAvailable repeats the check.
     */
    private boolean surfaceReady = false;
    private boolean localVisible = true;
    private boolean resumed;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a MeetActivity.
        activity = (MeetActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video2;
    }

    @Override
    protected void initView() {
        touchSlop = DensityUtil.dpToPx(activity, 20.0F);
        videoContainer = (FrameLayout) findView(R.id.flVideos);
        // Lays tiles out again whenever the container's size changes, since layoutVideos works
        // from the container's measured size.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(containerLayoutListener);
        localVideo = createLocalVideo();
        // Refits the preview whenever the local tile's layout changes.
        localVideo.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(previewLayoutListener); // 视频显示的尺寸发生变化时适配画面
        // Index 0 puts the local tile at the bottom of the container's stacking order.
        videoContainer.addView(localVideo.getRootView(), 0);
        // Seeds the list so the first rebuild finds the local tile in its snapshot and reuses it.
        videoViews.add(localVideo);

        scaleDetector = new ScaleGestureDetector(activity, new ScaleListener()); // 用于监听ScaleGesture事件
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroyView, so meeting events only rebuild tiles while
        // the views exist.
        ConferenceController.getInstance().addListener(meetingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoRenderer.pausePreview();
        videoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(containerLayoutListener);
        localVideo.getRootView().getViewTreeObserver().removeGlobalOnLayoutListener(previewLayoutListener);
        ConferenceController.getInstance().removeListener(meetingListener);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Binds the self user first so the local tile's user ID matches the self ID during the
        // reuse loop in rebuildVideoList.
        bindLocalUser();
        refreshVideos();
    }

    private void bindLocalUser() {
        localVideo.setUserInfo(MeetingState.getInstance().getSelfUser());
    }

    private View createVideoView() {
        return View.inflate(activity, R.layout.layout_video, null);
    }

    // 创建本地视频窗口
    private VideoTileHolder createLocalVideo() {
        // The inflated layout_video root must be a FrameLayout or this cast fails.
        FrameLayout view = (FrameLayout) createVideoView();
        // Full-size overlay that covers the preview while the camera is off.
        cameraClosedText = new TextView(activity);
        cameraClosedText.setText(R.string.camera_is_close);
        // -1 is the color int for opaque white.
        cameraClosedText.setTextColor(-1);
        cameraClosedText.setBackgroundResource(R.color.black);
        cameraClosedText.setTextSize(14);
        cameraClosedText.setPadding(0, DensityUtil.dpToPx(activity, 5.0F), 0, 0);
        cameraClosedText.setGravity(Gravity.CENTER);
        cameraClosedText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Must come after cameraClosedText is built, because updateCameraHint reads that field.
        updateCameraHint();

        // Type 2 marks this tile; updateControlsVisibility only touches type-2 tiles.
        VideoTileHolder result = new VideoTileHolder(view, (byte) 2);
        result.getVideoContainer().addView(cameraClosedText);
        // Keeps the name label above the overlay that was just added.
        result.getNameView().bringToFront();
        // The surface callbacks below start and stop capture, so only the local tile drives the
        // camera.
        result.getTextureView().setSurfaceTextureListener(surfaceListener);
        result.getScaleCloseView().setOnClickListener(clickListener);
        result.getScaleOpenView().setOnClickListener(clickListener);
        return result;
    }

    private VideoTileHolder createEmptyVideo() {
        // Placeholder with no video; as tile type 4 it takes the large slot at index 0 so real
        // tiles are pushed into small slots.
        View view = new View(activity);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new VideoTileHolder(view, (byte) 4);
    }

    // 设置本地视频窗口是否显示
    private void updateLocalVisibility() {
        // A hide request made before the surface exists is left pending; onSurfaceTextureAvailable
        // calls this again once surfaceReady is true.
        if (localVisible) {
            setViewVisibility(localVideo.getRootView(), View.VISIBLE);
        } else if (surfaceReady) {
            LogUtils.logPrefixImd("隐藏本地视频");
            setViewVisibility(localVideo.getRootView(), View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateRenderer();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateRenderer();
    }

    private void updateRenderer() {
        // Both conditions are needed: capture stops on pause and also when the surface is gone,
        // even if the fragment is still resumed.
        if (resumed && surfaceTexture != null) {// 前提是页面已经显示出来了
            startRender(surfaceTexture);
        } else {
            videoRenderer.stopCapture();
        }
    }

    private void startRender(SurfaceTexture surface) {
        videoRenderer.startCapture(surface);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 2 is this fragment's camera permission request; other codes are
            // ignored.
            case CAMERA_PERMISSION_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant, capture starts right away on the local tile's current surface.
                    startRender(localVideo.getTextureView().getSurfaceTexture());
                } else {
                    showToast(R.string.disable_camera_not_preview);
                }
                break;
            default:
                break;
        }
    }

    public void switchCamera() {
        videoRenderer.switchCamera();
    }

    public void setOrientation(int rotate) {
        videoRenderer.setDisplayOrientation(rotate);
    }

    private void refreshVideos() {
        rebuildVideoList();
    }

    /**
     * Returns the live list rather than a copy, so changes by callers alter what layoutVideos
     * uses.
     */
    public List<VideoTileHolder> getVideoViews() {
        return videoViews;
    }

    /**
     * 0 in voice mode; 1 when a screen is shared, since it takes index 0 beside one speaker;
     * otherwise 1, 2 or 4 by meeting mode and call state.
     */
    private int getMaxVideoCount() {
        int maxVideoCount;
        if (SelectionState.getInstance().getVoiceMode()) {
            maxVideoCount = 0;
        } else if (RenderState.getInstance().getShareUserId() == 0) {
            MeetingState meetingState = MeetingState.getInstance();
            byte viewerMode = meetingState.getMeetingMode();
            byte callState = meetingState.getCallState();
            // Meeting modes 4 and 8 allow one user tile whatever the call state.
            if (viewerMode == 4 || viewerMode == 8) {
                maxVideoCount = 1;
            } else {
                // Call state 0 allows one tile, 16 allows two, and any other state allows four.
                switch (callState) {
                    case 0:
                        maxVideoCount = 1;
                        break;
                    case 16:
                        maxVideoCount = 2;
                        break;
                    default:
                        maxVideoCount = 4;
                        break;
                }
            }
        } else {
            // A shared screen leaves room for one user tile beside it.
            maxVideoCount = 1;
        }
        return maxVideoCount;
    }

    /**
     * Returns the first old tile of the given type, or null, so a share, media or placeholder tile
     * keeps its view across rebuilds.
     */
    private VideoTileHolder findVideoByType(byte type) {
        for (VideoTileHolder views : previousViews) {
            if (views.getType() == type) {
                return views;
            }
        }
        return null;
    }

    // 控制会议视频窗口的更新
    private void rebuildVideoList() {
        MeetingState state = MeetingState.getInstance();
        // 记录所有的原先的视频
        previousViews.clear();
        // Old tiles are kept aside so they can be reused by user ID and the unused ones removed
        // afterwards.
        previousViews.addAll(videoViews);
        videoViews.clear();
        // Read once and used both for the early exit and for choosing the placeholder branch.
        boolean bSpeakStatus = state.canSpeak();
        // Voice mode without speaking rights leaves the new list empty, so every previous tile is
        // removed or hidden.
        if (SelectionState.getInstance().getVoiceMode() && !bSpeakStatus) {
            applyVideoViews();
            mainVideo = null;
            return;
        }
        // 最多放4个视频
        int maxVideoCount = getMaxVideoCount();
        int index = 0;
        // 根据UID去复用原有的视频窗口
        for (Integer aUid : state.getVideoUsers().keySet()) {
            int uid = aUid;
            if (index >= maxVideoCount) {
                break;
            }
            VideoTileHolder tileVideoView;
            // 寻找uid一致的视频流，找到了，则复用，没找到，则重建
            tileVideoView = null;
            for (VideoTileHolder views : previousViews) {
                // Tiles without user info are never matched here; they can only be reused through
                // findVideoByType.
                if (views.getUserInfo() != null && views.getUserInfo().UserID == uid) {
                    tileVideoView = views; // 复用
                    break;
                }
            }

            if (tileVideoView == null) {
                // With no earlier tile for the self ID, the fixed local tile is used, even if it
                // is hidden; applyVideoViews shows it again.
                if (uid == state.getSelfUserId()) {
                    tileVideoView = localVideo;
                } else {
                    tileVideoView = VideoViewHelper.createRemoteVideo(getContext(), state.getVideoUserById(uid));
                    // New remote tiles share clickListener, so any tile's scale buttons toggle the
                    // same flag.
                    tileVideoView.getScaleCloseView().setOnClickListener(clickListener);
                    tileVideoView.getScaleOpenView().setOnClickListener(clickListener);
                }
            }
            videoViews.add(tileVideoView);
            index++;
        }

        byte viewerMode = state.getMeetingMode();
        VideoTileHolder screenView;
        // A share takes priority over the speaking and media cases and becomes the zoom target at
        // index 0.
        if (RenderState.getInstance().getShareUserId() != 0) {
            // 观看共享图像时单屏显示，只显示共享屏幕和发言人
            screenView = findVideoByType((byte) 16);
            if (screenView == null) {
                screenView = VideoViewHelper.createScreenVideo(getContext());
                // A new share tile starts from zoom 1 with no offset.
                resetZoom(); // 新建的窗口重置缩放
            }
            videoViews.add(0, screenView);
            mainVideo = screenView;
        } else if (bSpeakStatus) { // 如果自己正在发言，空出一个位置
            // Only adds the placeholder if there is at least one user tile; two users give [empty,
            // A, B], so A and B go to the small slots.
            if (videoViews.size() > 0) {
                screenView = findVideoByType((byte) 4);
                if (screenView == null) {
                    screenView = createEmptyVideo();
                }
                videoViews.add(0, screenView);
            }
            mainVideo = null;
        } else if (viewerMode == 8) {
            // 多媒体时单屏显示多媒体屏幕
            screenView = findVideoByType((byte) 8);
            if (screenView == null) {
                screenView = VideoViewHelper.createMediaVideo(getContext());
                resetZoom(); // 新建的窗口重置缩放
            }
            videoViews.add(0, screenView);
            mainVideo = screenView;
        } else if (videoViews.size() == 0) {
            // With nothing else to show, the local tile is shown alone.
            videoViews.add(localVideo); // 默认显示本人摄像画面
            mainVideo = null;
        } else {
            mainVideo = null;
        }
        applyVideoViews();
    }

    private void applyVideoViews() {
        boolean isFirst = true;
        // Old tiles missing from the new list are removed, except the local tile, which is only
        // hidden.
        for (VideoTileHolder views : previousViews) {
            if (!videoViews.contains(views)) { // 原来视频列表有，新视频列表没有
                //没有使用的就移除视频
                if (views == localVideo) {
                    // 隐藏本地视频，不能移除
                    localVisible = false;
                    updateLocalVisibility();
                } else {
                    // 视频不再显示，将其移除
                    videoContainer.removeView(views.getRootView());
                }
                //将所有视窗的触摸事件清除
                if (views.getTextureView() != null) {
                    // Clears drag and zoom handling from tiles that are no longer shown.
                    views.getTextureView().setOnTouchListener(null);
                }
            }
        }
        // Each tile after the first is brought to the front in list order, so later tiles stack
        // above the large tile at index 0.
        for (VideoTileHolder views : videoViews) {
            if (!isFirst) {
                views.getRootView().bringToFront();
            } else {
                isFirst = false;
            }
            // 找不到则追加显示
            if (videoContainer.indexOfChild(views.getRootView()) < 0) {
                // Tiles not yet in the container are appended on top.
                videoContainer.addView(views.getRootView(), videoContainer.getChildCount());
            } else if (views == localVideo) {
                localVisible = true;
                updateLocalVisibility();
                LogUtils.logPrefixImd("显示本地视频");
            }
        }
        // The snapshot is only needed during this rebuild.
        previousViews.clear();
        layoutVideos();
        updateControlsVisibility();
        activity.updateChatListVisibility();
    }

    private void layoutVideos() {
        int videoCount = videoViews.size();
        // Width and height can be 0 before the first layout pass; containerLayoutListener calls
        // this again once real sizes are known.
        final int parentWidth = videoContainer.getWidth(); // 父控件视频显示区的宽
        // Example for a 1200x800 container: rowSpan1 300, rowSpan2 900, columnSpan1 200,
        // columnSpan2 266, columnSpan3 600.
        final int rowSpan1 = parentWidth / 4; // 宽的1/4
        final int rowSpan2 = parentWidth * 3 / 4; // 宽的3/4

        final int parentHeight = videoContainer.getHeight(); // 父控件视频显示区的高
        final int columnSpan1 = parentHeight / 4; // 高的1/4
        final int columnSpan2 = parentHeight / 3; // 高的1/3
        final int columnSpan3 = parentHeight * 3 / 4; // 高的3/4

        if (videoCount > 0) {
            for (int i = 0; i < videoCount; i++) {
                VideoTileHolder view = videoViews.get(i);
                if (view.getTextureView() != null) {
                    // Only a leading share or media tile gets drag and pinch handling; every other
                    // tile has its touch listener cleared.
                    if (i == 0 && (view.getType() == 16 || view.getType() == 8)) {
                        view.getTextureView().setOnTouchListener(zoomTouchListener);
                    } else {
                        view.getTextureView().setOnTouchListener(null);
                    }
                }
            }
        }

        // Under four tiles, tile 0 fills the container and tiles 1 and 2 sit in its bottom-left
        // corner, 300x200 at (0,600) and (300,600) in the example; a tile at index 3 or higher is
        // not resized here.
        if (videoCount < 4) {
            for (int i = 0; i < videoCount; i++) {
                VideoTileHolder holder = videoViews.get(i);
                // The large tile gets a different scale type from the small ones.
                holder.setScaleType(i == 0 ? 5 : 1);
                if (i == 0) {
                    // -1 is MATCH_PARENT for both sides.
                    setViewLayout(holder, -1, -1, 0, 0);
                } else if (i == 1) {
                    setViewLayout(holder, rowSpan1, columnSpan1, 0, columnSpan3);
                } else if (i == 2) {
                    setViewLayout(holder, rowSpan1, columnSpan1, rowSpan1, columnSpan3);
                }
            }
        } else {
            // With four or more tiles, tile 0 takes the left three quarters at full height and the
            // rest are stacked down the right column, 300x266 at tops 0, 266 and 533 in the
            // example; any tile past index 3 takes the same slot as index 3.
            for (int i = 0; i < videoCount; i++) {
                VideoTileHolder holder = videoViews.get(i);
                holder.setScaleType(i == 0 ? 4 : 1);

                if (i == 0) {
                    setViewLayout(holder, rowSpan2, -1, 0, 0);
                } else if (i == 1) {
                    setViewLayout(holder, rowSpan1, columnSpan2, rowSpan2, 0);
                } else if (i == 2) {
                    setViewLayout(holder, rowSpan1, columnSpan2, rowSpan2, columnSpan2);
                } else {
                    int top = parentHeight * 2 / 3;
                    setViewLayout(holder, rowSpan1, columnSpan2, rowSpan2, top);
                }
            }
        }
        videoContainer.requestLayout();
    }

    private void setViewLayout(VideoTileHolder holder, int width, int height, int leftMargin, int topMargin) {
        // Works only for views whose layout params are FrameLayout params, as they are for
        // children of videoContainer.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.getRootView().getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.setMargins(leftMargin, topMargin, 0, 0);
        holder.getRootView().setLayoutParams(lp);
        // Every tile that is laid out is marked selected.
        holder.setSelected(true);
    }

    // 布局显示完成之后，判断一下大小窗口显示切换按钮是否可见
    public void updateControlsVisibility() {
        // viewCreated guards calls that arrive before the views exist, such as from the activity.
        if (viewCreated) {
            // 有些模式隐藏右下角关闭大窗口按钮
            int viewWidth;
            // No share and meeting mode 2 disables the resize buttons on the second tile.
            if (RenderState.getInstance().getShareUserId() == 0 && MeetingState.getInstance().getMeetingMode() == 2) {
                viewWidth = 0;
            } else {
                viewWidth = 1;
            }
            int size = videoViews.size();
            for (int i = 0; i < size; i++) {
                VideoTileHolder holder = videoViews.get(i);
                // Only type-2 tiles have their name and buttons changed; all other tiles are
                // skipped.
                if (holder.getType() != 2) {
                    continue;
                }
                if (i == 0) { // 第一个，只有名字显示
                    // The name on the large tile is hidden while the activity reports its chat as
                    // visible.
                    if (activity.isChatVisible()) { // 如果连麦，名字就不显示
                        setViewVisibility(holder.getNameView(), View.GONE);
                    } else { // 未连麦显示名字
                        setViewVisibility(holder.getNameView(), View.VISIBLE);
                    }
                    setViewVisibility(holder.getVideoContainer(), View.VISIBLE);
                    setViewVisibility(holder.getScaleCloseView(), View.GONE);
                    setViewVisibility(holder.getScaleOpenView(), View.GONE);
                } else if (i == 1 && viewWidth != 0) { // 第二个窗口允许改变显示大小
                    if (controlsToggled) { // 只显示一个打开按钮
                        setViewVisibility(holder.getVideoContainer(), View.GONE);
                        setViewVisibility(holder.getNameView(), View.GONE);
                        setViewVisibility(holder.getScaleCloseView(), View.GONE);
                        setViewVisibility(holder.getScaleOpenView(), View.VISIBLE);
                    } else { // 只显示一个关闭按钮
                        setViewVisibility(holder.getVideoContainer(), View.VISIBLE);
                        setViewVisibility(holder.getNameView(), View.VISIBLE);
                        setViewVisibility(holder.getScaleCloseView(), View.VISIBLE);
                        setViewVisibility(holder.getScaleOpenView(), View.GONE);
                    }
                } else { // 其余的都恢复正常人名显示
                    setViewVisibility(holder.getVideoContainer(), View.VISIBLE);
                    setViewVisibility(holder.getNameView(), View.VISIBLE);
                    setViewVisibility(holder.getScaleCloseView(), View.GONE);
                    setViewVisibility(holder.getScaleOpenView(), View.GONE);
                }
            }
        }
    }

    // 如果自己摄像头被关闭了，显示提示文字
    private void updateCameraHint() {
        // Camera on hides the overlay, camera off shows it.
        boolean visible = SelectionState.getInstance().getCameraOn();
        cameraClosedText.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    // 应用缩放
    public void applyZoom() {
        // Without a zoom target, or before that tile is fitted, nothing is applied and the fields
        // keep their values.
        if (mainVideo == null || !mainVideo.isFitted()) {
            return;
        }
        View textureView = mainVideo.getTextureView();
        // Limits zoom to 1.0 to 3.0 times.
        if (zoom < 1f) { // 1.0-3.0倍
            zoom = 1f;
        } else if (zoom > 3.0f) {
            zoom = 3.0f;
        }

        // getZoom holds the scale applied last time, so dividing recovers the unscaled size.
        // Example: layout width 1500 at scale 1.5 gives 1000; zoom 2 makes 2000, so translateX is
        // clamped to ±500 and the edges never slide into view.
        float width = textureView.getLayoutParams().width / mainVideo.getZoom();// 视频的原始宽度
        // Both sizes are read before setZoom below, because the division needs the previous zoom.
        float height = textureView.getLayoutParams().height / mainVideo.getZoom();// 视频的原始高度
        float zoomWidth = width * zoom;
        float zoomHeight = height * zoom;
        // At zoom 1 these are 0, so any drag is pulled back to no offset.
        float pvalueX = (zoomWidth - width) / 2; // x轴最大偏移量
        float pvalueY = (zoomHeight - height) / 2; // y轴最大偏移量

        // 限制x和y的范围,让放大后不能滑出屏幕
        if (translateX > pvalueX) {
            translateX = pvalueX;
        } else if (translateX < -pvalueX) {
            translateX = -pvalueX;
        }

        if (translateY > pvalueY) {
            translateY = pvalueY;
        } else if (translateY < -pvalueY) {
            translateY = -pvalueY;
        }

        mainVideo.setZoom(zoom);
        // 缩放比例变化后手动调用onSurfaceTextureUpdated以重新适配尺寸
        mainVideo.getTextureView().getSurfaceTextureListener().onSurfaceTextureUpdated(mainVideo.getTextureView().getSurfaceTexture()); // 刷新画面
        textureView.setTranslationX(translateX);
        textureView.setTranslationY(translateY);
    }

    // 重置
    private void resetZoom() {
        zoom = 1.0f;
        translateX = 0;
        translateY = 0;
        // Applies the reset values to whichever tile mainVideo points to at this moment.
        applyZoom();
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.info("Local:onSurfaceTextureAvailable");
            // Stored before updateRenderer so capture can start on this surface.
            surfaceTexture = surface;
            updateRenderer();
            // Set after capture starts so a pending hide of the local tile can now go through.
            surfaceReady = true;
            updateLocalVisibility();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.info("Local:onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.info("Local:onSurfaceTextureDestroyed");
            // Cleared first so updateRenderer takes the stop branch.
            surfaceTexture = null;
            updateRenderer();
            surfaceReady = false;
            updateLocalVisibility();
            // Returning true tells TextureView to release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean cached, Message msg, int event, int error, int majorID, int minorID, int vParam1) {
            // The listed event codes rebuild all tiles; 1011 only updates the camera-off overlay.
            switch (event) {
                case 3:
                case 13:
                case 20:
                case 28:
                case 1010:
                    refreshVideos();
                    break;
                case 1011:
                    updateCameraHint();
                    break;
                default:
                    break;
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener containerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Start at 0, so the first layout with a real size always runs; lastOrientation 0 differs
        // from any defined orientation, so that first run also resets zoom.
        private int lastWidth;
        private int lastHeight;
        private int lastOrientation;

        @Override
        public void onGlobalLayout() {
            int newWidth = videoContainer.getWidth();
            int newHeight = videoContainer.getHeight();

            // 当frameLayout的大小发生变化时，对齐画面
            if (newWidth != lastWidth || newHeight != lastHeight) {
                layoutVideos();

                lastWidth = newWidth;
                lastHeight = newHeight;
                int currentOrientation = activity.getResources().getConfiguration().orientation;
                // An orientation change resets zoom and offset; a size change alone only clamps
                // them to the new size.
                if (currentOrientation != lastOrientation) {
                    resetZoom();
                } else {
                    applyZoom();
                }
                lastOrientation = currentOrientation;
            }
        }
    };

    // try to make the whole content visible
    private ViewTreeObserver.OnGlobalLayoutListener previewLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int previewWidth = videoRenderer.getCaptureWidth();
            int previewHeight = videoRenderer.getCaptureHeight();
            int videoTrackWidth, videoTrackHeight;
            // At 90 degrees the capture frame is rotated, so its sides are swapped; a 1280x720
            // capture fits as a 720x1280 track.
            if (videoRenderer.getDisplayOrientation() == 90) {
                videoTrackWidth = previewHeight;
                videoTrackHeight = previewWidth;
            } else {
                videoTrackWidth = previewWidth;
                videoTrackHeight = previewHeight;
            }
            // Fits the local TextureView to the tile's current size using the capture aspect.
            VideoViewHelper.fitVideoSize(localVideo.getTextureView(), localVideo.getRootView().getWidth(), localVideo.getRootView().getHeight(), videoTrackWidth, videoTrackHeight, true);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { // 更新关闭按钮
            // One flag is shared by all tiles, so any scale button toggles the second tile's
            // state.
            controlsToggled = !controlsToggled;
            updateControlsVisibility();
        }
    };

    // 处理单击、拖动和缩放事件
    private View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        private long downTime; // 点下的时间点
        private float downRawX; // 点击位置的x坐标
        private float downRawY; // 点击位置的y坐标
        private float lastRawX;
        private float lastRawY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consumed = true;
            // Every event goes to the scale detector first so a pinch sets scaling before the
            // action is handled.
            scaleDetector.onTouchEvent(event);// 缩放
            switch (event.getAction()) { // 点击事件,只处理单击事件,移动事件
                case MotionEvent.ACTION_DOWN: // 按下
                    // Each new touch clears the pinch flag and records the start point and time.
                    scaling = false;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    lastRawX = downRawX;
                    lastRawY = downRawY;
                    downTime = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_UP: // 松开
                    // A tap is a touch with no pinch, under 500 ms, moving no more than touchSlop;
                    // with a 60 px slop, a move of (30, 40) is 50 px, so it counts and toggles
                    // operation mode.
                    if ((!scaling) && (System.currentTimeMillis() - downTime < 500)) {
                        float diffX = event.getRawX() - downRawX;
                        float diffY = event.getRawY() - downRawY;
                        boolean move = Math.sqrt(diffX * diffX + diffY * diffY) > touchSlop;
                        LogUtils.debug("diffX:" + diffX + ", diffY:" + diffY + ", move:" + move);
                        if (!move) {
                            ConferenceController.getInstance().requestToggleOperation();
                        }
                    }
                    break;

                case MotionEvent.ACTION_MOVE:// 移动
                    // Drags move by the change since the last event; applyZoom then clamps the
                    // stored offset, so it never drifts past the limit.
                    if (!scaling) {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        float diffX = rawX - lastRawX;
                        float diffY = rawY - lastRawY;
                        translateX += diffX;
                        translateY += diffY;
                        lastRawX = rawX;
                        lastRawY = rawY;
                        applyZoom();
                    }
                    break;
                default:
                    // Other actions are not consumed.
                    consumed = false;
                    break;
            }
            return consumed;
        }
    };

    // 监听缩放手势事件
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        // 缩放开始时触发
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Stays true until the next ACTION_DOWN, so the rest of a pinch gesture is neither a
            // drag nor a tap.
            scaling = true;
            return true;
        }

        // 缩放时触发
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is applied on top of the current zoom and then clamped; 2.5 times a
            // factor of 1.5 gives 3.75, which becomes 3.
            zoom = zoom * detector.getScaleFactor();
            applyZoom();
            return true;
        }

        // 缩放结束时触发
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
}
