/*
 * Runs the in-meeting screen. After the audio permission is granted it registers two message
 * listeners, builds the video, document, chat and tab views, reads the conference from the
 * launching intent and starts the login. Portrait shows a 16:9 content area above a four-page tab
 * pager. Landscape gives the content area the full height, with a floating chat list and speak
 * buttons. Numeric codes from the conference and media listeners are dispatched to the refresh
 * methods, all of which read shared singleton state. finish() unregisters both listeners and
 * resets that shared state.
 */
package com.welrobex.meeting.ui.meetzhong;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.AudioController;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.api.ParticipantManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SelectionState;
import com.welrobex.meeting.session.StateFlags;
import com.welrobex.meeting.ui.base.task.UiTask;
import com.welrobex.meeting.ui.common.doc.DocPagerFragment;
import com.welrobex.meeting.ui.meetzhong.adapter.ChatMsgAdapter;
import com.welrobex.meeting.ui.meetzhong.dialog.FindAttenderDialog;
import com.welrobex.meeting.ui.meetzhong.fragment.AttendeeFragment;
import com.welrobex.meeting.ui.meetzhong.fragment.ChatFragment;
import com.welrobex.meeting.ui.meetzhong.fragment.DataFragment;
import com.welrobex.meeting.ui.meetzhong.fragment.OperationFragment;
import com.welrobex.meeting.ui.meetzhong.fragment.VideoFragment;
import com.welrobex.meeting.view.CustomViewPager;
import com.rensabex.UserInfo;
import com.jalvavik.base.BaseFragmentPagerAdapter;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;

import java.util.List;

/**
 * 会议界面.
 */
public class MeetActivity extends BaseMeetActivity {
    /**
     * Root layout whose height globalLayoutListener pins to the bottom of the visible window frame
     * in landscape and resets to MATCH_PARENT in portrait.
     */
    private View container;
    /**
     * Last keyboard state seen by globalLayoutListener; only a change from this value triggers
     * chatPage.refreshInputState().
     */
    private boolean keyboardShown = false;

    /**
     * Main video and document area; applyRotation sets its height, and its width is the travel
     * distance of the rolling notice.
     */
    private View contentView;

    // 视频和文档相关的部件
    private View docContainer;
    /**
     * Shown in place of docContainer when voice mode is on and the user cannot speak; see
     * updateDocControls.
     */
    private View speechContainer;
    /**
     * Loading overlay that onLoggedIn animates out and then sets to GONE.
     */
    private View loadingView;
    /**
     * Overlay shown while the press-and-hold speak image is held; clickable only while visible.
     */
    private View speakReadingView;
    private DocPagerFragment docFragment;
    private VideoFragment videoFragment;

    // 消息列表相关的部件
    private View chatListContainer;
    /**
     * Floating chat list used in landscape; hidden or shifted by updateChatListVisibility.
     */
    private ListView chatListView;
    private ChatMsgAdapter chatAdapter;
    private TextView rollNoticeView;
    /**
     * Looping animator for the rolling notice; null whenever no notice is running, which lets
     * startRollNotice avoid creating a second one.
     */
    private ValueAnimator rollNoticeAnimator;

    // 操作布局相关的控件
    private View operationContainer;
    /**
     * Its selected state is the switch for the landscape chat list; a click flips it.
     */
    private View msgButton;
    private View viewOrDocButton;
    private View switchCameraButton;
    private View screenZoomButton;
    private View closeSpeechView;
    /**
     * Press-and-hold speak image, driven by speakTouchListener rather than a click.
     */
    private ImageView speakImage;
    /**
     * Tap speak button; refreshSpeakButtons changes its image to match the user's speaking state,
     * and a click runs toggleSpeak.
     */
    private ImageView speakButton;
    // 底部切换布局
    private View viewPagerLayout;
    // 标签页的控件
    private RadioGroup tabRadioGroup;
    private CustomViewPager viewPager;
    /**
     * Holds the four tab pages, in the order their addItem calls fix.
     */
    private BaseFragmentPagerAdapter pagerAdapter;
    // 下面是tagView相关的fragment
    private ChatFragment chatPage;
    private DataFragment dataPage;
    private AttendeeFragment attendeePage;
    private OperationFragment operationPage;

    /**
     * 在全面屏幕上，键盘不会导致整个布局的大小变化，只能采用全局布局监听的方式来取虚键盘的状态.
     */
    private int keyboardThreshold;

    /**
     * Assigned in an instance initializer block further down, which runs during construction, so
     * it is set before initViews attaches it.
     */
    private View.OnClickListener clickListener;

    /**
     * Records the time the system bars reappear, so hideBarsTask waits a full delay before hiding
     * them again.
     */
    private View.OnSystemUiVisibilityChangeListener systemUiListener;

