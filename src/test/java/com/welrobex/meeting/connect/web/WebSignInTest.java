package com.welrobex.meeting.connect.web;

import static com.welrobex.meeting.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.reflect.TypeToken;
import com.jalvavik.callback.HttpRequestManager;
import com.jalvavik.crypto.KeyEncoder;
import com.jalvavik.helper.GsonFactory;
import com.jalvavik.net.http.HttpTypes;
import com.jalvavik.net.http.QueryParam;
import com.welrobex.meeting.entity.LoginBean;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.entity.WebCodeBean;
import com.welrobex.meeting.entity.WebResultBean;
import com.welrobex.standin.web.WebApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Web sign-in and register by phone, through the app's own HTTP layer (HttpRequestManager, as HWWebConnection
 * sends: web root + endpoint, the common headers, a form body), KeyEncoder and the reply beans, against the web
 * API's stand-in. HWWebConnection and MeetingApi don't compile yet; the job tests through them replace this.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebSignInTest {
    private static final Type LOGIN = new TypeToken<WebResultBean<LoginBean>>() {}.getType();
    private static boolean freePort;

    @Before
    public void startServer() {
        // any free port, so that runs beside this one don't collide on 8880
        if (System.getProperty("standin.web.port") == null) freePort = System.setProperty("standin.web.port", "0") == null;
        WebApiServer.start();
        WebApiServer.reset();
    }

    @AfterClass
    public static void stopServer() {
        WebApiServer.stop();
        if (freePort) System.clearProperty("standin.web.port");
    }

    @Test
    public void signInWithTheRightPasswordOnly() {
        String wrong = post("userLogin.do", "userName", WebApiServer.SEED_ACCOUNT, "userPassword", KeyEncoder.encode("nope"), "type", "3");
        assertEquals(WebApiServer.WRONG_PASSWORD, GsonFactory.gson.fromJson(wrong, WebCodeBean.class).getError_code());

        WebResultBean<LoginBean> login = GsonFactory.gson.fromJson(post("userLogin.do", "userName", WebApiServer.SEED_ACCOUNT,
                "userPassword", KeyEncoder.encode(WebApiServer.SEED_PASSWORD), "type", "3"), LOGIN);
        assertTrue(login.isSuccess());
        LoginBean bean = login.getResult();
        WebResultBean<UserInfoBean> user = GsonFactory.gson.fromJson(post("selectUserInfo.do", "token", bean.getToken(), "uid", bean.getUid()),
                new TypeToken<WebResultBean<UserInfoBean>>() {}.getType());
        assertEquals(WebApiServer.SEED_ACCOUNT, user.getResult().getUserName());

        // a token the server never gave is answered with the code on which the app logs out
        String stale = post("selectUserInfo.do", "token", "0" + bean.getToken(), "uid", bean.getUid());
        assertEquals(-2, GsonFactory.gson.fromJson(stale, WebCodeBean.class).getError_code());
    }

    @Test
    public void registerByPhoneThenSignIn() {
        String phone = "13912345678";
        assertTrue(GsonFactory.gson.fromJson(post("verificatPhone.do", "telePhone", phone, "type", "1"), WebCodeBean.class).isSuccess());
        String code = WebApiServer.lastPhoneCode(phone);
        assertNotNull(code);
        assertTrue(GsonFactory.gson.fromJson(post("validatePhoneCode.do", "telePhone", phone, "type", "1", "code", code), WebCodeBean.class).isSuccess());
        assertTrue(GsonFactory.gson.fromJson(post("register.do", "displayName", "Li", "telePhone", phone,
                "userPassword", KeyEncoder.encode("pw123456"), "code", code), WebCodeBean.class).isSuccess());

        WebResultBean<LoginBean> login = GsonFactory.gson.fromJson(post("userLogin.do", "userName", phone,
                "userPassword", KeyEncoder.encode("pw123456"), "type", "3"), LOGIN);
        assertNotNull(login.getResult().getToken());
        // the number is taken now: asking a register code for it names its holder (code 1)
        assertEquals(1, GsonFactory.gson.fromJson(post("verificatPhone.do", "telePhone", phone, "type", "1"), WebCodeBean.class).getError_code());
    }

    /** One POST as HWWebConnection.enqueue makes it; waits for the reply that HttpRequest posts to the main looper. */
    private static String post(String api, String... kv) {
        List<QueryParam> headers = new ArrayList<>();
        headers.add(new QueryParam("x-requested-with", "XMLHttpRequest"));
        headers.add(new QueryParam("applicationId", "test"));
        headers.add(new QueryParam("applicationVersion", "1.0"));
        headers.add(new QueryParam("language", "en_US"));
        List<QueryParam> body = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) body.add(new QueryParam(kv[i], kv[i + 1]));
        final String[] reply = new String[1];
        new HttpRequestManager().enqueue(WebApiServer.webRoot() + api, HttpTypes.HttpMethod.POST, null, headers, body, 0,
                result -> reply[0] = result == null ? "" : result);
        idleUntil(() -> reply[0] != null);
        return reply[0];
    }
}
