/*
 * Renders each ButtonInfo as a single TextView, with the item's name as its text and an icon drawn
 * above it, and makes the text open a web page. The icon URL is the session user's app domain
 * joined to the item's icon path, and the image is loaded asynchronously at 100 by 100. When there
 * is no icon path, or the load returns no bitmap, the item's default drawable resource is used
 * instead. A click with no address shows a toast, and any other click starts a web view, so the
 * adapter's context must be an ActivityNavigator.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ButtonInfo;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.callback.ImageLoader;

public class ButtonAdapter extends BaseListAdapter<ButtonInfo> {
    /**
     * Optional container that is asked to lay out again after a fallback icon replaces a failed
     * load, because the row's drawable changes after the asynchronous load finishes; while this is
     * null, no relayout is requested.
     */
    private ViewGroup parentView;

    public ButtonAdapter(Context context) {
        super(context);
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    @Override
    protected int getItemLayoutId(int pos) {
        return R.layout.item_wst_btn;
    }

    @Override
    protected Object createViewHolder(int position, View v) {
        return new ButtonHolder(v);
    }

    @Override
    protected void bindViewHolder(int position, Object view) {
        ButtonHolder holder = (ButtonHolder) view;
        holder.bind(position);
    }

    private class ButtonHolder {

        TextView textView;

        ButtonHolder(View v) {
            // The item layout's root view is itself the TextView, so the whole row view is cast
            // directly.
            textView = (TextView) v;
        }

        @SuppressWarnings("deprecation")
        void bind(int position) {

            final ButtonInfo info = getItem(position);
            // A null or empty icon path skips the network load and goes straight to the default
            // image.
            if (!TextUtils.isEmpty(info.getIcon())) {
                // The icon path is appended as-is to the app domain with no separator added, so it
                // must be relative to that domain.
                String url = SessionManager.getInstance().getUserInfo().getAppDomain() + info.getIcon();
                // The ImageView argument is null, so the result is applied only through the
                // callback, which places the bitmap as the top compound drawable of the text.
                ImageLoader.getInstance(context).displayResized(null, url, 100, 100, new ImageLoader.LoadCallback() {
                    @Override public void onLoaded(ImageView view, Bitmap bitmap, int[] whArr) {
                        if (bitmap != null) {
                            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                            textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        } else {
                            try {
                                // getDrawable throws if the default image id is not a valid
                                // resource; the catch lets binding carry on without an icon.
                                Drawable drawable = context.getResources().getDrawable(info.getDefaultImg());
                                textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            } catch (Exception e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }
                            if (parentView != null) {
                                parentView.requestLayout();
                            }
                        }
                    }
                });
            } else {
                try {
                    Drawable drawable = context.getResources().getDrawable(info.getDefaultImg());
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }

            // Text and click listener are set on every bind, so a recycled view never keeps a
            // previous item's name or click target.
            textView.setText(info.getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A null or empty address only shows a toast and opens nothing.
                    if (TextUtils.isEmpty(info.getAddress())) {
                        ((ActivityNavigator) context).showToast(R.string.connect_service);
                    } else {
                        String address = info.getAddress();
                        String title = info.getName();
                        // untyped buttons carry an address relative to the current user's content URL
                        if ("".equals(info.getType()) && context instanceof MeetBeforeWebActivity) {
                            String domain = MeetingApi.getContentUrl(((MeetBeforeWebActivity) context).getCurrentUser());
                            address = domain + address;
                        }
                        // The value -1 and the close drawable are handed to PageNavigator
                        // unchanged along with the resolved address and the button name as the
                        // title.
                        PageNavigator.startWebView((ActivityNavigator) context, address, title, -1, R.drawable.web_close);
                    }
                }
            });
        }
    }
}
