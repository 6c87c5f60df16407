/*
 * Shows the meeting's participants as a grouped, searchable list with a letter sidebar,
 * leader-only controls and a floating video preview of one user. onAttach caches pixel sizes,
 * initView wires the views, and onActivityCreated loads the users and registers meetingListener,
 * which onDestroyView removes again. loadUsers builds the ordered users list from MeetingState.
 * refreshList then filters that list by the search text into the adapter, inserting a title row at
 * each group change and recording where each sidebar letter starts. Conference messages either
 * reload the list or dismiss the dialog, and the preview is removed on search changes,
 * configuration changes, some messages and the next tap on a button.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.device.tile.VideoTileHolder;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.helpers.VideoViewHelper;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.meeting.ui.meetzhong2019.adapter.AttenderAdapter;
import com.welrobex.meeting.util.UserInfoSorter;
import com.welrobex.meeting.view.MySidebar;
import com.jalvavik.display.DensityUtil;
import com.rensabex.RemoteVideoInfo;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Meet2019 页面，参会者列表
 */
public class AttenderFragment extends BaseDialogFragment {

    /**
     * Ordered source list built by loadUsers. refreshList derives the adapter contents from it
     * without changing it.
     */
    private List<UserInfo> users = new ArrayList<>();
    /**
     * Maps each sidebar letter to the adapter position of its title row. It is rebuilt on every
     * refreshList.
     */
    private Map<String, Integer> letterIndex = new HashMap<>();
    /**
     * Last section reported by the sidebar, so that dragging within the same letter does not
     * scroll again.
     */
    private String currentLetter;
    private AttenderAdapter adapter;
    private SwipeMenuListView listView;
    private MySidebar sidebar;
    private TextView letterHint;
    private EditText searchInput;
    private View clearButton;
    private FrameLayout previewLayout;

    private Meet2019Activity meetActivity;

    private int marginStart;    // 用户预览的左边距
    /**
     * Space left clear at the bottom when a preview is placed above a row, 55dp in pixels.
     */
    private int sidebarMargin;
    private int previewSize;    // 预览区域的长宽
    // 侧栏字母高度
    private int titleHeightLarge;
    private int titleHeightSmall;
    // 主持人标题
    private String chairmanName;
    // 按钮
    private View callButton;
    private View operationLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a Meet2019Activity. The stored reference is used for
        // dialogs, the kick confirmation, the share menu and page notification.
        meetActivity = (Meet2019Activity) context;
        DensityUtil d = DensityUtil.getInstance(context);
        marginStart = d.dp2px(15);
        sidebarMargin = d.dp2px(55);
        previewSize = d.dp2px(100);
        // 侧栏字母高度
        titleHeightLarge = d.dp2px(12);
        titleHeightSmall = d.dp2px(14);
        // 主持人标题
        chairmanName = getString(R.string.chairman_person);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Users are loaded before the listener is registered, so the list is filled once even if
        // no message ever arrives.
        loadUsers();
        updateSelectable();

