/*
 * Collects whiteboard drawing records and document-list data and broadcasts them as Bundles to
 * every Handler in the inherited mEventHandler list. Drawing callbacks append to lists that are
 * created on first use, under the inherited lock. addDrawObj fills mDrawList, and showDrawObj
 * sends a snapshot of it and then clears it. The single-string getLineText has to run before the
 * pencil, icon and text callbacks, because they read TextName. Each broadcast builds one Bundle
 * keyed by an "event" int, often a DocManagerState ordinal, and sends one fresh Message carrying
 * that Bundle to each handler.
 */
package com.rensabex.doc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rensabex.EventManager;
import com.rensabex.doc.canvas.DrawObj;
import com.rensabex.doc.canvas.PointObj;
import com.rensabex.doc.entity.DocItem;
import com.rensabex.doc.entity.DocManagerState;
import com.rensabex.doc.entity.EraserAndMoveObj;
import com.rensabex.doc.entity.LineItem;
import com.rensabex.doc.entity.SaveCanvasPath;

import java.util.ArrayList;

public class DocEventMng extends EventManager{
	private final static String TAG = "CDocShareControl";
	
	//文件列表
	private ArrayList<DocItem> mDocItemList;
	
	/**
	 * Holds the last text passed to getLineText(String); the pencil, icon and text records copy
	 * whatever value is current when they are built.
	 */
	public String TextName = null;
	
	/**
	 * Holds move and eraser records in arrival order; the list is created on the first such
	 * callback.
	 */
	private ArrayList<EraserAndMoveObj> eraserAndMoveObjs;
	
	/**
	 * Each of the four drawing callbacks appends one entry here and one to mLineItemList, so the
	 * two lists grow in step.
	 */
	private ArrayList<SaveCanvasPath> mSaveCanvasPathList;	
	private ArrayList<LineItem> mLineItemList;
	
	//由cpp回调而来，用来记录所有的对象
	ArrayList<DrawObj> mDrawList = new ArrayList<DrawObj>();
	
	
	/**
	 *  移动对象
	 * @param objId对象ID
	 * @param objType 对象类别
	 * @param newx     绘图对象介质X
	 * @param newy 绘图对象y坐标
	 * @param curx    x的大小  
	 * @param cury    Y的大小
	 * @param curPage 页数
	 */
	public void getMessageMoveObjInfo(int objId, int objType,int newx,int newy, int curx, int cury, int curPage){
		synchronized (lock) {
			// A move record carries both the new and the current position, while an eraser record
			// carries only the current one.
			EraserAndMoveObj move = new EraserAndMoveObj(objId, objType,newx,newy, curx, cury, curPage);
			if(eraserAndMoveObjs == null){
				eraserAndMoveObjs = new ArrayList<EraserAndMoveObj>();
			}
			eraserAndMoveObjs.add(move);
			if (eraserAndMoveObjs != null && eraserAndMoveObjs.size() > 0) {
			}
		}
	}
	/**
	 * 橡皮擦履行的方法
	 * @param objId      绘图对象Id
	 * @param objType 绘图对象介质
	 * @param curx  绘图对象x坐标
	 * @param cury    绘图对象y坐标
	 * @param curPage    绘图对象所在页
	 */
	public void getMessageEraser(int objId,int objType,int curx,int cury,int curPage){
		synchronized (lock) {
			EraserAndMoveObj erase = new EraserAndMoveObj(objId, objType, curx, cury, curPage);
			if(eraserAndMoveObjs == null){
				eraserAndMoveObjs = new ArrayList<EraserAndMoveObj>();
			}
			eraserAndMoveObjs.add(erase);
			if (eraserAndMoveObjs != null && eraserAndMoveObjs.size() > 0) {
				
			}
		}
		
		
		
	}

