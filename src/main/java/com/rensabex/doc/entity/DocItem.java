/*
 * Holds the state of one opened document. This covers its name and page counters, a 16-byte file
 * ID and root ID, picture size, key and user values, a 9-value float matrix alongside an android
 * Matrix, and a server address. The class is Serializable and Cloneable, and clone is shallow, so
 * a copy shares its arrays and Matrix with the original. The byte and float arrays are allocated
 * once and filled by copying in the constructors and setters. Their getters return the live
 * arrays, though, so writing through a getter changes the item itself.
 */
package com.rensabex.doc.entity;

import android.graphics.Matrix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 文件信息实体
 * @class DocItem
**/
public class DocItem implements Serializable ,Cloneable{
	/** 
	 * 序列化	
	 * @property  serialVersionUID 
	 */ 
	private static final long serialVersionUID = 1L;

	public static final int DOC_TYPE_LIB = 0;
	public static final int DOC_TYPE_OPEN = 1;
	
	private String mName;
	private int mType;
	private int mFileIdx;
	private int mCurPage;
	private int mViewId;
	
	/**文件ID, 长度16*/
	private byte[] szFileID = new byte[16];
	/**0 ： 文件  1：文件夹*/
	private int bDirType;
	/**总页数*/
	private int mTotalPage;
	/**压缩包内嵌文件总数*/
	private int wRealFileCount;
	/**文件所在IO根(暂时为空,预留)*/
	// 长度16
	private byte[] szRootID = new byte[16];
	/**是否使用了压缩, szRootID中有信息*/
	private int bCmpFlag;
	/**图片宽*/
	private int wPicWidth;
	/**图片高*/
	private int wPicHeight;
	/**文档加密密码*/
	private long dwFilePwd;
	/**用户ID*/
	private long wUserID;
	/**图片宽高分配步长*/
	private int wScaleNum;
	/**图片宽高分配步长*/
	private int wScaleLen;
	/**当前视图的显示状态-->是否满屏显示(false:非全屏/reverse)*/
	private boolean mIsFullScreen = false;

	/**
	 * The array is sized for the nine values of a 3x3 transform. setMatrix copies into it and
	 * cleanMatrix zeroes it.
	 */
	private float[] mMatrix = new float[9];
	
	/**
	 * This Matrix is kept apart from mMatrix: nothing in this class keeps the two in step, and
	 * toString leaves this one out.
	 */
	private Matrix myMatrix;
	
	//存放操作文件的服务器IP
	private String serIp;
	
	public DocItem() {
		super();
	}

	/**
	 * Only this constructor and setType set mType. The other constructors leave it at 0, the same
	 * value as DOC_TYPE_LIB.
	 */
	public DocItem(String name, int type, int totalPage, int fileIdx) {
		mName = name;
		mType = type;
		mTotalPage = totalPage;
		mFileIdx = fileIdx;
		mCurPage = 0;
	}
	
	public DocItem(String name, int totalPage, long myTeamID, byte[] fileID, long fileKey, int wCurrPage) {
		mName = name;
		mTotalPage = totalPage;
		mCurPage = wCurrPage;
		// fileID must hold at least 16 bytes or arraycopy throws; any bytes past the first 16 are
		// ignored.
		System.arraycopy(fileID, 0, szFileID, 0, 16);
		
		dwFilePwd = fileKey;
		wUserID = myTeamID;
	}
	
	public DocItem(String name, int fileIdx, byte[] fileID, int dirType, int totalPage, int realFileCount, byte[] rootID, int cmpFlag, int picWidth, int picHeight, long fileKey, long myTeamID,String serIpIn) {
		mName = name;
		mFileIdx = fileIdx;
		mCurPage = 0;
		mViewId = 0;
		System.arraycopy(fileID, 0, szFileID, 0, 16);
		bDirType = dirType;
		mTotalPage = totalPage;
		wRealFileCount = realFileCount;
		// A fresh array replaces the one from the field initializer before copying. Like fileID,
		// rootID needs 16 or more bytes.
		szRootID = new byte[16];
		System.arraycopy(rootID, 0, szRootID, 0, 16);
		bCmpFlag = cmpFlag;
		wPicWidth = picWidth;
		wPicHeight = picHeight;

		dwFilePwd = fileKey;
		wUserID = myTeamID;
		
		serIp = serIpIn;
	}
	
	public String getSerIp() {
		return serIp;
	}

	public void setSerIp(String serIp) {
		this.serIp = serIp;
	}

	public int getViewId() {
		return mViewId;
	}
	
	public int getCurPage() {
		return mCurPage;
	}

	public int getFileIdx() {
		return mFileIdx;
	}

	/**
	 * getPages/setPages and getTotalPage/setTotalPage read and write the same mTotalPage field.
	 */
	public int getPages() {
		return mTotalPage;
	}

	public String getName() {
		return mName;
	}

	public int getType() {
		return mType;
	}

	public void setViewId(int viewId) {
		mViewId = viewId;
	}
	
