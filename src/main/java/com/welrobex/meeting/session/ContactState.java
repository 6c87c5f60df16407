/*
 * Keeps one process-wide record of the signed-in user and the contact data the meeting screens
 * share: account and login details, display name, the online user list, the department list, the
 * user selection and a few connection flags. Lists are filled from arrays by the setters, which
 * also set each user's sort letter and sort the result, and the getters hand out the live lists.
 * The stale flags only record whether a list or name must be fetched again; nothing here fetches
 * them. reset restores the fields it names, and getLoginType caches its value in memory and in
 * preferences.
 */
package com.welrobex.meeting.session;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.util.DeviceUtils;
import com.welrobex.meeting.util.UserInfoSorter;
import com.rensabex.DepartmentInfo;
import com.rensabex.UserInfo;

import java.util.ArrayList;
import java.util.List;

// 联系人状态
public class ContactState {

    // 单例
    private static volatile ContactState instance;

    /**
     * Second null check under the class lock, so racing first calls still create only one
     * instance.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            instance = new ContactState();
        }
    }

    /**
     * The unlocked check keeps later calls off the lock; the volatile field publishes the
     * constructed object to other threads.
     */
    public static ContactState getInstance()
    {
        if (instance == null)
        {
            createInstance();
        }

        return instance;
    }

    private ContactState()
    {
        reset();
    }

    // 账号未设置标志
    private static final String unsetMarker = "111";

    /**
     * loginType, loggedInElsewhere and outgoingCallPending are not reset. A resolved login type survives
     * logout.
     */
    public void reset() {

        // 登录账号
        account = unsetMarker;

        // 是否已经登录
        loggedIn = false;

        // 登录用户名
        loginUserName = null;

        ///IM登录服务器地址
        loginServer = null;

        ///当前用户的显示名称
        displayName = null;

        // 显示名称是否需要重新获取
        displayNameStale = true;

        // 在线与会人员列表
        users.clear();

        // 成员列表是否需要重新获取
        usersStale = true;

        // 会议目录列表
        departments.clear();

        // 会议目录是否需要重新获取
        departmentsStale = true;

        // 会议被勾选人员
        selectedUsers.clear();

        // 是否需要保持IM连接
        imLinkNeeded = false;
    }

    // 登录类型
    private short loginType = -1;
    /**
     * The type is looked up in order: the cached field, then the saved preference, then a device
     * check. Once found, it is returned from the field on every later call.
     */
    public short getLoginType() {

        // -1 is the "not yet known" value, both for the field and for the saved preference.
        if(loginType != -1) {
            return loginType;
        }

        // 使用保存的类型
        loginType = (short) PrefsStore.getInstance().getPushType();
        // A saved type other than -1 is used as is and not written back.
        if(loginType != -1) {
            return loginType;
        }

        // 当前手机厂商决定的类型
        if(DeviceUtils.isHuawei()) {
            // Example: first call, nothing saved, device check true gives 1, which is then saved,
            // so the next process start reads 1 from preferences.
            loginType = 1;
        }
        else {
            loginType = 0;
        }

        // Persisted so that the choice made from the device check survives a restart.
        PrefsStore.getInstance().setPushType(loginType);

        return loginType;
    }

    // 登录账号
    private String account = unsetMarker;
    public String getAccount() { return account; }
    // 是否已经设置了账号
    public boolean hasAccount() {
        // Both null and the marker that reset writes count as no account, so hasAccount is false
        // right after reset.
        if(account == null || account.equals(unsetMarker)) {
            return false;
        }

        return true;
    }
    public void setAccount(String value) { account = value; }

    // 是否已经登录
    private boolean loggedIn = false;
    public boolean getLoggedIn() { return loggedIn; }
    public void setLoggedIn(boolean value) { loggedIn = value; }

    // 登录用户名
    private String loginUserName;
    public String getLoginUserName() { return loginUserName; }
    public void setLoginUserName(String value) {
        loginUserName = value;
    }

