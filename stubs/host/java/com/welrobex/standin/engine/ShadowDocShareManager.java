/*
 * Stand-in for the native side of com.rensabex.doc.DocShareManager (the document-sharing engine of a meeting): a
 * Robolectric shadow. The document server takes a client that is in a meeting and says so with event 5 (param2 0),
 * as DocConnectManager waits for. It keeps the meeting's document library (uploaded pictures, a page each), the
 * documents open in the meeting, their pages and drawings (MeetingServer.Room), answers with DocEventMng's callbacks
 * (file list, upload's file id and end), and tells the meeting's other clients what changed (open 1, front 2, close 3,
 * page 4, drawings 8 and 9). Other native methods answer 0, false or null.
 */
package com.welrobex.standin.engine;

import com.rensabex.UserInfo;
import com.rensabex.doc.DocShareManager;
import com.rensabex.doc.canvas.DrawObjPencil;
import com.rensabex.doc.entity.DocItem;
import com.rensabex.doc.entity.DocUploadFilesEntity;
import com.rensabex.doc.entity.DocUploadMsgEntity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(DocShareManager.class)
public class ShadowDocShareManager {
    /** How many documents a meeting keeps open (event 1's param2): the server's setting. */
    static final int MAX_OPEN_DOCS = 3;
    /** The document server's clients and the meeting each is in. */
    private static final Map<DocShareManager, MeetingServer.Room> clients = new ConcurrentHashMap<>();

    @RealObject
    private DocShareManager self;
    private UserInfo user;
    private final Map<String, MeetingServer.Doc> uploads = new ConcurrentHashMap<>();

    @Implementation
    protected int Create() {
        return 1;
    }

    /** Takes the conference client's handle, as ConnectionClient hands it on. */
    @Implementation
    protected int Login(int confHandle, int docHandle, int meetingId, int groupId, int flags) {
        MeetingServer.Room r = ShadowConfManager.roomOf(confHandle);
        if (r == null) return MeetingServer.NOT_CONNECTED;
        clients.put(self, r);
        user = ShadowConfManager.userOf(confHandle);
        self.callback(5, 0, 0, 0, 0);
        return 0;
    }

    @Implementation
    protected void Destory(int handle) {
        clients.remove(self);
    }

    /** The library, each file as DocEventMng.addDocItem takes it (offset: the type, 2 a file, as the lists show it; w: pages; time: uploader). */
    @Implementation
    protected void UpdateDocList(int handle) {
        MeetingServer.Room r = clients.get(self);
        if (r == null) return;
        synchronized (MeetingServer.class) {
            self.clearList(0);
            for (MeetingServer.Doc d : r.library)
                self.addDocItem(0, d.name, 0, 0, d.id, 2, d.pages.size(), 0, d.folder, 0, 0, 0, 0, d.owner);
        }
        self.getFileRefreshFile(0, 0);
    }

    /** Opens a file of the library in the meeting under the sender's view id; ConnectionClient.CreateDocTask's order. */
    @Implementation
    protected boolean OpenDoc(int handle, int viewId, String name, int nameLength, int totalPage, int pages, int filePwd,
                              byte[] fileId, String server, int width, int height) {
        MeetingServer.Room r = clients.get(self);
        if (r == null || file(r, fileId) == null) return false;
        DocItem doc = new DocItem(name, 0, fileId, 2, file(r, fileId).pages.size(), 0, new byte[16], 0, width, height, 0, 0, server);
        doc.setViewId(viewId);
        synchronized (MeetingServer.class) {
            r.openDocs.put(viewId, doc);
        }
        tellOthers(r, 1, MAX_OPEN_DOCS, viewId);
        return true;
    }

    @Implementation
    protected boolean GetDocInfo(int handle, DocItem info, long viewId) {
        MeetingServer.Room r = clients.get(self);
        DocItem doc = r == null ? null : r.openDocs.get((int) viewId);
        if (doc == null) return false;
        info.setName(doc.getName());
        info.setFileID(doc.getFileID());
        info.setTotalPage(doc.getTotalPage());
        info.setCurPage(doc.getCurPage());
        info.setViewId(doc.getViewId());
        return true;
    }

    @Implementation
    protected void ActiveDoc(int handle, int viewId) {
        MeetingServer.Room r = clients.get(self);
        if (r == null || !r.openDocs.containsKey(viewId)) return;
        r.activeDoc = viewId;
        tellOthers(r, 2, 0, viewId);
    }

    @Implementation
    protected void ShowDoc(int handle, int viewId, int page) {
        MeetingServer.Room r = clients.get(self);
        DocItem doc = r == null ? null : r.openDocs.get(viewId);
        if (doc == null || page < 0 || page >= doc.getTotalPage()) return;
        doc.setCurPage(page);
        tellOthers(r, 4, page, viewId);
    }

