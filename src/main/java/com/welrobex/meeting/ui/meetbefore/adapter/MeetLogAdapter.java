/*
 * Lists meeting logs mixed with date header rows, telling them apart by each MeetLog's date flag.
 * Every add, remove and clear passes through code that keeps logCount equal to the number of
 * non-date rows. Choosing the layout, creating the holder and binding all dispatch on the same
 * view type. A click on a log row is passed to an optional listener as that row's position.
 */
package com.welrobex.meeting.ui.meetbefore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.MeetLog;
import com.welrobex.meeting.ui.base.BaseListAdapter;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;

import java.util.List;

public class MeetLogAdapter extends BaseListAdapter {
    private static final int VIEW_TYPE_LOG = 0;
    private static final int VIEW_TYPE_DATE = 1;

    private OnPositionChangedListener selectionListener;
    /**
     * All log rows share one listener. It reads the position tag written by bind, and ignores the
     * click when no selection listener is set or the view is not llRoot.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectionListener != null) {
                final int tag = (Integer) v
                        .getTag();
                switch (v.getId()) {
                    case R.id.llRoot:
                        selectionListener
                                .onPositionChanged(tag);
                        break;
                }
            }
        }
    };

    /**
     * Number of non-date items currently held. It is reset by clearItems and changed only by
     * addLog and removeLog.
     */
    private int logCount = 0;
    private class LogHolder {
        View rootView;
        TextView themeView;
        TextView startTimeView;
        TextView endTimeView;
        TextView departmentView;
        TextView userNameView;

        LogHolder(View convertView) {
            rootView = convertView.findViewById(R.id.llRoot);
            themeView = (TextView) convertView.findViewById(R.id.tvTheme);
            startTimeView = (TextView) convertView.findViewById(R.id.tvStartTime);
            endTimeView = (TextView) convertView.findViewById(R.id.tvEndTime);
            departmentView = (TextView) convertView.findViewById(R.id.tvDepartment);
            userNameView = (TextView) convertView.findViewById(R.id.tvUsername);

            rootView.setOnClickListener(clickListener);
        }

        void bind(int position) {
            // The tag is rewritten on every bind, so a clicked row reports the position it
            // currently shows.
            rootView.setTag(position);
            MeetLog item = (MeetLog) getItem(position);

            themeView.setText(item.getTheme());
            startTimeView.setText(item.getStartTime());
            endTimeView.setText(item.getEndTime());
            departmentView.setText(item.getDeptName());
            userNameView.setText(item.getUserName());
        }
    }

    private class DateHolder {
        TextView dateView;

        DateHolder(View convertView) {
            dateView = (TextView) convertView.findViewById(R.id.tvMeetLogDate);
        }

        void bind(int position) {
            MeetLog item = (MeetLog) getItem(position);
            dateView.setText(item.getAndroidDateStr());
        }
    }

    /**
     * Routes base-class additions through addLog so logCount stays right. An item that is not a
     * MeetLog fails the cast.
     */
    @Override
    public void addItem(Object item) {
		addLog((MeetLog) item);
	}

	@Override
	public void removeItem(Object item) {
		removeLog((MeetLog) item);
	}

	public MeetLogAdapter(Context context) {
        super(context);
    }

    @Override
    public void clearItems(boolean notify) {
        super.clearItems(notify);
        logCount = 0;
    }

	public int getLogCount() {
		return logCount;
	}

    public void addLog(MeetLog item) {
        super.addItem(item);
        if (!item.isAndroidIsDate()) {
            ++logCount;
        }
    }

    public void removeLog(MeetLog item) {
        // Presence is checked before removal, so removing an item that is not in the list leaves
        // the count alone. For example, date, log, log gives 2, and removing an absent log still
        // leaves 2.
        boolean present = getItems().contains(item);
        super.removeItem(item);
        if (present && !item.isAndroidIsDate()) {
            --logCount;
        }
    }

    public boolean containsLog(MeetLog item) {
        boolean result = false;

        List<MeetLog> items = getItems();
        for (MeetLog existItem : items) {
            // Date rows are skipped, and logs match by id rather than by object. A different
            // MeetLog with the same id counts as present, and two null ids also match.
            if (!existItem.isAndroidIsDate() && TextUtils.equals(item.getId(), existItem.getId())) {
                result = true;
                break;
            }
        }

        return result;
    }

    public void setSelectionListener(OnPositionChangedListener l) {
        selectionListener = l;
    }

    @Override
    public int getItemViewType(int position) {
        MeetLog item = (MeetLog) getItem(position);
        return item.isAndroidIsDate() ? VIEW_TYPE_DATE : VIEW_TYPE_LOG;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two view type constants, which ListView requires to lie between 0 and
        // this count minus 1.
        return 2;
    }

    @Override
    protected int getItemLayoutId(int position) {
        int itemViewType = getItemViewType(position);
        int layoutId;
        if (itemViewType == VIEW_TYPE_DATE) {
            layoutId = R.layout.item_meet_log_date;
        } else {
            layoutId = R.layout.item_meet_log;
        }
        return layoutId;
    }

    @Override
    protected Object createViewHolder(int position, View convertView) {
        Object holder;
        int itemViewType = getItemViewType(position);
        if (itemViewType == VIEW_TYPE_DATE) {
            holder = new DateHolder(convertView);
        } else {
            holder = new LogHolder(convertView);
        }
        return holder;
    }

    @Override
    protected void bindViewHolder(int position, Object viewHolder) {
        // The holder was created for the same view type, so each cast matches the layout the
        // holder was built from.
        int itemViewType = getItemViewType(position);
        if (itemViewType == VIEW_TYPE_DATE) {
            DateHolder holder = (DateHolder) viewHolder;
            holder.bind(position);
        } else {
            LogHolder holder = (LogHolder) viewHolder;
            holder.bind(position);
        }
    }
}
