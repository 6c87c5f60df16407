/*
 * Collects feedback text, an optional contact and a list of local images, then uploads them in one
 * submitOpinion call. Images are chosen in SelectLocalPictureActivity under request code 1; it
 * receives the current list, and the list it returns replaces the adapter's items. Storage
 * permission is requested first, and a grant retries the pick. The image list and the description
 * survive recreation through the instance-state bundle. The text watcher enables submit only for a
 * trimmed description of at least 10 characters, and a true upload result shows a success dialog
 * that closes the screen.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.PreviewLocalImageDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.meetzhong2019.adapter.ImageGridAdapter;
import com.jalvavik.callback.Callback;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.image.BitmapCache;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.net.http.QueryParam;
import com.jalvavik.view.ScreenSizedDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {

    private EditText descriptionView;
    private GridView gridView;
    private EditText contactView;
    private View submitButton;
    private ImageGridAdapter imageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        applyThemeStatusBar();

        initViews();
        // Restore runs after initViews because it writes into imageAdapter and descriptionView,
        // which are created there.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    private void restoreState(Bundle savedInstanceState) {
        // The keys "Serializable" and "String" must match those written in onSaveInstanceState.
        Serializable items = savedInstanceState.getSerializable("Serializable");
        if (items != null && items instanceof ArrayList) {
            List<ImageItem> picList = (List<ImageItem>) items;
            imageAdapter.setItems(picList);
        }
        descriptionView.setText(savedInstanceState.getString("String"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires getItems to return an ArrayList or null.
        outState.putSerializable("Serializable", (ArrayList<ImageItem>) imageAdapter.getItems());
        outState.putString("String", descriptionView.getText().toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picture picker; a cancelled result or one without an ArrayList
        // leaves the current images unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Serializable p = data.getSerializableExtra("Serializable");
                    if (p != null && p instanceof ArrayList) {
                        ArrayList<ImageItem> picList = (ArrayList<ImageItem>) p;
                        imageAdapter.setItems(picList);
                    }
                }
            }
        }
    }

    private void initViews() {
        setTitleResource(R.string.opinion_feedback);
        descriptionView = findViewOf(R.id.etDescribe);
        descriptionView.addTextChangedListener(textWatcher);

        gridView = findViewOf(R.id.mGridView);
        imageAdapter = new ImageGridAdapter(this, adapterListener);
        gridView.setAdapter(imageAdapter);

        contactView = findViewOf(R.id.etContact);
        submitButton = findViewOf(R.id.btnSubmit);
        submitButton.setOnClickListener(clickListener);
    }

    private void pickImages() {
        // A true return starts the picker at once; otherwise the answer arrives in
        // onRequestPermissionsResult under the same code 1.
        if (SystemUtils.requestWriteStoragePermission(this, 1)) {
            Bundle b = new Bundle();
            // The picker gets mode 3, multi-select, the select label for its button and the
            // current image list.
            b.putInt("Mode", 3);
            b.putBoolean("multiSelect", true);
            b.putString("btnTxt", getString(R.string.select));
            b.putSerializable("Serializable", (ArrayList<ImageItem>) imageAdapter.getItems());
            startForResult(1, SelectLocalPictureActivity.class, b);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A grant resets the cache path and retries
        // pickImages; a denial shows a non-cancelable dialog whose action opens the app settings.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                    CacheManager.getInstance(getApplicationContext()).resetCachePath();
                    pickImages();
                    break;
            }
        } else {
            switch (requestCode) {
                case 1:
                    String message = getString(R.string.sd_permission_tips);
                    TipsDialog dialog = new TipsDialog(this, message, getString(R.string.to_setting),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SystemUtils.openAppSettings(getApplicationContext());
                                }
                            }, getString(R.string.cancel), null);
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
            }
        }
    }

    private void submitFeedback() {
        String opinion = descriptionView.getText().toString().trim();
        String contact = contactView.getText().toString().trim();
        List<QueryParam> params = new ArrayList<>();
        // "opnion", "telePhone" and "versionNum" are the request field names as written; the
        // contact is sent only when it is non-empty after trimming.
        params.add(new QueryParam("opnion", opinion));
        if (!TextUtils.isEmpty(contact)) {
            params.add(new QueryParam("telePhone", contact));
        }
        params.add(new QueryParam("versionNum", AppManager.getVersionName(getApplicationContext())));

        List<QueryParam> files = new ArrayList<>();
        List<ImageItem> items = imageAdapter.getItems();
        // Each image adds one "file" part holding its local path; with no images the files list
        // stays empty.
        if (items != null && items.size() > 0) {
            for (ImageItem item : items) {
                files.add(new QueryParam("file", item.path));
            }
        }

        MeetingApi.getInstance().submitOpinion(this, params, files, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean s) {
                // A null or false result shows nothing and leaves the form as it is.
                if (s != null && s) {
                    showSuccessDialog();
                }
            }
        });
    }

    private void showSuccessDialog() {
        final Dialog dialog = new ScreenSizedDialog(this, R.layout.dialog_submit_success);
        ((TextView) dialog.findViewById(R.id.tvMessage)).setText(R.string.feedback_submit_success_tips);
        dialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
        // Not cancelable, so only its button closes it, which also finishes the activity.
        dialog.setCancelable(false);
        dialog.show();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Rechecked after every edit: "  hello world " trims to 11 characters and enables
            // submit, while "too short" (9) disables it.
            submitButton.setEnabled(descriptionView.getText().toString().trim().length() >= 10);
        }
    };

    private ImageGridAdapter.ImageGridListener adapterListener = new ImageGridAdapter.ImageGridListener() {
        @Override
        public void onAddClick() {
            pickImages();
        }

        @Override
        public void onImageClick(ImageItem item) {
            // The preview uses the item's thumbnail path if it has one, else the BitmapCache key
            // built from its path at the adapter's square thumb size.
            String thumbPath = item.getThumbnailPath() != null ?
                    item.getThumbnailPath() : BitmapCache.buildCacheKey(item.path, imageAdapter.getThumbSize(), imageAdapter.getThumbSize());
            PreviewLocalImageDialog dialog = new PreviewLocalImageDialog(self(), item, thumbPath);
            dialog.show();
        }

        @Override
        public void onDeleteClick(ImageItem item) {
            // Removal changes only the adapter list, which is also what saved state and submission
            // read.
            imageAdapter.removeItem(item);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    submitFeedback();
                    break;
            }
        }
    };
}
