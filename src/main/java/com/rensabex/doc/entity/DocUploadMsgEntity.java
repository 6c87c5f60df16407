package com.rensabex.doc.entity;

/**
 * 上传手机文件(多张图片组成一个文档)的信息(传给 DocShareManager.UploadPhoneFilesMessage)。
 */
public class DocUploadMsgEntity {

	public int viewId;
	public byte[] m_szDocParentID;
	public int wFileCount;
	public int curPage;
	public int fileType;
	public boolean isFolder;
	public int width;
	public int height;
	public String img_name;
	public int confId;

	public DocUploadMsgEntity(int viewId, byte[] rootId, int fileCount, int curPage, int fileType,
			boolean isFolder, int width, int height, String docName, int confId) {
		this.viewId = viewId;
		this.m_szDocParentID = rootId;
		this.wFileCount = fileCount;
		this.curPage = curPage;
		this.fileType = fileType;
		this.isFolder = isFolder;
		this.width = width;
		this.height = height;
		this.img_name = docName;
		this.confId = confId;
	}
}
