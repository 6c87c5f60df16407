/*
 * Keeps one document-sharing session over a ConnectionClient and mirrors the server's state into
 * DocumentState. Public methods first check that a client exists and the session is editable, then
 * enqueue request tasks on the client. Server replies arrive as Messages on the internal handler,
 * which updates DocumentState for each event code and then forwards the event to dispatch.
 * connect() must run first: it creates the client and sets the dirty flag, and only the connected
 * event makes the session editable, so calls made before that are dropped or rejected. Sharing
 * clones a DocItem, gives it a view id, opens it and activates it; uploads build an entity, wait
 * for server events, then run a DrawTool on its own thread.
 */
package com.welrobex.meeting.api;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error2.DocImageLoader;
import com.welrobex.meeting.connect.error2.ConnectionClient;
import com.welrobex.meeting.connect.listener.MessageListener;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.TextureState;
import com.rensabex.UserInfo;
import com.rensabex.doc.canvas.DrawObjPencil;
import com.rensabex.doc.canvas.PointObj;
import com.rensabex.doc.entity.DocItem;
import com.rensabex.doc.entity.DocUploadMsgEntity;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 文档连接管理控制器
 *
 * 职责：
 * 1. 连接管理：建立与禁用文档共享连接
 * 2. 文档操作：传图、选择文档、删除文档等
 * 3. 绘图操作：画笔绘制、删除绘图对象
 * 4. 文档切换：多文档间切换、共享管理
 * 5. 视图ID生成：文档视图ID分配
 * 6. 消息处理：服务器回调事件分发
 *
 * 特性：
 * - 通过内部 Handler 处理服务器回调
 * - 支持图片上传与文档切换
 * - 支持绘图对象同步
 */
public class DocConnectManager extends BaseController {
    /** 数据状态实例 */
    private DocumentState documentState;
    /** 单例实例 */
    private static volatile DocConnectManager instance;
    /** 管理器实例 */
    private static synchronized void createInstance() {
        // Checked again under the class lock, so two threads racing through getInstance create
        // only one instance.
        if (instance == null) {
            instance = new DocConnectManager();
        }
    }