	/**
	 * Only types 1 broadcasts. When value is also 0, the Bundle carries STATE_LINE, a copy of
	 * mDrawList and types 12. Any other value sends a Bundle with no keys. Unlike showDrawObj,
	 * this does not clear mDrawList.
	 */
	public void getLinePointPencilovered(int types,int value, int value1) {
		if(mDrawList == null){
			Log.e(TAG, "mDrawList is null");
		}else{
		synchronized (lock) {
			if (types == 1) {
				Bundle bundle = new Bundle();
				if(value == 0){
					bundle.putInt("event",DocManagerState.STATE_LINE.ordinal());
					// A copy is taken under the lock, so objects added later do not show up in
					// what handlers read.
					bundle.putSerializable("mDrawList",new ArrayList<DrawObj>(mDrawList));
					bundle.putInt("types", 12);
				}
				
				// Every handler receives the same Bundle object, which holds a copy of
				// mDrawList.
				for(Handler handler : mEventHandler){
					Message msg = Message.obtain();//如果采用该方法创建message则自动分配资源，不必每次newmessage对象
					msg.setData(bundle);
					handler.sendMessage(msg);
				} 
			}
		}
		}
		
	}
	/**
	 * 
	 * @param mine 笔记类型
	 * @param objType 绘图对象类别
	 * @param objId   绘图对象Id
	 * @param x1  绘图对象X坐标
	 * @param y1   绘图对象Y坐标
	 * @param x2   绘图对象X坐标2
	 * @param y2   绘图对象Y坐标2
	 * @param PenWidth 笔宽
	 * @param Pencolor 笔颜色
	 * @param PageId 页号
	 */
	public void getLinePointPencil(int mine,int objType, int objId, int x1, int y1,int x2,int y2,int PenWidth,
			int Pencolor, int PageId){
		synchronized (lock) {
			LineItem lineItem = new LineItem(objType, objId, x1, y1, x2, y2, PenWidth, Pencolor, PageId);	
			// The SaveCanvasPath gets x1,y1 with zeros in the next two slots, so the end point
			// x2,y2 survives only in the LineItem.
			SaveCanvasPath canvasPath = new SaveCanvasPath(x1, y1, 0,0,1, PenWidth, 0, objId, PageId, TextName, Pencolor, objType);
			if(mSaveCanvasPathList == null){
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			}
			mSaveCanvasPathList.add(canvasPath);
			
			if(mLineItemList == null){
				mLineItemList = new ArrayList<LineItem>();			
			} 
				mLineItemList.add(lineItem);
			if (mLineItemList != null && mLineItemList.size() > 0) {
			}
		}
	}
	/**
	 * 
	 * @param mine
	 * @param objType
	 * @param objId
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param PenType
	 * @param PageId
	 */
	public void getLinePointIcon(int mine,int objType,int objId,int x1,int y1,int x2,int PenType,int PageId){
		synchronized (lock) {
			LineItem lineItem = new LineItem(objType, objId, x1, y1, x2,
					PenType, PageId);
			// The pen type goes into the slot where the pencil passes its width, and the colour
			// slot gets 0.
			SaveCanvasPath canvasPath = new SaveCanvasPath(x1, y1, 0,0,1, PenType, 0, objId, PageId, TextName, 0, objType);
			if(mSaveCanvasPathList == null){
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			}
			mSaveCanvasPathList.add(canvasPath);
			if(mLineItemList == null)
			{
				mLineItemList = new ArrayList<LineItem>();
			}
			mLineItemList.add(lineItem);
		}	
	}
	/**
	 * 保存文字内容，供随后的文字对象使用
	 * @param text
	 */
	public void getLineText(String text) {
		TextName = text;
		}
	/**
	 * 文字对象
	 */
	public void getLineText(int mine,int objType,int objId,int x1,int y1,int x2,int y2,int size,int backColor,int pageId, int mode){
		// The text comes from TextName, so a text object that arrives before any
		// getLineText(String) call is stored with a null text.
		synchronized (lock) {
			LineItem lineItem = new LineItem(objType, objId, TextName, x1, y1, x2,
					y2,size, backColor, pageId, mode);
			SaveCanvasPath canvasPath = new SaveCanvasPath(x1, y1, x2,y2,1, pageId, backColor, objId, mode, TextName, 0, objType);
			if(mSaveCanvasPathList == null){
				mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
			}
			mSaveCanvasPathList.add(canvasPath);
			if(mLineItemList == null){
				mLineItemList = new ArrayList<LineItem>();
			}
			mLineItemList.add(lineItem);
		}		
	}
	/**
	 * 图形对象
	 */
	public void getLinePoint(int mine,int objType,int objId,int x1,int y1,int startAngle, int sweepAngle,int isUseCenter,int color,int width,int PageId, int mode) {
		synchronized (lock) {
				LineItem lineItem = new LineItem(objType, objId, x1, y1,startAngle,sweepAngle,isUseCenter,
						color, width, PageId, mode);
				
				SaveCanvasPath canvasPath =  new SaveCanvasPath(x1, y1, startAngle,sweepAngle, color, PageId, width,
						 objId,mode, "", 0, objType);
				if(mSaveCanvasPathList == null){
					mSaveCanvasPathList = new ArrayList<SaveCanvasPath>();
				}
					mSaveCanvasPathList.add(canvasPath);
				
				if(mLineItemList == null){
					mLineItemList = new ArrayList<LineItem>();
				}				
					mLineItemList.add(lineItem);
		}
				
	}
	
