/*
 * Shows three fixed sign-in type values as a single-choice list and returns the tapped one. The
 * value passed in under the "String" extra is marked as selected when the screen opens. A tap
 * marks the new value, puts it under the same "String" key with RESULT_OK and closes the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.meetbefore.adapter.StringSelectAdapter;

/**
 * 选择签到方式
 */
public class ConfSelectSignTypeActivity extends BaseActivity {

    private ListView             listView;
    private StringSelectAdapter adapter;

    private OnPositionChangedListener itemSelectListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            // Position indexes the items in the order addSignTypes added them, so position 0
            // yields "0".
            String signType = adapter.getItem(position);
            adapter.setSelectedValue( signType );
            Intent intent = new Intent();
            intent.putExtra("String", signType);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_select_sign_in_type);
        applyThemeStatusBar();

        initView();
        loadSelectedType();
    }

    private void initView() {
        setTitleResource(R.string.conf_sign_in);
        listView = findViewOf(R.id.mListView);
        adapter = new StringSelectAdapter(this);
        addSignTypes();
        adapter.setListener(itemSelectListener);
        listView.setAdapter(adapter);
    }

    /**
     * These strings are the values exchanged with the caller through the "String" extra, in both
     * directions.
     */
    private void addSignTypes(){
        adapter.addItem( "0" );
        adapter.addItem( "1" );
        adapter.addItem( "2" );
    }

    private void loadSelectedType() {
        // A null or unmatched value goes straight to the adapter, so how it is handled depends on
        // setSelectedValue.
        String signType = getIntent().getStringExtra( "String" );
        adapter.setSelectedValue( signType );
    }

}
