package com.rensabex.doc.entity;

/**
 * 文档事件。DocEventMng 以序号(ordinal)作为消息的 "event" 发出，DocConnectManager 按序号处理，
 * 所以顺序不能改变。
 */
public enum DocManagerState {
	/** 0 文件列表 mDocItemList */
	STATE_FILE_LIST,
	/** 1 打开文档 */
	STATE_OPEN_DOC,
	/** 2 选中文档 */
	STATE_SELECT_DOC,
	/** 3 关闭文档 */
	STATE_CLOSE_DOC,
	/** 4 翻页 */
	STATE_PAGE,
	/** 5 文档服务器连接结果 */
	STATE_CONNECT,
	/** 6 文件页数 pages/fileId */
	STATE_UPDATE_FILE_COUNT,
	/** 7 未使用 */
	STATE_RESERVED,
	/** 8 绘图对象 mDrawList */
	STATE_LINE,
	/** 9 擦除对象 drawObjIds */
	STATE_ERASER,
	/** 10 移动对象 drawObjIds/movePoint */
	STATE_MOVEOBJINFO
}
