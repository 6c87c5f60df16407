/*
 * Shows a paged list of past conferences fetched from MeetingApi and hands the tapped one back to
 * the screen that started it. onCreate wires up the list and pull-to-refresh, then loads the first
 * page, and both loadNextPage and the refresh listener reuse loadHistory. Each request's offset is
 * the adapter's item count, so the loaded rows act as the paging cursor. A serial number lets only
 * the latest request's reply change the list.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.ui.base.BaseListUpPushLoadActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.ConfHistoryAdapter;
import com.jalvavik.callback.Callback;

import java.util.List;

public class ConfHistoryActivity extends BaseListUpPushLoadActivity implements
		AdapterView.OnItemClickListener {

	private SwipeRefreshLayout refreshLayout;
	private ConfHistoryAdapter adapter;
	private SwipeMenuListView listView;
	/**
	 * Incremented for every request; a callback whose captured serial no longer matches this value
	 * is ignored.
	 */
	private int requestSerial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf_history);
		applyThemeStatusBar();
		initViews();
		loadHistory();
	}

	private void initViews() {
		setTitleResource(R.string.meet_log_add_conf);
		listView = findViewOf(R.id.mListView);
		adapter = new ConfHistoryAdapter(this);
		listView.setOnItemClickListener(this);
		setupListView(listView);
		listView.setAdapter(adapter);
		refreshLayout = findViewOf(R.id.mSwiperefreshlayout);
		refreshLayout.setOnRefreshListener(refreshListener);
		resetPaging();
	}

	private void loadHistory() {
		if (loading)
			return;
		setLoadState(1);
		// Captured so that a reply to an older request, such as one sent before a refresh, cannot
		// add rows to the new list.
		final int serial = ++requestSerial;
		// The offset is the number of rows already loaded: with 20 rows and pageSize 10, this asks
		// for rows 20 onward.
		MeetingApi.getInstance().queryLogConferences("2", "",
				adapter.getCount(), pageSize,
				new Callback<List<ConfInfoBean>>() {

					@Override
					public void onResult(List<ConfInfoBean> data) {
						if (serial != requestSerial)
							return;
						refreshLayout.setRefreshing(false);
						setLoadState(0);
						if (data != null) {
							currentPage++;
							adapter.addItems(data);
							adapter.notifyDataSetChanged();
							// A page shorter than pageSize means the server has no more rows, so
							// the load state is set to 2.
							if (data.size() < pageSize)
								setLoadState(2);
							if (data.size() < pageSize)
								setLoadState(2);
						}
						// Runs even when data is null, so a failed first load still shows the
						// no-data view.
						setNoDataVisible(adapter.getCount() == 0);
					}
				});
	}

	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			resetPaging();
			setLoadState(0);
			// Clearing the rows before loading makes the next offset 0, so the list restarts from
			// the first page.
			adapter.clearItems(true);
			loadHistory();
		};
	};

	@Override
	protected void loadNextPage() {
		loadHistory();
	}

	// Hands the chosen conference back to the calling screen.
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ConfInfoBean history = adapter.getItem(position);
		Intent data = new Intent();
		data.putExtra("Parcelable", history);
		setResult(Activity.RESULT_OK, data);
		finish();
	}
}
