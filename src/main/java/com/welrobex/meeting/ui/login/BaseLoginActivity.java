package com.welrobex.meeting.ui.login;

import com.control.conferenceMng.IMServerInfo;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.ConferenceController;
import com.welrobex.meeting.api.ImManager;
import com.welrobex.meeting.connect.error.ErrorMessages;
import com.welrobex.meeting.connect.listener.CancelKeyListener;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.ConfListBean;
import com.welrobex.meeting.session.ContactState;
import com.welrobex.meeting.ui.base.BaseActivity;

/**
 * Base of the screens that sign in to the conference server: the conference list request by
 * account or by conference number, the app sign-in that keeps the account, and the IM sign-in.
 */
public class BaseLoginActivity extends BaseActivity {

    /**
     * A login screen may follow a logout, which drops the controller, so it is created again
     * here before any sign-in request.
     */
    protected void initLoginBase() {
        ConferenceController.getInstance();
    }

    public void startLogin(String userName, String pwd, int confId, String server, int mode, ResultCallback<ConfListBean> callback) {
        startLogin(userName, pwd, confId, server, mode, true, callback);
    }

    /**
     * Signs in to one conference (confId 0: every conference of the account) and hands back its
     * list, leaving the kept list as it is. encodePwd is false when the password arrives encoded.
     */
    public void startLogin(String userName, String pwd, int confId, String server, int mode, boolean encodePwd, ResultCallback<ConfListBean> callback) {
        requestConfList(userName, pwd, confId, server, mode, encodePwd, false, callback);
    }

    public void startLoginAsync(String userName, String pwd, int confId, String server, int mode, ResultCallback callback) {
        startLoginAsync(userName, pwd, confId, server, mode, true, callback);
    }

    /**
     * Signs in to the app without a web root: the conferences are kept and, when saveInfo is set,
     * the sign-in is kept for the next start and its IM server is asked for before the callback
     * runs (home shows the contacts only with one). A failure is shown here.
     */
    public void startLoginAsync(final String userName, final String pwd, final int confId, String server, final int mode,
                                final boolean saveInfo, final ResultCallback callback) {
        requestConfList(userName, pwd, confId, server, mode, true, true, new ResultCallback<ConfListBean>() {
            @Override
            public void onResult(final boolean success, final int errorCode, final ConfListBean data) {
                if (!success || data == null) {
                    showToast(ErrorMessages.getErrorMessage(getApplicationContext(), errorCode));
                    callback.onResult(false, errorCode, data);
                    return;
                }
                if (!saveInfo) {
                    callback.onResult(true, errorCode, data);
                    return;
                }
                PrefsStore store = PrefsStore.getInstance();
                store.saveLoginInfo(data.getAddress(), userName, pwd, confId, mode);
                store.setAutoLogin(true);
                showLoadingData(R.string.is_login_im_ing);
                connectImServer(new ResultCallback() {
                    @Override
                    public void onResult(boolean imSuccess, int imCode, Object imData) {
                        hideLoading();
                        callback.onResult(true, errorCode, data);
                    }
                });
            }
        });
    }

    private void requestConfList(String userName, String pwd, int confId, String server, int mode, boolean encodePwd,
                                 boolean keepList, final ResultCallback<ConfListBean> callback) {
        CancelKeyListener cancelKeyListener = new CancelKeyListener();
        showLoadingData(R.string.is_login_ing, cancelKeyListener);
        cancelKeyListener.setRequest(ConferenceController.getInstance().requestConfList(userName, pwd, confId, server, mode,
                encodePwd, keepList, new ResultCallback<ConfListBean>() {
                    @Override
                    public void onResult(boolean success, int errorCode, ConfListBean data) {
                        hideLoading();
                        callback.onResult(success, errorCode, data);
                    }
                }));
    }

    /**
     * Asks the conference server for the IM server of the kept account, keeps it, and signs in to
     * it with the kept name and password. The callback gets the IM result.
     */
    protected void connectImServer(final ResultCallback callback) {
        final PrefsStore store = PrefsStore.getInstance();
        ConferenceController.getInstance().requestImServerInfo(store.getUserName(), store.getUserPwd(), store.getServer(),
                new ResultCallback<IMServerInfo>() {
                    @Override
                    public void onResult(boolean success, int errorCode, IMServerInfo info) {
                        if (!success || info == null) {
                            callback.onResult(false, errorCode, null);
                            return;
                        }
                        ContactState.getInstance().setImLinkNeeded(true);
                        store.saveImServer(info.ServerIP, info.ServerPort);
                        ImManager.getInstance().login(store.getUserName(), store.getUserPwd(), info.ServerIP, info.ServerPort,
                                new ResultCallback() {
                                    @Override
                                    public void onResult(boolean imSuccess, int imCode, Object data) {
                                        // These codes mean the IM server is wrong, so it is not kept.
                                        if (imCode == 163840 || imCode == 16777219) {
                                            store.saveImServer("", 0);
                                        }
                                        callback.onResult(imSuccess, imCode, data);
                                    }
                                });
                    }
                });
    }
}
