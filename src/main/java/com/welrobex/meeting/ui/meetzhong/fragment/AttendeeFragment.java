/*
 * Shows the meeting's attendee list with per-user mark buttons, a swipe menu that starts a kick
 * confirmation, and a leader-only toolbar for muting everyone, one-key calling, broadcasting all
 * videos and searching. refreshUserList and refreshAdminControls rebuild the list and the toolbar
 * from MeetingState. Both run in loadData and again when messageListener receives certain
 * ConferenceController codes. Mark, swipe and toolbar taps become ConferenceController calls or
 * dialogs on the host activity. The listener is added in onActivityCreated and removed in
 * onDestroyView.
 */
package com.welrobex.meeting.ui.meetzhong.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.common.adapter.UserListAdapter;
import com.welrobex.meeting.ui.common.dialog.OneKeyCallDialog2;
import com.welrobex.meeting.ui.meetzhong.MeetActivity;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.DensityUtil;

import java.util.List;

public class AttendeeFragment extends BaseFragment
{
    private MeetActivity activity;

    private View adminControlLayout;
    private View silenceAllView;
    private View oneKeyCallView;
    private View oneKeyBroadcastView;

    private SwipeMenuListView userListView;
    private UserListAdapter userAdapter;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException if the host is not a MeetActivity; the adapter, swipe menu and
        // toolbar all rely on it.
        activity = (MeetActivity) context;
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_meet_attender;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ConferenceController.getInstance().addListener(messageListener);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        ConferenceController.getInstance().removeListener(messageListener);
    }

    @Override
    protected void initView()
    {
        adminControlLayout = findViewById(R.id.adminiControlLL);
        silenceAllView = findViewById(R.id.fullSilenceTV);
        oneKeyCallView = findViewById(R.id.oneKeyCallTV);
        oneKeyBroadcastView = findViewById(R.id.oneKeyBroadcastTV);

        userListView = (SwipeMenuListView) findView(R.id.mListView);
        userListView.setTouchState(true);
        // The adapter reports the three mark taps on each row to userActionListener.
        userAdapter = new UserListAdapter(activity, userActionListener);
        userListView.setAdapter(userAdapter);

        setupSwipeMenu();

        findViewById(R.id.searchFL).setOnClickListener(toolbarClickListener);
        silenceAllView.setOnClickListener(toolbarClickListener);
        oneKeyCallView.setOnClickListener(toolbarClickListener);
        oneKeyBroadcastView.setOnClickListener(toolbarClickListener);
    }

    private UserListAdapter.OnUserMarkListener userActionListener = new UserListAdapter.OnUserMarkListener()
    {
        @Override
        public void onMarkClick(UserInfo data)
        {
            // Each mark action does nothing unless this user has control. This tap sends true
            // unless LeadingStatus is 2, so a user at 2 gets false and any other user gets true.
            if (MeetingState.getInstance().hasControl())
                ConferenceController.getInstance().awardLeading(data.UserID, data.LeadingStatus != 2);
        }

        @Override
        public void onMarkFirstClick(UserInfo data)
        {
            // UserSpeek 2 sends 0; any other value sends 1.
            if (MeetingState.getInstance().hasControl())
                ConferenceController.getInstance().awardSpeak(data.UserID, data.UserSpeek == 2 ? 0 : 1);
        }

        @Override
        public void onMarkSecondClick(UserInfo data)
        {
            // A positive VideoBroadcast sends 0; zero or a negative value sends 1.
            if (MeetingState.getInstance().hasControl())
                ConferenceController.getInstance().setVideoBroadcast(data.UserID, data.VideoBroadcast > 0 ? 0 : 1);
        }
    };

    private void setupSwipeMenu()
    {
        SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator()
        {
            @Override
            public void create(SwipeMenu menu)
            {
                // One red item per row, 90 dp wide after conversion to pixels, titled exit_user.
                SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtil.dpToPx(getAppContext(), 90.0F));
                deleteItem.setTitle(R.string.exit_user);
                deleteItem.setTitleSize(14);
                deleteItem.setTitleColor(Color.WHITE);

                menu.addMenuItem(deleteItem);
            }
        };

        userListView.setMenuCreator(swipeMenuCreator);

        // 侧滑菜单点击
        userListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // position indexes the adapter's items, so the row's UserInfo goes to confirmKick
                // along with the activity.
                UserInfo userInfo = (UserInfo) userAdapter.getItem(position);
                ConferenceController.getInstance().confirmKick(activity, userInfo);

                return false;
            }
        });
    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // 全场静音
                case R.id.fullSilenceTV:
                    ConferenceController.getInstance().muteAllUsers();
                    // The toast is shown as soon as muteAllUsers returns, without waiting for any
                    // result.
                    showToast(R.string.whole_scene_has_been_silent);
                    break;

                // 一键呼叫
                case R.id.oneKeyCallTV:
                    activity.showDialogFragment(OneKeyCallDialog2.class);
                    break;

                // 一键广播
                case R.id.oneKeyBroadcastTV:
                    ConferenceController.getInstance().broadcastAllVideos();
                    break;

                case R.id.searchFL:
                    activity.showFindAttenderDialog();
                    break;
            }
        }
    };

    private MessageListener messageListener = new MessageListener()
    {
        @Override
        public void onMessage(boolean first, Message msg, int what, int arg1, int arg2, int arg3, int arg4)
        {
            switch (what)
            {
                // These codes only reload the user list. Code 16 also reruns refreshAdminControls,
                // so the toolbar and the chairman-selectable flag follow MeetingState.
                case 3:
                case 8:
                case 13:
                case 14:
                case 15:
                case 25:
                    refreshUserList();
                    break;

                case 16:
                    refreshAdminControls();
                    refreshUserList();
                    break;
            }
        }
    };

    @Override
    protected void onVisible()
    {
        super.onVisible();
        // Tells the host that tab 2 is showing.
        activity.selectTab(2);
    }

    @Override
    protected void loadData()
    {
        super.loadData();

        // Admin controls come first, so the adapter's chairman-selectable flag is set before it
        // gets the new items.
        refreshAdminControls();
        refreshUserList();
    }

    private void refreshUserList()
    {
        List<UserInfo> userInfos = MeetingState.getInstance().getUsers();
        userAdapter.setItems(userInfos);
    }

    public void refreshAdminControls()
    {
        boolean hasLeader = MeetingState.getInstance().isLeaderGranted();
        // One flag from isLeaderGranted drives both the adapter's chairman selection and the
        // toolbar's visibility.
        userAdapter.setChairmanSelectable(hasLeader);

        if (hasLeader)
        {
            adminControlLayout.setVisibility(View.VISIBLE);

            // Even for a leader, one-key call is hidden while PrefsStore holds no IM server IP; a
            // null or empty value counts as none.
            if (TextUtils.isEmpty(PrefsStore.getInstance().getImServerIp()))
                oneKeyCallView.setVisibility(View.GONE);
            else
                oneKeyCallView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hiding the whole toolbar also hides one-key call, whatever that view's own
            // visibility is.
            adminControlLayout.setVisibility(View.GONE);
        }
    }
}
