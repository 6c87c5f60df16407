package com.welrobex.meeting.api;

import static com.welrobex.meeting.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvavik.helper.GsonFactory;
import com.rensabex.WebUrlInfo;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The server's web-URL reply (the engine's stand-in: 127.0.0.1 has a web root, localhost only the older native
 * sign-in) decides the web root that the app signs in to, and whether the session of another server stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceControllerTest {
    private boolean done, success;
    private int code;
    private WebUrlInfo info;

    @Before
    public void init() {
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        SessionManager session = SessionManager.getInstance();
        session.reset(true);
        session.setWebUrl("http://old.example/");
        session.setLoginBean(GsonFactory.gson.fromJson("{\"token\":\"t\",\"uid\":\"u\"}", LoginBean.class));
    }

    private void requestWebUrl(String address) {
        done = false;
        ConferenceController.getInstance().requestWebUrl(address, null, true, new ResultCallback<WebUrlInfo>() {
            @Override
            public void onResult(boolean ok, int errorCode, WebUrlInfo result) {
                done = true;
                success = ok;
                code = errorCode;
                info = result;
            }
        });
        idleUntil(() -> done);
    }

    @Test
    public void webRootOfAnotherServerIsStoredAndEndsTheOldSession() {
        requestWebUrl("127.0.0.1");
        SessionManager session = SessionManager.getInstance();
        assertTrue(success);
        assertTrue(info.getSzWebURL().endsWith("/"));
        assertEquals(info.getSzWebURL(), session.getWebUrl());
        assertEquals("127.0.0.1", session.getWebUrlAddress());
        assertEquals("127.0.0.1", PrefsStore.getInstance().getServer());
        assertEquals(info.getSzVer(), session.getDsSzVer());
        assertNull(session.getToken());
    }

    @Test
    public void serverWithoutWebRootAnswersMinusTwoAndKeepsTheSession() {
        requestWebUrl("localhost");
        assertFalse(success);
        assertEquals(-2, code);
        assertEquals("http://old.example/", SessionManager.getInstance().getWebUrl());
        assertEquals("t", SessionManager.getInstance().getToken());
    }
}
