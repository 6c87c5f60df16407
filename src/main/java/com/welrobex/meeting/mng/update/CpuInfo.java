/*
 * Works out a coarse ABI label and a space-separated feature string once, in the constructor, from
 * one text blob. On x86 builds the blob is just "Intel"; otherwise it is the start of
 * /proc/cpuinfo. Both getters then return these stored values.
 */
package com.welrobex.meeting.mng.update;

import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CpuInfo {

    private String abi = null;
    private String features = "";

    /**
     * The ABI checks run in order and the first match wins, so text containing both ARMv7 and
     * Intel gives armv7. The feature checks are independent: text containing vfpv3 also contains
     * vfp, so features becomes " vfpv3 vfp".
     */
    public CpuInfo() {
        String cpuInfo = readCpuInfo();
        if (cpuInfo.contains("ARMv5")) {
            abi = "armv5";
        } else if (cpuInfo.contains("ARMv6")) {
            abi = "armv6";
        } else if (cpuInfo.contains("ARMv7")) {
            abi = "armv7";
        } else if (cpuInfo.contains("Intel")) {
            abi = "x86";
        } else {
            abi = "unknown";
        }

        if (cpuInfo.contains("neon")) {
            features += " neon";
        }//if-contains-neon
        if (cpuInfo.contains("vfpv3")) {
            features += " vfpv3";
        }//check-vfpv3
        if (cpuInfo.contains("vfp")) {
            features += " vfp";
        }//checkvfp
        if (cpuInfo.contains("sse2")) {
            features += " sse2";
        }//check-sse2
    }

    public String getAbi() {
        return abi;
    }

    public String getFeatures() {
        return features;
    }

    /**
     * A single read of at most 1024 bytes means only the start of the file is inspected. An
     * IOException gives an empty string, which leads to abi "unknown" and no features.
     */
    private String readCpuInfo() {
        String result = "";
        String CPU_ABI = Build.CPU_ABI;
        if ( CPU_ABI.equalsIgnoreCase("x86") ) {//check-if-x86
            result = "Intel";
        } else {
            try {
                byte[] buffer = new byte[1024];
                // 是以只读方式访问/proc/cpuinfo
                RandomAccessFile randomAccessFile = new RandomAccessFile("/proc/cpuinfo", "r");
                try {
                    randomAccessFile.read(buffer);
                } finally {
                    randomAccessFile.close();
                }
                // Buffer bytes the read did not fill stay zero, so the text is cut at the first
                // NUL character to drop them.
                result = new String(buffer);
                // 截掉第一个空字符之后的内容
                int index = result.indexOf(0);
                if (index != -1) {
                    result = result.substring(0, index);
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

}