    // 系统界面显示出来的时间，用于自动隐藏
    private long lastUiTouchTime = 0;
    /**
     * Milliseconds between auto-hide checks, and also the idle time required before the bars are
     * hidden.
     */
    private final static int AUTO_HIDE_BARS_DELAY = 3000;
    /**
     * Reposts itself on every run, so a single scheduleHideBars call keeps a check running every 3
     * s until the activity finishes. For example, if the bars reappear at t=0, the check at t=2 s
     * skips hiding and the check at t=5 s hides them.
     */
    private Runnable hideBarsTask = new Runnable() {
        @Override
        public void run() {
            // Returning here skips the repost, which ends the loop.
            if (isFinishing()) {
                return;
            }
            // 查询是否隐藏
            if (System.currentTimeMillis() - lastUiTouchTime > AUTO_HIDE_BARS_DELAY) {
                // 隐藏掉底部的导航工具条和状态条
                hideSystemUi();
            }
            scheduleHideBars();
        }
    };

    /**
     * 上次切换摄像头的时间.
     */
    private long lastCameraSwitchTime;

    /**
     * 底部标签更改事件.
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener;

    /**
     * 是否显示操作区域.
     */
    private boolean chatVisible = true;

    // 当前的屏幕模式
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * 响应申请发言，取消发言.
     */
    private ResultCallback speakCallback = new ResultCallback() {
        // Reports failures only. An error code of 0 shows a generic failure message, and any other
        // code is mapped to its text through ErrorMessages.
        @Override
        public void onResult(boolean isSuccess, int error, Object data) {
            if (!isSuccess) {
                if (error == 0) {
                    showToast(R.string.result_fail);
                } else {
                    showToast(ErrorMessages.getErrorMessage(getApplicationContext(),  error));
                }
            }
        }
    };

