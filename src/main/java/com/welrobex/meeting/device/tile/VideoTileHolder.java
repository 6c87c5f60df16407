/*
 * Keeps the views of one video tile together with per-tile state, for code elsewhere that lays out
 * and renders the tile. The constructor looks up the video container, texture view, name label,
 * and scale and speak icons by id, and gives the root view full-size FrameLayout parameters. The
 * photo and wait icons are looked up lazily on first access. Apart from setUserInfo and
 * setWaiting, each setter only stores its value. Fields such as layout mode, gravity, scale type,
 * zoom and tile size therefore take effect only where other code reads them.
 */
package com.welrobex.meeting.device.tile;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.UserInfoBean;
import com.rensabex.UserInfo;

/**
 * <p>通用视频瓦片布局</p>
 */
public class VideoTileHolder {

    private View rootView;
    private FrameLayout videoContainer;
    private TextureView textureView;
    private TextView nameView;
    /**
     * Two user records are kept side by side; bindUser sets only userInfo, and userInfoBean
     * changes only through its own setter.
     */
    private UserInfo userInfo;
    private UserInfoBean userInfoBean;

    /**
     * 瓦片类型
     */
    private byte type;
    /**
     * 选中状态
     */
    private boolean selected = false;

    private ImageView photoView;

    private boolean muted;

    /**
     * 用户状态
     */
    private short status;

    private ImageView waitView;

    /**
     * These defaults (layout mode 0, centred gravity, scale type 1, not fitted, zero tile size)
     * are not applied to any view by this class.
     */
    private int layoutMode = 0;
    private int gravity = Gravity.CENTER;
    private int scaleType = 1;
    private boolean fitted = false;
    private int tileWidth;
    private int tileHeight;

    /**
     * Only stored here; it is not attached to textureView by this class.
     */
    private TextureView.SurfaceTextureListener surfaceListener;

    private float zoom = 1.0f;

    private View overlayView;

    /**
     * Any id missing from rootView's layout leaves the matching field null; the getters then
     * return null.
     */
    public VideoTileHolder(View rootView, byte type) {
        this.rootView = rootView;
        this.videoContainer = (FrameLayout) this.rootView.findViewById(R.id.flVideo);
        this.textureView = (TextureView) this.rootView.findViewById(R.id.textureView);
        this.nameView = (TextView) this.rootView.findViewById(R.id.tvUserName);
        // The root view is forced to fill its parent, replacing any layout parameters it had.
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.rootView.setLayoutParams(params);
        this.type = type;
        // These three views are found eagerly, unlike the photo and wait icons, and their setters
        // can replace them later.
        this.scaleCloseView = this.rootView.findViewById(R.id.ivScaleClose);
        this.scaleOpenView = this.rootView.findViewById(R.id.ivScaleOpen);
        this.speakView = this.rootView.findViewById(R.id.ivSpaek);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Same as bindUser with a view update, so a null user is ignored here too.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.bindUser(userInfo, true);
    }

    /**
     * Passing updateView as false records the user without touching the name label.
     */
    public void bindUser(UserInfo userInfo, boolean updateView) {
        // A null user leaves the previous user and label unchanged rather than clearing them.
        if (userInfo != null) {
            this.userInfo = userInfo;
            if (updateView && this.nameView != null) {
                this.nameView.setText(userInfo.getName());
            }
        }
    }

    public View getRootView() {
        return rootView;
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public byte getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private View scaleCloseView;
    private View scaleOpenView;

    public View getScaleCloseView() {
        return scaleCloseView;
    }

    public void setScaleCloseView(View scaleCloseView) {
        this.scaleCloseView = scaleCloseView;
    }

    public View getScaleOpenView() {
        return scaleOpenView;
    }

    public void setScaleOpenView(View scaleOpenView) {
        this.scaleOpenView = scaleOpenView;
    }

    private View speakView;

    public View getSpeakView() {
        return speakView;
    }

    public void setSpeakView(View speakView) {
        this.speakView = speakView;
    }

    public UserInfoBean getUserInfoBean() {
        return userInfoBean;
    }

    public void setUserInfoBean(UserInfoBean userInfoBean) {
        this.userInfoBean = userInfoBean;
    }

    /**
     * The first call does the findViewById lookup and caches the result; later calls return the
     * cached view.
     */
    public ImageView getPhotoView() {
        if (photoView == null) {
            photoView = (ImageView) rootView.findViewById(R.id.ivPhoto);
        }
        return photoView;
    }

    public short getStatus() {
        return status;
    }

    public void setStatus(short status) {
        this.status = status;
    }

    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_0 = 0;

    public ImageView getWaitView() {
        if (waitView == null) {
            waitView = (ImageView) rootView.findViewById(R.id.ivWait);
        }
        return waitView;
    }

    /**
     * Changes visibility and starts or stops the wait animation only when the state actually
     * changes. Repeated calls with the same value do not restart the animation.
     */
    public void setWaiting(boolean waiting) {
        ImageView view = getWaitView();
        if (view != null) {
            if (waiting) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                    Drawable d = view.getDrawable();
                    // Only an AnimationDrawable is started or stopped; any other drawable is just
                    // shown or hidden.
                    if (d instanceof AnimationDrawable) {
                        ((AnimationDrawable) d).start();
                    }
                }
            } else {
                if (view.getVisibility() != View.GONE) {
                    view.setVisibility(View.GONE);
                    Drawable d = view.getDrawable();
                    if (d instanceof AnimationDrawable) {
                        ((AnimationDrawable) d).stop();
                    }
                }
            }
        }
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public TextureView.SurfaceTextureListener getSurfaceListener() {
        return surfaceListener;
    }

    public void setSurfaceListener(TextureView.SurfaceTextureListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    public View getOverlayView() {
        return overlayView;
    }

    public void setOverlayView(View overlayView) {
        this.overlayView = overlayView;
    }

    public int getScaleType() {
        return scaleType;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public boolean isFitted() {
        return fitted;
    }

    public void setFitted(boolean fitted) {
        this.fitted = fitted;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public void setTileWidth(int tileWidth) {
        this.tileWidth = tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }

    public void setTileHeight(int tileHeight) {
        this.tileHeight = tileHeight;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

}