	/**
	 * The type argument does not affect the result; the list object is kept and only emptied.
	 */
	public void clearList(int type){
		if(mDocItemList != null && mDocItemList.size() > 0){
			mDocItemList.clear();
		}
	}
	
	/**
	 * 添加到文件列表
	 * @param accessId
	 * @param name
	 * @param flags
	 * @param size
	 * @param nodeId
	 * @param offset
	 * @param w
	 * @param h
	 * @param parentId
	 * @param fmt
	 * @param created
	 * @param creatorName
	 * @param t
	 * @param time
	 */
	public void addDocItem(int accessId,String name,int flags,int size,byte[] nodeId, int offset,int w, int h, byte[] parentId, int fmt,int created,int creatorName,long t, long time){
		 // A null name becomes a single space, so DocItem never receives null.
		 String docName = name == null ? " " : name;
		 DocItem item = new DocItem(docName,flags,nodeId,offset,w,h,parentId,fmt,created,creatorName,t,time,"");
		 if(mDocItemList == null){
			 mDocItemList = new ArrayList<DocItem>();
		 } 
		 mDocItemList.add(item);
		
	}
	/**
	 * @param event
	 * @param flag
	 */
	
	public void getFileRefreshFile(int event,int flag){
		// Creating the list here means handlers always get a list, which is empty before any
		// addDocItem.
		if(mDocItemList == null){
			mDocItemList = new ArrayList<DocItem>();
		}
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		bundle.putInt("param2", flag);
		// Handlers receive this same list object, not a copy as in the drawing broadcasts, so a
		// later clearList or addDocItem changes the list they hold.
		bundle.putSerializable("mDocItemList", mDocItemList);
		for(Handler handler: mEventHandler){
			Message msg = Message.obtain();
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * 更新文件的页数
	 * @param event
	 */
	public void updateFileCount(int count,byte[] nodeId,int event, int param2,byte param3){
		 synchronized (lock) {
				Bundle bundle = new Bundle();
				// The event key is always STATE_UPDATE_FILE_COUNT; the page count goes under pages
				// and the node id under fileId.
				bundle.putInt("event",DocManagerState.STATE_UPDATE_FILE_COUNT.ordinal());
				bundle.putInt("pages",count);
				bundle.putByteArray("fileId", nodeId);
				for (Handler handler : mEventHandler) {
					Message msg = Message.obtain();
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		
	}
	
	public void updateScale(int event,int mNum,int mLen){
		 synchronized (lock) {
				Bundle bundle = new Bundle();
				bundle.putInt("event", event);
				bundle.putInt("mNum", mNum);
				bundle.putInt("mLen", mLen);
				for (Handler handler : mEventHandler) {
					Message msg = Message.obtain();
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
	}
	 
	/**
	 * Runs without the lock. uReadLen goes under param1, the lock handle under param2 and nodeId
	 * under rootId.
	 */
	public void getStartSendFile(int event, int uReadLen, byte[] nodeId,
			int m_bDocLockHandle, String byteFileName, int m_bMaxOpenDocs) {

		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		bundle.putInt("param1", uReadLen);
		bundle.putInt("param2", m_bDocLockHandle);
		bundle.putInt("m_bMaxOpenDocs", m_bMaxOpenDocs);
		bundle.putByteArray("rootId", nodeId);
		Log.i("tag", " getStartSendFile ="+nodeId);
		bundle.putString("byteFileName", byteFileName);
		for(int i = 0; i<mEventHandler.size(); i++){
			Message msg = Message.obtain();
			msg.setData(bundle);
			mEventHandler.get(i).sendMessage(msg);
		}
		
	}
	
	
    /**
	 * 设置上传、下载文件的进度条
	 * @param event
	 * @param uReadLen
	 * @param fileLen
	 * @param m_Index
	 */
	public void setProcessInfo(int event, int uReadLen, int fileLen, int m_Index) {
		Log.i("docmng", "上传进度="+event +","+uReadLen + "," + fileLen+",m_Index = " + m_Index);
		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		// Handlers get the raw lengths and must work out the ratio themselves, for example 512 of
		// 2048 is 25%.
		bundle.putInt("uReadLen", uReadLen);
		bundle.putInt("fileLen", fileLen);
		bundle.putInt("m_Index", m_Index);

		for(int i = 0; i<mEventHandler.size(); i++){
			Message msg = Message.obtain();
			msg.setData(bundle);
			mEventHandler.get(i).sendMessage(msg);
		}
		
	}
	
	public void setCancelInfo(int event, int nLstFile){
		

		Bundle bundle = new Bundle();
		bundle.putInt("event", event);
		// The file-list type is sent under the key typefile.
		bundle.putInt("typefile", nLstFile);

		for(int i = 0; i<mEventHandler.size(); i++){
			Message msg = Message.obtain();
			msg.setData(bundle);
			mEventHandler.get(i).sendMessage(msg);
		}
	}

	/*
	 * 根据cpp 回调的界面显示数据
	 * */
	
	public ArrayList<DrawObj> getDrawList() {
		// Returns the live list, not a copy. Because showDrawObj empties it, the list holds only
		// the objects added since the last show.
		return mDrawList;
	}
	
	public void addDrawObj(DrawObj drawObj) {
		// The lock keeps additions from interleaving with the snapshot-and-clear in showDrawObj.
		synchronized (lock) {
		if(mDrawList == null){
			mDrawList = new ArrayList<DrawObj>();
		}
		mDrawList.add(drawObj);		
		}
		Log.i(TAG,drawObj.toString());
	}
	
	/**
	 * 显示绘图对象
	 */
	public void showDrawObj() {
		if (mDrawList != null) {
			synchronized (lock) {
				Log.d("docmng", "showDrawObj===========");
				Bundle bundle = new Bundle();			
				bundle.putInt("event", DocManagerState.STATE_LINE.ordinal());
				// Snapshot taken before the clear below. For example, with three objects added,
				// handlers get a list of 3 and mDrawList is left with 0.
				ArrayList<DrawObj> _mDrawList = new ArrayList<DrawObj>(mDrawList);
				bundle.putSerializable("mDrawList",_mDrawList);
				for (Handler handler : mEventHandler) {
					Message msg = Message.obtain();
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				// Clearing means each added object goes out once through showDrawObj.
				mDrawList.clear();
			}
		}
	}
	
	public void moveDrawObj(int[] objIdArr, PointObj pointObj) {
		Log.d("docdown", "moveDrawObj==========");
		synchronized (lock) {
			// A null or empty id array returns without notifying any handler.
			if (objIdArr == null || objIdArr.length <= 0) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("event", DocManagerState.STATE_MOVEOBJINFO.ordinal());
			bundle.putIntArray("drawObjIds", objIdArr);
			bundle.putSerializable("movePoint", pointObj);
			
			for (Handler handler : mEventHandler) {
				Message msg = Message.obtain();
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Only notifies handlers with STATE_ERASER and the ids; mDrawList and the record lists are
	 * left unchanged.
	 */
	public void deleteDrawObj(int[] drawObjIds) {
		synchronized (lock) {
			Log.d("docmng", "deleteDrawObj===========");
			if (drawObjIds == null || drawObjIds.length <= 0) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("event", DocManagerState.STATE_ERASER.ordinal());
			bundle.putIntArray("drawObjIds", drawObjIds);
			
			for (Handler handler : mEventHandler) {
				Message msg = Message.obtain();
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
}
