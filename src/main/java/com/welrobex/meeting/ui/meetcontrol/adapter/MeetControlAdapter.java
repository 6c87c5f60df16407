/*
 * List adapter for the meeting layout choices. Each row shows an icon and a name, and one row gets
 * a check mark when it matches the current layout, judged from the screen-share user, the call
 * state and the meeting mode.
 */
package com.welrobex.meeting.ui.meetcontrol.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.LayoutItemBean;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.RenderState;
import com.welrobex.meeting.ui.base.BaseListAdapter;

public class MeetControlAdapter extends BaseListAdapter<LayoutItemBean> {

    public MeetControlAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected int getItemLayoutId(int position) {
        return R.layout.item_meet_control_layout;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        ViewHolder hodler = new ViewHolder();
        hodler.icon = (ImageView) convertView.findViewById(R.id.ivIcon);
        hodler.name = (TextView) convertView.findViewById(R.id.tvName);
        hodler.checkMark = convertView.findViewById(R.id.ivCheck);
        return hodler;
    }

    @Override
    protected void bindViewHolder(int position, Object object) {
        ViewHolder hodler = (ViewHolder) object;
        LayoutItemBean layoutItem = getItem(position);
        hodler.icon.setImageResource(layoutItem.getIconId());
        hodler.name.setText(layoutItem.getName());

        // Meeting mode is read once per row; only the values 2, 4 and 8 can lead to a check mark.
        byte windNum = MeetingState.getInstance().getMeetingMode();

        boolean isCheck = false;
        // A non-zero share user id takes priority over the call state. In that case only the entry
        // with win mode 0 and display mode 4 is checked.
        if (RenderState.getInstance().getShareUserId() != 0) {
            if (layoutItem.getWinMode() == 0 && layoutItem.getDisplayMode() == 4) {
                isCheck = true;
            }
        } else {
            // A row matches the call state either directly through its win mode or through
            // checkOtherWinMode. For example, with no screen share, the call state equal to the
            // row's win mode, display mode 4 and meeting mode 8, the row is checked.
            if (MeetingState.getInstance().getCallState() == layoutItem.getWinMode()
                    || layoutItem.checkOtherWinMode(MeetingState.getInstance().getCallState())) {
                if (layoutItem.getDisplayMode() == 2 && windNum == 2) {
                    isCheck = true;
                } else if (
                        layoutItem.getDisplayMode() == 4
                                && (windNum == 4 || windNum == 8)) {
                    isCheck = true;
                }
            }
        }
        // The selected state is always written both ways, because recycled row views keep whatever
        // state the last bind left on them.
        if (isCheck) {
            hodler.icon.setSelected(true);
            hodler.name.setSelected(true);
            hodler.checkMark.setVisibility(View.VISIBLE);
        } else {
            hodler.icon.setSelected(false);
            hodler.name.setSelected(false);
            hodler.checkMark.setVisibility(View.GONE);
        }
    }


    private class ViewHolder {
        ImageView icon;
        TextView name;
        View checkMark;
    }
}
