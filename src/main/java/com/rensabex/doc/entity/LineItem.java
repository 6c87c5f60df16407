/*
 * Serializable record of one page annotation: two corner points, line style, width and colour, an
 * icon ID, text and text size, plus view ID, object ID, linePage and a types value. Each
 * constructor fills only the fields its kind of annotation needs. Every other field keeps Java's
 * default of 0 or null, so a reader must know which constructor built an item before trusting a
 * field.
 */
package com.rensabex.doc.entity;

import java.io.Serializable;

public class LineItem implements Serializable {

	/** 
	 * 序列化	
	 * @property  serialVersionUID 
	 */ 
	private static final long serialVersionUID = 1L;
	
	//坐标X
	private int startx;
	//坐标Y
	private int starty;
	//坐标X
	private int stopx;
	//坐标Y
	private int stopy;
	/**线形*/
	private int bLineStyle;
	/**线宽 */
	private int bLineWidth;
	/**颜色*/
	private int bLineColor;
	//是否正显
	private int linePage;
	//删除或新增
	private int types;
	//图标ID
	private int nIconID;
	
	//文字注释
	private String textName;
	//字体大小
	private int sizes;
	//属于某一页视图
	private int viewId;
	//标注
	private int dwObjID;

	/**
	 * Line or shape form: both points plus style, width and colour, with textName, nIconID and
	 * sizes left unset. The first two arguments are the view ID and then the object ID.
	 */
	public LineItem(int vid,int objID, int startx, int starty, int stopx, int stopy, int bLineStyle,
			int bLineWidth, int bLineColor, int linePage,int type) {
		this.dwObjID = objID;
		this.startx = startx;
		this.starty = starty;
		this.stopx = stopx;
		this.stopy = stopy;
		this.bLineStyle = bLineStyle;
		this.bLineWidth = bLineWidth;
		this.bLineColor = bLineColor;
		this.linePage=linePage;
		this.types=type;
		this.viewId = vid;
	}
	
	/**
	 * Text form: it carries textName and both points but no width, so bLineWidth stays 0.
	 */
	public LineItem(int vid,int objID, String textName, int startx, int starty, int stopx, int stopy,
			int bLineStyle, int bLineColor, int linePage,int type) {
		this.dwObjID = objID;
		this.textName = textName;
		this.startx = startx;
		this.starty = starty;
		this.stopx = stopx;
		this.stopy = stopy;
		this.bLineStyle = bLineStyle;
		this.bLineColor = bLineColor;
		this.linePage=linePage;
		this.types=type;
		this.viewId = vid;
	}

	/**
	 * Only textName is set here; every numeric field, including viewId and dwObjID, is 0.
	 */
	public LineItem(String textName) {
		super();
		this.textName = textName;
	}

	/**
	 * Icon form: a single point and nIconID. stopx, stopy and all line attributes stay 0.
	 */
	public LineItem(int vid,int objID, int startx, int starty, int nIconID, int linePage,int type) {
		this.dwObjID = objID;
		this.startx = startx;
		this.starty = starty;
		this.nIconID=nIconID;
		this.linePage=linePage;
		this.types=type;
		this.viewId = vid;
	}
	
	/**
	 * This form has a single point with style, width and sizes but no colour or end point, so
	 * bLineColor, stopx and stopy are 0.
	 */
	public LineItem(int vid,int objID, int startx, int starty, int bLineStyle,int bLineWidth,int linePage,int sizes, int type) {
		this.dwObjID = objID;
		this.startx = startx;
		this.starty = starty;
		this.bLineStyle = bLineStyle;
		this.bLineWidth = bLineWidth;
		this.linePage = linePage;
		this.sizes = sizes;
		this.types = type;
		this.viewId = vid;
	}

	public int getStartx() {
		return startx;
	}

	public void setStartx(int startx) {
		this.startx = startx;
	}

	public int getStarty() {
		return starty;
	}

	public void setStarty(int starty) {
		this.starty = starty;
	}

	public int getStopx() {
		return stopx;
	}

	public void setStopx(int stopx) {
		this.stopx = stopx;
	}

	public int getStopy() {
		return stopy;
	}

	public void setStopy(int stopy) {
		this.stopy = stopy;
	}

	public int getbLineStyle() {
		return bLineStyle;
	}

	public void setbLineStyle(int bLineStyle) {
		this.bLineStyle = bLineStyle;
	}

	public int getbLineWidth() {
		return bLineWidth;
	}

	public void setbLineWidth(int bLineWidth) {
		this.bLineWidth = bLineWidth;
	}

	public int getbLineColor() {
		return bLineColor;
	}

	public void setbLineColor(int bLineColor) {
		this.bLineColor = bLineColor;
	}

	public int getLinePage() {
		return linePage;
	}

	public void setLinePage(int linePage) {
		this.linePage = linePage;
	}

	public int getTypes() {
		return types;
	}

	public void setTypes(int types) {
		this.types = types;
	}

	public int getnIconID() {
		return nIconID;
	}

	public void setnIconID(int nIconID) {
		this.nIconID = nIconID;
	}

	public String getTextName() {
		return textName;
	}

	public void setTextName(String textName) {
		this.textName = textName;
	}

	public int getSizes() {
		return sizes;
	}

	public void setSizes(int sizes) {
		this.sizes = sizes;
	}

	public int getViewId() {
		return viewId;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}
	
	public int getDwObjID() {
		return dwObjID;
	}

	public void setDwObjID(int dwObjID) {
		this.dwObjID = dwObjID;
	}
	
}
