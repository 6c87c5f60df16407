package com.jalvavik.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import java.security.GeneralSecurityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The stored login (SessionManager) is read back with the same key; another key cannot read it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AesCipherTest {

    @Test
    public void storedTextComesBackOnlyWithItsKey() throws Exception {
        String json = "{\"token\":\"t\",\"uid\":\"42\"}";
        String stored = new AesCipher("ToWoMusicKey").encrypt(json);
        assertNotEquals(json, stored);
        assertEquals(json, new AesCipher("ToWoMusicKey").decrypt(stored));
        try {
            assertNotEquals(json, new AesCipher("<ENCRYPTION_KEY>").decrypt(stored));
        } catch (GeneralSecurityException expected) {
            // bad padding: the usual outcome of a wrong key
        }
    }
}
