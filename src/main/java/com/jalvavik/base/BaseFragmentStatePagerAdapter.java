package com.jalvavik.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按加入顺序排列页面的 FragmentStatePagerAdapter，离开的页面只保存状态(文档页等大量页面)。
 */
public class BaseFragmentStatePagerAdapter<T extends BaseFragment> extends FragmentStatePagerAdapter {

    protected final List<T> items = new ArrayList<>();

    public BaseFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addItem(T fragment) {
        items.add(fragment);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /** 页面清空重建后，不再保留旧页面 */
    @Override
    public int getItemPosition(Object object) {
        return items.contains(object) ? items.indexOf(object) : POSITION_NONE;
    }
}
