/*
 * Runs document-server operations one at a time on a single-thread executor, using the pending
 * list, lock, timer and currentRequest it inherits from RequestQueue. Callers build one of the
 * nested RequestTask subclasses and pass it to enqueue, which records the task in pendingRequests
 * and submits a TaskRunnable wrapping it. When the runnable starts it removes the task from the
 * pending list, fails the task if the shared DocShareManager is gone, skips it if cancelled, and
 * otherwise arms a timeout alarm and calls run. Each task calls the static DocShareManager with
 * the current doc handle and reports through postCallback only when claimIfActive returns true,
 * while onError posts failure with whatever code it is handed. If an alarm's tryFinish returns
 * false, the executor is rebuilt and the tasks that had not started are resubmitted.
 */
package com.welrobex.meeting.connect.error2;

import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.connect.RequestQueue;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ImageItem;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.MeetingState;
import com.rensabex.doc.DocShareManager;
import com.rensabex.doc.canvas.DrawObjPencil;
import com.rensabex.doc.entity.DocItem;
import com.rensabex.doc.entity.DocUploadFilesEntity;
import com.rensabex.doc.entity.DocUploadMsgEntity;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.FileUtil;
import com.jalvavik.image.ImageConverter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有的请求都在这里发送
 */
public class ConnectionClient extends RequestQueue {
    /**
     * Single shared client, created lazily; volatile so the unsynchronized null check in
     * getInstance sees an instance published by createInstance on another thread.
     */
    private static volatile ConnectionClient instance;
    /**
     * Static so the static nested task classes can reach it; set in the constructor and set to
     * null by DisconnectRequest, after which TaskRunnable fails each later task with 163848
     * instead of running it.
     */
    private static DocShareManager docShareManager;
    /**
     * Guards docShareManager in two places, the GetDocInfo call in getDocInfo and the
     * close-and-clear in DisconnectRequest, so these two never overlap.
     */
    private static Object docLock = new Object();
    private ExecutorService executor;

    /**
     * Synchronized second check, so two threads that both saw null in getInstance still build only
     * one client.
     */
    private static synchronized void createInstance(Handler mHandler) {
        if (instance == null) {
            instance = new ConnectionClient(mHandler);
        }
    }

    /**
     * Only the handler passed on the call that builds the instance is registered with
     * DocShareManager; while an instance exists the argument is ignored.
     */
    public static ConnectionClient getInstance(Handler mHandler) {
        if (instance == null) {
            createInstance(mHandler);
        }

        return instance;
    }

    /**
     * Also reassigns the static docShareManager, so a client built after release (which clears
     * instance) gets a manager again even if a DisconnectRequest had set it to null.
     */
    private ConnectionClient(Handler mHandler) {
        docShareManager = DocShareManager.getInstance();
        docShareManager.addHandler(mHandler);

        initExecutor();
    }

    /**
     * Exactly one worker thread, so tasks run one after another in submission order; called again
     * from the timeout path to replace a pool that was shut down.
     */
    private void initExecutor() {
        executor = Executors.newFixedThreadPool(1);
    }

