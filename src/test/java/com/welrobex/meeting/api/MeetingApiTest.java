package com.welrobex.meeting.api;

import static com.welrobex.meeting.Screens.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalvavik.callback.Callback;
import com.jalvavik.contacts.ContactsBean;
import com.jalvavik.helper.GsonFactory;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Every web reply's code is read in one place: it is kept in the session, and -2 ends the session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetingApiTest {
    private static boolean freePort;
    private Object[] result;

    @Before
    public void init() {
        if (System.getProperty("standin.web.port") == null) freePort = System.setProperty("standin.web.port", "0") == null;
        WebApiServer.start();
        WebApiServer.reset();
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        SessionManager.getInstance().reset(true);
        SessionManager.getInstance().setWebUrl(WebApiServer.webRoot());
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
        if (freePort) System.clearProperty("standin.web.port");
    }

    private <T> Callback<T> callback() {
        result = null;
        return data -> result = new Object[]{data};
    }

    private Object await() {
        idleUntil(() -> result != null);
        return result[0];
    }

    @Test
    public void signInKeepsTheReplyCodeAndStoresOnlyAGrantedLogin() {
        MeetingApi api = MeetingApi.getInstance();
        api.login(WebApiServer.SEED_ACCOUNT, "wrong", true, callback());
        assertNull(await());
        assertEquals(WebApiServer.WRONG_PASSWORD, SessionManager.getInstance().getMode());
        assertNull(SessionManager.getInstance().getToken());

        api.login(WebApiServer.SEED_ACCOUNT, WebApiServer.SEED_PASSWORD, true, callback());
        LoginBean login = (LoginBean) await();
        assertEquals(0, SessionManager.getInstance().getMode());
        assertEquals(login.getToken(), SessionManager.getInstance().getToken());

        api.getCurrentUser(true, callback());
        assertEquals(WebApiServer.SEED_ACCOUNT, ((UserInfoBean) await()).getUserName());
    }

    @Test
    public void aCallWithoutTokenOrWithAStaleOneEndsTheSession() {
        SessionManager session = SessionManager.getInstance();
        // no token stored: answered locally with -2
        session.setLoginBean(GsonFactory.gson.fromJson("{\"uid\":\"u\"}", LoginBean.class));
        MeetingApi.getInstance().getCurrentUser(true, callback());
        assertNull(await());
        assertEquals(-2, session.getMode());
        assertNull(session.getLoginBean());

        // a token the server does not know: the server's -2 does the same
        session.setLoginBean(GsonFactory.gson.fromJson("{\"token\":\"stale\",\"uid\":\"1\"}", LoginBean.class));
        MeetingApi.getInstance().getCurrentUser(true, callback());
        assertNull(await());
        assertEquals(-2, session.getMode());
        assertNull(session.getLoginBean());
    }

    /** Phone contacts' names go out as a JSON array beside their phones; a name with a double quote keeps its place. */
    @Test
    public void contactNameWithAQuoteKeepsTheNamesArray() {
        ContactsBean quoted = new ContactsBean();
        quoted.setName("Ann \"AJ\" Lee");
        ContactsBean plain = new ContactsBean();
        plain.setName("Bob");
        String names = MeetingApi.joinContactNames(Arrays.asList(quoted, plain));
        assertArrayEquals(new String[]{"Ann \"AJ\" Lee", "Bob"}, GsonFactory.gson.fromJson(names, String[].class));
    }
}
