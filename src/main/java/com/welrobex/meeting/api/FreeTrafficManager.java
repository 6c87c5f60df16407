/*
 * Decides whether free-traffic mode should be on for the logged-in user's phone, and switches it
 * on or off through ConferenceController. A switch-on needs several conditions to pass: the
 * organisation right fetched by checkSystemFreeTraffic, the network and operator types, the stored
 * server being in a resource list, and a known user. When they pass, node addresses are fetched
 * (cached per phone in PayloadManager) and probed one by one. The first node that answers is
 * enabled, and the phone, node and a ready flag are recorded. A data-usage query then drives tips
 * and dialogs, some of which can be silenced per phone through PrefsStore keys. A network listener
 * repeats the decision on connectivity changes.
 */
package com.welrobex.meeting.api;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.listener.ResultCallback;
import com.welrobex.meeting.entity.NodesBean;
import com.welrobex.meeting.entity.PayloadListBean;
import com.welrobex.meeting.entity.PrivacyBean;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.manager.NetworkManager;
import com.welrobex.meeting.session.PayloadManager;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.base.LoadingView;
import com.welrobex.meeting.ui.common.dialog.TipsDialog;
import com.welrobex.meeting.ui.common.dialog.TipsWithCheckBoxDialog;
import com.welrobex.meeting.util.NetworkInfoUtil;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.ConvertUtils;
import com.jalvavik.view.ScreenSizedDialog;

import java.util.List;

/**
 * 免流量模块
 *
 */

public class FreeTrafficManager extends BaseController {
    private static volatile FreeTrafficManager instance;
    private PayloadManager freeTrafficStore;
    /**
     * Registered only when the have_free_traffic resource is true. It ignores the first
     * notification it receives and reacts to every later one.
     */
    private NetworkManager.NetworkListener netStateListener = new NetworkManager.NetworkListener() {
        boolean firstChange = true;

        @Override
        public void onNetStateChange(boolean isConnected, int networkType) {
            if (firstChange) {
                firstChange = false;
                return;
            }

            LogUtils.info("onNetStateChange, isOn:" + isConnected);

            Activity topActivity = AppManager.getInstance().getTopActivity();
            if (topActivity == null) {
                return;
            }

            // A LoadingView on top only gets showLoading2, and no free-traffic work is started for
            // it.
            if (topActivity instanceof LoadingView) {
                ((LoadingView) topActivity).showLoading2();
            } else if (canOpenFreeTraffic(systemFreeTraffic, null)) {
                if (SessionManager.getInstance().getUserInfo() != null) {
                    String phone = SessionManager.getInstance().getUserInfo().getUserPhone();
                    if (!TextUtils.isEmpty(phone)) {
                        // reCheck is false here, so openFreeTraffic does nothing more than call
                        // back when the store is already ready.
                        openFreeTraffic(phone, false, topActivity, new Callback() {
                            @Override
                            public void onResult(Object o) {

                            }
                        });
                    }
                }
            } else if (freeTrafficStore.isReady()) {
                disableFreeTraffic();
            }
        }
    };
    /**
     * Set once the flow status has been shown, so later usage checks show it again only when
     * forced.
     */
    private boolean flowTipsShown = false;
    /**
     * True while a queryOrganRights call is in flight; it makes checkSystemFreeTraffic answer from
     * the cache instead of sending another query.
     */
    private boolean requesting = false;
    /**
     * Null until the first non-null rights response. After that it is true for any flag other than
     * "0".
     */
    private Boolean systemFreeTraffic;

    private static synchronized void initInstance() {
        if (instance == null) {
            instance = new FreeTrafficManager();
        }
    }

    public static FreeTrafficManager getInstance() {
        if (instance == null) {
            initInstance();
        }
        return instance;
    }

    private FreeTrafficManager() {
        freeTrafficStore = PayloadManager.getInstance();
        if (getContext().getResources().getBoolean(R.bool.have_free_traffic)) {
            NetworkManager.getInstance().addListener(netStateListener);
        }
    }

