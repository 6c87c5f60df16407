package com.welrobex.meeting.ui.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over an item list, the counterpart of BaseListAdapter: a row is inflated
 * from getItemLayoutId(viewType), wrapped by createViewHolder and filled by bindHolder.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    private LayoutInflater inflater;
    private List<T> items = new ArrayList<>();

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract RecyclerView.ViewHolder createViewHolder(View itemView, int viewType);

    public abstract void bindHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(inflater.inflate(getItemLayoutId(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /** Shows a copy of the list; call again after the list changes. */
    public void setItems(List<T> items) {
        this.items = items != null ? new ArrayList<T>(items) : new ArrayList<T>();
        notifyDataSetChanged();
    }
}
