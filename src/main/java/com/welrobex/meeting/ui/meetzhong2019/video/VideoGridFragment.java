/*
 * Builds a grid of video tiles inside a FrameLayout from the shared meeting state, runs the local
 * camera preview, and handles drag, slot-swap and pinch-zoom gestures. loadData, incoming
 * messages, page selection and the candidate timer all call refreshGrid, which runs rebuildItems.
 * rebuildItems copies previousItems into oldItems, fills items (reusing tiles from oldItems by
 * type or user id), then goes through updateSwapItems and applyLayout. applyLayout attaches and
 * detaches views, records the new previousItems, and then calls layoutItems to size the tiles and
 * updateItemViews to set visibility and name labels. Camera capture follows the resumed flag and
 * localTexture, which the lifecycle callbacks and LocalSurfaceListener set.
 */
package com.welrobex.meeting.ui.meetzhong2019.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.device.tile.CameraController;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.TextureState;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.meeting.ui.meetzhong2019.listener.DocPageListener;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.AttenderFragment;
import com.welrobex.meeting.util.UserInfoSorter;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.TickCounter;

import java.util.ArrayList;
import java.util.List;

public class VideoGridFragment extends BaseFragment {

    /**
     * Values for dragTouchListener's touchTarget. targetButton means the press began on
     * ivScaleClose or ivScaleOpen, and only such a press can toggle isSwapped on release.
     */
    private final int targetOther = 0;
    private final int targetButton = 1;
    /**
     * Side length in pixels of the draggable small tile, derived from 150dp in initView. It also
     * bounds the drag range in updateFocusedPosition.
     */
    private int smallSize;
    /**
     * Start position of the small tile, restored after a tap-to-swap. defaultDragLeft puts the
     * tile's right edge touchSlop from the shorter screen side; with a 1080px short side at
     * density 3, smallSize 450 and touchSlop 60 give 570.
     */
    private int defaultDragTop;
    private int defaultDragLeft;
    /**
     * Current small-tile position in rotation-0 coordinates. updateFocusedPosition clamps these in
     * place and maps them to the current rotation before applying them as translations.
     */
    private int dragTop;
    private int dragLeft;

    private FrameLayout videoContainer;
    private TextView cameraClosedText;
    private Meet2019Activity activity;

    /**
     * Used to post refreshGrid out of a surface-texture callback, so the grid is not rebuilt
     * inside that callback.
     */
    private Handler handler = new Handler();

    // 当前项
    private List<VideoTileHolder> items = new ArrayList<>();
    // 上一次布局的各项
    private List<VideoTileHolder> previousItems = new ArrayList<>();
    /**
     * The small draggable tile set by enableDrag. dragTouchListener does nothing while this is
     * null, and updateFocusedPosition only moves this tile.
     */
    private VideoTileHolder focusedItem;
    /**
     * Tile whose texture view pinch-zoom and pan act on. rebuildItems sets it to the type 16 or
     * type 8 tile and clears it in the other cases.
     */
    private VideoTileHolder zoomedItem;

    private CameraController cameraManager = new CameraController();

    private ScaleGestureDetector scaleDetector;
    /**
     * scaling is set by onScaleBegin and cleared on the next ACTION_DOWN; while set, panning and
     * tap detection are skipped. applyZoom keeps zoomScale within 1 to 3 and pan within the extra
     * size created by the zoom.
     */
    private boolean scaling;
    private float zoomScale;
    private float panX;
    private float panY;

    /**
     * 20dp in pixels. It is the distance a finger must move before a press stops counting as a
     * tap, and also the margin used for defaultDragLeft.
     */
    private int touchSlop;
    /**
     * Alternating backgrounds for thumbnail tiles in the grid layout: even indices get bgColorAlt
     * and odd indices get bgColor.
     */
    private int bgColor;
    private int bgColorAlt;


    /**
     * 本地视频view
     */
    private VideoTileHolder localItem;

    /**
     * Mirrors onResume/onPause. updateLocalSurface starts capture only while this is true.
     */
    private boolean resumed;
    /**
     * Toggled by the scale-open click and by a short tap on a scale button. While set, the tile at
     * index 1 shows only its scale-open view, as updateItemViews applies.
     */
    private boolean isSwapped;

    /**
     * Set by LocalSurfaceListener when the local texture becomes available and cleared when it is
     * destroyed. Capture can start only when this is non-null.
     */
    private SurfaceTexture localTexture;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a Meet2019Activity can host this fragment; any other context makes this cast throw
        // ClassCastException.
        activity = ((Meet2019Activity) context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_2019;
    }

    /**
     * External list view. applyLayout attaches it to videoContainer once, then raises it above the
     * tiles on every layout pass.
     */
    private ListView userListView;

    /**
     * @param userListView 为显示在视频视图上的用户列表
     */
    public void setUserListView(ListView userListView) {
        this.userListView = userListView;
    }

