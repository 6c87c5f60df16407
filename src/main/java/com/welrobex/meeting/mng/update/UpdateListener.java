/*
 * Callback for update progress, check results with a URL, and completion.
 */
package com.welrobex.meeting.mng.update;

public interface UpdateListener {
	public void onProgress(int progress);

	public void onResult(Boolean hasNewVersion, Boolean needSetupNow, String url);

	public void onFinish(boolean success);
}
