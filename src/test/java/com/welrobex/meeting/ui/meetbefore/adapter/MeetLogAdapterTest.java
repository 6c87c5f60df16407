package com.welrobex.meeting.ui.meetbefore.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welrobex.meeting.entity.MeetLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The minutes list counts its minutes apart from the date rows through the list adapter's add, remove and clear. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetLogAdapterTest {

    private static MeetLog log(String id, boolean date) {
        MeetLog log = new MeetLog();
        log.setId(id);
        log.setAndroidIsDate(date);
        return log;
    }

    @Test
    public void countsMinutesButNotDateRows() {
        MeetLogAdapter adapter = new MeetLogAdapter(RuntimeEnvironment.getApplication());
        MeetLog first = log("1", false);
        adapter.addItem(log(null, true));
        adapter.addItem(first);
        adapter.addItem(log("2", false));
        assertEquals(3, adapter.getCount());
        assertEquals(2, adapter.getLogCount());
        assertTrue(adapter.containsLog(log("2", false)));

        adapter.removeItem(first);
        assertEquals(1, adapter.getLogCount());
        assertFalse(adapter.containsLog(log("1", false)));

        adapter.clearItems(false);
        assertEquals(0, adapter.getCount());
        assertEquals(0, adapter.getLogCount());
    }

    @Test
    public void showsItsOwnCopyOfAList() {
        MeetLogAdapter adapter = new MeetLogAdapter(RuntimeEnvironment.getApplication());
        List<MeetLog> page = new ArrayList<>();
        page.add(log("1", false));
        adapter.setItems(page);
        adapter.clearItems();
        assertEquals(1, page.size());
    }
}
