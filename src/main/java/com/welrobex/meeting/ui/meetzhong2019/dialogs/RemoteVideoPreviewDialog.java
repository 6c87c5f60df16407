/*
 * Shows participants' video in a grid of six tiles per page. The user pages with the arrow buttons
 * or a horizontal swipe, and a title bar fades out after a few idle seconds. refreshPages builds
 * the ordered user list and slices out the current page, reusing tiles already on screen for the
 * same user and creating the rest. updateVideoViews then swaps views in the container, and
 * layoutVideos positions them; layoutVideos also runs on every global layout of the video area, so
 * tile sizes follow that area. Connection messages either close the dialog or trigger a refresh,
 * and a ticker counts idle seconds to drive the title bar's auto-hide.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.util.UserInfoSorter;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.helper.TickCounter;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteVideoPreviewDialog extends BaseDialogFragment {
    /**
     * One-based index of the current page; every change passes through refreshPages, which clamps
     * it to the range 1..totalPage.
     */
    private int page = 1;
    /**
     * Tiles on the current page. After refreshPages there are always six, with empty tiles padding
     * a short last page.
     */
    private List<VideoTileHolder> pageItems = new ArrayList<>();
    /**
     * Re-runs the grid layout whenever the video area is laid out, so tiles get real sizes once
     * the area is measured and again whenever its size changes. It is removed in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            layoutVideos();
        }
    };
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each arrow click moves one page. refreshPages clamps any overshoot, so pressing left
            // on page 1 stays on page 1.
            switch (v.getId()) {
                case R.id.ivArrawLeft:
                    page--;
                    refreshPages();
                    break;
                case R.id.ivArrawRight:
                    page++;
                    refreshPages();
                    break;
            }
        }
    };
    // 点击切换标题栏显示，横向滑动翻页
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private long downTime;
        private float downX;
        private float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Consuming ACTION_DOWN is what lets this listener receive the matching ACTION_UP.
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    // A press held longer than one second counts as neither a tap nor a swipe.
                    if (System.currentTimeMillis() - downTime > 1000) {
                        return false;
                    }

                    float deltaX = event.getX() - downX;
                    float deltaY = event.getY() - downY;
                    double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    // Movement shorter than the 50 dp threshold is a tap: it toggles the title bar
                    // unless a fade is already running.
                    if (distance < swipeThreshold) {
                        if (animating) {
                            return false;
                        } else {
                            toggleControls();
                            return true;
                        }
                    }

                    // Mostly vertical gestures are ignored so they don't flip pages.
                    if (Math.abs(deltaY) > Math.abs(deltaX)) {
                        return false;
                    }

                    // Swiping left (negative deltaX) goes to the next page, and swiping right goes
                    // to the previous one.
                    if (deltaX < 0) {
                        page++;
                    } else {
                        page--;
                    }

                    refreshPages();
                    return false;
            }
            return false;
        }
    };
    /**
     * Holds the tiles of the page being replaced while refreshPages matches users to existing
     * tiles; updateVideoViews empties it afterwards.
     */
    private List<VideoTileHolder> previousItems = new ArrayList<>();
    private TickCounter hideTimer;
    /**
     * Seconds since the controls were last shown or the system UI left the plain fullscreen state.
     * hideIfIdle fades the title bar out once this passes 3.
     */
    private int idleSeconds = 0;
    /**
     * True while a show or hide fade runs. It blocks new toggles until the animation end callback
     * clears it.
     */
    private boolean animating = false;
    private View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Any visibility value other than exactly the fullscreen flag restarts the idle count,
            // which delays the auto-hide while system bars are shown.
            if (visibility != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                idleSeconds = 0;
            }
        }
    };
    private MessageListener connectListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message msg, int what, int arg1, int arg2, int arg3, int arg4) {

            // Message codes 0, 2 and 23 close the dialog; codes 13, 14 and 16 rebuild the current
            // page from the latest user list.
            switch (what) {
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;
                case 13:
                case 14:
                case 16:
                    refreshPages();
                    break;
            }
        }
    };
    private View titleLayout;
    private View videoLayout;
    private View arrowLeft;
    private View arrowRight;
    private FrameLayout videoContainer;
    private int colorDark1;
    private int colorDark2;
    /**
     * Pixel boundary between a tap and a swipe, converted from 50 dp in initView.
     */
    private int swipeThreshold;
    /**
     * Both fade animations are built lazily on first use and then reused.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the grid first, then registers for connection messages and starts the idle ticker.
        refreshPages();
        ConferenceController.getInstance().addListener(connectListener);
        startHideTimer();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onActivityCreated and initView so no callback reaches
        // the destroyed views. The ticker is stopped, but its instance is kept.
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(connectListener);
        videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        if (hideTimer != null) {
            hideTimer.stop();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_preview_remote_video;
    }

    @Override
    protected void initView() {
        setTitle(R.string.video_preview);
        swipeThreshold = DensityUtil.dp2px(getContext(), 50.0F);
        colorDark1 = getResources().getColor(R.color.video_background_black_1);
        colorDark2 = getResources().getColor(R.color.video_background_black_2);

        titleLayout = findViewById(R.id.llTitle);
        videoLayout = findViewById(R.id.flVideoLayout);
        arrowLeft = findViewById(R.id.ivArrawLeft);
        arrowRight = findViewById(R.id.ivArrawRight);
        videoContainer = (FrameLayout) findViewById(R.id.flVideos);

        arrowLeft.setOnClickListener(arrowClickListener);
        arrowRight.setOnClickListener(arrowClickListener);
        videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        videoContainer.setOnTouchListener(touchListener);

        // A decor view listener lets system-bar visibility changes reset the idle count.
        getDialog().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);

    }

    /**
     * 构建视频列表
     * 1. 只包含有视频的用户
     * 2. 主席及与其同组(UserID 按 8 分组)的用户在前
     * 3. 其余用户排序后追加
     */
    private List<UserInfo> buildUserList() {
        List<UserInfo> users = MeetingState.getInstance().getUsers();

        List<UserInfo> list = new ArrayList<>();
        List<UserInfo> others = new ArrayList<>();

        userLoop:
        for (UserInfo user : users) {
            if (user.HasVideo == 0) {
                continue;
            }

            if (user.isChairman()) {
                list.add(user);
            } else {
                // A non-chairman whose UserID isn't a multiple of 8 joins the front block only if
                // its base id (UserID minus UserID % 8) is a chairman already added in this loop.
                // For example, UserID 19 has base 16, so it follows chairman 16 only when 16 came
                // earlier in users.
                if (user.UserID % 8 != 0) {
                    int id = user.UserID - (user.UserID % 8);

                    boolean hasChairman = false;
                    for (UserInfo chairman : list) {
                        if (chairman.UserID == id) {
                            hasChairman = true;
                            break;
                        }
                    }

                    if (hasChairman) {
                        list.add(user);
                        // The labeled continue skips others.add below, so a grouped member is
                        // never listed twice.
                        continue userLoop;
                    }
                }

                others.add(user);
            }
        }

        UserInfoSorter.sortUserList(others, 1);
        // The front block keeps the order received from MeetingState; only the remainder is
        // sorted.
        list.addAll(others);

        return list;
    }

    /**
     * Recomputes the page and rebuilds its six tiles. A tile is kept when the same UserID was on
     * the previous page, so its video view isn't recreated.
     */
    private void refreshPages() {
        if (page < 1) {
            page = 1;
        }

        List<UserInfo> list = buildUserList();
        int pageSize = 6;
        // Ceiling division: 13 users give 13 / 6 = 2, plus 1 for the remainder of 1, so 3 pages.
        int totalPage = list.size() / pageSize;
        if (list.size() % pageSize > 0) {
            totalPage += 1;
        }

        // With no users totalPage is 0, page stays 1, and the loop fills all six slots with empty
        // tiles.
        if (totalPage > 0 && page > totalPage) {
            page = totalPage;
        }

        // Arrows are shown only when there is more than one page to move between.
        arrowLeft.setVisibility(totalPage > 1 ? View.VISIBLE : View.GONE);
        arrowRight.setVisibility(totalPage > 1 ? View.VISIBLE : View.GONE);

        // Moves the current tiles aside so they can be matched against the new page.
        previousItems.clear();
        previousItems.addAll(pageItems);
        pageItems.clear();
        for (int i = 0; i < pageSize; i++) {
            // Page 3 covers indices 12 to 17. With 13 users only index 12 has a user, and the
            // other five slots get empty tiles.
            int index = i + ((page - 1) * pageSize);
            UserInfo user = index < list.size() ? list.get(index) : null;

            VideoTileHolder tileHolder = null;
            if (user != null) {
                for (VideoTileHolder holder : previousItems) {
                    if (holder.getUserInfo() != null && holder.getUserInfo().UserID == user.UserID) {
                        tileHolder = holder;
                        break;
                    }
                }

                if (tileHolder == null) {
                    // The local user gets a camera-closed tile instead of a remote video tile.
                    if (user.UserID == MeetingState.getInstance().getSelfUserId()) {
                        tileHolder = VideoViewHelper.createCameraClosedVideo(activity);
                    } else {
                        tileHolder = VideoViewHelper.createRemoteVideo2019(getContext(), user);
                        tileHolder.setScaleType(1);
                    }
                }
            } else {
                tileHolder = VideoViewHelper.createEmptyVideo(getContext());
            }

            pageItems.add(tileHolder);
        }

        updateVideoViews();
    }

    /**
     * Removes from the container only the tiles that weren't reused, and appends only tiles whose
     * root view isn't already a child, so reused tiles keep their existing view.
     */
    private void updateVideoViews() {
        for (VideoTileHolder previousHolder : previousItems) {
            if (!pageItems.contains(previousHolder)) {
                videoContainer.removeView(previousHolder.getRootView());
            }
        }

        for (VideoTileHolder newHolder : pageItems) {
            int index = videoContainer.indexOfChild(newHolder.getRootView());
            if (index < 0) {
                videoContainer.addView(newHolder.getRootView(), videoContainer.getChildCount());
            }
        }

        // Clearing here drops the last references to the discarded tiles before positions are
        // recomputed for the new set.
        previousItems.clear();
        layoutVideos();
    }

    /**
     * Places each tile on a fixed grid: 3 columns by 2 rows when the area is wider than it is
     * tall, otherwise 2 by 3. Before the area is measured its width and height are 0, so tiles get
     * zero size until the layout listener fires again.
     */
    private void layoutVideos() {
        int count = pageItems.size();

        int containerWidth = videoLayout.getWidth();
        int containerHeight = videoLayout.getHeight();

        int horizontalCount;
        int verticalCount;
        int itemWidth;
        int itemHeight;

        for (int i = 0; i < count; i++) {
            VideoTileHolder itemHolder = pageItems.get(i);
            itemHolder.setLayoutMode(2);
            if (containerWidth > containerHeight) {
                horizontalCount = 3;
                verticalCount = 2;
                // For a 1200x600 area, tiles are 400x300, and i = 4 sits at x = (4 % 3) * 400 =
                // 400, y = (4 / 3) * 300 = 300. Integer division can leave a few pixels unused at
                // the right or bottom edge.
                itemWidth = containerWidth / horizontalCount;
                itemHeight = containerHeight / verticalCount;
                int x = (i % horizontalCount) * itemWidth;
                int y = i / horizontalCount * itemHeight;
                setItemBounds(itemHolder, itemWidth, itemHeight, x, y);
                // With three columns, alternating by index already yields a checkerboard: row two
                // starts with i = 3, which gets dark1 under i = 0's dark2.
                itemHolder.getRootView().setBackgroundColor(i % 2 == 0 ? colorDark2 : colorDark1);
            } else {
                horizontalCount = 2;
                verticalCount = 3;
                itemWidth = containerWidth / horizontalCount;
                itemHeight = containerHeight / verticalCount;
                int x = (i % horizontalCount) * itemWidth;
                int y = i / horizontalCount * itemHeight;
                setItemBounds(itemHolder, itemWidth, itemHeight, x, y);
                // With two columns, index parity alone would colour whole columns alike, so the
                // row (i / 2) is added. For i = 2, (2 + 1) % 2 = 1 gives dark1 under i = 0's
                // dark2, which forms a checkerboard.
                itemHolder.getRootView().setBackgroundColor(((i + i / horizontalCount) % horizontalCount == 0) ? colorDark2 : colorDark1);
            }
        }

        videoContainer.requestLayout();
    }

    /**
     * Positions a tile through its top and left margins inside the FrameLayout; the cast relies on
     * the root view being a child of videoContainer.
     */
    private void setItemBounds(VideoTileHolder holder, int width, int height, int x, int y) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.getRootView().getLayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(x, y, 0, 0);
        holder.getRootView().setLayoutParams(params);
        holder.setSelected(true);
    }

    /**
     * The ticker is created only once; repeated calls leave the running one alone.
     */
    private void startHideTimer() {
        if (hideTimer == null) {
            hideTimer = new TickCounter(true, 1000, activity, new TickCounter.TickListener() {
                @Override
                public void onTick(int second) {
                    // idleSeconds isn't reset when the bar hides, so hideIfIdle keeps firing on
                    // each tick; setControlsVisible returns early once the bar is GONE.
                    idleSeconds++;
                    hideIfIdle();
                }
            });

            hideTimer.start();
        }
    }

    private void hideIfIdle() {
        if (idleSeconds > 3) {
            setControlsVisible(false);
        }
    }

    /**
     * Shows the bar when it isn't VISIBLE, and hides it otherwise.
     */
    private void toggleControls() {
        if (!animating) {
            setControlsVisible(titleLayout.getVisibility() != View.VISIBLE);
        }
    }

    /**
     * Fades the title bar in or out over 400 ms. A call does nothing during a fade, when asked to
     * show a bar that is already visible, or when asked to hide a bar that is already gone.
     */
    private void setControlsVisible(boolean visible) {
        if (!animating) {
            Animation animation = null;
            if (visible) {
                if (titleLayout.getVisibility() == View.VISIBLE) {
                    return;
                }

                // Showing restarts the idle count, so the bar stays up until the count passes 3
                // again.
                idleSeconds = 0;
                if (showAnimation == null) {
                    showAnimation = new AlphaAnimation(0, 1);
                    showAnimation.setDuration(400);
                    showAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }

                animation = showAnimation;
            } else {

                if (titleLayout.getVisibility() == View.GONE) {
                    return;
                }

                if (hideAnimation == null) {
                    hideAnimation = new AlphaAnimation(1, 0);
                    hideAnimation.setDuration(400);
                    hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            animating = false;
                            // The bar becomes GONE only after the fade-out finishes, so it stays
                            // VISIBLE and in the layout while fading.
                            titleLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                }

                animation = hideAnimation;
            }

            // Forced to VISIBLE in both directions so the fade-out has something to draw; the hide
            // listener sets GONE at the end.
            titleLayout.setVisibility(View.VISIBLE);
            titleLayout.startAnimation(animation);
            // Set after the animation starts, so the guard at the top rejects further calls until
            // onAnimationEnd resets it.
            animating = true;
        }
    }
}
