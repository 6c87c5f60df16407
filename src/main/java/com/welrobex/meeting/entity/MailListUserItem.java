/*
 * Wraps a UserInfoBean as a titled list item whose title comes from the display name, and matches
 * that item against a search keyword.
 */
package com.welrobex.meeting.entity;

import android.text.TextUtils;

import com.welrobex.meeting.util.TextUtil;
import com.jalvavik.view.titlelistview.TitleItem;

public class MailListUserItem extends TitleItem {

  private UserInfoBean userInfo;

  public MailListUserItem() {
  }

  public MailListUserItem(UserInfoBean userInfo) {
    this.userInfo = userInfo;
    // The title is computed once here; a later setUserInfo call does not recompute it.
    setTitle(TextUtil.getFirstLetter(getName()));
  }

  public UserInfoBean getUserInfo() {
    return userInfo;
  }

  public void setUserInfo(UserInfoBean userInfo) {
    this.userInfo = userInfo;
  }

  public String getName() {
    return userInfo != null ? userInfo.getDisplayName() : "";
  }

  public boolean fuzzyQuery(String keyword) {
    return fuzzyQuery(keyword, false);
  }

  public boolean fuzzyQuery(String keyword, boolean isContainsPhone) {
    String name = "";
    String phoneNumber = "";
    if (userInfo != null) {
      if (userInfo.getDisplayName() != null) {
        name = userInfo.getDisplayName();
      }
      if (userInfo.getUserPhone() != null) {
        phoneNumber = userInfo.getUserPhone();
      }
    }
    // Matches when the title equals the keyword ignoring case, or the name contains it
    // case-sensitively (name "abc" matches "b" but not "B"), or, when phones are included, the
    // phone equals it exactly. A null name or phone becomes an empty string first.
    return (getTitle().equalsIgnoreCase(keyword))
        || (name.contains(keyword))
        || (isContainsPhone && TextUtils.equals(phoneNumber, keyword));
  }
}
