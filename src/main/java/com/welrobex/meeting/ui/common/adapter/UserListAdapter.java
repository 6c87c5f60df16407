/*
 * Binds meeting attendees into rows with three mark icons, showing leading status, audio or
 * speaking state, and video broadcast. Taps on the marks go to OnUserMarkListener after per-icon
 * checks. UserIDs that are a multiple of 8 are handled as ordinary rows. Any other ID is linked to
 * the row whose ID is that value rounded down to a multiple of 8, as isChairmanGroup shows.
 * Optional catalog headers label a run of chairman-group rows and each change of sort letter.
 * getPositionForLetter gives the index an index bar can jump to.
 */
package com.welrobex.meeting.ui.common.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.rensabex.UserInfo;

import java.util.List;

public class UserListAdapter extends BaseListAdapter<UserInfo> implements com.baoyz.swipemenulistview.SwipeEnableAdapter {
    private OnUserMarkListener listener;

    public UserListAdapter(Context context, OnUserMarkListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_attender;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        UserViewHolder holder = new UserViewHolder();
        holder.catalogTv = (TextView) convertView.findViewById(R.id.catalog);
        holder.portraitIv = (ImageView) convertView.findViewById(R.id.portraitIv);
        holder.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
        holder.markIv = (ImageView) convertView.findViewById(R.id.markIv);
        holder.markFirstIv = (ImageView) convertView.findViewById(R.id.markFirstIv);
        holder.markSecondIv = (ImageView) convertView.findViewById(R.id.markSecondIv);
        holder.userItemView = convertView.findViewById(R.id.userItemView);

        holder.markIv.setOnClickListener(clickListener);
        holder.markFirstIv.setOnClickListener(clickListener);
        holder.markSecondIv.setOnClickListener(clickListener);
        return holder;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag is the Integer position from bindViewHolder; a view never bound has a
                // null tag and is ignored.
                Integer pos = (Integer) (v.getTag());
                if (pos != null) {
                    UserInfo userInfo = getItem(pos);
                    if(userInfo != null) {
                        switch (v.getId()) {
                            case R.id.markFirstIv:
                                // markFirstIv needs a multiple-of-8 UserID and nonzero HasAudio.
                                // markIv needs only the multiple of 8. markSecondIv needs only
                                // nonzero HasVideo.
                                if (userInfo.UserID % 8 == 0 && userInfo.HasAudio != 0) {
                                    listener.onMarkFirstClick(userInfo);
                                }
                                break;
                            case R.id.markIv:
                                if (userInfo.UserID % 8 == 0) {
                                    listener.onMarkClick(userInfo);
                                }
                                break;
                            case R.id.markSecondIv:
                                if (userInfo.HasVideo != 0) {
                                    listener.onMarkSecondClick(userInfo);
                                }
                                break;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void bindViewHolder(int position, Object holder) {
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        // Tags are reset each bind so a recycled row reports its current position.
        userViewHolder.markIv.setTag(position);
        userViewHolder.markFirstIv.setTag(position);
        userViewHolder.markSecondIv.setTag(position);
        UserInfo userInfo = getItem(position);
        // A header shows at the start of each run of chairman-group rows, and for other rows at
        // position 0, right after a chairman-group row, or where the sort letter changes. For
        // example, with rows chairman 8, its camera 9, user 16 "B" and user 24 "B", headers appear
        // at 0 (chairman_person) and 2 ("B") only.
        if (showCatalog) {
            if (isChairmanGroup(userInfo)) {
                if (position == 0 || !isChairmanGroup(getItem(position - 1))) {
                    userViewHolder.catalogTv.setVisibility(View.VISIBLE);
                    userViewHolder.catalogTv.setText(R.string.chairman_person);
                } else {
                    userViewHolder.catalogTv.setVisibility(View.GONE);
                }
            } else {
                if (position == 0 || isChairmanGroup(getItem(position - 1)) || !TextUtils.equals
                        (userInfo.getSortLetters(), getItem(position - 1).getSortLetters())) {
                    userViewHolder.catalogTv.setVisibility(View.VISIBLE);
                    userViewHolder.catalogTv.setText(userInfo.getSortLetters());
                } else {
                    userViewHolder.catalogTv.setVisibility(View.GONE);
                }
            }
        } else {
            userViewHolder.catalogTv.setVisibility(View.GONE);
        }

        userViewHolder.nameTv.setText(userInfo.UserName);

        // LeadingStatus values other than 0, 1 and 2 leave whatever image the recycled view last
        // had.
        if (userInfo.LeadingStatus == 0) {
            userViewHolder.markIv.setImageResource(R.drawable.un_apply);
        } else if (userInfo.LeadingStatus == 1) {
            userViewHolder.markIv.setImageResource(R.drawable.applying);
        } else if (userInfo.LeadingStatus == 2) {
            userViewHolder.markIv.setImageResource(R.drawable.apply);
        }
        userViewHolder.markIv.setVisibility(View.VISIBLE);
        // bInsertIm == 1 shows the speek icon whatever the audio state. Otherwise the icon shows
        // only when HasAudio >= 1, with UserSpeek 0, 1 or 2 choosing the image. INVISIBLE keeps
        // the icon's space in the row.
        if (userInfo.bInsertIm == 1) {
            userViewHolder.markFirstIv.setVisibility(View.VISIBLE);
            userViewHolder.markFirstIv.setImageResource(R.drawable.speek);
        } else if (userInfo.HasAudio >= 1) {
            userViewHolder.markFirstIv.setVisibility(View.VISIBLE);
            if (userInfo.UserSpeek == 0) {
                userViewHolder.markFirstIv.setImageResource(R.drawable.un_speek);
            } else if (userInfo.UserSpeek == 1) {
                userViewHolder.markFirstIv.setImageResource(R.drawable.speeking);
            } else if (userInfo.UserSpeek == 2) {
                userViewHolder.markFirstIv.setImageResource(R.drawable.speek);
            }
        } else {
            userViewHolder.markFirstIv.setVisibility(View.INVISIBLE);
        }

        UserInfo cameraInfo;
        // Whether the video mark shows depends on cameraInfo: the row itself for multiple-of-8
        // IDs, otherwise the record MeetingState returns for the same UserID. The icon image still
        // comes from this row's VideoBroadcast.
        if (userInfo.UserID % 8 == 0) {
            cameraInfo = userInfo;
        } else {
            cameraInfo = MeetingState.getInstance().getUserById(userInfo.UserID);
        }
        if (cameraInfo != null && cameraInfo.HasVideo >= 1) {
            userViewHolder.markSecondIv.setVisibility(View.VISIBLE);
            if (userInfo.VideoBroadcast == 0) {
                userViewHolder.markSecondIv.setImageResource(R.drawable.un_vedio);
            } else if (userInfo.VideoBroadcast >= 1) {
                userViewHolder.markSecondIv.setImageResource(R.drawable.video);
            }
        } else {
            userViewHolder.markSecondIv.setVisibility(View.INVISIBLE);
        }

        // This must run after the mark setup above: for non-chairman rows with a non-multiple-of-8
        // ID, it overrides markFirstIv and markIv to INVISIBLE.
        if (userInfo.isChairman()) {
            userViewHolder.portraitIv.setImageResource(R.drawable.admin);
        } else if (userInfo.UserID % 8 != 0) {
            userViewHolder.portraitIv.setImageResource(R.drawable.morecamera);
            userViewHolder.markFirstIv.setVisibility(View.INVISIBLE);
            userViewHolder.markIv.setVisibility(View.INVISIBLE);
        } else {
            userViewHolder.portraitIv.setImageResource(R.drawable.preson);
        }

    }

    public interface OnUserMarkListener {
        void onMarkClick(UserInfo user);

        void onMarkFirstClick(UserInfo user);

        void onMarkSecondClick(UserInfo user);
    }

    private class UserViewHolder {
        ImageView markFirstIv;
        ImageView markSecondIv;
        ImageView markIv;
        TextView catalogTv;
        TextView nameTv;
        ImageView portraitIv;
        View userItemView;
    }

    private boolean chairmanSelectable;

    public void setChairmanSelectable(boolean chairmanSelectable) {
        this.chairmanSelectable = chairmanSelectable;
    }

    @Override
    public boolean getSwipEnableByPosition(int i) {
        // Swipe is on only when chairmanSelectable is set, the row is not the local user, and its
        // UserID is a multiple of 8. For example, with self at 8, row 16 swipes, while rows 17 and
        // 8 do not.
        return chairmanSelectable && getItem(i).UserID != MeetingState.getInstance()
                .getSelfUserId() ? getItem(i).UserID % 8 == 0 : false;
    }

    private boolean showCatalog;

    public void setShowCatalog(boolean showCatalog) {
        this.showCatalog = showCatalog;
    }


    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForLetter(int letter) {
        // Linear scan in list order; returns -1 for an empty list or when no ordinary row starts
        // with the letter.
        List<UserInfo> list = getItems();
        for (int i = 0; i < list.size(); i++) {
            UserInfo userInfo = list.get(i);
            String sortStr = userInfo.getSortLetters();
            // Only the upper-cased first character is compared with the given int, so callers must
            // pass an upper-case code such as 'B' (66); 'b' (98) never matches.
            if (!TextUtils.isEmpty(sortStr) && sortStr.toUpperCase().charAt(0) == letter) {
                // Matches in the chairman group are skipped, so the first ordinary row with the
                // same letter is returned.
                if (isChairmanGroup(userInfo)) {
                    continue;
                }
                return i;
            }
        }
        return -1;
    }

    /**
     * A multiple-of-8 ID uses the row's own chairman flag. Any other ID scans the current items
     * for the ID rounded down to a multiple of 8, so 19 checks 16. The result is false when that
     * row is not in the list.
     */
    public boolean isChairmanGroup(UserInfo user) {
        if (user.UserID % 8 != 0) {
            int id = user.UserID - user.UserID % 8;
            for (UserInfo cameraInfo : getItems()) {
                if (cameraInfo.UserID == id) {
                    return cameraInfo.isChairman();
                }
            }
        } else {
            return user.isChairman();
        }
        return false;
    }
}
