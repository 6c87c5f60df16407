/*
 * Holds which participants are selected and which one is focused, in the shared SelectionState,
 * and announces each change through ConferenceController.dispatchCallback with a numeric code.
 * Participant updates and removals both use code 1000. Voice-mode, camera and bullet-chat switches
 * each use their own code, and the first two also mark CameraSettings as needing a refresh.
 */
package com.welrobex.meeting.api;

import com.welrobex.meeting.R;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.SelectionState;
import com.rensabex.UserInfo;

/**
 * 参会人选中列表和聚焦状态管理
 *
 */

public class ParticipantManager {
    private static volatile ParticipantManager instance;
    private SelectionState userListState;
    /**
     * Caches the record_last string after its first lookup.
     */
    private String lastRecordLabel;

    private ParticipantManager() {
        userListState = SelectionState.getInstance();
    }

    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new ParticipantManager();
        }
    }

    /**
     * 获取一个ParticipantManager实例
     *
     * @return 返回一个ParticipantManager实例
     */
    public static ParticipantManager getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    public String getLastRecordText() {
        // The string is loaded once from app resources and reused, so it will not follow a locale
        // change while the process lives.
        if (lastRecordLabel == null) {
            lastRecordLabel = AppManager.getInstance().getAppContext().getResources().getString(R.string.record_last);
        }
        return lastRecordLabel;
    }

    public void updateUser(UserInfo userInfo) {
        // IDs 0 and 1 are never added to the selected list, but they can still become the focused
        // user.
        switch (userInfo.UserID) {
            case 0:
            case 1:
                break;
            default:
                // The selected list gets a new UserInfo carrying only the ID, the name and the
                // record label as sort letters. The caller's object itself becomes the focus.
                UserInfo groupUserInfo = new UserInfo();
                groupUserInfo.UserID = userInfo.UserID;
                groupUserInfo.UserName = userInfo.UserName;
                groupUserInfo.setSortLetters(getLastRecordText());
                userListState.addSelectedUser(groupUserInfo);
                break;
        }

        userListState.setFocusedUser(userInfo);

        ConferenceController.getInstance().dispatchCallback(1000);
    }

    public void removeUser(int userId) {
        // Focus is cleared only when it belongs to the removed ID. Every call still removes the ID
        // from the selected list and dispatches 1000.
        if (userListState.getFocusedUser() != null && userListState.getFocusedUser().UserID == userId) {
            userListState.setFocusedUser(null);
        }

        userListState.removeSelectedUser(userId);

        ConferenceController.getInstance().dispatchCallback(1000);
    }

    public void setVoiceMode(boolean options) {
        userListState.setVoiceMode(options);
        // The refresh flag is raised before the 1010 dispatch, so listeners reacting to the code
        // already see it set.
        CameraSettings.getInstance().setRefreshPending(true);
        ConferenceController.getInstance().dispatchCallback(1010);
    }

    public void setVideoEnabled(boolean options) {
        userListState.setCameraOn(options);
        CameraSettings.getInstance().setRefreshPending(true);
        ConferenceController.getInstance().dispatchCallback(1011);
    }

    public void setBulletChatOn(boolean options) {
        // Unlike the voice and camera switches, this one leaves CameraSettings untouched.
        userListState.setBulletChatOn(options);
        ConferenceController.getInstance().dispatchCallback(1013);
    }

}
