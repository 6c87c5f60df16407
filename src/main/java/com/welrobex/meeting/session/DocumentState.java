/*
 * Holds the shared state of the collaborative document view: the open documents keyed by view id,
 * the selected, fixed and background documents, a name-sorted document list, drawn objects, pen
 * settings, zoom and list position. Documents go in through addDocItem and are found by view id or
 * by file id bytes; drawn objects are kept in one list across documents and matched by object id
 * or document id. The static colour and marker tables supply pen styles, and reset puts the pen
 * back to the first colour. Callers reach the single instance through getInstance and work on the
 * live collections it returns.
 */
package com.welrobex.meeting.session;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error2.ConnectionClient;
import com.welrobex.meeting.connect.error2.PenColor;
import com.rensabex.doc.canvas.DrawObj;
import com.rensabex.doc.canvas.PointObj;
import com.rensabex.doc.entity.DocItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

// 协同文档状态
public class DocumentState {

    // 单例
    private static volatile DocumentState instance;

    /**
     * Second null check under the class lock, so only one instance is ever built even when first
     * calls race.
     */
    private static synchronized void createInstance()
    {
        if (instance == null)
        {
            instance = new DocumentState();
        }
    }

    /**
     * Lock-free fast path once the instance exists; volatile makes the built object visible across
     * threads.
     */
    public static DocumentState getInstance()
    {
        if (instance == null)
        {
            createInstance();
        }

        return instance;
    }

    private DocumentState()
    {
        reset();

    }

    // 颜色列表
    public static PenColor colorStyles[] =
    {
            new PenColor(R.drawable.drop_red,       R.color.color_dialog_red),
            new PenColor(R.drawable.drop_orange,    R.color.color_dialog_orange),
            new PenColor(R.drawable.drop_yellow,    R.color.color_dialog_yellow),
            new PenColor(R.drawable.drop_green,     R.color.color_dialog_green),
            new PenColor(R.drawable.drop_blue,      R.color.color_dialog_blue),
            new PenColor(R.drawable.drop_black,     R.color.color_dialog_gray)
    };

    /**
     * Marker entries carry a third drawable in addition to the icon and colour that the plain
     * colour entries use.
     */
    public static PenColor markerStyles[] =
    {
            new PenColor(R.drawable.mark_icon_red,      R.color.color_dialog_red,       R.drawable.mark_icon_red_h),
            new PenColor(R.drawable.mark_icon_black,    R.color.color_dialog_gray,      R.drawable.mark_icon_black_h),
            new PenColor(R.drawable.mark_icon_bule,     R.color.color_dialog_blue,      R.drawable.mark_icon_bule_h),
            new PenColor(R.drawable.mark_icon_orange,   R.color.color_dialog_orange,    R.drawable.mark_icon_orange_h),
            new PenColor(R.drawable.mark_icon_green,    R.color.color_dialog_green,     R.drawable.mark_icon_green_h),
            new PenColor(R.drawable.mark_icon_yellow,   R.color.color_dialog_yellow,    R.drawable.mark_icon_yellow_h)
    };

    /**
     * Clears the map, the three document references and both lists, then sets zoom 3, pen width 12
     * and the first colour style.
     */
    public void reset()
    {
        // 是否文档修改标志
        dirty = false;

        // 是否可编辑
        editable = false;

        // 文档缩放级别
        zoomLevel = 3;

        // 文档列表
        docItemsById.clear();
        currentPage = 0;
        selectedDoc = null;
        topDoc = null;
        bottomDoc = null;
        sortedDocs.clear();

        // 绘制工具
        drawTool = null;
        drawObjects.clear();

        // 是否文档控件正常
        ready = false;

        // 是否笔模式标志
        penMode = false;

        // 笔宽度
        penWidth = 12;

        // 笔样式
        penStyle = DocumentState.colorStyles[0];

        selectedIndex = 0;
        scrollOffset = 0;
    }

    // 是否文档修改标志
    private boolean dirty;
    public boolean getDirty() { return dirty; }
    public void setDirty(boolean value) { dirty = value; }

    // 是否可编辑
    private boolean editable = false;
    public boolean getEditable() { return editable; }
    public void setEditable(boolean value) { editable = value; }

