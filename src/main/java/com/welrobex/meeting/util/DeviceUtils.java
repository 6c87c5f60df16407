/*
 * Static helpers that probe the device and runtime: vendor and ROM detection from
 * Build.MANUFACTURER and /system/build.prop, cache paths and free space, UTF-16 byte encoding with
 * a table-driven 64-bit CRC, network type, foreground state, permission checks, a JSON device
 * identity and a locale tag. The CRC table is filled once in a static initializer and shared by
 * computeCrc64, which getStringCrc feeds through stringToBytes. getDeviceInfoJson calls
 * checkPermission before it reads the telephony id. Several lookups catch their own exceptions and
 * return a fallback ("", -1, false or null) instead of throwing.
 */
package com.welrobex.meeting.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

public class DeviceUtils {

    /** 小米 */
    public final static String MIUI_SYSTEM = "sys_miui";

    /** 华为 */
    public final static String EMUI_SYSTEM = "sys_emui";

    /** 魅族 */
    public final static String FLYME_SYSTEM = "sys_flyme";


    /**
     * True when the manufacturer is Huawei in any letter case, or, failing that, when getRomType
     * reports EMUI. The fallback rereads build.prop on every call.
     */
    public static boolean isHuawei() {
        boolean huaweiDevice = "huawei".equalsIgnoreCase(Build.MANUFACTURER);
        if (!huaweiDevice) { // ROM 判断
            String romType = getRomType();
            huaweiDevice = (!TextUtil.isBlank(romType) && EMUI_SYSTEM.equals(romType));
        }

        return huaweiDevice;
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Decided only from build.prop properties, not from the manufacturer, so it is false whenever
     * the file can't be read.
     */
    public static boolean isMiui() {
        String romType = getRomType();
        return (!TextUtil.isBlank(romType) && MIUI_SYSTEM.equals(romType));
    }

    /**
     * 通过读取 build.prop 文件，判断获取当前手机系统版本。
     */
    public static String getRomType() {
        // The empty string is the result when the file has neither set of markers or when any
        // IOException occurs. Callers test it with isBlank.
        String romType = "";
        try {
            Properties properties = new Properties();
            // Environment.getRootDirectory() is the system partition, so this reads
            // /system/build.prop.
            FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            try {
                properties.load(in);
            } finally {
                // Closing in finally releases the stream even if load throws; that IOException
                // still reaches the outer catch.
                in.close();
            }

            // read miui version
            String version = properties.getProperty("ro.miui.ui.version.code", null);
            String versionName = properties.getProperty("ro.miui.ui.version.name", null);
            String storage = properties.getProperty("ro.miui.internal.storage", null);
            // Any one MIUI key is enough. MIUI is tested before EMUI, so a file that carries keys
            // of both reports MIUI_SYSTEM.
            if (version != null || versionName != null || storage != null) {
                return MIUI_SYSTEM;
            }

            // read emui version
            String emui1 = properties.getProperty("ro.build.hw_emui_api_level", null);
            String emui2 = properties.getProperty("ro.build.version.emui", null);
            String emui3 = properties.getProperty("ro.confg.hw_systemversion", null);
            if (emui1 != null || emui2 != null || emui3 != null) {
                return EMUI_SYSTEM;
            }
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return romType;
    }

    /**
     * Only builds the path; neither the directory nor the file is created. With external storage
     * mounted the path is <external>/Android/data/<package>/cache/<cacheName>; otherwise it sits
     * under the app's internal cache directory.
     */
    public static File getDiskCacheFile(Context context, String cacheName) {
        // 判断 sdcard 是否可用，如果不可用，则使用磁盘的内存缓存图片地址
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return new File(getExternalCacheDir(context).getPath() + File.separator + cacheName);
        } else {
            return new File(context.getCacheDir().getPath() + File.separator + cacheName);
        }
    }

    /**
     * 得到bitmap占据的字节数
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // Row bytes times height. For example, a 100×50 ARGB_8888 bitmap has 400 row bytes, giving
        // 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 获取系统的缓存地址
     */
    public static File getExternalCacheDir(Context context) {
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    /**
     * 获取 sdcard 缓存大小
     */
    public static long getAvailableSdcardSize(File path) {
        // -1 signals that StatFs failed, for example on a path it can't stat.
        long size = -1;
        // Both counts are held in long variables before they are multiplied. So 1,000,000 free
        // blocks of 4096 bytes give 4,096,000,000 without int overflow.
        try {
            //取得sdcard文件路径
            StatFs statfs = new StatFs(path.getPath());
            //获取单个数据块的大小(Byte)
            long blocSize = statfs.getBlockSize();
            //空闲的数据块的数量
            long availableBlocks = statfs.getAvailableBlocks();
            //返回字节大小值
            size = availableBlocks * blocSize;
        } catch (Exception e) {
            Log.e("BitmapCommonUtils", "获取 sdcard 缓存大小 出错，请查看AndroidManifest.xml 是否添加了sdcard的访问权限");
            ThrowableExtension.printStackTrace(e);
        }

        return size;
    }

    /*---------------------------------------- 分割线 -------------------------------------*/

    public static byte[] stringToBytes(String s) {
        // Two bytes per char, low byte first, which is UTF-16LE without a byte-order mark. For
        // example, "A" (0x0041) becomes {0x41, 0x00}.
        byte[] result = new byte[s.length() * 2];
        int j = 0;
        for (int i = 0, len = s.length(); i < len; ++i) {
            char c = s.charAt(i);
            result[j++] = (byte) (c & 0xFF);
            result[j++] = (byte) (c >> 8);
        }

        return result;
    }

    /**
     *  Returns true if {@code b} starts with all elements of {@code a}.
     */
    public static boolean startsWith(byte[] a, byte[] b) {
        // An empty a matches any b; an a longer than b never matches.
        int len = a.length;
        if(b.length >= len) {
            for(int i = 0; i < len; ++i){
                if(a[i] != b[i]) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Copies {@code original} from {@code start} to {@code end} into a new array;
     * positions past the end of {@code original} stay zero.
     */
    public static byte[] copyOfRange(byte[] original, int start, int end) {
        if (start > end) {
            throw new IllegalArgumentException(start + " > " + end);
        }

        int resultLength = end - start;

        byte[] result = new byte[resultLength];
        // The copy length is capped by what remains in original. For example, original length 4,
        // start 2, end 6 gives a 4-byte result with 2 copied bytes followed by 2 zeros.
        int copyLength = Math.min(original.length - start, resultLength);
        System.arraycopy(original, start, result, 0, copyLength);

        return result;
    }

    /**
     * Same as {@link #stringToBytes(String)}.
     */
    public static byte[] toBytes(String str) {
        return stringToBytes(str);
    }

    /**
     * Lookup table for computeCrc64, filled once by the static block below and indexed by the low
     * byte of the running value.
     */
    private static long[] CRC_TABLE = new long[256];

    private static final long CRC_INIT           = 0xFFFFFFFFFFFFFFFFL;
    private static final long CRC_POLYNOMIAL     = 0x95AC9329AC4BC9B5L;
    static {
        // Each entry comes from shifting the index right eight times and XORing in CRC_POLYNOMIAL
        // whenever the bit shifted out was 1. This is the LSB-first (reflected) table form.
        for (int i = 0; i < 256; i++) {
            long crc = i;
            for (int j = 0; j < 8; j++) {
                boolean b = (crc & 1) == 1;
                // The >> operator copies the sign bit in from the left. The table and computeCrc64
                // both use it, and every stored checksum depends on that choice.
                crc >>= 1;
                if (b) {
                    crc = crc ^ CRC_POLYNOMIAL;
                }
            }

            CRC_TABLE[i] = crc;
        }
    }

    /**
     * Null and empty strings give 0 directly, whereas computeCrc64 on an empty array would return
     * CRC_INIT unchanged.
     */
    public final static long getStringCrc(String str) {
        if (str == null || str.length() == 0) {
            return 0;
        }

        // Hashes the UTF-16LE bytes from stringToBytes, so the value does not depend on any
        // platform charset.
        byte[] bytes = stringToBytes(str);
        return computeCrc64(bytes);
    }

    /**
     * 计算字节流的crc64值
     *
     * @param bytes 待计算的字节流
     * @return 计算结果
     */
    public final static long computeCrc64(byte[] bytes) {
        // No final XOR is applied; the raw register after the last byte is the result.
        long crc = CRC_INIT;
        for (int i = 0, len = bytes.length; i < len; i++) {
            // Only the low 8 bits of crc XOR the byte pick the table slot. The 0xFF mask also
            // removes the sign extension of negative bytes.
            crc = CRC_TABLE[(((int)crc) ^ bytes[i]) & 0xFF] ^ (crc >> 8);
        }

        return crc;
    }

    /*---------------------------------------- 分割线 -------------------------------------*/
    public static final int NETWORK_WIFI = 0x1;
    /**
     * Result codes of getNetworkType. 0 means there is no active network, or its type is neither
     * mobile nor Wi-Fi.
     */
    public static final int NETWORK_MOBILE = 0x2;
    public static final int NETWORK_MOBILE_CMNET = 0x3;

    /**
     * True whenever an active network is reported, without checking whether it is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null);
    }

    /**
     * Return network status
     * @return type of network status, and return 0 when no network.
     */
    public static int getNetworkType(Context context) {
        int type = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null) {
            int status = networkInfo.getType();
            if (status == ConnectivityManager.TYPE_MOBILE) {
                // On mobile the extra info carries the APN name. "cmnet" in any letter case
                // selects NETWORK_MOBILE_CMNET; anything else, including a blank name, stays
                // NETWORK_MOBILE.
                String name = networkInfo.getExtraInfo();
                type = NETWORK_MOBILE;
                if (!TextUtil.isBlank(name)) {
                    if (name.toLowerCase().equals("cmnet")) {
                        type = NETWORK_MOBILE_CMNET;
                    }
                }
            } else if (status == ConnectivityManager.TYPE_WIFI) {
                type = NETWORK_WIFI;
            }
        }

        return type;
    }

    /**
     * 判断当前app是否处于后台状态
     */
    public static boolean isAppInBackground(Context context) {
        // Looks only at the top activity of the most recent task. An empty task list counts as
        // being in the foreground.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName componentName = tasks.get(0).topActivity;
            if (!componentName.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        // From API 23 the runtime grant is checked by calling Context.checkSelfPermission through
        // reflection. Any failure in the lookup or the call yields false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                //反射调用方法
                Class clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                result = rest == PackageManager.PERMISSION_GRANTED;
            } catch (Exception e) {
                result = false;
            }
        } else {
            // Below API 23 permissions are granted at install, so the package manager's answer for
            // this package is used.
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    public static String getDeviceInfoJson(Context context) {
        String json = null;

        // Any exception inside returns null instead of JSON. That includes both MAC address files
        // being missing.
        try {
            JSONObject params = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = null;
            boolean hasPermission = checkPermission(context, Manifest.permission.READ_PHONE_STATE); // 6.0 运行时检测
            if (hasPermission) {
                // Read only when READ_PHONE_STATE is granted. Otherwise deviceId stays null and
                // the fallbacks below apply.
                deviceId = tm.getDeviceId();
            }

            FileReader reader = null;
            BufferedReader bufferedreader = null;
            String line = null;
            try {
                // Tries the Wi-Fi interface first and falls back to eth0. If eth0 is also missing,
                // its FileNotFoundException goes to the outer catch.
                reader = new FileReader("/sys/class/net/wlan0/address");
            } catch (FileNotFoundException ex) {
                reader = new FileReader("/sys/class/net/eth0/address");
            }

            // A read failure is ignored and leaves line null, which then feeds both the mac entry
            // and the first device id fallback.
            try {
                if (reader != null) {
                    bufferedreader = new BufferedReader(reader, 1024);
                    line = bufferedreader.readLine();
                }
            } catch (IOException ex) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                if (bufferedreader != null) {
                    try {
                        bufferedreader.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }

            // Fallback order for device_id: the telephony id, then the MAC line, then
            // Settings.Secure.ANDROID_ID.
            params.put("mac", line);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = line;
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            params.put("device_id", deviceId);
            json = params.toString();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return json;
    }

    public static String getSystemLanguage() {
        String language = "";
        try {
            Locale locale;
            // From API 24 the first entry of the user's locale list is used rather than the
            // process default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            // Language and country joined by a hyphen, for example "zh-CN". An empty country
            // leaves a trailing hyphen, such as "en-".
            language = locale.getLanguage() + "-" + locale.getCountry();
        } catch (Exception e) {
        }

        return language;
    }
}
