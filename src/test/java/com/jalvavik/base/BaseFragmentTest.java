package com.jalvavik.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tab loads its data once its view exists, and refreshes each time it is shown. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentTest {

    public static class Tab extends BaseFragment {
        int loads;
        int refreshes;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void loadData() {
            loads++;
        }

        @Override
        protected void onLazyLoad() {
            refreshes++;
        }
    }

    @Test
    public void loadsWhenShownAndNotBeforeItsViewExists() {
        Tab tab = new Tab();
        tab.setUserVisibleHint(true);
        tab.lazyLoad();
        assertEquals(0, tab.refreshes);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals(1, tab.loads);
        assertEquals(1, tab.refreshes);

        tab.setUserVisibleHint(false);
        tab.setUserVisibleHint(true);
        assertEquals(1, tab.loads);
        assertEquals(2, tab.refreshes);
    }
}
