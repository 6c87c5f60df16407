/*
 * Uploads images through the ImageUploader base after adding the four shared request entries from
 * HWWebConnection.addCommonHeaders. The constructors only forward to the matching base
 * constructors. The override completes the first parameter list, then passes every argument on
 * unchanged.
 */
package com.welrobex.meeting.connect.web;

import android.app.Activity;

import com.jalvavik.callback.ImageUploader;
import com.jalvavik.net.http.HttpRequester;
import com.jalvavik.net.http.QueryParam;

import java.util.ArrayList;
import java.util.List;

public class ActivityWebConnection extends ImageUploader
{
	public ActivityWebConnection(Activity paramActivity)
	{
		super(paramActivity);
	}

	public ActivityWebConnection(Activity paramActivity, boolean paramBoolean)
	{
		super(paramActivity, paramBoolean);
	}

	public ActivityWebConnection(Activity paramActivity, HttpRequester paramHttpRequester)
	{
		super(paramActivity, paramHttpRequester);
	}

	public ActivityWebConnection(Activity paramActivity, boolean paramBoolean, HttpRequester paramHttpRequester)
	{
		super(paramActivity, paramBoolean, paramHttpRequester);
	}

	@Override
	public void uploadWithCompression(String paramString, List<QueryParam> paramList1, List<QueryParam> paramList2, List<QueryParam> paramList3, int paramInt1, int paramInt2, ImageUploader.UploadListener paramUploadListener)
	{
		// A null first list is replaced by a new empty one so the shared entries can still be
		// added. A list that is passed in is changed in place, so the caller sees the four added
		// entries afterwards.
		List<QueryParam> localArrayList = paramList1;
		if (paramList1 == null)
			localArrayList = new ArrayList<QueryParam>();
		HWWebConnection.addCommonHeaders(localArrayList);
		super.uploadWithCompression(paramString, localArrayList, paramList2, paramList3, paramInt1, paramInt2, paramUploadListener);
	}
}
