/*
 * Collects a password in a dialog that does not close on outside touch and reports it through
 * InputPasswordListener. The constructor inflates and wires the views at once, so setTitleText and
 * setListener work before show. The confirm button passes the typed text but leaves the dialog
 * open, while the cancel button notifies and then dismisses.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrobex.meeting.R;

public class InputPasswordDialog extends Dialog {

    /**
     * May stay null; then confirm does nothing and cancel only dismisses.
     */
    private InputPasswordListener listener;
    private Context context;
    private TextView titleView;
    private EditText inputView;
    private Button leftButton;
    private Button rightButton;

    public InputPasswordDialog(Context context) {
        super(context, R.style.ErrorDialog);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        initViews();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void initViews() {
        setContentView(View.inflate(context, R.layout.input_pwd_dlg, null));
        titleView = (TextView) findViewById(R.id.msg_title);
        inputView = (EditText) findViewById(R.id.txtPassword);
        leftButton = (Button) findViewById(R.id.bn_left);
        rightButton = (Button) findViewById(R.id.bn_right);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The text goes out as typed, untrimmed and possibly empty, and this handler
                    // does not dismiss, so the dialog stays open after confirming.
                    String password = inputView.getText().toString();
                    listener.onConfirm(password);
                }
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();

            }
        });
    }

    public void setTitleText(int id) {
        titleView.setText(id);
    }

    public void setListener(InputPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        leftButton.setClickable(true);
        rightButton.setClickable(true);
    }

    public interface InputPasswordListener {
        void onConfirm(String password);

        void onCancel();
    }
}
