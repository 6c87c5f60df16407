/*
 * Parses a dotted version name into major, minor, patch and test integers, each defaulting to 0.
 */
package com.welrobex.meeting.mng.update;

public class VersionNumber {

	private int majorVersion; // 主版本号
	private int minorVersion; // 子版本号
	private int patchVersion; // 小版本号
	private int testVersion;// 测试版本号

	public VersionNumber(String versionName) {

		if (versionName == null || versionName.isEmpty()) {
			majorVersion = 0;
			minorVersion = 0;
			patchVersion = 0;
			testVersion = 0;
		} else {
			// java:反斜杠的特殊处理 反斜杠在正则中是特殊字符 要想换回原来的语义应该加上两个反斜杠\\
			try {
				String mSplitMark = "\\.";
				// Example: "2.10.3-beta" gives 2, 10, 3 and test 0. A part with no leading digits
				// makes parseInt throw, and the catch leaves that part and all later ones at 0.
				String[] version = versionName.split(mSplitMark);

				if (version.length > 0) {
					majorVersion = parseLeadingInt(version[0]);
				}
				if (version.length > 1) {
					minorVersion = parseLeadingInt(version[1]);
				}
				if (version.length > 2) {
					patchVersion = parseLeadingInt(version[2]);
				}
				if (version.length > 3) {
					testVersion = parseLeadingInt(version[3]);
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads only the digits at the start of a part, so "3rc1" yields 3.
	 */
	private static int parseLeadingInt(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) {
			end++;
		}
		return Integer.parseInt(part.substring(0, end));
	}

	/**
	 * 返回主版本号
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * 返回子版本号
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * 返回小版本号
	 */
	public int getPatchVersion() {
		return patchVersion;
	}

	/**
	 * 返回测试版本号
	 */
	public int getTestVersion() {
		return testVersion;
	}

	@Override
	public String toString() {
		return "VersionInfo [mMainVersion=" + majorVersion + ", mSubVersion="
				+ minorVersion + ", mSmallVersion=" + patchVersion
				+ ", mTestVersion=" + testVersion + "]";
	}

}
