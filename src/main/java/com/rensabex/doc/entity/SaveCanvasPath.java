/*
 * A serializable record of one whiteboard drawing element on an opened document. It carries start
 * and stop points, line width, style, color, an object id, the tool type, the document id, text
 * content and a move flag. Each constructor fills a different subset of fields for a given kind of
 * element, and every field it does not set keeps its Java default of 0 or null. Getters and
 * setters expose every field.
 */
package com.rensabex.doc.entity;

import java.io.Serializable;

/**
 * 画笔 文本工具包含大部分的属性
 */
public class SaveCanvasPath implements Serializable {

	/**
	 * Fixed version id, so instances serialized earlier can still be read after the class is
	 * recompiled, as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int startX; //开始点坐标x
	private int startY; //开始点坐标y
	private int stopX;  //结束点坐标x
	private int stopY;  //结束点坐标y
	private int bLineWidth; //线条宽度
	private int linePages;  //画笔对应的画线样式
	private int bLineColor; //线条颜色
	private int dObjectId;
	private int types; //区分文本工具、画笔工具、直线工具(1.画笔2.圆3.直线，4.矩形)
	private int openDocId; //当前打开的打开的文件id
	private String textName; //文本的内容
	/**
	 * Capitalized field name; getMoveType/setMoveType and toString refer to it under this name.
	 */
	private int MoveType; //文本位置移动 (主是移动的时候绘制这里的内容一直不显示在其他页此处有数据但是不绘制)
	
	public int getOpenDocId() {
		return openDocId;
	}
	public void setOpenDocId(int openDocId) {
		this.openDocId = openDocId;
	}
	public SaveCanvasPath() {
		super();
	}
	/**
	 * Full form with every field. Note the argument order here: types, then textName, then
	 * moveType, then openDocId.
	 */
	public SaveCanvasPath(int startX, int startY, int stopX, int stopY, int bLineWidth, int linePages, int bLineColor,
			int dObjectId, int types, String textName, int moveType, int openDocId) {
		super();
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
		this.bLineWidth = bLineWidth;
		this.linePages = linePages;
		this.bLineColor = bLineColor;
		this.dObjectId = dObjectId;
		this.types = types;
		this.textName = textName;
		MoveType = moveType;
		this.openDocId = openDocId;
	}
	/**
	 * Text-element form. Stop coordinates and MoveType stay 0. textName comes before types here,
	 * which is the reverse of the full constructor's order.
	 */
	public SaveCanvasPath(int startX, int startY, int bLineWidth, int linePages, int bLineColor, int dObjectId,
			String textName, int types, int openDocId) {
		super();
		this.startX = startX;
		this.startY = startY;
		this.bLineWidth = bLineWidth;
		this.linePages = linePages;
		this.bLineColor = bLineColor;
		this.dObjectId = dObjectId;
		this.textName = textName;
		this.types = types;
		this.openDocId = openDocId;
	}
	/**
	 * Has the same parameter count as the text form, with an int moveType in seventh place instead
	 * of a String. The type of that argument decides which overload Java picks. textName stays
	 * null.
	 */
	public SaveCanvasPath(int startX, int startY, int bLineWidth, int linePages, int bLineColor, int dObjectId,
			int moveType, int types, int openDocId) {
		super();
		this.startX = startX;
		this.startY = startY;
		this.bLineWidth = bLineWidth;
		this.linePages = linePages;
		this.bLineColor = bLineColor;
		this.dObjectId = dObjectId;
		MoveType = moveType;
		this.types = types;
		this.openDocId = openDocId;
	}
	/**
	 * Line or shape form with both end points; textName stays null and MoveType stays 0.
	 */
	public SaveCanvasPath(int startX, int startY, int stopX, int stopY, int bLineWidth, int linePages, int bLineColor,
			int dObjectId, int types, int openDocId) {
		super();
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
		this.bLineWidth = bLineWidth;
		this.linePages = linePages;
		this.bLineColor = bLineColor;
		this.dObjectId = dObjectId;
		this.types = types;
		this.openDocId = openDocId;
	}
	/**
	 * Form with only a start point and no width: bLineWidth, the stop coordinates and MoveType are
	 * 0, and textName is null.
	 */
	public SaveCanvasPath(int startX, int startY, int linePages, int bLineColor, int dObjectId, int types, int openDocId) {
		super();
		this.startX = startX;
		this.startY = startY;
		this.linePages = linePages;
		this.bLineColor = bLineColor;
		this.dObjectId = dObjectId;
		this.types = types;
		this.openDocId = openDocId;
	}

	public int getStartX() {
		return startX;
	}
	public void setStartX(int startX) {
		this.startX = startX;
	}
	public int getStartY() {
		return startY;
	}
	public void setStartY(int startY) {
		this.startY = startY;
	}
	public int getStopX() {
		return stopX;
	}
	public void setStopX(int stopX) {
		this.stopX = stopX;
	}
	public int getStopY() {
		return stopY;
	}
	public void setStopY(int stopY) {
		this.stopY = stopY;
	}
	public int getbLineWidth() {
		return bLineWidth;
	}
	public void setbLineWidth(int bLineWidth) {
		this.bLineWidth = bLineWidth;
	}
	public int getLinePages() {
		return linePages;
	}
	public void setLinePages(int linePages) {
		this.linePages = linePages;
	}
	public int getbLineColor() {
		return bLineColor;
	}
	public void setbLineColor(int bLineColor) {
		this.bLineColor = bLineColor;
	}
	public int getdObjectId() {
		return dObjectId;
	}
	public void setdObjectId(int dObjectId) {
		this.dObjectId = dObjectId;
	}
	public String getTextName() {
		return textName;
	}
	public void setTextName(String textName) {
		this.textName = textName;
	}
	public int getMoveType() {
		return MoveType;
	}
	public void setMoveType(int moveType) {
		MoveType = moveType;
	}
	public int getTypes() {
		return types;
	}
	public void setTypes(int types) {
		this.types = types;
	}
	@Override
	public String toString() {
		return "SaveCanvasPath [startX=" + startX + ", startY=" + startY + ", stopX=" + stopX + ", stopY=" + stopY
				+ ", bLineWidth=" + bLineWidth + ", linePages=" + linePages + ", bLineColor=" + bLineColor
				+ ", dObjectId=" + dObjectId + ", types=" + types + ", openDocId=" + openDocId + ", textName="
				+ textName + ", MoveType=" + MoveType + "]";
	}
	
}
