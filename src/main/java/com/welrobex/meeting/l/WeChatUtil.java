package com.welrobex.meeting.l;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.welrobex.meeting.R;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.ConvertUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * One instance per process, bound to the first Context passed in.
 */
public class WeChatUtil {
  private Context context;
  private String appId;
  private static WeChatUtil instance;
  private IWXAPI api;

  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      LogUtils.logPrefixIw("WeChatUtil.onReceive:");
      if (intent != null && intent.getExtras() != null) {
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
          LogUtils.logPrefixIw(key + ":" + extras.get(key));
        }
      }
    }
  };

  private static synchronized void createInstance(Context context) {
    // Checked again under the class lock so that concurrent first calls build only one instance.
    if (instance == null) {
      instance = new WeChatUtil(context);
    }
  }

  public static WeChatUtil getInstance(Context context) {
    if (instance == null) {
      createInstance(context);
    }

    return instance;
  }

  private WeChatUtil(Context context) {
    // Kept for the instance's lifetime. Contexts passed to later getInstance calls are ignored.
    this.context = context;
    appId = this.context.getString(R.string.WX_APP_ID);
    register();
  }

  private void register() {
    api = WXAPIFactory.createWXAPI(context, appId, true);
    api.registerApp(appId);
    // This receiver only logs the extras of the refresh broadcast.
    context.registerReceiver(receiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
  }

  public void shareWebpage(String webpageUrl, String title, String description, String thumbUrl,
      Callback<Boolean> callback) {
    // Starts from a 150 px thumbnail, which shrinks on retry if the encoded image is too large.
    shareWebpageWithThumbUrl(webpageUrl, title, description, thumbUrl, 150, callback);
  }

  public void shareWebpageWithThumbUrl(String webpageUrl, String title, String description,
      String thumbUrl, int imageSize, Callback<Boolean> callback) {
    if (thumbUrl == null) {
      sendWebpage(webpageUrl, title, description, null, callback);
    } else {
      ImageLoader.getInstance(context.getApplicationContext()).displayResized(null, thumbUrl, imageSize, imageSize,
          new ImageLoader.LoadCallback() {
            @Override public void onLoaded(ImageView view, Bitmap bitmap, int[] localResolution) {
              if (bitmap == null) {
                // If the image fails to load, the share still goes out, using the app icon as the
                // thumbnail.
                sendWebpage(webpageUrl, title, description, null, callback);
              } else {
                byte[] thumbData = ConvertUtils.bitmapToBytes(bitmap, 100, Bitmap.CompressFormat.PNG);
                if (thumbData != null) {
                  LogUtils.logPrefixIw("bs.length:" + thumbData.length + ", imageSize:" + imageSize);
                  // thumbnail too large: retry with half the size
                  if (thumbData.length > 32 * 1000) {
                    shareWebpageWithThumbUrl(webpageUrl, title, description, thumbUrl, imageSize / 2, callback);
                    return;
                  }
                }

                sendWebpage(webpageUrl, title, description, thumbData, callback);
              }
            }
          });
    }
  }

  public void sendWebpage(String webpageUrl, String title, String description, byte[] thumbData,
      Callback<Boolean> callback) {
    WXWebpageObject webpage = new WXWebpageObject();
    webpage.webpageUrl = webpageUrl;
    WXMediaMessage msg = new WXMediaMessage(webpage);
    msg.title = title;
    msg.description = description;
    if (thumbData != null) {
      msg.thumbData = thumbData;
    } else {
      // With no thumbnail supplied, the app icon encoded as PNG is used instead.
      Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
      msg.thumbData = ConvertUtils.bitmapToBytes(bmp, 100, Bitmap.CompressFormat.PNG);
    }

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = buildTransaction("webpage");
    req.message = msg;
    // Sends to a chat session rather than to another scene.
    req.scene = SendMessageToWX.Req.WXSceneSession;
    api.sendReq(req);
    // Reports true as soon as the request is handed to the API. The result of sendReq is not used.
    callback.onResult(true);
  }

  private String buildTransaction(final String type) {
    // The transaction id is the type followed by the current time in milliseconds. A null type
    // gives the time alone.
    return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
    api.handleIntent(intent, handler);
  }
}
