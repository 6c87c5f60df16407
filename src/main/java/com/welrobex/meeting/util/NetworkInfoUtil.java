/*
 * Classifies the device's connectivity and SIM. getNetworkType maps the active network to the
 * NETWORK_* constants, and getOperatorType maps the SIM's MCC+MNC string to the OPERATOR_*
 * constants. getSimIccId returns the card id through SubscriptionManager on API 22 and up, or the
 * subscriber id below that. The subscription helpers guard each platform call by SDK level and
 * return -1 or null when it is unavailable.
 */
package com.welrobex.meeting.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * 网络工具类
 */
public class NetworkInfoUtil {

    /**
     * NETWORK_NONE and OPERATOR_UNKNOWN are both -1, so know which method a value came from before
     * comparing it.
     */
    public static final int NETWORK_NONE = -1;

    public static final int NETWORK_MOBILE = 0;

    public static final int NETWORK_WIFI = 1;

    public static final int NETWORK_OTHER = 2;

    public static final int OPERATOR_UNKNOWN = -1;

    public static final int OPERATOR_UNICOM = 1;

    public static final int OPERATOR_MOBILE = 2;

    public static final int OPERATOR_TELECOM = 3;

    /**
     * 获取网络类型
     *
     * @return -1:noNetWork 0:mobileNetWork 1:wifiNetWork 2:otherNetWork
     */
    public static int getNetworkType(Context context) {
        int netType;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which becomes NETWORK_NONE.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            netType = NETWORK_NONE;
        } else {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    netType = NETWORK_MOBILE;
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    netType = NETWORK_WIFI;
                    break;
                // Any other transport, such as ethernet or bluetooth tethering, counts as
                // NETWORK_OTHER.
                default:
                    netType = NETWORK_OTHER;
                    break;
            }
        }
        return netType;
    }

    /**
     * 获取运营商类型
     *
     * @return -1:未知运营商 1:中国联通 2：中国移动 3：中国电信
     */
    @SuppressLint("MissingPermission")
    public static int getOperatorType(Context context) {
        int operatorType;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the SIM's MCC followed by its MNC as one string; each case lists
        // a full code, so a match needs the exact string.
        String operator = telephonyManager.getSimOperator();
        if (operator == null) {
            operatorType = OPERATOR_UNKNOWN;
        } else {
            switch (operator) {
                case "46000":
                case "46002":
                case "46004":
                case "46007":
                case "46008":
                    operatorType = OPERATOR_MOBILE;
                    break;
                case "46001":
                case "46006":
                case "46009":
                    operatorType = OPERATOR_UNICOM;
                    break;
                case "46003":
                case "46005":
                case "46011":
                    operatorType = OPERATOR_TELECOM;
                    break;
                // Any code not listed, including one from a SIM outside MCC 460 or from no SIM at
                // all, gives OPERATOR_UNKNOWN.
                default:
                    operatorType = OPERATOR_UNKNOWN;
                    break;
            }
        }
        return operatorType;
    }

    private static int getDefaultSubId() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getDefaultSubscriptionId exists only from API 24 (N); older levels get -1, the
            // platform's invalid subscription id value.
            return SubscriptionManager.getDefaultSubscriptionId();
        } else {
            return -1;
        }
    }

    // 中国(MCC 460)的SIM卡返回MNC, 否则返回-1
    private static int getSubscriptionMnc(Context context, int subId) {
        int result = -1;
        SubscriptionInfo info = getActiveSubscriptionInfo(context, subId);
        if (info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && info.getMcc() == 460) {
            // getMcc and getMnc return ints, so an MNC written 01 comes back as 1.
            result = info.getMnc();
        }
        return result;
    }

    @SuppressLint("MissingPermission")
    private static SubscriptionInfo getActiveSubscriptionInfo(Context context, int subId) {
        SubscriptionInfo subscriptionInfo = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // SubscriptionManager is absent below API 22, so null is returned there.
            subscriptionInfo = SubscriptionManager.from(context).getActiveSubscriptionInfo(subId);
        }
        return subscriptionInfo;
    }

    @SuppressLint("MissingPermission")
    public static String getSimIccId(Context context) {
        /*iccId ：integrated circuit card identity 即集成电路卡识别码（就是SIM卡卡号）
         *低版本返回IMSI ：international mobile subscriber identity 国际移动用户识别码
         */
        String iccId = "";
        // 22 is LOLLIPOP_MR1, the same gate as getActiveSubscriptionInfo. On API 22 and 23 the id
        // passed is -1 from getDefaultSubId. Below 22 the value is the subscriber id, not the card
        // id.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionInfo subscriptionInfo = getActiveSubscriptionInfo(context, getDefaultSubId());
            // With no active subscription for the id, an empty string is returned.
            iccId = subscriptionInfo != null ? subscriptionInfo.getIccId() : "";
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId may return null, so callers must handle null as well as an empty
            // string.
            iccId = tm.getSubscriberId();
        }
        return iccId;
    }
}
