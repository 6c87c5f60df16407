/*
 * Finds a MAC address for the device. getMac first asks the connectivity service, through the
 * context from App.getAppContext, whether a network is active, and returns null if none is. It
 * then calls getNetworkMap, which walks the network interfaces, formats each hardware address as
 * colon-separated uppercase hex and records it under the interface name in enumeration order.
 * getMac returns the first entry whose name does not contain "dummy", else the first entry, else
 * null.
 */
package com.rensabex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.App;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取网络信息
 */
public class NetInfo {
    /**
     * 取得MAC地址，优先使用名称不含"dummy"的网络设备
     */
    public static String getMac() {
        Context context = App.getAppContext();
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        // With no active network, no interface is inspected, even if interfaces exist.
        if (info == null) {

            return null;
        }
        Map<String, String> macMap = getNetworkMap();
        // getNetworkMap yields null when enumeration returns null or throws; an empty map instead
        // passes both loops without a match and also ends as null.
        if(macMap == null) {
            return null;
        }

        String ret = null;
        if (ret == null) {

            Iterator<String> it = macMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // The key set follows insertion order, so the earliest interface without "dummy"
                // wins: for entries dummy0 then wlan0, wlan0's address is returned.
                if (!key.contains("dummy")) {
                    ret = macMap.get(key);
                    break;
                }
            }

            if (ret == null) {
                //没有取得相应的地址时使用第一个设备
                Iterator<String> it1 = macMap.keySet().iterator();
                if (it1.hasNext()) {
                    ret = macMap.get(it1.next());
                }
            }
        }
        return ret;

    }

    /**
     * 取得网络设备名称与MAC地址的对应表
     *
     * @return 网络设备名称与MAC地址的对应表
     */
    public static Map<String, String> getNetworkMap() {
        // LinkedHashMap keeps interfaces in enumeration order, which getMac's first-match choice
        // relies on.
        Map<String, String> networkMap = new LinkedHashMap<String, String>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null)
                return null;
            StringBuilder strBuffer = new StringBuilder();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkMap.containsKey(networkInterface.getName())) {
                    continue;
                }
                List<InterfaceAddress> interfaceAddres = networkInterface.getInterfaceAddresses();
                for (InterfaceAddress address : interfaceAddres) {
                    InetAddress ia = address.getAddress();
                    // Each address is mapped back to an interface and that interface's hardware
                    // address is read; addresses with no interface or no hardware address add
                    // nothing.
                    NetworkInterface networkA = NetworkInterface.getByInetAddress(ia);
                    if (networkA == null)
                        continue;
                    byte[] macs = networkA.getHardwareAddress();
                    if (macs == null)
                        continue;
                    // The single builder is reused, so it is emptied before each address is
                    // formatted.
                    strBuffer.delete(0, strBuffer.length());
                    for (int i = 0; i < macs.length; i++) {
                        //字节转换为整数
                        int temp = macs[i] & 0xff;
                        // Bytes 0x00, 0x1A, -1 give "00:1A:FF"; the colon is left off after the
                        // last byte.
                        String str = String.format("%02X%s", temp, (i < macs.length - 1) ? ":" : "");
                        strBuffer.append(str);
                    }
                    // An interface with several usable addresses is written once per address, so
                    // its entry ends up holding the value from the last one.
                    networkMap.put(networkInterface.getName(), strBuffer.toString());
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // On any exception the partly filled map is dropped and null is returned.
            networkMap = null;
        }
        return networkMap;
    }

}
