package com.welrobex.meeting.i;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jalvavik.display.LogUtils;

import java.util.Arrays;

/**
 * Watches every SMS change and passes the code from a matching inbox message to the listener.
 * Callbacks run on the looper of the thread that constructs it.
 */
public class SmsCodeObserver extends ContentObserver {
  private Uri inboxUri = Uri.parse("content://sms/inbox");
  private ContentResolver resolver;
  private String lastBody;
  private String marker;
  private String keyword;
  private int codeLength;
  private OnCodeListener listener;

  public interface OnCodeListener {
    void onCode(String code);
  }

  public SmsCodeObserver(Context context, String keyword, String marker, int codeLength,
      OnCodeListener listener) {
    super(new Handler());
    resolver = context.getContentResolver();
    resolver.registerContentObserver(Uri.parse("content://sms/"), true, this);

    this.keyword = keyword;
    this.marker = marker;
    this.codeLength = codeLength;
    this.listener = listener;
  }

  public void unregister() {
    resolver.unregisterContentObserver(this);
  }

  @Override
  public void onChange(boolean selfChange, Uri uri) {
    super.onChange(selfChange);
    Cursor cursor = null;
    try {
      cursor = resolver.query(inboxUri, null, null, null, "date _id");
      if (cursor != null) {
        if (cursor.getCount() == 0) {
          return;
        }
        // Only the first row of the query result is examined.
        cursor.moveToNext();
        String body = cursor.getString(cursor.getColumnIndex("body"));
        // the same message may be reported more than once
        if (TextUtils.equals(body, lastBody)) {
          return;
        }
        lastBody = body;
        // A message must contain keyword, and marker must also appear, before anything is
        // reported.
        if (body != null && body.contains(keyword)) {
          int index = body.indexOf(marker);
          if (index > -1) {
            // the code follows the marker and is codeLength characters long
            String code = body.substring(index + marker.length(),
                index + marker.length() + codeLength);

            listener.onCode(code);
          }
        }
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      LogUtils.logError("onChange_Exception:" + e.toString() + ":" + Arrays.toString(e.getStackTrace()));
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception e) {
          ThrowableExtension.printStackTrace(e);
        }
      }
    }
  }
}
