// Stand-in for the oliveapp liveness SDK's native session (a face-liveness engine, not rebuilt):
// it opens sessions and takes frames, and finds no live face in any of them.
package com.oliveapp.face.livenessdetectorsdk.nativecode.session_manager;

public class LivenessSessionManagerAndroidWrapper {

    /** The engine's code for a frame in which no face was found. */
    private static final int FACE_NOT_FOUND = 10;

    public int Init(String config) {
        return 0;
    }

    public void SetFaceLocation(float left, float top, float width, float height) {
    }

    /**
     * Answers each frame with the session still running (state 1) and no face found in it.
     */
    public String AppendFrame(byte[] frame, ImageForVerifyConf conf, int frameIndex, long timestampMillis,
                              int quality, boolean debug) {
        return "{\"rtn\":0,\"sessionState\":1,\"errorCodeOfInAction\":[" + FACE_NOT_FOUND + "]}";
    }

    public void delete() {
    }
}
