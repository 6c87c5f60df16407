/*
 * Stand-in for the native side of com.rensabex.ConfManager (the conference engine's libraries, loaded by its static
 * block): a Robolectric shadow. It loads no library, and answers the calls that the jobs make as the meeting server
 * (MeetingServer) would, from the calls' own arguments; what the server tells later comes back through the Java
 * callbacks (EventManager.callback, HandleChat). Native methods without a body here answer 0, false or null.
 */
package com.welrobex.standin.engine;

import com.control.conferenceMng.IMServerInfo;
import com.rensabex.ConfManager;
import com.rensabex.ConferenceInfo;
import com.rensabex.ConferenceLicense;
import com.rensabex.UserInfo;
import com.rensabex.WebUrlInfo;
import com.rensabex.WinLayoutData;
import com.welrobex.standin.web.WebApiServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(ConfManager.class)
public class ShadowConfManager {
    private static int handles;
    private static final Map<Integer, ShadowConfManager> clients = new ConcurrentHashMap<>();

    @RealObject
    private ConfManager self;
    private MeetingServer.Room room;
    private UserInfo me;

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The client's handle, by which the media, document and audio engines find its meeting. */
    @Implementation
    protected boolean Create() {
        ReflectionHelpers.setField(self, "mInstance", ++handles);
        clients.put(handles, this);
        return true;
    }

    @Implementation
    protected int RequestGetWeburl(String address, short zone, WebUrlInfo info) {
        if (!MeetingServer.reachable(address)) return MeetingServer.NOT_CONNECTED;
        if (!MeetingServer.hasWebRoot(address)) return MeetingServer.NO_WEB_ROOT;
        info.setSzWebURL(WebApiServer.webRoot());
        info.setSzVer(MeetingServer.VERSION);
        return 0;
    }

    @Implementation
    protected int RefershConfList(String name, String password, int confId, String address, short port, short mode, boolean md5) {
        List<ConferenceInfo> list = new ArrayList<>();
        int result = MeetingServer.list(name, password, confId, address, port, mode, list);
        if (result == 0) self.mConfArray = list.toArray(new ConferenceInfo[0]);
        return result;
    }

    @Implementation
    protected int LoginConf(String name, String password, int confId, String address, short port, short mode, short clientType) {
        if (!MeetingServer.reachable(address)) return MeetingServer.NOT_CONNECTED;
        MeetingServer.Room r = MeetingServer.room(confId);
        int refused = MeetingServer.admit(r, name, password, mode);
        if (refused != 0) return refused;
        LogoutConf();
        room = r;
        me = MeetingServer.enter(r, name, self);
        // an account's sign-in is that web account in the meeting
        if (mode == MeetingServer.MODE_ACCOUNT) me.DbUserID = Integer.parseInt(String.valueOf(WebApiServer.account(name).get("userId")));
        return 0;
    }

    @Implementation
    protected long GetDBUserId() {
        return me == null ? 0 : me.DbUserID;
    }

    @Implementation
    protected void Destory() {
        LogoutConf();
        clients.values().remove(this);
    }

    @Implementation
    protected void LogoutConf() {
        if (room != null) MeetingServer.leave(room, me);
        room = null;
        me = null;
    }

    /** Grants nothing: no licence key is made here, so every limit is 0 and every switch off. */
    @Implementation
    protected ConferenceLicense GetConferenceLicense() {
        return new ConferenceLicense();
    }

    @Implementation
    protected int GetUserId() {
        return me == null ? 0 : me.UserID;
    }

    /** Copies, as the engine hands out: the app compares them with the server's later notices. */
    @Implementation
    protected UserInfo[] GetUsers() {
        synchronized (MeetingServer.class) {
            UserInfo[] users = room == null ? new UserInfo[0] : room.users.toArray(new UserInfo[0]);
            for (int i = 0; i < users.length; i++) users[i] = copy(users[i]);
            return users;
        }
    }

    private static UserInfo copy(UserInfo u) {
        UserInfo c = new UserInfo();
        for (java.lang.reflect.Field f : UserInfo.class.getDeclaredFields())
            if (!java.lang.reflect.Modifier.isStatic(f.getModifiers())) ReflectionHelpers.setField(c, f.getName(), ReflectionHelpers.getField(u, f.getName()));
        return c;
    }

