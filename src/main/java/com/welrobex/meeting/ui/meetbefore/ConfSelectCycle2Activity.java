/*
 * Offers a choice between no repeat cycle and the single cycle the caller supplies, and returns
 * the choice to the caller. loadIntentData reads the current choice and the offered cycle from the
 * intent; if no cycle is offered, the screen closes at once. Each row click sets nowCycle, redraws
 * the two selection marks and finishes with RESULT_OK, putting nowCycle (null for no cycle) under
 * NOW_CYCLE_KEY.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;

public class ConfSelectCycle2Activity extends BaseActivity {

    /**
     * Intent key for the TypeItem the user may pick; it is required, and if it is absent the
     * activity ends.
     */
    public static final String SELECTABLE_CYCLE_KEY    = "selectableCycle" ;
    /**
     * Used both for the incoming current choice and for the returned one, so a caller reads its
     * result under the same key it sent.
     */
    public static final String NOW_CYCLE_KEY    = "nowCycle";

    // UI references.
    private View    noCycleIcon;
    private View    selectCycleIcon;
    private TextView    selectCycleText;

    private TypeItem selectableCycle;
    /**
     * Null stands for "no cycle"; otherwise it holds the item from the intent or, after a pick,
     * selectableCycle itself.
     */
    private TypeItem nowCycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_select_cycle2);
        applyThemeStatusBar();

        initView();
        loadIntentData();
    }

    private void initView() {
        setTitleResource(R.string.conf_cycle);
        noCycleIcon = findViewById(R.id.ivHaveNot);
        selectCycleIcon = findViewById(R.id.ivSelectCycle);
        selectCycleText = (TextView) findViewById(R.id.tvSelectCycle);

        findViewById(R.id.llHaveNot).setOnClickListener(clickListener);
        findViewById(R.id.llSelectCycle).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.llHaveNot:{
                    nowCycle = null;
                    confirmSelection();
                }
                break;
                case R.id.llSelectCycle:{
                    nowCycle = selectableCycle;
                    confirmSelection();
                }
                break;
            }
        }

    };

    private void loadIntentData() {
        nowCycle = getIntent().getParcelableExtra(NOW_CYCLE_KEY);
        selectableCycle = getIntent().getParcelableExtra(SELECTABLE_CYCLE_KEY);
        if (selectableCycle == null){
            showToast("selectableCycle == null");
            // finish only schedules closing, and refreshCycleView is skipped so selectCycleText is
            // never filled from a null item.
            finish();
        }else {
            refreshCycleView();
        }
    }


    /**
     * Exactly one of the two icons is marked: the no-cycle icon when nowCycle is null, the cycle
     * icon otherwise.
     */
    private void refreshCycleView() {
        selectCycleText.setText( SessionManager.getInstance().describeCycleItem(selectableCycle) );
        if (nowCycle == null){
            noCycleIcon.setSelected( true );
            selectCycleIcon.setSelected( false );
        }else {
            noCycleIcon.setSelected( false );
            selectCycleIcon.setSelected( true );
        }
    }

    private void confirmSelection() {
        refreshCycleView();

        //return result
        Intent intent = new Intent();
        // The result is sent even when the tapped row was already selected, so every click ends in
        // RESULT_OK.
        intent.putExtra(NOW_CYCLE_KEY, nowCycle);
        setResult(RESULT_OK, intent);
        finish();
    }

}
