/*
 * Stand-in for the meeting server (conference lists, rooms, attendees and their floor, the chair's settings, chat)
 * and the IM server that the native engine of com.rensabex talks to; the Robolectric shadows beside this file are
 * the engine's native side and ask it.
 * Its state is small and in memory, and starts afresh with each test (each new Application).
 * Settings (system properties), never an address written in the code:
 *   standin.engine.webroot  the addresses whose server has a web root (default 127.0.0.1): RequestGetWeburl hands out
 *                           the web API stand-in's URL for them;
 *   standin.engine.servers  further addresses with a meeting server but no web root (default localhost): the older
 *                           native sign-in; RequestGetWeburl answers -2 for them.
 * Any other address has no server: 36865 (not connected). Rooms are the web API stand-in's meetings (by id), those
 * that a test opens with openRoom, and one public demo room. A room's password arrives as KeyEncoder sends it.
 */
package com.welrobex.standin.engine;

import com.control.conferenceMng.IMJoinConfInfo;
import com.rensabex.ConfManager;
import com.rensabex.ConferenceInfo;
import com.rensabex.UserInfo;
import com.rensabex.WinLayoutData;
import com.rensabex.doc.canvas.DrawObj;
import com.rensabex.doc.entity.DocItem;
import com.welrobex.standin.web.WebApiServer;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeetingServer {
    /** The codes the app reads: no server, no web root, a password is needed, wrong password, no such room. */
    public static final int NOT_CONNECTED = 36865, NO_WEB_ROOT = -2, NEED_PASSWORD = 4120, WRONG_PASSWORD = 32775,
            NO_ROOM = 0x802a, NO_USER = 0x103C, LOCKED = 4104, NOT_CHAIR = 0x103D;
    /** Login modes of RefershConfList and LoginConf: account, public room, room with password, quick (demo). */
    public static final int MODE_ACCOUNT = 0, MODE_PUBLIC = 1, MODE_PASSWORD = 2, MODE_DEMO = 5;
    public static final int DEMO_ROOM = 1000;
    /** The server version that RequestGetWeburl reports: "20." makes the app talk UTF-8. */
    static final String VERSION = "20.1";
    static final short IM_PORT = 8876;

    public static final class Room {
        public final int id;
        public final String name, password, chairPassword;
        public final boolean open;
        public final List<UserInfo> users = new ArrayList<>();
        /** Every line said in the room: from, to, text. */
        public final List<Object[]> chat = new ArrayList<>();
        final Map<UserInfo, ConfManager> clients = new LinkedHashMap<>();
        /** The chair's settings (lock, free mode, chat, record and interpose rights, server recording) and the answers to its active test. */
        public boolean locked, freeMode, publicChat = true, privateChat = true, recordRight, recording;
        public int episodeRight, activeAnswers;
        /** The layout that the presenter sent last (RequestTransmitData), as GetWinLayout hands it out; null before. */
        public WinLayoutData layout;
        /** The title banner's text (the chair's console sets it). */
        public String title = "";
        /** The document library, the documents open in the meeting (by view id), the one in front, the drawings on them. */
        public final List<Doc> library = new ArrayList<>();
        public final Map<Integer, DocItem> openDocs = new LinkedHashMap<>();
        public int activeDoc;
        public final List<DrawObj> drawings = new ArrayList<>();
        /** The screen shared in the meeting: its stream (the sharer's id + 7, 0 for none) and the stream's password. */
        public int screenShare, screenPassword;

        Room(int id, String name, String password, String chairPassword, boolean open) {
            this.id = id; this.name = name; this.password = password == null ? "" : password;
            this.chairPassword = chairPassword == null ? "" : chairPassword; this.open = open;
        }
    }

    /** A file of a room's document library: id and folder (16 bytes; all zero is the top), name, uploader's DB id, pages (pictures). */
    public static final class Doc {
        public final byte[] id, folder;
        public final String name;
        public final long owner;
        public final List<byte[]> pages = new ArrayList<>();

        Doc(byte[] id, byte[] folder, String name, long owner) {
            this.id = id; this.folder = folder == null ? new byte[16] : folder; this.name = name; this.owner = owner;
        }
    }

    private static Object test;
    private static Map<Integer, Room> rooms;
    private static List<String> imUsers;
    /** IM users' display names, as they set them; a user who set none shows the name it signed in with. */
    private static Map<String, String> imNames;

    private MeetingServer() {
    }

    /** Back to the start: one open demo room, no one signed in. */
    public static synchronized void reset() {
        test = RuntimeEnvironment.getApplication();
        rooms = Collections.synchronizedMap(new LinkedHashMap<>());
        imUsers = new ArrayList<>();
        invitations = new ArrayList<>();
        imNames = new LinkedHashMap<>();
        openRoom(DEMO_ROOM, "Demo", "", "", true);
    }

    private static Map<Integer, Room> rooms() {
        if (test != RuntimeEnvironment.getApplication()) reset();
        return rooms;
    }

    /** Opens a room on the server, as its console would. */
    public static synchronized Room openRoom(int id, String name, String password, String chairPassword, boolean open) {
        Room r = new Room(id, name, password, chairPassword, open);
        rooms().put(id, r);
        return r;
    }

    /** The server's own room with this id (its demo room, one its console opened), or null; without the server's lock (the map guards itself), as the web API asks it under its own. */
    public static Room ownRoom(int id) {
        return rooms().get(id);
    }

    /** The room with this id, or null: one of the server's own, else the web API's meeting of that id. */
    public static synchronized Room room(int id) {
        Room r = rooms().get(id);
        Map<String, Object> m = r == null ? WebApiServer.meeting(String.valueOf(id)) : null;
        if (m != null) {
            r = new Room(id, str(m.get("confName")), str(m.get("confPwd")), str(m.get("chairPwd")), "1".equals(str(m.get("isPublic"))));
            rooms.put(id, r);
        }
        return r;
    }

    public static boolean hasWebRoot(String address) {
        return listed("standin.engine.webroot", "127.0.0.1", address);
    }

    public static boolean reachable(String address) {
        return hasWebRoot(address) || listed("standin.engine.servers", "localhost", address);
    }

    private static boolean listed(String key, String def, String address) {
        return address != null && Arrays.asList(System.getProperty(key, def).split("\\s*,\\s*")).contains(address.trim());
    }

    /** 0 when the mode and password let this name into the room, else the server's refusal; mode 0 is the web API's account. */
    static int admit(Room r, String name, String password, int mode) {
        if (r == null) return NO_ROOM;
        if (r.locked) return LOCKED;
        if (mode == MODE_ACCOUNT) return WebApiServer.checkPassword(name, decode(password)) ? 0 : NO_USER;
        if (mode == MODE_PUBLIC || mode == MODE_DEMO) return r.open ? 0 : NEED_PASSWORD;
        if (mode != MODE_PASSWORD) return NO_USER;
        if (r.open || r.password.equals(decode(password))) return 0;
        return password == null || password.isEmpty() ? NEED_PASSWORD : WRONG_PASSWORD;
    }

    /** The rooms that this sign-in lists: the one asked for, every open room for the quick sign-in, the open rooms and the meetings it attends for an account (mode 0) that names none. */
    static synchronized int list(String name, String password, int confId, String address, int port, int mode, List<ConferenceInfo> out) {
        if (!reachable(address)) return NOT_CONNECTED;
        List<Room> found = new ArrayList<>();
        if (mode == MODE_DEMO) {
            for (Room r : rooms().values()) if (r.open) found.add(r);
        } else if (mode == MODE_ACCOUNT && confId == 0) {
            if (!WebApiServer.checkPassword(name, decode(password))) return NO_USER;
            for (Room r : rooms().values()) if (r.open) found.add(r);
            for (String id : WebApiServer.meetingsOf(name)) if (!found.contains(room(Integer.parseInt(id)))) found.add(room(Integer.parseInt(id)));
        } else {
            int refused = admit(room(confId), name, password, mode);
            if (refused != 0) return refused;
            found.add(room(confId));
        }
        for (Room r : found) {
            ConferenceInfo c = new ConferenceInfo();
            c.ConfID = r.id; c.ConfName = r.name; c.ServerIP = address; c.ServerPort = (short) port;
            c.UserName = name; c.DisplayName = name; c.UserPassword = password; c.Mode = (short) mode; c.isPublic = r.open;
            c.CurCount = (short) r.users.size(); c.ConfStatus = (short) (r.users.isEmpty() ? 0 : 1);
            out.add(c);
        }
        return 0;
    }

    /** Takes a user into the room: a client (its ConfManager) or, with client null, someone a test lets in. */
    static synchronized UserInfo enter(Room r, String name, ConfManager client) {
        UserInfo u = new UserInfo();
        int id = 8;
        for (UserInfo o : r.users) id = Math.max(id, o.UserID + 8);
        u.UserID = id; u.UserName = name; u.UserType = 1; u.HasAudio = 1; u.UserSpeek = 0;
        r.users.add(u);
        r.clients.put(u, client);
        tell(r, u, 14, u.UserID, 0);
        return u;
    }

    static synchronized void leave(Room r, UserInfo u) {
        if (r.users.remove(u)) {
            r.clients.remove(u);
            tell(r, u, 13, u.UserID, 0);
        }
    }

    /** Raises an event at every other client in the room (at all, with about null), as the server's notice. */
    private static void tell(Room r, UserInfo about, int event, int param1, int param2) {
        tell(r, about, event, param1, param2, 0, 0);
    }

    static synchronized void tell(Room r, UserInfo about, int event, int param1, int param2, int param3, int param4) {
        for (Map.Entry<UserInfo, ConfManager> e : new ArrayList<>(r.clients.entrySet()))
            if (e.getKey() != about && e.getValue() != null) e.getValue().callback(event, param1, param2, param3, param4);
    }

    /** A user's floor changes and every client hears it: speaking (event 8: 0 no, 1 asks, 2 speaks), video broadcast (3), interposing (25). */
    public static synchronized void floor(Room r, UserInfo u, int event, int state) {
        if (u == null) return;
        if (event == 8) u.UserSpeek = (short) state;
        else if (event == 3) u.VideoBroadcast = (short) state;
        else u.bInsertIm = (short) state;
        if (event == 25) tell(r, null, 25, 0, 0, u.UserID, state);
        else tell(r, null, event, u.UserID, event == 8 ? state : 0, 0, event == 3 ? state : 0);
    }

    /** The chair makes a user the presenter (the one before gives way) or takes it back (event 15). */
    static synchronized void award(Room r, UserInfo u, boolean grant) {
        for (UserInfo o : r.users)
            if (grant && o != u && o.LeadingStatus == 2) {
                o.LeadingStatus = 0;
                tell(r, null, 15, o.UserID, 0);
            }
        u.LeadingStatus = (short) (grant ? 2 : 0);
        tell(r, null, 15, u.UserID, u.LeadingStatus);
    }

    /** The chair sends a user out: that client hears it (event 2, the minutes), the others see the user leave. */
    static synchronized int kick(Room r, UserInfo chair, int userId, int minutes) {
        if (!isChair(chair)) return NOT_CHAIR;
        for (UserInfo u : new ArrayList<>(r.users))
            if (u.UserID == userId) {
                ConfManager client = r.clients.get(u);
                if (client != null) client.callback(2, minutes, 0, 0, 0);
                leave(r, u);
                return 0;
            }
        return NO_USER;
    }

    /** The chair ends the meeting: every other client hears it (event 23) and the room empties. */
    static synchronized int dismiss(Room r, UserInfo chair) {
        if (!isChair(chair)) return NOT_CHAIR;
        tell(r, chair, 23, 0, 0);
        r.clients.clear();
        r.users.clear();
        return 0;
    }

    /** A presenter's layout (what RequestTransmitData carries): kept for GetWinLayout; the other clients hear of it (event 28). */
    public static synchronized void sendLayout(int confId, UserInfo from, WinLayoutData layout) {
        Room r = room(confId);
        r.layout = layout;
        tell(r, from, 28, 0, 0);
    }

    static boolean isChair(UserInfo u) {
        return u != null && (u.UserType == 0 || u.UserType == 5);
    }

    /**
     * The chair's password makes a user chairman (type 0), and leaving the chair makes an attendee (1) again: every
     * client hears it (event 16). A wrong password changes nothing (false): the asking client hears its own type back.
     */
    static synchronized boolean chair(Room r, UserInfo u, boolean take, String password) {
        if (take && (r.chairPassword.isEmpty() || !r.chairPassword.equals(password))) {
            ConfManager client = r.clients.get(u);
            if (client != null) client.callback(16, u.UserID, u.UserType, 0, 0);
            return false;
        }
        u.UserType = (short) (take ? 0 : 1);
        tell(r, null, 16, u.UserID, u.UserType);
        return true;
    }

    /** Asks to present: granted (2) when no one else presents, else asked (1) for the chair; giving up is 0. */
    static synchronized void lead(Room r, UserInfo u, boolean take) {
        int status = 0;
        if (take) {
            status = 2;
            for (UserInfo o : r.users) if (o != u && o.LeadingStatus == 2) status = 1;
        }
        u.LeadingStatus = (short) status;
        tell(r, null, 15, u.UserID, status);
    }

    /** That user (a computer's client) starts or stops sharing its screen; every other client hears of it (event 20). */
    public static synchronized void shareScreen(int confId, UserInfo user, boolean on) {
        Room r = room(confId);
        r.screenShare = on ? user.UserID + 7 : 0;
        r.screenPassword = on ? user.MediaPassword : 0;
        for (Map.Entry<UserInfo, ConfManager> e : r.clients.entrySet())
            if (e.getKey() != user && e.getValue() != null) e.getValue().callback(20, user.UserID + 7, r.screenPassword, on ? 1 : 0, 0);
    }

    /** The chair's console sets the title banner; every client hears of it (event 9, what 13). */
    public static synchronized void setTitle(int confId, String title) {
        Room r = room(confId);
        r.title = title;
        tell(r, null, 9, 13, 0);
    }

    /** A file that the console uploads to the room's library (top folder), one picture a page. */
    public static synchronized Doc putDocument(int confId, String name, byte[]... pages) {
        Doc d = new Doc(newFileId(), null, name, 0);
        d.pages.addAll(Arrays.asList(pages));
        room(confId).library.add(d);
        return d;
    }

    private static int files;

    static synchronized byte[] newFileId() {
        return java.nio.ByteBuffer.allocate(16).putInt(12, ++files).array();
    }

    /** Passes a chat line on: to 0 is everyone's, else to that user only. */
    static synchronized void chat(Room r, UserInfo from, int to, String text) {
        r.chat.add(new Object[]{from.UserID, to, text});
        for (Map.Entry<UserInfo, ConfManager> e : r.clients.entrySet())
            if (e.getKey() != from && e.getValue() != null && (to == 0 || to == e.getKey().UserID))
                e.getValue().HandleChat(from.UserID, to, text);
    }

    /** Someone a test lets into the room; it joins as another client would: an attendee of the web API's meeting with its account, so as that web user. */
    public static synchronized UserInfo join(int confId, String name) {
        UserInfo u = enter(room(confId), name, null);
        if (WebApiServer.meetingsOf(name).contains(String.valueOf(confId)))
            u.DbUserID = Integer.parseInt(str(WebApiServer.account(name).get("userId")));
        return u;
    }

    /** That user says a line in the room (to 0: to everyone). */
    public static void say(int confId, UserInfo from, int to, String text) {
        chat(room(confId), from, to, text);
    }

    public static void leave(int confId, UserInfo user) {
        leave(room(confId), user);
    }

    static synchronized boolean imLogin(String address, int port, String user) {
        if (!reachable(address) || port != IM_PORT || user == null || user.isEmpty()) return false;
        rooms();
        imUsers.add(user);
        return true;
    }

    static synchronized void imLogout(String user) {
        rooms();
        imUsers.remove(user);
    }

    /** An invitation through the IM server: the meeting, who invites whom (accounts), the answer (null: none yet). */
    public static final class Invitation {
        public final int confId;
        public final String from, to;
        public Boolean accepted;

        Invitation(int confId, String from, String to) {
            this.confId = confId; this.from = from; this.to = to;
        }
    }

    private static List<Invitation> invitations;

    /** Every invitation sent since the start, in order. */
    public static synchronized List<Invitation> invitations() {
        rooms();
        return new ArrayList<>(invitations);
    }

    /** That account invites another (account or web user id) to the meeting: a signed-in invitee's IM client hears it (event 4). */
    public static synchronized Invitation invite(int confId, String from, String to) {
        Map<String, Object> inviter = WebApiServer.account(from), invitee = WebApiServer.account(to);
        if (inviter == null || invitee == null) return null;
        rooms();
        Invitation i = new Invitation(confId, str(inviter.get("userName")), str(invitee.get("userName")));
        invitations.add(i);
        Room r = room(confId);
        IMJoinConfInfo info = new IMJoinConfInfo();
        info.wConfID = confId;
        info.dwSrcUID = Integer.parseInt(str(inviter.get("userId")));
        info.dwDstUID = Integer.parseInt(str(invitee.get("userId")));
        info.szSUDispName = str(inviter.get("displayName"));
        info.szDUName = i.to;
        info.szCName = r == null ? "" : r.name;
        info.szCPwd = r == null ? "" : r.password;
        info.TSd = new SimpleDateFormat(IMJoinConfInfo.PUSH_TIME_FROMAT).format(new Date());
        ShadowIMClientJni.deliver(i.to, info);
        return i;
    }

    /** The invitee (account) answers the meeting's invitation from that inviter (web user id): the inviter's IM client hears it (event 5). */
    public static synchronized void answer(int confId, String invitee, String inviterId, boolean accept) {
        Map<String, Object> inviter = WebApiServer.account(inviterId), me = WebApiServer.account(invitee);
        for (Invitation i : invitations())
            if (i.confId == confId && me != null && i.to.equals(me.get("userName")) && inviter != null && i.from.equals(inviter.get("userName"))) {
                i.accepted = accept;
                ShadowIMClientJni.answered(i.from, accept, Integer.parseInt(str(me.get("userId"))));
            }
    }

    /** The users signed in to the IM server. */
    public static synchronized List<String> imUsers() {
        rooms();
        return new ArrayList<>(imUsers);
    }

    static synchronized String imName(String user) {
        rooms();
        return imNames.getOrDefault(user, user);
    }

    static synchronized void setImName(String user, String displayName) {
        rooms();
        imNames.put(user, displayName);
    }

    private static String decode(String password) {
        if (password == null) return "";
        try {
            return new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return password;
        }
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