    @Implementation
    protected UserInfo GetOneUser(int userId) {
        for (UserInfo u : GetUsers()) if (u.UserID == userId) return u;
        return null;
    }

    @Implementation
    protected String GetUserName(int userId) {
        UserInfo u = GetOneUser(userId);
        return u == null ? null : u.UserName;
    }

    @Implementation
    protected int GetUserCount() {
        return GetUsers().length;
    }

    @Implementation
    protected boolean isChair() {
        return me != null && (me.UserType == 0 || me.UserType == 5);
    }

    /** The room's chat rights, as its chair set them (both allowed at first). */
    @Implementation
    protected boolean isPublicChat() {
        return room == null || room.publicChat;
    }

    @Implementation
    protected boolean isPrivateChat() {
        return room == null || room.privateChat;
    }

    /** The chair's room settings: each is kept in the room and every client hears it (lock: event 5; rights: event 9). */
    @Implementation
    protected void SetLock(boolean on) {
        if (!chair()) return;
        room.locked = on;
        MeetingServer.tell(room, null, 5, on ? 1 : 0, 0, 0, 0);
    }

    @Implementation
    protected boolean isLock() {
        return room != null && room.locked;
    }

    /** Free mode: everyone who asks speaks at once (event 4: 0 free, 1 the chair's). */
    @Implementation
    protected void SetFreeMode(boolean on) {
        if (!chair()) return;
        room.freeMode = on;
        MeetingServer.tell(room, null, 4, on ? 0 : 1, 0, 0, 0);
    }

    @Implementation
    protected boolean isFreeMode() {
        return room != null && room.freeMode;
    }

    @Implementation
    protected void SetPublicChat(boolean on) {
        if (!chair()) return;
        room.publicChat = on;
        MeetingServer.tell(room, null, 9, 271, 0, 0, 0);
    }

    @Implementation
    protected void SetPrivateChat(boolean on) {
        if (!chair()) return;
        room.privateChat = on;
        MeetingServer.tell(room, null, 9, 271, 0, 0, 0);
    }

    @Implementation
    protected void SetRecordConfRight(boolean on) {
        if (!chair()) return;
        room.recordRight = on;
        MeetingServer.tell(room, null, 9, 270, 0, 0, 0);
    }

    @Implementation
    protected boolean isRecordConfRight() {
        return room != null && room.recordRight;
    }

    @Implementation
    protected void SetEpisodeRight(int right) {
        if (!chair()) return;
        room.episodeRight = right;
        MeetingServer.tell(room, null, 9, 272, 0, 0, 0);
    }

    @Implementation
    protected int GetEpisodeRight() {
        return room == null ? 0 : room.episodeRight;
    }

    /** The server records the meeting while the chair wants it (event 9, what 274). */
    @Implementation
    protected boolean RequestRecord(boolean on) {
        if (!chair()) return false;
        room.recording = on;
        MeetingServer.tell(room, null, 9, 274, 0, 0, 0);
        return true;
    }

    @Implementation
    protected boolean GetConfOnlineRecordStatus() {
        return room != null && room.recording;
    }

    /** The floor: asking to speak (the chair, and anyone in free mode, speaks at once), the chair's grants, broadcasting a video, interposing. */
    @Implementation
    protected boolean RequestSpeek(boolean ask) {
        if (room == null) return false;
        MeetingServer.floor(room, me, 8, !ask ? 0 : isChair() || room.freeMode ? 2 : 1);
        return true;
    }

    @Implementation
    protected void RequestAwardSpeek(int userId, short state) {
        if (chair() && user(userId) != null) MeetingServer.floor(room, user(userId), 8, state == 0 ? 0 : 2);
    }

    @Implementation
    protected void RequestAwardLeading(short userId, boolean grant) {
        if (chair() && user(userId) != null) MeetingServer.award(room, user(userId), grant);
    }

    @Implementation
    protected void RequestBroadcastVideo(int userId, short state) {
        if (room != null && user(userId) != null) MeetingServer.floor(room, user(userId), 3, state);
    }

    @Implementation
    protected void RequestInterpose(boolean on) {
        if (room != null) MeetingServer.floor(room, me, 25, on ? 1 : 0);
    }

