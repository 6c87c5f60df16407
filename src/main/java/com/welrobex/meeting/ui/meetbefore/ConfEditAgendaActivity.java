/*
 * Plain text editor for the conference agenda. It fills the field from the "String" intent extra
 * and, on save, returns the edited text to the caller under the same key with RESULT_OK.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseActivity;

public class ConfEditAgendaActivity extends BaseActivity {
    private EditText agendaEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_edit_agenda);
        applyThemeStatusBar();
        initViews();
        fillAgenda();
    }

    private void initViews() {
        setTitleResource(R.string.conf_agenda);
        agendaEdit = findViewOf(R.id.etText);
        findViewById(R.id.tvSave).setOnClickListener(saveListener);
    }

    private void fillAgenda() {
        String agenda = getIntent().getStringExtra("String");
        agendaEdit.setText(agenda);
    }

    /**
     * Leaving by back returns no data, so the caller keeps its previous agenda; only the save
     * button delivers a result.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvSave:
                    String agenda = agendaEdit.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("String", agenda);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };
}
