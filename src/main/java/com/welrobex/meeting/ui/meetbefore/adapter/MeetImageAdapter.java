/*
 * Shows meeting image items as square thumbnails loaded from their URLs. The constructor fixes the
 * image loader and the target pixel size. Each bind passes the item URL to that loader, or falls
 * back to a default image.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.FileItem;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;

public class MeetImageAdapter extends BaseListAdapter<FileItem> {
    private class ImageHolder {
        ImageView imageView;

        ImageHolder(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.ivImage);
        }

        void bind(int position) {
            FileItem item = getItem(position);

            String url = item.getUrl();
            // A null or empty URL skips the loader and shows the default image directly. Otherwise
            // the image is requested at imageSize by imageSize, with the default image as
            // placeholder.
            if (!TextUtils.isEmpty(url)) {
                imageLoader.displayResizedWithPlaceholder(imageView, url, R.drawable.default_image,
                        imageSize, imageSize, null);
            } else {
                imageView.setImageResource(R.drawable.default_image);
            }
        }
    }

    private ImageLoader imageLoader;
    private int imageSize;

    public MeetImageAdapter(Context context) {
        super(context);

        // The loader is fetched with the application context rather than the context passed in.
        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
        // The edge length is computed once here from 50 dp. It is used as both width and height
        // for every request.
        imageSize = DensityUtil.dp2px(context, 50.0F);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_meet_log_image;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        return new ImageHolder(convertView);
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        ImageHolder holder = (ImageHolder) viewHolder;
        holder.bind(position);
    }
}
