/*
 * Shows PenColor items in a RecyclerView as tappable drop images and reports which one was tapped.
 * Items are appended with addItem into the adapter's own list. Each holder wires its drop image to
 * one shared click listener. bind stores the row position in the image's tag, so that listener can
 * read it back and pass it to the OnPositionChangedListener.
 */
package com.welrobex.meeting.ui.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error2.PenColor;

import java.util.ArrayList;
import java.util.List;

public class MarkColorRecyclerAdapter extends RecyclerView.Adapter<MarkColorRecyclerAdapter.MarkColorRecyclerViewHolder> {

    private LayoutInflater inflater;

    private OnPositionChangedListener listener;

    private List<PenColor> items = new ArrayList<PenColor>();

    /**
     * One listener serves every row. It reads the position from the clicked view's tag, so bind
     * must have run on that row first. It checks the listener field at click time, so setListener
     * works even after rows exist. Clicks on views other than ivDrop are ignored.
     */
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = (Integer) v.getTag();
                switch (v.getId()) {
                    case R.id.ivDrop:
                        listener.onPositionChanged(position);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public MarkColorRecyclerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public PenColor getItem(int position) {
        return items.get(position);
    }

    /**
     * Only appends to the list; no change notification is sent here, so new rows appear once the
     * RecyclerView is refreshed.
     */
    public void addItem(PenColor item) {
        items.add(item);
    }

    class MarkColorRecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView dropView;

        public MarkColorRecyclerViewHolder(View view) {
            super(view);
            dropView = (ImageView) view.findViewById(R.id.ivDrop);
            dropView.setOnClickListener(clickListener);
        }

        void bind(int position) {
            dropView.setTag(position);
            PenColor penColor = getItem(position);
            dropView.setImageResource(penColor.getImageResId());
        }
    }

    @Override
    public void onBindViewHolder(MarkColorRecyclerViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public MarkColorRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_select_mark_color, parent, false);
        return new MarkColorRecyclerViewHolder(view);
    }
}