    @Implementation
    protected int KickUser(short userId, short minutes, String reason) {
        return room == null ? MeetingServer.NOT_CONNECTED : MeetingServer.kick(room, me, userId, minutes);
    }

    @Implementation
    protected int DismissConf() {
        return room == null ? MeetingServer.NOT_CONNECTED : MeetingServer.dismiss(room, me);
    }

    /** A sound that the chair plays: the others hear it (event 24: which, on or off). */
    @Implementation
    protected boolean RequestConfClapping(int confId, int sound, int effect) {
        if (room == null) return false;
        MeetingServer.tell(room, me, 24, 0, 0, sound, effect);
        return true;
    }

    /** The answer to the server's active test (event 38). */
    @Implementation
    protected void RequestConfActive(int confId, int userId) {
        if (room != null && room.id == confId) room.activeAnswers++;
    }

    /** The presenter's layout: kept for GetWinLayout, and the others hear of it (event 28). */
    @Implementation
    protected boolean RequestTransmitData(int from, int winMode, int mode, short[] videoUsers, int count, int fullMode, int fullVideo) {
        if (room == null) return false;
        WinLayoutData layout = new WinLayoutData();
        layout.bWinMode = (byte) winMode;
        layout.bOnlyPageInMainDisplay = (byte) mode;
        layout.bIsFullMode = fullMode;
        layout.wFullVideoID = (short) fullVideo;
        System.arraycopy(videoUsers, 0, layout.wVideoUserID, 0, Math.min(count, WinLayoutData.MAX_VIDEO_NUM));
        layout.layoutBufSize = 2 * count;
        MeetingServer.sendLayout(room.id, me, layout);
        return true;
    }

    @Implementation
    protected WinLayoutData GetWinLayout() {
        return room == null ? null : room.layout;
    }

    private boolean chair() {
        return room != null && isChair();
    }

    private UserInfo user(int userId) {
        synchronized (MeetingServer.class) {
            if (room != null) for (UserInfo u : room.users) if (u.UserID == userId) return u;
            return null;
        }
    }

    /** The request goes out (true); the server's answer, granted or not, comes back as event 16. */
    @Implementation
    protected boolean RequestObtainChair(String password) {
        if (room == null) return false;
        MeetingServer.chair(room, me, true, password);
        return true;
    }

    @Implementation
    protected boolean RequestAbandonChair() {
        return room != null && isChair() && MeetingServer.chair(room, me, false, null);
    }

    @Implementation
    protected boolean RequestObtainLeading() {
        if (room == null) return false;
        MeetingServer.lead(room, me, true);
        return true;
    }

    @Implementation
    protected boolean RequestAbandonLeading() {
        if (room == null) return false;
        MeetingServer.lead(room, me, false);
        return true;
    }

    @Implementation
    protected int GetScreenShareUser() {
        return room == null ? 0 : room.screenShare;
    }

    @Implementation
    protected int GetScreenSharePassword() {
        return room == null ? 0 : room.screenPassword;
    }

    @Implementation
    protected String GetLampData() {
        return room == null ? "" : room.title;
    }

    @Implementation
    protected void SendChat(int to, String text) {
        if (room != null) MeetingServer.chat(room, me, to, text);
    }

    /** The IM server is the meeting server's host; only a known address has one. */
    @Implementation
    protected IMServerInfo GetIMServerInfo(String userName, String password, short platform, String address, short port) {
        if (!MeetingServer.reachable(address)) return null;
        IMServerInfo info = new IMServerInfo();
        info.ServerIP = address;
        info.ServerPort = MeetingServer.IM_PORT;
        return info;
    }

    /** The user that this client's handle is in its meeting as, or null. */
    static UserInfo userOf(int handle) {
        ShadowConfManager client = clients.get(handle);
        return client == null ? null : client.me;
    }

    /** The meeting this client's handle is in, or null: for the media, document and audio engines. */
    static MeetingServer.Room roomOf(int handle) {
        // the app's engine objects outlive a test, the server's rooms don't
        ShadowConfManager client = clients.get(handle);
        return client == null || client.room == null || MeetingServer.room(client.room.id) != client.room ? null : client.room;
    }
}
