/*
 * Binds meeting attendees, with title rows mixed in, for a swipeable list. Each row's portrait,
 * name and three status icons come from UserInfo fields and MeetingState. Every clickable view
 * stores its row position as a tag, so the shared clickListener can look up the user and call
 * AttenderListener. Users whose id is a multiple of 8 get full rows; other ids get a fixed image,
 * hidden mark and speak icons, and no mark or speak clicks. Swipe works only after
 * setSelectable(true), and only for multiple-of-8 users other than the current user.
 */
package com.welrobex.meeting.ui.meetzhong2019.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeEnableAdapter;
import com.welrobex.meeting.R;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.rensabex.UserInfo;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;

public class AttenderAdapter extends BaseListAdapter<UserInfo> implements SwipeEnableAdapter {

    /**
     * View type values must stay within 0 to getViewTypeCount() minus 1, as Android view recycling
     * requires.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_TITLE = 1;

    /**
     * Loader obtained from the application context; it draws avatars as photoSizePx squares.
     */
    private ImageLoader imageLoader;

    /**
     * 50dp converted to pixels once at construction; for example, 150 px on a 3x density screen.
     */
    private int photoSizePx;

    // 是否可编辑（推定、退定）
    private boolean selectable;

    /**
     * May be null, in which case clickListener ignores every click.
     */
    private AttenderListener listener;


    public AttenderAdapter(Context context, AttenderListener listener) {
        super(context);
        this.listener = listener;

        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
        photoSizePx = DensityUtil.dp2px(context, 50);
    }

    @Override
    public int getItemViewType(int position) {
        // Title rows map to TYPE_TITLE, and every other row maps to TYPE_ITEM. Layout, holder,
        // bind and getSwipEnableByPosition all rely on this same mapping, so change them together.
        return getItem(position).isAndroidIsTitle() ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, title and item, so recycled views never move between the two layouts.
        return 2;
    }

    @Override
    protected int getItemLayoutId(int position) {
        // TYPE_TITLE rows get the title layout, matching TitleHolder in createViewHolder.
        return getItemViewType(position) == TYPE_TITLE ? R.layout.item_attender_2019_title : R.layout.item_attender_2019;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        return getItemViewType(position) == TYPE_TITLE ? new TitleHolder(convertView) : new ItemHolder(convertView);
    }

    @Override
    protected void bindViewHolder(int position, Object holder) {
        if (getItemViewType(position) == TYPE_TITLE) {
            ((TitleHolder) holder).bindTitle(position);
        } else {
            ((ItemHolder) holder).bindItem(position);
        }
    }


