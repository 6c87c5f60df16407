/*
 * Shows a two-party video call: one tile fills the container and a second floats at a third of its
 * width and height, where it can be dragged. rebuildVideoList picks the local user and the first
 * other participant from MeetingState, reuses existing tiles matched by UserID, and
 * attachVideoViews reconciles them with the container. bindVideoSurfaces, layoutVideos and
 * updateControls then wire surfaces, set sizes and set button visibility, in that order. Camera
 * capture runs only while the fragment is resumed and the local TextureView has a surface. Drag
 * offsets are kept in the device's natural orientation and turned into translations for rotations
 * 0, 90 and 270.
 */
package com.welrobex.meeting.ui.immed.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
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
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.immed.P2PMeetActivity;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.display.SystemUtils;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class P2PVideoFragment extends BaseFragment {

    private P2PMeetActivity      activity;
    private FrameLayout          videoContainer;
    private VideoTileHolder      floatingVideo;
    /**
     * Index 0 is the full-screen tile and index 1 the floating one; swapOrder decides which user
     * lands at which index.
     */
    private List<VideoTileHolder> activeVideos = new ArrayList<>();
    /**
     * When true, the local floating tile hides its video and shows only the scale-open button; it
     * is toggled by that button's click or by a quick tap on a scale button.
     */
    private boolean              swapFocus     = false;
    /**
     * When true the local tile goes first (full-screen) and the peer floats; flipped by a quick
     * tap on the floating video.
     */
    private boolean              swapOrder     = false;
    /**
     * Surface of the local tile's TextureView; null until it becomes available and again after it
     * is destroyed.
     */
    private SurfaceTexture       surfaceTexture;
    private CameraController     videoController;
    /**
     * Position of the floating tile in the device's natural orientation, clamped by
     * positionFloating to the container.
     */
    private int                  offsetY;
    private int                  offsetX;
    /**
     * Start position, restored when a scale button is tapped.
     */
    private int                  defaultOffsetY;
    private int                  defaultOffsetX;
    /**
     * Distance in pixels (20dp) a finger must travel before a press counts as a move rather than a
     * tap.
     */
    private int                  touchSlop;
    /**
     * True between onResume and onPause; refreshSurface requires it together with surfaceTexture
     * before starting capture.
     */
    private boolean              resumed;
    /**
     * Tile bound to the local user, set in bindVideoSurfaces and cleared only when the local user
     * is absent.
     */
    private VideoTileHolder      selfVideo;
    private int                  margin;

    public P2PVideoFragment() {
        // Created here rather than in initView, so it already exists when onDestroyView pauses it.
        videoController = new CameraController();
        videoController.setRotationFixed(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be P2PMeetActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (P2PMeetActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_p2p_video;
    }

    @Override
    protected void initView() {
        DensityUtil instance = DensityUtil.getInstance(getApplication());
        touchSlop = instance.dpToPx(20.0F);
        margin = instance.dpToPx(15.0F);
        defaultOffsetY = margin;
        defaultOffsetX = margin;
        offsetY = defaultOffsetY;
        offsetX = defaultOffsetX;

        videoContainer = (FrameLayout) findView(R.id.flVideos);
        // Re-lays the tiles whenever the container's size changes; this listener is removed again
        // in onDestroyView.
        videoContainer.getViewTreeObserver().addOnGlobalLayoutListener(containerLayoutListener);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with removeListener in onDestroyView, so meeting messages reach this fragment
        // only while its view exists.
        ConferenceController.getInstance().addListener(meetingListener);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the preview before the listeners that could restart capture are detached.
        videoController.pausePreview();
        videoContainer.getViewTreeObserver().removeGlobalOnLayoutListener(containerLayoutListener);
        ConferenceController.getInstance().removeListener(meetingListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Starts capture if the local surface already exists; otherwise capture is stopped until a
        // surface arrives.
        refreshSurface();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // With resumed now false, refreshSurface always stops capture.
        refreshSurface();
    }

    @Override
    protected void loadData() {
        super.loadData();
        rebuildVideoList();
    }

    public void switchCamera() {
        videoController.switchCamera();
    }

    public void setRotation(int rotation) {
        videoController.setDisplayOrientation(rotation);
    }

    /**
     * Rebuilds the pair of tiles from the meeting state, keeping tiles from the last build so
     * their views and surface listeners survive.
     */
    private void rebuildVideoList() {
        // Snapshot of the current tiles, used both for reuse by UserID and for removing views that
        // are no longer wanted.
        previousVideos.clear();
        previousVideos.addAll(activeVideos);
        activeVideos.clear();

        // In video mode 0, or while waiting for the peer, activeVideos stays empty, so every current
        // tile is removed.
        if (MeetingState.getInstance().getVideoMode() == 0 ||
                MeetingState.getInstance().isWaitingForPeer()) {
            attachVideoViews();
            return;
        }

        // Pick the local user and the first other participant
        UserInfo otherUserInfo = null, selfInfo = null;
        // Stops once both users are found; participants after the first non-local one are skipped.
        // Example: users [B, A(self), C] gives otherInfo = B and selfInfo = A, and C is ignored.
        for (UserInfo userInfo : MeetingState.getInstance().getUsers()) {
            if (otherUserInfo != null && selfInfo != null) break;
            if (userInfo.UserID == MeetingState.getInstance().getSelfUserId()) {
                selfInfo = userInfo;
            } else {
                if (otherUserInfo != null) {
                    continue;
                }
                otherUserInfo = userInfo;
            }
        }

        // Reuses the previous tile showing the same peer, otherwise creates one; with no peer a
        // tile from createEmptyVideo takes the slot without any user info being set on it.
        VideoTileHolder otherVideo = null;
        if (otherUserInfo != null) {
            for (VideoTileHolder vh : previousVideos) {
                if (vh.getUserInfo() != null && vh.getUserInfo().UserID == otherUserInfo.UserID) {
                    otherVideo = vh;
                    break;
                }
            }
            if (otherVideo == null) otherVideo = VideoViewHelper.createP2pVideo(getContext());
            otherVideo.setUserInfo(otherUserInfo);
        } else {
            otherVideo = VideoViewHelper.createEmptyVideo(getContext());
        }

        // This local variable shadows the field; the field itself is set later in
        // bindVideoSurfaces, and is cleared here only when there is no local user.
        VideoTileHolder selfVideo = null;
        if (selfInfo != null) {
            for (VideoTileHolder vh : previousVideos) {
                if (vh.getUserInfo() != null && vh.getUserInfo().UserID == selfInfo.UserID) {
                    selfVideo = vh;
                    break;
                }
            }

            if (selfVideo == null) selfVideo = VideoViewHelper.createP2pVideo(getContext());
            selfVideo.setUserInfo(selfInfo);
            // Clicking the local tile's scale-open view toggles swapFocus.
            selfVideo.getScaleOpenView().setOnClickListener(toggleClickListener);
        } else {
            selfVideo = VideoViewHelper.createEmptyVideo(getContext());
            this.selfVideo = null;
        }

        // Index 0 becomes full-screen and index 1 floating, so swapping the insertion order swaps
        // which user fills the screen.
        if (swapOrder) {
            activeVideos.add(selfVideo);
            activeVideos.add(otherVideo);
        } else {
            activeVideos.add(otherVideo);
            activeVideos.add(selfVideo);
        }

        attachVideoViews();
    }

    private ViewTreeObserver.OnGlobalLayoutListener containerLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Last seen container size, so the relayout runs only when the size actually changes, not
        // on every layout pass.
        private int lastWidth, lastHeight;

        @Override
        public void onGlobalLayout() {
            int width = videoContainer.getWidth();
            int height = videoContainer.getHeight();
            if (width != lastWidth || height != lastHeight) {
                // Ends any drag in progress so later move events are ignored until the next press.
                touchActive = false;
                layoutVideos();
                updateControls();
                lastWidth = width;
                lastHeight = height;
            }
        }
    };

    /**
     * Tiles shown before the current rebuild; emptied once attachVideoViews has reconciled the
     * container.
     */
    private List<VideoTileHolder> previousVideos = new ArrayList<>();

    /**
     * Removes views of tiles that are no longer active and appends active tiles not yet in the
     * container; tiles in both lists keep their view untouched.
     */
    private void attachVideoViews() {

        // Remove old videos
        for (VideoTileHolder vh : previousVideos) {
            if (!activeVideos.contains(vh)) {
                videoContainer.removeView(vh.getRootView());
            }
        }

        // Add new videos
        for (VideoTileHolder vh : activeVideos) {
            if (videoContainer.indexOfChild(vh.getRootView()) < 0) {
                videoContainer.addView(vh.getRootView(), videoContainer.getChildCount());
            }
        }

        previousVideos.clear();
        // Surfaces are bound before layout, because layoutVideos and updateControls rely on
        // selfVideo and the tile order being in place.
        bindVideoSurfaces();
        layoutVideos();
        updateControls();
    }

    /**
     * Shows the TextureView instead of the photo for each tile that has a user, and gives the
     * local tile the shared local listeners and the peer tile a rotating remote listener.
     */
    private void bindVideoSurfaces() {
        for (int i = 0, size = activeVideos.size(); i < size; i++) {
            VideoTileHolder video = activeVideos.get(i);

            if (video.getUserInfo() == null) continue;

            boolean isLocalUser = video.getUserInfo().UserID == MeetingState.getInstance().getSelfUserId();

            TextureView textureView = video.getTextureView();
            textureView.setVisibility(View.VISIBLE);
            video.getPhotoView().setVisibility(View.GONE);

            if (isLocalUser) {
                selfVideo = video;

                // A reused tile already has its listener, so this check keeps the surface and
                // layout listeners from being added twice.
                if (textureView.getSurfaceTextureListener() == null) {
                    textureView.setSurfaceTextureListener(localSurfaceListener);
                    video.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(localLayoutListener);
                }
            } else {

                if (textureView.getSurfaceTextureListener() == null) {
                    textureView.setSurfaceTextureListener(
                            new VideoViewHelper.RotatingRemoteSurfaceListener(video));
                }
            }

            // Raises the second tile above the full-screen one so it floats on top.
            if (i == 1) video.getRootView().bringToFront();
        }
    }

    private TextureView.SurfaceTextureListener localSurfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureAvailable");
            // Stores the surface so capture can start at once, or later on onResume if the
            // fragment is paused.
            P2PVideoFragment.this.surfaceTexture = surfaceTexture;
            refreshSurface();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            LogUtils.logPrefixIcd("Local:onSurfaceTextureDestroyed");
            // Clearing the field makes refreshSurface stop capture before the surface goes away.
            P2PVideoFragment.this.surfaceTexture = null;
            refreshSurface();
            // Returning true means TextureView releases the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener localLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (selfVideo != null) {
                // Fits the local preview into its tile. At display orientation 90 the capture size
                // is swapped, e.g. 640x480 is passed as 480x640, so the aspect ratio matches the
                // rotated image.
                int width = videoController.getCaptureWidth();
                int height = videoController.getCaptureHeight();
                if (videoController.getDisplayOrientation() == 90) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }

                VideoViewHelper.fitVideoSizeRotated(selfVideo.getTextureView(),
                        selfVideo.getRootView().getWidth(),
                        selfVideo.getRootView().getHeight(),
                        width,
                        height,
                        90);
            }
        }
    };


    /**
     * Lays out at most the first two tiles: index 0 fills the container with no translation, and
     * index 1 gets a third of each side, e.g. a 1080x1920 container gives a 360x640 floating tile.
     */
    private void layoutVideos() {

        int containerWidth = videoContainer.getWidth();
        int containerHeight = videoContainer.getHeight();

        for (int i = 0; i < 2 && i < activeVideos.size(); i++) {
            VideoTileHolder video = activeVideos.get(i);

            if (video.getUserInfo() == null) continue;

            if (i == 0) {
                if (video.getTextureView() != null) {
                    // The full-screen tile may have been the floating tile before a swap, so its
                    // drag handler is removed.
                    video.getTextureView().setOnTouchListener(null);
                }
                layoutItem(video, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        0, 0);
            } else {
                // Both the video and the scale-close button feed the drag handler, which tells
                // them apart by view id.
                video.getTextureView().setOnTouchListener(dragTouchListener);
                video.getScaleCloseView().setOnTouchListener(dragTouchListener);
                floatingVideo = video;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) video.getRootView().getLayoutParams();
                layoutParams.width = containerWidth / 3;
                layoutParams.height = containerHeight / 3;
                video.getRootView().setLayoutParams(layoutParams);
                video.setSelected(true);

                // Re-applies the saved offset clamped to the new tile size, for the current
                // rotation.
                positionFloating(SystemUtils.getDisplayRotation(activity));
            }
        }

        videoContainer.requestLayout();
    }

    /**
     * Sets the tile's size and translation together; the full-screen tile always uses translation
     * 0,0.
     */
    private void layoutItem(
            VideoTileHolder video,
            int width, int height,
            int translationX, int translationY) {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) video.getRootView().getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        video.getRootView().setLayoutParams(layoutParams);
        video.setSelected(true);
        video.getRootView().setTranslationX(translationX);
        video.getRootView().setTranslationY(translationY);
    }

    public void updateControls() {
        // Skipped until the view exists, since layout callbacks can arrive earlier.
        if (!viewCreated) return;
        // Update video visibility
        for (int i = 0; i < activeVideos.size(); i++) {
            VideoTileHolder vh = activeVideos.get(i);
            if (vh.getUserInfo() == null) continue;

            // The full-screen tile never shows scale buttons.
            if (i == 0) {
                setViewVisibility(vh.getVideoContainer(), View.VISIBLE);
                setViewVisibility(vh.getScaleCloseView(), View.GONE);
                setViewVisibility(vh.getScaleOpenView(), View.GONE);
            } else if (i == 1 && vh == selfVideo) {
                if (swapFocus) {
                    setViewVisibility(vh.getVideoContainer(), View.GONE);
                    setViewVisibility(vh.getScaleCloseView(), View.GONE);
                    setViewVisibility(vh.getScaleOpenView(), View.VISIBLE);
                } else {
                    setViewVisibility(vh.getVideoContainer(), View.VISIBLE);
                    setViewVisibility(vh.getScaleCloseView(), View.VISIBLE);
                    setViewVisibility(vh.getScaleOpenView(), View.GONE);
                }

                View scaleOpenView = vh.getScaleOpenView();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scaleOpenView.getLayoutParams();
                // At display rotation 90 the scale-open button moves to the bottom of the tile; at
                // any other rotation it sits at the top.
                layoutParams.gravity = SystemUtils.getDisplayRotation(activity) == 90 ? Gravity.BOTTOM :Gravity.TOP;
                scaleOpenView.setLayoutParams(layoutParams);
            }
        }
    }


    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            swapFocus = !swapFocus;
            updateControls();
        }
    };


    /**
     * Capture runs only when the fragment is resumed and a local surface exists; in every other
     * case it is stopped, so this can be called freely from lifecycle and surface callbacks.
     */
    private void refreshSurface() {
        if (!resumed || surfaceTexture == null) {
            videoController.stopCapture();
            return;
        }
        attachSurface(surfaceTexture);
    }

    private void attachSurface(SurfaceTexture surfaceTexture) {
        videoController.startCapture(surfaceTexture);
    }

    /**
     * Set on press and cleared by a container size change, so a resize in mid-drag stops the tile
     * from following the finger.
     */
    private boolean     touchActive = false;
    /**
     * Press records the raw touch point and the current offsets, chooses button or drag mode by
     * view id, and disables paging. Move updates the offsets. Release treats a short, still press
     * as a tap and re-enables paging through the activity.
     */
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        private int   downX;
        private int   downY;
        // These shadow the fragment's offsets and hold their value at the moment of the press;
        // each move adds the finger's total travel to them.
        private int   offsetX;
        private int   offsetY;
        private long  pressTime;
        private boolean moved;
        public  int MODE_DRAG   = 0;
        public  int MODE_BUTTON = 1;
        private int touchMode = MODE_DRAG;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (floatingVideo == null) return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    offsetX = P2PVideoFragment.this.offsetX;
                    offsetY = P2PVideoFragment.this.offsetY;
                    touchActive = true;

                    switch (v.getId()) {
                        case R.id.ivScaleOpen:
                        case R.id.ivScaleClose:
                            touchMode = MODE_BUTTON;
                            break;
                        default:
                            touchMode = MODE_DRAG;
                            break;
                    }

                    pressTime = System.currentTimeMillis();
                    moved = false;

                    // Stops the activity's pager from swiping pages while the tile is dragged.
                    activity.getViewPager().setPagingEnabled(false);


                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!touchActive) return false;

                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    int dx = x - downX;
                    int dy = y - downY;
                    if (!moved) {
                        // Once moved is set it stays set for the rest of the gesture. Example:
                        // dx=12 and dy=16 give a distance of 20, which counts only if it exceeds
                        // touchSlop.
                        double distance = Math.sqrt(dx * dx + dy * dy);
                        moved = distance > touchSlop;
                    }

                    // Offsets are kept in the device's natural orientation
                    int rotation = SystemUtils.getDisplayRotation(activity);
                    if(rotation == 0){
                        P2PVideoFragment.this.offsetX = offsetX + dx;
                        P2PVideoFragment.this.offsetY = offsetY + dy;
                    }else if(rotation == 90){
                        P2PVideoFragment.this.offsetX = offsetX - dy;
                        P2PVideoFragment.this.offsetY = offsetY + dx;
                    }else if(rotation == 270){
                        P2PVideoFragment.this.offsetX = offsetX + dy;
                        P2PVideoFragment.this.offsetY = offsetY - dx;
                    }

                    positionFloating(rotation);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (touchMode == MODE_DRAG) {
                        // A release within 500ms without passing the slop counts as a tap; on the
                        // video it swaps which user fills the screen.
                        if (System.currentTimeMillis() - pressTime < 500 && !moved) {
                            swapOrder = !swapOrder;
                            rebuildVideoList();
                        }
                    } else if(touchMode == MODE_BUTTON){
                        if (System.currentTimeMillis() - pressTime < 500 && !moved) {
                            swapFocus = !swapFocus;
                            updateControls();

                            // A tap on a scale button also puts the floating tile back at its
                            // start position.
                            P2PVideoFragment.this.offsetX = defaultOffsetX;
                            P2PVideoFragment.this.offsetY = defaultOffsetY;
                            positionFloating(SystemUtils.getDisplayRotation(activity));
                        }
                    }

                    // The activity decides whether paging comes back, rather than this handler
                    // turning it on unconditionally.
                    activity.updatePagingEnabled();
                    return true;
            }
            return false;
        }
    };



    /**
     * Clamps the offsets to the container minus one tile (a third of each side) and maps them to
     * screen translations. The axes swap at 90 and 270, and any other rotation returns without
     * changes.
     */
    private void positionFloating(int rotation){
        if (floatingVideo == null) return;

        int videoContainerWidth = videoContainer.getWidth();
        int videoContainerHeight = videoContainer.getHeight();
        int maxOffsetX, maxOffsetY, transX, transY;
        if(rotation == 0){
            // Example at rotation 0 with a 1080x1920 container: maxOffsetX = 720 and maxOffsetY =
            // 1280, so offsetX = -50 is clamped to 0.
            maxOffsetX = videoContainerWidth - videoContainerWidth / 3;
            maxOffsetY = videoContainerHeight - videoContainerHeight / 3;
        }else if(rotation == 90 ||rotation == 270){
            maxOffsetX = videoContainerHeight -videoContainerHeight / 3;
            maxOffsetY = videoContainerWidth- videoContainerWidth / 3;
        }else{
            return;
        }

        // The clamped values are written back to the fields, so the next drag starts from the
        // position actually shown.
        offsetX = Math.max(offsetX, 0);
        offsetX = Math.min(offsetX, maxOffsetX);
        offsetY = Math.max(offsetY, 0);
        offsetY = Math.min(offsetY, maxOffsetY);
        if(rotation == 0){
            transX = (int) offsetX;
            transY = (int) offsetY;
        }else if(rotation == 90){
            transX = (int) offsetY;
            // At rotation 90, offsetX counts from the bottom. With a container height of 1080, a
            // tile height of 360 and offsetX = 45, transY = 720 - 45 = 675.
            transY = (int) (videoContainerHeight - videoContainerHeight / 3 - offsetX);
        }else if(rotation == 270){
            // At rotation 270, offsetY counts from the right edge, so it is subtracted from the
            // widest translation the tile can take.
            transX = (int) (videoContainerWidth - videoContainerWidth / 3 - offsetY);
            transY = (int) (offsetX);
        }else{
            return;
        }

        floatingVideo.getRootView().setTranslationX(transX);
        floatingVideo.getRootView().setTranslationY(transY);
    }

    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean result, Message msgObj, int msgType, int intArg1, int intArg2, int intArg3, int intArg4) {
            // Only these message types change which users or videos are shown and so trigger a
            // rebuild; the message arguments are not used.
            switch (msgType) {
                case 3:
                case 9:
                case 13:
                case 14:
                    rebuildVideoList();
                    break;
                default:
                    break;
            }
        }
    };


}
