/*
 * Runs a foreground service that keeps a small draggable overlay toolbar above other apps during
 * screen sharing, and can grow that overlay to full screen for drawing marks. A bound client
 * drives it through LocalBinder, whose show and hide calls add or remove one cached view with the
 * WindowManager. A single touch listener on the toolbar buttons moves the window on drags and
 * passes short taps to the click listener. That listener sends local broadcasts or switches
 * between toolbar and mark mode. Position is kept both in pixels and as fractions of the free
 * screen area, so it can be rebuilt after rotation or a mode change. Pen width and colour are read
 * from and written to the shared DocumentState singleton.
 */
package com.welrobex.meeting.device.screen;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welrobex.meeting.R;
import com.welrobex.meeting.connect.error2.PenColor;
import com.welrobex.meeting.manager.AppManager;
import com.welrobex.meeting.session.DocumentState;
import com.welrobex.meeting.ui.common.adapter.MarkColorRecyclerAdapter;
import com.welrobex.meeting.ui.common.adapter.OnPositionChangedListener;
import com.welrobex.meeting.ui.meetzhong2019.Meet2019Activity;
import com.welrobex.meeting.view.draw.ScreenShareMarkView;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.floatwindow.FloatWindowPermission;

/**
 * 屏幕共享和批注悬浮窗
 */
public class ScreenShareService extends Service {

    /**
     * Used as both the notification channel id and its visible name on Android O and later.
     */
    private static final String CHANNEL_ID = "hw_screen_share";

