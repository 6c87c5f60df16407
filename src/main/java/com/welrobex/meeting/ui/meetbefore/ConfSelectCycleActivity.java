/*
 * Lets the user choose any number of cycle items from the full list SessionManager supplies, or
 * none, and returns the chosen set. The adapter holds both the items and the selection. The
 * intent's "Parcelable" list preselects entries. Every change, whether made through the list or
 * the no-cycle row, re-derives the no-cycle mark from the adapter's selected count. The confirm
 * button returns adapter.getSelectedItems() under the same "Parcelable" key with RESULT_OK.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.meetbefore.adapter.TypeItemSelectAdapter;

import java.util.ArrayList;

public class ConfSelectCycleActivity extends BaseActivity {

    // UI references.
    private ListView            listView;
    private View                noCycleIcon;
    private TypeItemSelectAdapter adapter;

    /**
     * The adapter reports each item toggle here; the position is ignored because the mark depends
     * only on how many items remain selected.
     */
    private OnPositionChangedListener adapterListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            refreshNoCycleState();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_select_cycle);
        applyThemeStatusBar();

        initView();
        loadIntentData();
    }

    private void initView() {
        setTitleResource(R.string.conf_cycle);
        noCycleIcon = findViewById(R.id.ivHaveNot);
        listView = findViewOf(R.id.mListView);
        adapter = new TypeItemSelectAdapter(this);
        // The full item list is filled here, before loadIntentData hands the caller's values to
        // setSelectedItems.
        adapter.addItems(SessionManager.getInstance().getCycleItems());
        adapter.setOnItemClickListener(adapterListener);
        listView.setAdapter(adapter);

        findViewById(R.id.llHaveNot).setOnClickListener(clickListener);
        findViewById(R.id.btnConfirm).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llHaveNot:{
                    // Choosing no cycle empties the adapter's selection but does not finish, so
                    // the user still confirms with the button.
                    adapter.clearSelection();
                    refreshNoCycleState();
                }
                break;

                case R.id.btnConfirm:{
                    Intent intent = new Intent();
                    // An empty selection is returned as well; nothing here rejects it.
                    intent.putExtra("Parcelable", adapter.getSelectedItems());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;

            }
        }

    };

    private void loadIntentData() {
        ArrayList<TypeItem> values = getIntent().getParcelableArrayListExtra("Parcelable");
        // Must come after initView has filled the item list, since it marks entries among those
        // items.
        adapter.setSelectedItems( values );

        refreshNoCycleState();
    }


    /**
     * Example: with two items selected the size is 2 and the mark is cleared; after clearSelection
     * the size is 0 and the mark is set.
     */
    private void refreshNoCycleState() {
        noCycleIcon.setSelected( adapter.getSelectedItems().size() == 0  );
    }
}
