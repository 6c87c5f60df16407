package com.jalvavik.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A tab loads its data once its view exists, and again each time it is shown or asked to (lazyLoad). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseFragmentTest {

    public static class Tab extends BaseFragment {
        int loads;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void loadData() {
            loads++;
        }
    }

    @Test
    public void loadsWhenShownAndNotBeforeItsViewExists() {
        Tab tab = new Tab();
        tab.setUserVisibleHint(true);
        tab.lazyLoad();
        assertEquals(0, tab.loads);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals(1, tab.loads);

        tab.setUserVisibleHint(false);
        tab.setUserVisibleHint(true);
        assertEquals(2, tab.loads);
        tab.lazyLoad();
        assertEquals(3, tab.loads);
    }
}