    ///IM登录服务器地址
    private String loginServer;
    public String getLoginServer() { return loginServer; }
    public void setLoginServer(String value)
    {
        loginServer = value;
    }
    ///当前用户的显示名称
    private String displayName;
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String value)
    {
        displayName = value;
    }
    // 显示名称是否需要重新获取
    private boolean displayNameStale = true;
    public boolean isDisplayNameStale() { return displayNameStale; }
    public void setDisplayNameStale(boolean value) { displayNameStale = value; }

    // 在线与会人员列表
    private List<UserInfo> users = new ArrayList<UserInfo>();
    public List<UserInfo> getUsers() { return users; }
    /**
     * Replaces the whole list; a null array leaves it empty and skips the sort.
     */
    public void setUsers(UserInfo[] value) {

        // The list object stays the same, so references taken from getUsers see the new contents.
        users.clear();

        if(value != null) {
            for(UserInfo user : value) {
                // Each user gets its sort letter from its display name before sorting, so the sort
                // works on fresh letters.
                fillDisplayName(user);
                users.add(user);
            }

            UserInfoSorter.sortUserList(users, 2);
        }
    }
    /**
     * Only sets the sort letter from the user's existing display name; the name itself is not
     * changed.
     */
    private void fillDisplayName(UserInfo user) {
        String name = user.displayName;

        UserInfoUtil.setSortLetter(user, name);
    }
    // 成员列表是否需要重新获取
    private boolean usersStale = true;
    public boolean isUsersStale() { return usersStale; }
    public void setUsersStale(boolean value) { usersStale = value; }

    // 会议目录列表
    private List<DepartmentInfo> departments = new ArrayList<DepartmentInfo>();
    public List<DepartmentInfo> getDepartments() { return departments; }
    public void setDepartments(DepartmentInfo[] value) {
        departments.clear();

        if(value != null) {
            for(DepartmentInfo department : value) {

                departments.add(department);
            }
        }
    }

    // 会议目录是否需要重新获取
    private boolean departmentsStale = true;
    public boolean isDepartmentsStale() { return departmentsStale; }
    public void setDepartmentsStale(boolean value) { departmentsStale = value; }

    // 会议被勾选人员
    private List<UserInfo> selectedUsers = new ArrayList<>();
    public List<UserInfo> getSelectedUsers() { return selectedUsers; }
    /**
     * Same fill, sort-letter and sort steps as setUsers, applied to the selection list.
     */
    public void setSelectedUsers(UserInfo[] value) {

        selectedUsers.clear();

        if(value != null) {
            for(UserInfo user : value) {
                fillDisplayName(user);
                selectedUsers.add(user);
            }

            UserInfoSorter.sortUserList(selectedUsers, 2);
        }
    }
    /**
     * Empties the selection list but leaves the users' isSelect flags as they are.
     */
    public void clearSelectedUsers() {selectedUsers.clear();}
    /**
     * Clears isSelect on each selected user but keeps them in the list; call it before
     * clearSelectedUsers if both are wanted.
     */
    public void clearSelection(){
        for(UserInfo user : selectedUsers) {
            user.isSelect = false;
        }
    }

    // 是否需要保持IM连接
    private boolean imLinkNeeded = false;
    public boolean getImLinkNeeded() { return imLinkNeeded; }
    public void setImLinkNeeded(boolean value) { imLinkNeeded = value; }

    // 是否已在其他设备登录
    private boolean loggedInElsewhere = false;
    public boolean getLoggedInElsewhere() { return loggedInElsewhere; }
    public void setLoggedInElsewhere(boolean value) { loggedInElsewhere = value; }

    // 呼出等待标志
    private boolean outgoingCallPending = false;
    public boolean getOutgoingCallPending() { return outgoingCallPending; }
    public void setOutgoingCallPending(boolean value) { outgoingCallPending = value; }
}
