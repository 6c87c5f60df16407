package com.welrobex.meeting.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over an item list. A row's view is inflated from getItemLayoutId, its holder is made
 * once by createViewHolder and kept in the view's tag, and bindViewHolder fills it for each position.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    private List<T> items = new ArrayList<>();

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract int getItemLayoutId(int position);

    protected abstract Object createViewHolder(int position, View convertView);

    protected abstract void bindViewHolder(int position, Object viewHolder);

    @Override
    public int getCount() {
        return items.size();
    }

    /** Null past the list's end: adapters that show an extra row (an "add" cell) ask for it there. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object holder;
        if (convertView == null) {
            convertView = inflater.inflate(getItemLayoutId(position), parent, false);
            holder = createViewHolder(position, convertView);
            convertView.setTag(holder);
        } else {
            holder = convertView.getTag();
        }
        bindViewHolder(position, holder);
        return convertView;
    }

    public List<T> getItems() {
        return items;
    }

    /** Shows a copy of the list, so later changes to either list stay apart. */
    public void setItems(List<T> items) {
        this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void insertItem(int index, T item) {
        items.add(index, item);
        notifyDataSetChanged();
    }

    public int indexOfItem(T item) {
        return items.indexOf(item);
    }

    public void removeItem(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void removeItems(List<T> list) {
        items.removeAll(list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        clearItems(true);
    }

    public void clearItems(boolean notify) {
        items.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }
}
