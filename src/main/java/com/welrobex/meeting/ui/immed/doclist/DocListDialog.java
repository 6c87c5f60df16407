/*
 * Lists every document item held by DocumentState, and re-reads that list when the document
 * connection reports message code 3 or 1004. The constructor inflates the layout and fills the
 * adapter straight away. onCreate subscribes the message listener to DocConnectManager and onStop
 * unsubscribes it, so reloads happen only between those two calls. Tapping the root row forwards a
 * close request to the callback, and the same callback is handed to the adapter for the per-item
 * actions.
 */
package com.welrobex.meeting.ui.immed.doclist;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.ui.immed.adapter.DocListAdapter;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.display.LogUtils;
import com.jalvavik.view.ScreenSizedDialog;

public class DocListDialog extends ScreenSizedDialog {
    private DocListAdapter adapter;
    private ListView listView;
    private DocListCallback callback;

    public DocListDialog(Context context) {
        super(context, R.layout.dialog_immed_doc_list, R.style.CustomDialogCorners5);
        // setLayout runs inside the constructor, so the adapter already exists when setCallback is
        // called right after construction.
        setLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.info("DocListDialog.onCreate");
        DocConnectManager.getInstance().addListener(messageListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.info("DocListDialog.onStop");
        DocConnectManager.getInstance().removeListener(messageListener);
    }

    /**
     * The callback must be set before the root row can be tapped, because the click handler
     * invokes it directly.
     */
    public void setCallback(DocListCallback callback) {
        this.callback = callback;
        adapter.setActionListener(callback);
    }

    private void setLayout() {
        // The header row hides its divider and shows a picture icon with the local-picture label.
        findViewById(R.id.line).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ivLogo)).setImageResource(R.drawable.meet_doc_item_picture);
        ((TextView) findViewById(R.id.tvName)).setText(R.string.local_a_picture);
        findViewById(R.id.llRoot).setOnClickListener(clickListener);

        listView = findViewById(R.id.mListView);
        adapter = new DocListAdapter(getContext());
        listView.setAdapter(adapter);

        loadDocs();
    }

    private void loadDocs() {
        // Reads the whole current list from DocumentState on every call, both at construction and
        // from the message listener.
        adapter.setItems(DocumentState.getInstance().getAllDocItems());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llRoot:
                    callback.onCloseRequested();
                    break;
            }
        }
    };

    private MessageListener messageListener = new MessageListener() {
        @Override
        public void onMessage(boolean local, Message message, int what, int arg1, int arg2, int count, int sender) {
            switch (what) {
                // Only codes 3 and 1004 reload the list, and every other code is ignored.
                case 3:
                case 1004:
                    loadDocs();
                    break;
            }
        }
    };

    public interface DocListCallback {
        void onCloseRequested();

        void onDocStart(DocItem doc);

        void onDocStop(DocItem doc);
    }
}