    public static DocConnectManager getInstance() {
        // Unlocked fast path; the field is volatile, so a thread that sees it non-null also sees a
        // fully constructed manager.
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    private DocConnectManager() {
        documentState = DocumentState.getInstance();
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * first calls getInstance, and server events are handled on that thread. Each message carries
     * an event code and four int parameters in its Bundle; a missing key reads as 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int value = msg.getData().getInt("event");
            int param1 = msg.getData().getInt("param1");
            int param2 = msg.getData().getInt("param2");
            int param3 = msg.getData().getInt("param3");
            int param4 = msg.getData().getInt("param4");

            LogUtils.logNotice(String.format("收到服务器回调：value:%d, param1:%d, param2:%d, param3:%d, param4:%d",
                    value, param1, param2, param3, param4));

            // Events 1 and 4 take their values from param2 and param3; event 5 reports the connect
            // result in param2; events 8, 9 and 10 add, remove and move drawing objects.
            switch (value) {
                case 0: {
                    Bundle bundle = msg.getData();
                    if (null != bundle) {
                        ArrayList<DocItem> mDocItemList = (ArrayList<DocItem>) bundle.getSerializable("mDocItemList");
                        documentState.setSortedDocs(mDocItemList);
                        break;
                    }
                    // Leaves without reaching dispatch, so listeners never see this event when the
                    // bundle is absent.
                    return;
                }
                case 1: {
                    if (documentState.getZoomLevel() != param2) {
                        documentState.setZoomLevel(param2);
                    }

                    // param3 is passed as the file id for getDocInfo, widened to long.
                    queryDocInfo(param3);
                    break;
                }
                case 2: {
                    onDocSelected(param3);
                    break;
                }
                case 3: {
                    handleDocClosed(param3);
                    break;
                }
                case 4: {
                    updateDocPage(param2, param3);
                    break;
                }
                case 5: {
                    // A param2 of 0 means the connect succeeded; any other value is only logged
                    // and still dispatched.
                    final boolean result = (param2 == 0);
                    if (result) {
                        LogUtils.logNotice("文档服务器已连接成功");
                        documentState.setEditable(true);

                        // connect() sets the dirty flag before enqueueing, so a flag that is no
                        // longer set by the time the connection completes makes the session tear
                        // itself down at once. Because editable was just set true, disconnect
                        // takes its DisconnectRequest path rather than resetting synchronously.
                        if (!documentState.getDirty()) {
                            // 如果连接成功时，被标识为已退出，则需要退出文档服务器
                            LogUtils.logNotice("文档连接成功时已退出");
                            disconnect(new ResultCallback() {
                                @Override
                                public void onResult(boolean success, int code, Object object) {
                                    LogUtils.logNotice("文档连接成功时已退出:callback");
                                }
                            });
                            // Cleared right after the disconnect is enqueued, so later calls hit
                            // isUnavailable while that request is pending.
                            documentState.setEditable(false);
                        }
                    }else {
                        LogUtils.logNotice("文档服务器已断开连接");
                    }
                    break;
                }
                case 6: {
                    Bundle args = msg.getData();
                    if (null != args) {
                        int totalPage = args.getInt("pages", 0);
                        byte[] fileId = args.getByteArray("fileId");

                        // The page count is keyed by the raw file id bytes; 0 is stored when the
                        // key is absent.
                        documentState.setTotalPagesByFileId(fileId, totalPage);
                        break;
                    }
                    return;
                }
                case 8: {
                    Bundle bundle = msg.getData();
                    ArrayList mDrawList = (ArrayList) bundle.getSerializable("mDrawList");
                    documentState.addDrawObjs(mDrawList);
                    break;
                }
                case 9: {
                    Bundle bundle = msg.getData();
                    int[] drawObjIds = bundle.getIntArray("drawObjIds");
                    documentState.removeDrawObjs(drawObjIds);
                    break;
                }
                case 10: {
                    Bundle bundle = msg.getData();
                    int[] drawObjIds = bundle.getIntArray("drawObjIds");
                    PointObj movePoint = (PointObj) bundle.getSerializable("movePoint");
                    documentState.offsetDrawObjs(drawObjIds, movePoint);
                    break;
                }
            }

            // Every event that gets here, whether handled above or not, is forwarded to the base
            // controller's dispatch together with its parameters.
            dispatch(msg, value, param1, param2, param3, param4);
        }
    };

    private ConnectionClient connection;

    /**
     * Creates the client lazily and binds it to this handler. Only connect calls it, so the other
     * methods rely on it having run and check connection for null instead.
     */
    private ConnectionClient ensureConnection() {
        if (connection == null) {
            connection = ConnectionClient.getInstance(handler);
        }
        return connection;
    }

    private boolean rejectIfDuplicate(RequestTask task, ResultCallback callback) {
        if (connection.hasMatching(task)) {
            callback.onResult(false, 163843, null);
            return true;
        }
        return false;
    }

    /**
     * Dropping the client reference makes isUnavailable true; the shared image loader is released
     * as well.
     */
    private void releaseConnection() {
        if (connection != null) {
            connection.release();
            connection = null;
        }
        DocImageLoader.getInstance().release();
    }

    public RequestTask connect(ResultCallback callback) {
        return connect(0, 0, callback);
    }

    /**
     * super1 and super2 go straight into the ConnectRequest along with the conference handle; the
     * single-argument overload passes 0 for both. The wrapper forwards the callback unchanged.
     */
    public RequestTask connect(int super1, int super2, final ResultCallback callback) {
        ResultCallback safeCallback = new ResultCallback() {
            @Override
            public void onResult(boolean success, int code, Object data) {
                callback.onResult(success, code, data);
            }
        };

        // Set before enqueueing so the connected event (case 5) knows the session is still wanted.
        documentState.setDirty(true);
        ConnectionClient.ConnectRequest request = new ConnectionClient.ConnectRequest(ConferenceController.getInstance().getConfHandle(), super1, super2, 0, safeCallback);
        ensureConnection().enqueue(request);
        return request;
    }

