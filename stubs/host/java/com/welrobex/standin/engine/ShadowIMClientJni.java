/*
 * Stand-in for the native side of com.rensabex.imclient.IMClientJni (the IM engine: sign-in to the IM server,
 * invitations, notices): a Robolectric shadow. It signs in at the IM server that MeetingServer keeps, and answers with
 * the engine's events (IM_LOGIN_RESULT, IM_LOGOUT_RESULT, the own display name's and password's results) as ImManager
 * waits for; invitations to meetings go through MeetingServer (event 4 to the invitee, event 5 with the answer to the
 * inviter); the IM server's users (every account) and departments (none) as events 8 and 7 tell. Other native
 * methods answer 0, false or null.
 */
package com.welrobex.standin.engine;

import com.control.conferenceMng.IMJoinConfInfo;
import com.control.conferenceMng.IMUserList;
import com.rensabex.DepartmentInfo;
import com.rensabex.UserInfo;
import com.rensabex.imclient.IMClientJni;
import com.welrobex.standin.web.WebApiServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(IMClientJni.class)
public class ShadowIMClientJni {
    /** The engine's code when it reaches no IM server there. */
    public static final int NOT_CONNECTED = 16777219;

    /** The signed-in clients by account. */
    private static final Map<String, ShadowIMClientJni> online = new ConcurrentHashMap<>();

    @RealObject
    private IMClientJni self;
    private String user;
    private IMJoinConfInfo invitation;

    @Implementation
    protected int Create() {
        return 1;
    }

    /** The arguments in the order ImManager.login hands them on through ImRequestManager.LoginTask. */
    @Implementation
    protected int LoginServer(String name, String password, String token, short type, String deviceId, String server, short port) {
        if (!MeetingServer.imLogin(server, port, name)) return NOT_CONNECTED;
        user = name;
        online.put(name, this);
        self.callback(IMClientJni.IM_LOGIN_RESULT, 0, 0, 0);
        return 0;
    }

    @Implementation
    protected int LogoutServer() {
        MeetingServer.imLogout(user);
        if (user != null) online.remove(user, this);
        user = null;
        self.callback(IMClientJni.IM_LOGOUT_RESULT, 0, 0, 0);
        return 0;
    }

    /** Invites the users (web user ids) to the meeting; InviteUsersJoinTask's order. */
    @Implementation
    protected int RequestUserJoinConf(int confId, IMUserList[] users, int flag) {
        if (user == null) return NOT_CONNECTED;
        for (IMUserList u : users) MeetingServer.invite(confId, user, String.valueOf(u.dwDstUserID));
        return 0;
    }

    /** Asks for the users one may invite: the answer is event 3, then GetUserList reads them. */
    @Implementation
    protected int RequestGetUserList(short flag) {
        return answer(IMClientJni.IM_GETUSERLIST_RESULT);
    }

    /** Every account of the server but one's own, as the IM server's users (DbUserID: the web user id). */
    @Implementation
    protected UserInfo[] GetUserList() {
        return accounts(false);
    }

    /** Asks for every account of the IM server: the answer is event 8, then GetAllRegisterUsers reads them. */
    @Implementation
    protected int RequestGetAllRegisterUsers(String name, String password, byte type) {
        return answer(IMClientJni.IM_GETREGUSERS_RESULT);
    }

    /** Every account of the server, one's own too, in no department (id 0). */
    @Implementation
    protected UserInfo[] GetAllRegisterUsers(String name, String password, byte type) {
        return accounts(true);
    }

    /** The server's accounts as IM users (DbUserID: the web user id, no department), one's own only if ownToo. */
    private UserInfo[] accounts(boolean ownToo) {
        List<UserInfo> list = new ArrayList<>();
        for (Map<String, Object> a : WebApiServer.accounts())
            if (ownToo || user != null && !user.equals(a.get("userName")))
                list.add(new UserInfo(Integer.parseInt(String.valueOf(a.get("userId"))), 0, String.valueOf(a.get("displayName"))));
        return list.toArray(new UserInfo[0]);
    }

    /** A request the server answers with the event alone, the data read afterwards; refused when not signed in. */
    private int answer(int event) {
        if (user == null) return NOT_CONNECTED;
        self.callback(event, 0, 0, 0);
        return 0;
    }

    /** Asks for the IM server's departments: the answer is event 7, then GetAllDepInfo reads them. */
    @Implementation
    protected int RequestGetAllDepInfo(String name, String password, byte type) {
        return answer(IMClientJni.IM_GETDEPINFO_RESULT);
    }

    /** The IM server keeps no departments. */
    @Implementation
    protected DepartmentInfo[] GetAllDepInfo() {
        return new DepartmentInfo[0];
    }

    /** The invitation that the last event 4 told of. */
    @Implementation
    protected IMJoinConfInfo GetJoinConfInfo() {
        return invitation;
    }

    /** Answers an invitation (JoinConfTask's order: meeting, IM id, inviter, app type, name, accepted, 1:1). */
    @Implementation
    protected int JoinConf(int confId, short imId, int inviterId, short appType, String confName, boolean accept, int p2p) {
        if (user == null) return NOT_CONNECTED;
        MeetingServer.answer(confId, user, String.valueOf(inviterId), accept);
        return 0;
    }

    static void deliver(String account, IMJoinConfInfo info) {
        ShadowIMClientJni client = online.get(account);
        if (client != null && client.user != null) {
            client.invitation = info;
            client.self.callback(IMClientJni.IM_JOINCONF_NOTIFY, 0, 0, 0);
        }
    }

    static void answered(String account, boolean accept, int answererId) {
        ShadowIMClientJni client = online.get(account);
        if (client != null && client.user != null) client.self.callback(IMClientJni.IM_JIONCONF_RESPONSE, accept ? 1 : 0, 0, answererId);
    }

    /** Asks for the signed-in user's display name: the answer is event 9, then GetSelfDisplayName reads it. */
    @Implementation
    protected int RequestGetSelfDisplayName(String name, String password, byte type) {
        return answer(IMClientJni.IM_GETSELFDISNAME_RESULT);
    }

    @Implementation
    protected String GetSelfDisplayName(String name, String password, byte type) {
        return user == null ? null : MeetingServer.imName(user);
    }

    @Implementation
    protected int RequestModifySelfDisplayName(String name, String password, byte type, String displayName) {
        if (user == null) return NOT_CONNECTED;
        MeetingServer.setImName(user, displayName);
        self.callback(IMClientJni.IM_MODIFYSELFDISNAME_RESULT, 0, 0, 0);
        return 0;
    }

    /** The account's password changes (the web API keeps the accounts) when the current one is given right. */
    @Implementation
    protected int RequestModifySelfPassWord(String name, String password, byte type, String newPassword) {
        if (user == null) return NOT_CONNECTED;
        if (!WebApiServer.changePassword(user, password, newPassword)) return MeetingServer.WRONG_PASSWORD;
        self.callback(IMClientJni.IM_MODIFYSELFPWD_RESULT, 0, 0, 0);
        return 0;
    }
}
