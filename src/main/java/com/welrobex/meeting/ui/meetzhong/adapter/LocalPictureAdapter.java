/*
 * A RecyclerView adapter for a grid of local pictures, each shown as a square thumbnail with a
 * selection mask and a check control. It keeps its own copy of the item list and a selection list
 * that it only reads while binding; callers change the selection through the live list returned by
 * getSelectedItems. Taps on the thumbnail or the check are passed to OnPictureActionListener with
 * the item found from the position tag. Thumbnails load through ImageLoader, and the path tag
 * discards bitmaps that arrive for a recycled row.
 */
package com.welrobex.meeting.ui.meetzhong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ImageItem;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LocalPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private List<ImageItem> items;
    /**
     * getSelectedItems returns this list itself. Changes made by a caller show up as the mask and
     * check state only when the affected rows are bound again.
     */
    private ArrayList<ImageItem> selectedItems = new ArrayList<>();
    private int thumbSize;
    private ImageLoader imageLoader;
    private OnPictureActionListener actionListener;
    private boolean showCheck = true;

    public LocalPictureAdapter(Context context, OnPictureActionListener listener) {
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        // Defaults to a third of the screen width, for example 360 px on a 1080 px screen.
        // setThumbSize can override it.
        thumbSize = DensityUtil.getInstance(context.getApplicationContext()).getScreenWidth() / 3;
        imageLoader = ImageLoader.getInstance();
        actionListener = listener;
    }

    public int getThumbSize() {
        return thumbSize;
    }

    public void setThumbSize(int thumbSize) {
        // No refresh is triggered here; bind reapplies the row height, so the new size shows as
        // rows are rebound.
        this.thumbSize = thumbSize;
    }

    public void setItems(List<ImageItem> items) {
        this.items.clear();
        // Element references are copied into the adapter's own list, so later changes to the
        // caller's list do not affect it.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addItems(List<ImageItem> items) {
        // Unlike setItems and clearItems, no change notification is sent here or in addItem, so
        // the caller must notify the adapter afterwards.
        this.items.addAll(items);
    }

    public void addItem(ImageItem item) {
        this.items.add(item);
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    public void setShowCheck(boolean show) {
        showCheck = show;
    }

    public ArrayList<ImageItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = inflater.inflate(R.layout.item_select_local_picture, parent, false);
        return new PictureViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PictureViewHolder) holder).bind(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it moves with the item when items are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ImageItem getItem(int position) {
        return items.get(position);
    }

    private class PictureViewHolder extends RecyclerView.ViewHolder {
        View itemRoot, checkView, maskView;
        ImageView thumbView;

        PictureViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            maskView = itemView.findViewById(R.id.mask);
            checkView = itemView.findViewById(R.id.ivCheck);

            // Width -1 fills the parent and height is thumbSize. bind sets the height again every
            // time, so later thumbSize changes are applied.
            itemRoot.setLayoutParams(new AbsListView.LayoutParams(-1, thumbSize));

            thumbView.setOnClickListener(clickListener);
            checkView.setOnClickListener(clickListener);
        }

        void bind(int position) {
            ViewGroup.LayoutParams params = itemRoot.getLayoutParams();
            params.height = thumbSize;
            itemRoot.setLayoutParams(params);

            ImageItem item = getItem(position);
            // Both clickable views carry the current position, and it is refreshed on each bind
            // because holders are reused across positions.
            checkView.setTag(position);
            thumbView.setTag(position);

            thumbView.setTag(R.id.picture_path, item.path);
            imageLoader.displayImage(
                    thumbView,
                    item.path,
                    item.getThumbnailPath(),
                    R.drawable.edge_shape_transparent,
                    thumbSize, thumbSize, loadListener
            );
            // Membership uses ImageItem's equality, so the selection must hold matching ImageItem
            // objects.
            if (selectedItems.contains(item)) {
                maskView.setVisibility(View.VISIBLE);
                checkView.setSelected(true);
            } else {
                maskView.setVisibility(View.GONE);
                checkView.setSelected(false);
            }
            // Hiding the check only hides the control; a selected item still shows its mask.
            checkView.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        }
    }

    private ImageLoader.ImageLoadCallback loadListener = new ImageLoader.ImageLoadCallback() {
        @Override
        public void onLoadComplete(ImageView view, Bitmap bitmap, String path, boolean isCache) {
            // The same stale-row guard as the folder covers: the bitmap is applied only if the
            // view's path tag still matches, and only non-cached loads fade in over 150 ms.
            if (bitmap != null && path != null && path.equals(view.getTag(R.id.picture_path))) {
                view.setImageBitmap(bitmap);
                if (!isCache) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(150);
                    view.startAnimation(alphaAnimation);
                }
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener == null) {
                return;
            }
            int position = (int) v.getTag();
            ImageItem item = getItem(position);
            switch (v.getId()) {
                case R.id.iv_thumb:
                    actionListener.onPictureClick(item);
                    break;
                case R.id.ivCheck:
                    // The position is passed along so the listener can refresh that single row
                    // after changing the selection.
                    actionListener.onPictureCheck(position, item);
                    break;
            }
        }
    };

    public interface OnPictureActionListener {
        void onPictureClick(ImageItem item);
        void onPictureCheck(int position, ImageItem item);
    }
}
