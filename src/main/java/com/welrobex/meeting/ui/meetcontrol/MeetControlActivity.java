/*
 * Conference control page opened after the chair password is accepted. It stores the conference
 * from the intent in MeetingState, builds a video area and a four-tab pager, connects to the media
 * and document servers and may request a video layout. A conference listener reacts to kick,
 * dismissal, disconnect and chat events. Every exit goes through exitMeetingThen, which shows a
 * cancellable loading view and waits in awaitLoggedOut until the conference, media and document
 * connections are all down. finish then resets the shared session singletons, so they start clean
 * for the next conference. The alive flag stops a disconnect dialog from appearing once leaving
 * has begun.
 */
package com.welrobex.meeting.ui.meetcontrol;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.api.ScreenShareManager;
import com.welrobex.meeting.connect.error2.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelCallback;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.manager.HandlerManager;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.TextureState;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.welrobex.meeting.ui.meetcontrol.fragment.AttenderFragment;
import com.welrobex.meeting.ui.meetcontrol.fragment.DocListFragment;
import com.welrobex.meeting.ui.meetcontrol.fragment.LayoutFragment;
import com.welrobex.meeting.ui.meetcontrol.fragment.MeetControlVideoFragment;
import com.welrobex.meeting.ui.meetcontrol.fragment.SettingFragment;
import com.welrobex.meeting.util.UiUtils;
import com.welrobex.meeting.view.CustomViewPager;
import com.rensabex.ConferenceInfo;
import com.jalvavik.base.BaseFragmentPagerAdapter;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 会议控制页面
 */
public class MeetControlActivity extends BaseActivity implements CallbackHolder {

    /**
     * 跳转聊天室
     */
    public static final int REQUEST_CHAT = 2;

    private ConferenceInfo conferenceInfo;
    private String password;

    private TextView chatCountText;
    private View contentFrame;
    private MeetControlVideoFragment videoFragment;
    private RadioGroup tabGroup;
    private CustomViewPager viewPager;

    private BaseFragmentPagerAdapter pagerAdapter;
    private AttenderFragment memberFragment;
    private LayoutFragment layoutFragment;
    private DocListFragment dataFragment;
    private SettingFragment settingFragment;

    /**
     * 页面是否存活
     */
    private boolean alive = true;

