/*
 * Static UI helpers for unit conversion, package version lookup, soft keyboard control, custom
 * toasts and preset dialogs. Timed toasts share one static Toast and a Handler. Each show cancels
 * the pending hide, reuses or builds the toast, and reposts hideToastRunnable, which cancels the
 * toast and clears it. The dialog helpers act only when given an Activity. The thin wrappers all
 * funnel into showDialogWithTwoListeners or showOneButtonDialog, which size a FixedWidthDialog
 * from the display and wire buttons that dismiss before calling the listener.
 */
package com.welrobex.meeting.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.R;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.view.dialog.FixedWidthDialog;

public class UiUtils {
  /**
   * Toast shared by showTimedToast and showToastWithDuration. It is non-null while a hide is
   * pending and is reset to null by hideToastRunnable.
   */
  private static Toast toast;

  /**
   * Adds 0.5 before truncating so the value rounds. For example, 15 dp at density 1.5 is 22.5 +
   * 0.5, giving 23 px.
   */
  public static int dipToPx(Context context, float left) {
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (left * density + 0.5f);
  }

  /**
   * Same rounding in reverse: 45 px at density 1.5 gives 30 + 0.5, truncated to 30.
   */
  public static int pxToDip(Context context, float px) {
    float density = context.getResources().getDisplayMetrics().density;
    return (int) (px / density + 0.5f);
  }

  public static int getVersionCode(Context context) {
    PackageManager packageManager = context.getPackageManager();
    // 1 is returned if this package's info can't be found.
    int versionCode = 1;
    try {
      versionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      ThrowableExtension.printStackTrace(e);
    }

    return versionCode;
  }

  public static String getVersionName(Context context) {
    PackageManager packageManager = context.getPackageManager();
    // "0.0.2" is returned if this package's info can't be found.
    String versionName = "0.0.2";
    try {
      versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      ThrowableExtension.printStackTrace(e);
    }

    return versionName;
  }

  public static void showSoftInput(Context context, View view) {
    InputMethodManager inputMethodManager =
            (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
  }

  public static void hideSoftInput(Context context, View view) {
    // A null view is ignored. Otherwise the keyboard is hidden using the view's window token.
    if (view != null) {
      InputMethodManager inputMethodManager =
              (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
  }

  /**
   * Builds a fresh centered toast on each call and leaves the shared toast alone, so the timed
   * variants never cancel it.
   */
  public static void showToast(Context context, String message, int duration) {
    LayoutInflater mInflater =
      (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View toastView = mInflater.inflate(R.layout.toast, null);
    ((TextView) toastView.findViewById(R.id.toast_message)).setText(message);
    Toast toast = new Toast(context);
    toast.setDuration(duration);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setView(toastView);
    toast.show();
  }

  /**
   * Created when the class loads, so it binds to that thread's Looper; every timed toast and hide
   * runs on that thread.
   */
  private static Handler handler = new Handler();

  /**
   * Posted only right after toast has been set, and removed before each reshow, so toast is
   * non-null here. Clearing it makes the next show build a new one.
   */
  private static Runnable hideToastRunnable = new Runnable() {
    @Override
    public void run() {
      toast.cancel();
      toast = null;
    }
  };

  public static void showTimedToast(final Context context, final String message) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = mInflater.inflate(R.layout.toast, null);
        ((TextView) toastView.findViewById(R.id.toast_message)).setText(message);
        // Dropping the pending hide first stops the earlier timer from cancelling the toast that
        // now carries the new text.
        handler.removeCallbacks(hideToastRunnable);
        // A toast is built only when none is pending; a pending one is shown again with the new text.
        if (toast == null) {
          toast = new Toast(context);
          toast.setDuration(Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setView(toastView);
        handler.postDelayed(hideToastRunnable, 1000);
        toast.show();
      }
    });
  }

  public static void showToastWithDuration(final Context context, final String message, final long duration) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        LayoutInflater mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = mInflater.inflate(R.layout.toast, null);
        ((TextView) toastView.findViewById(R.id.toast_message)).setText(message);
        handler.removeCallbacks(hideToastRunnable);
        if (toast == null) {
          toast = new Toast(context);
          toast.setDuration(Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setView(toastView);
        // A duration of 0 falls back to 2000 ms; any other value is used as the hide delay as
        // given.
        long delay = duration;
        if (delay == 0) {
          delay = 2000;
        }
        handler.postDelayed(hideToastRunnable, delay);
        toast.show();
      }
    });
  }

  public static void showResToastWithDuration(Context context, int resId, long duration) {
    // The text is resolved through ResourceHelper and then goes through the same shared-toast
    // path.
    String text = ResourceHelper.getInstance().getString(context, resId);
    showToastWithDuration(context, text, duration);
  }