    /**
     * Enable free traffic
     *
     * @param phoneNumber which is going to open free traffic
     * @param node        server address that managed by the system
     * @return true if the free traffic binding succeeded
     */
    public boolean enableFreeTraffic(String phoneNumber, String node) {
        LogUtils.logPrefixIw("\u5f00\u542f\u514d\u6d41\u529f\u80fd, phone:" + phoneNumber + ", node:" + node);
        // The store is changed only when the controller reports success. The phone becomes the
        // selected id, the node the pending id, and ready is set. Other methods use isReady to
        // decide whether to disable or skip work.
        boolean flag = ConferenceController.getInstance().enableWoAgent(phoneNumber, node);
        if (flag) {
            freeTrafficStore.setSelectedId(phoneNumber);
            freeTrafficStore.setPendingId(node);
            freeTrafficStore.setReady(true);
        }

        return flag;
    }

    public void disableFreeTraffic() {
        ConferenceController.getInstance().disableWoAgent();
        // The store is reset after the agent is disabled, clearing the ready flag together with
        // the saved phone and node.
        freeTrafficStore.reset();
    }

    public boolean isUsingUnicom() {
        // Both comparisons must hold: network type equal to 0 and operator type equal to 1.
        return NetworkInfoUtil.getNetworkType(getContext()) == 0 &&
                NetworkInfoUtil.getOperatorType(getContext()) == 1;
    }

