package com.jalvavik.view.titlelistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

/**
 * TitleListView 的适配器：标题行由这里显示，普通行由子类的 getItemView 显示。
 * 子类保存列表项并实现 getItem；取某行的项时依次经过 getListItem → getTitleItem → getItem2 → getItem，
 * 子类可覆盖其中任一个。
 */
public abstract class TitleListAdapter<T extends TitleListItem> extends BaseAdapter {
    protected static final int VIEW_TYPE_TITLE = 0;
    protected static final int VIEW_TYPE_ITEM = 1;

    protected final Context context;
    protected final TitleListView listView;

    public TitleListAdapter(Context context, TitleListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public abstract void addItem(T item);

    public abstract void clearItems();

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    @SuppressWarnings("unchecked")
    public T getItem2(int position) {
        return (T) getItem(position);
    }

    public T getTitleItem(int position) {
        return getItem2(position);
    }

    public TitleListItem getListItem(int position) {
        return getTitleItem(position);
    }

    /**
     * 把 items(已按标题排好序)重新分组：去掉旧的标题行，在每组前插入一个 cls 类型的标题行，然后刷新。
     */
    public void setListItems(List<T> items, Class<T> cls) {
        for (Iterator<T> it = items.iterator(); it.hasNext(); ) {
            if (it.next().isTitle()) {
                it.remove();
            }
        }
        String lastTitle = null;
        for (int i = 0; i < items.size(); i++) {
            String title = items.get(i).getTitle();
            if (i == 0 || !String.valueOf(title).equals(lastTitle)) {
                try {
                    T titleItem = cls.newInstance();
                    titleItem.setIsTitle(true);
                    titleItem.setTitle(title);
                    items.add(i++, titleItem);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(cls + " needs a public no-argument constructor", e);
                }
            }
            lastTitle = String.valueOf(title);
        }
        notifyDataSetChanged();
    }

    public void addGroupedItems(List<T> items, Class<T> cls) {
        setListItems(items, cls);
    }

    public void setItems(List<T> items, Class<T> cls) {
        setListItems(items, cls);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        TitleListItem item = getListItem(position);
        return item != null && item.isTitle() ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleListItem item = getListItem(position);
        if (item == null || !item.isTitle()) {
            return getItemView(position, convertView, parent);
        }
        TextView titleView = (TextView) convertView;
        if (titleView == null) {
            titleView = new TextView(context);
            int padH = dp(15), padV = dp(4);
            titleView.setPadding(padH, padV, padH, padV);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            titleView.setTextColor(Color.DKGRAY);
            titleView.setBackgroundColor(0xFFEEEEEE);
            titleView.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        titleView.setText(item.getTitle());
        return titleView;
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