    // 文档缩放级别
    private int zoomLevel = 3;
    public int getZoomLevel() { return zoomLevel; }
    public void setZoomLevel(int value) { zoomLevel = value; }

    // 文档列表
    private LinkedHashMap<Integer, DocItem> docItemsById = new LinkedHashMap<>();
    public LinkedHashMap<Integer, DocItem> getDocItems() { return docItemsById; }
    // 取第一个文档
    public DocItem getFirstDocItem() {
        // Returns the earliest inserted document, or null when the map is empty.
        LinkedHashMap<Integer, DocItem> map = docItemsById;
        for(Integer key : map.keySet()) {
            DocItem item = map.get(key);
            return item;
        }

        return null;
    }

    // 取最后一个文档
    public DocItem getLastDocItem() {
        // Walks every entry to reach the most recently inserted one; null for an empty map.
        LinkedHashMap<Integer, DocItem> map = docItemsById;
        DocItem lastItem = null;
        for(Integer key : map.keySet()) {
            DocItem item = map.get(key);

            lastItem = item;
        }

        return lastItem;
    }

    /**
     * Builds a new list each call: background document first, then the fixed one, then the map
     * entries in insertion order.
     */
    public List<DocItem> getAllDocItems() {

        List<DocItem> docItems = new ArrayList<>();

        if(bottomDoc != null) {
            docItems.add(bottomDoc);
        }

        if(topDoc != null) {
            docItems.add(topDoc);
        }

        LinkedHashMap<Integer, DocItem> map = docItemsById;
        for(Integer key : map.keySet()) {
            DocItem item = map.get(key);

            docItems.add(item);
        }

        return docItems;
    }

    /**
     * Keyed by view id, so an item with an id already present replaces the old one and keeps the
     * old position in the iteration order.
     */
    public void addDocItem(DocItem item) {
        docItemsById.put(item.getViewId(), item);
    }

    public DocItem getDocItemById(int docId) {
        return docItemsById.get(docId);
    }

