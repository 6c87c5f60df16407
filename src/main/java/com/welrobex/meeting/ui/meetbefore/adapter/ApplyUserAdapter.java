/*
 * Shows the people who applied to join, one row each with a day header, photo, name, phone, and
 * either agree/refuse buttons or the outcome. Rows are grouped by the date part of the apply time.
 * A row shows the header only when its date differs from the row above; otherwise it shows a thin
 * divider. The buttons in every row share one click listener, which reads the row position from
 * the button tag and passes it to the ApplyActionListener given at construction.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.helper.DateUtils;

import java.util.Date;

public class ApplyUserAdapter extends BaseListAdapter<UserInfoBean>{

    /**
     * May be null, in which case button clicks are ignored.
     */
    private ApplyActionListener listener;
    private ImageLoader imageLoader;
    /**
     * Pixel edge of a 50dp square, used to resize the loaded logos.
     */
    private int photoSize;
    /**
     * Formatted once at construction in the same yyyy-MM-dd shape that extractDate returns, so a
     * header whose date matches can be replaced by the "today" string.
     */
    private String today;

    public ApplyUserAdapter(Context context, ApplyActionListener listener) {
        super(context);
        this.listener = listener;
        imageLoader = ImageLoader.getInstance(context.getApplicationContext());
        photoSize = DensityUtil.dipToPx(context, 50.0F);
        today = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_add_new_apply_users2;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        return new ApplyUserHolder(convertView);
    }

    @Override
    protected void bindViewHolder(int position, Object holder) {
        ((ApplyUserHolder) holder).bind(position);
    }

    /**
     * Returns the text before the first space of the apply time, so "D T" gives "D". A null
     * string, a string with no space, or one that starts with a space gives "", and rows with ""
     * dates group together because TextUtils.equals treats them as equal.
     */
    private String extractDate(String dateStr) {
        String date = "";
        if (dateStr != null) {
            try {
                int pos = dateStr.indexOf(" ");
                if (pos > 0) {
                    date = dateStr.substring(0, pos);
                }
            } catch (Exception e) {
            }
        }
        return date;
    }

    private class ApplyUserHolder {
        View divider, refuseButton, agreeButton, labelView;
        TextView dateText, nameText, phoneText, tipsText;
        ImageView photo;

        ApplyUserHolder(View rootView) {
            divider = rootView.findViewById(R.id.line);
            dateText = (TextView) rootView.findViewById(R.id.tvDate);
            photo = (ImageView) rootView.findViewById(R.id.ivPhoto);
            nameText = (TextView) rootView.findViewById(R.id.tvName);
            phoneText = (TextView) rootView.findViewById(R.id.tvPhone);
            labelView = rootView.findViewById(R.id.tvLable);
            refuseButton = rootView.findViewById(R.id.tvRefuse);
            agreeButton = rootView.findViewById(R.id.tvAgree);
            tipsText = (TextView) rootView.findViewById(R.id.tvTips);

            refuseButton.setOnClickListener(clickListener);
            agreeButton.setOnClickListener(clickListener);
        }

        void bind(int position) {
            // Positions are stored on every bind because recycled views still carry the tags of
            // earlier rows.
            refuseButton.setTag(position);
            agreeButton.setTag(position);

            UserInfoBean user = getItem(position);
            String date = extractDate(user.getApplyTime());
            // The header appears on the first row and wherever the date changes, so each day gets
            // a single header only when the list is already ordered by apply time.
            if (position != 0 && TextUtils.equals(date, extractDate(getItem(position - 1).getApplyTime()))) {
                divider.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.GONE);
                dateText.setVisibility(View.VISIBLE);
                if (TextUtils.equals(today, date)) {
                    date = context.getString(R.string.today);
                }
                dateText.setText(date);
            }

            photo.setTag(position);
            // An empty or null logo shows the placeholder directly; otherwise the loader is asked
            // for a photoSize square with the same placeholder.
            if (!TextUtils.isEmpty(user.getLogo())) {
                imageLoader.displayResizedWithPlaceholder(photo, user.getLogo(), R.drawable.select_user_photo, photoSize, photoSize, null);
            } else {
                photo.setImageResource(R.drawable.select_user_photo);
            }
            nameText.setText(user.getDisplayName());
            phoneText.setText(user.getUserPhone());

            // Any other status, including null, keeps the agree and refuse buttons visible and
            // hides the tip.
            if ("2".equals(user.getApplyStatus())) { //已同意
                setButtonsVisible(false, true);
                tipsText.setText(R.string.agreed);
            } else if ("3".equals(user.getApplyStatus())) { //已拒绝
                setButtonsVisible(false, true);
                tipsText.setText(R.string.refused);
            } else {
                setButtonsVisible(true, false);
            }
            labelView.setVisibility(user.isPersonal() ? View.VISIBLE: View.GONE);
        }

        /**
         * The two flags are independent; callers pass opposite values so that a row shows either
         * the buttons or the tip.
         */
        void setButtonsVisible(boolean show, boolean showOther) {
            refuseButton.setVisibility(show? View.VISIBLE: View.GONE);
            agreeButton.setVisibility(show? View.VISIBLE: View.GONE);
            tipsText.setVisibility(showOther? View.VISIBLE: View.GONE);
        }
    }

    /**
     * One instance serves every row; the position comes from the Integer tag set in bind and is
     * unboxed here.
     */
    private View.OnClickListener clickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                int position = (int) view.getTag();
                switch (view.getId()) {
                    case R.id.tvAgree:
                        listener.onAgree(position);
                        break;
                case R.id.tvRefuse:
                        listener.onRefuse(position);
                        break;
                }

            }
        }
    };

    /**
     * Callbacks receive the adapter position, not the user, so the receiver looks the user up with
     * getItem.
     */
    public interface ApplyActionListener {
        void onAgree(int position);
        void onRefuse(int position);
    }
}
