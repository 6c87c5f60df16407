/*
 * Fragment for the meeting's main video area. It shows at most one leading tile (a screen share, a
 * media video or a document pager), picked from the shared render and meeting state, and a grid of
 * user videos beside it. Conference events and changes in the root view's size start a refresh.
 * rebuildVideoList moves the previous tiles into currentItems and computes the new ones.
 * updateVideoViews then detaches stale tiles, attaches new ones and resizes the bottom panel. The
 * event listener is registered in onActivityCreated and removed in onDestroyView.
 */
package com.welrobex.meeting.ui.meetcontrol.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.ui.common.doc.DocPagerFragment;
import com.welrobex.meeting.ui.common.helpers.VideoGridManager;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.meetcontrol.MeetControlActivity;
import com.welrobex.meeting.ui.meetcontrol.PreviewUserVideoActivity;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MeetControlVideoFragment extends BaseFragment{

    private MeetControlActivity activity;

    private View rootView;
    private View bottomView;

    private View docView;
    private DocPagerFragment docFragment;
    private VideoTileHolder docItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MeetControlActivity; any other context fails this cast.
        activity = (MeetControlActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_control_video;
    }

    @Override
    protected void initView() {
        rootView = findViewById(R.id.flRoot);
        bottomView = findViewById(R.id.flBottom);

        docView = findViewById(R.id.flDoc);
        docFragment = new DocPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("Mode", 1);
        docFragment.setArguments(bundle);
        addFragment(R.id.flDoc, docFragment);
        // The document tile wraps the flDoc view from the inflated layout, so it is shown and
        // hidden rather than added and removed.
        docItem = createDocItem();

        videoLayout = (FrameLayout) findView(R.id.flVideos);
        userVideoLayout = (FrameLayout) findView(R.id.flUserVideos);
        userVideoAdapter = new VideoGridManager(getContext(), userVideoLayout, userVideoListener);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConferenceController.getInstance().addListener(eventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        ConferenceController.getInstance().removeListener(eventListener);
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The document pager loads before the first video rebuild.
        docFragment.lazyLoad();
        refreshVideos();
    }

    private VideoTileHolder createDocItem() {
        // Type 4 is the same value as the meeting mode that selects this tile in rebuildVideoList.
        return new VideoTileHolder(docView, (byte) 4);
    }

    private void refreshVideos() {
        rebuildVideoList();
    }

    /**
     * Linear search that returns the first match or null. It is called only while currentItems
     * holds the tiles from the previous rebuild, so it reuses a tile that is already on screen.
     */
    private VideoTileHolder findItemByType(byte type) {
        for(VideoTileHolder item : currentItems) {
            if(item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * pendingItems holds the tiles to display after the latest rebuild. currentItems is filled
     * only during a rebuild and is emptied again by updateVideoViews.
     */
    private List<VideoTileHolder> pendingItems = new ArrayList<>();
    private List<VideoTileHolder> currentItems = new ArrayList<>();
    /**
     * Example: a screen share was showing, the share ends and the mode is 4. currentItems becomes
     * [screen] and pendingItems becomes [docItem], so updateVideoViews removes the screen view and
     * makes the document visible.
     */
    private void rebuildVideoList() {
        MeetingState meetingState = MeetingState.getInstance();
        currentItems.clear();
        currentItems.addAll(pendingItems);
        pendingItems.clear();
        byte meetingScene = meetingState.getMeetingMode();

        // Screen sharing takes precedence over media video and documents
        if(RenderState.getInstance().getShareUserId() != 0) {
            // Reusing the tile from the previous rebuild keeps the same view across repeated
            // events instead of creating a new one.
            VideoTileHolder screenItem = findItemByType((byte) 16);
            if(screenItem == null) {
                screenItem = VideoViewHelper.createScreenVideo(getContext());
            }
            pendingItems.add(0, screenItem);
        } else if(meetingScene == 8) {
            VideoTileHolder mediaItem = findItemByType((byte) 8);
            if(mediaItem == null) {
                mediaItem = VideoViewHelper.createMediaVideo(getContext());
            }
            pendingItems.add(0, mediaItem);
        } else if(meetingScene == 4) {
            // docItem is one instance created in initView, so it needs no lookup.
            pendingItems.add(0, docItem);
        }
        updateVideoViews();
    }

    private FrameLayout videoLayout;
    private FrameLayout userVideoLayout;
    private VideoGridManager userVideoAdapter;

    private void updateVideoViews() {
        for(VideoTileHolder item : currentItems) {
            if(!pendingItems.contains(item)) {
                // The document tile is only hidden, because its view belongs to the layout and
                // hosts the pager fragment.
                if(item == docItem) {
                    docItem.getRootView().setVisibility(View.GONE);
                } else {
                    videoLayout.removeView(item.getRootView());
                }
            }
        }

        for(VideoTileHolder item : pendingItems) {
            // Tiles already attached to videoLayout stay in place, so a reused tile is not added
            // twice.
            if(videoLayout.indexOfChild(item.getRootView()) < 0) {
                if(item == docItem) {
                    docItem.getRootView().setVisibility(View.VISIBLE);
                } else {
                    // New tiles are appended after any existing children.
                    videoLayout.addView(item.getRootView(), videoLayout.getChildCount());
                }
            }
        }
        // Emptied so the next findItemByType sees only the tiles that rebuildVideoList copies in.
        currentItems.clear();
        updateLayout();
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Both start at zero, so the first layout with a real size triggers updateLayout. Later
        // passes with an unchanged size skip it, even though updateLayout itself changes layout
        // parameters and causes another pass.
        private int lastWidth, lastHeight;
        @Override
        public void onGlobalLayout() {
            int currentWidth = rootView.getWidth();
            int currentHeight = rootView.getHeight();
            if(currentWidth != lastWidth || currentHeight != lastHeight) {
                updateLayout();
                lastWidth = currentWidth;
                lastHeight = currentHeight;
            }
        }
    };

    private VideoGridManager.OnUserClickListener userVideoListener = new VideoGridManager.OnUserClickListener() {
        @Override
        public void onUserClick(UserInfo info) {
            startActivity(PreviewUserVideoActivity.class, info);
        }
    };

    private void updateLayout() {
        byte meetingScene = MeetingState.getInstance().getMeetingMode();
        byte callState = MeetingState.getInstance().getCallState();
        // The bottom panel is narrowed only when nothing is shared, the mode is 8 or 4, and the
        // call state is 2. Example: with a root width of 1200, the width is 1000 and the left
        // margin is 200. With a root width of 1000, integer division gives 833 and 166, one pixel
        // short of the full width.
        if(RenderState.getInstance().getShareUserId() == 0 && (meetingScene == 8
                || meetingScene == 4) && callState == 2) {
            FrameLayout.LayoutParams fly = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
            int width = rootView.getWidth();
            fly.width = width * 5 / 6;
            fly.setMargins(width / 6, 0, 0, 0);
            bottomView.setLayoutParams(fly);
        } else {
            FrameLayout.LayoutParams fly = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
            fly.width = FrameLayout.LayoutParams.MATCH_PARENT;
            fly.setMargins(0, 0, 0, 0);
            bottomView.setLayoutParams(fly);
        }
        // Both branches re-lay out the videos and refresh the user grid.
        videoLayout.requestLayout();
        userVideoAdapter.refresh();
    }

    private MessageListener eventListener = new MessageListener() {
        @Override
        public void onMessage(boolean isHost, Message message, int i, int handle, int j, int k, int param) {
            // Codes 3, 13, 20 and 28 rebuild the leading tile. Codes 8 and 15 refresh only the
            // user grid. Other codes are ignored.
            switch (i) {
                case 3:
                case 13:
                case 20:
                case 28:
                    refreshVideos();
                    break;
                case 8:
                case 15:
                    userVideoAdapter.refresh();
            }
        }
    };
}
