/*
 * Backs a grid of picked images that ends in an add slot until a mode-dependent limit is reached.
 * getCount reports one cell more than the real item count while below the limit. bind and the
 * shared click listener treat the null item at that extra position as the add slot. Taps on an
 * image or on its close icon reach ImageGridListener as onImageClick or onDeleteClick, and any tap
 * on the add slot reaches onAddClick. selectedMode sets both the limit and the cell background
 * colour.
 */
package com.welrobex.meeting.ui.meetzhong2019.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.image.ImageLoader;

public class ImageGridAdapter extends BaseListAdapter<ImageItem> {

    public interface ImageGridListener {
        void onDeleteClick(ImageItem item);

        void onImageClick(ImageItem item);

        void onAddClick();
    }

    private ImageGridListener listener;
    private int selectedMode;

    private ImageLoader imageLoader;
    private int thumbSize;

    public ImageGridAdapter(Context ctx, ImageGridListener l) {
        super(ctx);
        imageLoader = ImageLoader.getInstance();
        // Thumbnails are loaded at a third of the screen width, used as both sides of the load
        // size.
        thumbSize = DensityUtil.getInstance(ctx.getApplicationContext()).getScreenWidth() / 3;
        listener = l;
    }


    /**
     * Number of real images, without the extra add slot that getCount may include.
     */
    public int getRealCount() {
        return super.getCount();
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // 不够最大数，显示补位图
        if (count < (selectedMode == 0 ? 3 : 6)) {
            count++;
        }
        return count;
    }

    public int getSelectedMode() {
        return selectedMode;
    }

    /**
     * 设置选择模式
     */
    public void setSelectedMode(int selectedMode) {
        // Nothing is refreshed here, so getCount and the backgrounds reflect the new mode only
        // when the grid is next rebound.
        this.selectedMode = selectedMode;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_select_accusation_image;
    }

    @Override
    protected Object createViewHolder(int position, View view) {
        return new ImageHolder(view);
    }

    @Override
    protected void bindViewHolder(int position, Object holder) {
        ((ImageHolder) holder).bind(position);
    }

    public int getThumbSize() {
        return thumbSize;
    }

    /**
     * Reads the cell position from the tag set in bind. A null item means the add slot, so
     * onAddClick fires whichever of the two views was tapped.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = (int) v.getTag();
                ImageItem item = getItem(position);
                if (item == null) {
                    listener.onAddClick();
                } else {
                    switch (v.getId()) {
                        case R.id.mImageView:
                            listener.onImageClick(item);
                            break;
                        case R.id.ivClose:
                            listener.onDeleteClick(item);
                            break;
                    }
                }
            }
        }
    };

    private class ImageHolder {
        private ImageView imageView;
        private ImageView closeView;

        ImageHolder(View view) {
            imageView = (ImageView) view.findViewById(R.id.mImageView);
            closeView = (ImageView) view.findViewById(R.id.ivClose);
            // 设置监听
            imageView.setOnClickListener(clickListener);
            closeView.setOnClickListener(clickListener);
        }

        void bind(int position) {
            imageView.setTag(position);
            closeView.setTag(position);
            ImageItem item = getItem(position);
            // The add slot shows a centred plus icon and hides the close button. Real images are
            // cropped to fill, loaded from their path and thumbnail path at thumbSize, and get a
            // visible close button.
            if (item == null) {
                // 补位图片
                imageView.setImageResource(R.drawable.add_no_circle);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                closeView.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(imageView, item.path, item.getThumbnailPath(),
                        R.drawable.edge_shape_transparent, thumbSize, thumbSize, null);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                closeView.setVisibility(View.VISIBLE);
            }
            // Mode 1 cells get a white background and every other mode a light grey one; this runs
            // for the add slot as well.
            if (selectedMode == 1) {
                imageView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                imageView.setBackgroundColor(context.getResources().getColor(R.color.gray_eee));
            }
        }
    }

}
