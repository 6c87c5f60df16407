/*
 * Collects a report about a meeting and sends it through MeetingApi. The reason and mode arrive as
 * intent extras, and the user attaches local images and writes a description. Each change to the
 * images or the text goes through updateSubmitState, which refreshes the evidence count and
 * enables submit only when both are non-empty. Image picking first asks for storage permission
 * with request code 1, and a grant retries pickImages. The picker's result on that same code
 * replaces the grid items. A positive reply shows a non-cancelable dialog that sets RESULT_OK and
 * finishes.
 */
package com.welrobex.meeting.ui.meetzhong2019;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.PreviewLocalImageDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.item.TypeItem;
import com.welrobex.meeting.ui.meetbefore.SelectLocalPictureActivity;
import com.welrobex.meeting.ui.meetzhong2019.adapter.ImageGridAdapter;
import com.jalvavik.callback.Callback;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.image.BitmapCache;
import com.jalvavik.view.ScreenSizedDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 举报会议
 */
public class AccusationActivity extends BaseActivity {

    /**
     * Read from the Mode extra and passed unchanged to reportMeeting as a decimal string.
     */
    private int mode;
    /**
     * Reason chosen on the list screen; its name labels reasonView and its type, cast to int, is
     * sent as the reason code.
     */
    private TypeItem reasonItem;

    private TextView reasonView;
    private TextView evidenceCountView;
    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;
    private EditText descriptionEdit;
    private View submitButton;

    /**
     * Re-evaluates the submit button after every edit, so typing or clearing the description
     * toggles it immediately.
     */
    private TextWatcher descriptionWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    /**
     * Connects the image grid to this screen: add opens the picker, a tap previews the image, and
     * delete removes it and refreshes the count and button.
     */
    private ImageGridAdapter.ImageGridListener imageListener = new ImageGridAdapter.ImageGridListener() {

        @Override
        public void onAddClick() {
            pickImages();
        }

        @Override
        public void onImageClick(ImageItem item) {
            // Uses the thumbnail path as the preview key when one exists; otherwise it builds a
            // BitmapCache key from the image path and the grid's square thumbnail size.
            String key = item.getThumbnailPath() != null ? item.getThumbnailPath() :
                    BitmapCache.buildCacheKey(item.path, imageAdapter.getThumbSize(), imageAdapter.getThumbSize());
            new PreviewLocalImageDialog(self(), item, key).show();
        }

        @Override
        public void onDeleteClick(ImageItem item) {
            imageAdapter.removeItem(item);
            updateSubmitState();
        }
    };

    /**
     * Only the submit button uses this listener; any other id falls through the switch with no
     * effect.
     */
    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    submit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accusation);

        applyThemeStatusBar();

        // initViews must run before loadIntentExtras, which writes into reasonView; its
        // updateSubmitState call also needs the adapter and edit text to exist already.
        initViews();

        loadIntentExtras();

        // Restoring after the views exist means setText on the description fires the watcher,
        // which recomputes the submit state.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // Keys match those written in onSaveInstanceState; a missing or non-ArrayList value leaves
        // the grid as it was.
        Serializable list = savedInstanceState.getSerializable("Serializable");
        if (list != null && list instanceof ArrayList) {
            List<ImageItem> items = (List<ImageItem>) list;
            imageAdapter.setItems(items);
        }

        descriptionEdit.setText(savedInstanceState.getString("String"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same Serializable key that the picker extras and results use.
        outState.putSerializable("Serializable", (ArrayList) imageAdapter.getItems());
        outState.putString("String", descriptionEdit.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker started in pickImages is handled; a canceled pick or missing data keeps
        // the current images.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Serializable list = data.getSerializableExtra("Serializable");
            if (list != null && list instanceof ArrayList) {
                // The returned list replaces the adapter's items rather than being added to them.
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) list;
                imageAdapter.setItems(items);
                updateSubmitState();
            }
        }
    }

    private void loadIntentExtras() {
        mode = getIntent().getIntExtra("Mode", 0);
        reasonItem = getIntent().getParcelableExtra("Parcelable");

        // The label is the localized reason heading, a full-width colon, then the reason name.
        reasonView.setText(getString(R.string.accusation_reason) + "：" + reasonItem.getName());
    }


    private void initViews() {
        setTitleResource(R.string.accusation);

        reasonView = findViewOf(R.id.tvAccusationReason);
        evidenceCountView = findViewOf(R.id.tvImageEvidence);
        imageGrid = findViewOf(R.id.mGridView);
        imageAdapter = new ImageGridAdapter(this, imageListener);
        imageGrid.setAdapter(imageAdapter);

        descriptionEdit = findViewOf(R.id.etDescribe);
        descriptionEdit.addTextChangedListener(descriptionWatcher);

        submitButton = findViewOf(R.id.btnSubmit);
        submitButton.setOnClickListener(submitListener);

        updateSubmitState();
    }

    private void updateSubmitState() {
        evidenceCountView.setText(getString(R.string.image_evidence_what_num, imageAdapter.getRealCount()));
        // trim makes a whitespace-only description count as empty, so two spaces plus two images
        // still leave submit disabled.
        boolean enableSubmit = descriptionEdit.getText().toString().trim().length() > 0 &&
                imageAdapter.getRealCount() > 0;
        submitButton.setEnabled(enableSubmit);
    }

    private void pickImages() {
        // A false return ends this call; the grant branch in onRequestPermissionsResult calls
        // pickImages again for request code 1.
        if (!SystemUtils.requestWriteStoragePermission(this, 1)) return;

        Bundle extras = new Bundle();
        // Configures the picker for multi-select in mode 3 and passes the current images under the
        // shared key.
        extras.putInt("Mode", 3);
        extras.putBoolean("multiSelect", true);
        extras.putString("btnTxt", getString(R.string.select));
        extras.putSerializable("Serializable", (ArrayList) imageAdapter.getItems());
        startActivityForResult7(1, SelectLocalPictureActivity.class, extras);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked; an empty array, as when the request is
        // interrupted, takes the denial path.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    // Resets the cache path before retrying the picker, now that storage access is
                    // granted.
                    CacheManager.getInstance(getApplicationContext()).resetCachePath();

                    pickImages();
                    break;
            }
        } else {
            switch (requestCode) {
                case 1:
                    String tips = getString(R.string.sd_permission_tips);
                    // On denial, shows a non-cancelable tip whose positive button opens the app
                    // settings; the cancel button has no listener.
                    TipsDialog dialog = new TipsDialog(this, tips, getString(R.string.to_setting),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SystemUtils.openAppSettings(getApplicationContext());
                                }
                            },
                            getString(R.string.cancel), null);
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
            }
        }
    }


    private void submit() {
        String description = descriptionEdit.getText().toString().trim();

        // String concatenation turns reason type 3 and mode 0 into "3" and "0"; the description
        // sent is the trimmed text.
        MeetingApi.getInstance().reportMeeting(this, (int) reasonItem.getType() + "",
                mode + "", description, imageAdapter.getItems(), new Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // A null or false result leaves the screen open with its input intact.
                if (result != null && result) {
                    showSuccessDialog();
                }
            }
        });
    }

    private void showSuccessDialog() {
        final Dialog dialog = new ScreenSizedDialog(this, R.layout.dialog_submit_success);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(R.string.accusation_are_acceptance);
        dialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // RESULT_OK tells AccusationListActivity to finish as well, so the user goes back
                // past the reason list.
                setResult(RESULT_OK);
                finish();
            }
        });
        // Because the dialog is non-cancelable, its button is the only way out, so the result is
        // always set before finishing.
        dialog.setCancelable(false);
        dialog.show();
    }
}
