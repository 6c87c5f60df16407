package com.jalvavik.base;

/**
 * 界面辅助类型。
 */
public class ActivityHelper {

    /** 软键盘弹出/收起的监听，见 KenBaseActivity.setCallback */
    public interface KeyboardListener {
        void onKeyboardChanged(boolean isShowing);
    }
}
