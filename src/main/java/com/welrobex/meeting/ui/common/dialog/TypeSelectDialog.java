package com.welrobex.meeting.ui.common.dialog;

import android.content.Context;

/**
 * The top-right popup menu (TopRightTypeListDialog) under the name the menus of the meeting,
 * conference and vote screens use; its items may carry icons.
 */
public class TypeSelectDialog extends TopRightTypeListDialog {

    public TypeSelectDialog(Context context) {
        super(context);
    }

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        setOnTypeSelectListener(listener);
    }

    public interface OnTypeSelectedListener extends TopRightTypeSelectListener {
    }
}