    /**
     * Compares file ids by content with Arrays.equals, so a different array holding the same bytes
     * still matches; the first match in insertion order wins.
     */
    public DocItem findDocItemByFileId(byte[] fileId) {
        LinkedHashMap<Integer, DocItem> map = docItemsById;
        for(Integer key : map.keySet()) {
            DocItem item = map.get(key);
            if(Arrays.equals(item.getFileID(), fileId)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Does nothing when no document has this file id or when totalPages is zero or negative.
     */
    public void setTotalPagesByFileId(byte[] fileId, int totalPages) {
        DocItem docItem = findDocItemByFileId(fileId);

        if(docItem != null) {
            if(totalPages > 0) {
                docItem.setTotalPage(totalPages);
            }
        }
    }

    public void removeDocItem(int docId) {
        docItemsById.remove(docId);
    }

    // 当前文档 id
    private int currentPage;
    public int getCurrentPage() { return currentPage; }
    public void setCurrentPage(int value) { currentPage = value; }

    // 当前选中文档
    private DocItem selectedDoc;
    public DocItem getSelectedDoc() { return selectedDoc; }
    public void setSelectedDoc(DocItem value) { selectedDoc = value; }

    // 当前固定文档
    private DocItem topDoc;
    public DocItem getTopDoc() { return topDoc; }
    public void setTopDoc(DocItem value) { topDoc = value; }

    // 当前背景文档
    private DocItem bottomDoc;
    public DocItem getBottomDoc() { return bottomDoc; }
    public void setBottomDoc(DocItem value) { bottomDoc = value; }

    // 按名称排序后的文档列表
    private List<DocItem> sortedDocs = new ArrayList<>();
    public List<DocItem> getSortedDocs() { return sortedDocs; }
    /**
     * Null names are replaced by the empty string on the items themselves before they are copied
     * in.
     */
    public void setSortedDocs(List<DocItem> value)
    {
        sortedDocs.clear();
        for (DocItem item : value) {
            if (item.getName() == null) {
                item.setName("");
            }
            sortedDocs.add(item);
        }

        // Exceptions from the sort are handed to ThrowableExtension.printStackTrace and not rethrown. The list still holds
        // every item.
        try {
            Collections.sort(sortedDocs, nameComparator);
        }catch (Exception ex){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
        }
    }
    public void removeSortedDoc(DocItem item) {
        sortedDocs.remove(item);
    }
    // 目录类型（1）排在前面，其次按名称忽略大小写排序
    private Comparator<DocItem> nameComparator = new Comparator<DocItem>() {
        @Override
        public int compare(DocItem item1, DocItem item2) {
            // When the dir types differ, the item whose type is 1 comes first; for example a
            // type-1 entry named "zeta" sorts before a type-0 entry named "alpha".
            if (item1.getDirType() != item2.getDirType()) {
                return (item1.getDirType() != 1) ? 1 : -1;
            }

            // Null names sort ahead of any non-null name; otherwise case is ignored, so "apple"
            // comes before "Banana".
            if ((item1.getName() == null) && (item2.getName() == null)) {
                return 0;
            }

            if (item1.getName() == null) {
                return -1;
            }

            if (item2.getName() == null) {
                return 1;
            }

            return item1.getName().compareToIgnoreCase(item2.getName());
        }
    };

    // 绘制工具
    private ConnectionClient.DrawTool drawTool;
    public ConnectionClient.DrawTool getDrawTool() { return drawTool; }
    public void setDrawTool(ConnectionClient.DrawTool value) { drawTool = value; }

    // 绘制对象列表
    private List<DrawObj> drawObjects = new ArrayList<>();

    public List<DrawObj> getDrawObjects() { return drawObjects; }
    public void addDrawObj(DrawObj obj) {
        drawObjects.add(obj);
    }
    public void addDrawObjs(List<DrawObj> list) {
        drawObjects.addAll(list);
    }
    /**
     * Ids with no match are skipped, and only the first object with each id is removed.
     */
    public void removeDrawObjs(int[] drawIds){
        for (int id : drawIds) {
            DrawObj drawObj = getDrawObjById(id);
            if(drawObj!=null) {
                drawObjects.remove(drawObj);
            }
        }
    }
    /**
     * Ids with no match are skipped. Only the first object with a given id is moved.
     */
    public void offsetDrawObjs(int[] drawIds, PointObj offset){
        for(int id : drawIds){
            DrawObj drawObj = getDrawObjById(id);
            if(drawObj!=null) {
                drawObj.offset(offset);
            }
        }
    }

    /**
     * Linear scan in list order; returns null when no object has this id.
     */
    public DrawObj getDrawObjById(int drawId){

        for (DrawObj drawObj : drawObjects) {
            if(drawId==drawObj.getObjId()) {
                return drawObj;
            }
        }

        return null;
    }

    /**
     * Matches are gathered into a separate list first, because removing from drawObjects while
     * iterating it would throw ConcurrentModificationException.
     */
    public void removeDrawObjsByDocId(int docId){

        List<DrawObj> list = new ArrayList<>();
        for (DrawObj item : drawObjects) {
            if(docId==item.getDocId()) {
                list.add(item);
            }
        }
        drawObjects.removeAll(list);
    }

    // 是否文档控件正常
    private boolean ready;
    public boolean getReady() { return ready; }
    public void setReady(boolean value) { ready = value; }

    // 是否笔模式标志
    private boolean penMode;
    public boolean getPenMode() { return penMode; }
    public void setPenMode(boolean value) {
        penMode = value;
    }

    // 笔宽度
    private int penWidth;
    public int getPenWidth() { return penWidth; }
    public void setPenWidth(int value) { penWidth = value; }

    // 笔样式
    private PenColor penStyle;
    public PenColor getPenStyle() { return penStyle; }
    public void setPenStyle(PenColor value) { penStyle = value; }

    // 选中文档卡片索引
    private int selectedIndex;
    public int getSelectedIndex() { return selectedIndex; }
    public void setSelectedIndex(int value) { selectedIndex = value; }

    // 文档列表卡片滚动位置
    private int scrollOffset;
    public int getScrollOffset() { return scrollOffset; }
    public void setScrollOffset(int value) { scrollOffset = value; }
}
