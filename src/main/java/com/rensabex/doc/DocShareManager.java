/*
 * Process-wide singleton bound to a native document-sharing engine. getInstance builds it lazily,
 * the constructor keeps the handle returned by native Create, and close passes that handle to
 * Destory and drops the singleton, so the next getInstance builds a new object with a new handle.
 * Login, listing, opening, upload, download and drawing-object edits are native calls. Because it
 * extends DocEventMng, the same object also holds the drawing lists and the handler broadcasts.
 */
package com.rensabex.doc;

import com.rensabex.doc.canvas.DrawObjPencil;
import com.rensabex.doc.entity.DocItem;
import com.rensabex.doc.entity.DocUploadFilesEntity;
import com.rensabex.doc.entity.DocUploadMsgEntity;

public class DocShareManager extends DocEventMng {
	
	private static DocShareManager mDocShareManager = null;
	
    /**
     * Because the method is synchronized, concurrent first calls construct only one instance.
     */
    public static synchronized DocShareManager getInstance() {
    	if (mDocShareManager == null) {
    		mDocShareManager = new DocShareManager();
    	}
    	return mDocShareManager;
    }

    private DocShareManager() {
    	// Field initializers run before this body, so the 0 and false defaults at the declarations
    	// cannot overwrite the handle.
    	mInstance = Create();
    	// A zero handle from Create counts as failure.
    	mIsInitialized = (mInstance != 0);
    }

    private boolean mIsInitialized = false;
    private int mInstance = 0;

    public native int Create();

    public int getDocHandle() {
    	return mInstance;
    }

    public void close() {
        // Zeroing the handle turns a second close call into a no-op.
        if (mInstance != 0)
        {
            Destory(mInstance);
            mInstance = 0;
            // Dropping the static reference makes the next getInstance call Create again.
            mDocShareManager=null;
        }
        
    }

   
    public native void Destory(int order);

    /**
     * 登录到文档服务器
     * 
     * @param eid
     * @param priv
     * @param srvid
     * @param sesid
     * @param ref
     * @return
     */
    public native int Login(int eid, int priv, int srvid, int sesid, int ref);

    public int Login(int eid, int priv) {
    	// Passes 0 for srvid, sesid and ref.
    	return Login(eid, priv, 0, 0, 0);
    }

    /**
     * 更新文档目录
     * 
     * @param flags
     */
    public native void UpdateDocList(int flags);

    /**
     * 打开自由文档
     * 
     * @param id
     * @param pageNo
     * @param fileName
     * @return
     */
    public native boolean OpenDoc(int id, int pageNo, String fileName,
    		int hwndParent, int rcLeft ,int rcTop,int rcRight, byte[] fileId, String FilePath,int nProgressPos,int nBackColor ); 

    /**
     * 获取文档信息
     * 
     * @param docId
     * @param info
     * @param what
     * @return
     */
    public native boolean GetDocInfo(int docId, DocItem info, long what);

    /**
     * 显示文档
     * 
     * @param docId
     * @param what
     * @param Context
     */
    public native void ShowDoc(int docId, int what, int Context);

    /**
     * 上传手机文件(该函数可以选择上传手机的一个文件或者文件夹)
     * 
     * @param nodeId
     * @return
     */
    public native boolean UploadPhoneFiles(int nodeId,DocUploadFilesEntity docUploadFilesEntity);
    
    /**
     * 上传手机文件(该函数可以选择上传手机的多个文件,可能包含文件夹)
     * 
     * @param Id
     * @return
     */
    public native boolean UploadPhoneFilesMessage(int Id,DocUploadMsgEntity docUploadFilesFolder);

    /*
    *下载文件
    *@fileId
    */

    public native  int DownloadFile(int downloadId,byte[] fileId,int param,String path);
    /*
     * 停止下载文件
     */
    public native void StopDownloadFile(int fileId);
    /**
     * 激活文档
     */
    public native void ActiveDoc(int context,int pageId); 
	
    public native void CloseDoc(int m_docId ,int context); 

    /**  删除绘图对象
     */
    public native void DelleteDrawObj(int pageNo,int[] drawObjId, int flag,int DocId);
     public native void 
    MoveDrawObj( int docId, 
    									int[] drawObjId, 
    									int newx, 
    									int newy, 
    									int egine, 
    									int Count);
     
    
    
    /**
     * 取消上传文件或文件夹。该接口主要提供取消上传或取消上传文件夹时候使用。
     */
    	public native  void CancelUpload(int count,byte[] buffcur,int readlen);
    	public native  void DeleteFile( int egine,byte[]  FilePath);
    	
    	/**
    	 * 创建绘图对象-画笔对象
    	 */
    	 public native  void CreateDrawObjPencil(int m_docId, DrawObjPencil pencil);
   
    public  native int GetFilePages(int context, int fileId);

}