  public static void showResToast(Context context, int resId) {
    String text = ResourceHelper.getInstance().getString(context, resId);
    showTimedToast(context, text);
  }

  /**
   * Returns null and shows nothing when context isn't an Activity. cancelBtnVal relabels the right
   * button only when it is non-empty.
   */
  public static Dialog showCustomDialog(Context context, boolean canCancel, String messageVal, String cancelBtnVal, OnClickListener clicksureBtnListener) {
    TipsDialog dialog = null;

    if (context instanceof Activity) {
      dialog = new TipsDialog(context, messageVal, clicksureBtnListener);

      if (!TextUtils.isEmpty(cancelBtnVal)) {
        dialog.getRightButton().setText(cancelBtnVal);
      }

      dialog.setCancelable(canCancel);
      dialog.show();
    }

    return dialog;
  }

  public static void showDialogWithTwoListeners(Context context, String title, String content, String cancel, String determine,
                                                OnClickListener clicksureBtnListener, OnClickListener clickcancelBtnListener) {
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      final int width;
      WindowManager wm = activity.getWindowManager();
      Display d = wm.getDefaultDisplay(); // 获取屏幕宽高
      final int cWidth = d.getWidth(); // 获取屏幕宽度
      final int cHeight = d.getHeight(); // 获取屏幕高度

      // Width is half the longer side in landscape and half the shorter side in portrait. A
      // 1920×1080 display gives 960 or 540.
      boolean orientation = isLandscape(context);
      if (orientation) { // 横屏
        width = Math.max(cWidth, cHeight) / 2;
      } else {
        width = Math.min(cWidth, cHeight) / 2;
      }

      final int height = 150;

      // 自定义的dialog
      final FixedWidthDialog dialog = new FixedWidthDialog(activity, width, height,
        R.layout.dialog_alert, R.style.SimpleProgressDialogStyle);
      TextView tvMsg = (TextView) dialog.findViewById(R.id.msgTv);
      View line = dialog.findViewById(R.id.line);
      TextView titleTv = (TextView) dialog.findViewById(R.id.titleTv);
      tvMsg.setText(content);
      // An empty title hides both the title and its divider line.
      if (TextUtils.isEmpty(title)) {
        titleTv.setVisibility(View.GONE);
        line.setVisibility(View.GONE);
      } else {
        titleTv.setText(title);
      }
      Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
      // Empty button texts keep the layout's default labels, which is why the wrappers pass "".
      if (!TextUtils.isEmpty(determine)) {
        confirmBtn.setText(determine);
      }
      // Dismisses before invoking the listener, so the listener runs with the dialog already
      // closed. A null listener just closes it.
      confirmBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          if (clicksureBtnListener != null) {
            clicksureBtnListener.onClick(v);
          }
        }
      });

      Button cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);
      if (!TextUtils.isEmpty(cancel)) {
        cancelBtn.setText(cancel);
      }
      cancelBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          if (clickcancelBtnListener != null) {
            clickcancelBtnListener.onClick(v);
          }
        }
      });

      // Tapping outside always cancels the dialog, and no button listener is called.
      dialog.setCanceledOnTouchOutside(true);
      dialog.show();
    }
  }

  public static void showOneButtonDialog(Context context, int layoutId,
                                         final boolean canCancel, String title, String message, String sureText,
                                         final OnClickListener clicksureBtnListener) {
    if (context instanceof Activity) {
      Activity activity = (Activity) context;
      final int width;
      // The dialog width is two thirds of the display width, for example 720 for 1080 px.
      int formWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
      width = formWidth * 2 / 3;
      final int height = 150;

      // 自定义的dialog
      final FixedWidthDialog dialog = new FixedWidthDialog(activity, width, height,
              layoutId == 0 ? R.layout.dialog_alert : layoutId, R.style.SimpleProgressDialogStyle);
      // layoutId 0 selects R.layout.dialog_alert. A custom layout must contain the same ids:
      // msgTv, line, titleTv, verticalLineView, confirmBtn and cancelBtn.
      TextView msgTv = (TextView) dialog.findViewById(R.id.msgTv);
      View line = dialog.findViewById(R.id.line);
      TextView titleTv = (TextView) dialog.findViewById(R.id.titleTv);
      // The divider is always hidden here, along with the vertical separator and the cancel
      // button, so one button remains.
      line.setVisibility(View.GONE);
      msgTv.setText(message);
      if (TextUtils.isEmpty(title)) {
        titleTv.setVisibility(View.GONE);
      } else {
        titleTv.setText(title);
      }
      dialog.findViewById(R.id.verticalLineView).setVisibility(View.GONE);
      Button confirmBtn = (Button) dialog.findViewById(R.id.confirmBtn);
      if (!TextUtil.isBlank(sureText)) {
        confirmBtn.setText(sureText);
      }

      confirmBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          if (clicksureBtnListener != null) {
            clicksureBtnListener.onClick(v);
          }
        }
      });
      ((Button) dialog.findViewById(R.id.cancelBtn)).setVisibility(View.GONE);

      dialog.setCanceledOnTouchOutside(canCancel);
      // When the dialog is not cancelable, returning true for BACK consumes the key so the dialog
      // stays open. Other keys, and every key when it is cancelable, pass through.
      dialog.setOnKeyListener(new OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          if (!canCancel) {
            return keyCode == KeyEvent.KEYCODE_BACK;
          }
          return false;
        }
      });
      dialog.show();
    }
  }

  public static void showDialog(Context context, String title, String content, String cancel, String determine, OnClickListener clicksureBtnListener) {
    // No cancel listener is passed, so the cancel button only dismisses.
    showDialogWithTwoListeners(context, title, content, cancel, determine, clicksureBtnListener, null);
  }

  public static void showCancelableDialog(Context context, final boolean canCancel, String title, String message, String sureText,
                                          final OnClickListener clicksureBtnListener) {
    // 0 picks the default dialog layout.
    showOneButtonDialog(context, 0, canCancel, title, message, sureText, clicksureBtnListener);
  }

  public static void showMessageDialog(Context context, String message, OnClickListener sureBtnListener) {
    // Empty strings hide the title and keep the layout's default button labels.
    showBasicDialog(context, "", message, "", "", sureBtnListener);
  }

  public static void showMessageDialogWithCancel(Context context, String message, OnClickListener sureBtnListener, OnClickListener cancelBtnListener) {
    showDialogWithTwoListeners(context, "", message, "", "", sureBtnListener, cancelBtnListener);
  }

  public static void showBasicDialog(Context context, String title, String message, String cancel, String determine, OnClickListener sureBtnListener) {
    showDialogWithTwoListeners(context, title, message, cancel, determine, sureBtnListener, null);
  }

  /**
   * A resource id of 0 becomes "", which keeps the default label. messageResId has no such guard
   * and must be a valid string id.
   */
  public static void showDialogByResIds(Context context, int messageResId, int cancelResId, int almostResId, OnClickListener clicksureBtnListener) {
    showDialogWithTwoListeners(
      context, "",
      context.getResources().getString(messageResId),
      cancelResId == 0 ? "" : context.getResources().getString(cancelResId),
      almostResId == 0 ? "" : context.getResources().getString(almostResId),
      clicksureBtnListener,
      null
    );
  }

  public static void showDialogWithResButtons(Context context, String message, int cancelResId, int almostResId, OnClickListener clicksureBtnListener) {
    showDialogWithTwoListeners(
      context, "", message,
      cancelResId == 0 ? "" : context.getResources().getString(cancelResId),
      almostResId == 0 ? "" : context.getResources().getString(almostResId),
      clicksureBtnListener,
      null
    );
  }

  public static void showMessageDialogRes(Context context, int messageResId, OnClickListener sureBtnListener) {
    showMessageDialog(context, context.getResources().getString(messageResId), sureBtnListener);
  }

  public static void showMessageDialogResWithCancel(Context context, int messageResId, OnClickListener sureBtnListener, OnClickListener cancelBtnListener) {
    showDialogWithTwoListeners(context, "", context.getResources().getString(messageResId), "", "", sureBtnListener, cancelBtnListener);
  }

  /**
   * Sizes the list to show every row at once by measuring each adapter view and adding the
   * dividers between them. A null adapter leaves the list unchanged.
   */
  public static void setListViewHeightBasedOnChildren(ListView listview) {
    ListAdapter listAdapter = listview.getAdapter();
    if (listAdapter == null) {
      return;
    }
    int totalHeight = 0;
    View listItem;
    for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
      listItem = listAdapter.getView(i, null, listview);
      // measure(0, 0) passes an UNSPECIFIED spec, so each row reports its natural height.
      listItem.measure(0, 0);
      totalHeight += listItem.getMeasuredHeight();
    }

    ViewGroup.LayoutParams params = listview.getLayoutParams();
    // Dividers fall only between rows: three 50 px rows with a 2 px divider give 150 + 2×2 = 154.
    // The list must already have layout params.
    params.height = totalHeight
            + (listview.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
    listview.setLayoutParams(params);
  }

  /**
   * 判断是否为横屏
   */
  public static boolean isLandscape(Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }
}
