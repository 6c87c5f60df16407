/*
 * Lists report reasons from a string array resource. A tap opens AccusationActivity with the
 * chosen reason and the mode this screen received in its own intent. When that screen returns
 * RESULT_OK on request code 1, this list finishes too.
 */
package com.welrobex.meeting.ui.meetzhong2019;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 举报会议
 */
public class AccusationListActivity extends BaseActivity {

    private ListView listView;
    private ArrayAdapter<TypeItem> adapter;
    /**
     * Read once in onCreate with a default of 0 and forwarded unchanged to every report screen.
     */
    private int mode;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Bundle extras = new Bundle();
            // Sends the TypeItem as a Parcelable under the key that AccusationActivity reads.
            extras.putParcelable("Parcelable", adapter.getItem(position));
            extras.putInt("Mode", mode);
            startActivityForResult7(1, AccusationActivity.class, extras);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accusation_list);

        applyThemeStatusBar();

        // loadMode runs before initViews, so mode is set before any row can be clicked.
        loadMode();

        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();   // 举报会议成功，主动退出举报列表
        }
    }

    private void loadMode() {
        mode = getIntent().getIntExtra("Mode", 0);
    }

    private void initViews() {
        setTitleResource(R.string.accusation);

        listView = findViewOf(R.id.mListView);

        loadReasons();

        listView.setOnItemClickListener(itemClickListener);
    }

    private void loadReasons() {
        List<TypeItem> list = new ArrayList<>();
        String[] results = getResources().getStringArray(R.array.accusation_reason);
        // Index 0 of the array is skipped, and each later entry gets its own index as its type, so
        // the entry at index 3 becomes type 3; a one-entry array gives an empty list.
        for (byte i = 1; i < results.length; i++) {
            list.add(new TypeItem(results[i], i));
        }

        // ArrayAdapter shows each item's toString() in mTextView of the row layout.
        adapter = new ArrayAdapter<>(this, R.layout.item_accusation_list, R.id.mTextView, list);
        listView.setAdapter(adapter);

    }
}
