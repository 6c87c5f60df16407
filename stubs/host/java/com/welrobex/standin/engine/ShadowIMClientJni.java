/*
 * Stand-in for the native side of com.rensabex.imclient.IMClientJni (the IM engine: sign-in to the IM server,
 * invitations, notices): a Robolectric shadow. It signs in at the IM server that MeetingServer keeps, and answers with
 * the engine's events (IM_LOGIN_RESULT, IM_LOGOUT_RESULT) as ImManager waits for. Other native methods answer 0,
 * false or null.
 */
package com.welrobex.standin.engine;

import com.rensabex.imclient.IMClientJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(IMClientJni.class)
public class ShadowIMClientJni {
    /** The engine's code when it reaches no IM server there. */
    public static final int NOT_CONNECTED = 16777219;

    @RealObject
    private IMClientJni self;
    private String user;

    @Implementation
    protected int Create() {
        return 1;
    }

    /** The arguments in the order ImManager.login hands them on through ImRequestManager.LoginTask. */
    @Implementation
    protected int LoginServer(String name, String password, String token, short type, String deviceId, String server, short port) {
        if (!MeetingServer.imLogin(server, port, name)) return NOT_CONNECTED;
        user = name;
        self.callback(IMClientJni.IM_LOGIN_RESULT, 0, 0, 0);
        return 0;
    }

    @Implementation
    protected int LogoutServer() {
        MeetingServer.imLogout(user);
        user = null;
        self.callback(IMClientJni.IM_LOGOUT_RESULT, 0, 0, 0);
        return 0;
    }
}
