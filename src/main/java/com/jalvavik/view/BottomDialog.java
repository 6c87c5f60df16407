package com.jalvavik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.welrobex.meeting.R;
import com.jalvavik.display.DensityUtil;

/**
 * 自定义从底部显示出来的dialog
 *
 */
public class BottomDialog extends Dialog {

    private int layoutId;

    /**
     * Constructor
     * @param context
     * @param layout_id The id of the content view
     */
    public BottomDialog(Context context, int layout_id) {
        this(context, layout_id, R.style.CustomButtonDialog);
    }

    /**
     * Constructor
     * @param context
     * @param layout_id The id of the content view to be displayed in the dialog.
     * @param theme
     */
    public BottomDialog(Context context, int layout_id, int theme) {
        super(context, theme);
        layoutId = layout_id;
        setupWindow(context);
    }

    private void setupWindow(Context context) {
        // layoutId must already be assigned here, which is why the constructor stores it before
        // calling this method.
        setContentView(layoutId);
        getWindow().setGravity(Gravity.BOTTOM);
        // The window is made as wide as the screen in pixels, so the bottom-anchored dialog spans
        // edge to edge.
        getWindow().getAttributes().width = DensityUtil.getInstance(context).getScreenWidth();
    }
}
