/*
 * Wraps a ContactsBean as a TitleListItem for a contacts list and adds an integer state that
 * starts at STATE_NULL.
 */
package com.welrobex.meeting.entity;

import com.jalvavik.contacts.ContactsBean;
import com.jalvavik.view.titlelistview.TitleListItem;

/**
 * 通讯录item
 */
@Deprecated
public class ContactsItem extends TitleListItem {
    public static final int STATE_NULL = 0;
    public static final int STATE_IN_DEPT = 1;      //部门成员
    public static final int STATE_ERROR = 2;        //表明此用户信息有误
    /**
     * Only the three constants above are defined, but setState accepts any int without checking
     * it.
     */
    private int state = STATE_NULL;
    private ContactsBean contactsBean;

    public ContactsItem() {
    }

    public ContactsItem(ContactsBean contactsBean) {
        this.contactsBean = contactsBean;
    }

    public ContactsBean getContactsBean() {
        return contactsBean;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