    /**
     * Returns the enqueued DisconnectRequest, or null when the teardown finished synchronously.
     */
    public RequestTask disconnect(ResultCallback callback) {
        RequestTask task = null;

        // No client was ever created, so only local state is reset and the callback fires at once
        // with success.
        if (connection == null) {
            documentState.reset();
            callback.onResult(true, 0, null);
        } else {
            // Pending requests are cancelled first so none of them runs after the teardown.
            connection.cancelAll();

            // Not editable means the server never confirmed the connection, so there is nothing to
            // disconnect on the server side.
            if (!documentState.getEditable()) {
                documentState.reset();
                releaseConnection();
                callback.onResult(true, 0, null);
            } else {
                final ResultCallback finalCallback = callback;
                // The state reset and client release wait for the server's reply and run whatever
                // its result is, before the caller is told.
                ResultCallback innerCallback = new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object data) {
                        documentState.reset();
                        releaseConnection();
                        finalCallback.onResult(success, code, data);
                    }
                };

                task = new ConnectionClient.DisconnectRequest(innerCallback);
                connection.enqueue(task);
            }
        }

        return task;
    }

    /**
     * Called from event 1 with a file id. The returned item is stored, and it becomes the selected
     * doc when its view id equals the current view id held in currentPage.
     */
    public void queryDocInfo(long fileId){
        if (isUnavailable()) return;

        DocItem item = connection.getDocInfo(fileId);
        LogUtils.logNotice("getDocInfo:" + item);
        if (null != item) {
            // 添加新打开的文档项
            documentState.addDocItem(item);

            if (item.getViewId() == documentState.getCurrentPage()) {
                documentState.setSelectedDoc(item);;
            }

            dispatchCallback(1004);
        }
    }

    public void selectDoc(int viewId) {
        if (isUnavailable()) return;

        ConnectionClient.ActivateDocTask request = new ConnectionClient.ActivateDocTask(viewId);
        connection.enqueue(request);
    }

    public void setPage(int page) {
        if (isUnavailable()) return;

        // The page is updated locally before the server is told; nothing happens when no doc is
        // selected.
        DocItem item = documentState.getSelectedDoc();
        if (item != null) {
            item.setCurPage(page);
            ConnectionClient.ShowDocTask request = new ConnectionClient.ShowDocTask(item.getViewId(), page);
            connection.enqueue(request);
        }
    }

    public void removeDoc(int viewId) {
        if (isUnavailable()) return;

        ConnectionClient.CloseDocTask request = new ConnectionClient.CloseDocTask(viewId);
        connection.enqueue(request);
    }

    public void deleteFile(DocItem item) {
        if (isUnavailable()) return;

        ConnectionClient.DeleteFileTask request = new ConnectionClient.DeleteFileTask(item.getFileID());
        connection.enqueue(request);
        // Removed from the local sorted list right away, without waiting for the server.
        documentState.removeSortedDoc(item);
    }

    public void queryDocList(ResultCallback callback) {
        // Unlike the guards in the void methods, this one reports the rejection through the
        // callback with code 163845.
        if (rejectIfUnavailable(callback)) return;

        ConnectionClient.RefreshDocListTask request = new ConnectionClient.RefreshDocListTask(callback);
        connection.enqueue(request);
    }

    public void openDoc(DocItem item, ResultCallback callback) {
        if (rejectIfUnavailable(callback)) return;

        ConnectionClient.CreateDocTask request = new ConnectionClient.CreateDocTask(item, callback);
        connection.enqueue(request);
    }

    public void uploadDoc(DocUploadMsgEntity msgEntity, ResultCallback callback) {
        if (rejectIfUnavailable(callback)) return;

        ConnectionClient.UploadMessageTask request = new ConnectionClient.UploadMessageTask(msgEntity, callback);
        connection.enqueue(request);
    }

    public void startUpload(List<ImageItem> selPics, int conID, byte[] rootID, int superiorViewId, ResultCallback callback) {
        if (rejectIfUnavailable(callback)) return;

        // The stored DrawTool works as a one-upload-at-a-time lock; the result callbacks in
        // uploadImages clear it.
        if (documentState.getDrawTool() != null) {
            callback.deliver(false, 163849, null);
            return;
        }
        ConnectionClient.DrawTool requestTask = new ConnectionClient.DrawTool(selPics, conID, rootID, superiorViewId, callback);
        documentState.setDrawTool(requestTask);

        // DrawTool is a Runnable run on a new thread, so this method returns before the upload
        // does.
        Thread mThread = new Thread(requestTask);
        mThread.start();
    }

    public void cancelUpload() {
        if (isUnavailable()) return;

        ConnectionClient.DrawTool mDrawTool = documentState.getDrawTool();
        if (null != mDrawTool) {
            // The server is told to cancel by file id and conference id before the local task is
            // stopped; the stored DrawTool is left in place here.
            ConnectionClient.CancelUploadTask request = new ConnectionClient.CancelUploadTask(mDrawTool.getFileId(), mDrawTool.getConfId());
            connection.enqueue(request);
            mDrawTool.cancel();
        }
    }

    public void drawPencil(DrawObjPencil drawObjPencil) {
        if (isUnavailable()) return;

        ConnectionClient.CreatePencilTask request = new ConnectionClient.CreatePencilTask(drawObjPencil);
        connection.enqueue(request);
    }

    public void removeDrawObjs(int[] drawObjIds, int fileViewId, int page) {
        if (isUnavailable()) return;

        ConnectionClient.DeleteDrawObjTask request = new ConnectionClient.DeleteDrawObjTask(drawObjIds, fileViewId, page);
        connection.enqueue(request);
    }

    // 由当前时间与线程时间组合出视图ID
    public int generateViewId() {
        // The shift keeps only the low 16 bits of the wall clock in the top half of the int. The
        // thread CPU time, shifted by 8, is added to it, and the low 8 bits stay zero. For
        // example, a clock whose low 16 bits are 3 and a thread time of 2 give 0x30000 + 0x200 =
        // 197120. The cast drops higher bits, so the id can be negative.
        long viewID = (System.currentTimeMillis()<<16) + (SystemClock.currentThreadTimeMillis()<<8);
        return (int) viewID;
    }

    private String buildUploadName() {
        // Falls back to the name stored in preferences when the meeting has no self user.
        UserInfo selfUser = MeetingState.getInstance().getSelfUser();
        String selfName;

        if (selfUser != null) {
            selfName = selfUser.getName();
        } else {
            selfName = PrefsStore.getInstance().getUserName();
        }

        // Audio mode 0 gives name, upload_file label and a yyyyMMddHHmmss timestamp joined by
        // hyphens; any other mode formats the name into the whose_documents string.
        if (MeetingState.getInstance().getAudioMode() == 0) {
            String pStrDoc = getString(R.string.upload_file);
            String pStrTime = DateUtils.formatDate(new Date(), "yyyyMMddHHmmss");
            return  selfName + "-" + pStrDoc + "-" + pStrTime;
        } else {
            return getContext().getString(R.string.whose_documents, selfName);
        }
    }

    /** 是否不可用（无连接或已退出） */
    private boolean isUnavailable() {
        return connection == null || !documentState.getEditable();
    }

    // 文档关闭处理
    private void handleDocClosed(int viewId) {
        // currentPage holds the view id of the shown doc. Closing that doc resets it to 0 and
        // turns off pen mode with a relayout.
        if (documentState.getCurrentPage() == viewId) {
            documentState.setCurrentPage(0);
            if (documentState.getPenMode()) {
                documentState.setPenMode(false);
                ConferenceController.getInstance().requestLayout();
            }
        }

        if (documentState.getSelectedDoc() != null && documentState.getSelectedDoc().getViewId() == viewId) {
            documentState.setSelectedDoc((DocItem) null);
        }

        documentState.removeDocItem(viewId); // 移除文档显示项
        // Drawings go together with the item, so none stay attached to a view id that no longer
        // exists.
        documentState.removeDrawObjsByDocId(viewId);
    }

    // 文档页面更新
    private void updateDocPage(int page, int viewId) {
        // A page update for a view id that is not in the local list is ignored.
        DocItem docItem = documentState.getDocItemById(viewId);
        if (docItem != null) {
            docItem.setCurPage(page);
        }
    }

    private boolean rejectIfUnavailable(ResultCallback callback) {
        if (isUnavailable()) {
            if (callback != null) {
                callback.deliver(false, 163845, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Public, and also called by the handler for event 2. The current view id is set even when the
     * item is unknown, but only a known item is selected and reported with 1004.
     */
    public void onDocSelected(int viewId) {
        documentState.setCurrentPage(viewId);
        DocItem docItem = documentState.getDocItemById(viewId);
        if (docItem != null) {
            documentState.setSelectedDoc(docItem);;
            dispatchCallback(1004);
        }
    }

    /**
     * The select request goes out first. The meeting then switches to call mode unless it is
     * already in mode 4, and the local selection is updated last.
     */
    public void activateDoc(int viewId) {
        selectDoc(viewId);
        if (MeetingState.getInstance().getMeetingMode() != 4) {
            MeetingState.getInstance().enterCallMode();
            ConferenceController.getInstance().refreshLayoutAndNotify();
        }

        onDocSelected(viewId);
    }

    // 关闭文档
    public void closeDoc(int viewId) {
        // The close request is only sent when the session is available, but the local cleanup
        // below always runs.
        removeDoc(viewId);
        // Read before handleDocClosed, which resets the current view id to 0 when it matches.
        final int selectedViewID = documentState.getCurrentPage();

        handleDocClosed(viewId);
        dispatchCallback(3);

        if (selectedViewID == (viewId)){
            //已关闭文档为当前选中文档，尝试选择其他文档
            DocItem docItem = documentState.getLastDocItem();
            if (docItem != null) {
                this.activateDoc(docItem.getViewId());
            }
        }

        // 已无页面打开时退出白板显示视图
        if (documentState.getDocItems().size() == 0 && TextureState.getInstance().getShareUserId() != 0) {
            MeetingState.getInstance().setMeetingMode((byte) 8);
            ConferenceController.getInstance().refreshLayoutAndNotify();
        }
    }

    public void loadDocBitmap(DocItem docItem, int pageIndex, int width, int height, DocImageLoader.BitmapLoadCallback callback) {
        // 如果连接已经断开，则提前返回
        if (isUnavailable()) {
            // The callback is still invoked, here with a null bitmap and false, so callers need
            // not track availability.
            callback.onLoaded(null, docItem, pageIndex, false);
            return;
        }

        DocImageLoader.getInstance().loadBitmap(docItem, pageIndex, width, height, callback);
    }

    public void shareDoc(DocItem item) {
        // Audio mode 0 uses the queued strategy with generated view ids; any other mode uses one
        // doc per user, keyed by the user's DB id.
        if (MeetingState.getInstance().getAudioMode() == 0) {
            shareDocQueued(item);
        } else {
            shareDocImmed(item);
        }
    }

    // 通用方式
    // 1)每次都新建一个文档
    // 2)移除最老的文档，流化处理
    private void shareDocQueued(DocItem item) {
        int removeId = 0;

        // The zoom level works as the maximum number of open docs. With zoom level 4 and four docs
        // open, the first doc in the list is closed before the new one opens; with three open,
        // nothing is closed.
        if (documentState.getDocItems().size() >= documentState.getZoomLevel()) {
            DocItem oldestItem = documentState.getFirstDocItem();
            if (oldestItem != null) {
                removeId = oldestItem.getViewId();
            }

            if (removeId != 0) {
                closeDoc(removeId);
            }
        }

        // 为文档分配一个ViewID
        int viewId = generateViewId();
        // The clone is what gets opened, so the caller's item keeps its own view id and the same
        // DocItem can be shared several times under different ids.
        final DocItem copy = item.clone();
        copy.setViewId(viewId);

        // Only after the server accepts the open is the doc added locally, activated and reported
        // with 1005. On failure nothing is added, but a doc closed above stays closed.
        openDoc(copy, new ResultCallback() {
            @Override
            public void onResult(boolean result, int code, Object object) {
                if (result) {
                    documentState.addDocItem(copy);
                    DocConnectManager.this.activateDoc(copy.getViewId());
                    dispatchCallback(1005);
                }
            }
        });
    }

    // 即时方式
    // 1)一人一个文档
    // 2)每次分享时先关闭其已分享过的文档，再打开新文档
    private void shareDocImmed(DocItem item) {
        LogUtils.logNotice("shareDocImmed");
        int removeId = 0;

        LinkedHashMap<Integer, DocItem> docItems = documentState.getDocItems();

        LogUtils.logNotice("ConfData.getInstance().getDbUserId():" + MeetingState.getInstance().getDbUserId());
        // Documents shared this way use the own DB user id as view id. At most one per user
        // exists, and an earlier one is closed before the new one opens.
        for (int docId : docItems.keySet()) {
            if ((docId) == (MeetingState.getInstance().getDbUserId())) {
                //关闭已共享过之前打开的文档
                removeId = docId;
                break;
            }
        }

        LogUtils.logNotice("removeId:" + removeId);
        if (removeId != 0) {
            //关闭已共享文档
            LogUtils.logNotice("closeDocUpdate:" + removeId);
            closeDoc(removeId);
        }

        // 为文档分配一个ViewID
        int viewId = (int) MeetingState.getInstance().getDbUserId();
        final DocItem copy = item.clone();
        copy.setViewId(viewId);

        openDoc(copy, new ResultCallback() {
            @Override
            public void onResult(boolean result, int code, Object object) {
                if (result) {
                    documentState.addDocItem(copy);
                    DocConnectManager.this.activateDoc(copy.getViewId());
                    dispatchCallback(1005);
                }
            }
        });
    }

    /**
     * Codes sent to the uploadImages caller. FILE_READY, FINISHED and FILE_TYPE share their values
     * with server events 13, 14 and 15 handled by the listener.
     */
    public interface UploadCallback {
        int SUCCESS = 0;
        int FAILED = -1;
        int PROGRESS = 1;
        int FILE_READY = 13;
        int FINISHED = 14;
        int FILE_TYPE = 15;

        void onResult(int code, Object object);
    }

    /**
     * Builds the upload entity from the images, registers a listener, then sends the upload
     * message. The server answers with events 13 to 15, and event 13 starts the image transfer
     * through startUpload. FAILED carries 163849 when an upload is already running or the images
     * are unusable, and the server's code when the upload message is rejected.
     */
    public void uploadImages(List<ImageItem> selectedPics, byte[] rootId, final UploadCallback callback) {
        if (documentState.getDrawTool() != null) {
            callback.onResult(UploadCallback.FAILED, 163849);
            return;
        }

        final List<ImageItem> images = selectedPics;
        final DocUploadMsgEntity entity = buildUploadEntity(images, rootId);
        if (entity == null) {
            callback.onResult(UploadCallback.FAILED, 163849);
            return;
        }

        // Captured now, so the later startUpload uses the conference that was current when the
        // upload began.
        final int conID = MeetingState.getInstance().getCurrentConference().ConfID;
        final MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(boolean result, Message message, int value, int param1, int param2, int param3, int param4) {
                switch (value) {
                    case 15:
                        int type = message.getData().getInt("typefile");
                        callback.onResult(UploadCallback.FILE_TYPE, type);
                        break;

                    case 14:
                        callback.onResult(UploadCallback.FINISHED, 0);
                        break;

                    case 13:
                        // The root id from the server replaces the one passed in and is used both
                        // for the DocItem and for startUpload; param2 becomes the superior view
                        // id.
                        byte[] rootId = message.getData().getByteArray("rootId");
                        DocItem docItem = new DocItem(entity.img_name,
                                0,
                                rootId,
                                2,
                                entity.wFileCount,
                                entity.wFileCount,
                                entity.m_szDocParentID,
                                0,
                                500,
                                500,
                                param2,
                                MeetingState.getInstance().getDbUserId(),
                                "ssssss");

                        callback.onResult(UploadCallback.FILE_READY, docItem);

                        // Kept so the inner callback can unregister this listener on completion or
                        // failure.
                        final MessageListener self = this;
                        startUpload(images, conID, rootId, param2, new ResultCallback() {
                            @Override
                            public void onResult(boolean result, int code, Object object) {
                                LogUtils.logNotice("uploadPhoneFiles:callback:success:" + result + ", code:" + code + ", object:" + object);
                                if (result) {
                                    // Code 1 is progress and leaves the listener registered. Code
                                    // 0 is completion: it removes the listener and clears the
                                    // DrawTool lock before reporting SUCCESS and dispatching 1007.
                                    if (code == 1) {
                                        callback.onResult(UploadCallback.PROGRESS, object);
                                    } else if (code == 0) {
                                        DocConnectManager.this.removeListener(self);
                                        documentState.setDrawTool(null);
                                        callback.onResult(UploadCallback.SUCCESS, object);
                                        // 上传完成
                                        DocConnectManager.this.dispatchCallback(1007);
                                    }
                                } else {
                                    // A failure also clears the lock, so a new upload can start.
                                    DocConnectManager.this.removeListener(self);
                                    documentState.setDrawTool(null);
                                    callback.onResult(UploadCallback.FAILED, object);
                                }
                            }
                        });
                        break;
                }
            }
        };

        // Registered before the upload message is sent, so no server event for this upload arrives
        // before the listener is in place.
        addListener(listener);
        uploadDoc(entity, new ResultCallback() {
            @Override
            public void onResult(boolean result, int code, Object object) {
                // Only failure is handled here; on success the server events handled by the
                // listener follow.
                if (!result) {
                    DocConnectManager.this.removeListener(listener);
                    callback.onResult(UploadCallback.FAILED, code);
                }
            }
        });
    }

    private DocUploadMsgEntity buildUploadEntity(List<ImageItem> selectedPics, byte[] rootId) {
        // A null or empty list gives null, which uploadImages reports as FAILED.
        if (selectedPics == null || selectedPics.size() == 0) {
            return null;
        }

        int width = 0;
        int height = 0;

        // Only the first image's size is used for the whole entity.
        String path = selectedPics.get(0).path;
        if (new File(path).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }

        if (width == 0 || height == 0) {
            // 图片信息无效时返回
            return null;
        }

        // A newly generated id serves as the entity's temporary view id.
        int tmpViewID = generateViewId();
        int count = selectedPics.size();
        String docName = buildUploadName();
        int conID = MeetingState.getInstance().getCurrentConference().ConfID;
        byte[] xRootId = rootId;
        // A null root id is replaced by a new 16-byte array.
        if (rootId == null) {
            xRootId = new byte[16];
        }

        return new DocUploadMsgEntity(tmpViewID, xRootId, count, 0, 0,
                false, width, height, docName, conID);
    }
}
