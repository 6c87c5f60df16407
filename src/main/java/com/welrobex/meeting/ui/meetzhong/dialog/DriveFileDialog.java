/*
 * Lets a meeting participant browse the shared document list one folder level at a time, search it
 * by name and pull to refresh it. reloadDocs copies the sorted list from DocumentState into
 * docItems. filterDocs narrows that copy to the entries under selectedFolderId, or the top level
 * when it is null, that this user may see, then to names containing the search text, and hands the
 * result to the adapter. Opening a folder sets selectedFolderId and shows the head bar, and
 * tapping the head bar goes back to the top. Both message listeners are added in onActivityCreated
 * and removed in onDestroyView.
 */
package com.welrobex.meeting.ui.meetzhong.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.ui.base.BaseDialogFragment;
import com.welrobex.meeting.ui.common.adapter.DocListAdapter;
import com.welrobex.meeting.ui.common.dialog.DocPreviewDialog;
import com.welrobex.meeting.ui.meetzhong.BaseMeetActivity;
import com.welrobex.meeting.ui.meetzhong2019.AccusationCallback;
import com.rensabex.doc.entity.DocItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriveFileDialog extends BaseDialogFragment
{
    private EditText searchEdit;
    private View clearButton;
    private ListView listView;
    private SwipeRefreshLayout refreshLayout;

    private DocListAdapter adapter;

    /**
     * Host activity cast in onAttach; only the share button uses it, through openShareActivity.
     */
    private BaseMeetActivity meetActivity;

    /**
     * Unfiltered copy of DocumentState's sorted docs. reloadDocs replaces its contents in place
     * and filterDocs only reads it, so the folder and search filters can be reapplied without
     * asking DocumentState again.
     */
    private List<DocItem> docItems = new ArrayList<>();

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException if the host is not a BaseMeetActivity. meetActivity is needed
        // for the share action.
        meetActivity = (BaseMeetActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Shows the list DocumentState already holds at once, then starts a fresh query through
        // DocConnectManager; the listeners are added afterwards.
        loadData();

        ConferenceController.getInstance().addListener(meetingListener);
        DocConnectManager.getInstance().addListener(docListener);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Paired with the adds in onActivityCreated; without this the singletons would keep
        // calling dismiss and filterDocs on this fragment after its views are gone.
        ConferenceController.getInstance().removeListener(meetingListener);
        DocConnectManager.getInstance().removeListener(docListener);
    }

    @Override
    protected int getLayoutId()
    {
        // The 2019 layout is chosen when the host implements AccusationCallback; initView makes
        // the same check to pick the status bar style.
        if (activity instanceof AccusationCallback)
            return R.layout.dialog_fragment_sky_drive_file_2019;
        return R.layout.dialog_fragment_sky_drive_file;
    }

    @Override
    protected void initView()
    {
        if (activity instanceof AccusationCallback)
            setStatusBarMainColor();
        else
            initStatusBar();

        setTitle(R.string.doc_dialog_title);

        searchEdit = (EditText) findViewById(R.id.etSearch);
        clearButton = findViewById(R.id.ivClose);
        searchEdit.addTextChangedListener(searchWatcher);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);

        listView = (ListView) findViewById(R.id.mListView);
        adapter = new DocListAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // headBar is the bar shown while a folder is open, and remarkText shows that folder's
        // name; the item click handler sets both.
        headBar = findViewById(R.id.mHeadBar);
        remarkText = (TextView) findViewById(R.id.tvRemark);

        clearButton.setOnClickListener(clickListener);
        findViewById(R.id.btnRight).setOnClickListener(clickListener);
        headBar.setOnClickListener(clickListener);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            refresh();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btnRight:
                    // selectedFolderId is null at the top level, so sharing from there passes
                    // null.
                    meetActivity.openShareActivity(false, selectedFolderId);
                    break;

                case R.id.ivClose:
                    searchEdit.setText("");
                    break;

                // Leaves the open folder: the search is cleared first, then clearFolder refilters
                // at the top level before the bar is hidden.
                case R.id.mHeadBar:
                    searchEdit.setText("");
                    clearFolder();
                    setHeadBarVisible(false);
                    break;
            }
        }
    };

    private TextWatcher searchWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            filterDocs();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            DocItem docItem = (DocItem) adapter.getItem(position);

            // An entry with dirType 1 is opened as a folder. Its file ID becomes the root ID that
            // filterDocs matches children against, and the search is cleared so all of its visible
            // children show. Any other entry opens in DocPreviewDialog.
            if (docItem.getDirType() == 1)
            {
                selectedFolderId = docItem.getFileID();
                remarkText.setText(docItem.getName());
                searchEdit.setText("");

                filterDocs();

                setHeadBarVisible(true);
            }
            else
            {
                Bundle args = new Bundle();
                // DocPreviewDialog receives the item as a Serializable under the key
                // "Serializable".
                args.putSerializable("Serializable", docItem);
                activity.showDialogFragment(DocPreviewDialog.class, args);
            }
        }
    };

    // Head Bar //////////////////////////////////////////////

    private View headBar;
    private TextView remarkText;

    // root id when folder is selected
    private byte[] selectedFolderId;

    private void clearFolder()
    {
        selectedFolderId = null;
        filterDocs();
    }

    private void setHeadBarVisible(boolean visible)
    {
        if (headBar != null)
            headBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    ////////////////////////////////////////////// Data

    // refresh list ///////////////////////////////

    private boolean refreshing = false;

    private void loadData()
    {
        reloadDocs();
        refresh();
    }

    /**
     * refreshing is true from the start of a query until requestCallback runs. A pull while it is
     * true issues no second query and only stops the spinner; for example, two quick pulls send a
     * single queryDocList call.
     */
    private void refresh()
    {
        if (refreshing)
        {
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
        else
        {
            refreshing = true;
            DocConnectManager.getInstance().queryDocList(requestCallback);
        }
    }

    private ResultCallback requestCallback = new ResultCallback()
    {
        @Override
        public void onResult(boolean success, int errorCode, Object data)
        {
            // Only clears the flag and the spinner; success, errorCode and data are not read here.
            // docListener reloads the list itself on message 0.
            refreshing = false;
            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    };

    // load docs //////////////////////////////////////

    private void reloadDocs()
    {
        docItems.clear();
        docItems.addAll(DocumentState.getInstance().getSortedDocs());
        filterDocs();
    }

    private void filterDocs()
    {
        // adapter is created in initView, so filterDocs does nothing before then.
        if (adapter != null)
        {
            List<DocItem> temp = new ArrayList<>();
            // top level uses an all-zero root id
            byte[] rootID = selectedFolderId == null ? new byte[16] : selectedFolderId;

            for (DocItem doc : docItems)
            {
                // Arrays.equals compares byte content, so a matching root ID held in a different
                // array still matches.
                if (Arrays.equals(rootID, doc.getRootID()))
                {
                    // Folders are always listed. A file is listed only when this user has control
                    // or its userID equals this user's DbUserId.
                    if (doc.getDirType() == 1 || MeetingState.getInstance().hasControl() ||
                            doc.getUserID() == MeetingState.getInstance().getDbUserId())
                    {
                        temp.add(doc);
                    }
                }
            }

            // The match is a case-sensitive substring test on the trimmed text. For example, "abc
            // " becomes "abc", which matches "xabcx" but not "ABC". An empty or blank search keeps
            // every entry that passed the folder filter.
            String name = searchEdit.getText().toString().trim();
            List<DocItem> items = new ArrayList<>();

            if (TextUtils.isEmpty(name))
            {
                items.addAll(temp);
            }
            else
            {
                for (DocItem doc : temp)
                {
                    if (doc.getName().indexOf(name) != -1)
                        items.add(doc);
                }
            }

            adapter.setItems(items);
        }
    }

    private MessageListener meetingListener = new MessageListener(){

        @Override
        public void onMessage(boolean first, Message msg, int what, int arg1, int arg2, int arg3, int arg4)
        {
            // Codes 0, 2 and 23 close the dialog. Codes 15 and 16 refilter only when arg1 is this
            // user's own ID, so that the hasControl check in filterDocs is applied again.
            switch (what)
            {
                case 0:
                case 2:
                case 23:
                    dismiss();
                    break;

                case 15:
                case 16:
                    if (arg1 == MeetingState.getInstance().getSelfUserId())
                        filterDocs();
                    break;
            }
        }
    };

    private MessageListener docListener = new MessageListener()
    {
        @Override
        public void onMessage(boolean first, Message msg, int what, int arg1, int arg2, int arg3, int arg4)
        {
            // Code 1005 closes the dialog, 1007 starts a new query, and 0 stops the spinner and
            // rebuilds docItems from DocumentState.
            switch (what)
            {
                case 1005:
                    dismiss();
                    break;

                case 1007:
                    refresh();
                    break;

                case 0:
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                    reloadDocs();
                    break;
            }
        }
    };
}
