/*
 * Edits the display name, prefilled from the "String" extra. Saving requires a connection and a
 * trimmed name that is neither blank nor contains emoji. Then ImManager.changeDisplayName is
 * called behind a cancellable loading dialog. Success returns RESULT_OK and finishes; failure
 * shows the message for the error code and keeps the screen open.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.im.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.util.TextUtil;

public class ChangeNameActivity extends BaseActivity {
    private EditText nameEditText;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_name2);
        enableStatusBar();

        name = getIntent().getStringExtra("String");

        initViews();
    }

    private void initViews() {
        setTitleResource(R.string.my_change_name);

        nameEditText = (EditText) findViewById(R.id.editChangName);
        nameEditText.setText(name);
        // Places the cursor after the prefilled name so typing appends to it.
        nameEditText.setSelection(nameEditText.getText().length());

        findViewById(R.id.btnSave).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSave: {
                    saveName();
                    break;
                }
            }
        }
    };

    private void saveName() {
        if (!checkConnection()) {
            return;
        }

        // Trimming comes before the checks: "  Ann " is saved as "Ann", and input made only of
        // spaces triggers the empty-name toast.
        String newName = nameEditText.getText().toString().trim();
        if (TextUtil.isBlank(newName)) {
            showToast(R.string.activity_modify_username_empty);
            return;
        }
        
        if (TextUtil.containsEmoji(newName)) {
            showToast(R.string.name_is_invalid);
            return;
        }

        // The loading dialog is shown before the request starts. The handle returned by
        // changeDisplayName is then given to the same listener that was attached to that dialog.
        CancelKeyListener cancelDialogListener = new CancelKeyListener();
        showLoadingData(cancelDialogListener);
        cancelDialogListener.setRequest(ImManager.getInstance().changeDisplayName(
                newName, new ResultCallback<String>() {
                    @Override
                    public void onResult(boolean isSuccess, int errorCode,
                                         String result) {
                        hideLoading();
                        if (isSuccess) {
                            showToast(R.string.modify_username_success);

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Error codes are resolved through the im package's ErrorMessages, and
                            // the dialog leaves the screen open so the user can edit and retry.
                            createMessageDialog(ErrorMessages.getErrorMessage(
                                    getApplicationContext(), errorCode));
                        }
                    }
                }));
    }
}
