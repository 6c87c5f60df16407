/*
 * Lets the user pick one meeting from the list that MeetingApi fetches, and hands it back to the
 * caller as the activity result. onCreate first builds the list and its adapter, then reads the
 * intent and starts the asynchronous query. The query's callback fills the adapter and switches
 * the empty-state view on or off. A tap on a row returns that row's ConfInfoBean under the
 * "Parcelable" extra with RESULT_OK and closes the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.ConfSelectAdapter;
import com.jalvavik.callback.Callback;

import java.util.List;

/**
 * 所有会议
 */

public class ConfSelectActivity extends BaseActivity {

    private ListView             listView;
    private ConfSelectAdapter    adapter;
    private ConfInfoBean         confInfo;
    private View                 emptyView;

    /**
     * Assigned during construction, so it is ready by the time initView registers it in onCreate.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ConfInfoBean conf = adapter.getItem(position);
            Intent intent = new Intent();
            // The incoming bean is read under this same "Parcelable" key in loadIntentData, so one
            // key serves both directions.
            intent.putExtra("Parcelable", conf);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_select);
        applyThemeStatusBar();

        initView();
        loadIntentData();
    }

    private void loadIntentData() {
        confInfo = getIntent().getParcelableExtra("Parcelable");

        // This runs after initView's title call, so this title replaces the one set there.
        setTitleResource(R.string.vote_add_conf);
        loadConfList();
    }

    private void initView() {
        setTitleResource(R.string.vote_add_department);
        emptyView = findViewById(R.id.llNoData);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);

        adapter = new ConfSelectAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadConfList() {
        MeetingApi.getInstance().queryMeetingList(new Callback<List<ConfInfoBean>>() {
            @Override
            public void onResult(List<ConfInfoBean> list) {
                // A null list leaves the adapter's contents as they were; the empty view still
                // follows the adapter count, so it appears whenever the adapter holds nothing.
                if (list != null){
                    adapter.setItems(list);
                }
                setEmptyVisible( adapter.getCount() == 0 );
            }
        });
    }

    /**
     * setViewVisibility is skipped entirely if the layout has no llNoData view.
     */
    protected void setEmptyVisible(boolean visible) {
        if (emptyView != null) {
            if (visible) {
                setViewVisibility(emptyView, View.VISIBLE);
            } else {
                setViewVisibility(emptyView, View.GONE);
            }
        }
    }

}
