// Stand-in for the oliveapp liveness SDK's frame data (a face-liveness engine, not rebuilt): holds
// the frame settings shared by all frames.
package com.oliveapp.face.livenessdetectorsdk.livenessdetector.datatype;

import com.oliveapp.face.livenessdetectorsdk.nativecode.session_manager.ImageForVerifyConf;

public class FrameData {

    public static ImageForVerifyConf sImageConfigForVerify;
}