        ConferenceController.getInstance().addListener(meetingListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(meetingListener);
        meetActivity.notifyPageSelected(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The preview's margins were computed from a row's on-screen position, so the preview is
        // removed on a configuration change instead of staying where the row used to be.
        hidePreview();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_attender;
    }

    @Override
    protected void initView() {
        setStatusBarMainColor();
        searchInput = (EditText) findView(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        searchInput.addTextChangedListener(searchWatcher);
        listView = (SwipeMenuListView) findView(R.id.mListView);
        listView.setTouchState(true);
        adapter = new AttenderAdapter(activity, userActionListener);
        listView.setAdapter(adapter);
        initSwipeMenu();
        sidebar = (MySidebar) findView(R.id.mySidebar);
        letterHint = (TextView) findView(R.id.tvDialog);
        sidebar.setMySidebarTouchListener(sidebarListener);
        previewLayout = (FrameLayout) findViewById(R.id.flPreview);
        callButton = findViewById(R.id.tvCallJoinMeet);
        operationLayout = findViewById(R.id.llOperation);

        // 呼叫入会按钮
        boolean showCall = meetActivity.getConfInfoBean() != null
                || (MeetingState.getInstance().isLeaderGranted() && meetActivity.isInSameServer()
                && SessionManager.getInstance().getUserInfo() != null
                && ContactState.getInstance().getLoggedIn());
        // The call button shows when the activity has conference info, or when this user has
        // leader rights, is on the same server, has session user info and is logged in to
        // contacts. The operation bar shows for the leader alone.
        callButton.setVisibility(showCall ? View.VISIBLE : View.GONE);
        operationLayout.setVisibility(MeetingState.getInstance().isLeaderGranted() ? View.VISIBLE : View.GONE);

        clearButton.setOnClickListener(clickListener);
        previewLayout.setOnClickListener(clickListener);
        callButton.setOnClickListener(clickListener);
        // 按钮
        findViewById(R.id.tvAllMute).setOnClickListener(clickListener);
        findViewById(R.id.tvVideoPreview).setOnClickListener(clickListener);
    }

    /**
     * 初始化滑动菜单
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        meetActivity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dp2px(getAppContext(), 90));
                // set item title
                deleteItem.setTitle(R.string.exit_user);
                // set item title fontsize
                deleteItem.setTitleSize(14);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);// add the item
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // Kicking goes through ConferenceController.confirmKick with the UserInfo at the swiped
        // adapter position. Returning false lets the swipe list close the menu.
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int i, SwipeMenu swipeMenu, int i2) {
                UserInfo item = adapter.getItem(i);
                ConferenceController.getInstance().confirmKick(meetActivity, item);
                return false;
            }
        });
    }

    /**
     * 主持人才可操作列表项
     */
    private void updateSelectable() {
        // Only a user with leader rights can act on list rows. This check runs again when a
        // kind-16 message arrives.
        boolean isLeader = MeetingState.getInstance().isLeaderGranted();
        adapter.setSelectable(isLeader);
    }

    /**
     * 滚动到字母分组
     */
    private void scrollToLetter(String letter) {
        // A letter with no title row, for example one whose users are all filtered out by the
        // search, causes no scroll.
        if (letter != null) {
            try {
                Integer position = letterIndex.get(letter);
                if (position != null) {
                    listView.setSelection(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示用户预览
     */
    private void showPreview(View view, UserInfo info) {
        // The view two levels up from the tapped view is the list row, whose top and height decide
        // where the preview goes.
        View item = (View) view.getParent().getParent(); // ViewHolder 外层的单元布局
        float marginBottom = item.getTop() + item.getHeight() - sidebarMargin;
        int marginTop; // 预览单元距离顶部的距离
        int gravity; // 视频摆放方向
        // When the row bottom minus sidebarMargin is less than previewSize, the preview goes just
        // below the row; otherwise its bottom lines up with that value. For example, with
        // sidebarMargin 55 and previewSize 100 pixels, a row ending at 120 gives 65, so marginTop
        // is 120. A row ending at 400 gives 345, so marginTop is 245 and the preview spans 245 to
        // 345.
        if (marginBottom < previewSize) {
            marginTop = item.getTop() + item.getHeight();
            gravity = Gravity.LEFT | Gravity.TOP;
        } else {
            marginTop = (int) (marginBottom - previewSize);
            gravity = Gravity.LEFT | Gravity.BOTTOM;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(previewSize, previewSize);
        lp.setMargins(marginStart, marginTop, 0, 0);
        // 创建预览
        VideoTileHolder preview;
        // The user's own entry gets the camera-closed tile; everyone else gets a remote video
        // tile.
        if (info.UserID == MeetingState.getInstance().getSelfUserId()) {
            preview = VideoViewHelper.createCameraClosedVideo(meetActivity);
        } else {
            // 其他用户
            preview = VideoViewHelper.createRemoteVideo2019(getContext(), info);
            preview.setScaleType(1);
        }
        preview.getRootView().setBackgroundColor(Color.BLACK);
        preview.setLayoutMode(0);
        preview.getNameView().setVisibility(View.GONE);
        preview.setGravity(gravity);
        // The tile starts with a black background, which PreviewTextureListener clears once a
        // usable frame arrives.
        preview.setSurfaceListener(new PreviewTextureListener(preview)); // 视频画面到达后去掉黑色背景
        // 显示预览
        previewLayout.setVisibility(View.VISIBLE);
        previewLayout.addView(preview.getRootView(), lp);
    }

    /**
     * 加载用户，主持人在前，同组成员跟随组长，其余排序后追加
     */
    private void loadUsers() {
        users.clear();
        List<UserInfo> normalUsers = new ArrayList<>();
        // 获取会议中的用户
        List<UserInfo> list = MeetingState.getInstance().getUsers();
        // Counts the users whose ID is a multiple of 8; that count goes into the dialog title.
        int meetingNumber = 0;
        for (UserInfo info : list) {
            // 计算参会人数
            if (info.UserID % 8 == 0) {
                meetingNumber++;
            }
            // 主持人
            if (info.isChairman()) {
                // The chairman is added straight away and so comes before the sorted users
                // appended at the end.
                users.add(info);
                continue;
            }
            // 组内成员
            if (info.UserID % 8 != 0) {
                // The group ID is the user ID rounded down to a multiple of 8, so 19 gives 16. The
                // member is appended at once only when a user with exactly that ID is already in
                // users.
                int groupId = info.UserID - (info.UserID % 8);
                // 组长是否已在列表中
                boolean containsTitle = false;
                for (UserInfo item : users) {
                    if (item.UserID == groupId) {
                        containsTitle = true;
                        break;
                    }
                }
                if (containsTitle) {
                    users.add(info);
                    continue;
                }
            }
            // Everyone not placed above is collected here, sorted, and appended after the chairman
            // and the members placed directly.
            normalUsers.add(info);
        }
        // 普通人员排序
        UserInfoSorter.sortUserList(normalUsers, 1);
        users.addAll(normalUsers);
        // 刷新列表
        refreshList();
        setTitle(getContext().getString(R.string.meeting_people) + "" + meetingNumber + "");
    }

    /**
     * 刷新成员列表
     */
    private void refreshList() {
        // The adapter, the letter map and the sidebar are emptied together so that the positions
        // recorded below match the new item list. notifyDataSetChanged then runs once, at the end.
        adapter.clearItems(false);
        letterIndex.clear();
        sidebar.clearSections();
        String key = searchInput.getText().toString().trim();
        for (UserInfo info : users) {
            // A user passes the search if the key is empty, if the name contains the key
            // (case-sensitive), or if the key equals the user's sort letters ignoring case.
            if (TextUtils.isEmpty(key) || (info.UserName != null && info.UserName.contains(key))
                    || key.equalsIgnoreCase(info.getSortLetters())) {
                // 判断是否是首项
                boolean isFirst = adapter.getCount() == 0;
                String letter = getSortKey(info); // 获取分组 key
                if (!isFirst) {
                    UserInfo last = adapter.getItem(adapter.getCount() - 1);
                    isFirst = !TextUtils.equals(letter, getSortKey(last));
                }
                // 分组改变需要创建标题
                if (isFirst) {
                    UserInfo header = new UserInfo();
                    header.setAndroidIsTitle(true);
                    header.setSortLetters(info.getSortLetters());
                    header.UserType = info.UserType;
                    // 存储人员分组标题
                    header.setAndroidTitleStr(letter);
                    if (!TextUtils.equals(chairmanName, letter)) { // 主持人分组不加入侧栏
                        // The position is read before the title is added, so it points at the
                        // title row itself.
                        letterIndex.put(letter, adapter.getCount());
                        sidebar.addSection(letter);
                    }
                    adapter.addItem(header);
                }
                adapter.addItem(info);
            }
        }
        // More than 22 sections uses titleHeightLarge (12dp); otherwise titleHeightSmall (14dp) is
        // used.
        sidebar.setHeight(sidebar.getSectionSize() > 22 ? titleHeightLarge : titleHeightSmall);
        sidebar.updateHeight();
        adapter.notifyDataSetChanged();
    }

    /**
     * 同组成员归到组长的分组之下
     *
     * @param user 用户信息
     * @return 字母分组
     */
    private String getSortKey(UserInfo user) {
        // Members resolve to their group leader, the ID rounded down to a multiple of 8 (13 gives
        // 8), so they fall under the leader's key. A missing leader gives an empty key, a chairman
        // gives chairmanName, and otherwise the resolved user's sort letters are used.
        if (user.UserID % 8 != 0) {
            int groupId = user.UserID - (user.UserID % 8);
            user = MeetingState.getInstance().getUserById(groupId);
        }
        return user == null ? "" : user.isChairman() ? chairmanName : user.getSortLetters();
    }

    /**
     * 隐藏视频预览
     */
    private void hidePreview() {
        previewLayout.removeAllViews();
        previewLayout.setVisibility(View.GONE);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 显示清除按钮
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            hidePreview();
            refreshList();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 先隐藏预览
            if (previewLayout.getChildCount() > 0) {
                hidePreview();
            } else {
                switch (v.getId()) {
                    case R.id.ivClose:
                        // Clearing the text triggers searchWatcher, which filters the list again.
                        searchInput.setText("");
                        break;
                    // 视频预览
                    case R.id.tvVideoPreview:
                        meetActivity.showDialogFragment(RemoteVideoPreviewDialog.class);
                        break;
                    // 全员禁言
                    case R.id.tvAllMute:
                        ConferenceController.getInstance().muteAllUsers();
                        activity.showToast(R.string.whole_scene_has_been_silent);
                        break;
                    // 呼叫入会
                    case R.id.tvCallJoinMeet:
                        meetActivity.showShareMenu();
                        break;
                }
            }
        }
    };

    /**
     * 监听侧栏的操作
     */
    private MySidebar.SidebarTouchListener sidebarListener = new MySidebar.SidebarTouchListener() {
        @Override
        public void onSectionTouch(int action, String section) {
            // Actions 1 and 2 update the hint while the sidebar is touched, and a null section
            // hides it. Action 3 hides the hint and resets currentLetter, so the next touch
            // scrolls even if it lands on the same letter.
            switch (action) {
                case 1:
                case 2:
                    if (section == null) {
                        activity.setViewVisibility(letterHint, View.GONE);
                    } else {
                        activity.setViewVisibility(letterHint, View.VISIBLE);
                        // 只有改变字母，才进行文本刷新和滚动操作
                        if (!section.equals(currentLetter)) {
                            letterHint.setText(section);
                            scrollToLetter(section);
                        }
                    }
                    currentLetter = section;
                    break;
                case 3:
                    activity.setViewVisibility(letterHint, View.GONE);
                    currentLetter = null;
                    break;
            }
        }
    };

    private AttenderAdapter.AttenderListener userActionListener
            = new AttenderAdapter.AttenderListener() {
        @Override
        public void onMarkClick(UserInfo info) {
            // Each row action needs control rights. Without them a toast names the missing
            // permission and nothing is sent.
            if (!MeetingState.getInstance().hasControl()) {
                showToast(R.string.no_permission_tips_leading);
                return;
            }
            // Passes true unless LeadingStatus is 2, in which case it passes false.
            ConferenceController.getInstance().awardLeading(info.UserID, info.LeadingStatus != 2);
        }

        @Override
        public void onSpeakClick(UserInfo info) {
            // 允许发言
            if (!MeetingState.getInstance().hasControl()) {
                showToast(R.string.no_permission_tips_speak);
                return;
            }
            // Sends 0 when UserSpeek is 2 and 1 otherwise.
            ConferenceController.getInstance().awardSpeak(info.UserID, info.UserSpeek == 2 ? 0 : 1);
        }

        // Sends 0 when VideoBroadcast is above 0 and 1 otherwise, after the same control check.
        @Override
        public void onVideoMarkClick(UserInfo info) {
            if (!MeetingState.getInstance().hasControl()) {
                showToast(R.string.no_permission_tips_broadcast);
                return;
            }
            // 视频广播
            ConferenceController.getInstance().setVideoBroadcast(
                    info.UserID, info.VideoBroadcast > 0 ? 0 : 1);
        }


        /**
         * 预览用户视频
         */
        @Override
        public void onVideoClick(View view, UserInfo item) {
            // The preview also needs control rights, but without them it does nothing and shows no
            // toast.
            if (MeetingState.getInstance().hasControl()) {
                showPreview(view, item);
            }
        }
    };

    /**
     * 会议消息监听
     */
    private MessageListener meetingListener = new MessageListener() {
        @Override
        public void onMessage(boolean success, Message message, int kind, int cmd, int id, int len, int from) {
            // Kind 16 also refreshes row selectability before the reload below.
            if (kind == 16) {
                updateSelectable();
            }
            switch (kind) {
                case 0:
                case 2:
                case 23:
                    dismiss(); // 结束
                    break;
                // Kinds 13 and 14 fall through: they remove the preview and then reload users, as
                // the kinds listed below do.
                case 13:
                case 14:
                    hidePreview(); // 隐藏预览
                case 3:
                case 8:
                case 15:
                case 16:
                case 25:
                case 39:
                    loadUsers(); // 加载用户信息
                    break;
            }
        }
    };

    /**
     * 主要是监听视频加载完毕
     */
    private class PreviewTextureListener implements TextureView.SurfaceTextureListener {
        /**
         * Set after the first usable frame so that later updates skip the check.
         */
        boolean done;
        VideoTileHolder item;

        PreviewTextureListener(VideoTileHolder item) {
            this.done = false;
            this.item = item;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            // The user's own tile counts as ready on its first update. A remote tile counts as
            // ready only once MediaManager2 reports its size and an I-frame has been received.
            if (!done) {
                boolean valid = false;
                // 如果是本地视频
                if (item.getUserInfo() != null &&
                        item.getUserInfo().UserID == MeetingState.getInstance().getSelfUserId()) {
                    valid = true;
                } else {
                    // The RemoteVideoInfo is taken from a cache and put back after the check,
                    // whether or not the check succeeded.
                    RemoteVideoInfo info = RemoteVideoInfo.getFromCache();
                    if (MediaManager2.getInstance().getRemoteVideoSize(texture, info)
                            && info.ismRecvedIFrame()) {
                        valid = true;
                    }
                    RemoteVideoInfo.putToCache(info);
                }
                if (valid) {
                    item.getRootView().setBackgroundColor(Color.TRANSPARENT);
                    // Detaching the listener stops further frame callbacks for this tile.
                    item.setSurfaceListener(null);
                    done = true;
                }
            }
        }
    }
}