    /**
     * The animated value runs from 1 to 0, and translation = p*(W+w)-w moves the label from past
     * the right edge to past the left edge. With content width W=1000 and label width w=200: p=1
     * gives 1000, p=0.5 gives 400 and p=0 gives -200.
     */
    private ValueAnimator.AnimatorUpdateListener rollNoticeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float process = (float)animation.getAnimatedValue();
            int labelWidth = rollNoticeView.getWidth();
            float translation = process *(contentView.getWidth() + labelWidth) - labelWidth;
            rollNoticeView.setTranslationX(translation);
        }
    };

    /**
     * Only the layout and the status bar are set up here; the views are built in
     * onAudioPermissionGranted, so view fields stay null until the permission result arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet2);
        updateStatusBar();
        requestPermissions();
    }

    /**
     * Order matters: the listeners are registered, the views are built, and only then does
     * loadConfInfo start the login that produces events for those views.
     */
    @Override
    protected void onAudioPermissionGranted() {
        ConferenceController.getInstance().addListener(confEventListener);
        MediaManager2.getInstance().addListener(speechEventListener);
        initViews();
        loadConfInfo();
    }

    /**
     * Undoes what onAudioPermissionGranted and initViews set up: it unregisters both listeners,
     * clears the shared meeting, selection and contact state, stops the notice animator and
     * detaches the layout listener before the base finish runs.
     */
    @Override
    public void finish() {
        ConferenceController.getInstance().removeListener(confEventListener);
        MediaManager2.getInstance().removeListener(speechEventListener);
        // 状态清理
        MeetingState.getInstance().setCurrentConference(null);
        SelectionState.getInstance().reset();
        ContactState.getInstance().clearSelectedUsers();
        cancelRollNotice();
        getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        super.finish();
    }


    /**
     * Looks up every view, attaches the document and video fragments and the four tab pages, wires
     * the listeners, applies the portrait arrangement and starts the orientation listener and the
     * bar-hiding loop.
     */
    private void initViews() {
        DensityUtil.init();
        // Visible bottoms below two thirds of the screen height count as keyboard shown; for a
        // 1920 px screen the threshold is 1280.
        keyboardThreshold = DensityUtil.get(getApplicationContext()).getScreenHeight() * 2 / 3;
        container = findViewById(R.id.container);
        // 视图初始化
        contentView = findViewById(R.id.flContent);

        docContainer = findViewById(R.id.flDoc);
        docFragment = new DocPagerFragment();
        Bundle args = new Bundle();
        args.putInt("Mode", 0);
        docFragment.setArguments(args);
        addFragment(R.id.flDoc, docFragment);
        videoFragment = new VideoFragment();
        addFragment(R.id.flVideo, videoFragment);

        speechContainer = findViewById(R.id.flSpeech);
        loadingView = findViewById(R.id.meetLoding);

        chatListContainer = findViewById(R.id.flCharList);
        chatListView = findViewOf(R.id.lvChatList);
        chatAdapter = new ChatMsgAdapter(this);
        chatListView.setAdapter(chatAdapter);
        rollNoticeView = findViewOf(R.id.tvRollNotice);

        operationContainer = findViewById(R.id.flContentOperation);
        // 全面屏幕上，会进入到小屏幕，增加顶部的填充高度
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
            // On KitKat and later, 20 dp of top padding is added to the operation area.
            operationContainer.setPadding(0, DensityUtil.dp2px(getApplicationContext(), 20), 0, 0);
        }else{
            operationContainer.setPadding(0, 0, 0, 0);
        }
        msgButton= findViewById(R.id.ivMsg);
        // Starts selected, so the chat list is shown the first time landscape is entered.
        msgButton.setSelected(true);
        viewOrDocButton = findViewById(R.id.ivViodeOrDoc);
        switchCameraButton = findViewById(R.id.ivSwitchCamera);
        screenZoomButton = findViewById(R.id.ivScreenZoom);
        closeSpeechView = findViewById(R.id.tvCloseSpeech);
        speakImage = findViewOf(R.id.ivSpeak);
        speakButton  = findViewOf(R.id.ivSpeak2);


        viewPagerLayout = findViewById(R.id.llViewpager);
        tabRadioGroup = findViewOf(R.id.mRadioGroup);
        viewPager = findViewOf(R.id.mViewPager);
        // A limit of 3 keeps all four pages alive, and with swiping disabled only tabCheckListener
        // changes the page.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPagingEnabled(false);
        pagerAdapter = new BaseFragmentPagerAdapter(getSupportFragmentManager());
        chatPage = new ChatFragment();
        dataPage = new DataFragment();
        attendeePage = new AttendeeFragment();
        operationPage = new OperationFragment();
        // These calls fix the page indices 0 to 3 that tabCheckListener switches to.
        pagerAdapter.addItem(chatPage);
        pagerAdapter.addItem(dataPage);
        pagerAdapter.addItem(attendeePage);
        pagerAdapter.addItem(operationPage);
        viewPager.setAdapter(pagerAdapter);
        tabRadioGroup.setOnCheckedChangeListener(tabCheckListener);

        speakReadingView = findViewById(R.id.flSpeakReading);

        contentView.setOnClickListener(clickListener);
        findViewById(R.id.titleTv).setOnClickListener(clickListener);
        msgButton.setOnClickListener(clickListener);
        viewOrDocButton.setOnClickListener(clickListener);
        switchCameraButton.setOnClickListener(clickListener);
        screenZoomButton.setOnClickListener(clickListener);
        closeSpeechView.setOnClickListener(clickListener);
        speakButton.setOnClickListener(clickListener);
        speakReadingView.setOnClickListener(clickListener);
        // Stays unclickable until setSpeakReadingVisible(true) shows the overlay.
        speakReadingView.setClickable(false);
        speakImage.setOnTouchListener(speakTouchListener);

        updateDisplayRotation(Configuration.ORIENTATION_PORTRAIT);
        // 尝试隐藏底部的导航条
        hideSystemUi();
        // Any visibility other than exactly SYSTEM_UI_FLAG_FULLSCREEN counts as the bars showing
        // and restarts the 3 s idle window.
        systemUiListener = new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                    lastUiTouchTime = System.currentTimeMillis();
                }
            }
        };
        // 取消隐藏系统操作的标志
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(systemUiListener);

        // 键盘弹出和隐藏的事件监听
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // The bar-hiding loop starts here, and updateDocControls sets the initial document and
        // speech visibility.
        startOrientationListener();
        scheduleHideBars();
        updateDocControls();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 设置转屏
        updateStatusBar();
    }

    /**
     * In portrait the status bar is enabled and all UI flags are cleared; in landscape the status
     * bar is hidden.
     */
    private void updateStatusBar() {
        if (isPortrait()) {
            enableStatusBar();
            applySystemUiFlags(true);
        } else {
            setStatusBarVisible(false);
        }
    }

    /**
     * Posts to mainHandler, where hideBarsTask then reposts itself.
     */
    private void scheduleHideBars() {
        // 启动自动隐藏的任务
        mainHandler.postDelayed(hideBarsTask, AUTO_HIDE_BARS_DELAY);
    }

    public void hideSystemUi() {
        applySystemUiFlags(false);
    }

    /**
     * A visible request writes flag 0 and a hide request writes SYSTEM_UI_FLAG_FULLSCREEN. Hide
     * requests are ignored in portrait, and all requests are ignored before KitKat. The flags are
     * written only when they differ from the current value.
     */
    private void applySystemUiFlags(boolean visible) {
        if (!visible && isPortrait()) {
            // 竖屏的时候不隐藏系统相关的界面
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        int flag = 0;
        if (!visible) {
            flag = View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (getWindow().getDecorView().getSystemUiVisibility() != flag) {
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
    }

    @Override
    public void hideSoftInput(View view) {
        // After the keyboard closes the bars are hidden again, which has no effect in portrait.
        super.hideSoftInput(view);
        hideSystemUi();
    }

    /**
     * 更新底部切换标签标志.
     */
    public void selectTab(int index) {
        ((RadioButton)tabRadioGroup.getChildAt(index)).setChecked(true);
    }

    /**
     *
     * @return 返回点击事件的语音按钮点击事件监听.
     */
    public View.OnTouchListener getSpeakTouchListener() {
        // Fragments use this listener to attach the same press-and-hold behaviour to their own
        // buttons.
        return speakTouchListener;
    }

    /**
     * 设置显示语音阅览按钮.
     */
    public void setSpeakReadingVisible(boolean visible) {
        // While the overlay is visible rotation is locked, so a held speak gesture cannot trigger
        // a relayout; the same flag is passed to ConferenceController.setInterpose.
        speakReadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        speakReadingView.setClickable(visible);
        setOrientationEnabled(!visible);
        // 修正语音阅览
        ConferenceController.getInstance().setInterpose(visible);
    }

    /**
     * 处理返回的事件，横屏的时候，返回切换到竖屏.
     */
    @Override
    public void titleBack(View btn) {
        // Back in landscape only rotates to portrait; leaving the screen needs a second back while
        // in portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            setScreenPortrait(true);
        } else {
            super.titleBack(btn);
        }
    }

    /**
     * 切换操作区域的显示.
     */
    private void toggleChatVisible() {
        // Used by taps on the content area and by listener code 1006.
        chatVisible = !chatVisible;
        refreshChatVisibility();
    }

    /**
     * Pen mode forces chatVisible to false, so the next toggle shows the operation area again. The
     * video fragment re-reads the flag through isChatVisible.
     */
    private void refreshChatVisibility() {
        if (DocumentState.getInstance().getPenMode()) {
            chatVisible = false;
            operationContainer.setVisibility(View.GONE);
        } else if (chatVisible) {
            operationContainer.setVisibility(View.VISIBLE);
        } else {
            operationContainer.setVisibility(View.GONE);
        }
        // Runs after chatVisible is final, because the video fragment decides its controls from
        // that flag.
        videoFragment.updateControlsVisibility();
    }

    /**
     * @return 是否显示操作区域
     */
    public boolean isChatVisible() {
        return chatVisible;
    }

    @Override
    public void showDialogFragment(Class<? extends DialogFragment> clazz, Bundle args) {
        super.showDialogFragment(clazz, args);
        // Any shown dialog locks rotation; removeShownDialog unlocks it only once no dialogs
        // remain.
        setOrientationEnabled(false);
    }

    @Override
    public void removeShownDialog(Class<? extends DialogFragment> clazz) {
        super.removeShownDialog(clazz);
        // Hides the bars again after a dialog closes, since they may have been shown while it was
        // open.
        hideSystemUi();
        if (getShownDialogs().size() == 0) {
            setOrientationEnabled(true);
        }
    }

    /**
     * Rebuilds the layout for portrait or landscape. Portrait makes the content area 16:9 of the
     * screen width; for example, a width of 1080 gives 1080*9/16 = 607 after integer division.
     * Portrait also shows the tab pager and turns off document readiness and pen mode. Landscape
     * uses height -1 (MATCH_PARENT), hides the pager and shows the chat list and message button.
     */
    @Override
    protected void applyRotation(int orientation, int rotation) {
        // Stored so refreshSpeakButtons can decide between portrait and landscape without
        // rereading the configuration.
        this.orientation = orientation;
        hideSystemUi();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // 竖屏.
            LogUtils.info("setOrientation:竖屏");
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height =  DensityUtil.get(this).getScreenWidth() * 9/16;
            contentView.setLayoutParams(layoutParams);
            viewPagerLayout.setVisibility(View.VISIBLE);
            videoFragment.setOrientation(rotation);

            chatListContainer.setVisibility(View.GONE);
            msgButton.setVisibility(View.GONE);
            screenZoomButton.setVisibility(View.VISIBLE);
            DocumentState.getInstance().setReady(false);
            DocumentState.getInstance().setPenMode(false);
        } else {
            // Takes focus off the title before switching to landscape.
            resetTitleFocus();
            // 横屏.
            LogUtils.info("setOrientation:横屏");
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.height = -1;
            contentView.setLayoutParams(layoutParams);
            viewPagerLayout.setVisibility(View.GONE);
            videoFragment.setOrientation(rotation);
            chatListContainer.setVisibility(View.VISIBLE);
            msgButton.setVisibility(View.VISIBLE);
            screenZoomButton.setVisibility(View.GONE);
            DocumentState.getInstance().setReady(true);
        }
        // Runs after pen mode has been reset in portrait, so the operation area can be shown
        // again.
        refreshChatVisibility();
        docFragment.lazyLoad();
        videoFragment.lazyLoad();
        refreshSpeakButtons();
    }

    /**
     * Portrait hides both speak controls, as does a missing self user. In landscape the button
     * depends on state: mic off shows the open-mic image; UserSpeek 0 shows the press-and-hold
     * image when episode right is 1 and the hand button otherwise; 1 shows the withdraw image; 2
     * shows the close-mic image. Any other UserSpeek value leaves the controls as they were.
     */
    private void refreshSpeakButtons() {
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setSpeakButtonsVisible(false, false);
        } else {
            UserInfo selfUser = MeetingState.getInstance().getSelfUser();
            // 横屏才可以设置听讲，发言按钮
            if (selfUser == null) {
                // 状态异常，不显示数据
                setSpeakButtonsVisible(false, false);
            } else {
                if (!StateFlags.getInstance().isMicEnabled()) {
                    // 观看
                    setSpeakButtonsVisible(false, true);
                    // 要显示发言按钮
                    speakButton.setImageResource(R.drawable.speak_logo_open_mic);
                } else if (selfUser.UserSpeek == 0) {
                    // 可以发言
                    final int episodeRight = MeetingState.getInstance().getEpisodeRight();
                    // When interposing is allowed (episode right 1), the press-and-hold image
                    // replaces the hand button.
                    if (episodeRight == 1) {
                        setSpeakButtonsVisible(true, false);
                    } else {
                        setSpeakButtonsVisible(false, true);
                        // 要显示发言按钮
                        speakButton.setImageResource(R.drawable.speak_logo_hand);
                    }
                } else if (selfUser.UserSpeek == 1) {
                    // 申请发言，需要显示取消按钮
                    setSpeakButtonsVisible(false, true);
                    // 要显示发言按钮
                    speakButton.setImageResource(R.drawable.speak_logo_unhand);
                } else if (selfUser.UserSpeek == 2) {
                    // 发言中
                    setSpeakButtonsVisible(false, true);
                    // 要显示发言按钮
                    speakButton.setImageResource(R.drawable.speak_logo_close_mic);
                }
            }
        }
    }

    /**
     * The first flag controls the press-and-hold image and the second the tap button.
     */
    private void setSpeakButtonsVisible(boolean portraitSpeak, boolean landscapSpeak) {
        speakImage.setVisibility(portraitSpeak ? View.VISIBLE : View.GONE);
        speakButton.setVisibility(landscapSpeak ? View.VISIBLE : View.GONE);
    }

    /**
     * Acts on the same states that refreshSpeakButtons shows. Mic off turns audio on; UserSpeek 1
     * withdraws the speak request; UserSpeek 2 turns audio off. A missing self user does nothing.
     */
    public void toggleSpeak() {
        UserInfo selfUser = MeetingState.getInstance().getSelfUser();
        if (selfUser == null) {
            // 异常，不做处理
            return;
        }
        if (!StateFlags.getInstance().isMicEnabled()) {
            AudioController.getInstance().setAudioEnabled(true);
        } else if (selfUser.UserSpeek == 0) {
            // 可以发言
            final int episodeRight = MeetingState.getInstance().getEpisodeRight();
            // This follows the same states as refreshSpeakButtons. With episode right 1, the
            // press-and-hold image handles speech, so the tap does nothing.
            if (episodeRight != 1) {
                // 允许插话的时候，不用操作
                ConferenceController.getInstance().speak(true, speakCallback);
            }
        } else if (selfUser.UserSpeek == 1) {
            // 申请发言，需要显示取消按钮
            ConferenceController.getInstance().speak(false, speakCallback);
        } else if (selfUser.UserSpeek == 2) {
            // 发言中
            AudioController.getInstance().setAudioEnabled(false);
        }
    }

    /**
     * ACTION_DOWN shows the reading overlay, which also sets interposing and locks rotation.
     * ACTION_UP and ACTION_CANCEL undo this, so a cancelled gesture still clears it. Returning
     * true on ACTION_DOWN is what keeps the later events of the gesture coming.
     */
    private View.OnTouchListener speakTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 开始发言
                    setSpeakReadingVisible(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 语音停止
                    setSpeakReadingVisible(false);
                    return true;
            }
            // Any other action is left unconsumed.
            return false;
        }
    };

    public void showFindAttenderDialog() {
        showDialogFragment(FindAttenderDialog.class);
    }


    /**
     * The conference is read from the "Parcelable" extra. Without it the activity finishes at
     * once, and finish() clears the shared state again. With it, the conference is published to
     * MeetingState, the title is set, audio mode is set to 0 and the login is started.
     */
    private void loadConfInfo() {
        Intent intent = getIntent();
        this.conferenceInfo = intent.getParcelableExtra("Parcelable");
        if(conferenceInfo==null){
            LogUtils.info("loadData:mConfInfo == null");
            finish();
            return;
        }
        MeetingState.getInstance().setCurrentConference(conferenceInfo);
        setTitleText(conferenceInfo.ConfName);
        MeetingState.getInstance().setAudioMode(0);
        prepareLogin();
    }

    @Override
    protected void onLoggedIn(boolean result) {
        // The result flag is not read; the only condition is that the loading overlay is still
        // showing.
        if (loadingView.getVisibility() == View.VISIBLE) {
            // After 1.5 s the overlay grows from 1x to 2x about its centre while fading from 1 to
            // 0 over 1 s, so it is gone about 2.5 s after login.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationSet animationSet = new AnimationSet(true);
                    //第一个参数fromXScale为动画起始时 X坐标上的伸缩尺寸
                    //第二个参数toXScale为动画结束时 X坐标上的伸缩尺寸
                    //第三个参数fromYScale为动画起始时Y坐标上的伸缩尺寸
                    //第四个参数toYScale为动画结束时Y坐标上的伸缩尺寸
                    //第五个参数pivotXType为动画在X轴相对于物件位置类型
                    //第六个参数pivotXValue为动画相对于物件的X坐标的开始位置
                    //第七个参数pivotXType为动画在Y轴相对于物件位置类型
                    //第八个参数pivotYValue为动画相对于物件的Y坐标的开始位置
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f ,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    //参数1：透明度动画初始值
                    //参数2：透明度动画结束值
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);

                    //透明度动画效果加入到AnimationSet中
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.addAnimation(alphaAnimation);
                    animationSet.setDuration(1000);
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Without this the overlay would reappear at full opacity once the
                            // animation ends, because a view Animation does not change the view's
                            // visibility.
                            loadingView.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    loadingView.startAnimation(animationSet);
                }
            }, 1500);

        }
    }

    /**
     * Refreshes everything that depends on meeting state, including the speak buttons, document
     * controls, chat list and notice, and then lets each fragment reload.
     */
    @Override
    protected void refreshViews() {
        refreshSpeakButtons();
        updateDocControls();
        updateChatListVisibility();
        startRollNotice();
        // 刷新各个视图
        docFragment.lazyLoad();
        videoFragment.lazyLoad();
        chatPage.lazyLoad();
        attendeePage.lazyLoad();
        operationPage.lazyLoad();
    }

    /**
     * With voice mode on and no speak right, the speech container and its close control replace
     * the documents. Otherwise documents show only when the user can speak. The video/doc button
     * is selected whenever the meeting mode is not 2.
     */
    private void updateDocControls() {
        final int mode = MeetingState.getInstance().getMeetingMode();
        final boolean canSpeak = MeetingState.getInstance().canSpeak();

        // Voice mode for a user who cannot speak shows the speech container in place of the
        // documents. Otherwise documents show only when the user can speak.
        if (SelectionState.getInstance().getVoiceMode() && !canSpeak) {
            // 语音模式，且是听会者才显示语音阅览
            speechContainer.setVisibility(View.VISIBLE);
            closeSpeechView.setVisibility(View.VISIBLE);
            docContainer.setVisibility(View.GONE);
        } else {
            speechContainer.setVisibility(View.GONE);
            closeSpeechView.setVisibility(View.GONE);
            docContainer.setVisibility(canSpeak ? View.VISIBLE : View.GONE);
        }
        viewOrDocButton.setSelected(mode != 2);
    }

    /**
     * The list shows only while msgButton is selected. With 2 or 3 video views it is raised by 50
     * dp; any other count, including 0 or 4, leaves it unshifted.
     */
    public void updateChatListVisibility() {
        if (msgButton.isSelected()) {
            // 显示消息列表，同时有两个视频的时候，消息上移，不挡着最后一个视频
            chatListView.setVisibility(View.VISIBLE);
            int videoCount = videoFragment.getVideoViews().size();
            if (videoCount == 2 || videoCount == 3) {
                chatListView.setTranslationY(-DensityUtil.dp2px(this, 50));
            } else {
                chatListView.setTranslationY(0);
            }
        } else {
            chatListView.setVisibility(View.GONE);
        }
    }

    /**
     * Nulling the field is what allows startRollNotice to create a new animator later.
     */
    private void cancelRollNotice() {
        if (rollNoticeAnimator != null) {
            rollNoticeAnimator.cancel();
            rollNoticeAnimator = null;
        }
    }

    /**
     * The text is updated on every call, but the animator is created only when none is running, so
     * repeated calls do not restart the scroll. An empty title parks the label at offset 0 and
     * stops the animator.
     */
    private void startRollNotice() {
        final String title = MeetingState.getInstance().getCurrentTitle();
        rollNoticeView.setText(title);
        if (TextUtils.isEmpty(title)) {
            rollNoticeView.setTranslationX(0);
            cancelRollNotice();

        } else if (rollNoticeAnimator == null) {
            // 启动滚动条
            rollNoticeAnimator = ValueAnimator.ofFloat(1,0);
            rollNoticeAnimator.setInterpolator(new LinearInterpolator());
            rollNoticeAnimator.addUpdateListener(rollNoticeUpdateListener);
            // Each pass across the screen takes 15 s and restarts from the right edge without end.
            rollNoticeAnimator.setDuration(15000);
            rollNoticeAnimator.setRepeatMode(ValueAnimator.RESTART);
            rollNoticeAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rollNoticeAnimator.start();
        }
    }

    /**
     * Receives wParam of listener code 9. Value 13 refreshes the rolling notice. Value 272 hides
     * the reading overlay while interposing is set and episode right is not 1.
     */
    private void onConfEvent(int roomState) {
        switch (roomState) {
            case 13:
                startRollNotice();
                break;
            case 272:
                // 修正语音阅览
                if (MeetingState.getInstance().isInterposing() && MeetingState.getInstance().getEpisodeRight() != 1) {
                    setSpeakReadingVisible(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the whole adapter from the shared message list on each call, keeping only items of
     * type 1, and notifies the list once at the end.
     */
    private void refreshChatMessages() {
        List<ChatMsgItem> chatMsgs = MeetingState.getInstance().getChatMessages();
        chatAdapter.clearItems(false);
        for (ChatMsgItem chatMsg : chatMsgs) {
            if (chatMsg.getItemType() == 1) {
                // 文字消息
                chatAdapter.addItem(chatMsg);
            }
        }
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * A tip appears only when the previous chairman was the current user; which tip depends on
     * whether leadership is granted now.
     */
    private void showChairmanTip(int oldUserId, int newUserId) {
        if (oldUserId == MeetingState.getInstance().getSelfUserId()) {
            // 与自己相关的主持变化
            if (MeetingState.getInstance().isLeaderGranted()) {
                showToast(R.string.chairman_get_tips2);
            } else {
                showToast(R.string.chairman_giveup_tips2);
            }
        }
    }

    @Override
    public void onTask(UiTask task) {
        // Task handling is left to the base class.
        handleTask(task);
    }

    /**
     * 管理键盘状态
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Reused on every layout pass, so no rectangle is allocated per pass.
        private Rect visible = new Rect();
        @Override
        public void onGlobalLayout() {
            LogUtils.info("onGlobalLayout");
            // The visible display frame shrinks when the keyboard covers the window, and that
            // bottom edge drives both the resizing and the keyboard detection below.
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
            // 横屏的时候，进行处理键盘的控制
            if (!isPortrait()) {
                // 可见区域，主要用于埋底处理
                int visibleBottom = visible.bottom;
                // 实际测量的高度
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                // 测量的高度不等于实际高度，需要处理
                if (visibleBottom != layoutParams.height) {
                    // Setting the height to the visible bottom keeps the landscape layout above
                    // the keyboard. Writing it only when it differs stops each layout pass from
                    // requesting another.
                    int actualHeight = visibleBottom;
                    layoutParams.height = actualHeight;
                    container.setLayoutParams(layoutParams);
                }
            } else {
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                // -1 is MATCH_PARENT. It undoes any keyboard height set while in landscape; set only
                // when it differs, as above, or each layout pass would ask for the next.
                if (layoutParams.height != -1) {
                    layoutParams.height = -1;
                    container.setLayoutParams(layoutParams);
                }
            }
            // 处理键盘的显示和隐藏事件
            boolean nowShown = visible.bottom < keyboardThreshold;
            // Compares against keyboardThreshold set in initViews; for example, with a threshold
            // of 1280, a visible bottom of 900 counts as shown.
            if (nowShown != keyboardShown) {
                chatPage.refreshInputState();
            }
            // Updated on every pass, so refreshInputState runs once per change and not on each
            // layout.
            keyboardShown = nowShown;
        }
    };

    /**
     * 底部标签切换监听.
     */
    {
        // Each checked button maps to a fixed page index; an unknown id leaves the page unchanged.
        tabCheckListener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Focus is cleared from the title before the page changes, as in the click
                // handler.
                resetTitleFocus();
                switch (checkedId) {
                    case R.id.rbChat:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rbData:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.rbOperation:
                        // rbOperation selects page 3, which holds the OperationFragment kept in
                        // operationPage. rbAttender selects page 2, which holds the
                        // AttendeeFragment kept in attendeePage. The page order is fixed by the
                        // addItem calls.
                        viewPager.setCurrentItem(3);
                        break;
                    case R.id.rbAttender:
                        viewPager.setCurrentItem(2);
                        break;
                    default:

                        break;
                }
            }
        };
    }

    /**
     * UI元素的单击监听.
     */
    {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click first takes focus off the title.
                resetTitleFocus();
                switch(v.getId()) {
                    case R.id.ivSwitchCamera:
                        // 切换摄像头
                        long current = System.currentTimeMillis();
                        // The timestamp is updated on every tap, including ignored ones, so taps
                        // need a 1 s gap between them. Taps at 0, 0.6 and 1.2 s switch once,
                        // because each later gap is only 0.6 s.
                        if ((current - lastCameraSwitchTime) >= 1000) {
                            videoFragment.switchCamera();
                        }
                        lastCameraSwitchTime = current;
                        break;
                    case R.id.ivScreenZoom:
                        // 切换为横屏
                        setScreenPortrait(false);
                        break;
                    case R.id.tvCloseSpeech:
                        // 关闭语音
                        ParticipantManager.getInstance().setVoiceMode(false);
                        break;
                    case R.id.titleTv:
                        // 标题栏
                        titleBack(null);
                        break;
                    case R.id.ivSpeak2:
                        // 请求语音
                        toggleSpeak();
                        break;
                    case R.id.ivViodeOrDoc:
                        // 切换视频和文档
                        if (MeetingState.getInstance().isSelfLeading()) {
                            // Only the leading user may switch. Mode 2 enters call mode and any
                            // other mode enters idle mode; the controller then refreshes the
                            // layout and notifies the other participants.
                            if (MeetingState.getInstance().getMeetingMode() == 2) {
                                MeetingState.getInstance().enterCallMode();
                            } else {
                                MeetingState.getInstance().enterIdleMode();
                            }
                            ConferenceController.getInstance().refreshLayoutAndNotify();
                        } else{
                            // 普通用户，提示无权限
                            showToast(R.string.doc_auth_open_tip);
                        }
                        break;
                    // Tapping the video or document area shows or hides the operation controls.
                    case R.id.flContent:
                        toggleChatVisible();
                        break;
                    case R.id.ivMsg:
                        // 消息
                        msgButton.setSelected(!msgButton.isSelected());
                        // Applies the new selection at once, including the offset that depends on
                        // the video count.
                        updateChatListVisibility();
                        break;
                }
            }
        };
    }

    /**
     * jni的消息监听器.
     */
    {
        // Dispatches conference events by the code in ret, with wParam and lParam carrying
        // event-specific values. Code 9 has no break and falls through to refreshSpeakButtons.
        confEventListener = new MessageListener() {
            @Override
            public void onMessage(boolean result, Message msg, int ret, int wParam, int lParam, int hParam, int llParam) {
                switch (ret) {
                    case 0:
                        // 网络断开
                        if (isRunning) {
                            // The toast appears only while the screen is running. A reconnect
                            // follows 5 s later, and isRunning is checked again at that point.
                            showToast(R.string.serverdisconnected);
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the reconnect if the screen stopped during the 5 s
                                    // wait.
                                    if (isRunning) {
                                        reconnect();
                                    }
                                }
                            }, 5000);
                        }
                        break;
                    case 2:
                        // 被踢出
                        showKickedDialog(wParam);
                        // wParam is passed on so the dialog can reflect the reason code.
                        break;
                    case 9:
                        // The room-state value is handled first, then execution falls into the
                        // cases below, which refresh the speak buttons.
                        onConfEvent(wParam);
                        // 继续刷新发言按钮
                    case 8:
                    case 14:
                    case 1002:
                        // 发言数据
                        refreshSpeakButtons();
                        break;
                    case 16:
                        // 主持切换
                        showChairmanTip(wParam, lParam);
                        break;
                    case 19:
                        refreshChatMessages();
                        break;
                    case 20:
                    case 1010:
                        // Codes 20 and 1010 only re-evaluate the document and speech containers.
                        updateDocControls();
                        break;
                    case 23:
                        // 会议已被结束
                        showToast(R.string.dismiss_tip);
                        // Leaves the meeting after showing the notice.
                        exit();
                        break;
                    case 28:
                        // Documents and pen mode may change together, and pen mode can force the
                        // operation area hidden.
                        updateDocControls();
                        // 修正操作区域的显示
                        refreshChatVisibility();
                        break;
                    case 1001:
                        // Event 1001 reports a failure only when the shared camera flag is still
                        // off.
                        if (!SelectionState.getInstance().getCameraOpened()) {
                            showToast(R.string.camera_open_fail);
                        }
                        break;
                    case 1006:
                        // Code 1006 flips the operation area from outside, the same as tapping the
                        // content area.
                        toggleChatVisible();
                        break;
                    case 1008:
                        refreshChatVisibility();
                        break;
                    default:
                        break;
                }
            }
        };
        // Reacts only to code 0 with wParam 1, which calls onMediaConnected; every other code is
        // ignored.
        speechEventListener = new MessageListener() {
            @Override
            public void onMessage(boolean result, Message msg, int ret, int wParam, int lParam, int hParam, int llParam) {
                switch (ret) {
                    case 0:
                        boolean connected = (wParam == 1);
                        if (connected) {
                            onMediaConnected();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 会议消息和媒体消息的监听器.
     */
    private MessageListener confEventListener;
    /**
     * Both fields are declared without initializers, so the values assigned by the instance
     * initializer above are kept.
     */
    private MessageListener speechEventListener;

}
