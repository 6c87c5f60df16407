/*
 * Sorts UserInfo lists in place, using one of two orders chosen by an int code. One is the model's
 * own user-name comparison; the other uses sort letters, with display names as the tie-breaker.
 * Exceptions from sorting or comparing are printed and never rethrown.
 */
package com.welrobex.meeting.util;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.rensabex.UserInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserInfoSorter {
  public static final int SORT_BY_USER_NAME = 1;
  public static final int SORT_BY_SORT_LETTERS = 2;

  private static Comparator<UserInfo> USER_NAME_COMPARATOR = new Comparator<UserInfo>() {
    @Override
    public int compare(UserInfo lhs, UserInfo rhs) {
      return lhs.compareUserName(rhs);
    }
  };

  /**
   * Ordinary sort letters come first in ascending order, then null letters, then "#" last. Equal
   * letters fall back to displayName, with null names placed after named ones. For example,
   * letters "B", null, "#", "A" sort as "A", "B", null, "#".
   */
  private static Comparator<UserInfo> SORT_LETTERS_COMPARATOR = new Comparator<UserInfo>() {
    @Override
    public int compare(UserInfo lhs, UserInfo rhs) {
      try {
        String lhsSortLetters = lhs.getSortLetters();
        String rhsSortLetters = rhs.getSortLetters();
        if (TextUtils.equals(lhsSortLetters, rhsSortLetters)) {
          if (lhs.displayName == null && rhs.displayName == null) {
            return 0;
          } else if (lhs.displayName == null) {
            return 1;
          } else if (rhs.displayName == null) {
            return -1;
          }
          return lhs.displayName.compareTo(rhs.displayName);
        }
        // 确保#在最尾部
        if ("#".equals(lhsSortLetters)) {
          return 1;
        }
        if ("#".equals(rhsSortLetters)) {
          return -1;
        }
        if (lhsSortLetters == null) {
          return 1;
        } else if (rhsSortLetters == null) {
          return -1;
        }
        return lhs.getSortLetters().compareTo(rhs.getSortLetters());
      } catch (Exception ex) {
        ThrowableExtension.printStackTrace(ex);
        // Any exception makes the pair compare as equal.
        return 0;
      }
    }
  };

  /**
   * Unknown sortBy codes leave the list untouched. A failing sort, such as on a null list, is only
   * printed.
   */
  public static void sortUserList(List<UserInfo> userList, int sortBy) {
    try {
      if (sortBy == SORT_BY_USER_NAME) {
        Collections.sort(userList, USER_NAME_COMPARATOR);
      } else if (sortBy == SORT_BY_SORT_LETTERS) {
        Collections.sort(userList, SORT_LETTERS_COMPARATOR);
      }
    } catch (Exception ex) {
      ThrowableExtension.printStackTrace(ex);
    }
  }
}
