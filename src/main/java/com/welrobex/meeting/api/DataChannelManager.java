/*
 * Runs the outgoing capture link to the media server. connect queues a login task on a
 * ShareVideoEncoder, whose events come back through serverHandler, and disconnect queues a logout
 * that resets CameraState and drops the encoder. The CameraState flags set the order of work:
 * previewing is set by connect, and capturing is set only once event 0 reports a connection.
 * sendData, sendDataIfConnected and setUdpDisabled queue tasks only while capturing is set. Frames
 * come from a CaptureDataBean pool, and each send callback either returns the frame to the pool or
 * lowers its count.
 */
package com.welrobex.meeting.api;

import android.os.Handler;
import android.os.Message;

import com.welrobex.meeting.connect.capture.CaptureDataBean;
import com.welrobex.meeting.connect.encoder.ShareVideoEncoder;
import com.welrobex.meeting.connect.encoder.ShareVideoEncoder.DisableUdpTask;
import com.welrobex.meeting.connect.encoder.ShareVideoEncoder.EncodeFrameTask;
import com.welrobex.meeting.connect.encoder.ShareVideoEncoder.LoginTask;
import com.welrobex.meeting.connect.encoder.ShareVideoEncoder.LogoutTask;
import com.welrobex.meeting.connect.encoder.ShareVideoEncoder.SendFrameTask;
import com.welrobex.meeting.connect.listener.RequestTask;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.CameraSettings;
import com.welrobex.meeting.session.CameraState;
import com.welrobex.meeting.session.MeetingState;
import com.welrobex.meeting.session.TextureState;
import com.jalvavik.display.LogUtils;

public class DataChannelManager extends BaseController {
    /**************
     * Singleton * 
     **************/
    private static volatile DataChannelManager instance;

    /**
     * Synchronized and rechecking null, so two threads that both pass the unsynchronized check in
     * getInstance still build only one instance; the volatile field publishes the finished object
     * to later readers.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new DataChannelManager();
        }
    }

    public static DataChannelManager getInstance() {
        if (instance == null) {
            createInstance();
        }

        return instance;
    }

    /******************************************************************************************************************/
    // 请求任务处理器
    private ShareVideoEncoder connection;

    /**
     * Creates the encoder lazily and hands it serverHandler, so its events reach handleMessage.
     * connection is null before the first connect and again after releaseConnection, and
     * disconnect, sendData and sendDataIfConnected treat null as no link.
     */
    private ShareVideoEncoder getConnection() {
        if (connection == null) {
            connection = ShareVideoEncoder.getInstance(serverHandler);
        }
        return connection;
    }

    /**
     * Only reached from the logout callback, after state.reset(), so the next connect obtains a
     * new encoder.
     */
    private void releaseConnection() {
        if (connection != null) {
            connection.release();
            connection = null;
        }
    }

    /******************************************************************************************************************/
    // 本地音视频管理器状态
    private CameraState state;

    private DataChannelManager() {
        state = CameraState.getInstance();
    }

