/*
 * Lighter native IM wrapper: it opens a TCP connection from an int IP and port, sends raw byte
 * requests, and receives results through handleData. handleData logs each event and forwards it to
 * the one JniCallback set on the object. The native object is created in the constructor and
 * destroyed in finalize.
 */
package com.rensabex.imclient;

import com.rensabex.EventManager;
import com.rensabex.JniCallback;
import com.alvanex.Logger;

public class IMClientJni2 extends EventManager {
    private int mCppObject;

    public IMClientJni2() {
        this.mCppObject = 0;
        this.mCppObject = Create();
    }

    private JniCallback jniCallback;

    public JniCallback getJniCallback() {
        return jniCallback;
    }

    public void setJniCallback(JniCallback jniCallback) {
        this.jniCallback = jniCallback;
    }

    @Override
    protected void finalize() throws Throwable {
        Destroy();
        super.finalize();
    }

    //功能：创建对象
    private native int Create();
    //功能：销毁对象
    public native void Destroy();

    //功能：通过主论坛人员过来的消息连接的IP和端口建立TCP连接
    public native int ConnIM(int server_ip, short server_port);

    //功能：通过创建的对象和连接的状态来销毁连接
    public native int BreakIM();

    //接口功能描述:发送数据请求。
    public native int SendRequest(byte[] request);

    /**
     * Logs the event and the payload length, or null for no payload. If no callback is set, the
     * data is dropped after logging.
     */
    public void handleData(int event, byte[] data) {
        Logger.log("handleData, event:" + event + ", data:" + (data!= null ? data.length: null));
        if (jniCallback != null) {
            jniCallback.callback(event, data);
        }
    }
}
