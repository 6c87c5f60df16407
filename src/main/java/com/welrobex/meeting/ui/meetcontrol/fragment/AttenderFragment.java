/*
 * Attendee tab of the meeting control screen. A spinner chooses a filter (everyone, raised hands,
 * speakers, or a first-letter range). refreshUsers rebuilds the list from MeetingState using the
 * chosen filter and updates the filter label and the raised-hands badge. It runs when data loads,
 * when the filter changes and when ConferenceController reports certain message codes. Taps on
 * list rows, swipe menus, row marks and the bottom buttons send control requests through
 * ConferenceController or open the preview screen.
 */
package com.welrobex.meeting.ui.meetcontrol.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.entity.SortInfo;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.adapter.UserListAdapter;
import com.welrobex.meeting.ui.common.dialog.OneKeyCallDialog2;
import com.welrobex.meeting.ui.meetcontrol.MeetControlActivity;
import com.welrobex.meeting.ui.meetcontrol.PreviewUserVideoActivity;
import com.welrobex.meeting.ui.meetcontrol.adapter.SortAdapter;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.DensityUtil;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class AttenderFragment extends BaseFragment {

    /**
     * The host is cast in onAttach, so this fragment can only be attached to a
     * MeetControlActivity; any other host throws ClassCastException.
     */
    private MeetControlActivity activity;
    private Spinner filterSpinner;
    private TextView filterText;
    private View filterDot;
    private View fullSilenceView, oneKeyCallView, oneKeyBroadcastView;
    private SwipeMenuListView userList;

    private UserListAdapter userAdapter;
    private SortAdapter sortAdapter;

    private SortInfo selectedSort;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MeetControlActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_control_attender;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is registered here and removed in onDestroyView, so messages only arrive
        // while the views refreshUsers writes to exist.
        ConferenceController.getInstance().addListener(eventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConferenceController.getInstance().removeListener(eventListener);
    }

    @Override
    protected void initView() {
        // 设置滚动条 下拉效果
        filterSpinner = (Spinner) findView(R.id.spFilter);
        // The drop-down offset is 30 dp on Lollipop and newer, and 5 dp on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //下推30dp
            filterSpinner.setDropDownVerticalOffset(DensityUtil.dp2px(getContext(), 30.0F));
        } else {
            //设置下拉框偏移
            filterSpinner.setDropDownVerticalOffset(DensityUtil.dp2px(getContext(), 5.0F));
        }
        filterText = (TextView) findView(R.id.tvFilter);
        filterDot = findViewById(R.id.dotFilter);
        initSortFilter();
        fullSilenceView = findViewById(R.id.fullSilenceTV);
        oneKeyCallView = findViewById(R.id.oneKeyCallTV);
        oneKeyBroadcastView = findViewById(R.id.oneKeyBroadcastTV);

        userList = (SwipeMenuListView) findView(R.id.mListView);
        userList.setTouchState(true);
        userList.setOnItemClickListener(userItemClickListener);

        userAdapter = new UserListAdapter(activity, userActionListener);
        userAdapter.setChairmanSelectable(true);
        userList.setAdapter(userAdapter);

        //初始化 滑动菜单
        initSwipeMenu();

        fullSilenceView.setOnClickListener(buttonClickListener);
        oneKeyCallView.setOnClickListener(buttonClickListener);
        oneKeyBroadcastView.setOnClickListener(buttonClickListener);

        // One-key call is offered only when an IM server address is stored; a null or empty
        // address hides it.
        if (TextUtils.isEmpty(PrefsStore.getInstance().getImServerIp())) {
            oneKeyCallView.setVisibility(View.GONE);
        } else {
            oneKeyCallView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化筛选控件
     */
    private void initSortFilter() {
        // Order matters: index 0 is the default filter, and refreshUsers writes the raised-hands
        // count into index 1. Type 2 entries compare the lower-cased first sort letter against a
        // character range. '#' to 'e' covers every char code between them, which includes digits
        // and a to e.
        List<SortInfo> sortInfoList = new ArrayList<>();
        sortInfoList.add(new SortInfo(0, getResources().getString(R.string.all), ' ', ' '));
        sortInfoList.add(new SortInfo(3, getResources().getString(R.string.raise_hands_member), ' ', ' '));
        sortInfoList.add(new SortInfo(4, getResources().getString(R.string.speaker_member), ' ', ' '));
        sortInfoList.add(new SortInfo(2, "#,A-E", '#', 'e'));
        sortInfoList.add(new SortInfo(2, "F-J", 'f', 'j'));
        sortInfoList.add(new SortInfo(2, "K-O", 'k', 'o'));
        sortInfoList.add(new SortInfo(2, "P-T", 'p', 't'));
        sortInfoList.add(new SortInfo(2, "U-Z", 'u', 'z'));
        sortAdapter = new SortAdapter(getContext());
        sortAdapter.addItems(sortInfoList);
        filterSpinner.setAdapter(sortAdapter);
        // Set here so that refreshUsers has a filter even before the spinner delivers its first
        // selection.
        selectedSort = sortAdapter.getItem(0);
        filterSpinner.setOnItemSelectedListener(sortSelectListener);
    }

    /**
     * 与会者列表的右滑删除功能
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtil.dp2px(getAppContext(), 90.0F));
                // set item title
                deleteItem.setTitle(R.string.exit_user);
                // set item title fontsize
                deleteItem.setTitleSize(14);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        userList.setMenuCreator(creator);
        // listener item click event
        userList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The position maps directly to the adapter item, because the list has no header
                // rows.
                UserInfo user = userAdapter.getItem(position);
                ConferenceController.getInstance().confirmKick(activity, user);
                // false : close the menu; true : not close the menu
                return false;
            }
        });
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Keeps the host's tab indicator on the first tab whenever this page becomes visible.
        activity.checkTab(0);
    }

    @Override
    protected void loadData() {
        super.loadData();
        refreshUsers();
    }

    /**
     * Clears and rebuilds the adapter from the full user list on each call, so the shown rows
     * always reflect the current MeetingState and the current filter.
     */
    private void refreshUsers() {
        List<UserInfo> users = MeetingState.getInstance().getUsers();
        userAdapter.clearItems();
        for (UserInfo user : users) {
            // A sort type other than 0, 2, 3 or 4 adds no one, and leaves the list empty.
            switch (selectedSort.getSortType()) {
                case 0://无条件全部加入
                    userAdapter.addItem(user);
                    break;
                case 2://首字母
                    String sortLetters = user.getSortLetters();
                    if (!TextUtils.isEmpty(sortLetters)) {
                        // Users with an empty sort string never match a letter range. For example,
                        // "Kim" lower-cases to 'k' and falls inside the "K-O" range 'k' to 'o'.
                        char firstChar = sortLetters.toLowerCase().charAt(0);
                        if (firstChar >= selectedSort.startHeader && firstChar <= selectedSort.endHeader) {
                            userAdapter.addItem(user);
                        }
                    }
                    break;
                case 3://举手列表
                    if (user.UserSpeek == 1 || user.LeadingStatus == 1) {
                        userAdapter.addItem(user);
                    }
                    break;
                case 4://发言列表
                    if (user.HasAudio >= 1 && user.UserSpeek == 2) {
                        userAdapter.addItem(user);
                    }
                    break;
            }
        }
        userAdapter.notifyDataSetChanged();

        // Only listed users whose UserID is a multiple of 8 are counted. With the "F-J" filter and
        // three such users shown, the label reads "F-J(3)".
        int count = 0;
        // 这里只算会议成员的数量
        for (UserInfo user : userAdapter.getItems()) {
            if (user.UserID % 8 == 0) {
                count++;
            }
        }
        filterText.setText(selectedSort.getName() + "(" + count + ")");

        //统计举手人数
        count = 0;
        // This count goes over every user, not just the filtered ones, so the dot and the
        // raised-hands badge stay the same whichever filter is active.
        for (UserInfo temp : users) {
            if (temp.UserID % 8 == 0) {
                if (temp.UserSpeek == 1 || temp.LeadingStatus == 1) {
                    count++;
                }
            }
        }
        if (count == 0) {
            filterDot.setVisibility(View.GONE);
        } else {
            filterDot.setVisibility(View.VISIBLE);
        }
        sortAdapter.getItem(1).setCount(count);
        sortAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemSelectedListener sortSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Picking a filter re-runs refreshUsers immediately. The spinner also calls this once
            // with position 0 when it is first laid out.
            selectedSort = sortAdapter.getItem(position);
            refreshUsers();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private UserListAdapter.OnUserMarkListener userActionListener = new UserListAdapter.OnUserMarkListener() {
        @Override
        public void onMarkFirstClick(UserInfo user) {
            // Each mark click sends a request only while this client holds meeting control;
            // otherwise the click does nothing.
            if (MeetingState.getInstance().hasControl()) {
                // Flips speaking: 0 when UserSpeek is 2, otherwise 1.
                ConferenceController.getInstance().awardSpeak(user.UserID, user.UserSpeek == 2 ? 0 : 1);
            }
        }

        @Override
        public void onMarkSecondClick(UserInfo user) {
            if (MeetingState.getInstance().hasControl()) {
                ConferenceController.getInstance().setVideoBroadcast(user.UserID, user.VideoBroadcast > 0 ? 0 : 1);
            }
        }

        @Override
        public void onMarkClick(UserInfo user) {
            if (MeetingState.getInstance().hasControl()) {
                // Passes true unless LeadingStatus is 2, the same rule the preview screen uses.
                ConferenceController.getInstance().awardLeading(user.UserID, user.LeadingStatus != 2);
            }
        }

    };

    private AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserInfo user = userAdapter.getItem(position);
            // 自己的画面就不预览
            if (user.UserID == MeetingState.getInstance().getSelfUserId()) return;

            // 确认是否开启过视频
            if (user.HasVideo != 0) {
                startActivity(PreviewUserVideoActivity.class, user);
            }
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fullSilenceTV:
                    ConferenceController.getInstance().muteAllUsers();//全场静音
                    showToast(R.string.whole_scene_has_been_silent);
                    break;
                case R.id.oneKeyBroadcastTV:
                    //一键调看
                    ConferenceController.getInstance().broadcastAllVideos();
                    break;
                case R.id.oneKeyCallTV:
                    //一键召唤
                    activity.showDialogFragment(OneKeyCallDialog2.class);
                    break;
            }
        }
    };

    private MessageListener eventListener = new MessageListener() {
        @Override
        public void onMessage(boolean local, final Message msg, int what, int wParam, int lParam, int ext1, int ext2) {
            // Every code listed here triggers a full rebuild of the list; all other codes are
            // ignored.
            switch (what) {
                // 这些消息到来时刷新与会者列表
                case 3:
                case 8:
                case 13:
                case 14:
                case 15:
                case 16:
                case 25:
                    refreshUsers();
                    break;
            }
        }
    };
}
