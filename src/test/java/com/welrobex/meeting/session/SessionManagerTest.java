package com.welrobex.meeting.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.jalvavik.helper.GsonFactory;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.manager.AppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The web sign-in keeps its token and uid in the session, which every later web call sends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionManagerTest {

    @Before
    public void init() {
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
        SessionManager.getInstance().reset(true);
    }

    @Test
    public void loginIsStoredEncryptedRestoredOnTheNextStartAndDroppedOnLogout() {
        SessionManager session = SessionManager.getInstance();
        session.setLoginBean(GsonFactory.gson.fromJson("{\"token\":\"tok-123\",\"uid\":\"u-9\"}", LoginBean.class));
        assertFalse(PrefsStore.getInstance().getString("LoginBean").contains("tok-123"));

        // the next start: nothing in memory, the stored login is read back
        session.reset(false);
        assertEquals("tok-123", session.getToken());
        assertEquals("u-9", session.getUid());

        // logout (and a session-expired reply) forget it for good
        session.reset(true);
        assertNull(session.getToken());
        assertNull(session.getLoginBean());
    }
}
