/*
 * Callback that receives ContactsLoader's contact list, which may be null.
 */
package com.jalvavik.contacts;

import java.util.List;

public interface OnContactsLoadedListener {  
    public void onContactsLoaded(List<ContactsBean> contactsList); 
}
