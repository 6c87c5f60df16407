/*
 * Holds the meeting room's shared selection state: camera open and on flags, voice mode, the
 * bullet chat switch, the hardware encoding flag, an ordered map of selected users and one focused
 * user. It also lazily builds two static placeholder users, "all" with UserID 0 and "chairman"
 * with UserID 1, whose names come from string resources. Callers reach the single instance through
 * getInstance; reset turns the camera and bullet chat flags back on and clears the rest.
 */
package com.welrobex.meeting.session;

import com.welrobex.meeting.R;
import com.welrobex.meeting.manager.AppManager;
import com.rensabex.UserInfo;

import java.util.LinkedHashMap;

// 会场的选中状态
public class SelectionState {

    // 单例
    private static volatile SelectionState instance;

    /**
     * Second null check under the class lock so concurrent first calls make one instance.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            instance = new SelectionState();
        }
    }

    /**
     * Unlocked fast path once built; the volatile field publishes the object to other threads.
     */
    public static SelectionState getInstance()
    {
        if (instance == null)
        {
            createInstance();
        }

        return instance;
    }

    private SelectionState()
    {
        reset();
    }

    private static UserInfo allUser = null;
    /**
     * Created on first call and reused after; the first call needs the app context from AppManager
     * to read the name resource, and this method takes no lock.
     */
    public static UserInfo getAllUser() {
        if(allUser == null) {
            allUser = new UserInfo();
            allUser.setName(AppManager.getInstance().getAppContext().getResources().getString(R.string.all_person));
            allUser.UserID = 0;
        }

        return allUser;
    }

    private static UserInfo chairmanUser = null;
    /**
     * Same lazy build as getAllUser, with UserID 1 and the chairman name resource.
     */
    public static UserInfo getChairmanUser() {
        if(chairmanUser == null) {
            chairmanUser = new UserInfo();
            chairmanUser.setName(AppManager.getInstance().getAppContext().getResources().getString(R.string.chairman_person));
            chairmanUser.UserID = 1;
        }

        return chairmanUser;
    }

    public void reset() {
        // 摄像头是否打开成功
        cameraOpened = false;

        // 摄像头是否开启
        cameraOn = true;

        // 是否语音模式
        voiceMode = false;

        // 选中列表
        selectedUsers.clear();

        // 聚焦用户
        focusedUser = null;

        // 弹幕开关
        bulletChatOn = true;

        // 硬件编码标志
        hardEncode = false;
    }

    // 摄像头是否打开成功
    private boolean cameraOpened;
    public boolean getCameraOpened() { return cameraOpened; }
    public void setCameraOpened(boolean value) { cameraOpened = value; }

    // 选中列表
    private LinkedHashMap<Integer, UserInfo> selectedUsers = new LinkedHashMap<Integer, UserInfo>();
    public LinkedHashMap<Integer, UserInfo> getSelectedUsers() { return selectedUsers; }
    /**
     * Removing first moves an existing user to the end, since putting a key that is already in a
     * LinkedHashMap keeps its old position.
     */
    public void addSelectedUser(UserInfo user) {
        selectedUsers.remove(user.UserID);  // 放到末尾
        selectedUsers.put(user.UserID, user);
    }
    public void removeSelectedUser(int userId) {
        selectedUsers.remove(userId);
    }

    // 聚焦用户
    private UserInfo focusedUser;
    public UserInfo getFocusedUser() { return focusedUser; }
    public void setFocusedUser(UserInfo value) { focusedUser = value; }

    // 摄像头开启标志
    private boolean cameraOn;
    public boolean getCameraOn() { return cameraOn; }
    public void setCameraOn(boolean value) { cameraOn = value; }

    // 语音模式标志
    private boolean voiceMode = false;
    public boolean getVoiceMode() { return voiceMode; }
    public void setVoiceMode(boolean value) { voiceMode = value; }

    // 弹幕开关
    private boolean bulletChatOn = true;
    public boolean getBulletChatOn() { return bulletChatOn; }
    public void setBulletChatOn(boolean value) { bulletChatOn = value; }

    // 硬件编码标志
    private volatile boolean hardEncode;
    /**
     * The field is volatile, so a value set on one thread is seen by reads on other threads.
     */
    public boolean getHardEncode() { return hardEncode; }
    public void setHardEncode(boolean value) { hardEncode = value; }
}
