/*
 * Edits one block of text: the "String" extra fills the editor, the "Mode" extra picks the title,
 * and save returns the edited text under "String" with RESULT_OK.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.base.BaseActivity;

public class DescEditActivity extends BaseActivity
{
    private EditText editText;
    /**
     * Values callers pass as "Mode"; MODE_DESC is also the default when the extra is absent.
     */
    public static final int MODE_DESC = 1;
    public static final int MODE_DESC_MULTI = 2;
    public static final int MODE_CONTENT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_edit_agenda);
        applyThemeStatusBar();
        initViews();
        initData();
    }

    private void initViews()
    {
        editText = findViewOf(R.id.etText);
        findViewById(R.id.tvSave).setOnClickListener(saveClickListener);
    }

    private void initData()
    {
        String desc = getIntent().getStringExtra("String");
        int mode = getIntent().getIntExtra("Mode", MODE_DESC);
        editText.setText(desc);
        // A mode outside the three constants leaves the title unset.
        if (mode == MODE_DESC)
        {
            setTitleResource(R.string.vote_add_desc);
        }
        else if (mode == MODE_DESC_MULTI)
        {
            setTitleResource(R.string.vote_add_desc_multi);
        }
        else if (mode == MODE_CONTENT)
        {
            setTitleResource(R.string.meet_log_add_content);
        }
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tvSave:
                    resetTitleFocus();
                    // The text is returned as typed, so an empty editor returns an empty string
                    // rather than no result.
                    String content = editText.getText().toString();
                    Intent intent = new Intent();
                    intent.putExtra("String", content);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

}
