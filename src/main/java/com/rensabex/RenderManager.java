/*
 * Bridges to native rendering: Create turns a Surface into an int handle, and the other native
 * methods act on that handle. The one-argument Create passes true for hardware.
 */
package com.rensabex;

import android.view.Surface;

public class RenderManager {

    public int Create(Surface surface) {
        return Create(surface, true);
    }

    public native int Create(Surface surface, boolean hardware);

    public native void Destory(int xhandle);

    public native void enableDec(int xhandle, int enable);

    public native void setViewPort(int xhandle, int x, int y);

    public native void putFrameShow(int xhandle, byte[] data, int size, int a);

    public native void clearSurface(int xhandle);

}