    /**
     * 连接到远程音视频服务器。<br>
     * <b>注意：</b>实现中设置一个callbakc，请忽略它
     * 
     * @param callback
     *            结果回调
     * @return 请求任务
     */
    public RequestTask connect(final ResultCallback callback) {
        // A second connect while previewing is still set returns null and queues nothing, so
        // callers must allow for a null task.
        if (state.getPreviewing()) {
            return null;
        }
        ResultCallback callbackNew = new ResultCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object object) {
                callback.onResult(success, errorCode, object);
            }
        };
        // Previewing is set before the login is queued so that event 0 can tell whether the
        // session ended while the login was pending. Focused is cleared so the broadcast block in
        // event 0 runs once for this connection.
        state.setPreviewing(true);
        state.setFocused(false);
        // The login carries the own user ID plus 7 (user 40 logs in as 47) and the UDP flag held
        // in TextureState.
        LoginTask request = new ShareVideoEncoder.LoginTask(AppManager.getInstance().getAppContext(),
                ConferenceController.getInstance().getConfHandle(), MeetingState.getInstance()
                        .getSelfUserId() + 7, TextureState.getInstance().getUdpEnabled(), callbackNew);
        getConnection().enqueue(request);
        return request;
    }

    /**
     * 断开远程音视频服务器。<br>
     * <b>注意：</b>实现中设置一个callbakc，请忽略它
     * 
     */
    public RequestTask disconnect(final ResultCallback callback) {
        RequestTask request = null;
        // Without an encoder there is nothing to log out: state is reset, success is reported at
        // once and the returned task is null. callback is invoked without a check on both paths,
        // so it must not be null.
        if (connection == null) {
            state.reset();
            callback.onResult(true, 0, null);
        } else {
            // Asks the encoder to cancel queued tasks other than LogoutTask ones before the logout
            // is added.
            connection.cancelAllExcept(LogoutTask.class);
            ResultCallback callbackNew = new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object object) {
                    // Reset and release happen before the caller's callback, so when that callback
                    // runs, state has been reset and connection is null.
                    state.reset();
                    releaseConnection();
                    callback.onResult(success, errorCode, object);
                }
            };
            request = new LogoutTask(callbackNew);
            connection.enqueue(request);
        }
        return request;
    }

    /**
     * 服务器操作的回调:
     */
    private Handler serverHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Missing Bundle keys read as 0, so a message without an event value is handled as a
            // connection change with param1 0, which only logs a disconnect.
            int value = msg.getData().getInt("event");
            int param1 = msg.getData().getInt("param1");
            int param2 = msg.getData().getInt("param2");
            int param3 = msg.getData().getInt("param3");
            int param4 = msg.getData().getInt("param4");
            LogUtils.logPrefixIss(String.format(
                    "收到服务器回调：value:%d, param1:%d, param2:%d, param3:%d, param4:%d", value,
                    param1, param2, param3, param4));
            switch (value) {
            // 连接状态变化
                case 0: {
                    boolean result = (param1 == 1);
                    if (result) {
                        LogUtils.logPrefixIss("媒体服务器已连接上");
                        // This return and the one in the exit branch below both skip the dispatch
                        // at the end, so listeners see no connect event for a session that is
                        // already gone.
                        if (connection == null) {
                            LogUtils.logPrefixIss("这个命令回调前用户就退出了，connect == null");
                            return;
                        }
                        // From here on, sendData, sendDataIfConnected and setUdpDisabled accept work.
                        state.setCapturing(true);
                        // Previewing is false here when the session was ended while the login was
                        // pending. The encoder is then logged out at once and capturing is turned
                        // back off.
                        if (!state.getPreviewing()) {
                            LogUtils.logPrefixIss("媒体连接成功时已退出");
                            disconnect(new ResultCallback() {
                                @Override
                                public void onResult(boolean success, int errorCode, Object object) {
                                    LogUtils.logPrefixIss("媒体连接成功时已退出:callback");
                                }
                            });
                            state.setCapturing(false);
                            return;
                        }
                        // Runs once per connect: it broadcasts the own ID plus 7, enters watch
                        // mode and refreshes the layout.
                        if (!state.getFocused()) {
                            ConferenceController.getInstance().setVideoBroadcast(
                                    MeetingState.getInstance().getSelfUserId() + 7, 1, false);
                            MeetingState.getInstance().enterWatchMode();
                            ConferenceController.getInstance().refreshLayoutAndNotify();
                            state.setFocused(true);// 请求过1次
                        }
                    } else {
                        LogUtils.logPrefixIss("媒体服务器已断开连接");
                    }
                }
                    break;
                case 1:
                    state.setFlashOn(true);
                    break;
                case 2:
                    state.setFlashOn(false);
                    break;
                default:
                    break;
            }
            // Every event that does not return early, unknown values included, is passed to
            // dispatch with its four parameters.
            dispatch(msg, value, param1, param2, param3, param4);
        };
    };

    /**
     * @param data
     *            data
     * @param size
     *            size
     * @param channelCount
     *            channelCount
     * @param bitDepth
     *            bitDepth
     * @param volume
     *            volume
     */
    public void sendData(byte[] data, int size, int channelCount, int bitDepth, int volume) {
        // Frames are dropped silently until event 0 sets capturing, and whenever no encoder
        // exists.
        if (!state.getCapturing() || connection == null) {
            return;
        }
        // An empty pool also drops the frame without error. The audio-style arguments go into
        // image fields: size into width and scaled width, channelCount into height and scaled
        // height, bitDepth into orientation, and volume into preview format.
        CaptureDataBean frame = CaptureDataBean.obtainFromPool4();
        if (frame != null) {
            frame.setData(data);
            frame.setWidth(size);
            frame.setHeight(channelCount);
            frame.setScaledWidth(size);
            frame.setScaledHeight(channelCount);
            frame.setOrientation(bitDepth);
            frame.setPreviewFormat(volume);
            frame.setColorFormat(CameraSettings.getInstance().getColorFormat());
            frame.setMode(-2);
            frame.setFrontCameraReverse(false);
            sendCaptureFrame(frame);
        }
    }

    /**
     * @param frame
     *            frame
     */
    private void sendCaptureFrame(CaptureDataBean frame) {
        // On success the frame goes back to the pool. On failure only the pool count is lowered,
        // so that frame is not reused.
        ResultCallback<CaptureDataBean> callback = new ResultCallback<CaptureDataBean>() {
            @Override
            public void onResult(boolean success, int errorCode, CaptureDataBean data) {
                if (success) {
                    CaptureDataBean.recycleToPool4(data);
                } else {
                    CaptureDataBean.decrementPool4Count();
                }
            }
        };
        // 发送音视频数据
        EncodeFrameTask encodeTask = new ShareVideoEncoder.EncodeFrameTask(frame, callback);
        connection.enqueue(encodeTask);
    }

    /**
     * 开启/禁用UDP
     * 
     * @param flag
     */
    public void setUdpDisabled(boolean disabled) {
        // Queues only while capturing. true is sent as char 1 and false as char 0.
        if (state.getCapturing()) {
            DisableUdpTask disableUdpTask = new DisableUdpTask(disabled ? (char) 1 : (char) 0);
            connection.enqueue(disableUdpTask);
        }
    }

    /**
     * 发送一帧捕捉的数据，如果当前未连接则不发送。<br>
     * 
     * @param create
     *            池中没有可用帧时是否新建一帧
     * @return 在状态激活下，返回true。
     */
    public boolean sendDataIfConnected(byte[] data, int size, int channelCount, int bitDepth, final boolean create) {
        // Returns false when not capturing, when no encoder exists, or when the pool is empty and
        // create is false. Otherwise the frame is queued and true is returned without waiting for
        // the send.
        if (state.getCapturing() && connection != null) {
            CaptureDataBean frame = CaptureDataBean.obtainFromPool4();
            if (frame == null) {
                if (!create) {
                    return false;
                }
                frame = new CaptureDataBean();
            }
            frame.setData(data);
            frame.setWidth(size);
            frame.setHeight(channelCount);
            frame.setScaledWidth(size);
            frame.setScaledHeight(channelCount);
            // Unlike sendData, this path leaves orientation and preview format untouched; bitDepth
            // is passed to the task instead.
            frame.setColorFormat(CameraSettings.getInstance().getColorFormat());
            frame.setMode(-2);
            frame.setFrontCameraReverse(false);

            ResultCallback<CaptureDataBean> callback = new ResultCallback<CaptureDataBean>() {
                @Override
                public void onResult(boolean success, int errorCode, CaptureDataBean data) {
                    // The frame is recycled on success only when create is false; a failure lowers
                    // the pool count in either case.
                    if (success) {
                        if (!create) {
                            CaptureDataBean.recycleToPool4(data);
                        }
                    } else {
                        CaptureDataBean.decrementPool4Count();
                    }
                }
            };
            SendFrameTask task = new ShareVideoEncoder.SendFrameTask(frame, bitDepth, create, callback);
            connection.enqueue(task);
            return true;
        }
        return false;
    }
}
