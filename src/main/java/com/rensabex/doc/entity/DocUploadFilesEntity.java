package com.rensabex.doc.entity;

/**
 * 上传手机文件中的一个文件(传给 DocShareManager.UploadPhoneFiles，由底层读取各字段)。
 */
public class DocUploadFilesEntity {

	public int viewId;
	public byte[] fileId;
	public int fileType;
	public String filePath;
	public int fileCount;
	public boolean isImage;
	public boolean isFolder;
	public boolean isCompressed;
	public int fileIndex;

	public DocUploadFilesEntity(int viewId, byte[] fileId, int fileType, String filePath, int fileCount,
			boolean isImage, boolean isFolder, boolean isCompressed, int fileIndex) {
		this.viewId = viewId;
		this.fileId = fileId;
		this.fileType = fileType;
		this.filePath = filePath;
		this.fileCount = fileCount;
		this.isImage = isImage;
		this.isFolder = isFolder;
		this.isCompressed = isCompressed;
		this.fileIndex = fileIndex;
	}
}
