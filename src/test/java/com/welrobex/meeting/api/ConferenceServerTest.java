package com.welrobex.meeting.api;

import static com.welrobex.meeting.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rensabex.ConferenceInfo;
import com.rensabex.UserInfo;
import com.rensabex.WebUrlInfo;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ChatMsgItem;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.standin.engine.MeetingServer;
import com.welrobex.standin.web.WebApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The server lookup's fallback and a meeting, through ConferenceController and ConferenceRequester as the screens call them,
 * against the engine's stand-in (no web root is needed running: only its URL is handed out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConferenceServerTest {
    private static final String NO_SERVER = "nowhere.invalid";

    @Before
    public void setUp() {
        AppManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** A first address with no server falls back to the second; its web root and charset are the ones kept. */
    @Test
    public void webRootComesFromTheSecondAddressWhenTheFirstHasNoServer() {
        Reply<WebUrlInfo> reply = new Reply<>();
        ConferenceController.getInstance().requestWebUrl(NO_SERVER, "127.0.0.1", true, reply);
        reply.await();
        assertTrue(reply.success);
        assertEquals(1, reply.calls);
        assertEquals("127.0.0.1", reply.data.getAddress());
        assertEquals(WebApiServer.webRoot(), SessionManager.getInstance().getWebUrl());
        assertEquals("127.0.0.1", PrefsStore.getInstance().getServer());
        assertEquals("utf-8", MeetingState.getInstance().getCharset());
    }

    /** Native sign-in to a room with a password, the meeting's users, its licence, chat both ways, the chair, leaving. */
    @Test
    public void joinTalkAndLeaveARoom() {
        MeetingServer.openRoom(4321, "Weekly", "s3cret", "chair", false);
        ConferenceController cc = ConferenceController.getInstance();

        Reply<ConfListBean> wrong = new Reply<>();
        cc.requestConfList("ann", "guess", 4321, "localhost", 2, true, false, wrong);
        wrong.await();
        assertEquals(32775, wrong.code);

        Reply<ConfListBean> list = new Reply<>();
        cc.requestConfList("ann", "s3cret", 4321, "localhost", 2, true, false, list);
        list.await();
        ConferenceInfo conf = MeetingState.findConferenceInArray(list.data.getConferenceInfos(), 4321);
        assertNotNull(conf);

        Reply<Object> login = new Reply<>();
        cc.loginConf(conf.ConfID, conf.UserName, conf.UserPassword, conf.ServerIP, conf.Mode, (short) 12, login);
        login.await();
        assertTrue(login.success);
        MeetingState state = MeetingState.getInstance();
        assertTrue(state.isConnected());
        assertEquals("ann", state.getSelfUser().getName());
        // the engine's licence grants nothing
        assertEquals(0, state.getLicense().mMaxBroadcastVideos);
        assertFalse(state.getLicense().mServerRecord);

        UserInfo bob = MeetingServer.join(4321, "bob");
        MeetingServer.say(4321, bob, 0, "hello ann");
        idleUntil(() -> lastChat(state) != null && "hello ann".equals(lastChat(state).getText()));
        assertEquals("bob", lastChat(state).getFromStr());

        assertTrue(cc.sendChatMessage(null, "hi bob"));
        MeetingServer.Room room = MeetingServer.room(4321);
        idleUntil(() -> room.chat.size() == 2);
        assertEquals("hi bob", room.chat.get(1)[2]);

        // the chair's password makes a chairman; a guess goes out too, and the server's answer (event 16) grants nothing
        Reply<Object> guess = new Reply<>();
        cc.obtainChair("guess", guess);
        guess.await();
        assertTrue(guess.success);
        assertFalse(state.isLeaderGranted());
        Reply<Object> chair = new Reply<>();
        cc.obtainChair("chair", chair);
        chair.await();
        assertTrue(chair.success);
        idleUntil(state::isLeaderGranted);

        Reply<Object> out = new Reply<>();
        cc.logout(out);
        out.await();
        assertEquals(1, room.users.size());
        assertFalse(state.isConnected());
    }

    private static ChatMsgItem lastChat(MeetingState state) {
        List<ChatMsgItem> list = state.getChatMessages();
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private static class Reply<T> extends ResultCallback<T> {
        boolean success;
        int code, calls;
        T data;

        @Override
        public void onResult(boolean success, int code, T data) {
            this.success = success;
            this.code = code;
            this.data = data;
            calls++;
        }

        void await() {
            idleUntil(() -> calls > 0);
        }
    }
}