    public boolean isInWhiteList2() {
        String server = PrefsStore.getInstance().getServer();
        boolean flag = false;
        // An empty or null server returns false without reading the resource array.
        if (TextUtils.isEmpty(server)) {
            return flag;
        }

        String[] whiteList = getContext().getResources().getStringArray(R.array.wo_white_list);

        // Needs an exact, case-sensitive match of the stored server against one entry of
        // wo_white_list.
        for (String item : whiteList) {
            if (TextUtils.equals(server, item)) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Reports through ResultCallback codes. A null node list gives -9000, an empty list gives
     * 50100, and otherwise nodes are probed from index 0. A successful probe followed by a
     * successful enable gives (true, 0); a failed enable gives 50101; a failed probe chain gives
     * 50100.
     */
    public void checkFreeTrafficOpened(final String phone, final ResultCallback callback) {
        LogUtils.logPrefixIw("checkOpenFreeTraffic, phone:" + phone);
        fetchNodes(phone, new Callback<List<String>>() {
            @Override
            public void onResult(List<String> response) {
                if (response == null) {
                    callback.onResult(false, -9000, null);
                } else if (response.size() == 0) {
                    callback.onResult(false, 50100, null);
                } else {
                    tryConnectNode(phone, response, 0, new ResultCallback<String>() {
                        @Override
                        public void onResult(boolean success, int errorCode, String userData) {
                            if (success) {
                                if (enableFreeTraffic(phone, userData)) {
                                    callback.onResult(true, 0, null);
                                } else {
                                    callback.onResult(false, 50101, null);
                                }
                            } else {
                                // Disabling here clears any earlier ready state, so a phone with
                                // no reachable node does not keep stale settings.
                                disableFreeTraffic();
                                callback.onResult(false, 50100, null);
                            }
                        }
                    });
                }
            }
        });
    }

    public void fetchNodes(final String phone, final Callback<List<String>> callback) {
        // A cached non-empty list is returned at once, without a network call. A missing or empty
        // cached list triggers a new query.
        List<String> list = freeTrafficStore.getListByKey(phone);
        if (list != null && list.size() > 0) {
            callback.onResult(list);
        } else {
            FreeTrafficApi.getInstance().queryServiceNodes(phone, new Callback<NodesBean>() {
                @Override
                public void onResult(NodesBean response) {
                    if (response != null) {
                        // The node list is cached under the phone before being handed on, even
                        // when it is empty or null.
                        freeTrafficStore.putList(phone, response.getNodes());
                        callback.onResult(response.getNodes());
                    } else {
                        callback.onResult(null);
                    }
                }
            });
        }
    }

    public void tryConnectNode(final String phone, final List<String> nodes, final int index, final ResultCallback<String> callback) {
        // Recursive walk over nodes. Running past the end gives -65792, which also covers an empty
        // list at index 0.
        if (index >= nodes.size()) {
            callback.onResult(false, -65792, null);
            return;
        }
        final String node = nodes.get(index);
        String[] addrSplited = node.split(":");
        // Each node must split into exactly two parts on ":". A host with extra colons, or a port
        // that is not an integer, ends the whole walk with -65808; it does not move on to the next
        // node.
        if (addrSplited.length != 2) {
            callback.onResult(false, -65808, null);
            return;
        }
        String realAddr = addrSplited[0];
        int port;
        try {
            port = Integer.parseInt(addrSplited[1]);
        } catch (Exception exp) {
            callback.onResult(false, -65808, null);
            return;
        }
        // Probes against the stored server with fixed values: port 8875 and timeout 1.
        String mnAddr = PrefsStore.getInstance().getServer();
        int mnPort = 8875;
        int timeout = 1;
        ConferenceController.getInstance().testWoSocket(realAddr, port, phone, mnAddr, mnPort, timeout, new ResultCallback() {
            @Override
            public void onResult(boolean success, int errorCode, Object userData) {
                if (success) {
                    // The node string goes back as userData; checkFreeTrafficOpened passes it to
                    // enableFreeTraffic as the node.
                    callback.onResult(success, errorCode, node);
                } else {
                    // Only -65600 and -65537 move on to the next node. For example, with nodes
                    // ["hostA:80", "hostB:81"], a -65600 from hostA probes hostB. Any other
                    // failure code ends the walk at once with that code.
                    switch (errorCode) {
                        case -65600:
                        case -65537:
                            // try the next node
                            tryConnectNode(phone, nodes, index + 1, callback);
                            break;
                        default:
                            callback.onResult(success, errorCode, null);
                            break;
                    }
                }
            }
        });

    }

    private void checkPhoneApplyFreeTraffic(final String phone, final Activity targetActivity, final boolean forceShowFreeTrafficFlow) {
        LogUtils.logPrefixIw("checkPhoneApplyFreeTraffic, phone:" + phone);
        FreeTrafficApi.getInstance().queryDataUsage(phone, new Callback<PayloadListBean>() {
            @Override
            public void onResult(final PayloadListBean response) {
                // A non-null response is stored as the payload. If its payload list is null or
                // empty, the not-applied tip is shown and the flow status is skipped.
                if (response != null) {
                    freeTrafficStore.setPayload(response);
                    if (response.getPayload() == null || response.getPayload().size() == 0) {
                        showNoOpenFreeTrafficTips(targetActivity, phone);
                        return;
                    }
                }

                // A null response also reaches here and makes showFlowStatus show the link-failure
                // message.
                if (!flowTipsShown || forceShowFreeTrafficFlow) {
                    flowTipsShown = true;
                    showFlowStatus(phone, response, forceShowFreeTrafficFlow, targetActivity);
                }
            }
        });
    }

    private String flowRunOutKey(String phoneNumber) {
        return "dont_tips_flow_run_out_" + phoneNumber;
    }

    private boolean isFlowRunOutTipsDismissed(String phoneNumber) {
        // Stored value 1 means the user ticked the checkbox on the run-out dialog for this phone;
        // any other value, or no value, counts as not dismissed.
        return 1 == PrefsStore.getInstance().getIntOrDefault(flowRunOutKey(phoneNumber), 0);
    }

    private void showFlowStatus(final String phone, PayloadListBean payloadListBean, boolean forceShowFreeTrafficFlow, Activity targetActivity) {
        if (payloadListBean == null) {
            showMessageRes(R.string.free_traffic_link_fail);
        } else {
            PayloadListBean.PayloadBean lastBean = payloadListBean.getLastPayload();
            // Status "1" shows the run-out tip. It appears as a dialog only when the check is not
            // forced, an activity is given and the phone has not dismissed it. A forced check or a
            // null activity gives a plain message instead.
            if ("1".equals(lastBean.getStatus())) {
                if (!forceShowFreeTrafficFlow && targetActivity != null) {
                    if (!isFlowRunOutTipsDismissed(phone)) {
                        TipsWithCheckBoxDialog dialog = new TipsWithCheckBoxDialog(
                                targetActivity,
                                null,
                                getString(R.string.free_traffic_flow_run_out_tips),
                                null,
                                null);

                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // record value only when checkbox is checked
                                TipsWithCheckBoxDialog toast = (TipsWithCheckBoxDialog) dialog;
                                // Closing without the checkbox ticked records nothing, so the
                                // dialog appears again on the next unforced check.
                                if (toast.getCheckBox().isChecked()) {
                                    PrefsStore.getInstance().putInt(flowRunOutKey(phone), 1);
                                }
                            }
                        });

                        // setCancelable(false) stops the back key from dismissing the dialog.
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else {
                    showMessageRes(R.string.free_traffic_flow_run_out_tips);
                }
            } else if (!"2".equals(lastBean.getStatus()) && "0".equals(lastBean.getStatus())) {
                double usedFlow = ConvertUtils.parseNumber(lastBean.getFlowUse());
                double totalFlow = ConvertUtils.parseNumber(lastBean.getQuantity());
                // Example: quantity 10000 and used 8500 leave 1500, which is below 2048, so the
                // low-balance message is shown.
                if (totalFlow - usedFlow < 2048) {
                    showMessageRes(R.string.free_traffic_less_than_2g);
                }
            }
        }
    }

    private void showNoOpenFreeTrafficTips(Activity targetActivity, String phone) {
        LogUtils.logPrefixIw("showNoOpenFreeTrafficTips, phone:" + phone);
        final String key = "dont_tips_open_free_traffic_" + phone;
        // Stays silent once the dont_tips_open_free_traffic key for this phone has been set to 1.
        if (PrefsStore.getInstance().getIntOrDefault(key, 0) == 0) {
            // A dialog is used only when the given activity is the current one. Otherwise a plain
            // message is shown, and the message path never sets the key.
            if (targetActivity == null || AppManager.getInstance().getCurrentActivity() != targetActivity) {
                showMessage(getContext().getString(R.string.phone_not_applt_free_traffic_tips, phone));
            } else {
                LogUtils.logPrefixIw("showNoOpenFreeTrafficTips, show dialog");
                new TipsDialog(targetActivity, getContext().getString(R.string.phone_not_applt_free_traffic_tips, phone), getString(R.string.dont_tips), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // record
                        PrefsStore.getInstance().putInt(key, 1);
                    }
                }, getString(R.string.next_time), null).show();
            }
        }
    }

    public void checkSystemFreeTraffic(final boolean forced, final Callback<Boolean> callback) {
        if (requesting) {
            // The answer sent here can be null if no response has yet arrived.
            callback.onResult(systemFreeTraffic);
        } else {
            // When not forced and a value is cached, the caller gets the cached value immediately.
            // The query is still sent to refresh the cache, and its answer is not passed on.
            // Example: forced false and cached true give onResult(true) now and a silent refresh
            // later.
            final boolean cached = !forced && systemFreeTraffic != null;

            if (cached) {
                callback.onResult(systemFreeTraffic);
            }
            requesting = true;

            MeetingApi.getInstance().queryOrganRights(new Callback<PrivacyBean>() {
                @Override
                public void onResult(PrivacyBean response) {
                    // The flag is cleared before the result is handled. A null response keeps the
                    // previous cached value, so an uncached caller then receives whatever was
                    // there, possibly null.
                    requesting = false;
                    if (response != null) {
                        systemFreeTraffic = !"0".equals(response.getIsFreeTraf());
                    }

                    if (!cached) {
                        callback.onResult(systemFreeTraffic);
                    }
                }
            });

        }
    }

    public void checkOpenFreeTraffic(boolean forced, final Activity activity, final boolean checkActivity, final Callback callback) {
        checkOpenFreeTrafficAndRecheck(forced, activity, checkActivity, false, callback);
    }

    /**
     * Every path ends with exactly one callback call. It comes either from this method with null
     * or, when openFreeTraffic runs, from openFreeTraffic.
     */
    public void checkOpenFreeTrafficAndRecheck(boolean forced, final Activity activity, final boolean checkActivity, final boolean reCheckFreeTraffic, final Callback callback) {
        LogUtils.logPrefixIw("checkOpenFreeTraffic, update:" + forced + ", activity:" + activity + ", checkActivity:" + checkActivity + ", reCheck:" + reCheckFreeTraffic);
        // With the feature turned off in resources, nothing is queried and the callback gets null.
        if (!getContext().getResources().getBoolean(R.bool.have_free_traffic)) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }
        checkSystemFreeTraffic(forced, new Callback<Boolean>() {
            @Override
            public void onResult(Boolean response) {
                if (response != null) {
                    // The activity is compared with the top activity only when checkActivity is
                    // true.
                    if (canOpenFreeTraffic(response, checkActivity ? activity : null)) {

                        // getUserInfo was checked non-null by canOpenFreeTraffic just before,
                        // which is why it is dereferenced directly.
                        final String phone = SessionManager.getInstance().getUserInfo().getUserPhone();

                        // deal with previous free traffic
                        if (freeTrafficStore.isReady() && TextUtils.isEmpty(phone)) {
                            disableFreeTraffic();
                        }

                        // A LoadingView gets showMessage2 with the phone and then falls through to
                        // the null callback. A non-empty phone goes to openFreeTraffic, which
                        // calls the callback itself, so the return prevents a second call.
                        if (activity instanceof LoadingView) {
                            ((LoadingView) activity).showMessage2(phone);
                        } else if (!TextUtils.isEmpty(phone)) {
                            openFreeTraffic(phone, reCheckFreeTraffic, activity, callback);
                            return;
                        }
                    } else {
                        // When the conditions fail, the stored payload is cleared, and an enabled
                        // mode is switched off if ready.
                        freeTrafficStore.setPayload((PayloadListBean) null);

                        if (freeTrafficStore.isReady()) {
                            disableFreeTraffic();
                        }
                    }
                } else {
                    freeTrafficStore.setPayload((PayloadListBean) null);
                }

                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });
    }

    private boolean canOpenFreeTraffic(Boolean systemFreeTraf, Activity activity) {
        LogUtils.logPrefixIw("checkDoOpenFreeTraffic, systemFreeTraf:" + systemFreeTraf + ", activity:" + activity +
                ", isUseUnicom():" + isUsingUnicom() + ", isInWhiteList():" + isInWhiteList2() + ", userInfoBean:" + SessionManager.getInstance().getUserInfo());
        // A null systemFreeTraf counts as allowed, and a null activity skips the top-activity
        // test. The user, network and whitelist checks are always required.
        return (systemFreeTraf == null || systemFreeTraf) && (activity == null || activity == AppManager.getInstance().getTopActivity()) && SessionManager.getInstance().getUserInfo() != null && isUsingUnicom() && isInWhiteList2();
    }

    public void openFreeTraffic(final String phone, final boolean reCheckFreeTraffic, final Activity activity, final Callback callback) {
        // Re-checks when asked or when the store is not ready. Otherwise it only calls back with
        // null.
        if (reCheckFreeTraffic || !freeTrafficStore.isReady()) {
            checkFreeTrafficOpened(phone, new ResultCallback() {
                @Override
                public void onResult(boolean success, int errorCode, Object userData) {
                    if (success) {
                        // The opened tip is shown only on a first opening, not on a re-check.
                        if (!reCheckFreeTraffic) {
                            showOpenedFreeTrafficTips(phone, activity);
                        }
                    } else {
                        LogUtils.info("openFreeTraffic, false, code:" + errorCode);
                    }
                    // Runs whether or not the check succeeded, forcing the flow status when this
                    // was a re-check. The callback follows immediately and does not wait for the
                    // usage query.
                    checkPhoneApplyFreeTraffic(phone, activity, reCheckFreeTraffic);
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onResult(null);
            }
        }
    }

    private void showOpenedFreeTrafficTips(String phone, Activity activity) {
        // A fresh opening clears the earlier dismissal of the run-out tip, so that tip can appear
        // again for this phone.
        if (isFlowRunOutTipsDismissed(phone)) {
            // clear last flow run out tips state
            PrefsStore.getInstance().remove(flowRunOutKey(phone));
        }
        final String key = "show_opened_free_traffic_tips_" + phone;
        // The success dialog appears only the first time for each phone, and not while the
        // activity is finishing. Every other time a short message is shown instead.
        if (PrefsStore.getInstance().getIntOrDefault(key, 0) == 0 && !activity.isFinishing()) {
            // The key is written before the dialog is shown, so it counts as seen even if showing
            // fails.
            PrefsStore.getInstance().putInt(key, 1);
            final ScreenSizedDialog dialog = new ScreenSizedDialog(activity, R.layout.dialog_open_free_traffic_success);
            dialog.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            showMessageRes(R.string.free_traffic_is_open);
        }
    }
}
