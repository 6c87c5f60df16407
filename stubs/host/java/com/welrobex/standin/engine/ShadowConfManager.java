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
        return 0;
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

    /** The server lets everyone chat in public and in private (no chair's setting is kept yet). */
    @Implementation
    protected boolean isPublicChat() {
        return true;
    }

    @Implementation
    protected boolean isPrivateChat() {
        return true;
    }

    @Implementation
    protected boolean RequestObtainChair(String password) {
        return room != null && MeetingServer.chair(room, me, true, password);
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
