package com.jalvavik.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 会议列表类页面的 pager：BaseFragmentPagerAdapter 加上按页访问。
 */
public class MeetingPagerAdapter<T extends Fragment> extends BaseFragmentPagerAdapter<T> {

    public MeetingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addPage(T fragment) {
        addItem(fragment);
    }

    public List<T> getPages() {
        return items;
    }
}
