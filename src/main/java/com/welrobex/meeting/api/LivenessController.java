/*
 * Feeds camera frames to the shared FacialLivenessDetector as asynchronous check tasks. Each frame
 * is copied into a pooled CaptureDataBean, and the bean goes back to the pool once the caller's
 * callback has run. destroySession submits a teardown task to the same detector.
 */
package com.welrobex.meeting.api;

import com.welrobex.meeting.connect.capture.CaptureDataBean;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.connect.liveness.FacialLivenessDetector;

/**
 * 人脸活体检测控制器
 *
 * 职责：
 * 1. 管理人脸活体检测流程
 * 2. 处理帧数据提交与检测任务
 * 3. 管理会话生命周期
 *
 * 特性：
 * - 异步提交帧数据进行活体检测
 * - 支持对象池复用
 * - 通过回调返回检测结果
 */
public class LivenessController extends BaseController {
    /** 活体检测器实例 */
    private FacialLivenessDetector detector;
    /** 单例实例 */
    private static LivenessController instance = null;

    private LivenessController() {
        detector = FacialLivenessDetector.getInstance();
    }
    /** 单例创建 */
    private static synchronized void createInstance(){
        if (instance == null) {
            instance = new LivenessController();
        }
    }
    /** 获取实例 */
    public static LivenessController getInstance(){
        if (instance == null) {
            createInstance();
        }

        return instance;
    }
    /** 发送单帧数据进行活体检测 */
    public void sendFrame(byte[] frames, int index, int frame_size, int frame_rate,
                          int frequency, int volume, boolean data_valid, final ResultCallback<CaptureDataBean> callback) {
        byte[] framesBytes;
        // When the detector or a pooled bean is missing, the frame is dropped and the callback is
        // never called.
        if (detector == null) {
            return;
        }
        CaptureDataBean bean = CaptureDataBean.obtainFromPool3();
        if (bean == null) {
            return;
        }

        framesBytes = bean.getData();
        // The bean's buffer is reused when its length matches the frame and replaced otherwise, so
        // a pooled bean adapts to a new frame size.
        if (framesBytes == null || framesBytes.length != frames.length) {
            bean.setData(framesBytes = new byte[frames.length]);
        }

        // The copy lets the caller reuse its frame array as soon as this method returns.
        System.arraycopy(frames, 0, framesBytes, 0, frames.length);
        bean.setWidth(index);
        bean.setHeight(frame_size);
        bean.setOrientation(frame_rate);
        bean.setPreviewFormat(frequency);
        bean.setColorFormat(volume);
        bean.setFrontCameraReverse(data_valid);
        FacialLivenessDetector.FrameCheckTask task = new FacialLivenessDetector.FrameCheckTask(bean, new ResultCallback<CaptureDataBean>() {
            @Override
            public void onResult(boolean result, int code, CaptureDataBean bean) {
                // The bean returns to pool 3 right after the caller's callback returns, so the
                // caller must not keep it past onResult.
                callback.onResult(result, code, bean);
                CaptureDataBean.recycleToPool3(bean);
            }
        });

        detector.submitTask(task);
    }

    public void destroySession() {
        if (detector != null) {
            FacialLivenessDetector.DestroySessionTask task = new FacialLivenessDetector.DestroySessionTask();
            detector.submitTask(task);
        }
    }
}
