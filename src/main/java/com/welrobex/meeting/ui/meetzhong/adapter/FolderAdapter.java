/*
 * Lists image folders for selection. Each row shows the folder name, its image count, a cover
 * thumbnail and a check icon on the currently selected folder. setFolders replaces the items and
 * remembers the selected folder, which is compared by reference when rows are bound. Covers load
 * asynchronously through the shared ImageLoader. The cover path is tagged on each ImageView so
 * that the completion callback can drop a bitmap meant for a row that has since been rebound.
 */
package com.welrobex.meeting.ui.meetzhong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.gallery.ImageFolder;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.image.ImageLoader;

import java.util.List;

public class FolderAdapter extends BaseListAdapter<ImageFolder> {

    private int thumbSize;
    private ImageLoader imageLoader;

    private ImageFolder selectedFolder;

    public FolderAdapter(Context context) {
        super(context);
        // The thumbnail edge is one third of the screen width, for example 1080 / 3 = 360 px. It
        // is used as both the requested width and height.
        thumbSize = DensityUtil.getInstance(context.getApplicationContext()).getScreenWidth() / 3;
        imageLoader = ImageLoader.getInstance();
    }

    public void setFolders(List<ImageFolder> folders, ImageFolder selectedFolder) {
        setItems(folders);
        // The selection is matched by identity in bindViewHolder, so it must be one of the objects
        // in folders; an equal copy will never show the check.
        this.selectedFolder = selectedFolder;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_select_folder;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        return new FolderViewHolder(convertView);
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        FolderViewHolder holder = (FolderViewHolder) viewHolder;
        ImageFolder folder = getItem(position);
        holder.folderNameView.setText(folder.name);
        holder.imageCountView.setText(context.getString(R.string.folder_image_count, folder.images.size()));
        // The path tag is written before the load starts so that the callback can compare it with
        // the path it finished loading.
        holder.coverView.setTag(R.id.picture_path, folder.cover.path);
        imageLoader.displayImage(
                holder.coverView,
                folder.cover.path,
                folder.cover.getThumbnailPath(),
                R.drawable.edge_shape_transparent,
                thumbSize, thumbSize, coverLoadListener
        );
        if (folder == selectedFolder) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so row layout is the same whether
            // or not the folder is selected.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
    }

    private class FolderViewHolder {
        ImageView coverView;
        TextView folderNameView;
        TextView imageCountView;
        ImageView checkIcon;

        public FolderViewHolder(View view) {
            coverView = (ImageView) view.findViewById(R.id.iv_cover);
            folderNameView = (TextView) view.findViewById(R.id.tv_folder_name);
            imageCountView = (TextView) view.findViewById(R.id.tv_image_count);
            checkIcon = (ImageView) view.findViewById(R.id.iv_folder_check);

            view.setTag(this);
        }
    }

    private ImageLoader.ImageLoadCallback coverLoadListener = new ImageLoader.ImageLoadCallback() {
        @Override
        public void onLoadComplete(ImageView view, Bitmap bitmap, String path, boolean isCache) {
            // A load can finish after the row has been rebound to another folder. Only a bitmap
            // whose path still matches the tag is applied, and a null bitmap leaves the
            // placeholder in place.
            if (bitmap != null && path != null && path.equals(view.getTag(R.id.picture_path))) {
                view.setImageBitmap(bitmap);
                // Only fresh loads fade in, over 150 ms; cached bitmaps appear at once.
                if (!isCache) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(150);
                    view.startAnimation(alphaAnimation);
                }
            }
        }
    };
}