    /**
     * Only stores the flag that getSwipEnableByPosition reads; rows already visible are not
     * redrawn here.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }


    private class TitleHolder {

        TextView titleView;

        TitleHolder(View parent) {
            titleView = parent.findViewById(R.id.tvTitle);
        }

        void bindTitle(int position) {
            UserInfo user = getItem(position);
            titleView.setText(user.getAndroidTitleStr());
        }
    }

    private class ItemHolder {

        ImageView portraitView;
        TextView nameView;
        ImageView markView;
        ImageView speakView;
        ImageView videoView;
        View adminView;
        View signedView;
        View rootView;

        ItemHolder(View parent) {
            portraitView = parent.findViewById(R.id.portraitIv);
            nameView = parent.findViewById(R.id.nameTv);
            markView = parent.findViewById(R.id.markIv);
            speakView = parent.findViewById(R.id.markFirstIv);
            videoView = parent.findViewById(R.id.markSecondIv);
            adminView = parent.findViewById(R.id.tvAdmin);
            signedView = parent.findViewById(R.id.tvSigned);

            rootView = parent.findViewById(R.id.llRoot);

            // Listeners are set once per holder, and the position they act on comes from the tags
            // bindItem refreshes, so recycled rows report their current position.
            markView.setOnClickListener(clickListener);
            speakView.setOnClickListener(clickListener);
            videoView.setOnClickListener(clickListener);
            rootView.setOnClickListener(clickListener);
        }

        void bindItem(int position) {
            markView.setTag(position);
            speakView.setTag(position);
            videoView.setTag(position);
            rootView.setTag(position);

            UserInfo user = getItem(position);

            nameView.setText(user.UserName);

            //“推定”图标
            if (user.LeadingStatus == 0) {
                markView.setImageResource(R.drawable.un_apply_2);
            } else if (user.LeadingStatus == 1) {
                markView.setImageResource(R.drawable.applying_2);
            } else if (user.LeadingStatus == 2) {
                markView.setImageResource(R.drawable.apply_2);
            }

            // A bInsertIm of 1 shows the speak icon without checking HasAudio or UserSpeek;
            // otherwise the icon appears only when HasAudio is at least 1.
            if (user.bInsertIm == 1) {
                speakView.setVisibility(View.VISIBLE);
                speakView.setImageResource(R.drawable.speek_2);
            } else if (user.HasAudio >= 1) {
                speakView.setVisibility(View.VISIBLE);
                if (user.UserSpeek == 0) { // 禁言
                    speakView.setImageResource(R.drawable.un_speek_2);
                } else if (user.UserSpeek == 1) { // 请求发言
                    speakView.setImageResource(R.drawable.speeking_2);
                } else if (user.UserSpeek == 2) { // 允许发言
                    speakView.setImageResource(R.drawable.speek_2);
                }
            } else {
                speakView.setVisibility(View.INVISIBLE);
            }

            // Multiple-of-8 ids use their own entry, and other ids are looked up in MeetingState;
            // a null lookup hides the video icon.
            UserInfo info = user.UserID % 8 == 0 ? user : MeetingState.getInstance().getUserById(user.UserID);

            if (info != null && info.HasVideo >= 1) {
                videoView.setVisibility(View.VISIBLE);

                // Visibility comes from info, but the icon choice comes from this row's
                // VideoBroadcast.
                if (user.VideoBroadcast == 0) { // 停止视频
                    videoView.setImageResource(R.drawable.un_vedio_2);
                } else if (user.VideoBroadcast >= 1) { // 视频中
                    videoView.setImageResource(R.drawable.video_2);
                }
            } else {
                videoView.setVisibility(View.INVISIBLE);
            }

            if (user.isChairman()) {
                adminView.setVisibility(View.VISIBLE);
            } else {
                adminView.setVisibility(View.GONE);
            }

            //头像显示
            portraitView.setTag(position);
            // Runs after the speak and mark icons were set, so for other ids it overrides both to
            // invisible.
            if (user.UserID % 8 != 0) {
                portraitView.setImageResource(R.drawable.morecamera);
                speakView.setVisibility(View.INVISIBLE);
                markView.setVisibility(View.INVISIBLE);
            } else {
                markView.setVisibility(View.VISIBLE);

                String url = MeetingState.getUserAvatarUrl(user);
                // Without an avatar URL, the placeholder drawable is set directly and the loader
                // is skipped.
                if (url == null) {

                    portraitView.setImageResource(R.drawable.select_user_photo);
                } else {
                    imageLoader.displayResizedWithPlaceholder(portraitView, url, R.drawable.select_user_photo, photoSizePx, photoSizePx, null);
                }
            }

            // The signed badge shows only when isLeaderGranted is true and bSign equals 1.
            signedView.setVisibility(MeetingState.getInstance().isLeaderGranted() && user.bSign == 1 ? View.VISIBLE : View.GONE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener == null) return;

            // Holds the row position set in bindItem; a view that was never bound has no tag and
            // is ignored.
            Integer tag = (Integer) v.getTag();
            if (tag == null) return;

            UserInfo user = getItem(tag);
            if (user == null) return;

            switch (v.getId()) {
                case R.id.markIv:
                    // Mark and speak clicks reach the listener only for multiple-of-8 ids, and
                    // speak also needs a non-zero HasAudio.
                    if (user.UserID % 8 == 0)
                        listener.onMarkClick(user);
                    break;
                case R.id.markFirstIv:
                    if (user.UserID % 8 == 0 && user.HasAudio != 0)
                        listener.onSpeakClick(user);
                    break;
                case R.id.markSecondIv:
                    // Video icon and row clicks test this user's own HasVideo, not the entry
                    // looked up during binding.
                    if (user.HasVideo != 0)
                        listener.onVideoMarkClick(user);
                    break;
                case R.id.llRoot:
                    if (user.HasVideo != 0)
                        listener.onVideoClick(v, user);
                    break;
            }
        }
    };

    @Override
    public boolean getSwipEnableByPosition(int position) {
        // Title rows and selectable false are rejected first, then the current user; for example,
        // another user with id 16 can swipe, while id 17 cannot.
        if (!selectable || getItemViewType(position) == TYPE_TITLE) return false;

        UserInfo user = getItem(position);
        if (user.UserID == MeetingState.getInstance().getSelfUserId()) return false;

        if (user.UserID % 8 == 0) return true;

        return false;
    }

    public interface AttenderListener {

        void onMarkClick(UserInfo user);

        void onSpeakClick(UserInfo user);

        void onVideoMarkClick(UserInfo user);

        void onVideoClick(View v, UserInfo user);
    }
}
