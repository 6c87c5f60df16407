/*
 * Fills a FrameLayout with one video tile per visible slot, using a VideoLayoutStrategy chosen
 * from the meeting mode and call state. refresh moves the current tiles into a recycle pool. While
 * RenderState reports a sharing user it leaves the container empty. Otherwise it builds a
 * strategy, takes tiles from the pool or inflates new ones, places them, and binds each to a user
 * or to null. A touch listener turns the slot indices at press and release into a user click or a
 * swap request to ConferenceController.
 */
package com.welrobex.meeting.ui.common.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.ui.common.layout.LayoutDefault;
import com.welrobex.meeting.ui.common.layout.LayoutFourColumn;
import com.welrobex.meeting.ui.common.layout.LayoutNineGrid;
import com.welrobex.meeting.ui.common.layout.LayoutSixGrid;
import com.welrobex.meeting.ui.common.layout.LayoutSpeakerMain;
import com.welrobex.meeting.ui.common.layout.LayoutSpeakerPair;
import com.welrobex.meeting.ui.common.layout.LayoutSpeakerSide;
import com.welrobex.meeting.ui.common.layout.LayoutThreeColumn;
import com.welrobex.meeting.ui.common.layout.LayoutTwoColumn;
import com.welrobex.meeting.ui.common.layout.VideoLayoutStrategy;
import com.rensabex.UserInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 用于管理视频容器，根据当前会议模式决定画面的排列方式。
 */
public class VideoGridManager {

    /**
     * 此变量用于将已经使用过的View回收，供重复调用
     */
    private List<View> recycledViews = new LinkedList<>();

    private FrameLayout container;

    private LayoutInflater inflater;

    private List<UserInfo> users;

    private VideoLayoutStrategy layout;

    private OnUserClickListener listener;

    public VideoGridManager(Context ctx, FrameLayout grid, OnUserClickListener listener) {
        this.inflater = LayoutInflater.from(ctx);
        this.container = grid;
        this.listener = listener;
        grid.setOnTouchListener(touchListener);
    }

    private boolean touchActive = false;

    private long pressTime;

    /**
     * Slot indices from layout.indexAt; a negative value means the touch was outside every slot.
     */
    private int pressedIndex;