    /**
     * Radio ids map to pager positions 0 to 3 in the same order the fragments are added in
     * initViews: member, layout, data, setting. Adding or moving a tab means changing both places
     * together.
     */
    private RadioGroup.OnCheckedChangeListener tabChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            switch (checkedId) {
                case R.id.rbMember:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rbLayout:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.rbData:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.rbSetting:
                    viewPager.setCurrentItem(3);
                    break;
            }
        }
    };

    private View.OnClickListener chatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivChat:
                    // Started for a result so that onActivityResult can clear the unread count
                    // when the chat room closes.
                    startActivityForResult(REQUEST_CHAT, ChatRoomActivity.class);
                    break;
            }
        }
    };

    /**
     * 会议事件监听
     */
    private MessageListener connectListener = new MessageListener() {
        @Override
        public void onMessage(boolean isSucc, Message msg, int code, int arg1, int arg2, int arg3, int arg4) {
            switch (code) {
                case 2:
                    // 被踢出会议
                    showKickDialog(arg1);
                    break;
                case 19:
                    // 刷新聊天信息
                    updateUnreadCount();
                    break;
                case 23:
                    // 会议解散
                    showToast(R.string.dismiss_tip);
                    exitMeeting();
                    break;
                case 0:
                    // 被断开连接
                    if (alive) {
                        createDialog(R.string.serverdisconnected, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitMeeting();
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: loadIntent sets conferenceInfo, which initViews reads for
        // the title. initViews creates the fragments that refreshAll lazy-loads. The listener is
        // added last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_control2);
        // 显示状态栏
        enableStatusBar();
        // 解析intent
        loadIntent();
        // 初始化视图
        initViews();
        // 初始化事件监听
        initConnections();
        // 刷新数据
        refreshAll();
        // 添加事件监听
        ConferenceController.getInstance().addListener(connectListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The unread count is cleared whatever resultCode the chat room returns.
            case REQUEST_CHAT:
                // 从聊天室返回
                MeetingState.getInstance().setUnreadChatCount(0);
                // 刷新未读消息数量
                updateUnreadCount();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // 移除事件监听
        ConferenceController.getInstance().removeListener(connectListener);
        // The listener is also removed in finish; removing it here covers a destroy that does not
        // go through finish.
        super.onDestroy();
    }

    @Override
    public void finish() {
        // 移除事件监听
        ConferenceController.getInstance().removeListener(connectListener);
        // 结束所有共享
        ScreenShareManager.getInstance().stopShareAll();
        // 重置会议状态
        MeetingState.getInstance().setCurrentConference((ConferenceInfo) null);
        // 重置选择状态
        SelectionState.getInstance().reset();
        // 清空选中的用户信息
        ContactState.getInstance().clearSelectedUsers();
        // All cleanup runs before super.finish. It stops all shares, clears the current conference
        // and the selection state, and clears the selected contacts. Because each exit path ends
        // here, including a cancel during logout, the shared state is always reset.
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the page; it opens a confirm dialog, and only the confirm action
        // calls exitMeeting.
        confirmExit();
    }

    /**
     * 解析intent
     */
    private void loadIntent() {
        // The keys "Parcelable" and "String" must match the extras that
        // MeetControlPasswordActivity puts into the bundle when it starts this page.
        conferenceInfo = getIntent().getParcelableExtra("Parcelable");
        password = getIntent().getStringExtra("String");
        // 保存会议信息
        MeetingState.getInstance().setCurrentConference(conferenceInfo);
        // MeetingState is updated here, before any view or connection code that reads the current
        // conference runs.
        MeetingState.getInstance().setInMeetControl(true);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // 标题
        setTitleText(conferenceInfo.ConfName);
        // 聊天数量
        chatCountText = (TextView) findView(R.id.tvChatCount);
        // 内容页面
        contentFrame = findViewById(R.id.flContent);
        ViewGroup.LayoutParams params = contentFrame.getLayoutParams();
        DensityUtil.init();
        // The content area gets 9/14 of the screen height. The multiplication comes before the
        // integer division, so a 1920-pixel screen gives 1920 * 9 / 14 = 1234.
        params.height = DensityUtil.getInstance(this).getScreenHeight() * 9 / 14;
        contentFrame.setLayoutParams(params);
        // 视频
        videoFragment = new MeetControlVideoFragment();
        addFragment(R.id.flVideo, videoFragment);
        // tab标签
        tabGroup = (RadioGroup) findView(R.id.mRadioGroup);
        // ViewPager
        viewPager = (CustomViewPager) findView(R.id.mViewPager);
        // With four pages, an offscreen limit of 3 keeps every page alive, so switching tabs never
        // recreates a fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);//禁止ViewPager滑动，如果需要滑动改为True
        pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
        memberFragment = new AttenderFragment();
        layoutFragment = new LayoutFragment();
        dataFragment = new DocListFragment();
        settingFragment = new SettingFragment();
        // The order of these addItem calls sets the pager positions that tabChangeListener and
        // checkTab rely on.
        pagerAdapter.addItem(memberFragment);
        pagerAdapter.addItem(layoutFragment);
        pagerAdapter.addItem(dataFragment);
        pagerAdapter.addItem(settingFragment);
        viewPager.setAdapter(pagerAdapter);
        // 设置监听
        tabGroup.setOnCheckedChangeListener(tabChangeListener);
        // 跳转聊天室
        findViewById(R.id.ivChat).setOnClickListener(chatClickListener);
    }

    /**
     * 检查指定的tab项目
     */
    public void checkTab(int index) {
        // index is a child position in tabGroup, so it matches a pager position only while the
        // radio buttons are the group's only children, in tab order. An index past the last child
        // makes getChildAt return null. Checking the button fires tabChangeListener, which then
        // moves the pager.
        RadioButton button = (RadioButton) tabGroup.getChildAt(index);
        button.setChecked(true);
    }

    /**
     * 登录媒体服务器、文档服务器
     */
    private void initConnections() {
        // 登录媒体服务器
        connectMediaServer();
        // 登录文档服务器
        connectDocServer();
        // 设置媒体状态
        setMediaState();
        // 发送视频布局请求
        if (MeetingState.getInstance().getLeadingUserId() == 0) {
            // A layout request is sent only when getLeadingUserId returns 0.
            ConferenceController.getInstance().sendLayoutRequest();
        }
    }

    /**
     * 刷新所有数据
     */
    private void refreshAll() {
        // Only the video, member and data fragments are lazy-loaded here; the layout and setting
        // fragments are not.
        videoFragment.lazyLoad();
        memberFragment.lazyLoad();
        dataFragment.lazyLoad();
        updateUnreadCount();
    }

    /**
     * 刷新未读消息数
     */
    private void updateUnreadCount() {
        int count = MeetingState.getInstance().getUnreadChatCount();
        // Zero or a negative count hides the badge. Counts above 99 are capped in the text, so 150
        // shows "99+" and 7 shows "7".
        if (count <= 0) {
            chatCountText.setVisibility(View.GONE);
        } else {
            chatCountText.setVisibility(View.VISIBLE);
            if (count > 99) {
                chatCountText.setText("99+");
            } else {
                chatCountText.setText(count + "");
            }
        }
    }

    /**
     * 监听媒体服务器登录
     */
    private void connectMediaServer() {
        MediaManager2.getInstance().connect(new ResultCallback() {
            @Override
            public void onResult(boolean isSucc, int code, Object extra) {
                // The media server result is only logged, and a failure shows no message, unlike
                // the document server.
                LogUtils.info("媒体服务器登录" + ":" + isSucc);
            }
        });
    }

    /**
     * 监听文档服务器登录
     */
    private void connectDocServer() {
        DocConnectManager.getInstance().connect(new ResultCallback() {
            @Override
            public void onResult(boolean isSucc, int code, Object extra) {
                LogUtils.info("文档服务器登录" + ":" + isSucc);
                if (!isSucc) {
                    // A failed document server login shows the text that ErrorMessages maps from
                    // the result code.
                    showToast((CharSequence) ErrorMessages.getErrorMessage(getApplicationContext(), code));
                }
            }
        });
    }

    /**
     * 设置媒体状态
     */
    private void setMediaState() {
        ConferenceController.getInstance().updateDevice(false, false, 0, 0, 0, 0);
    }

    /**
     * 显示踢出会议的提示
     *
     * @param time 时间（单位：分钟）
     */
    private void showKickDialog(int time) {
        alive = false;
        // A one-element array gives the button listener and the delayed runnable a shared flag
        // they can change, since anonymous classes can only capture final locals.
        final boolean[] exited = {false};
        // kick_tips is formatted with time * 60, so an arg1 of 2 gives 120.
        final Dialog dialog = createDialog(getResources().getString(R.string.kick_tips, time * 60), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exited[0] = true;
                exitMeeting();
            }
        });
        // 如果到点没有关闭，就自动关闭
        HandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the button was already pressed, exitMeeting has already run and the timer
                // does nothing, so the exit happens only once.
                if (exited[0]) {
                    return;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                // If the button is not pressed within 3000 ms, the dialog is closed and the exit
                // starts on its own.
                exitMeeting();
            }
        }, 3000);
    }

    /**
     * 确认退出
     */
    private void confirmExit() {
        UiUtils.showDialogByResIds(this, R.string.exit_conf, 0, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitMeeting();
            }
        });
    }

    /**
     * 退出会议
     */
    public void exitMeeting() {
        exitMeetingThen(null);
    }

    /**
     * 退出会议
     */
    public void exitMeetingThen(final Callback callback) {
        // alive is cleared first, so disconnect events that arrive during logout do not open the
        // disconnect dialog.
        alive = false;
        CancelKeyListener cancelListener = new CancelKeyListener();
        cancelListener.setCancelCallback(new CancelCallback() {
            @Override
            public void onCancel() {
                // Cancelling the loading view finishes the page at once, without waiting for the
                // servers to report.
                finish();
            }
        });
        showLoadingData(R.string.is_loginout_ing, cancelListener);
        awaitLoggedOut(false, new ResultCallback() {
            @Override
            public void onResult(boolean isSucc, int code, Object extra) {
                hideLoading();
                // This runs only after awaitLoggedOut finds every connection down; the page is
                // then finished before the optional callback runs.
                finish();
                if (callback != null) {
                    callback.onResult();
                }
            }
        });
    }

    /**
     * 等待已登出
     */
    private void awaitLoggedOut(final boolean force, final ResultCallback callback) {
        // reported makes sure the callback runs at most once, even when several reports each find
        // every connection down.
        final AtomicBoolean reported = new AtomicBoolean(false);
        final ResultCallback listener = new ResultCallback() {
            @Override
            public void onResult(boolean isSucc, int code, Object extra) {
                // 检查是否已登出
                if ((!MeetingState.getInstance().isConnected() || force)
                        && !TextureState.getInstance().isConnected()
                        && !DocumentState.getInstance().getEditable()
                        && reported.compareAndSet(false, true)) {
                    callback.onResult(true, 0, null);
                }
            }
        };
        // One listener is passed to all three disconnect calls. Each report re-checks the combined
        // state, so the callback fires on whichever report finds all three down, in any order.
        // isSucc and code are ignored. If the states never all clear, the callback never runs and
        // only the cancel key set up in exitMeetingThen ends the wait.
        ConferenceController.getInstance().logout(listener);
        MediaManager2.getInstance().disconnect(listener);
        DocConnectManager.getInstance().disconnect(listener);
    }

    @Override
    public void setCallback(Callback callback) {
        // Logs out and closes this page before the given callback runs.
        exitMeetingThen(callback);
    }
}
