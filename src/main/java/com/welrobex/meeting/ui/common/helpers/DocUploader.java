/*
 * Runs one document image upload at a time behind a modal progress dialog, so several screens can
 * share the same flow. upload checks permission and busy state, then shows the dialog through
 * showProgressDialog. It then passes the images to DocConnectManager with the private
 * uploadCallback. That callback updates the dialog, keeps the uploaded DocItem, shares it when
 * auto-save is on, and then forwards the state to the caller's callback. The uploading flag and
 * the stored caller callback link the request to its later results.
 */
package com.welrobex.meeting.ui.common.helpers;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.connect.error2.ErrorMessages;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.base.ActivityNavigator;
import com.jalvavik.display.LogUtils;

import java.util.List;

/**
 * 此类为上传文档封装对象，可在多个activity中进行文档上传。
 */
public class DocUploader {

    private boolean uploading = false;

    private ActivityNavigator activity;

    public DocUploader(ActivityNavigator activity) {
        this.activity = activity;
    }

    private Dialog progressDialog;
    private TextView countText;
    private Button cancelButton;
    private DocItem uploadedDoc;
    private boolean autoSave;

    /**
     * Refuses with a toast when auto-save is asked for, the user is not leading and the audio mode
     * is 0. Otherwise it starts only if DocumentState has no draw tool and no upload is running.
     * autoSave is stored even when the start is refused, and state 0 reads it later.
     */
    public void upload(boolean autoSave, List<ImageItem> imageList, byte[] fileData, final DocConnectManager.UploadCallback callback) {
        if (autoSave && !MeetingState.getInstance().isSelfLeading() &&
            MeetingState.getInstance().getAudioMode() == 0) {
            activity.showToast(R.string.doc_auth_open_tip);
        } else {
            this.autoSave = autoSave;
            if (DocumentState.getInstance().getDrawTool() == null && !uploading) {
                this.callback = callback;
                uploading = true;
                showProgressDialog();
                DocConnectManager.getInstance().uploadImages(imageList, fileData, uploadCallback);
            } else {
                activity.showToast(R.string.doc_upload_ing);
            }
        }
    }

    /**
     * Builds the dialog once and reuses it, so the cancel listener is wired only the first time.
     * It ignores back and outside touches, so only the cancel button or a result state closes it.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(activity.getContext2(), R.style.CommonDialog);
            progressDialog.setContentView(R.layout.layout_upload_dialog);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            countText = (TextView) progressDialog.findViewById(R.id.msg_count);
            countText.setText("");
            cancelButton = (Button) progressDialog.findViewById(R.id.process_btn_cancel);
            cancelButton.setEnabled(true);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The uploading flag is not reset here; only result states -1 and 15 clear it.
                    DocConnectManager.getInstance().cancelUpload();
                    progressDialog.dismiss();
                }
            });
        }
        progressDialog.show();
    }

    // 各页面实现的回调。

    private DocConnectManager.UploadCallback callback;

    /**
     * Handles each state: 1 writes the progress text, 13 keeps the DocItem, -1 closes the dialog
     * and shows the error for the integer code, 15 shows a toast for result 0, 1 or 2, and 0
     * closes the dialog. Every state, including unlisted ones, then reaches the caller's callback.
     */
    private DocConnectManager.UploadCallback uploadCallback = new DocConnectManager.UploadCallback() {
        @Override
        public void onResult(int state, Object value) {
            LogUtils.logPrefixId("DocUploadHelper.UploadCallback.callState:state:" + state + ", value:" + value);
            switch (state) {
                case 1:
                    countText.setText(value.toString());
                    break;
                case 13:
                    uploadedDoc = (DocItem) value;
                    break;
                case -1:
                    progressDialog.dismiss();
                    uploading = false;
                    activity.showMessage(ErrorMessages.getErrorMessage(activity.getApplication(), (Integer) value));
                    break;
                case 15:
                    uploading = false;
                    int result = (Integer) value;
                    if (result == 0) {
                        activity.showToast(R.string.doc_upload_cancel);
                    } else if (result == 1) {
                        activity.showToast(R.string.doc_upload_failure);
                    } else if (result == 2) {
                        activity.showToast(R.string.doc_upload_success);
                    }
                    break;
                case 0:
                    progressDialog.dismiss();
                    // Sharing needs auto-save and a DocItem, which only state 13 sets.
                    if (autoSave && uploadedDoc != null) {
                        DocConnectManager.getInstance().shareDoc(uploadedDoc);
                    }
                    break;
            }
            if (callback != null) {
                callback.onResult(state, value);
            }
        }
    };
}
