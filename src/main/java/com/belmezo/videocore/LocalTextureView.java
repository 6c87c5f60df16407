/*
 * A TextureView whose three constructors pass straight through to TextureView and then record
 * getId() in mId, while also fetching the ViewZOrderMng singleton when constructed.
 */
package com.belmezo.videocore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class LocalTextureView extends TextureView {
    private final String TAG = "LocalTextureView";
    private final int STATE_MOVE = 1;
    private final int STATE_STOP = 0;
    private int currentX = 0;
    private int currentY = 0;
    private int previousX = 0;
    private int previousY = 0;
    private int mId;
    private ViewZOrderMng mViewZOrderMng = ViewZOrderMng.getInstance();
    private int mState = STATE_STOP;
    private int mAction;
    private SwitchWnd mSwitchWnd;

    public LocalTextureView(Context context) {
        super(context);
        // getId() is read only once here, so an id set later with setId is not reflected in mId.
        // The AttributeSet constructors already pick up android:id from the layout.
        mId = this.getId();
    }

    public LocalTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mId = this.getId();
    }

    public LocalTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mId = this.getId();
    }
}
