/*
 * Summary of one available version. UpdateManager fills it and passes it to a CheckCallback, or to
 * UpdateActivity as the "version" extra, which is why it is Serializable. hasUpdate is set to 1 or
 * 0 there.
 */
package com.welrobex.meeting.mng.update;

import java.io.Serializable;

public class VersionDetail implements Serializable {
	public String versionNo;// 版本号
	public String updateLog;// 更新日志
	public String downloadUrl;// 下载地址
	public String publishTime;// 发布时间
	public String updateSize;// 更新大小
	public int hasUpdate; // 是否有更新
	public boolean force; // 升级是否为强制升级

	public boolean manual;

	public int versionCode;

	@Override
	public String toString() {
		return "Version{" +
				"versionNo='" + versionNo + '\'' +
				", updateLog='" + updateLog + '\'' +
				", downloadUrl='" + downloadUrl + '\'' +
				", publishTime='" + publishTime + '\'' +
				", updateSize='" + updateSize + '\'' +
				", hasUpdate=" + hasUpdate +
				", isForce=" + force +
				'}';
	}
}
