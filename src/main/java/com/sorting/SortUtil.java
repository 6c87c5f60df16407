package com.sorting;

import android.text.TextUtils;

import com.rensabex.ConferenceInfo;

/**
 * 会议列表排序
 */
public class SortUtil {

    /**
     * Orders conferences by their header letter with "#" last; within one letter by the type of
     * the first character (charType: digit 0, Chinese 2, upper case 3, lower case 4, other -1),
     * then by name. A null name sorts after any other.
     */
    public static int compareConferences(ConferenceInfo lhs, ConferenceInfo rhs) {
        if (!TextUtils.equals(lhs.getHeader(), rhs.getHeader())) {
            if ("#".equals(lhs.getHeader())) {
                return 1;
            }
            if ("#".equals(rhs.getHeader())) {
                return -1;
            }
            return lhs.getHeader().compareTo(rhs.getHeader());
        }
        if (lhs.charType != rhs.charType) {
            return lhs.charType < rhs.charType ? -1 : 1;
        }
        if (lhs.ConfName == null || rhs.ConfName == null) {
            return lhs.ConfName == null ? (rhs.ConfName == null ? 0 : 1) : -1;
        }
        return lhs.ConfName.trim().compareTo(rhs.ConfName.trim());
    }
}