    /*
* 给已经放入线程池的任务调度一个超时结束的闹钟
* */
    private void scheduleTimeout(RequestTask task) {
        // The alarm is armed for every task that reaches run and fires after task.getTimeout()
        // whether or not the task has already returned, so the outcome depends on what tryFinish
        // reports at that moment.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //从超时器中放弃任务
                if (!task.tryFinish()) {
                    LogUtils.logPrefixId("" + task.getDescription());
                    // Held under lock so enqueue cannot submit to the old executor between
                    // shutdownNow and initExecutor.
                    synchronized (lock) {
                        // shutdownNow interrupts the running worker and returns the runnables that
                        // had not started; they are resubmitted in the same order to the new
                        // single-thread pool, so queued work survives the reset.
                        List<Runnable> unfinishedTasks = executor.shutdownNow();
                        //重新构建线程池
                        initExecutor();
                        for (Runnable runnable : unfinishedTasks) {
                            executor.execute(runnable);
                        }
                    }
                    // Posted after the pool is rebuilt, with the fixed code 163840 used by this
                    // timeout path.
                    task.onError(163840);
                }
            }
        }, task.getTimeout());
    }

    /**
     * Adds to pendingRequests first, then submits under lock so the submission cannot land on an
     * executor that a timeout is replacing; the TaskRunnable takes the task back out of
     * pendingRequests when it starts.
     */
    public void enqueue(RequestTask task) {
        synchronized (pendingRequests) {
            pendingRequests.add(task);
        }
        synchronized (lock) {
            //把任务放入线程池。
            executor.execute(new TaskRunnable(task));
        }
    }

    /**
     * Stops the worker and drops the singleton so the next getInstance builds a fresh client;
     * docShareManager is left as it is.
     */
    public void release() {
        synchronized (lock) {
            executor.shutdownNow();
        }
        instance = null;
    }


    /**
     * Yields 0 instead of calling the manager once DisconnectRequest has set it to null.
     */
    private static int getDocHandle() {
        return docShareManager != null ? docShareManager.getDocHandle() : 0;
    }

    /**
     * 同步读取文档信息，失败时返回null
     */
    public DocItem getDocInfo(long docId) {
        // Runs on the calling thread rather than on the executor, so it neither waits behind
        // queued tasks nor has a timeout.
        DocItem docItem = new DocItem();
        boolean result = false;
        // docLock keeps DisconnectRequest from closing and clearing the manager between the null
        // check and the call.
        synchronized (docLock) {
            if (docShareManager != null) {
                result = docShareManager.GetDocInfo(getDocHandle(), docItem, docId);
            }
        }
        // A null name becomes a single space and dirType is set to 2, the same adjustment
        // ReadDocInfoTask makes on the worker thread.
        if (result) {
            if (docItem.getName() == null) {
                docItem.setName(" ");
            }
            docItem.setDirType(2);
        } else {
            // Failure, including a cleared manager, yields null rather than a partly filled item.
            docItem = null;
        }
        return docItem;
    }


    /**
     * Logs in to the document server with the user, meeting and group ids and the flags given.
     */
    public static class ConnectRequest extends RequestTask {
        private int userId;
        private int meetingId;
        private int groupId;
        private int flags;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "登录文档服务器";
        }

        public ConnectRequest(int userId, int meetingId, int groupId, int flags, ResultCallback callback) {
            this.userId = userId;
            this.meetingId = meetingId;
            this.groupId = groupId;
            this.flags = flags;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Login returns an int code; 0 is treated as success and the raw code is passed on
            // either way.
            int error = docShareManager.Login(userId, getDocHandle(), meetingId, groupId, flags);

            // The callback is posted only when claimIfActive returns true; the failure reports
            // from the timeout alarm and from TaskRunnable go through onError instead.
            if (claimIfActive()) {
                postCallback(callback, error == 0, error, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }

    /**
     * 退出文档服务器
     */
    public static class DisconnectRequest extends RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "退出文档服务器";
        }

        public DisconnectRequest(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // Closes and clears the shared manager under docLock; each task that reaches
            // TaskRunnable after this one is failed with 163848 without running.
            synchronized (docLock) {
                docShareManager.close();
                docShareManager = null;
            }

            if (claimIfActive()) {
                // Close returns nothing here, so success with code 0 is always what gets reported.
                postCallback(callback, true, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }

    /*
    * 向服务器发送创建白板文档的信息
    * */
    public static class CreateDocTask extends RequestTask {
        private DocItem docItem;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "向服务器发送创建白板文档的信息";
        }

        public CreateDocTask(DocItem docItem, ResultCallback callback) {
            this.docItem = docItem;
            this.callback = callback;
        }

        @Override
        public void run() {
            int nNameLength;
            try {
                // The name's byte length in the meeting's charset is sent along with the string;
                // an unsupported charset ends the task before OpenDoc with a failure carrying code
                // 0.
                nNameLength = docItem.getName().getBytes(MeetingState.getInstance().getCharset()).length;
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
                LogUtils.logPrefixId("docItem.getName()编码长度计算异常");
                postCallback(callback, false, 0, null);
                return;
            }
            // Arguments follow the manager's fixed parameter order; the file password is narrowed
            // to int by a cast.
            boolean succed = docShareManager.OpenDoc(
                    getDocHandle(),
                    docItem.getViewId(),
                    docItem.getName(),
                    nNameLength,
                    docItem.getTotalPage(),
                    docItem.getPages(),
                    (int) docItem.getFilePwd(),
                    docItem.getFileID(),
                    docItem.getSerIp(),
                    docItem.getPicWidth(),
                    docItem.getPicHeight()
            );
            if (claimIfActive()) {
                // OpenDoc gives only a boolean, so the code posted is always 0.
                postCallback(callback, succed, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }

    /*
    * 手机端上传图片信息到数据库
    * */
    public static class UploadMessageTask extends RequestTask {
        private DocUploadMsgEntity entity;
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "手机端上传图片信息到数据库";
        }

        public UploadMessageTask(DocUploadMsgEntity entity, ResultCallback callback) {
            this.entity = entity;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The boolean result becomes the success flag; the code is 0 either way.
            boolean result = docShareManager.UploadPhoneFilesMessage(getDocHandle(), this.entity);
            if (claimIfActive()) {
                postCallback(callback, result, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * 读取打开文档的信息
     */
    public static class ReadDocInfoTask extends RequestTask {
        private long docId;

        @Override
        public String getDescription() {
            return "读取打开文档数据";
        }

        private ResultCallback<DocItem> callback;

        public ReadDocInfoTask(long docId, ResultCallback<DocItem> callback) {
            this.docId = docId;
            this.callback = callback;
        }

        @Override
        public void run() {
            // A fresh DocItem is filled in place by GetDocInfo; on success the name and dirType
            // get the same adjustment as in getDocInfo.
            DocItem docItem = new DocItem();
            boolean result = docShareManager.GetDocInfo(getDocHandle(), docItem, docId);
            if (result) {
                if (docItem.getName() == null) {
                    docItem.setName(" ");
                }
                docItem.setDirType(2);
            }
            if (claimIfActive()) {
                // The item is passed even on failure, possibly only partly filled, and the code is
                // always -5, so receivers must read the success flag first.
                postCallback(callback, result, -5, docItem);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }

    /**
     * 发送删除文件的请求
     */
    public static class DeleteFileTask extends RequestTask {
        private byte[] fileId;

        @Override
        public String getDescription() {
            return "";
        }

        public DeleteFileTask(byte[] fileId) {
            this.fileId = fileId;
        }

        @Override
        public void run() {
            // No callback is stored for this task, so success is never reported; only onError
            // posts, and then with a null callback.
            docShareManager.DeleteFile(getDocHandle(), this.fileId);
            if (claimIfActive()) ;
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }

    /**
     * 关闭文档
     */
    public static class CloseDocTask extends RequestTask {
        @Override
        public String getDescription() {
            return "";
        }

        private int docId;

        public CloseDocTask(int docId) {
            this.docId = docId;
        }

        @Override
        public void run() {
            // Closes the document with this id; like DeleteFileTask it reports nothing on success.
            docShareManager.CloseDoc(getDocHandle(), docId);
            if (claimIfActive()) ;
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }

    /**
     * 激活文档
     */
    public static class ActivateDocTask extends RequestTask {
        private int docId;

        @Override
        public String getDescription() {
            // The description is the document id as text.
            return docId + "";
        }

        public ActivateDocTask(int docId) {
            this.docId = docId;
        }

        @Override
        public void run() {
            // Makes the document with this id the active one; nothing is reported on success.
            docShareManager.ActiveDoc(getDocHandle(), docId);
            if (claimIfActive()) ;
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }

    /**
     * 显示文档的指定页
     */
    public static class ShowDocTask extends RequestTask {
        private int docId;
        private int pageIndex;

        @Override
        public String getDescription() {
            return "翻页下载下一页的数据";
        }

        public ShowDocTask(int docId, int pageIndex) {
            this.docId = docId;
            this.pageIndex = pageIndex;
        }

        @Override
        public void run() {
            // Asks the manager to show the given page of the document; any result arrives outside
            // this task, since none is posted here.
            docShareManager.ShowDoc(getDocHandle(), docId, pageIndex);
            if (claimIfActive()) ;
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }

    /**
     * Stops the upload of the file with this id in the given view; it reports nothing on success.
     */
    public static class CancelUploadTask extends RequestTask {
        private byte[] fileId;
        private int viewId;

        public CancelUploadTask(byte[] fileId, int viewId) {
            this.fileId = fileId;
            this.viewId = viewId;
        }

        @Override
        public String getDescription() {
            return "取消发送文件";
        }

        @Override
        public void run() {
            docShareManager.CancelUpload(getDocHandle(), fileId, viewId);
            if (claimIfActive()) ;
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }

    /**
     * Uploads a batch of local images as the pages of one file, compressing JPEGs first, and sends
     * progress, completion and failure through the one callback.
     */
    public static class DrawTool extends RequestTask {
        private List<ImageItem> images;
        private int viewId;
        private byte[] fileId;
        private int fileType;
        private ResultCallback callback;
        /**
         * Directory for compressed copies, resolved once when the task is built.
         */
        private String cacheDir;

        @Override
        public String getDescription() {
            return "手机端上传图片信息到服务器-上传档案";
        }

        public DrawTool(List<ImageItem> images, int viewId, byte[] fileId, int fileType,
                        ResultCallback callback) {
            this.images = images;
            this.viewId = viewId;
            this.fileId = fileId;
            this.fileType = fileType;
            this.callback = callback;
            // The timeout grows with the batch, 15 * 1000 per image; for example 4 images give
            // 60000 before the alarm in scheduleTimeout fires.
            setTimeout(images.size() * 15 * 1000);
            cacheDir = CacheManager.getInstance(AppManager.getInstance().getAppContext())
                    .getCacheDirectory();
        }

        @Override
        public void run() {
            // Counts uploads that succeeded; the final callback compares it with the batch size.
            int success = 0;
            for (int i = 0; i < images.size(); i++) {
                //检查是否取消
                if (isCancelled()) {
                    break;
                }
                //进度回调
                postCallback(callback, true, 1, (i + 1) + "" + images.size());
                ImageItem imageItem = images.get(i);
                String ori = imageItem.path;
                File file = new File(ori);
                // A missing file returns at once, so neither the completion nor the failure
                // callback is posted for the batch.
                if (!file.exists()) {
                    return; //中断
                }
                String ext = FileUtil.getExtension(ori);
                // Only .jpg and .jpeg, in any case, are compressed, with the extension compared
                // including its dot; other types are uploaded from their original path.
                if (!TextUtils.isEmpty(ext)
                        && (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg"))) {
                    //只处理JPG格式，压缩图片
                    String compressFile = new StringBuilder(cacheDir).append(File.separator)
                            .append("compress-").append(file.getName()).toString();
                    LogUtils.logPrefixId("" + compressFile);
                    // Max size 2000 by 2000 and quality 60 are handed to ImageConverter; if it
                    // returns false the original path is kept.
                    boolean result = ImageConverter.compressBitmapToFile(ori, compressFile,
                            2000, 2000,
                            60);
                    if (result) {
                        // The ImageItem is changed in place, so the caller's list afterwards
                        // points at the compressed copy.
                        imageItem.path = compressFile;
                    }
                }

                LogUtils.logPrefixId("" + imageItem.path);
                // Each upload carries the view id, file id, file type, path, the batch size and
                // the zero-based page index i; the three flags are fixed.
                DocUploadFilesEntity uploadEntity = new DocUploadFilesEntity(viewId, this.fileId,
                        fileType, imageItem.path, images.size(), true, false, true, i);
                boolean result = docShareManager.UploadPhoneFiles(getDocHandle(), uploadEntity);
                if (result) {
                    success++;
                } else {
                    // The first failed upload ends the batch; later images are not tried.
                    break;
                }
            }
            // Full success posts the count as data; anything short posts failure with code 0 and
            // 163850 as the data.
            if (success == images.size()) {
                postCallback(callback, true, 0, success);
            } else {
                postCallback(callback, false, 0, 163850);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }

        public int getImageCount() {
            return images.size();
        }

        public byte[] getFileId() {
            return this.fileId;
        }

        /**
         * Returns the view id given to the constructor.
         */
        public int getConfId() {
            return this.viewId;
        }


    }


    /*
    * 创建一个铅笔图形对象
    * */
    public static class CreatePencilTask extends RequestTask {
        private DrawObjPencil pencil;

        @Override
        public String getDescription() {
            return "创建一个铅笔图形对象";
        }

        public CreatePencilTask(DrawObjPencil pencil) {
            this.pencil = pencil;
        }

        @Override
        public void run() {
            // Sends the pencil object to the manager; nothing is reported on success.
            docShareManager.CreateDrawObjPencil(getDocHandle(), this.pencil);
            if (claimIfActive()) ;
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }

    /*
    * 删除白板上的图形对象
    * */
    public static class DeleteDrawObjTask extends RequestTask {

        private int[] drawObjIds;
        private int docId;
        private int pageId;

        @Override
        public String getDescription() {
            return "删除白板上的图形对象";
        }

        @Override
        public void run() {
            // Removes the listed draw objects from the given page of the document; nothing is
            // reported on success.
            docShareManager.DelleteDrawObj(getDocHandle(), drawObjIds, docId, pageId);
            if (claimIfActive()) ;
        }

        public DeleteDrawObjTask(int[] drawObjIds, int docId, int pageId) {
            this.drawObjIds = drawObjIds;
            this.docId = docId;
            this.pageId = pageId;
        }

        @Override
        public void onError(int errorCode) {
            postCallback(null, false, errorCode, null);
        }
    }

    /*
    * 请求下载文档
    * */
    public static class DownloadDocTask extends RequestTask {
        private DocDownloadItem item;
        private ResultCallback<DocDownloadItem> callback;

        @Override
        public String getDescription() {
            return "请求下载文档";
        }

        public DownloadDocTask(DocDownloadItem item, ResultCallback<DocDownloadItem> callback) {
            this.item = item;
            this.callback = callback;
        }

        @Override
        public void run() {
            LogUtils.logPrefixId("请求下载文档:" + item);
            // The manager is checked again on the worker thread; when it is gone, failure with
            // 163848 is reported through onError, which still hands back the item.
            if (docShareManager == null) {
                onError(163848);
                return;
            }
            // Downloads one page, by file id and page index, to the item's local path; getPath
            // builds that path on first use.
            int result = docShareManager.DownloadFile(getDocHandle(), item.getFileId(),
                    item.getIndex(), item.getPath());
            LogUtils.logPrefixId("请求下载文档:result:" + result);
            // Any non-negative result counts as success, and the raw result is passed on as the
            // code.
            boolean success = result >= 0;

            if (claimIfActive()) {
                postCallback(callback, success, result, item);
            }
        }

        @Override
        public void onError(int errorCode) {
            // Unlike the other tasks, a failure here also carries the item.
            postCallback(callback, false, errorCode, item);
        }
    }

    /*
    * 请求更新文件列表
    * */
    public static class RefreshDocListTask extends RequestTask {
        private ResultCallback callback;

        @Override
        public String getDescription() {
            return "请求更新文件列表";
        }

        public RefreshDocListTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            // The return value of UpdateDocList is not read, so success is always what gets
            // reported.
            docShareManager.UpdateDocList(getDocHandle());
            if (claimIfActive()) {
                postCallback(callback, true, 0, null);
            }
        }

        @Override
        public void onError(int errorCode) {
            postCallback(callback, false, errorCode, null);
        }
    }


    /**
     * Wraps a task for the executor so that the pending-list bookkeeping, the manager check, the
     * timeout alarm and exception handling surround every run.
     */
    private class TaskRunnable implements Runnable {
        private RequestTask task;

        public TaskRunnable(RequestTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                //把任务从排队器中移除
                synchronized (pendingRequests) {
                    // Removed before any check, so cancelled or failed tasks leave the pending
                    // list too.
                    pendingRequests.remove(task);
                }
                // Once DisconnectRequest has cleared the manager, each task is failed with 163848
                // without running.
                if (docShareManager == null) {
                    task.onError(163848);
                    return;
                }
                // A cancelled task is dropped without any callback.
                if (!task.isCancelled()) {
                    LogUtils.logPrefixId("" + task.getDescription());
                    // currentRequest marks the running task and is cleared afterwards only if it
                    // still points at this one.
                    currentRequest = task;
                    //启动超时计时器
                    scheduleTimeout(task);
                    task.run();
                    LogUtils.logPrefixId("" + task.getDescription());
                    if (currentRequest == task) {
                        currentRequest = null;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                LogUtils.logPrefixId("**程序发生异常**:" + task.getDescription());
                // Exceptions from the checks or from run end here; onError with 163841 follows
                // only when tryFinish returns false, the same test the timeout alarm makes.
                if (!task.tryFinish()) {
                    task.onError(163841);
                }
            }
        }
    }
}