    /**
     * Created lazily by getLayoutParams and then shared by show, expand and position updates, so
     * every updateViewLayout call edits this same object.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.i("ScreenShareService:onCreate");
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Collapsed toolbar size and drag threshold are converted from dp to pixels once here;
        // dragging and rate positioning clamp against these fixed sizes even in mark mode.
        floatWidth = DensityUtil.dip2px(getApplicationContext(), 260.0F);
        floatHeight = DensityUtil.dip2px(getApplicationContext(), 50.0F);
        touchSlop = DensityUtil.dip2px(getApplicationContext(), 20.0F);
        // The service enters the foreground at creation, before any window is shown, so it stays
        // running while the user is in the shared app.
        showForegroundNotification();
    }

    /**
     * Each bind returns a new LocalBinder, but all of them act on the same service instance and
     * its single overlay view.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i("ScreenShareService:onBind");
        LocalBinder localBinder = new LocalBinder();
        return localBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the persistent notification required by startForeground; tapping it reopens whichever
     * activity was current when the service was created.
     */
    private void showForegroundNotification() {
        Notification.Builder builder;
        // Notification channels exist only from Android O on, so the channel is registered there
        // and the builder is bound to its id; older versions use the plain builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.enableLights(false);
            channel.setSound(null, null);
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.screen_share_tips_1));
        // With no current activity the notification is still shown, but tapping it does nothing.
        Activity currentActivity = AppManager.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            Intent notificationIntent = new Intent(this, currentActivity.getClass());
            // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP reuses
            // the activity if it is already on top instead of stacking a new copy.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, notificationIntent, 0);
            builder.setContentIntent(pendingIntent);
        }
        Notification notification = builder.build();
        // Notification id 1 stays fixed, so a later update or removal must use the same id.
        startForeground(1, notification);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i("ScreenShareService:onDestroy");
        // Removes the overlay if it is attached; the view would otherwise stay on screen after the
        // service is gone.
        hideFloatWindow();
    }

    /**
     * Creates the overlay parameters on first use only. The values set here are the defaults for
     * the collapsed toolbar; setExpanded and updateViewPos change size and x/y later.
     */
    private WindowManager.LayoutParams getLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            // From Android O on, apps may only add overlays of TYPE_APPLICATION_OVERLAY; older
            // versions use TYPE_PHONE. On P and later the window may also extend into a display
            // cutout on the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            }
            // NOT_TOUCH_MODAL lets touches outside the overlay reach the app behind it, and
            // NOT_FOCUSABLE keeps key focus and the keyboard with that app.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Top-left gravity makes layoutParams.x and y plain pixel offsets from the screen
            // corner, which is what posX and posY hold.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        }
        return layoutParams;
    }

    /**
     * Gives a bound client direct calls into this service; both methods only forward to the
     * private show and hide routines.
     */
    public class LocalBinder extends Binder {

        public void showWindow() {
            showFloatWindow();
        }

        public void hideWindow() {
            hideFloatWindow();
        }

    }

    /**
     * True while floatView is added to the WindowManager; it guards against adding the view twice
     * or removing a view that is not attached.
     */
    private boolean attached;
    private int floatWidth;
    private int floatHeight;
    private int posX;
    private int posY;
    private int touchSlop;
    /**
     * Fractions of the free area (screen size minus toolbar size) where the toolbar sits: 0.5
     * centres it across and 0.95 places it near the bottom. With a free width of 300 px, an xRate
     * of 0.5 gives posX 150.
     */
    private double xRate = 0.5;
    private double yRate = 0.95;
    /**
     * Watches the overlay's layout and repositions the toolbar from the stored rates whenever the
     * reported screen size differs from the last one seen.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        // Both start at zero, so the first layout pass after the view is attached always counts as
        // a size change and places the toolbar.
        private int lastWidth;
        private int lastHeight;

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            LogUtils.info("onLayoutChange");
            // DensityUtil.refresh is called before the screen size is read here.
            DensityUtil.refresh();
            DensityUtil densityUtil = DensityUtil.getInstance(getApplicationContext());
            int sw = densityUtil.getScreenWidth();
            int sh = densityUtil.getScreenHeight();
            // 屏幕尺寸变化（如旋转）时按比例重新定位
            if (lastWidth != sw || lastHeight != sh) {
                // Clearing touching makes the touch listener ignore the rest of a gesture that
                // began before the size change, so old drag deltas are not applied to the new
                // screen.
                touching = false;
                updatePosByRate();

                lastWidth = sw;
                lastHeight = sh;
            }
        }
    };

    /**
     * The buttons have no click listeners of their own: the touch listener calls this on a short
     * tap, and the colour mask calls it as a normal click listener. The case is picked by view id,
     * and ids with no case do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back and end are only announced through local broadcasts with Meet2019Activity's
            // action strings; this service takes no other action on them.
            switch (view.getId()) {
                case R.id.btnBack:
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent(Meet2019Activity.BACK_APP_ACTION));
                    break;
                case R.id.btnMark:
                    markMode = true;
                    setExpanded(true);
                    updateOperationUi();
                    break;
                case R.id.ivMarkPenP:
                    // Pen and eraser are told apart only by width: 12 selects the pen and 14 the
                    // eraser, and updateOperationUi uses the same two numbers to highlight the
                    // matching icon.
                    DocumentState.getInstance().setPenWidth(12);
                    updateOperationUi();
                    break;
                case R.id.ivMarkColorP:
                    // Opening the colour chooser hides the mark toolbar, because updateOperationUi
                    // shows showMarkLayout only while selectColorLayout is not visible.
                    selectColorLayout.setVisibility(View.VISIBLE);
                    updateOperationUi();
                    break;
                case R.id.ivMarkEraserP:
                    DocumentState.getInstance().setPenWidth(14);
                    updateOperationUi();
                    break;
                case R.id.ivMarkExitP:
                    markMode = false;
                    setExpanded(false);
                    updateOperationUi();
                    break;
                case R.id.btnEnd:
                    LocalBroadcastManager.getInstance(getApplicationContext())
                            .sendBroadcast(new Intent(Meet2019Activity.END_SCREEN_SHARE_ACTION));
                    break;
                case R.id.selectColorMaskP:
                    selectColorLayout.setVisibility(View.GONE);
                    updateOperationUi();
                    break;
            }
        }
    };

    /**
     * Stores the tapped colour from the adapter as the shared pen style, closes the chooser, and
     * refreshes the toolbar so the colour icon shows the new choice.
     */
    private OnPositionChangedListener colorSelectListener = new OnPositionChangedListener() {
        @Override
        public void onPositionChanged(int position) {
            DocumentState.getInstance().setPenStyle(colorAdapter.getItem(position));
            selectColorLayout.setVisibility(View.GONE);
            updateOperationUi();
        }
    };

    /**
     * Shared between the touch and layout listeners; while it is false, every event except
     * ACTION_DOWN is left unconsumed.
     */
    private boolean touching = false;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private int downRawX;
        private int downRawY;
        private int startPosX;
        private int startPosY;
        private long downTime;
        private boolean dragging;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            boolean consumed = true;
            // A gesture is followed only from its own ACTION_DOWN, or while touching is still set
            // from an earlier one.
            if (event.getAction() == MotionEvent.ACTION_DOWN || touching) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touching = true;
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();
                        startPosX = posX;
                        startPosY = posY;
                        downTime = System.currentTimeMillis();
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        int moveY = (int) event.getRawY();
                        int dx = moveX - downRawX;
                        int dy = moveY - downRawY;
                        if (!dragging) {
                            // Once the finger has moved further than touchSlop from the down
                            // point, dragging stays true for the rest of the gesture. With a 20 px
                            // slop, a move of dx 12 and dy 16 is exactly 20 and does not count.
                            dragging = Math.sqrt(dx * dx + dy * dy) > touchSlop;
                        }
                        DensityUtil densityUtil = DensityUtil.getInstance(getApplicationContext());
                        int sw = densityUtil.getScreenWidth();
                        int sh = densityUtil.getScreenHeight();
                        // The toolbar may move anywhere that keeps its collapsed size on screen;
                        // positions are clamped to zero at the low end and to these limits at the
                        // high end.
                        int maxX = sw - floatWidth;
                        int maxY = sh - floatHeight;
                        posX = Math.max(0, dx + startPosX);
                        posY = Math.max(0, dy + startPosY);
                        if (posX > maxX) {
                            posX = maxX;
                        }
                        if (posY > maxY) {
                            posY = maxY;
                        }
                        // The rates are stored along with the pixel position so a later rotation
                        // can place the toolbar proportionally. With maxX 300 and posX 300, xRate
                        // becomes 1.0 and the toolbar stays against the right edge at any width.
                        xRate = (double) posX / maxX;
                        yRate = (double) posY / maxY;
                        updateViewPos();
                        break;
                    case MotionEvent.ACTION_UP:
                        // 短按且未拖动时视为点击
                        long duration = System.currentTimeMillis() - downTime;
                        // A tap shorter than 500 ms without dragging is delivered to the click
                        // listener with the touched view, so a drag that ends on a button does not
                        // trigger it.
                        if (duration < 500 && !dragging) {
                            clickListener.onClick(view);
                        }
                        break;
                    default:
                        // Returning false for other actions, such as a cancel, lets the view
                        // handle them itself.
                        consumed = false;
                        break;
                }
            }
            return consumed;
        }
    };

    /**
     * Adds the overlay only while Meet2019Activity itself (not a subclass) is the current activity
     * and the overlay permission has been granted; otherwise the call returns without effect.
     */
    private void showFloatWindow() {
        Activity currentActivity = AppManager.getInstance().getCurrentActivity();
        if (currentActivity == null || currentActivity.getClass() != Meet2019Activity.class) {
            return;
        }
        // updateOperationUi needs the views that createFloatView sets, so it runs only after the
        // view has been added.
        if (!attached && FloatWindowPermission.hasOverlayPermission(getApplicationContext())) {
            windowManager.addView(createFloatView(), getLayoutParams());
            updateOperationUi();
            attached = true;
        }
    }

    /**
     * The view is removed but kept in floatView, so the next show reuses it with its listeners and
     * mark mode unchanged.
     */
    private void hideFloatWindow() {
        if (attached && floatView != null) {
            windowManager.removeView(floatView);
            attached = false;
        }
    }

    /**
     * Mark mode makes the overlay fill the screen so the mark view can be drawn on; collapsing
     * restores wrap-content size. This does nothing before the view and its parameters exist.
     */
    private void setExpanded(boolean expanded) {
        if (floatView != null && layoutParams != null) {
            layoutParams.width = expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }

    private View floatView;
    private boolean markMode;
    private View operationView;
    private ScreenShareMarkView markView;
    private View showMarkLayout;
    private View penView;
    private View eraserView;
    private ImageView colorView;
    private View selectColorLayout;
    private View selectColorContainer;
    private RecyclerView colorRecycler;
    private MarkColorRecyclerAdapter colorAdapter;

    /**
     * Inflates and wires the overlay on the first call only; later calls return the same view.
     */
    private View createFloatView() {
        if (floatView == null) {
            floatView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_screen_share_floating_window, null);
            operationView = floatView.findViewById(R.id.llOperation);
            markView = floatView.findViewById(R.id.shareMarkView);
            showMarkLayout = floatView.findViewById(R.id.llShowMarkP);
            penView = floatView.findViewById(R.id.ivMarkPenP);
            eraserView = floatView.findViewById(R.id.ivMarkEraserP);
            colorView = floatView.findViewById(R.id.ivMarkColorP);
            selectColorLayout = floatView.findViewById(R.id.flSelectColorP);
            selectColorContainer = floatView.findViewById(R.id.flSelectColorRV);
            colorRecycler = floatView.findViewById(R.id.rvSelectColorP);

            colorAdapter = new MarkColorRecyclerAdapter(getApplicationContext());
            // The colour list is filled once, in the order of DocumentState.markerStyles, and
            // adapter positions map to those entries.
            for (PenColor penColor : DocumentState.markerStyles) {
                colorAdapter.addItem(penColor);
            }
            colorAdapter.setListener(colorSelectListener);
            colorRecycler.setAdapter(colorAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(linearLayoutManager);
            selectColorLayout.setVisibility(View.GONE);
            View selectColorMask = floatView.findViewById(R.id.selectColorMaskP);
            selectColorMask.setOnClickListener(clickListener);

            // The layout listener is added before the view is attached, so the first layout after
            // addView places the toolbar.
            floatView.addOnLayoutChangeListener(layoutChangeListener);
            // Every toolbar element shares one touch listener, so each can start a drag and a tap
            // on any of them reaches clickListener.
            operationView.setOnTouchListener(touchListener);
            showMarkLayout.setOnTouchListener(touchListener);
            selectColorContainer.setOnTouchListener(touchListener);
            floatView.findViewById(R.id.btnMark).setOnTouchListener(touchListener);
            floatView.findViewById(R.id.btnBack).setOnTouchListener(touchListener);
            floatView.findViewById(R.id.btnEnd).setOnTouchListener(touchListener);
            penView.setOnTouchListener(touchListener);
            eraserView.setOnTouchListener(touchListener);
            colorView.setOnTouchListener(touchListener);
            floatView.findViewById(R.id.ivMarkExitP).setOnTouchListener(touchListener);
        }
        return floatView;
    }

    /**
     * Shows either the collapsed toolbar or the mark view with its tools, based on markMode, then
     * repositions, because the mark-mode and toolbar-mode positions are applied differently.
     */
    private void updateOperationUi() {
        DocumentState docState = DocumentState.getInstance();
        if (markMode) {
            operationView.setVisibility(View.GONE);
            markView.setVisibility(View.VISIBLE);
            // The mark toolbar and the colour chooser are never shown together.
            showMarkLayout.setVisibility(selectColorLayout.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
            int penWidth = docState.getPenWidth();
            // The colour icon shows the resource of the current pen style.
            penView.setSelected(penWidth == 12);
            eraserView.setSelected(penWidth == 14);
            colorView.setImageResource(docState.getPenStyle().getIconResId());
        } else {
            operationView.setVisibility(View.VISIBLE);
            markView.setVisibility(View.GONE);
            showMarkLayout.setVisibility(View.GONE);
        }
        // The position is rebuilt from the stored rates, not reused from posX and posY, so a mode
        // change lands at the same relative place.
        updatePosByRate();
    }

    /**
     * Turns the stored rates into pixel positions for the current screen. With a 1080 px wide
     * screen and a 780 px toolbar, xRate 0.5 gives posX (1080 - 780) * 0.5 = 150.
     */
    private void updatePosByRate() {
        DensityUtil.refresh();
        if (floatView != null && layoutParams != null) {
            LogUtils.info("updateViewPosByRate");
            DensityUtil densityUtil = DensityUtil.getInstance(getApplicationContext());
            int sw = densityUtil.getScreenWidth();
            int sh = densityUtil.getScreenHeight();
            posX = (int) ((sw - floatWidth) * xRate);
            posY = (int) ((sh - floatHeight) * yRate);
            LogUtils.info("sw:" + sw + ", sh:" + sh + ", posX:" + posX + ", posY:" + posY);
            updateViewPos();
        }
    }

    /**
     * Applies posX and posY in one of two ways. In toolbar mode it moves the window itself. In
     * mark mode the window stays pinned at 0,0 and the mark and colour toolbars are translated
     * inside it.
     */
    private void updateViewPos() {
        if (floatView != null && layoutParams != null) {
            LogUtils.info("updateViewPos");
            if (markMode) {
                // 批注模式下窗口铺满屏幕，改为平移工具栏
                if (layoutParams.x != 0 || layoutParams.y != 0) {
                    // The reset to 0,0 is sent only when needed, so repeated updates during a drag
                    // do not relayout the full-screen window.
                    layoutParams.x = 0;
                    layoutParams.y = 0;
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
                if (showMarkLayout != null) {
                    showMarkLayout.setTranslationX(posX);
                    showMarkLayout.setTranslationY(posY);
                }
                if (selectColorContainer != null) {
                    selectColorContainer.setTranslationX(posX);
                    selectColorContainer.setTranslationY(posY);
                }
            } else {
                // The window layout is updated only when the position actually changed, which
                // avoids a WindowManager call on every unchanged move.
                if (layoutParams.x != posX || layoutParams.y != posY) {
                    layoutParams.x = posX;
                    layoutParams.y = posY;
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
            }
        }
    }

}