	public void setCurPage(int curPage) {
		mCurPage = curPage;
	}

	public void setFileIdx(int fileIdx) {
		mFileIdx = fileIdx;
	}
	
	public void setPages(int totalPage) {
		mTotalPage = totalPage;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setType(int type) {
		mType = type;
	}

	public int getwScaleNum() {
		return wScaleNum;
	}

	public void setwScaleNum(int wScaleNum) {
		this.wScaleNum = wScaleNum;
	}

	public int getwScaleLen() {
		return wScaleLen;
	}

	public void setwScaleLen(int wScaleLen) {
		this.wScaleLen = wScaleLen;
	}

	public byte[] getFileID() {
		return szFileID;
	}

	public void setFileID(byte[] fileID) {
		// Copies fileID.length bytes into the existing 16-byte array. A shorter array overwrites
		// only the leading bytes and leaves the rest, while one longer than 16 makes arraycopy
		// throw.
		System.arraycopy(fileID, 0, szFileID, 0, fileID.length);
	}

	public int getDirType() {
		return bDirType;
	}

	public void setDirType(int dirType) {
		bDirType = dirType;
	}
	
	public int getTotalPage() {
		return mTotalPage;
	}
	
	public void setTotalPage(int totalPage) {
		mTotalPage = totalPage;
	}
	
	public int getRealFileCount() {
		return wRealFileCount;
	}

	public void setRealFileCount(int realFileCount) {
		wRealFileCount = realFileCount;
	}

	public byte[] getRootID() {
		return szRootID;
	}

	public void setRootID(byte[] rootID) {
		// The same rule as setFileID applies: at most 16 bytes, and any untouched tail is kept.
		System.arraycopy(rootID, 0, szRootID, 0, rootID.length);
	}

	public int getCmpFlag() {
		return bCmpFlag;
	}

	public void setCmpFlag(int cmpFlag) {
		bCmpFlag = cmpFlag;
	}

	public int getPicWidth() {
		return wPicWidth;
	}

	public void setPicWidth(int picWidth) {
		wPicWidth = picWidth;
	}

	public int getPicHeight() {
		return wPicHeight;
	}

	public void setPicHeight(int picHeight) {
		wPicHeight = picHeight;
	}

	public long getFilePwd() {
		return dwFilePwd;
	}

	public void setFilePwd(long filePwd) {
		dwFilePwd = filePwd;
	}

	public long getUserID() {
		return wUserID;
	}

	public void setUserID(long userID) {
		wUserID = userID;
	}
	
	public void setMatrix(float[] mMatrix) {
		// Copies at most nine values. More than nine throws; fewer leave the remaining entries as
		// they were.
		System.arraycopy(mMatrix, 0, this.mMatrix, 0, mMatrix.length);
	}

	public float[] getMatrix() {
		return mMatrix;
	}
	
	public void cleanMatrix(){
		// Zeroes only the float array; myMatrix is left as it is.
		Arrays.fill(mMatrix, 0);
	}

	public void setScreenFlag(boolean isFullScreen) {
		mIsFullScreen = isFullScreen;
	}

	public boolean getScreenFlag() {
		return mIsFullScreen;
	}
	
	@Override
	public String toString() {
		// serIp, wScaleNum, wScaleLen and myMatrix are not included in the text.
		return "DocItem [mName=" + mName + ", mType=" + mType + ", mFileIdx="
				+ mFileIdx + ", mCurPage=" + mCurPage + ", mViewId=" + mViewId
				+ ", szFileID=" + Arrays.toString(szFileID) + ", bDirType="
				+ bDirType + ", mTotalPage=" + mTotalPage
				+ ", wRealFileCount=" + wRealFileCount + ", szRootID="
				+ Arrays.toString(szRootID) + ", bCmpFlag=" + bCmpFlag
				+ ", wPicWidth=" + wPicWidth + ", wPicHeight=" + wPicHeight
				+ ", dwFilePwd=" + dwFilePwd + ", wUserID=" + wUserID
				+ ", mIsFullScreen=" + mIsFullScreen + ", mMatrix="
				+ Arrays.toString(mMatrix) + "]";
	}

	public Matrix getMyMatrix() {
		return myMatrix;
	}

	public void setMyMatrix(Matrix myMatrix) {
		this.myMatrix = myMatrix;
	}
	
	@Override
	public DocItem clone(){
		DocItem obj = null;
		try{
			// Object.clone copies field references, so szFileID, szRootID, mMatrix and myMatrix
			// are shared with the original.
			obj = (DocItem)super.clone();
		}catch(CloneNotSupportedException e){
			ThrowableExtension.printStackTrace(e);
			// If cloning fails, the item itself is returned rather than a copy.
			obj = this;
		}
		return obj;
		}

	/**
	 * 检测文件ID是否含有非零字节
	 * @return 有非零字节时为 true
	 */
	public boolean haveSzFileID() {
		if(null!=szFileID){
		for (byte e : szFileID) {
			if(0!=e){
				return true;
			}
		}
		}
		return false;
	}
}