    private int releasedIndex;

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (layout == null)
                return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pressedIndex = layout.indexAt(event.getX(), event.getY());
                    if (pressedIndex >= 0) {
                        touchActive = true;
                        pressTime = System.currentTimeMillis();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (touchActive) {
                        releasedIndex = layout.indexAt(event.getX(), event.getY());
                        touchActive = false;
                        handleTap();
                    }
                    break;
            }
            // Returns true on a down over a slot, so the up reaches this listener. After the up
            // has been handled it returns false.
            return touchActive;
        }
    };

    /**
     * 按当前会议状态重新排列视频画面。
     */
    public void refresh() {
        touchActive = false;
        clearContainer();

        // While a user is sharing, no strategy exists, so touches are ignored until a refresh
        // without sharing.
        if (RenderState.getInstance().getShareUserId() != 0) {
            container.requestLayout();
        } else {
            MeetingState state = MeetingState.getInstance();
            layout = createLayoutStrategy(state.getMeetingMode(), state.getCallState());
            layout.setContainer(container);

            users = state.getVideoUserList();

            // If the strategy shows more slots than there are users, the extra tiles are bound to
            // null and their labels are hidden.
            int visibleCount = layout.resolveCount(users.size());
            for (int i = 0; i < visibleCount; i++) {
                View item = obtainItemView();
                layout.placeAt(item, i);
                UserInfo user = i < users.size() ? users.get(i) : null;
                // Each tile carries the holder set when it was inflated, so recycled tiles are
                // rebound without new view lookups.
                VideoItemHolder holder = (VideoItemHolder) item.getTag();
                holder.bind(user);
            }
            container.requestLayout();
        }
    }

    /**
     * 清除container容器，回收并移除里面的视频画面，并将layout置空
     */
    private void clearContainer() {
        if (layout != null) {
            layout.setContainer(null);
            layout = null;
        }
        // Children are collected before removeAllViews so that their views and holders return to
        // the pool, which has no size limit.
        for (int i = 0; i < container.getChildCount(); i++) {
            recycledViews.add(container.getChildAt(i));
        }
        container.removeAllViews();
    }

    private View obtainItemView() {
        return recycledViews.size() > 0 ? recycledViews.remove(0) : createItemView();
    }

    /**
     * 创建一个新的视频画面条目
     */
    private View createItemView() {
        View item = inflater.inflate(R.layout.item_videos_layout, container, false);
        VideoItemHolder holder = new VideoItemHolder();
        holder.nameView = (TextView) item.findViewById(R.id.tvUserName);
        holder.leadingIcon = item.findViewById(R.id.ivLeading);
        holder.speakIcon = item.findViewById(R.id.ivSpeek);
        item.setTag(holder);
        return item;
    }

    private class VideoItemHolder {

        TextView nameView;

        View leadingIcon;

        View speakIcon;

        /**
         * A null user hides all three views. The leading and speaking icons need a UserID that is
         * a multiple of 8, and the speaking icon also needs HasAudio of at least 1 and UserSpeek
         * equal to 2. For example, a leading user with ID 16 shows the leading icon, while ID 12
         * shows neither icon.
         */
        void bind(UserInfo user) {
            if (user == null) {
                nameView.setVisibility(View.GONE);
                leadingIcon.setVisibility(View.GONE);
                speakIcon.setVisibility(View.GONE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(user.getName());
                boolean video = user.UserID % 8 == 0;
                if (video && user.isLeading()) {
                    leadingIcon.setVisibility(View.VISIBLE);
                } else {
                    leadingIcon.setVisibility(View.GONE);
                }
                if (video && user.HasAudio >= 1
                        && user.UserSpeek == 2) {
                    speakIcon.setVisibility(View.VISIBLE);
                } else {
                    speakIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 根据会议模式和呼叫状态创建布局策略。
     */
    private VideoLayoutStrategy createLayoutStrategy(byte meetingMode, byte callState) {
        // Meeting modes 4 and 8 use the speaker layouts, and any call state other than 2 or 7
        // gives LayoutSpeakerMain. Other modes map the listed states, and both 13 and unknown
        // states give LayoutDefault.
        VideoLayoutStrategy newLayout;

        if (meetingMode == 4 ||
                meetingMode == 8) {
            switch (callState) {
                case 0:
                    newLayout = new LayoutSpeakerMain();
                    break;
                case 2:
                    newLayout = new LayoutSpeakerPair();
                    break;
                case 7:
                    newLayout = new LayoutSpeakerSide();
                    break;
                default:
                    newLayout = new LayoutSpeakerMain();

            }
        } else {
            switch (callState) {
                case 0:
                    newLayout = new LayoutTwoColumn();
                    break;
                case 1:
                    newLayout = new LayoutSixGrid();
                    break;
                case 8:
                    newLayout = new LayoutFourColumn();
                    break;
                case 9:
                    newLayout = new LayoutNineGrid();
                    break;
                case 13:
                    newLayout = new LayoutDefault();
                    break;
                case 16:
                    newLayout = new LayoutThreeColumn();
                    break;
                default:
                    newLayout = new LayoutDefault();
                    break;
            }
        }
        return newLayout;
    }

    private void handleTap() {
        if (pressedIndex < 0 || releasedIndex < 0) {
            return;
        }
        if (pressedIndex == releasedIndex) {
            // Press and release on the same slot within 1000 ms is a click on that user, if the
            // slot has one. Different slots request a swap of those two positions whatever the
            // time.
            boolean click = System.currentTimeMillis() - pressTime < 1000;
            if (click && pressedIndex < users.size()) {
                UserInfo target = users.get(pressedIndex);
                listener.onUserClick(target);
            }
        } else {
            ConferenceController.getInstance().swapVideoUsers(pressedIndex, releasedIndex);
        }
    }

    public interface OnUserClickListener {

        void onUserClick(UserInfo user);
    }
}
