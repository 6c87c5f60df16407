/*
 * Shows toasts through one reused Toast instance, and before each show swaps the toast's internal
 * message handler for SafeHandler, so an Exception thrown while the toast processes its messages
 * is logged instead of propagating. The reflective fields for that swap are looked up once in the
 * static initializer; if the lookup fails they stay null and hookHandler does nothing.
 */
package com.jalvavik.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.jalvavik.display.LogUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ToastCompat {
    /**
     * Created on the first showToast with that call's context and duration; later calls change
     * only the text, so a different duration is ignored.
     */
    private Toast toast;
    private static Field handlerField;
    private static Field targetField;

    static {
        Field targetField1;
        try {
            targetField1 = Toast.class.getDeclaredField("");
            targetField1.setAccessible(true);
            targetField = targetField1;
            // The handler field is looked up on the declared type of the first field, not on Toast
            // itself.
            Class<?> targetClz = targetField1.getType();
            Field handlerField1 = targetClz.getDeclaredField("mHandler");
            handlerField1.setAccessible(true);
            handlerField = handlerField1;
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Replaces the toast's internal handler with a SafeHandler.
     */
    public static void hookHandler(Toast toast, ToastErrorListener errorListener) {
        try {
            // If the static lookup failed, the null field makes this throw NullPointerException,
            // which the catch ignores, and the toast is shown unhooked.
            Object tn = targetField.get(toast);
            Handler preHandler = (Handler) handlerField.get(tn);
            // new Handler() binds to the calling thread's Looper, so this must run on a Looper
            // thread; otherwise construction throws and the hook is skipped.
            SafeHandler safeHandler = new SafeHandler(preHandler, errorListener);
            handlerField.set(tn, safeHandler);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Shows a toast, reusing the previous one if present.
     */
    public void showToast(final Context context, final CharSequence msg, final int duration) {
        if (null == toast) {
            toast = Toast.makeText(context, msg, duration);
        } else {
            toast.setText(msg);
        }
        hookHandler(toast, null);
        toast.show();
    }

    public interface ToastErrorListener {
        void onError();
    }

    /**
     * Catches exceptions thrown while the toast dispatches its messages.
     */
    public static class SafeHandler extends Handler {
        private Handler wrapped;
        private ToastErrorListener listener;


        public SafeHandler(final Handler hier, final ToastErrorListener errorListener) {
            this.wrapped = hier;
            this.listener = errorListener;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage runs a posted Runnable directly or calls handleMessage
                // below, so both paths fall inside this try.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                LogUtils.logError("" + Arrays.toString(e.getStackTrace()));
                if (null != listener) {
                    listener.onError();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards to the handler captured in hookHandler, keeping the toast's original
            // message handling.
            wrapped.handleMessage(msg);
        }
    }
}
