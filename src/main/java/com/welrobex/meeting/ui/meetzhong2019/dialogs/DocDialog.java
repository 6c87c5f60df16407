/*
 * Presents the meeting's document list from DocumentState together with a menu for sharing a local
 * picture, a remote file or the screen. List items open or close documents or the screen share,
 * but only for the user who is currently leading. While the dialog is attached to its window it
 * listens to both ConferenceController and DocConnectManager. Certain events from either rebuild
 * the list, and some room events close the dialog. All UI actions go through the host
 * Meet2019Activity.
 */
package com.welrobex.meeting.ui.meetzhong2019.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.api.MediaManager2;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.meetzhong.dialog.DriveFileDialog;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.meeting.ui.meetzhong2019.adapter.DocAdapter;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.view.ScreenSizedDialog;

/**
 * 文档选择
 */
public class DocDialog extends ScreenSizedDialog {
    private ListView                   docList;
    private DocAdapter                 docAdapter;
    private View                       emptyView;
    /**
     * Host activity taken from the constructor's context; used for toasts, sub-dialogs and
     * starting shares.
     */
    private Meet2019Activity           activity;
    private DocAdapter.DocListener     docItemListener = new DocAdapter.DocListener() {
        @Override
        public void onOpen(int position) {
            // Only the leading user may open items; others get a tip instead.
            if (!MeetingState.getInstance().isSelfLeading()) {
                activity.showToast(R.string.doc_auth_tip);
            } else {
                DocItem docItem = docAdapter.getItem(position);
                // Directory type 2 activates the document by its view id and type 13 starts screen
                // sharing; other types do nothing.
                switch (docItem.getDirType()) {
                    case 2:
                        DocConnectManager.getInstance().activateDoc(docItem.getViewId());
                        break;
                    case 13:
                        MediaManager2.getInstance().startScreenShare();
                        break;
                }
            }
        }

        @Override
        public void onClose(int position) {
            // Closing is likewise limited to the leading user, but others get no tip here, unlike
            // onOpen.
            if (MeetingState.getInstance().isSelfLeading()) {
                DocItem docItem = docAdapter.getItem(position);
                // Type 2 closes the document by view id; type 13 asks for confirmation before the
                // screen share is cancelled.
                switch (docItem.getDirType()) {
                    case 2:
                        DocConnectManager.getInstance().closeDoc(docItem.getViewId());
                        break;
                    case 13:
                        activity.showCancelShareDialog();
                        break;
                }
            }
        }
    };
    private View.OnClickListener       menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //本地图片、相册
                case R.id.llLocalPicture:
                    // A leader opens the file chooser and the menu closes. Others get the mobile
                    // presenter tip and the menu stays open.
                    if (MeetingState.getInstance().isSelfLeading()) {
                        activity.openShareActivity(true, null);
                        dismiss();
                    } else {
                        activity.showShareDocTips();
                    }
                    break;
                //远程图片、课件
                case R.id.llRemotePicture:
                    // Remote files open without a leader check, and the menu closes at once.
                    activity.showDialogFragment(DriveFileDialog.class);
                    dismiss();
                    break;
                //屏幕共享
                case R.id.llScreenShare:
                    // When isChatEnabled reports true the user gets the no-permission toast.
                    // Otherwise the menu closes only if startScreenShare returns true, so a
                    // refused start keeps it open.
                    if (MeetingState.getInstance().isChatEnabled()) {
                        activity.showToast(R.string.no_permission_please_contact_administrator);
                    } else {
                        if (activity.startScreenShare()) {
                            dismiss();
                        }
                    }
                    break;
            }
        }
    };
    private MessageListener            roomListener    = new MessageListener() {

        @Override
        public void onMessage(boolean status, Message msg,
                              int what, int param1, int param2, int param3, int param4) {
            // Codes 0, 2 and 23 close the dialog.
            switch (what) {
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;

                // Codes 3, 13, 15, 20 and 28 rebuild the document list.
                case 3:
                case 13:
                case 15:
                case 20:
                case 28:
                    refreshDocs();
                    break;
            }
        }
    };
    private MessageListener            docListener     = new MessageListener() {

        @Override
        public void onMessage(boolean status, Message msg,
                              int what, int param1, int param2, int param3, int param4) {
            // Document events 3, 1003 and 1004 also rebuild the list, so changes reported by
            // either manager are shown.
            switch (what) {
                case 3:
                case 1003:
                case 1004:
                    refreshDocs();
                    break;
            }
        }
    };

    public DocDialog(Context context) {
        super(context, R.layout.dialog_meet_doc_2019);
        // Needs a Meet2019Activity as context; any other context type makes this cast throw.
        activity = (Meet2019Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners live only while the dialog is attached, so a detached dialog receives no room
        // or document events.
        registerListeners();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListeners();
    }

    private void setLayout() {
        docList = (ListView)findViewById(R.id.mListView);
        docAdapter = new DocAdapter(getContext(), docItemListener);
        docList.setAdapter(docAdapter);

        emptyView = findViewById(R.id.tvNoData);

        findViewById(R.id.llLocalPicture).setOnClickListener(menuClickListener);
        findViewById(R.id.llRemotePicture).setOnClickListener(menuClickListener);
        findViewById(R.id.llScreenShare).setOnClickListener(menuClickListener);
    }

    private void registerListeners() {
        ConferenceController.getInstance().addListener(roomListener);
        DocConnectManager.getInstance().addListener(docListener);
        // Refreshes once right after registering, so the list is current when shown, before any
        // event arrives.
        refreshDocs();
    }

    private void unregisterListeners() {
        ConferenceController.getInstance().removeListener(roomListener);
        DocConnectManager.getInstance().removeListener(docListener);
    }

    private void refreshDocs() {
        docAdapter.setItems(DocumentState.getInstance().getAllDocItems());
        // The no-data text shows exactly when the adapter holds no items.
        emptyView.setVisibility(docAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }
}