    @Override
    protected void initView() {
        final DensityUtil display = DensityUtil.getInstance(getAppContext());

        // All sizes are converted from dp to pixels once, so the later layout code works in
        // pixels.
        touchSlop = display.dp(20);
        smallSize = display.dp(150);
        defaultDragTop = display.dp(70);
        // Uses the shorter screen side so the default position fits the rotation-0 frame that
        // dragLeft is measured in, whatever the current orientation.
        defaultDragLeft = Math.min(display.screenWidth(), display.screenHeight()) - smallSize - touchSlop;
        dragTop = defaultDragTop;
        dragLeft = defaultDragLeft;

        bgColor = getResources().getColor(R.color.video_background_black_1);
        bgColorAlt = getResources().getColor(R.color.video_background_black_2);

        videoContainer = (FrameLayout) findView(R.id.flVideos);
        // layoutItems reads the container's width and height, which are 0 before the first layout
        // pass. The listener reruns layoutItems whenever the size changes.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        localItem = createLocalItem();
        // Added at child index 0, so every tile added later through showItem is stacked above the
        // local tile.
        videoContainer.addView(localItem.getRootView(), 0);

        // Seeds the previous layout with the local tile. The first rebuild can then reuse it from
        // oldItems, or hide it when it is not wanted, instead of treating it as new.
        previousItems.add(localItem);
        scaleDetector = new ScaleGestureDetector(activity, new ScaleListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both listeners are removed again in onDestroyView, so messages and page changes stop
        // rebuilding a view that no longer exists.
        ConferenceController.getInstance().addListener(messageListener);
        activity.addPageListener(itemListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing resumed before updateLocalSurface makes that call stop capture rather than
        // start it.
        resumed = false;
        updateLocalSurface();
        cameraManager.pausePreview();

        videoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        ConferenceController.getInstance().removeListener(messageListener);

        activity.removePageListener(itemListener);
        // Stopping the timer prevents onTick from calling refreshGrid after the view is destroyed.
        // Nulling it lets manageCandidates create a fresh timer later.
        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }
    }

    @Override
    protected void loadData() {
        super.loadData();

        // The local tile gets its user info first, so the name label set during the rebuild has a
        // user to read.
        bindLocalUser();
        refreshGrid();
    }

    private void bindLocalUser() {
        localItem.setUserInfo(MeetingState.getInstance().getSelfUser());
    }

    /**
     * 获取本地视频内容
     *
     * @return holder.
     */
    private VideoTileHolder createLocalItem() {
        //视频内容
        View view = VideoViewHelper.inflateVideo2019(activity);

        // Black overlay shown over the local video when the camera is off. It is created before
        // the tile so it can be added to the tile's video container below.
        cameraClosedText = new TextView(activity);
        cameraClosedText.setText(R.string.camera_is_close);
        cameraClosedText.setTextColor(Color.WHITE);
        cameraClosedText.setBackgroundResource(R.color.black);
        cameraClosedText.setTextSize(14);
        cameraClosedText.setPadding(0, DensityUtil.dp(activity, 5), 0, 0);
        cameraClosedText.setGravity(Gravity.CENTER);
        cameraClosedText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Sets the initial visibility. Message type 1011 updates it again later.
        updateCameraClosedText();

        // Type 2 is the type that updateSwapItems and updateItemViews treat as a user video tile.
        VideoTileHolder tile = new VideoTileHolder(view, (byte) 2);

        tile.getVideoContainer().addView(cameraClosedText);
        // The overlay added just above would otherwise cover the name label.
        tile.getNameView().bringToFront();
        // This listener hands the texture to cameraManager and tracks whether the local surface is
        // ready.
        tile.getTextureView().setSurfaceTextureListener(new LocalSurfaceListener(tile));
        // Tapping the scale-open view toggles isSwapped.
        tile.getScaleOpenView().setOnClickListener(clickListener);
        tile.setMuted(true);

        return tile;
    }

    /**
     * Constructs a small empty placeholder item.
     *
     * @return holder.
     */
    private VideoTileHolder createPlaceholderItem() {
        View view = new View(activity);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Type 4 tile. When the user can speak, rebuildItems puts it at index 0 so the user tiles
        // start at index 1.
        return new VideoTileHolder(view, (byte) 4);
    }

    /**
     * Constructs the screen share item with its stop-share button.
     *
     * @return holder.
     */
    private VideoTileHolder createScreenShareItem() {
        View view = View.inflate(activity, R.layout.layout_screen_share, null);
        // The stop-share button only opens the host activity's confirmation dialog; this fragment
        // does not stop the share itself.
        view.findViewById(R.id.tvStopShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showCancelShareDialog();
            }
        });
        // Type 18 tile, used in mode 8 while the self user is presenting.
        return new VideoTileHolder(view, (byte) 18);
    }

    /**
     * Shows or hides the local video view.
     */
    private boolean localVisible = true; //本地视频view可见
    private boolean localSurfaceReady = false;

    /**
     * A hide is applied only once localSurfaceReady is true. LocalSurfaceListener calls this again
     * when the surface arrives, so a hide requested earlier takes effect then.
     */
    private void updateLocalVisibility() {
        if (localVisible) {
            setViewVisibility(localItem.getRootView(), View.VISIBLE);
        } else if (localSurfaceReady) {
            LogUtils.logPrefixImd("隐藏本地视频");
            setViewVisibility(localItem.getRootView(), View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateLocalSurface();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateLocalSurface();
    }

    /**
     * Provides the Surface to use when the Activity is resumed, and stops the
     * capture when paused.
     */
    private void updateLocalSurface() {
        // Starting capture needs both conditions: the fragment is resumed and a texture exists.
        // Whichever of onResume or onSurfaceTextureAvailable happens last actually starts capture.
        if (resumed) {
            if (localTexture != null)
                setPreviewTexture(localTexture);
        } else {
            cameraManager.stopCapture();
        }
    }

    private void setPreviewTexture(SurfaceTexture surface) {
        cameraManager.startCapture(surface);
    }

    public void switchCamera() {
        cameraManager.switchCamera();
    }

    public void setDisplayOrientation(int rotation) {
        cameraManager.setDisplayOrientation(rotation);
    }

    private void refreshGrid() {
        rebuildItems();
    }

    /**
     * Returns the live list, so callers see the next rebuild's changes and share this fragment's
     * list.
     */
    public List<VideoTileHolder> getItems() {
        return items;
    }

    /**
     * 获取可同时显示的最大用户数量
     *
     * @return highest amount.
     */
    private int getMaxVisibleCount() {

        // The result is 0 in voice mode, and 1 when a screen is shared or mode is 4. For
        // mode 8 it is 1 unless getShareOwnerId() equals the self id, which gives 0. Otherwise it
        // goes by call state: 0 gives 1, 16 gives 2, anything else gives 4.
        int max = 0;

        if (!SelectionState.getInstance().getVoiceMode()) {
            if (RenderState.getInstance().getShareUserId() != 0) {
                max = 1;
            } else {
                MeetingState ms = MeetingState.getInstance();
                byte mode = ms.getMeetingMode();
                byte state = ms.getCallState();

                if (mode == 4) {
                    max = 1;
                } else if (mode == 8) {
                    if (TextureState.getInstance().getShareOwnerId() != ms
                            .getSelfUserId()) {
                        max = 1;
                    }
                } else {
                    switch (state) {
                        case 0:
                            max = 1;
                            break;
                        case 16:
                            max = 2;
                            break;
                        default:
                            max = 4;
                            break;
                    }
                }
            }
        }
        return max;
    }

    /**
     * Searches the previous layout rather than the list being built, so a special tile of this
     * type is reused across refreshes instead of recreated. Returns the first match, or null.
     */
    private VideoTileHolder findItemByType(byte type) {
        for (VideoTileHolder item : oldItems) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * 为当前视图模型重构显示当前视图的项列表
     */
    private void rebuildItems() {
        MeetingState ms = MeetingState.getInstance();
        // oldItems snapshots the last layout so tiles can be reused from it; items is rebuilt from
        // empty each time.
        oldItems.clear();
        oldItems.addAll(previousItems);
        items.clear();
        // Records whether the branch below already ran manageCandidates with polling. If it did
        // not, the call after the branches stops polling.
        boolean candidate = false;

        // 判断用户是否可发言
        boolean canSpeak = ms.canSpeak();
        // 是否在发言
        boolean userDocSpeak = ms.isSelfPresenting();

        // Tiles are built only when voice mode is off or the user can speak or is presenting,
        // and only while no AttenderFragment dialog is shown.
        if ((!SelectionState.getInstance().getVoiceMode() || canSpeak || userDocSpeak)
                && !activity.getShownDialogs().contains(AttenderFragment.class)) {
            // i counts each video user even when getUserById returns null, so an unknown user
            // still uses up a slot. With max 2 and the first of three users unknown, only the
            // second gets a tile.
            int max = getMaxVisibleCount();
            int i = 0;

            //加入正在视频的用户视频画面
            for (int userId : ms.getVideoUsers().keySet()) {
                if (i >= max) {
                    break;
                }
                UserInfo info = ms.getUserById(userId);
                if (info != null) {
                    VideoTileHolder tile = createUserItem(info, false);
                    items.add(tile);
                }
                i++;
            }

            byte mode = ms.getMeetingMode();

            // Screen-share case: the type 16 tile goes first and becomes the zoom target. Zoom and
            // pan are reset only when the tile is newly created, so an existing zoom survives
            // refreshes.
            if (RenderState.getInstance().getShareUserId() != 0) {
                //插 Screen Share Item 到首位,插过会后,刷新不重复插
                VideoTileHolder tile = findItemByType((byte) 16);
                if (tile == null) {
                    tile = VideoViewHelper.createScreenVideo(getContext());
                    resetZoom();
                }
                items.add(0, tile);
                zoomedItem = tile;
            } else {
                // With at least one user tile, a type 4 placeholder takes index 0 and pushes user
                // tiles to index 1 and above. With no user tiles, no placeholder is added. Zoom is
                // turned off either way.
                if (canSpeak) {

                    //插拔 Screen Share Item 到首位,插过会后,刷新不重复插
                    if (items.size() > 0) {
                        VideoTileHolder tile = findItemByType((byte) 4);
                        if (tile == null) {
                            tile = createPlaceholderItem();
                        }
                        items.add(0, tile);
                    }
                    zoomedItem = null;
                } else if (mode == 8) {
                    //是否在发言
                    if (userDocSpeak) {
                        //插 Screen Share Item 到首位,插过会后,刷新不重复插
                        VideoTileHolder tile = findItemByType((byte) 18);
                        if (tile == null) {
                            tile = createScreenShareItem();
                        }
                        items.add(0, tile);
                    } else {
                        //插 Screen Share Item 到首位,插过会后,刷新不重复插
                        VideoTileHolder tile = findItemByType((byte) 8);
                        if (tile == null) {
                            tile = VideoViewHelper.createMediaVideo(getContext());
                            resetZoom();
                        }
                        items.add(0, tile);
                        zoomedItem = tile;
                    }
                } else {
                    // Default case: candidate users fill free slots first. An empty result shows
                    // the local tile alone, and 2 or 3 tiles are padded with new empty tiles up to
                    // 4 unless call state is 16. For example, 2 tiles with state 0 get 2 empty
                    // tiles added.
                    candidate = true;
                    manageCandidates(ms.isPollingEnabled(), max);

                    int size = items.size();

                    if (size == 0) {
                        items.add(localItem);
                    } else if (size > 1 && size < 4) {
                        if (ms.getCallState() != 16) {
                            int placeholders = 4 - size;
                            for (int j = 0; j < placeholders; j++) {
                                items.add(VideoViewHelper.createEmptyVideo(getContext()));
                            }
                        }
                    }
                    zoomedItem = null;
                }
            }

            // Every branch that did not run candidate polling stops the refresh timer here.
            if (!candidate) {
                manageCandidates(false, max);
            }

            updateSwapItems();
        } else {
            // Items stay empty here, so applyLayout removes every previous tile and hides the
            // local tile.
            applyLayout();
            zoomedItem = null;
        }
    }

    /**
     * 构建用户视图
     *
     * @param info     用户信息.
     * @param callback 监听surface变化.
     * @return holder.
     */
    private VideoTileHolder createUserItem(UserInfo info, boolean callback) {
        // Reuse comes first: a tile already shown for this user keeps its view and listeners. The
        // self user always maps to localItem, and other users get a new remote tile.
        VideoTileHolder holder = findItemByUserId(oldItems, info.UserID);
        if (holder == null) {
            if (info.UserID == MeetingState.getInstance().getSelfUserId()) {
                holder = localItem;
            } else {
                holder = VideoViewHelper.createRemoteVideo(getContext(), info);
                holder.getScaleOpenView().setOnClickListener(clickListener);
                // Only candidate tiles pass callback true. The listener waits for the first frame
                // update seen while isMuted() is true, detaches itself so only one refresh is
                // queued, and posts refreshGrid.
                if (callback) {

                    final VideoTileHolder finalHolder = holder;
                    holder.setSurfaceListener(new TextureView.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                        }

                        @Override
                        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

                        }

                        @Override
                        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                            return false;
                        }

                        @Override
                        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                            if (finalHolder.isMuted()) {

                                finalHolder.setSurfaceListener(null);

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshGrid();
                                    }
                                });
                            }
                        }
                    });
                }

            }
        }
        return holder;
    }

    /**
     * Returns the first tile whose user id matches, skipping tiles that have no user info; returns
     * null if there is no match.
     */
    private VideoTileHolder findItemByUserId(List<VideoTileHolder> list, int userId) {
        for (VideoTileHolder item : list) {
            if ((item.getUserInfo() != null) && (item.getUserInfo().UserID == userId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 当画面展示能力有盈余的时候，用定时器一直扫描视频用户用于填充空缺画面
     *
     * @param pollingEnabled 轮询.
     */
    private TickCounter refreshTimer;
    private long lastRefreshTime = 0;
    private List<UserInfo> candidateUsers = new ArrayList<>();
    private UserInfo lastCandidate = null;

    /**
     * Fills free slots with rotating candidates from the video-capable users, but only while
     * polling is enabled and while getMicVolume() and getCameraCount() are both positive.
     * getCameraCount() is compared with a millisecond difference, so it works as the candidate
     * refresh interval.
     */
    private void manageCandidates(boolean pollingEnabled, int max) {
        if (pollingEnabled) {
            MeetingState state = MeetingState.getInstance();
            // 还有可容纳的位置
            if (items.size() < max && state.getMicVolume() > 0 && state.getCameraCount() > 0) {

                long now = System.currentTimeMillis();

                // The candidate list is replaced at most once per interval. Between intervals, the
                // same candidates are placed again, so tiles do not reshuffle on every refresh.
                if (now - lastRefreshTime > state.getCameraCount()) {
                    // 最初为空
                    List<UserInfo> list = pickCandidates(lastCandidate, max);
                    // An empty pick keeps the previous list and the old stamp, and returns before
                    // the timer can be created.
                    if (list.size() == 0) {
                        return;
                    }
                    candidateUsers.clear();
                    candidateUsers.addAll(list);
                    lastRefreshTime = now;
                    // Remembering the last pick makes the next pick continue after it in name
                    // order, so polling cycles through all video-capable users.
                    lastCandidate = list.get(list.size() - 1);
                }

                // Adds candidates that are not already shown until max is reached. A candidate who
                // has since left the meeting is skipped by the getUserById lookup.
                for (UserInfo info : candidateUsers) {
                    if (items.size() >= max) {
                        break;
                    }
                    if (findItemByUserId(items, info.UserID) == null) {
                        UserInfo info2 = state.getUserById(info.UserID);
                        if (info2 != null) {
                            VideoTileHolder tile = createUserItem(info2, true);
                            items.add(tile);
                        }
                    }
                }

                // The timer is created once per polling session with a tick period of 1000. Each
                // tick rebuilds the grid only after a full interval has passed since
                // lastRefreshTime.
                if (state.getCameraCount() > 0 && state.getMicVolume() > 0 && refreshTimer == null) {
                    refreshTimer = new TickCounter(true, 1000, activity, new TickCounter.TickListener() {
                        @Override
                        public void onTick(int tick) {
                            if (System.currentTimeMillis() - lastRefreshTime > state.getCameraCount()) {
                                refreshGrid();
                            }
                        }
                    });
                    // Restamping here makes the timer's first rebuild wait a whole interval after
                    // this pick.
                    lastRefreshTime = now;
                    refreshTimer.start();
                }
            }
        } else {
            if (refreshTimer != null) {
                refreshTimer.stop();
                refreshTimer = null;
            }
            // Zeroing the stamp makes the next polling session pick at once, because now - 0
            // exceeds any interval.
            lastRefreshTime = 0;
        }
    }

    /**
     * Collects users with HasVideo above 0, sorts them with UserInfoSorter mode 1, then walks the
     * list in a cycle, taking unshown users that come after last and clearing last to wrap around.
     * With sorted A,B,C,D, last C, nothing shown, max 4 and getMicVolume 2, the first pass takes D
     * and the second takes A, giving D, A.
     */
    private List<UserInfo> pickCandidates(UserInfo last, int max) {
        List<UserInfo> result = new ArrayList<>();

        List<UserInfo> ulist = MeetingState.getInstance().getUsers();
        List<UserInfo> clist = new ArrayList<>();

        for (UserInfo info : ulist) {
            if (info.HasVideo > 0) {
                clist.add(info);
            }
        }

        if (clist.size() == 0) {
            return result;
        }

        UserInfoSorter.sortUserList(clist, 1);
        MeetingState ms = MeetingState.getInstance();

        while (true) {
            for (UserInfo info : clist) {

                // A user without a name ends the pick, because compareUserName could not order
                // that user.
                if (info.UserName == null) {
                    return result;
                }

                // The target is capped by the candidate count. Once every candidate is shown or
                // picked the method returns, which ends the outer loop.
                int countTarget = Math.min(max, clist.size());

                if (items.size() + result.size() >= countTarget || result.size() >= ms.getMicVolume()) {
                    return result;
                }

                if ((findItemByUserId(items, info.UserID) == null) && ((last == null) || (info
                        .compareUserName(last) > 0))) {
                    result.add(info);
                    last = info;
                }
            }
            last = null;
        }
    }

    /**
     * True for a tile that polling placed: its user is in the current candidate list and is not a
     * regular video user.
     */
    private boolean isReplaceable(VideoTileHolder item) {
        return item != null && item.getUserInfo() != null &&
                (MeetingState.findUserById(candidateUsers, item.getUserInfo().UserID) != null) &&
                (!MeetingState.getInstance().getVideoUsers().containsKey(item.getUserInfo()
                        .UserID));
    }

    /**
     * When at least one shown polled tile is not muted, each polled tile that was in the previous
     * layout moves back to its old index, limited to the first 4 slots. The scan restarts after
     * every swap so earlier slots are checked again, which keeps polled users in stable positions.
     */
    private void moveSpeakersFirst() {
        boolean siftable = false;
        for (VideoTileHolder item : items) {
            if (item != localItem && !item.isMuted() && isReplaceable(item)) {
                siftable = true;
                break;
            }
        }

        if (siftable) {
            for (int i = 0; i < items.size(); i++) {
                VideoTileHolder item = items.get(i);
                if (item.getUserInfo() != null && isReplaceable(item)) {
                    if (findItemByUserId(oldItems, item.getUserInfo().UserID) != null) {
                        int found = -1;
                        for (int j = 0; j < oldItems.size(); j++) {
                            if (j >= 4) {
                                break;
                            }
                            VideoTileHolder oi = oldItems.get(j);
                            if (oi.getUserInfo() != null && oi.getUserInfo().UserID == item.getUserInfo()
                                    .UserID) {
                                found = j;
                                break;
                            }
                        }

                        // found must also fit the new list. A user who was at old index 3 cannot
                        // return there when only 3 tiles remain.
                        if (found >= 0 && found < items.size() && found != i) {
                            VideoTileHolder swap = items.get(found);
                            items.set(i, swap);
                            items.set(found, item);
                            i = -1;
                        }
                    }
                }
            }
        }
    }


    /**
     * 轮询时，让上一次已出画面的用户保留在原位置，被替换下的候选项移出屏幕。
     */
    private void updateSwapItems() {
        exitingItems.clear();

        // At each index, a muted type 2 tile from the last layout keeps its slot if its user is no
        // longer in items. The new polled tile that would replace it goes to exitingItems, which
        // applyLayout keeps attached but moves off-screen.
        if (MeetingState.getInstance().isPollingEnabled()) {
            moveSpeakersFirst();
            for (int i = 0; i < items.size(); i++) {
                VideoTileHolder item = items.get(i);
                if (item != localItem && !item.isMuted() && isReplaceable(item)) {
                    if (oldItems.size() > i) {
                        VideoTileHolder old = oldItems.get(i);
                        if (old.getType() == 2 && old.getUserInfo() != null && old.isMuted()
                                && !(findItemByUserId(items, old.getUserInfo().UserID) != null)) {
                            exitingItems.add(item);
                            items.set(i, old);
                        }
                    }
                }
            }
        }

        applyLayout();
    }

    /**
     * 处理将位置和适当的可见性应用于项目的过程.
     */
    private void applyLayout() {
        boolean first = false;
        // Tiles that left the layout are detached and lose their listeners. The local tile is only
        // hidden, because initView added it permanently at index 0.
        for (VideoTileHolder item : oldItems) {
            if (!items.contains(item) && !exitingItems.contains(item)) {
                if (item == localItem) {
                    localVisible = false;
                    updateLocalVisibility();
                } else {
                    videoContainer.removeView(item.getRootView());
                    if (item.getScaleOpenView() != null) {
                        item.getScaleOpenView().setOnClickListener(null);
                    }
                }

                if (item.getTextureView() != null) {
                    item.getTextureView().setOnTouchListener(null);
                }

                if (item.getScaleCloseView() != null) {
                    item.getScaleCloseView().setOnTouchListener(null);
                }
            }
        }

        // Every tile after the first is brought to the front in list order, so index 0 stays at
        // the back and later tiles stack on top of it.
        for (VideoTileHolder item : items) {
            if (first) {
                item.getRootView().bringToFront();
            } else {
                first = true;
            }
            showItem(item);
        }

        for (VideoTileHolder item : exitingItems) {
            showItem(item);
            // Exiting tiles are sized 500x500 and translated to -500,-500, which keeps them
            // attached but out of view above and left of the container.
            setItemBounds(item, 500, 500, -500, -500);
        }

        previousItems.clear();
        previousItems.addAll(items);
        // Exiting tiles are counted as shown, so the next rebuild can still find and reuse them
        // from oldItems.
        previousItems.addAll(exitingItems);
        oldItems.clear();

        // 如果用户列表已附加, 调整并前置一次.
        if (userListView != null) {
            if (videoContainer.indexOfChild(userListView) < 0) {
                // Added only once; after that it is just raised above the tiles.
                videoContainer.addView(userListView, videoContainer.getChildCount());
            }
            userListView.bringToFront();
        }

        layoutItems();
        updateItemViews();
    }

    private void showItem(VideoTileHolder item) {
        // New tiles are appended on top. A tile that is already attached stays put, except the
        // local tile, which is made visible again.
        if (videoContainer.indexOfChild(item.getRootView()) < 0) {
            videoContainer.addView(item.getRootView(), videoContainer.getChildCount());
        } else if (item == localItem) {
            localVisible = true;
            updateLocalVisibility();
            LogUtils.logPrefixImd("显示本地视频");
        }
    }

    /**
     * Handles the process of applying size and position to items.
     */
    private void layoutItems() {
        // A relayout cancels any drag or slot-swap gesture that is in progress.
        touchActive = false;
        swapping = false;

        final int count = items.size();

        byte mode = MeetingState.getInstance().getMeetingMode();

        // Share or presentation layout: index 0 fills the container and only types 16 and 8 get
        // the zoom listener; index 1 becomes the draggable small tile. Tiles from index 2 on keep
        // whatever size they already had.
        if ((RenderState.getInstance().getShareUserId() != 0)
                || (mode == 4) || (mode == 8)) {
            if (count == 0) {
                focusedItem = null;
            }

            VideoTileHolder item;
            for (int i = 0; i < count; i++) {
                item = items.get(i);
                if (i == 0) {
                    if (item.getTextureView() != null) {
                        if ((item.getType() != 16) && (item.getType() != 8)) {
                            item.getTextureView().setOnTouchListener(null);
                        } else {
                            //刷新 zoomTouchListener
                            item.getTextureView().setOnTouchListener(zoomTouchListener);
                        }
                    }
                    setItemBounds(item, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
                } else if (i == 1) {
                    enableDrag(item);
                }
            }

            videoContainer.setOnTouchListener(null);

        } else if (count == 1) {
            setItemFullscreen(items.get(0));
            focusedItem = null;
            videoContainer.setOnTouchListener(null);
        } else if ((count == 2) && (MeetingState.getInstance().getCallState() == 16)) {
            for (int i = 0; i < count; i++) {
                VideoTileHolder item = items.get(i);
                if (i == 0) {
                    setItemFullscreen(item);
                } else {
                    enableDrag(item);
                }
            }

            videoContainer.setOnTouchListener(null);
        } else {
            // Grid layout: the main tile leaves a strip one third of the shorter axis for square
            // thumbnails. At 1080x1920, wt is 360, the main tile is 1080x1560, and thumbnails 1 to
            // 3 sit at x 0, 360 and 720 with y 1560.
            int w = videoContainer.getWidth();
            int h = videoContainer.getHeight();
            int wt = w / 3;
            int ht = h / 3;

            for (int i = 0; i < count; i++) {
                VideoTileHolder item = items.get(i);
                if (item.getTextureView() != null) {
                    item.getTextureView().setOnTouchListener(null);
                }

                if (i == 0) {
                    item.setScaleType(4);
                    item.setLayoutMode(1);
                    if (h > w) {
                        setItemBounds(item, ViewGroup.LayoutParams.MATCH_PARENT, h - wt, 0, 0);
                    } else {
                        setItemBounds(item, w - ht, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
                    }
                    item.getRootView().setBackgroundColor(Color.BLACK);
                } else {
                    item.setScaleType(1);
                    item.setLayoutMode(2);

                    if (h > w) {
                        setItemBounds(item, wt, wt, wt * (i - 1), h - wt);
                    } else {
                        // In landscape the thumbnails form a column at the right edge, with index
                        // i at y = ht*(i-1).
                        setItemBounds(item, ht, ht, w - ht, ht * (i - 1));
                    }

                    item.getRootView().setBackgroundColor((i % 2 == 0) ? bgColorAlt : bgColor);
                }
            }

            // Only the grid layout accepts slot-swap touches; every other layout clears the
            // container's listener.
            videoContainer.setOnTouchListener(swapTouchListener);
            focusedItem = null;
        }

        videoContainer.requestLayout();
    }

    /**
     * Requires the tile to have texture, scale-close and scale-open views, because all three are
     * used without null checks. The tile's position comes from dragLeft and dragTop for the
     * current rotation.
     */
    private void enableDrag(VideoTileHolder item) {
        item.setScaleType(1);
        item.getRootView().bringToFront();
        item.getTextureView().setOnTouchListener(dragTouchListener);
        item.getScaleCloseView().setOnTouchListener(dragTouchListener);
        item.setLayoutMode(0);
        focusedItem = item;
        FrameLayout.LayoutParams textureViewLp = (FrameLayout.LayoutParams) item.getRootView()
                .getLayoutParams();
        textureViewLp.width = smallSize;
        textureViewLp.height = smallSize;
        item.getRootView().setLayoutParams(textureViewLp);
        FrameLayout.LayoutParams scaleOpenLp = (FrameLayout.LayoutParams) item.getScaleOpenView()
                .getLayoutParams();
        //竖屏绝对右对齐，横屏绝对左对齐
        if (videoContainer.getHeight() > videoContainer.getWidth()) {
            // Scale-open view pinned right in portrait and left in landscape.
            scaleOpenLp.gravity = Gravity.RIGHT;
        } else {
            scaleOpenLp.gravity = Gravity.LEFT;
        }
        item.getScaleOpenView().setLayoutParams(scaleOpenLp);
        item.getRootView().setBackgroundColor(Color.TRANSPARENT);
        item.setSelected(true);
        updateFocusedPosition(SystemUtils.getDisplayRotation(activity));
    }

    private void setItemFullscreen(VideoTileHolder item) {
        item.setScaleType(5);
        if (item.getTextureView() != null) {
            item.getTextureView().setOnTouchListener(null);
        }
        item.setLayoutMode(1);
        setItemBounds(item, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
        item.getRootView().setBackgroundColor(Color.BLACK);
    }

    /**
     * Maps a raw touch point to a grid slot: 0 is the main area and 1 to 3 are thumbnails. At
     * 1080x1920, wt is 360, so a touch at 400,1700 gives 400/360+1 = 2. The result is capped at 3.
     */
    private int applySize(int x, int y) {
        int size = 0;
        int w = videoContainer.getWidth();
        int h = videoContainer.getHeight();
        int wt = w / 3;
        int ht = h / 3;

        if (h > w) {
            if (y >= (h - wt)) {
                size = (x / wt) + 1;
            }
        } else {
            if (x >= (w - ht)) {
                size = (y / ht) + 1;
            }
        }

        return Math.min(size, 3);
    }

    /**
     * shiftY is the display rotation. Rotation 0 clamps against the container size, while 90 and
     * 270 swap the axes; any other value leaves the tile where it is.
     */
    private void updateFocusedPosition(int shiftY) {
        if (focusedItem != null) {
            int w = videoContainer.getWidth();
            int h = videoContainer.getHeight();

            int maxX = 0;
            int maxY = 0;

            if (shiftY == 0) {
                maxX = w - smallSize;
                maxY = h - smallSize;
            } else if (shiftY == 90 || shiftY == 270) {
                maxX = h - smallSize;
                maxY = w - smallSize;
            } else {
                return;
            }

            // The clamped values are written back, so a drag past the edge does not build up an
            // offset that must be undone later.
            dragLeft = Math.max(dragLeft, 0);
            dragLeft = Math.min(dragLeft, maxX);
            dragTop = Math.max(dragTop, 0);
            dragTop = Math.min(dragTop, maxY);
            int rendX = 0;
            int rendY = 0;

            if (shiftY == 0) {
                rendX = dragLeft;
                rendY = dragTop;
            } else if (shiftY == 90) {
                rendX = dragTop;
                rendY = h - smallSize - dragLeft;
            } else if (shiftY == 270) {
                rendX = w - smallSize - dragTop;
                rendY = dragLeft;
            } else {
                return;
            }

            focusedItem.getRootView().setTranslationX(rendX);
            focusedItem.getRootView().setTranslationY(rendY);
        }
    }


    /**
     * Requires FrameLayout.LayoutParams on the root view. setSelected(true) marks the tile, and
     * LocalSurfaceListener reacts to that mark with one resize on its next frame.
     */
    private void setItemBounds(VideoTileHolder holder, int width, int height, int x, int y) {
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) holder.getRootView().getLayoutParams();
        param.width = width;
        param.height = height;
        holder.getRootView().setLayoutParams(param);
        holder.setSelected(true);

        holder.getRootView().setTranslationX(x);
        holder.getRootView().setTranslationY(y);
    }

    /**
     * Sets the visibilities of items within Video views.
     */
    public void updateItemViews() {
        if (viewCreated) {
            final int count = items.size();
            MeetingState ms = MeetingState.getInstance();

            // This reduces to: share user id 0, mode 2, and call state other than 16. In that case
            // index 1 keeps the regular look instead of the swap toggle.
            boolean singleUserMultiMedia = (RenderState.getInstance().getShareUserId() == 0) && (ms.getMeetingMode() == 2)
                    && ((ms.getMeetingMode() != 2) || (ms.getCallState() != 16));

            // Only type 2 user tiles are changed here. Index 0 never shows scale controls, and
            // index 1 shows either the swap toggle or the close control depending on isSwapped.
            for (int i = 0; i < count; i++) {
                VideoTileHolder tile = items.get(i);
                if (tile.getType() == 2) {
                    UserInfo info;

                    if (tile == localItem) {
                        info = tile.getUserInfo();
                    } else {
                        info = tile.getUserInfo();
                    }

                    // The speaking indicator needs audio and either UserSpeek 2 or bInsertIm 1.
                    boolean speaking = (info != null) && (info.HasAudio >= 1)
                            && ((info.UserSpeek == 2) || (info.bInsertIm == 1));

                    if (i == 0) {
                        setViewVisibility(tile.getNameView(), View.VISIBLE);
                        setViewVisibility(tile.getVideoContainer(), View.VISIBLE);
                        setViewVisibility(tile.getScaleCloseView(), View.GONE);
                        setViewVisibility(tile.getScaleOpenView(), View.GONE);
                        setViewVisibility(tile.getSpeakView(), speaking ? View.VISIBLE : View.GONE);
                    } else if (i == 1 && !singleUserMultiMedia) {
                        if (isSwapped) {
                            setViewVisibility(tile.getVideoContainer(), View.GONE);
                            setViewVisibility(tile.getNameView(), View.GONE);
                            setViewVisibility(tile.getScaleCloseView(), View.GONE);

                            setViewVisibility(tile.getScaleOpenView(), View.VISIBLE);
                            setViewVisibility(tile.getSpeakView(), View.GONE);
                        } else {
                            setViewVisibility(tile.getVideoContainer(), View.VISIBLE);
                            setViewVisibility(tile.getNameView(), View.VISIBLE);
                            setViewVisibility(tile.getScaleCloseView(), View.VISIBLE);
                            setViewVisibility(tile.getScaleOpenView(), View.GONE);
                            setViewVisibility(tile.getSpeakView(), speaking ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        setViewVisibility(tile.getVideoContainer(), View.VISIBLE);
                        setViewVisibility(tile.getNameView(), View.VISIBLE);
                        setViewVisibility(tile.getScaleCloseView(), View.GONE);
                        setViewVisibility(tile.getScaleOpenView(), View.GONE);
                        setViewVisibility(tile.getSpeakView(), speaking ? View.VISIBLE : View.GONE);
                    }
                }
            }

            // 更新用户名标签以显示广播状态
            for (VideoTileHolder item : items) {
                UserInfo info = item.getUserInfo();
                if (info != null) {
                    // The plain name is used for the self tile when nobody else has video, or for
                    // a lone tile whose user is neither a video user nor a candidate. All other
                    // tiles get the loop_tips suffix unless VideoBroadcast is above 0.
                    if (info.UserID == MeetingState.getInstance().getSelfUserId() && !hasOtherVideo()
                            || items.size() == 1
                            && MeetingState.getInstance().getVideoUserById(info.UserID) == null
                            && !(MeetingState.findUserById(candidateUsers, info.UserID) != null)) {
                        item.getNameView().setText(info.UserName);
                    } else {
                        item.getNameView().setText(info.VideoBroadcast > 0 ? info.UserName
                                : info.UserName + getContext().getResources().getString(R.string.loop_tips));
                    }
                }
            }
        }
    }

    /**
     * True as soon as any user other than self has HasVideo of at least 1.
     */
    private boolean hasOtherVideo() {
        boolean hasOtherVideo = false;
        for (UserInfo info : MeetingState.getInstance().getUsers()) {
            if (info.UserID != MeetingState.getInstance().getSelfUserId()
                    && info.HasVideo >= 1) {
                hasOtherVideo = true;
                break;
            }
        }
        return hasOtherVideo;
    }

    /**
     * The overlay shows whenever getCameraOn() is false.
     */
    private void updateCameraClosedText() {
        cameraClosedText.setVisibility(SelectionState.getInstance().getCameraOn()
                ? View.GONE : View.VISIBLE);
    }

    public int getCameraId() {
        return cameraManager.getCameraId();
    }

    public int getCameraRotation() {
        return cameraManager.getDisplayOrientation();
    }

    public int getCameraPreviewWidth() {
        return cameraManager.getCaptureWidth();
    }

    public int getCameraPreviewHeight() {
        return cameraManager.getCaptureHeight();
    }

    public void setCameraListener(CameraController.EncodedFrameListener listener) {
        cameraManager.setFrameListener(listener);
    }

    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {

        // Gesture state kept between events of one touch sequence. startLeft and startTop are the
        // drag position at ACTION_DOWN, and the deltas are added to them.
        private int downRawX;
        private int downRawY;

        private int startLeft;
        private int startTop;

        private long downTime;
        private boolean moved;

        private int touchTarget = targetOther;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean consume = false;

            if (focusedItem != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();

                        startLeft = dragLeft;
                        startTop = dragTop;

                        touchActive = true;

                        // A press on either scale button can become a tap that toggles isSwapped;
                        // a press anywhere else only drags.
                        switch (v.getId()) {
                            case R.id.ivScaleClose:
                            case R.id.ivScaleOpen: {
                                touchTarget = targetButton;
                                break;
                            }
                            default: {
                                touchTarget = targetOther;
                                break;
                            }
                        }
                        downTime = System.currentTimeMillis();
                        moved = false;
                        consume = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (touchActive) {
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();

                            int diffX = x - downRawX;
                            int diffY = y - downRawY;

                            // Once the finger has moved more than touchSlop, the press stays a
                            // drag for the rest of the sequence. A 3,4 pixel move is a distance of
                            // 5 and still counts as a tap.
                            if (!moved) {
                                double hypot = Math.sqrt((diffX * diffX) + (diffY * diffY));
                                moved = hypot > touchSlop;
                            }

                            // Screen deltas are rotated into the rotation-0 frame that dragLeft
                            // and dragTop use. At rotation 90, moving down by 10 decreases
                            // dragLeft by 10. Rotation 180 leaves the position unchanged.
                            int shiftY = SystemUtils.getDisplayRotation(activity);
                            if (shiftY == 0) {
                                dragLeft = diffX + startLeft;
                                dragTop = diffY + startTop;

                            } else if (shiftY == 90) {
                                dragLeft = startLeft - diffY;
                                dragTop = diffX + startTop;

                            } else if (shiftY == 270) {
                                dragLeft = diffY + startLeft;
                                dragTop = startTop - diffX;
                            }

                            updateFocusedPosition(shiftY);

                            consume = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap is under 500 ms from the press, with no drag, and started on a
                        // scale button. It toggles the swap and puts the tile back at its default
                        // spot.
                        if ((touchTarget == targetButton) && (System.currentTimeMillis() - downTime < 500)
                                && !moved) {
                            isSwapped = !isSwapped;
                            updateItemViews(); //  视图互转
                            dragTop = defaultDragTop;
                            dragLeft = defaultDragLeft;

                            int shiftY = SystemUtils.getDisplayRotation(activity);
                            updateFocusedPosition(shiftY);
                        }
                        consume = true;
                        break;
                }
            }

            return consume;
        }
    };

    private boolean swapping = false;
    private boolean touchActive = false;

    private View.OnTouchListener swapTouchListener = new View.OnTouchListener() {

        private int pressedIndex;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean consume = false;

            // Without control the listener returns false, so the touch is not consumed.
            if (MeetingState.getInstance().hasControl()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        int size = applySize(x, y);
                        swapping = true;
                        pressedIndex = size;
                        consume = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (swapping) {
                            swapping = false;
                            int x2 = (int) event.getRawX();
                            int y2 = (int) event.getRawY();
                            int size2 = applySize(x2, y2);

                            // Both slots must be below the number of video users. Pressing slot 1
                            // and releasing on slot 2 with three video users sends requestSwap(2,
                            // 1). A release on the same slot, or an out-of-range slot, sends
                            // requestToggleOperation.
                            if (size2 != pressedIndex && pressedIndex < MeetingState
                                    .getInstance().getVideoUsers().size()
                                    && size2 < MeetingState.getInstance().getVideoUsers().size()) {
                                ConferenceController.getInstance().swapVideoUsers(size2, pressedIndex);
                            } else {
                                ConferenceController.getInstance().requestToggleOperation();
                            }
                        }
                        consume = true;
                        break;
                }
            }
            return consume;
        }
    };


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isSwapped = !isSwapped;
            updateItemViews(); //  视图互转
        }
    };

    /**
     * Every event goes to scaleDetector first, so a pinch can begin mid-gesture. Single-finger
     * moves pan by the delta since the previous event.
     */
    private View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        private float downRawX;
        private float downRawY;
        private float lastRawX;
        private float lastRawY;
        private long downTime;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleDetector.onTouchEvent(event);

            boolean consume = true;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scaling = false;
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    lastRawX = downRawX;
                    lastRawY = downRawY;
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scaling) {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        float shiftX = rawX - lastRawX;
                        float shiftY = rawY - lastRawY;
                        panX += shiftX;
                        panY += shiftY;
                        lastRawX = rawX;
                        lastRawY = rawY;
                        applyZoom();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A short press (under 500) that moved no more than touchSlop and was not a
                    // pinch counts as a tap and sends requestToggleOperation.
                    if (!scaling && (System.currentTimeMillis() - downTime < 500)) {
                        float rawX = event.getRawX();
                        float rawY = event.getRawY();
                        float diffX = rawX - downRawX;
                        float diffY = rawY - downRawY;
                        boolean dismiss = (Math.sqrt((diffX * diffX) + (diffY * diffY)) > touchSlop);
                        LogUtils.info("diffX:" + diffX + ", diffY:" + diffY + ", move:" + dismiss);
                        if (!dismiss) {
                            ConferenceController.getInstance().requestToggleOperation();
                        }
                    }
                    break;
                // Any other action is not consumed.
                default:
                    consume = false;
            }

            return consume;
        }
    };

    /**
     * Acts only when zoomedItem reports isFitted.
     */
    public void applyZoom() {
        // The texture view's layout size divided by the tile's current zoom gives the unzoomed
        // size, and pan may move by at most half the extra size. With an unzoomed width of 1000
        // and scale 2, panX stays within -500 to 500.
        if ((zoomedItem != null) && zoomedItem.isFitted()) {
            View textureView = zoomedItem.getTextureView();
            zoomScale = (zoomScale < 1.0f)
                    ? 1.0f
                    : ((zoomScale > 3.0f) ? 3.0f : zoomScale);

            float width = textureView.getLayoutParams().width / zoomedItem.getZoom();
            float height = textureView.getLayoutParams().height / zoomedItem.getZoom();

            float newWidth = width * zoomScale;
            float newHeight = height * zoomScale;

            float widthDiff = newWidth - width;
            float heightDiff = newHeight - height;

            float panLimitX = widthDiff / 2.0f;
            float panLimitY = heightDiff / 2.0f;

            panX = (panX > panLimitX)
                    ? panLimitX
                    : ((panX < -panLimitX) ? -panLimitX : panX);
            panY = (panY > panLimitY)
                    ? panLimitY
                    : ((panY < -panLimitY) ? -panLimitY : panY);

            zoomedItem.setZoom(zoomScale);
            // Calls the texture view's own listener directly so it recomputes its sizing for the
            // new zoom without waiting for a frame. This relies on that listener being set.
            zoomedItem.getTextureView().getSurfaceTextureListener().onSurfaceTextureUpdated(zoomedItem
                    .getTextureView().getSurfaceTexture());

            textureView.setTranslationX(panX);
            textureView.setTranslationY(panY);
        }
    }

    /**
     * Acts on the current zoomedItem. rebuildItems calls this before it assigns the new zoom
     * target.
     */
    private void resetZoom() {
        zoomScale = 1.0f;
        panX = 0.0f;
        panY = 0.0f;
        applyZoom();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The scale factors multiply together across the pinch; applyZoom clamps the result to
            // 1 to 3.
            zoomScale *= detector.getScaleFactor();
            applyZoom();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    private class LocalSurfaceListener extends VideoViewHelper.BaseSurfaceListener {
        private int lastPreviewWidth, lastPreviewHeight, last_w, last_h;

        public LocalSurfaceListener(VideoTileHolder holder) {
            super(holder, true);
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureAvailable");
            // Stores the texture before updateLocalSurface so capture can start now if the
            // fragment is resumed. The ready flag then lets a pending hide take effect.
            localTexture = surface;
            updateLocalSurface();
            localSurfaceReady = true;
            updateLocalVisibility();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureDestroyed");
            // Clearing the texture means a later onResume will not start capture on a destroyed
            // surface.
            localTexture = null;
            localSurfaceReady = false;
            updateLocalVisibility();
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            int w = (holder.getRootView().getWidth());
            int h = (holder.getRootView().getHeight());
            int rotation = cameraManager.getDisplayOrientation();
            int previewWidth = 0;
            int previewHeight = 0;

            // At rotation 90 or 270 the capture width and height are swapped to match the
            // displayed orientation.
            if (rotation == 90 || rotation == 270) {
                previewWidth = cameraManager.getCaptureHeight();
                previewHeight = cameraManager.getCaptureWidth();
            } else {
                previewWidth = cameraManager.getCaptureWidth();
                previewHeight = cameraManager.getCaptureHeight();
            }

            // 预览尺寸或视图尺寸变化时重新计算画面大小
            if (holder.isSelected()
                    || previewWidth != lastPreviewWidth
                    || lastPreviewHeight != previewHeight
                    || w != last_w
                    || h != last_h) {
                applySize(previewWidth, previewHeight);
                holder.setSelected(false);
                last_w = w;
                last_h = h;
                lastPreviewWidth = previewWidth;
                lastPreviewHeight = previewHeight;
            }
        }
    }

    /**
     * oldItems holds the previous layout only during a rebuild and is cleared by applyLayout.
     * exitingItems holds polled tiles that were moved off-screen in the current pass.
     */
    private List<VideoTileHolder> oldItems = new ArrayList<>();
    private List<VideoTileHolder> exitingItems = new ArrayList<>();

    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(boolean result, Message message, int type,
                              int robotNumber, int wnd, int userId, int time) {
            // Some message types rebuild the whole grid, 8 and 25 refresh only labels and
            // visibility, 14 refreshes one user (its id arrives in robotNumber), and 1011 updates
            // the camera overlay.
            switch (type) {
                case 3:
                case 13:
                case 20:
                case 28:
                case 1010:
                case 1017:
                    refreshGrid();
                    break;
                case 8:
                case 25:
                    updateItemViews();
                    break;
                case 14:
                    updateUserInfo(robotNumber);
                    break;
                case 1011:
                    updateCameraClosedText();
                    break;
                default:
                    break;
            }
        }
    };

    private DocPageListener itemListener = new DocPageListener() {
        @Override
        public void onPageSelected(int index) {
            // Only page index 1 triggers a rebuild.
            switch (index) {
                case 1:
                    refreshGrid();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The self user's tile is refreshed from getSelfUser and then rebuilt. A shown user gets new
     * info and a rebuild, stopping at the first match. A user who is known but not shown only
     * refreshes labels, and an unknown user is ignored.
     */
    private void updateUserInfo(int userId) {
        UserInfo info = MeetingState.getInstance().getUserById(userId);

        if (localItem.getUserInfo() != null && localItem.getUserInfo().UserID == userId) {
            localItem.setUserInfo(MeetingState.getInstance().getSelfUser());
            refreshGrid();
        } else if (info != null) {
            for (VideoTileHolder tile : items) {
                UserInfo tileInfo = tile.getUserInfo();

                if (tileInfo != null && info.UserID == tileInfo.UserID) {
                    tile.setUserInfo(info);
                    refreshGrid();
                    return;
                }
            }
            updateItemViews();
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        int lastWidth;
        int lastHeight;
        int lastOrientation;

        @Override
        public void onGlobalLayout() {
            int width = videoContainer.getWidth();
            int height = videoContainer.getHeight();
            // Only size changes trigger a relayout. An orientation change also resets zoom, while
            // a plain resize reapplies the current zoom so its pan limits match the new size.
            if (width != lastWidth || height != lastHeight) {
                layoutItems();
                lastWidth = width;
                lastHeight = height;

                int orientation = activity.getResources().getConfiguration().orientation;
                if (orientation != lastOrientation) {
                    resetZoom();
                } else {
                    applyZoom();
                }
                lastOrientation = orientation;
            }
        }
    };
}
