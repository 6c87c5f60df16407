/*
 * Keeps app-wide session state in one lazily created instance. The web URL, the web URL address,
 * the system value, a version string and the login data are cached in fields and persisted in
 * PrefsStore; each getter reads storage only while its field is null, and login data is stored as
 * Gson JSON encrypted with AesCipher. Users, departments, conferences, contacts and the selected
 * users live only in memory, and reset clears most of these. Static helpers build a department
 * tree from flat department and user lists and search it, and the weekly cycle items 1 to 7 are
 * built from string resources through the context that AppManager supplies.
 */
package com.welrobex.meeting.session;

import android.content.Context;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.entity.DeptUserInfoItem;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.SystemValueBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.jalvavik.crypto.AesCipher;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.GsonFactory;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 统筹App有关信息的管理类
 */
public class SessionManager {

    public static boolean enabled;

    public static boolean active;

    /** 微信返回信息 */
    public static BaseResp wxResponse;


    private static volatile SessionManager instance;

    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
    }

    /**
     * 单件类
     *
     * @return
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * 会话信息
     */
    private SessionManager() {
        // Passes false so startup leaves stored preferences alone and a saved login can still be
        // read back by getLoginBean.
        reset(false);
    }

    /**
     * With online true, the stored login and two update keys are also removed from PrefsStore.
     * Fields not set here, such as mode, allUsers, the department data and the cached stored
     * strings, keep their values.
     */
    public void reset(boolean online) {
        loggedIn = false;
        loginBean = null;
        if (online) {
            PrefsStore.getInstance().remove(STORE_LOGIN_BEAN);
            PrefsStore.getInstance().remove("bannerUptdate");
            PrefsStore.getInstance().remove("buttonUpdate");
        }
        userInfo = null;
        loaded = false;
        userList = null;
        selectedUsers.clear();
        confList = null;
        confsLoaded = false;
        communicaUsers = null;
        // After a reset the contact list is marked as needing a refresh.
        needRefresh = true;
        counter = 0;
    }

    private int mode;

    /**
     * 模式
     *
     * @return
     */
    public int getMode() {
        return mode;
    }

    /**
     * 设置模式
     *
     * @param mode
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    private static final String STORE_WEB_URL = "WebUrl";
    private String webUrl;

    public String getWebUrl() {
        // A null field means not yet read; once set, even to the empty string, the stored value is
        // not read again.
        if (webUrl != null) {
            return webUrl;
        }
        webUrl = PrefsStore.getInstance().getString(STORE_WEB_URL);
        return webUrl;
    }

    public void setWebUrl(String val) {
        // Null is stored as the empty string. Comparing against the current value skips the write
        // when nothing changed: with "a" stored, setWebUrl("a") writes nothing.
        if (val == null) val = "";

        if (!TextUtils.equals(val, getWebUrl())) {
            this.webUrl = val;
            PrefsStore.getInstance().putString(STORE_WEB_URL, val);
        }
    }

    private static final String STORE_KEY_WEB_URL_ADDRESS = "WebUrlAddress";
    private String webUrlAddress;

    public String getWebUrlAddress() {
        if (webUrlAddress != null) {
            return webUrlAddress;
        }

        webUrlAddress = PrefsStore.getInstance().getString(STORE_KEY_WEB_URL_ADDRESS);
        return webUrlAddress;
    }

    public void setWebUrlAddress(String val) {
        // Same pattern as setWebUrl: null becomes the empty string, and an unchanged value is not
        // written.
        if (val == null) val = "";

        if (!TextUtils.equals(val, getWebUrlAddress())) {
            this.webUrlAddress = val;
            PrefsStore.getInstance().putString(STORE_KEY_WEB_URL_ADDRESS, val);
        }
    }

    private static final String STORE_SYSTEM_VALUE_BEAN = "SystemValueBean";
    private SystemValueBean systemValue;

    public void setSystemValue(SystemValueBean value) {
        this.systemValue = value;
        // A null bean is stored as the empty string, which getSystemValue treats as absent.
        String js = (value != null) ? GsonFactory.gson.toJson(value) : "";
        PrefsStore.getInstance().putString(STORE_SYSTEM_VALUE_BEAN, js);
    }

    public SystemValueBean getSystemValue() {
        if (this.systemValue != null) {
            return this.systemValue;
        }

        String json = PrefsStore.getInstance().getString(STORE_SYSTEM_VALUE_BEAN);
        // Nothing stored, or the empty string written for null, gives null without parsing.
        if (TextUtils.isEmpty(json)) return null;

        try {
            this.systemValue = GsonFactory.gson.fromJson(json, SystemValueBean.class);
        } catch (Exception ex) {
            // On a parse failure the field stays null, so null is returned and the next call tries
            // to parse again.
            ThrowableExtension.printStackTrace(ex);
        }
        return this.systemValue;
    }


    private static final String STORE_KEY_DS_SZ_VER = "DsSzVer";
    private String dsSzVer;

    public String getDsSzVer() {
        if (dsSzVer != null) {
            return dsSzVer;
        }
        dsSzVer = PrefsStore.getInstance().getString(STORE_KEY_DS_SZ_VER);
        return dsSzVer;
    }

    public void setDsSzVer(String val) {
        // Same pattern as setWebUrl for this key.
        if (val == null) val = "";

        if (!TextUtils.equals(val, getDsSzVer())) {
            this.dsSzVer = val;
            PrefsStore.getInstance().putString(STORE_KEY_DS_SZ_VER, val);
        }
    }

    /**
     * 清除会话和系统信息
     */
    public void clearSession() {
        // reset(true) runs first to drop the in-memory session and the stored login; the setters
        // then overwrite the URL keys and the system value with empty strings.
        reset(true);
        setWebUrl(null);
        setWebUrlAddress(null);
        setSystemValue(null);
    }


    /** 最后使用的Tag */
    private String lastTag;

    /**
     * 得到最后使用的Tag
     *
     * @return
     */
    public String getLastTag() {
        return lastTag;
    }

    /**
     * 设置最后使用的Tag
     *
     * @param lastTag
     */
    public void setLastTag(String lastTag) {
        this.lastTag = lastTag;
    }

    /** 是否已登入 */
    private boolean loggedIn;

    /**
     * 是否已登入
     *
     * @return
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * 设定登入状态
     *
     * @param loggedIn
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    static final String STORE_LOGIN_BEAN = "LoginBean";

    // 加密登录数据所用的密钥
    private static final String CEK = "<ENCRYPTION_KEY>";

    /** 登录数据 */
    private LoginBean loginBean;

    public void setLoginBean(LoginBean bean) {
        this.loginBean = bean;
        String js = GsonFactory.gson.toJson(bean);
        // The JSON is encrypted before storage, so only an AesCipher built with the same key can
        // read it back in getLoginBean.
        String cipher = new AesCipher(CEK).encrypt(js);
        PrefsStore.getInstance().putString(STORE_LOGIN_BEAN, cipher);
    }

    public LoginBean getLoginBean() {
        if (this.loginBean != null) {
            return this.loginBean;
        }

        // The stored copy is used only when no bean is held in memory, as after a restart.
        String cipher = PrefsStore.getInstance().getString(STORE_LOGIN_BEAN);
        if (TextUtils.isEmpty(cipher)) return null;

        try {
            String json = new AesCipher(CEK).decrypt(cipher);
            this.loginBean = GsonFactory.gson.fromJson(json, LoginBean.class);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
        return this.loginBean;
    }

    /**
     * 获得令牌
     *
     * @return
     */
    public String getToken() {
        LoginBean loginBean = getLoginBean();
        // getLoginBean is used rather than the field, so the token is available from storage
        // before any bean is set in memory.
        return (loginBean != null) ? loginBean.getToken() : null;
    }

    /**
     * 获得当前登入用户UID
     *
     * @return
     */
    public String getUid() {
        LoginBean loginBean = getLoginBean();
        return (loginBean != null) ? loginBean.getUid() : null;
    }

    /**
     * 设置当前登入用户UID
     *
     * @param uid
     */
    public void setUid(String uid) {
        LoginBean loginBean = getLoginBean();
        // Does nothing while no login exists; otherwise the whole bean is encrypted and stored
        // again with the new uid.
        if (loginBean != null) {
            loginBean.setUid(uid);
            setLoginBean(loginBean);
        }
    }


    /** 用户信息 */
    private UserInfoBean userInfo;

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }


    private boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** 用户列表 */
    private List<UserInfoBean> userList;

    public List<UserInfoBean> getNewUsers() {
        return userList;
    }

    public void setNewUsers(List<UserInfoBean> userList) {
        this.userList = userList;
    }

    /** 所有用户列表 */
    private List<UserInfoBean> allUsers;

    public List<UserInfoBean> getAllUsers() {
        return allUsers;
    }

    public void setAllUsers(List<UserInfoBean> users) {
        allUsers = users;
    }

    public void addAllUsers(List<UserInfoBean> users) {
        // Creates the list on first use; users must be non-null, since addAll is called on it
        // directly.
        if (allUsers == null) {
            allUsers = new ArrayList<UserInfoBean>();
        }
        allUsers.addAll(users);
    }


    /** 是否已读取部门数据 */
    private boolean deptsLoaded;

    public boolean isDeptsLoaded() {
        return deptsLoaded;
    }

    public void setDeptsLoaded(boolean deptsLoaded) {
        this.deptsLoaded = deptsLoaded;
        // Only true also marks the tree ready; passing false leaves treeReady unchanged.
        if (deptsLoaded) {
            setTreeReady(true);
        }
    }

    private int deptCount;

    public int getDeptCount() {
        return deptCount;
    }

    public void setDeptCount(int deptCount) {
        this.deptCount = deptCount;
    }

    /** 部门列表 */
    private List<DeptInfoBean> deptList;

    public List<DeptInfoBean> getDeptList() {
        return deptList;
    }

    public void setDeptList(List<DeptInfoBean> deptList) {
        this.deptList = deptList;
    }

    // 部门改变
    private boolean deptsChanged;

    public boolean isDeptsChanged() {
        return deptsChanged;
    }

    public void setDeptsChanged(boolean deptsChanged) {
        this.deptsChanged = deptsChanged;
        // As with setDeptsLoaded, only true touches treeReady.
        if (deptsChanged) {
            setTreeReady(true);
        }
    }

    /** 部门树。包含部门和用户。 */
    private List<DeptUserInfoItem> deptTree;

    public List<DeptUserInfoItem> getDeptTree() {
        return deptTree;
    }

    /**
     * 由部门表和用户表更新部门树
     */
    public void updateDeptTree(List<DeptInfoBean> deptList, List<UserInfoBean> userList) {
        // Replaces the whole tree; deptList must be non-null, because buildDeptTreeItems iterates
        // it directly.
        this.deptTree = buildDeptTreeItems(deptList, userList);
    }

    // 部门树是否已建立好
    private boolean treeReady;

    public boolean isTreeReady() {
        return treeReady;
    }

    public void setTreeReady(boolean treeReady) {
        this.treeReady = treeReady;
    }


    /**
     * 标记应该刷新各个画面上的数据。
     */
    public void onAccountChanged() {
        // 用户相关
        setLoaded(true);
        // 会议相关界面
        setConfsLoaded(true);
    }


    /** 已选择的用户集 */
    private LinkedHashMap<String, UserInfoBean> selectedUsers = new LinkedHashMap<String, UserInfoBean>();

    public LinkedHashMap<String, UserInfoBean> getSelectedUsers() {
        return selectedUsers;
    }

    public void clearSelectedUsers() {
        selectedUsers.clear();
    }

    /**
     * 获得已选用户列表
     *
     * @return
     */
    public ArrayList<UserInfoBean> getSelectedUserList() {
        ArrayList<UserInfoBean> list = new ArrayList<UserInfoBean>();
        // Builds a new list each call in the map's insertion order, which is the order in which
        // users were first selected.
        for (String userId : selectedUsers.keySet()) {
            list.add(selectedUsers.get(userId));
        }
        return list;
    }

    /**
     * 记录已选用户
     *
     * @param users
     */
    public void setSelectedUsers(List<UserInfoBean> users) {
        selectedUsers.clear();
        if (users != null) {
            for (UserInfoBean user : users) {
                // Keyed by user id: a second bean with the same id replaces the first but keeps
                // the first one's position.
                selectedUsers.put(user.getUserId(), user);
            }
        }
    }

    /**
     * 更新已选用户
     *
     * @param bean
     * @param selected
     */
    public void updateSelectedUser(UserInfoBean bean, boolean selected) {
        if (selected) {
            selectedUsers.put(bean.getUserId(), bean);
        } else {
            selectedUsers.remove(bean.getUserId());
        }
    }




    /** 周期项目列表。 */
    private List<TypeItem> cycleItems;

    public List<TypeItem> getCycleItems() {
        // Built once and cached; after clearCycleItems the next call rebuilds the items from the
        // string resources. Item i sits at index i-1.
        if (cycleItems == null) {
            Context context = AppManager.getInstance().getAppContext();
            cycleItems = new ArrayList<TypeItem>();
            cycleItems.add(new TypeItem(context.getString(R.string.cycle_1), (byte) 1));
            cycleItems.add(new TypeItem(context.getString(R.string.cycle_2), (byte) 2));
            cycleItems.add(new TypeItem(context.getString(R.string.cycle_3), (byte) 3));
            cycleItems.add(new TypeItem(context.getString(R.string.cycle_4), (byte) 4));
            cycleItems.add(new TypeItem(context.getString(R.string.cycle_5), (byte) 5));
            cycleItems.add(new TypeItem(context.getString(R.string.cycle_6), (byte) 6));
            cycleItems.add(new TypeItem(context.getString(R.string.cycle_7), (byte) 7));
        }
        return cycleItems;
    }

    public void clearCycleItems() {
        cycleItems = null;
    }

    public TypeItem getCycleItem(int type) {
        // Type 3 maps to index 2, the item with type 3; 0 or 8 gives null.
        return (type < 1 || type > 7) ? null : getCycleItems().get(type - 1);
    }

    /**
     * 从字符串中得到周期列表
     *
     * @param str
     * @return
     */
    public ArrayList<TypeItem> parseCycleItems(String str) {
        ArrayList<TypeItem> list = new ArrayList<TypeItem>();
        if (!TextUtils.isEmpty(str)) {
            List<TypeItem> items = getCycleItems();

            // For "1,3,x,9", items 1 and 3 are returned in input order; "x" fails parsing and is
            // logged and skipped, and 9 matches no item and is dropped. Repeats are kept, so "2,2"
            // gives two entries.
            String[] arrays = str.split(",");
            for (String array : arrays) {
                byte type;
                try {
                    type = Byte.parseByte(array);
                } catch (Exception ex) {
                    ThrowableExtension.printStackTrace(ex);
                    continue;
                }
                for (TypeItem item : items) {
                    if (item.getType() == type) {
                        list.add(item);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * 由周期列表转成字符串
     *
     * @param list
     * @return
     */
    public String joinCycleItems(List<TypeItem> list) {
        StringBuilder sb = new StringBuilder();
        // The reverse of parseCycleItems; list must be non-null. Items 1 and 3 give "1,3", and an
        // empty list gives the empty string.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TypeItem item = list.get(i);
            if (i != 0) {
                sb.append(",");
            }
            sb.append(item.getType());
        }
        return sb.toString();
    }


    /**
     * 描述周期列表
     *
     * @param list
     * @return
     */
    public String describeCycles(List<TypeItem> list) {
        String str;
        if (list != null && list.size() > 0) {
            // Only the count is checked: any seven entries, repeats included, give the every-day
            // text. Otherwise the names are joined with ", ".
            if (list.size() == 7) {
                str = AppManager.getInstance().getAppContext().getString(R.string.every_day);
            } else {
                StringBuilder sb = new StringBuilder();
                boolean first = true;
                for (TypeItem item : list) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(", ");
                    }
                    sb.append(item.getName());
                }
                str = sb.toString();
            }
        } else {
            // A null or empty list gives the none text.
            str = AppManager.getInstance().getAppContext().getString(R.string.have_not);
        }
        return str;
    }

    /**
     * 描述周期
     *
     * @param item
     * @return
     */
    public String describeCycleItem(TypeItem item) {
        // A non-null item fills its name into the weekly format string; null gives the none text.
        return (item != null) ? AppManager.getInstance().getAppContext().getString(R.string.every_week_what, item.getName())
                : AppManager.getInstance().getAppContext().getString(R.string.have_not);
    }



    /** 会议列表 */
    private List<ConfInfoBean> confList;
    private boolean confsLoaded;

    /**
     * 得到会议列表
     *
     * @return
     */
    public List<ConfInfoBean> getConfList() {
        return confList;
    }

    public void setConfList(List<ConfInfoBean> confList) {
        this.confList = confList;
    }

    public boolean isConfsLoaded() {
        return confsLoaded;
    }

    public void setConfsLoaded(boolean confsLoaded) {
        this.confsLoaded = confsLoaded;
    }


    /** 通讯录列表 */
    private List<UserInfoBean> communicaUsers;

    public List<UserInfoBean> getContacts() {
        return communicaUsers;
    }

    public void setContacts(List<UserInfoBean> communicaUsers) {
        this.communicaUsers = communicaUsers;
    }

    public void addContacts(List<UserInfoBean> users) {
        if (communicaUsers == null) {
            // Created as a LinkedList the first time; users must be non-null.
            communicaUsers = new LinkedList<UserInfoBean>();
        }
        communicaUsers.addAll(users);
    }

    /** 通讯录列表的用户是否需要更新 */
    private boolean needRefresh;

    public boolean isContactsDirty() {
        return needRefresh;
    }

    public void setContactsDirty(boolean b) {
        this.needRefresh = b;
    }

    // 原本调用setRefreshCommunicaAllUsers的地方，现在只记录日志，不刷新整个列表
    public void logRefreshWarning(boolean refreshComAlluser) {
        LogUtils.warn("\u539f\u672c\u8c03\u7528setRefreshCommunicaAllUsers\u7684\u5730\u65b9\uff0c\u6539\u6210\u81ea\u5df1\u66f4\u65b0\u6570\u636e\uff0c\u4e0d\u5237\u65b0\u6574\u4e2a\u5217\u8868");
    }


    /** 计数器。 */
    private int counter;

    /**
     * Stored in the counter field, which reset sets back to 0.
     */
    public int getContactsPage() {
        return counter;
    }

    public void setContactsPage(int counter) {
        this.counter = counter;
    }




    /**
     * 将List转成Tree格式
     *
     * @param deptList
     * @param userList
     * @return
     */
    public static List<DeptUserInfoItem> buildDeptTreeItems(List<DeptInfoBean> deptList, List<UserInfoBean> userList) {
        // Departments are keyed by id in list order; a repeated id replaces the earlier node.
        LinkedHashMap<String, DeptUserInfoItem> deptMap = new LinkedHashMap<String, DeptUserInfoItem>();
        for (DeptInfoBean dept : deptList) {
            DeptUserInfoItem deptItem = new DeptUserInfoItem(dept);
            deptMap.put(dept.getDeptId(), deptItem);
        }

        List<DeptUserInfoItem> users = new ArrayList<DeptUserInfoItem>();
        if (userList != null) {
            for (UserInfoBean userInfoBean : userList) {
                DeptUserInfoItem userInfoItem = new DeptUserInfoItem(userInfoBean);
                // A user goes under the department whose id equals its dpId; a user with no
                // matching department becomes a top-level entry.
                DeptUserInfoItem deptInfoItem = deptMap.get(userInfoBean.getDpId());
                if (deptInfoItem == null) {
                    users.add(userInfoItem);
                } else {
                    deptInfoItem.addChild(userInfoItem);
                }
            }
        }

        // Departments are linked only after all of them are in the map, so a child may come before
        // its parent in deptList. A department whose parent id is not in the map becomes a root.
        // Example: A (parent 0), B (parent A) and user u (dpId B) give roots [A], A's children [B]
        // and B's children [u]. Because users are attached first, they come before sub-departments
        // in each child list, and unplaced users come before root departments.
        for (String key : deptMap.keySet()) {
            DeptUserInfoItem deptInfoItem = deptMap.get(key);
            DeptUserInfoItem fItem = deptMap.get(deptInfoItem.getParentDpId());
            if (fItem == null) {
                users.add(deptInfoItem);
            } else {
                fItem.addChild(deptInfoItem);
            }
        }

        return users;
    }

    /**
     * 查找当前部门
     *
     * @param items
     * @param deptId
     * @return
     */
    public static DeptUserInfoItem findDeptById(List<DeptUserInfoItem> items, String deptId) {
        // Depth-first in list order. Items with no department bean, the user nodes, are skipped
        // and not searched.
        if (items != null) {
            for (DeptUserInfoItem item : items) {
                DeptInfoBean dept = item.getDeptInfoBean();
                if (dept == null) continue;

                if (TextUtils.equals(dept.getDeptId(), deptId)) {
                    return item;
                }

                DeptUserInfoItem childItem = findDeptById(item.getChilds(), deptId);
                if (childItem != null) {
                    return childItem;
                }
            }
        }
        return null;
    }

    /**
     * 查找某用户所属部门
     *
     * @param deptItem 要开始搜索的部门节点
     * @param userId
     * @return
     */
    public static DeptUserInfoItem findDeptByUserId(DeptUserInfoItem deptItem, String userId) {
        // A user node returns the department that directly holds it. Sub-departments are searched
        // in child order, so the first match in depth-first order wins. A child with no department
        // bean is taken to hold a user bean.
        if (deptItem.getDeptInfoBean() == null
                || deptItem.getChilds() == null) return null;

        for (DeptUserInfoItem item : deptItem.getChilds()) {
            DeptInfoBean dept = item.getDeptInfoBean();
            if (dept != null) {
                // 部门节点
                DeptUserInfoItem findItem = findDeptByUserId(item, userId);
                if (findItem != null) {
                    return findItem;
                }
            } else {
                // 用户节点
                UserInfoBean user = item.getUserInfoBean();
                if (TextUtils.equals(user.getUserId(), userId)) {
                    return deptItem;
                }
            }
        }
        return null;
    }

    /**
     * 寻找当前部门节点
     *
     * @param parentItem 父节点
     * @param deptId     当前部门ID
     * @return
     */
    public static DeptUserInfoItem findDeptItemById(DeptUserInfoItem parentItem, String deptId) {
        DeptInfoBean dept = parentItem.getDeptInfoBean();
        // A user node never matches; the node itself is tested before its children.
        if (dept == null) return null;

        if (TextUtils.equals(dept.getDeptId(), deptId)) {
            return parentItem;
        }

        DeptUserInfoItem deptItem = null;
        List<DeptUserInfoItem> childs = parentItem.getChilds();
        if (childs != null) {
            for (DeptUserInfoItem item : childs) {
                deptItem = findDeptItemById(item, deptId);
                if (deptItem != null) {
                    break;
                }
            }
        }
        return deptItem;
    }

    /**
     * 得到指定部门及其子部门下的所有用户
     *
     * @param deptUserItem
     * @param users
     */
    public static void collectUsers(DeptUserInfoItem deptUserItem, List<UserInfoBean> users) {
        // User leaves are added in depth-first order; users must be non-null.
        if (deptUserItem.getUserInfoBean() != null) {
            users.add(deptUserItem.getUserInfoBean());
        } else {
            if (deptUserItem.getChilds() != null) {
                for (DeptUserInfoItem item : deptUserItem.getChilds()) {
                    collectUsers(item, users);
                }
            }
        }
    }


    /**
     * 得到当前部门的名称
     * 只看上级节点，不需要搜索下级节点。
     *
     * @param deptTree 部门树
     * @param deptId  当前部门
     * @return
     */
    public static String getDeptPath(DeptUserInfoItem deptTree, String deptId) {
        // Builds at most "parent-current". Example: root "1" with child "10" Sales, and "11" East
        // under "10": deptId "11" gives "Sales-East", deptId "10" gives "Sales" because the "1"
        // parent is left out, and an unknown id gives the empty string.
        DeptUserInfoItem curDept = findDeptItemById(deptTree, deptId);
        DeptUserInfoItem parentDept = null;
        if (curDept != null && curDept.getParentDpId() != null) {
            parentDept = findDeptItemById(deptTree, curDept.getParentDpId());
        }

        StringBuilder sb = new StringBuilder();
        // 部门ID为"1"的节点不显示名称
        if (parentDept != null && !TextUtils.equals("1", parentDept.getDeptInfoBean().getDeptId())) {
            // parentDept always has a department bean here, since findDeptItemById only returns
            // department nodes.
            sb.append(parentDept.getName());
        }
        if (curDept != null && !TextUtils.equals("1", curDept.getDeptInfoBean().getDeptId())) {
            if (sb.length() > 0) {
                sb.append("-");
            }
            sb.append(curDept.getName());
        }
        return sb.toString();
    }


    /**
     * 从用户列表找出某用户
     *
     * @param users
     * @param userId
     * @return
     */
    public static UserInfoBean findUserById(List<UserInfoBean> users, String userId) {
        // users must be non-null; returns the first user with a matching id, or null.
        for (UserInfoBean user : users) {
            if (TextUtils.equals(user.getUserId(), userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * 从会议列表找到某会议
     *
     * @param confList
     * @param confId
     * @return
     */
    public static ConfInfoBean findConfById(List<ConfInfoBean> confList, String confId) {
        // A null list returns null instead of failing.
        if (confList != null) {
            for (ConfInfoBean conf : confList) {
                if (TextUtils.equals(conf.getConfId(), confId)) {
                    return conf;
                }
            }
        }
        return null;
    }


    /**
     * 地址是否以"20."开头
     *
     * @return
     */
    public static boolean isLanAddress(String addr) {
        return addr != null && addr.indexOf("20.") == 0;
    }

    public static String describeSignInType(Context context, String type) {
        String ddh;
        if (type == null) {
            ddh = context.getString(R.string.have_not);
        } else {
            // "1" and "2" each have their own text; any other value, like null, gives the none
            // text.
            switch (type) {
                case "1":
                    ddh = context.getString(R.string.sign_in_type_write);
                    break;
                case "2":
                    ddh = context.getString(R.string.sign_in_type_face);
                    break;
                default:
                    ddh = context.getString(R.string.have_not);
                    break;
            }
        }
        return ddh;
    }
}
