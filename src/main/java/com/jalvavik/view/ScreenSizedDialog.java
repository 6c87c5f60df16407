package com.jalvavik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.welrobex.meeting.R;
import com.jalvavik.display.DensityUtil;

/**
 * Custom dialog showing a given layout
 *
 */
public class ScreenSizedDialog extends Dialog {

    private int layoutId;

    /**
     * Constructor
     *
     * @param context
     * @param layout_id The id of the content view to be displayed in the dialog.
     */
    public ScreenSizedDialog(Context context, int layout_id) {
        this(context, layout_id, R.style.CustomProgressDialog);
    }

    /**
     * Constructor
     *
     * @param context
     * @param layout_id The id of the content view to be displayed in the dialog.
     * @param theme
     */
    public ScreenSizedDialog(Context context, int layout_id, int theme) {
        super(context, theme);
        layoutId = layout_id;
        setLayout();
    }

    /**
     * Set layout
     */
    private void setLayout() {
        setContentView(layoutId);
    }

    /**
     * set window width
     *
     * @param context
     */
    public void setWidthFromScreen(Context context) {
        // Changes the params object in place without setAttributes, unlike fillScreen, so call it
        // before show() for the width to apply.
        getWindow().getAttributes().width = DensityUtil.getInstance(context).getScreenWidth();
    }


    /**
     * set window height
     * @param context
     */
    public void setHeightFromScreen(Context context) {
        // Same rule as setWidthFromScreen: the height is written in place, so set it before the
        // dialog is shown.
        getWindow().getAttributes().height = DensityUtil.getInstance(context).getScreenHeight();
    }

    /**
     * 填充全屏
     */
    public void fillScreen(){
        Window win = getWindow();
        // Decor padding is zeroed first, otherwise the theme background's padding leaves a margin
        // even with FILL_PARENT.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lps = win.getAttributes();
        lps.width = WindowManager.LayoutParams.FILL_PARENT;
        lps.height = WindowManager.LayoutParams.FILL_PARENT;
        // setAttributes pushes the params to the window, so this also works on a dialog that is
        // already showing.
        win.setAttributes(lps);
    }

}
