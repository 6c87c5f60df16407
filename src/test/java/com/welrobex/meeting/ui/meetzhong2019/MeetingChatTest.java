package com.welrobex.meeting.ui.meetzhong2019;

import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.idleUntil;
import static com.welrobex.meeting.ui.meetzhong2019.MeetingScreen.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.rensabex.UserInfo;
import com.welrobex.meeting.R;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.meetzhong2019.dialogs.ChatFragment;
import com.welrobex.meeting.view.TouchableListView;
import com.welrobex.standin.StartApp;
import com.welrobex.standin.engine.MeetingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Chat on the meeting screen (ChatFragment, event 19) and the chair's sound effects (event 24). */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatTest {
    private MeetingScreen ann;
    private UserInfo bob;

    @Before
    public void setUp() {
        MeetingScreen.open();
        bob = MeetingServer.join(MeetingScreen.ROOM, "bob");
    }

    @After
    public void leave() {
        ann.leave();
    }

    private View chat() {
        ann.click(R.id.ivChat);
        return ann.shown(ChatFragment.class).getView();
    }

    private static List<String> lines(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /** A line said to everyone reaches the screen: the chat overlay and the unread dot, then the chat screen. */
    @Test
    public void receivedLineIsShown() {
        ann = MeetingScreen.join("ann");
        MeetingServer.say(MeetingScreen.ROOM, bob, 0, "hello all");
        MeetingScreen.idle();
        ListView overlay = MeetingScreen.find(ann.activity.getWindow().getDecorView(), TouchableListView.class);
        assertTrue(texts(MeetingScreen.rows(overlay).get(0)).contains("hello all"));
        assertEquals(View.VISIBLE, ann.activity.findViewById(R.id.dotMessage).getVisibility());
        assertTrue(lines(chat().findViewById(R.id.mRecyclerView)).contains("hello all"));
    }

    /** The chat screen sends the typed line to everyone; the box is emptied and the line is listed as the user's own. */
    @Test
    public void typedLineIsSentToEveryone() {
        ann = MeetingScreen.join("ann");
        View chat = chat();
        EditText input = chat.findViewById(R.id.etMsg);
        input.setText("good morning");
        chat.findViewById(R.id.btnSend).performClick();
        idleUntil(() -> ann.room.chat.size() == 1);
        assertArrayEquals(new Object[]{ann.user("ann").UserID, 0, "good morning"}, ann.room.chat.get(0));
        assertEquals("", input.getText().toString());
        assertTrue(lines(chat.findViewById(R.id.mRecyclerView)).contains("good morning"));
    }

    /** Where the chair has turned public chat off, the line is refused on the screen and stays in the box. */
    @Test
    public void publicChatOffRefusesTheLine() {
        MeetingServer.room(MeetingScreen.ROOM).publicChat = false;
        ann = MeetingScreen.join("ann");
        View chat = chat();
        EditText input = chat.findViewById(R.id.etMsg);
        input.setText("anyone?");
        chat.findViewById(R.id.btnSend).performClick();
        MeetingScreen.idle();
        assertEquals(ann.activity.getString(R.string.not_allow_public_chat), ShadowToast.getTextOfLatestToast());
        assertEquals("anyone?", input.getText().toString());
        assertTrue(ann.room.chat.isEmpty());
    }

    /**
     * The chair's applause: the server passes it on and the screen plays R.raw.clapping (Robolectric's player stands
     * in for the device); it is noted in the chat. The effect buttons sit in the panel that the chair's "+" opens
     * while the keyboard is up; no keyboard shows here, so the test taps the button itself.
     */
    @Test
    public void chairPlaysApplause() {
        StartApp.host();
        ann = MeetingScreen.join("ann").asChair();
        View chat = chat();
        chat.findViewById(R.id.tvPlayApplause).performClick();
        idleUntil(() -> MeetingState.getInstance().getSoundEffect() == 2);
        assertTrue(chat.findViewById(R.id.tvPlayApplause).isSelected());
        assertTrue(lines(chat.findViewById(R.id.mRecyclerView)).contains(ann.activity.getString(R.string.chairman_applause)));
    }
}
