/*
 * Supplies a device identifier through a static IDeviceInfo that the static block sets to return
 * NetInfo.getMac().
 */
package com.rensabex;

public class DeviceInfo {

    private static IDeviceInfo deviceInfo;

    static {
        deviceInfo = new IDeviceInfo() {
            @Override
            public String getDeviceInfo() {
                return NetInfo.getMac();
            }
        };
    }

    public DeviceInfo() {
    }

    /**
     * Forwards to that provider on every call, so nothing is cached here.
     */
    public static String getDeviceInfo() {
        return deviceInfo.getDeviceInfo();
    }

    public interface IDeviceInfo {
        String getDeviceInfo();
    }
}
