/*
 * Keeps one process-wide copy of the client's view of a meeting session: the conference list, the
 * participants with each multi-camera user split into one entry per device, the ordered set of
 * users whose video is shown, call and meeting mode values, chat history and assorted flags.
 * Server data enters through setConferences, setUsers and updateUser. The video order is rebuilt
 * by refreshVideoUsers and rearranged by the move, swap and sequence methods. User ids come in
 * blocks of eight, and a device's id is the group base plus its device index. selfUserId should be
 * set before users arrive, because self detection compares against it.
 */
package com.welrobex.meeting.session;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.util.TextUtil;
import com.rensabex.ConferenceInfo;
import com.rensabex.ConferenceLicense;
import com.rensabex.InvUserItem;
import com.rensabex.UserInfo;
import com.jalvavik.display.LogUtils;
import com.sorting.SortUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class MeetingState {
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed object once
     * createInstance has published it.
     */
    private static volatile MeetingState instance;
    public static final String HEADER_SYMBOL = "#";

    /**
     * Synchronized and re-checks for null, so concurrent first callers of getInstance create only
     * one instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new MeetingState();
        }
    }

    public static MeetingState getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so the lists cleared here already exist; both reset
     * methods run so the object starts from the same defaults it returns to later.
     */
    private MeetingState() {
        reset();
        resetState();
    }

    private String charset = "gb2312";

    public String getCharset() {

        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    // 所有会议
    private List<ConferenceInfo> conferences = new ArrayList<ConferenceInfo>();

    /**
     * Starts true, and reset() sets it back to true; only setConferencesLoaded changes it
     * otherwise.
     */
    private boolean conferencesLoaded = true;

    // 当前正在进行的会议是哪个
    private ConferenceInfo currentConference;

    /**
     * Clears only the conference-related fields; per-session state is cleared separately by
     * resetState.
     */
    public void reset() {
        conferences.clear();
        conferencesLoaded = true;
        currentConference = null;
    }

    /**
     * Returns the live list, so callers see later changes made by setConferences.
     */
    public List<ConferenceInfo> getConferences() {
        return conferences;
    }

    /**
     * Replaces the contents in place, so references obtained earlier from getConferences see the
     * new data. A null array leaves the list empty. Each entry gets its header and charType before
     * the sort runs.
     */
    public void setConferences(ConferenceInfo[] conferencesData) {
        conferences.clear();
        if (conferencesData != null) {
            for (ConferenceInfo conf : conferencesData) {
                assignSortHeader(conf);
                conferences.add(conf);
            }
            // A failure during sorting is printed and swallowed, and the list keeps whatever order
            // the sort had reached.
            try {
                Collections.sort(conferences, new Comparator<ConferenceInfo>() {

                    @Override
                    public int compare(ConferenceInfo lhs,
                            ConferenceInfo rhs) {
                        return SortUtil.compareConferences(lhs, rhs);
                    }
                });
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Derives the sort key from ConfName. Empty or blank names get charType -1 and header "#".
     * Otherwise the first character of the trimmed name sets charType (digit 0, Chinese 2, upper
     * case 3, lower case 4, anything else -1), and TextUtil.getFirstLetter supplies the header.
     * For "  meeting" the first character is "m", which gives charType 4.
     */
    private void assignSortHeader(ConferenceInfo user) {
        final String name = user.ConfName;
        // 按名字排
        if (TextUtils.isEmpty(name)) {
            user.charType = -1;
            user.setHeader(MeetingState.HEADER_SYMBOL);
        } else {
            final String trimName = name.trim();
            if (TextUtils.isEmpty(trimName)) {
                user.charType = -1;
                user.setHeader(MeetingState.HEADER_SYMBOL);
            } else {
                final String first = trimName.substring(0, 1);
                user.firstChar = first;
                if (TextUtil.isDigitOnly(first)) {
                    user.charType = 0;
                } else if (TextUtil.isLowerCaseOnly(first)) {
                    user.charType = 4;
                } else if (TextUtil.isUpperCaseOnly(first)) {
                    user.charType = 3;
                } else if (TextUtil.isChineseOnly(first)) {
                    user.charType = 2;
                } else {
                    user.charType = -1;
                }
                // 首字母
                String letter = TextUtil.getFirstLetter(first);
                user.setHeader(letter);
            }
        }
    }

    public boolean isConferencesLoaded() {
        return conferencesLoaded;
    }

    public void setConferencesLoaded(boolean conferencesLoaded) {
        this.conferencesLoaded = conferencesLoaded;
    }

    /**
     * Linear search that returns the first conference with that ConfID, or null if none matches.
     */
    public ConferenceInfo findConferenceById(int id) {
        ConferenceInfo conference = null;
        for (ConferenceInfo e : conferences) {
            if (e.ConfID == id) {
                conference = e;
                break;
            }
        }
        return conference;
    }

    /**
     * Static form of the same search over a raw array; a null array yields null.
     */
    public static ConferenceInfo findConferenceInArray(
            ConferenceInfo[] conferencesData, int id) {
        ConferenceInfo conference = null;
        if (conferencesData != null) {
            for (ConferenceInfo e : conferencesData) {
                if (e.ConfID == id) {
                    conference = e;
                    break;
                }
            }
        }
        return conference;
    }

    public ConferenceInfo getCurrentConference() {
        return currentConference;
    }

    public void setCurrentConference(ConferenceInfo currentConference) {
        this.currentConference = currentConference;
    }

    private boolean connected;
    private ConferenceLicense license;
    private int selfUserId;
    private long dbUserId;

    /**
     * Holds the split per-device entries, with self placed at index 0 by setUsers; getUsers
     * returns this same list rather than a copy.
     */
    private List<UserInfo> users = new ArrayList<UserInfo>();
    private UserInfo selfUser;
    private boolean leaderGranted;
    private int episodeRight;
    private boolean interposing;
    private boolean onlineRecording;
    private boolean recordAllowed;
    private boolean privateChatAllowed;
    private boolean publicChatAllowed;
    private boolean roomLocked;
    private boolean freeMode;
    private String currentTitle;
    private int fullVideoId;//全屏视频用户
    private int unreadChatCount;
    // 正在播放的音效
    private int soundEffect = -1;

    private boolean inMeetControl;//是否在会议控制页面
    private int audioMode;
    private int videoMode;
    private boolean waitingForPeer;
    private List<UserInfoBean> userBeans = new ArrayList<>();//用户列表
    private InvUserItem[] invUserItems;//邀请用户数据
    private boolean pollingEnabled;//是否轮询视频
    private int micVolume;//麦克风大小
    private int cameraCount;//摄像头数量
    private byte mediaType;

    /**
     * Returns every per-session field to its starting value, including the video map and the chat
     * history; the conference list is left to reset(). callState and meetingMode go back to 13 and
     * 2, the same pair enterIdleMode sets, but here they are assigned directly, so the pen-mode
     * side effect of setMeetingMode does not run.
     */
    public void resetState() {
        connected = false;
        license = null;
        selfUserId = 0;
        dbUserId = 0;

        users.clear();
        selfUser = null;
        leaderGranted = false;
        episodeRight = 0;
        interposing = false;
        onlineRecording = false;
        recordAllowed = false;

        privateChatAllowed = false;
        publicChatAllowed = false;
        roomLocked = false;
        freeMode = true;
        currentTitle = null;

        videoUsers.clear();

        callState = 13;
        meetingMode = 2;
        fullMode = 0;
        fullVideoId=0;
        chatMessages.clear();
        unreadChatCount = 0;
        soundEffect = -1;

        inMeetControl = false;
        videoMode = 0;
        waitingForPeer = false;

        userBeans.clear();
        invUserItems = null;
        pollingEnabled = false;
        micVolume = 0;
        cameraCount = 0;
        mediaType = 0;
        muted = false;

        chatEnabled = false;

    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public ConferenceLicense getLicense() {
        return license;
    }

    public void setLicense(ConferenceLicense license) {
        this.license = license;
    }

    public int getSelfUserId() {
        return selfUserId;
    }

    public void setSelfUserId(int selfUserId) {
        this.selfUserId = selfUserId;
    }

    public long getDbUserId() {
        return dbUserId;
    }

    public void setDbUserId(long dbUserId) {
        this.dbUserId = dbUserId;
    }

    /**
     * Returns 0 when no license is set; otherwise the license value is cast to int.
     */
    public int getMaxBroadcastVideos() {
        return license != null ? (int) license.mMaxBroadcastVideos : 0;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    /**
     * Counts entries whose UserID is a multiple of eight, which is the first device of each group.
     * Ids 16, 17 and 24 give 2.
     */
    public int countMainUsers() {
        int count = 0;
        for (UserInfo user: users) {
            if (user.UserID % 8 == 0) { // 每组的第一路
                ++count;
            }
        }
        return count;
    }

    /**
     * Rebuilds the list in place from server data, splitting each user into one entry per video
     * device. The entry whose id equals selfUserId becomes selfUser. If the previous selfUser had
     * bSign 1, that value is copied onto the new object, so a 1 survives the refresh. A null array
     * leaves the list empty.
     */
    public void setUsers(UserInfo[] users) {
        this.users.clear();
        if (users != null) {
            for (UserInfo user : users) {
                UserInfo[] groupArray = UserInfoUtil.splitVideoDevices(user);
                if (groupArray != null) {
                    for (UserInfo eachUser : groupArray) {
                        if (eachUser.UserID == selfUserId) {

                            byte sign = selfUser == null ? 0 : selfUser.bSign;

                            selfUser = eachUser;

                            if (sign == 1) {
                                selfUser.bSign = sign;
                            }

                            // Inserting at index 0 puts self ahead of everyone else, whatever its
                            // position in the server array.
                            this.users.add(0, eachUser);
                        } else {
                            this.users.add(eachUser);
                        }
                    }
                }
            }
        }
    }

    public UserInfo getSelfUser() {
        return selfUser;
    }

    public UserInfo getUserById(int id) {
        return findUserById(users, id);
    }

    /**
     * Linear search that returns the first match, or null for a null list or when nothing matches.
     */
    public static UserInfo findUserById(List<UserInfo> userArray,
            int id) {
        if (userArray != null) {
            for (UserInfo user : userArray) {
                if (id == user.UserID) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * All split entries of one user share DbUserID, so this returns whichever of them comes first
     * in the list.
     */
    public UserInfo getUserByDbId(int dbId) {
        for (UserInfo user : users) {
            if (dbId == user.DbUserID) {
                return user;
            }
        }
        return null;
    }

    /**
     * Collects the entry with exactly this id and, when id is a group base, every entry whose id
     * rounds down to it. For id 16 this matches 16 to 23. For id 19 only 19 itself matches,
     * because its base is 16.
     */
    public List<UserInfo> getUsersByGroup(int id) {
        List<UserInfo> groupArray = new ArrayList<UserInfo>();
        for (UserInfo user : users) {
            if (id == user.UserID
                    || id == (user.UserID - user.UserID % 8)) { // 同一组的多路
                groupArray.add(user);
            }
        }
        return groupArray;
    }

    /**
     * Splits the incoming user by device, then handles three cases. If the group has no entries
     * yet, they are appended. If the device count changed, the old group is removed and the new
     * split is appended. Otherwise each split entry replaces the stored entry with the same id,
     * keeping list positions. The lookup uses user.UserID, so only a base id finds the whole
     * group.
     */
    public void updateUser(UserInfo user) {
        UserInfo[] groupArray = UserInfoUtil.splitVideoDevices(user);

        if (groupArray != null) {
            List<UserInfo> eList = getUsersByGroup(user.UserID);

            if (eList.size() == 0) {
                addUsers(groupArray);
            } else if (groupArray.length != eList.size()) {
                LogUtils.logPrefixC("原本在我的用户列表中，但是新的多路size和原本的不同，移除旧的添加新的");
                removeUsersByGroup(user.UserID);
                addUsers(groupArray);
            } else {
                // i is not reset between split entries, so each search resumes where the previous
                // entry was found. This depends on the group being stored in ascending id order,
                // as setUsers and addUsers leave it.
                int i = 0;
                int n = users.size();
                for (UserInfo eachUserInfo : groupArray) {
                    for (; i < n; ++i) {

                        UserInfo foundUser = users.get(i);

                        if (eachUserInfo.UserID == foundUser.UserID) {
                            users.set(i, eachUserInfo);
                            // Same selfUser replacement as in setUsers, carrying a bSign of 1 over
                            // to the new object.
                            if (eachUserInfo.UserID == selfUserId) {
                                byte sign = selfUser == null ? 0 : selfUser.bSign;

                                selfUser = eachUserInfo;

                                if (sign == 1) {
                                    selfUser.bSign = sign;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends the split entries at the end of the list, even the self entry, unlike setUsers,
     * which moves self to the front; selfUser is updated with the same bSign carry-over.
     */
    private void addUsers(UserInfo[] groupArray) {
        for (UserInfo eachUserInfo : groupArray) {
            users.add(eachUserInfo);
            if (eachUserInfo.UserID == selfUserId) {
                byte sign = selfUser == null ? 0 : selfUser.bSign;

                selfUser = eachUserInfo;

                if (sign == 1) {
                    selfUser.bSign = sign;
                }
            }
        }
    }

    /**
     * Removes every entry that getUsersByGroup matches for this id, so the same base-id rule
     * applies.
     */
    public void removeUsersByGroup(int id) {
        List<UserInfo> eList = getUsersByGroup(id);
        users.removeAll(eList);
    }

    public boolean isLeaderGranted() {
        return leaderGranted;
    }

    public void setLeaderGranted(boolean leaderGranted) {
        this.leaderGranted = leaderGranted;
    }

    /**
     * Returns false while no selfUser has been set.
     */
    public boolean isSelfLeading() {
        UserInfo user = getSelfUser();
        return user != null ? user.isLeading() : false;
    }

    /**
     * Control comes either from self leading in the user list or from the separately stored grant
     * flag.
     */
    public boolean hasControl() {
        return isSelfLeading() || isLeaderGranted();
    }

    /**
     * Returns the id of the first leading entry in list order, or 0 when nobody leads.
     */
    public int getLeadingUserId() {
        for (UserInfo user : users) {
            if (user.isLeading()) {
                return user.UserID;
            }
        }
        return 0;
    }

    public int getEpisodeRight() {
        return episodeRight;
    }

    public void setEpisodeRight(int episodeRight) {
        this.episodeRight = episodeRight;
    }

    public boolean isInterposing() {
        return interposing;
    }

    public void setInterposing(boolean interposing) {
        this.interposing = interposing;
    }

    public boolean isOnlineRecording() {
        return onlineRecording;
    }

    public void setOnlineRecording(boolean onlineRecording) {
        this.onlineRecording = onlineRecording;
    }

    public boolean isRecordAllowed() {
        return recordAllowed;
    }

    public void setRecordAllowed(boolean recordAllowed) {
        this.recordAllowed = recordAllowed;
    }

    public boolean isPrivateChatAllowed() {
        return privateChatAllowed;
    }

    public void setPrivateChatAllowed(boolean privateChatAllowed) {
        this.privateChatAllowed = privateChatAllowed;
    }

    public boolean isPublicChatAllowed() {
        return publicChatAllowed;
    }

    public void setPublicChatAllowed(boolean publicChatAllowed) {
        this.publicChatAllowed = publicChatAllowed;
    }

    public boolean isRoomLocked() {
        return roomLocked;
    }

    public void setRoomLocked(boolean roomLocked) {
        this.roomLocked = roomLocked;
    }

    public boolean isFreeMode() {
        return freeMode;
    }

    public void setFreeMode(boolean freeMode) {
        this.freeMode = freeMode;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public void setCurrentTitle(String currentTitle) {
        this.currentTitle = currentTitle;
    }

    /**
     * This getter and getSelfVideoBroadcast both report 0 until selfUser is known.
     */
    public int getSelfSpeakState() {
        UserInfo user = getSelfUser();
        return user != null ? user.UserSpeek : 0;
    }

    public int getSelfVideoBroadcast() {
        UserInfo user = getSelfUser();
        return user != null ? user.VideoBroadcast : 0;
    }

    /**
     * The map's insertion order is the display order of video windows. Putting an existing key
     * again keeps its old position, so every reordering below clears the map and re-inserts the
     * entries in the new order.
     */
    private LinkedHashMap<Integer, UserInfo> videoUsers = new LinkedHashMap<Integer, UserInfo>();

    public LinkedHashMap<Integer, UserInfo> getVideoUsers() {
        return videoUsers;
    }

    /**
     * Copies the values in map order into a new list; changing the list does not affect the map.
     */
    public List<UserInfo> getVideoUserList() {
        List<UserInfo> videoUserList = new ArrayList<UserInfo>();
        for (int userId : videoUsers.keySet()) {
            videoUserList.add(videoUsers.get(userId));
        }
        return videoUserList;
    }

    public UserInfo getVideoUserById(int id) {
        return videoUsers.get(id);
    }

    /**
     * Rebuilds the map from users in list order, keeping entries with a nonzero VideoBroadcast.
     * After splitting, device 2 of a group holds 4 when its bit is set, so the test is > 0 rather
     * than == 1.
     */
    public void refreshVideoUsers() {
        videoUsers.clear();
        for (UserInfo user : users) {
            if (user.VideoBroadcast > 0) {
                addVideoUser(user);
            }
        }
    }

    /**
     * An id that is already present keeps its position, and only its value is replaced.
     */
    public void addVideoUser(UserInfo user) {

        videoUsers.put(user.UserID, user);
    }

    public void removeVideoUser(int id) {
        videoUsers.remove(id);
    }

    /**
     * Ids are collected first and removed afterwards, because removing while iterating keySet
     * would throw ConcurrentModificationException. With id 8, keys 8, 9 and 15 are removed and 16
     * stays.
     */
    public void removeVideoUsersByGroup(int id) {
        List<Integer> groupArray = new ArrayList<Integer>();
        for (int userId : videoUsers.keySet()) {
            if (userId - userId % 8 == id) { // 在同一个组
                groupArray.add(userId);
            }
        }
        for (int userId : groupArray) {
            videoUsers.remove(userId);
        }
    }

    /**
     * Unknown ids are ignored. Otherwise the user is taken out, the remaining users are copied in
     * order, and the map is rebuilt with this user first: order 3, 5, 7 with id 7 becomes 7, 3, 5.
     */
    public void moveVideoUserToFront(int id) {
        UserInfo user = videoUsers.get(id);
        if (user != null) {
            videoUsers.remove(id);

            List<UserInfo> videoUserList = new ArrayList<>(videoUsers.size());
            for (int userId : videoUsers.keySet()) {
                UserInfo video = videoUsers.get(userId);
                if (video != null) {
                    videoUserList.add(video);
                }
            }

            videoUsers.clear();

            videoUsers.put(id, user);

            for (UserInfo video : videoUserList) {
                videoUsers.put(video.UserID, video);
            }
        }
    }

    /**
     * Swaps the users at two display positions and rebuilds the map. Returns false and changes
     * nothing when either index is past the end. Only the upper bound is checked, so indices must
     * be non-negative.
     */
    public boolean swapVideoUsers(int index1, int index2) {
        List<UserInfo> eList = getVideoUserList();
        boolean eStatus = false;
        if (index1 < eList.size() && index2 < eList.size()) {
            UserInfo user1 = eList.get(index1);
            UserInfo user2 = eList.get(index2);
            eList.set(index2, user1);
            eList.set(index1, user2);

            videoUsers.clear();
            for (UserInfo user : eList) {
                videoUsers.put(user.UserID, user);
            }
            
            eStatus = true;
        }
        return eStatus;
    }

    /**
     * Reorders the map to match an id sequence. Each short goes through ByteConverter's
     * short-to-bytes and bytes-to-int conversion before lookup. Ids missing from the map fall back
     * to the user list, and ids found in neither are dropped. Current video users absent from the
     * sequence are removed, and a repeated id keeps its first position.
     */
    public void updateVideoSequence(short[] wVideoUserIds) {
        if (wVideoUserIds == null) {
            LogUtils.logPrefixC("updateVideoSequence:wVideoUserID == null");
            return;
        }

        final int videoCount = wVideoUserIds.length;

        int[] videoUserIds = new int[videoCount];

        for (int i = 0; i < videoCount; ++i) {
            byte[] bytes = com.welrobex.meeting.util.ByteConverter.getInstance().shortToBytes(wVideoUserIds[i]);
            videoUserIds[i] = com.welrobex.meeting.util.ByteConverter.getInstance().bytesToInt(bytes);
        }

        List<UserInfo> videoUserList = new ArrayList<>(videoUsers.size());
        for (int id : videoUserIds) {
            UserInfo user = videoUsers.get(id);
            if (user == null) {
                // A user not yet in the map is taken from the full user list instead.
                user = getUserById(id);
            }
            if (user != null) {
                videoUserList.add(user);
            }
        }

        videoUsers.clear();
        for (UserInfo user : videoUserList) {
            videoUsers.put(user.UserID, user);
        }
    }

    /**
     * Swaps two users by id in display order; if either id is not in the map, nothing changes.
     * Equal ids swap a position with itself, which also leaves the order as it was.
     */
    public void swapVideoUsersById(int id1, int id2) {
        List<UserInfo> videoUserList = new ArrayList<>(videoUsers.size());

        int index1 = -1;
        UserInfo user1 = null;

        int index2 = -1;
        UserInfo user2 = null;

        int index = 0;
        // Positions count only non-null values, which keeps them aligned with the list built
        // alongside.
        for (int userId : videoUsers.keySet()) {
            UserInfo video = videoUsers.get(userId);
            if (video != null) {
                if (video.UserID == id1) {
                    user1 = video;
                    index1 = index;
                }
                if (video.UserID == id2) {
                    user2 = video;
                    index2 = index;
                }

                videoUserList.add(video);

                ++index;
            }
        }

        if (index1 != -1 && index2 != -1) {
            videoUserList.set(index1, user2);
            videoUserList.set(index2, user1);

            videoUsers.clear();

            for (UserInfo video : videoUserList) {
                videoUsers.put(video.UserID, video);
            }
        }
    }

    /**
     * Set to 13 by resetState and enterIdleMode and to 7 by enterCallMode. The speak and watch
     * modes force it to 0 unless it is already 0, 2 or 7.
     */
    private byte callState;

    public byte getCallState() {
        return callState;
    }

    public void setCallState(byte callState) {
        this.callState = callState;
    }

    private byte meetingMode;

    public byte getMeetingMode() {
        return meetingMode;
    }

    /**
     * Pen mode is switched off unless the mode is 4, or 8 while TextureState shareUserId is 0; this
     * mirrors the first half of canSpeak.
     */
    public void setMeetingMode(byte meetingMode) {
        this.meetingMode = meetingMode;

        // Pen mode is only ever switched off here, never on.
        if (meetingMode != 4
                && (meetingMode != 8
                || TextureState.getInstance().getShareUserId() != 0)) {
            // 没有拿到控制权，背景不接收事件
            DocumentState.getInstance().setPenMode(false);
        }
    }

    /**
     * Goes through setMeetingMode, so pen mode is switched off; the mode 4 that enterCallMode sets
     * leaves pen mode untouched.
     */
    public void enterIdleMode() {
        callState = 13;
        setMeetingMode((byte) 2);
    }

    public void enterCallMode() {
        callState = 7;
        setMeetingMode((byte) 4);
    }

    /**
     * Assigns meetingMode directly, so the pen-mode check in setMeetingMode does not run.
     * callState values 0, 2 and 7 are kept; any other value, such as 13 after enterIdleMode,
     * becomes 0.
     */
    public void enterSpeakMode() {
        meetingMode = 4;
        switch (callState) {
            case 0:
            case 2:
            case 7:
                break;
            default:
                callState = 0;
                break;
        }
    }

    /**
     * Same callState rule as enterSpeakMode, with meetingMode 8 and likewise no pen-mode check.
     */
    public void enterWatchMode() {
        meetingMode = 8;
        switch (callState) {
            case 0:
            case 2:
            case 7:
                break;
            default:
                callState = 0;
                break;
        }
    }

    private int fullMode;

    public int getFullMode() {
        return fullMode;
    }

    public void setFullMode(int fullMode) {
        this.fullMode = fullMode;
    }

    public int getFullVideoId() {
        return fullVideoId;
    }

    public void setFullVideoId(int fullVideoId) {
        this.fullVideoId = fullVideoId;
    }

    private List<ChatMsgItem> chatMessages = new ArrayList<ChatMsgItem>();
    private boolean chatEnabled;

    public List<ChatMsgItem> getChatMessages() {
        return chatMessages;
    }

    /**
     * Caps the history: once the list holds more than 1000 messages the oldest is dropped first.
     * At 1001 entries it drops to 1000, and the add brings it back to 1001. Removing index 0
     * shifts every remaining element of the ArrayList.
     */
    public void addChatMessage(ChatMsgItem chatMessage) {
        if (chatMessages.size() > 1000) {
            chatMessages.remove(0);
        }
        chatMessages.add(chatMessage);
    }

    public int getUnreadChatCount() {
        return unreadChatCount;
    }

    public void setUnreadChatCount(int unreadChatCount) {
        this.unreadChatCount = unreadChatCount;
    }

    public int getSoundEffect() {
        return soundEffect;
    }

    public void setSoundEffect(int soundEffect) {
        this.soundEffect = soundEffect;
    }

    public boolean isInMeetControl() {
        return inMeetControl;
    }

    public void setInMeetControl(boolean inMeetControl) {
        this.inMeetControl = inMeetControl;
    }

    public int getAudioMode() {
        return audioMode;
    }

    public void setAudioMode(int audioMode) {
        this.audioMode = audioMode;
    }

    public int getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    public boolean isWaitingForPeer() {
        return waitingForPeer;
    }

    public void setWaitingForPeer(boolean waitingForPeer) {
        this.waitingForPeer = waitingForPeer;
    }

    public UserInfoBean getUserBeanById(int userId) {
        for (UserInfoBean eUser : userBeans) {
            if (eUser.getUserIdInt() == userId) {
                return eUser;
            }
        }
        return null;
    }

    public List<UserInfoBean> getUserBeans() {
        return userBeans;
    }

    /**
     * Copies the given elements into the existing list, so later changes to the caller's list do
     * not show here; a null argument just clears it.
     */
    public void setUserBeans(List<UserInfoBean> userBeans) {
        this.userBeans.clear();
        if (userBeans != null) {
            this.userBeans.addAll(userBeans);
        }
    }

    public InvUserItem[] getInvUserItems() {
        return invUserItems;
    }

    public void setInvUserItems(InvUserItem[] eUsers) {
        // Stores the array reference itself rather than a copy.
        this.invUserItems = eUsers;
    }

    /**
     * Also requires RenderState share user id 0; a document being shared blocks speaking in either
     * mode.
     */
    public boolean canSpeak() {
        // 有权限 || 发起人共享时
        return (meetingMode == 4 ||
                (meetingMode == 8 && TextureState.getInstance()
                        .getShareUserId() == 0))
                && RenderState.getInstance().getShareUserId() == 0; // 没人共享文档
    }

    public boolean isSelfHost() {
        return TextureState.getInstance().getShareOwnerId() == getInstance()
                .getSelfUserId();
    }

    public boolean isSelfPresenting() {
        return isSelfHost()
                && meetingMode == 8;
    }

    /**
     * Takes a base from SessionManager in this order: the last tag, then the system value's user
     * image URL, then the user info's domain image. Logos below 10 use a shared file, such as
     * base/5.jpg. Larger logos are per user: DbUserID 42 with logo 12 gives base/42_12.jpg.
     * Returns null when no base is found.
     */
    public static String getUserAvatarUrl(UserInfo user) {
        SessionManager sessionManager = SessionManager.getInstance();
        String tag = sessionManager.getLastTag();
        if (tag == null && sessionManager.getSystemValue() != null) {
            tag = sessionManager.getSystemValue().getUserImgUrl();
        }
        if (tag == null && sessionManager.getUserInfo() != null) {
            tag = sessionManager.getUserInfo().getAppDoMainImg();
        }
        String avatarUrl = null;
        if (tag != null) {
            if (user.dwUserLogo < 10) {
                avatarUrl = tag + "/" + user.dwUserLogo + ".jpg";
            } else {
                avatarUrl = tag + "/" + user.DbUserID + "_" + user.dwUserLogo + ".jpg";
            }
        }
        return avatarUrl;
    }

    public boolean isPollingEnabled() {
        return pollingEnabled;
    }

    public void setPollingEnabled(boolean pollingEnabled) {
        this.pollingEnabled = pollingEnabled;
    }

    public int getMicVolume() {
        return micVolume;
    }

    public void setMicVolume(int micVolume) {
        this.micVolume = micVolume;
    }

    public int getCameraCount() {
        return cameraCount;
    }

    public void setCameraCount(int cameraCount) {
        this.cameraCount = cameraCount;
    }

    public byte getMediaType() {
        return mediaType;
    }

    public void setMediaType(byte mediaType) {
        this.mediaType = mediaType;
    }

    private boolean muted;

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isChatEnabled() {
        return chatEnabled;
    }

    public void setChatEnabled(boolean chatEnabled) {
        this.chatEnabled = chatEnabled;
    }

    /**
     * Removes one trailing character per recursive call until TextUtil.getByteLength fits the
     * limit, so recursion depth equals the number of characters removed. Null and empty input come
     * back unchanged. If even a single character is too long, the result is the empty string.
     */
    public static String trimToLength(String raw, int length) {
        if (raw == null || raw.length() == 0) {
            return raw;
        }
        if (TextUtil.getByteLength(raw) <= length) {
            return raw;
        }
        return trimToLength(raw.substring(0, raw.length() - 1), length);
    }
}
