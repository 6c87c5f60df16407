/*
 * Runs a form screen that creates a meeting log and uploads it through MeetingApi.saveMinutes. The
 * user picks a department, a conference type and a past conference in child screens, types theme,
 * venue, host, recorder and return address, edits the body text, and attaches local images.
 * Results from the child screens come back through onActivityResult, routed by request code, and
 * fill both the selection fields and their display views. onCreate must call initViews before
 * restoreState, because restoring writes into the views and the image adapter. Text fields are
 * copied into member strings only in validateAndSubmit, which must pass before the confirm dialog
 * sends anything.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.ConfInfoBean;
import com.welrobex.meeting.entity.ConfType;
import com.welrobex.meeting.entity.DeptInfoBean;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.dialog.PreviewLocalImageDialog;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.meetzhong2019.adapter.ImageGridAdapter;
import com.jalvavik.base.ActivityHelper;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.SystemUtils;
import com.jalvavik.image.BitmapCache;
import com.jalvavik.callback.Callback;
import com.jalvavik.net.http.QueryParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeetLogAddActivity extends BaseActivity {

    /**
     * Bundle keys shared by onSaveInstanceState and restoreState, so a value written under one key
     * is read back under the same key after recreation.
     */
    public static final String KEY_DEPARTMENT = "Depart";
    public static final String KEY_CONF_TYPE = "ConfType";
    public static final String KEY_THEME = "Theme";
    public static final String KEY_CONF = "Conf";
    public static final String KEY_CONF_ADDRESS = "ConfAddress";
    public static final String KEY_HOST = "Host";
    public static final String KEY_RECORD = "Record";
    public static final String KEY_ADDRESS = "Address";
    public static final String KEY_CONTENT = "Content";

    /**
     * Each picker uses its own request code so onActivityResult can tell which child screen
     * answered; the values must stay distinct.
     */
    private static final int REQUEST_DEPARTMENT = 2;
    private static final int REQUEST_CONF_TYPE = 3;
    private static final int REQUEST_CONF = 4;
    private static final int REQUEST_CONTENT = 5;

    private static final int REQUEST_PICTURES = 6;

    /**
     * The user passed in the launching intent, read only to prefill the department.
     */
    private UserInfoBean user;

    private TextView departmentView;
    private EditText themeInput;
    private TextView startTimeView;
    private TextView endTimeView;
    private EditText hostInput;
    private EditText confAddressInput;
    private EditText recordInput;
    private EditText addressInput;
    private TextView confTypeView;
    private TextView confView;
    private TextView contentView;
    private GridView imageGrid;
    private ImageGridAdapter imageAdapter;

    /**
     * The chosen department, conference type and conference; validateAndSubmit requires all three
     * to be non-null before submitLog may dereference them.
     */
    private DeptInfoBean department;
    private ConfType confType;
    /**
     * Trimmed copies of the text inputs, filled by validateAndSubmit just before submitting, or by
     * restoreState from saved state.
     */
    private String theme;
    private ConfInfoBean conf;
    private String confAddress;
    private String host;
    private String record;
    private String address;

    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_log_add);
        applyThemeStatusBar();
        initViews();
        restoreState(savedInstanceState);
    }

    /**
     * Sets the title, prefills the department from the intent's user, then overlays any saved
     * instance state and pushes each restored value back into its view.
     */
    private void restoreState(Bundle savedInstanceState) {
        setTitleResource(R.string.meet_log_add);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            user = bundle.getParcelable("Parcelable");
            if(user != null) {
                // Builds a department from the user's id and name, so a new log defaults to the
                // user's own department.
                department = new DeptInfoBean();
                department.setDeptId(user.getDpId());
                department.setDeptName(user.getDpName());
                departmentView.setText(department.getDeptName());
            }
        }
        // Saved state is applied after the intent, so a saved department replaces the user
        // default, including when the saved value is null.
        if(savedInstanceState != null) {
            department = savedInstanceState.getParcelable(KEY_DEPARTMENT);
            confType = savedInstanceState.getParcelable(KEY_CONF_TYPE);
            theme = savedInstanceState.getString(KEY_THEME);
            conf = savedInstanceState.getParcelable(KEY_CONF);
            confAddress = savedInstanceState.getString(KEY_CONF_ADDRESS);
            host = savedInstanceState.getString(KEY_HOST);
            record = savedInstanceState.getString(KEY_RECORD);
            address = savedInstanceState.getString(KEY_ADDRESS);
            content = savedInstanceState.getString(KEY_CONTENT);
            // Images are stored under the same "Serializable" key that onSaveInstanceState writes,
            // and are restored only when the value is an ArrayList.
            Serializable data = savedInstanceState.getSerializable("Serializable");
            if(data != null && data instanceof ArrayList) {
                List list = (List)data;
                imageAdapter.setItems(list);
            }

            if(department != null) {
                departmentView.setText(department.getDeptName());
            }
            if(confType != null) {
                confTypeView.setText(confType.getTypeName());
            }
            // Empty restored strings are skipped, so inputs keep whatever the view system already
            // restored.
            if(!TextUtils.isEmpty(theme)) {
                themeInput.setText(theme);
            }
            if(!TextUtils.isEmpty(confAddress)) {
                confAddressInput.setText(confAddress);
            }
            if(!TextUtils.isEmpty(host)) {
                hostInput.setText(host);
            }
            if(!TextUtils.isEmpty(record)) {
                recordInput.setText(record);
            }
            if(!TextUtils.isEmpty(address)) {
                addressInput.setText(address);
            }
            // The start and end times come from the chosen conference rather than from separate
            // inputs, so they are restored together with it.
            if(conf != null) {
                confView.setText(conf.getConfName());
                startTimeView.setText(conf.getStartTime());
                endTimeView.setText(conf.getEndTime());
            }
            if(!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_DEPARTMENT, department);
        outState.putParcelable(KEY_CONF_TYPE, confType);
        // Text is read straight from the inputs, not from the member strings, so edits made before
        // any submit attempt survive recreation.
        outState.putString(KEY_THEME, themeInput.getText().toString());
        outState.putParcelable(KEY_CONF, conf);
        outState.putString(KEY_CONF_ADDRESS, confAddressInput.getText().toString());
        outState.putString(KEY_HOST, hostInput.getText().toString());
        outState.putString(KEY_RECORD, recordInput.getText().toString());
        outState.putString(KEY_ADDRESS, addressInput.getText().toString());
        outState.putString(KEY_CONTENT, contentView.getText().toString());
        outState.putSerializable("Serializable", (ArrayList)imageAdapter.getItems());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_DEPARTMENT:
                if(resultCode == RESULT_OK && data != null) {
                    department = data.getParcelableExtra("Parcelable");
                    if(department != null) {
                        departmentView.setText(department.getDeptName());
                    }
                }
                break;
            case REQUEST_CONF_TYPE:
                if(resultCode == RESULT_OK && data != null) {
                    confType = data.getParcelableExtra("Parcelable");
                    if(confType != null) {
                        confTypeView.setText(confType.getTypeName());
                    } else {
                        confType = null;
                        confTypeView.setText("");
                    }
                }
                break;
            case REQUEST_CONF:
                if(resultCode == RESULT_OK && data != null) {
                    conf = data.getParcelableExtra("Parcelable");
                    if(conf != null) {
                        confView.setText(conf.getConfName());
                        startTimeView.setText(conf.getStartTime());
                        endTimeView.setText(conf.getEndTime());
                    }
                }
                break;
            case REQUEST_CONTENT:
                if(resultCode == RESULT_OK && data != null) {
                    // The edited text is held only in contentView; validateAndSubmit later reads
                    // it back from there.
                    String txt = data.getStringExtra("String");
                    contentView.setText(txt);
                }
                break;
            case REQUEST_PICTURES:
                // The picker received the current images as its starting list, so the returned
                // list replaces the adapter's items as a whole.
                if(resultCode == RESULT_OK) {
                    Serializable s = data.getSerializableExtra("Serializable");
                    if(s != null && s instanceof ArrayList) {
                        ArrayList list = (ArrayList) s;
                        imageAdapter.setItems(list);
                    }
                }
                break;
        }
    }

    /**
     * Opens the local picture picker in multi-select mode and hands it the images already
     * attached. The 1 passed to the permission check is the request code that
     * onRequestPermissionsResult handles.
     */
    private void pickPictures() {
        if(SystemUtils.requestWriteStoragePermission(this, 1)) {
            Bundle bundle = new Bundle();
            bundle.putInt("Mode", 6);
            bundle.putBoolean("multiSelect", true);
            bundle.putString("btnTxt", getString(R.string.select));
            bundle.putSerializable("Serializable", (ArrayList)imageAdapter.getItems());
            startForResult(REQUEST_PICTURES, SelectLocalPictureActivity.class, bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1: //本地相册
                    // On a grant, the cache manager is flushed before pickPictures runs again, and
                    // that call now passes the permission check.
                    CacheManager.getInstance(getApplicationContext()).flush();
                    pickPictures();
                    break;
            }
        } else {
            switch (requestCode) {
                case 1: //本地相册
                    String msg = getString(R.string.sd_permission_tips);
                    // On a denial, shows a dialog that cannot be cancelled. Its confirm button
                    // opens the app's settings page, and its cancel button has no listener.
                    TipsDialog dlg = new TipsDialog(this, msg, getString(R.string.to_setting), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemUtils.openAppSettings(getApplicationContext());
                        }
                    }, getString(R.string.cancel), null);
                    dlg.setCancelable(false);
                    dlg.show();
                    break;
            }
        }
    }

    /**
     * Binds every view, attaches the image adapter with imageListener, and routes all clickable
     * rows and the submit button to the one clickListener.
     */
    private void initViews() {
        departmentView = (TextView)findViewOf(R.id.tvDepartment);
        themeInput = (EditText)findViewOf(R.id.etTheme);
        startTimeView = (TextView)findViewOf(R.id.tvStartTime);
        endTimeView = (TextView)findViewOf(R.id.tvEndTime);
        hostInput = (EditText)findViewOf(R.id.etHost);
        confAddressInput = (EditText)findViewOf(R.id.etConfAddress);
        recordInput = (EditText)findViewOf(R.id.etRecord);
        addressInput = (EditText)findViewOf(R.id.etAddress);
        confTypeView = (TextView)findViewOf(R.id.tvConfType);
        confView = (TextView)findViewOf(R.id.tvConf);
        contentView = (TextView)findViewOf(R.id.tvContent);
        imageGrid = (GridView)findViewOf(R.id.gvImages);
        imageAdapter = new ImageGridAdapter(this, imageListener);
        imageAdapter.setSelectedMode(1);
        imageGrid.setAdapter(imageAdapter);
        findViewById(R.id.flDepartment).setOnClickListener(clickListener);
        findViewById(R.id.flConfType).setOnClickListener(clickListener);
        findViewById(R.id.flConf).setOnClickListener(clickListener);
        findViewById(R.id.flStartTime).setOnClickListener(clickListener);
        findViewById(R.id.flEndTime).setOnClickListener(clickListener);
        findViewById(R.id.flContent).setOnClickListener(clickListener);
        findViewById(R.id.tvSubmit).setOnClickListener(clickListener);

        // Calls focusTitle(true) whenever the keyboard is reported hidden.
        setCallback(new ActivityHelper.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean showing) {
                if(!showing) {
                    focusTitle(true);
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.flDepartment:
                    chooseDepartment();
                    break;
                case R.id.flConfType:
                    chooseConfType();
                    break;
                case R.id.flConf:
                    chooseConf();
                    break;
                // Start and end time rows are not editable. The times are taken from the chosen
                // conference, so a tap only shows a hint when no conference has been chosen yet.
                case R.id.flStartTime:
                case R.id.flEndTime:
                    if(conf == null) {
                        showToast(R.string.meet_log_add_conf_hini);
                    }
                    break;
                case R.id.flContent:
                    editContent();
                    break;
                case R.id.tvSubmit:
                    validateAndSubmit();
                    break;
            }
        }
    };

    /**
     * Shows a confirm dialog that cannot be cancelled. Only its confirm listener builds the
     * request, so nothing is sent until the user confirms.
     */
    private void submitLog() {
        TipsDialog dlg = new TipsDialog(this, getString(R.string.meet_log_submit_tip), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingData();
                List<QueryParam> args = new ArrayList<>();
                // Dereferences department, confType and conf without checks; this relies on
                // submitLog being reached only through validateAndSubmit.
                args.add(new QueryParam("deptId", department.getDeptId()));
                args.add(new QueryParam("type", confType.getId()));
                args.add(new QueryParam("theme", theme));
                args.add(new QueryParam("confLogId", conf.getLogConfID()));
                args.add(new QueryParam("startTime", conf.getStartTime()));
                args.add(new QueryParam("endTime", conf.getEndTime()));
                args.add(new QueryParam("confAddress", confAddress));
                args.add(new QueryParam("moderator", host));
                args.add(new QueryParam("recorder", record));
                args.add(new QueryParam("backAddress", address));
                args.add(new QueryParam("contents", content));
                // One "file" parameter per attached image path; with no images the files list is
                // simply empty.
                List<QueryParam> files = new ArrayList<>();
                List<ImageItem> images = imageAdapter.getItems();
                if(images != null && images.size() > 0) {
                    for(ImageItem item : images) {
                        files.add(new QueryParam("file", item.path));
                    }
                }
                MeetingApi.getInstance().saveMinutes(MeetLogAddActivity.this, args, files, new Callback<Boolean>() {
                    @Override
                    public void onResult(Boolean value) {
                        // The loading indicator is hidden for every result. Only a non-null true
                        // closes the screen with RESULT_OK; false or null keeps the form and its
                        // inputs as they were.
                        hideLoading();
                        if(value != null && value) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }

    private ImageGridAdapter.ImageGridListener imageListener = new ImageGridAdapter.ImageGridListener() {
        @Override
        public void onAddClick() {
            pickPictures();
        }

        @Override
        public void onImageClick(ImageItem item) {
            // Uses the item's thumbnail path as the cache key when it has one. Otherwise it builds
            // a key from the image path and the adapter's square thumbnail size, passing that size
            // for both width and height.
            String cacheKey = item.getThumbnailPath() != null ? item.getThumbnailPath() : BitmapCache.buildCacheKey(item.path, imageAdapter.getThumbSize(), imageAdapter.getThumbSize());
            new PreviewLocalImageDialog(self(), item, cacheKey).show();
        }

        @Override
        public void onDeleteClick(ImageItem item) {
            // Removes the image from the adapter only; the next save or submit reads the list from
            // the adapter.
            imageAdapter.removeItem(item);
        }
    };

    private void chooseDepartment() {
        startForResult(REQUEST_DEPARTMENT, DepartmentSelectActivity.class);
    }

    private void chooseConfType() {
        // Passes the current conference type along to the type picker.
        startForResult(REQUEST_CONF_TYPE, ConfTypeSelectActivity.class, confType);
    }

    private void chooseConf() {
        startForResult(REQUEST_CONF, ConfHistoryActivity.class);
    }

    private void editContent() {
        // Opens the text editor seeded with the current content text.
        startForResult(REQUEST_CONTENT, DescEditActivity.class, null, null, null, contentView.getText().toString(), 3);
    }

    /**
     * The three pickers are checked first, then the four required text inputs, and the first
     * missing value shows its hint and stops. The text is trimmed and stored in fields before the
     * checks so submitLog can read it.
     */
    private void validateAndSubmit() {
        if(department == null) {
            showToast(R.string.vote_add_department_tip);
            return;
        }
        if(confType == null) {
            showToast(R.string.meet_log_add_conf_type_hint);
            return;
        }
        if(conf == null) {
            showToast(R.string.meet_log_add_conf_hini);
            return;
        }

        theme = themeInput.getText().toString().trim();
        confAddress = confAddressInput.getText().toString().trim();
        host = hostInput.getText().toString().trim();
        record = recordInput.getText().toString().trim();
        if(TextUtils.isEmpty(theme)) {
            showToast(R.string.meet_log_add_theme_hint);
            return;
        }
        if(TextUtils.isEmpty(confAddress)) {
            showToast(R.string.meet_log_detail_address_hint);
            return;
        }
        if(TextUtils.isEmpty(host)) {
            showToast(R.string.meet_log_add_host_hint);
            return;
        }
        if(TextUtils.isEmpty(record)) {
            showToast(R.string.meet_log_add_record_hint);
            return;
        }

        // Return address and content are optional and are read only after every required check has
        // passed. Content is read from contentView untrimmed.
        address = addressInput.getText().toString().trim();
        content = contentView.getText().toString();

        submitLog();

    }

    private void placeholder() {}
}
