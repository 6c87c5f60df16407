/*
 * Lets the user pick one conference type from a list loaded from the server and returns it to the
 * caller. Intent extras supply a mode and an initially selected type. The list adapter holds the
 * selection and row taps move it; the submit button sends the adapter's selected type back under
 * "Parcelable" with RESULT_OK.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfType;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.meetbefore.adapter.ConfTypeAdapter;
import com.jalvavik.callback.Callback;

import java.util.List;

public class ConfTypeSelectActivity extends BaseActivity
{
    private ListView listView;
    private View noDataView;

    private ConfTypeAdapter adapter;
    /**
     * Read from the "Mode" extra and 0 when there are no extras; only mode 1 keeps the clear
     * button visible.
     */
    private int mode;
    private ConfType selectedType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_type_select);
        applyThemeStatusBar();
        initViews();
        init();
    }

    private void init()
    {
        loadConfTypes();
    }

    private void initViews()
    {
        // Extras are read before the views are wired because mode decides whether the clear button
        // is hidden.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mode = bundle.getInt("Mode");
            selectedType = bundle.getParcelable("Parcelable");
        }

        setTitleResource(R.string.meet_log_add_conf_type);
        noDataView = findViewById(R.id.llNoData);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        findViewById(R.id.tvClear).setOnClickListener(actionClickListener);
        if (mode != 1)
        {
            findViewById(R.id.tvClear).setVisibility(View.GONE);
        }
        findViewById(R.id.tvSubmit).setOnClickListener(actionClickListener);

        adapter = new ConfTypeAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadConfTypes()
    {
        MeetingApi.getInstance().queryMinutesTypes(new Callback<List<ConfType>>()
        {
            @Override
            public void onResult(List<ConfType> list)
            {
                if (list != null)
                {
                    adapter.setItems(list);
                    // The preselected type is applied after setItems so the adapter can match it
                    // against the loaded list.
                    adapter.setSelectedType(selectedType);
                }
                // Runs even when the list is null, so a failed load with an empty adapter shows
                // the no-data view.
                setNoDataVisible(adapter.getCount() == 0);
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            adapter.setSelectedPosition(position);
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tvClear:
                    adapter.clearSelection();
                    break;
                case R.id.tvSubmit:
                    // The result carries whatever the adapter reports as selected, including after
                    // the clear button was used.
                    ConfType confType = adapter.getSelectedType();
                    Intent intent = new Intent();
                    intent.putExtra("Parcelable", confType);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Does nothing until initViews has found the no-data view.
     */
    protected void setNoDataVisible(boolean visual)
    {
        if (noDataView != null)
        {
            if (visual)
            {
                setViewVisibility(this.noDataView, View.VISIBLE);
            }
            else
            {
                setViewVisibility(this.noDataView, View.GONE);
            }
        }
    }


}
