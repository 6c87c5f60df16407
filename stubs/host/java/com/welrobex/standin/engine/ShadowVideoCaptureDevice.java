/*
 * Stand-in for the native side of com.rensabex.VideoCaptureDevice (the camera frames' converter, encoder and sender):
 * a Robolectric shadow. Each instance has a device; a frame to convert comes back as it was given (no scaling or
 * rotation is done), and nothing is encoded or sent. Other native methods answer 0, false or null.
 */
package com.welrobex.standin.engine;

import com.rensabex.VideoCaptureDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VideoCaptureDevice.class)
public class ShadowVideoCaptureDevice {

    @Implementation
    protected int GetHandle() {
        return 1;
    }

    @Implementation
    protected byte[] HandleFrameData(byte[] data, boolean planar, int rotation, int width, int height, boolean mirror, int handle) {
        return data;
    }
}
