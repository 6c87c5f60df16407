/*
 * Adds screen behaviour on top of BaseMeetActivity: the status bar and system UI follow the
 * orientation on create and on every configuration change, a guide overlay fades in once (tracked
 * by a stored flag) and fades out on tap, and a tick timer started when onLoggedIn gets false
 * hides the system UI after more than three idle ticks. The timer and a system UI visibility
 * listener share idleTicks, and the listener zeroes it whenever the UI shows again. One animating
 * flag guards both fades, so a tap during either fade is ignored.
 */
package com.welrobex.meeting.ui.immed;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.meetzhong.BaseMeetActivity;
import com.welrobex.meeting.ui.meetzhong2019.AccusationCallback;
import com.jalvavik.helper.TickCounter;

public abstract class BaseImmedMeetActivity extends BaseMeetActivity implements AccusationCallback {
    /**
     * Created at most once by startIdleTimer and stopped in onDestroy.
     */
    private TickCounter timer;
    /**
     * Incremented on each timer tick and reset to 0 by uiVisibilityListener, so it counts ticks
     * since the system UI was last shown.
     */
    private int idleTicks = 0;
    private FrameLayout rootLayout;
    private View guideView;

    /**
     * True for the length of either fade; the guide's click handler and hideGuide both check it,
     * so taps during a fade do nothing.
     */
    private boolean animating = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusBar();
    }

    @Override
    protected void onAudioPermissionGranted() {
        // rootLayout is only assigned here, so showGuide must not run before this callback.
        rootLayout = (FrameLayout) findView(R.id.flRoot);
        // The listener zeroes idleTicks when the system UI reappears, which restarts the idle
        // countdown.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null)
            timer.stop();
    }

    @Override
    protected void onLoggedIn(boolean success) {
        if (!success) {
            // Only a false result starts the timer; startIdleTimer ignores repeat calls once a
            // timer exists.
            startIdleTimer();
        }
    }

    protected void showGuide(){
        //首次进入时弹出功能引导
        if (PrefsStore.getInstance().getInt("ShowGuideImmedLeftSlideDoc") == 0) {
            // The flag is stored before the overlay is built, so the guide is shown at most once
            // for as long as the stored value stays 1.
            PrefsStore.getInstance().putInt("ShowGuideImmedLeftSlideDoc", 1);
            guideView = View.inflate(this, R.layout.layout_guide_immed_left_slide_doc, null);
            rootLayout.addView(guideView);
            // Fades from transparent to opaque over 400 ms; animating stays true until the fade
            // ends, so the overlay can't be dismissed mid-fade.
            Animation anim = new AlphaAnimation(0, 1);
            anim.setDuration(400);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            guideView.startAnimation(anim);
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!animating) {
                        hideGuide();
                    }
                }
            });
        }

    }

    private void hideGuide(){
        if(!animating) {
            if (guideView != null){
                // Mirror of the fade-in: opaque to transparent over 400 ms, started only when no
                // fade is running and the overlay exists.
                Animation anim=new AlphaAnimation(1,0);
                anim.setDuration(400);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        animating = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The view is removed only after the fade-out ends, and the reference is
                        // then cleared so a later hideGuide call does nothing.
                        animating = false;
                        if (guideView != null) {
                            rootLayout.removeView(guideView);
                        }
                        guideView = null;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                guideView.startAnimation(anim);
            }
        }
    }

    /**
     * 当前配置变更回调
     *
     * @param newConfig 当前的配置
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateStatusBar();
    }

    /**
     * 根据屏幕方向确定布局
     */
    private void updateStatusBar() {
        // Portrait shows both the status bar and the system UI; landscape hides only the status
        // bar, and the idle timer may later hide the system UI.
        if (isPortrait()) {
            enableStatusBar();
            showSystemUi(true);
        } else {
            setStatusBarVisible(false);
        }
    }

    private void startIdleTimer() {
        // Skipped when the activity isn't running or a timer already exists, so repeated false
        // login results don't stack timers.
        if (!isRunning || timer != null)
            return;

        timer = new TickCounter(true, 1000, this, new TickCounter.TickListener() {
            @Override
            public void onTick(int remaining) {
                idleTicks += 1;
                hideSystemUiIfIdle();
            }
        });

        timer.start();
    }

    /**
     * 计时次数超过3次时隐藏系统UI
     */
    private void hideSystemUiIfIdle() {
        // Hiding starts on the fourth tick after the last reset (idleTicks 4); in portrait
        // showSystemUi(false) has no effect, so only landscape hides.
        if (idleTicks > 3) {
            showSystemUi(false);
        }
    }

    /**
     * 设置系统UI的显示状态
     *
     * @param show 是否显示系统UI
     */
    private void showSystemUi(boolean show) {
        // 需要显示时，或当前为横屏时
        if (show || !isPortrait()) {
            // 仅适用于Android4.4及以上设备
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 显示时清除标志，否则全屏隐藏状态栏
                final int systemUi = show ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_FULLSCREEN;
                // 与当前系统UI设置不同时需要更新
                if (getWindow().getDecorView().getSystemUiVisibility() != systemUi) {
                    getWindow().getDecorView().setSystemUiVisibility(systemUi);
                }
            }
        }
    }

    /**
     * 系统UI变更监听器
     */
    private View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // Only a value exactly equal to FULLSCREEN keeps the count; any other value, including
            // FULLSCREEN combined with other flags, resets it.
            if (visibility != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                idleTicks = 0;
            }
        }
    };

    /**
     * Subclasses select the tab at the given index.
     */
    public abstract void selectTab(int position);
}
