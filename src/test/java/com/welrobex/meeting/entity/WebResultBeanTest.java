package com.welrobex.meeting.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

/** The web replies' shapes, as MeetingApi reads them. */
public class WebResultBeanTest {
    private final Gson gson = new Gson();

    @Test
    public void loginReplyCarriesTokenAndUid() {
        String reply = "{\"error_code\":\"0\",\"error_msg\":\"\",\"result\":{\"token\":\"t-1\",\"uid\":\"42\"}}";
        WebResultBean<LoginBean> bean = gson.fromJson(reply, new TypeToken<WebResultBean<LoginBean>>() {
        }.getType());

        assertTrue(bean.isSuccess());
        assertEquals("t-1", bean.getResult().getToken());
        assertEquals("42", bean.getResult().getUid());
    }

    @Test
    public void phoneAlreadyRegisteredIsNoSuccessAndNamesTheAccount() {
        String reply = "{\"error_code\":\"1\",\"result\":{\"userPhone\":\"13800000000\",\"displayName\":\"Li\"}}";
        VerificatPhoneBean bean = gson.fromJson(reply, VerificatPhoneBean.class);

        assertFalse(bean.isSuccess());
        assertEquals(1, bean.getError_code());
        assertEquals("Li", bean.getResult().getDisplayName());
    }
}
