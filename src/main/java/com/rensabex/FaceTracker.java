/*
 * Wraps a native face tracker: the static block loads the opencv and FaceTracker libraries,
 * initialize copies two cascade XML files from the app assets into a private cascade directory and
 * builds a native context from their paths, and tracker runs one YUV frame through that context.
 * State lives in two static fields, so initialize must run before tracker; until then, or if the
 * native context is 0, tracker returns -1.
 */
package com.rensabex;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.alvanex.FileUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FaceTracker {

    static {
        System.loadLibrary("opencv");
        System.loadLibrary("FaceTracker");
    }

    /**
     * A value of 0 marks a failed native initialize; tracker checks it separately from
     * nativeInitialize.
     */
    private static long nativeContext = 0;
    private static boolean nativeInitialize = false;
    private static final String TRACKER_TAG = "zd-faceTracker:";

    // YUV I420: Y   + U   + V
    public final static int FRAME_TYPE_I420 = 1;

    // YUV YV12: Y   + V   + U
    public final static int FRAME_TYPE_YV12 = 2;

    // YUV NV12: Y   + UV
    public final static int FRAME_TYPE_NV12 = 3;

    // YUV NV21: Y   + VU
    public final static int FRAME_TYPE_NV21 = 4;


    private static native long native_initialize(String face_model, String eye_model);

    private static native int native_tracker(long nativeContext, byte[] frame, int width, int height, int frame_type);

    /**
     * Copies in 1024-byte chunks; on an IOException both streams are closed quietly and the
     * partial file is deleted, so a later exists check does not take it as complete.
     */
    private static void copyAssetFile(AssetManager am, String asset, String save) {
        InputStream is = null;
        OutputStream os = null;

        try {
            is = am.open(asset);
            os = new FileOutputStream(save);

            byte[] data = new byte[1024];
            int length;
            while ((length = is.read(data)) != -1) {
                os.write(data, 0, length);
            }

            is.close();
            os.flush();
            os.close();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(os);
            new File(save).delete();
        }
    }

    public static void initialize(Context ctx) {

        if (!nativeInitialize) {
            AssetManager am = ctx.getAssets();

            File dir = ctx.getDir("cascade", Context.MODE_PRIVATE);
            final File faceFile = new File(dir, "haarcascade_frontalface_alt2.xml");
            final File eyeFile = new File(dir, "haarcascade_eye.xml");

            // Each file is copied only when it is missing, so an existing copy is reused as it is.
            if (!faceFile.exists() || !eyeFile.exists()) {
                if(!faceFile.exists()) {
                    copyAssetFile(am, "cv/haarcascade_frontalface_alt2.xml", faceFile.getAbsolutePath());
                }

                if(!eyeFile.exists()) {
                    copyAssetFile(am, "cv/haarcascade_eye.xml", eyeFile.getAbsolutePath());
                }
            }

            nativeContext = native_initialize(faceFile.getAbsolutePath(), eyeFile.getAbsolutePath());
            // The flag is set even when the returned context is 0, so later initialize calls skip
            // the native step.
            nativeInitialize = true;
        }
    }

    public static int tracker(byte[] frame, int width, int height, int frame_format) {
        int ret = -1;

        if (!nativeInitialize) {
            Log.e(FaceTracker.TRACKER_TAG, "uninitialize.");
            return ret;
        }

        if (nativeContext == 0) {
            Log.e(FaceTracker.TRACKER_TAG, "initialize error.");
            return ret;
        }

        // Accepts only 1 to 4, the values of the FRAME_TYPE constants; 0 or 5 returns -1.
        if (frame_format > 4 || frame_format < 1) {
            Log.e(FaceTracker.TRACKER_TAG, "unknown frame format.");
            return ret;
        }

        if (frame == null || width <= 0 || height <= 0) {
            Log.e(FaceTracker.TRACKER_TAG, "invalid frame.");
            return ret;
        }

        // The native call runs only after every check passes, and its int result is returned
        // unchanged.
        ret = native_tracker(nativeContext, frame, width, height, frame_format);

        return ret;
    }

}
