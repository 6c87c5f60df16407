/*
 * Settings screen for polling, marked deprecated, with a switch and two spinners backed by
 * MeetingState. The switch toggles the polling flag. The count spinner (1 to 4) is stored through
 * setMicVolume, and the time spinner is stored in milliseconds through setCameraCount. Every
 * change is followed by requestPollingRefresh on ConferenceController. applySettings runs when the
 * activity is created and after each toggle. It pushes the stored values back into the widgets by
 * matching them against the spinner entries.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;

/**
 * 自转设置
 */
@Deprecated
public class LocalLoopFragment extends BaseDialogFragment {
    private View                     loopSwitch;
    private Spinner                  loopCountSpinner;
    private ArrayAdapter<TypeItem>   loopCountAdapter;
    private Spinner                  loopTimeSpinner;
    private ArrayAdapter<TypeItem>   loopTimeAdapter;
    /**
     * Toggles the polling flag, sends requestPollingRefresh, then re-syncs all widgets from the state.
     */
    private View.OnClickListener     clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MeetingState state = MeetingState.getInstance();
            switch (v.getId()) {
                case R.id.ivLocalLoop:
                    state.setPollingEnabled(!state.isPollingEnabled());
                    ConferenceController.getInstance().requestPollingRefresh();
                    applySettings();
                    break;
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Syncs the switch and both spinners from the stored state.
        loadSettings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_fragment_local_loop;
    }

    @Override
    protected void initView() {
        setStatusBarMainColor();
        setTitle(R.string.local_loop);
        loopSwitch = findViewById(R.id.ivLocalLoop);
        loopCountSpinner = findView(R.id.spLocalLoopNum);
        // Each TypeItem pairs a label with a byte type. All values used here stay within the
        // signed byte range, which ends at 127, so 120 is kept unchanged.
        loopCountAdapter = new ArrayAdapter<TypeItem>(getContext(), android.R.layout.simple_list_item_1);
        loopCountSpinner.setAdapter(loopCountAdapter);
        loopTimeSpinner = findView(R.id.spLocalLoopTime);
        loopTimeAdapter = new ArrayAdapter<TypeItem>(getContext(), android.R.layout.simple_list_item_1);
        loopTimeSpinner.setAdapter(loopTimeAdapter);

        // Both adapters are filled before their listeners are set; applySettings can only match
        // stored values against entries that are already present.
        fillSpinners();

        loopCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selected count (1 to 4) through setMicVolume, then sends
                // requestPollingRefresh.
                MeetingState.getInstance().setMicVolume(loopCountAdapter.getItem(position).getType());
                ConferenceController.getInstance().requestPollingRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loopTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The entry type is in seconds and is stored in milliseconds, so picking the 30s
                // entry stores 30000.
                MeetingState.getInstance().setCameraCount(loopTimeAdapter.getItem(position).getType()*1000);
                ConferenceController.getInstance().requestPollingRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loopSwitch.setOnClickListener(clickListener);
    }

    private void fillSpinners() {
        // Count entries 1 to 4, at indexes 0 to 3.
        loopCountAdapter.add(new TypeItem("1", (byte)1));
        loopCountAdapter.add(new TypeItem("2", (byte)2));
        loopCountAdapter.add(new TypeItem("3", (byte)3));
        loopCountAdapter.add(new TypeItem("4", (byte)4));
        loopCountAdapter.notifyDataSetChanged();

        // Time entries in seconds: 10, 20, 30, 60 and 120, at indexes 0 to 4.
        loopTimeAdapter.add(new TypeItem("10s", (byte)10));

        loopTimeAdapter.add(new TypeItem("20s", (byte)20));
        loopTimeAdapter.add(new TypeItem("30s", (byte)30));
        loopTimeAdapter.add(new TypeItem("60s", (byte)60));
        loopTimeAdapter.add(new TypeItem("120s", (byte)120));
        loopTimeAdapter.notifyDataSetChanged();
    }

    private void loadSettings() {
        applySettings();
    }

    private void release() {
    }

    /**
     * Selects the entry whose type matches the stored value. If none matches, the spinner keeps
     * its current entry. setSelection can fire the item listeners, which write the same value back
     * and call requestPollingRefresh again.
     */
    private void applySettings() {
        MeetingState state = MeetingState.getInstance();
        loopSwitch.setSelected(state.isPollingEnabled());
        // The count compares directly with the entry type, so a stored 3 selects the entry at
        // index 2.
        int micCount = state.getMicVolume();
        for (int i=0; i < loopCountAdapter.getCount(); i++) {
            if (micCount == loopCountAdapter.getItem(i).getType()) {
                loopCountSpinner.setSelection(i);
                break;
            }
        }
        // The time compares in milliseconds, so a stored 60000 selects the 60s entry at index 3. A
        // stored 45000 matches no entry.
        int camCount = state.getCameraCount();
        for (int i=0; i < loopTimeAdapter.getCount(); i++) {
            if (camCount == loopTimeAdapter.getItem(i).getType()*1000) {
                loopTimeSpinner.setSelection(i);
                break;
            }
        }
    }
}