    @Implementation
    protected void CloseDoc(int handle, int viewId) {
        MeetingServer.Room r = clients.get(self);
        if (r == null) return;
        synchronized (MeetingServer.class) {
            if (r.openDocs.remove(viewId) == null) return;
            if (r.activeDoc == viewId) r.activeDoc = 0;
            r.drawings.removeIf(o -> o.getDocId() == viewId);
        }
        tellOthers(r, 3, 0, viewId);
    }

    @Implementation
    protected void CreateDrawObjPencil(int handle, DrawObjPencil pencil) {
        MeetingServer.Room r = clients.get(self);
        if (r == null || !r.openDocs.containsKey(pencil.getDocId())) return;
        synchronized (MeetingServer.class) {
            r.drawings.add(pencil);
        }
        for (DocShareManager other : others(r)) {
            other.addDrawObj(pencil);
            other.showDrawObj();
        }
    }

    /** DeleteDrawObjTask's order: the ids, the document's view id, the page. */
    @Implementation
    protected void DelleteDrawObj(int handle, int[] ids, int viewId, int page) {
        MeetingServer.Room r = clients.get(self);
        if (r == null) return;
        synchronized (MeetingServer.class) {
            for (int id : ids) r.drawings.removeIf(o -> o.getObjId() == id && o.getDocId() == viewId);
        }
        for (DocShareManager other : others(r)) other.deleteDrawObj(ids);
    }

    @Implementation
    protected void DeleteFile(int handle, byte[] fileId) {
        MeetingServer.Room r = clients.get(self);
        if (r != null) synchronized (MeetingServer.class) {
            r.library.remove(file(r, fileId));
        }
    }

    /** An upload begins: the new file's id goes back (event 13) for UploadPhoneFiles to send its pages under. */
    @Implementation
    protected boolean UploadPhoneFilesMessage(int handle, DocUploadMsgEntity upload) {
        MeetingServer.Room r = clients.get(self);
        if (r == null || upload.wFileCount <= 0) return false;
        MeetingServer.Doc d = new MeetingServer.Doc(MeetingServer.newFileId(), upload.m_szDocParentID, upload.img_name,
                user == null ? 0 : user.DbUserID);
        uploads.put(new String(d.id, StandardCharsets.ISO_8859_1), d);
        self.getStartSendFile(13, 0, d.id, upload.viewId, upload.img_name, MAX_OPEN_DOCS);
        return true;
    }

    /** One picture (page) of an upload; with the last one the file joins the library: events 14, then 15 (2: done). */
    @Implementation
    protected boolean UploadPhoneFiles(int handle, DocUploadFilesEntity page) {
        MeetingServer.Room r = clients.get(self);
        MeetingServer.Doc d = uploads.get(new String(page.fileId, StandardCharsets.ISO_8859_1));
        if (r == null || d == null) return false;
        try {
            d.pages.add(Files.readAllBytes(Paths.get(page.filePath)));
        } catch (IOException e) {
            return false;
        }
        if (d.pages.size() == page.fileCount) {
            uploads.values().remove(d);
            synchronized (MeetingServer.class) {
                r.library.add(d);
            }
            self.callback(14, 0, 0, 0);
            self.setCancelInfo(15, 2);
        }
        return true;
    }

    /** Stops an upload (CancelUploadTask: its file id): the file is not kept; event 15 (0: cancelled). */
    @Implementation
    protected void CancelUpload(int handle, byte[] fileId, int viewId) {
        if (uploads.remove(new String(fileId, StandardCharsets.ISO_8859_1)) != null) self.setCancelInfo(15, 0);
    }

    /** DownloadDocTask's order: the file's id, the page, where to save the page's picture; -1 when there is none. */
    @Implementation
    protected int DownloadFile(int handle, byte[] fileId, int page, String path) {
        MeetingServer.Room r = clients.get(self);
        MeetingServer.Doc d = r == null ? null : file(r, fileId);
        if (d == null || page < 0 || page >= d.pages.size()) return -1;
        try {
            Files.write(Paths.get(path), d.pages.get(page));
            return d.pages.get(page).length;
        } catch (IOException e) {
            return -1;
        }
    }

    private static MeetingServer.Doc file(MeetingServer.Room r, byte[] id) {
        synchronized (MeetingServer.class) {
            for (MeetingServer.Doc d : r.library) if (Arrays.equals(d.id, id)) return d;
        }
        return null;
    }

    private List<DocShareManager> others(MeetingServer.Room r) {
        List<DocShareManager> list = new ArrayList<>();
        for (Map.Entry<DocShareManager, MeetingServer.Room> e : clients.entrySet())
            if (e.getKey() != self && e.getValue() == r) list.add(e.getKey());
        return list;
    }

    private void tellOthers(MeetingServer.Room r, int event, int param2, int viewId) {
        for (DocShareManager other : others(r)) other.callback(event, 0, param2, viewId, 0);
    }
}
