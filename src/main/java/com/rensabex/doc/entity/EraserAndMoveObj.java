package com.rensabex.doc.entity;

import java.io.Serializable;

/**
 * 擦除或移动的绘图对象。擦除只有当前位置，移动还有新位置。
 */
public class EraserAndMoveObj implements Serializable {

	private static final long serialVersionUID = 1L;
	private int objId;
	private int objType;
	private int newX;
	private int newY;
	private int curX;
	private int curY;
	private int curPage;

	/** 移动 */
	public EraserAndMoveObj(int objId, int objType, int newX, int newY, int curX, int curY, int curPage) {
		this(objId, objType, curX, curY, curPage);
		this.newX = newX;
		this.newY = newY;
	}

	/** 擦除 */
	public EraserAndMoveObj(int objId, int objType, int curX, int curY, int curPage) {
		this.objId = objId;
		this.objType = objType;
		this.curX = curX;
		this.curY = curY;
		this.curPage = curPage;
	}
}
