/*
 * Shows a modal prompt with a live countdown that closes itself at zero, and lets the user either
 * activate the current conference or clear the callbacks held by open activities. The constructor
 * wires every listener and starts the TickCounter, and each tick rewrites the countdown label
 * through countDownListener. Every way out of the dialog (a button, the zero tick or any other
 * dismissal) goes through dismiss, whose listener stops the counter. Letting the count run out
 * only closes the dialog; no conference is activated and no callbacks are cleared.
 */
package com.welrobex.meeting.ui.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.CallbackHolder;
import com.rensabex.ConferenceInfo;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.helper.TickCounter;
import com.jalvavik.view.ScreenSizedDialog;

public class CountDownDialog extends ScreenSizedDialog {
    private Context context;
    private TextView contentView;
    private TextView countDownView;
    private TextView confirmButton;
    private TextView cancelButton;
    private TickCounter countDownTimer;

    /**
     * Stops the counter on every dismissal so ticks cannot keep updating a closed dialog.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (countDownTimer != null) countDownTimer.stop();
        }
    };

    private TickCounter.TickListener countDownListener = new TickCounter.TickListener() {
        @Override
        public void onTick(int value) {
            countDownView.setText(context.getString(
                    R.string.conf_active_test_count_down, value));
            // Zero is the last tick of the run, so the dialog closes on its own here; the dismiss
            // listener then stops the counter.
            if (value == 0) {
                CountDownDialog.this.dismiss();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dismissing before the switch stops the timer whichever button was pressed.
            CountDownDialog.this.dismiss();
            switch (view.getId()) {
                case R.id.btn1: {
                    ConferenceInfo conference = MeetingState.getInstance().getCurrentConference();
                    // With no current conference the confirm button only closes the dialog.
                    if (conference != null) {
                        ConferenceController.getInstance().activateConf(
                                conference.ConfID, 0);
                    }
                    break;
                }
                case R.id.btn2:
                    clearActivityCallbacks();
                    break;
            }
        }
    };

    /**
     * The context must implement ActivityNavigator, since it is cast for the TickCounter below;
     * any other context throws ClassCastException.
     */
    public CountDownDialog(Context context, int timeout) {
        super(context, R.layout.dialog_conf_active_count_down, R.style.CustomProgressDialog);
        this.context = context;
        contentView = (TextView) findViewById(R.id.tvContent);
        countDownView = (TextView) findViewById(R.id.tvCountDown);
        confirmButton = (TextView) findViewById(R.id.btn1);
        cancelButton = (TextView) findViewById(R.id.btn2);

        contentView.setText(context.getString(R.string.conf_active_test_tips,
                formatCountDown(timeout), 1));
        // Shows 60 before the first tick so the label matches the counter's starting count.
        countDownView.setText(context.getString(
                R.string.conf_active_test_count_down, 60));
        setOnDismissListener(dismissListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        // Counts down 60 ticks of one second each
        countDownTimer = new TickCounter(60, 1000,
                (ActivityNavigator) context, countDownListener);
        countDownTimer.start();
    }

    /**
     * Picks one unit by size and truncates by integer division: 45 gives 45 with the seconds unit,
     * 150 gives 2 with the minutes unit, 7300 gives 2 with the hours unit.
     */
    private String formatCountDown(int seconds) {
        return seconds < 60 ? (seconds + context.getResources().getString(R.string.time_unit_sec))
                : seconds < 3600 ? (seconds / 60 + context.getResources().getString(R.string.time_unit_minute2))
                : seconds / 3600 + context.getResources().getString(R.string.time_unit_hour2);
    }

    /**
     * Sets the callback to null on each tracked activity that implements CallbackHolder; other
     * activities are left as they are.
     */
    private void clearActivityCallbacks() {
        for (Activity activity : AppManager.getInstance().getAllActivities()) {
            if (activity instanceof CallbackHolder) {
                ((CallbackHolder) activity).setCallback(null);
            }
        }
    }
}
