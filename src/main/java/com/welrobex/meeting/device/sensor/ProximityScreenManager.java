/*
 * Blanks the screen while something is close to the proximity sensor, by holding a
 * PROXIMITY_SCREEN_OFF_WAKE_LOCK. setEnabled(true) registers the listener, and each reading then
 * acquires or releases the lock. setEnabled(false) releases the lock and unregisters. release is
 * the final teardown: it nulls wakeLock and powerManager, so setEnabled and the lock helpers must
 * not be called after it.
 */
package com.welrobex.meeting.device.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

/** 根据距离传感器开关屏幕。 */

public class ProximityScreenManager {
    /**
     * Used as the wake lock's tag.
     */
    private static final String TAG = "NearCloseScreenMng";
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Any reading below the sensor's maximum range counts as near. Otherwise the lock is released.
            if (event.values[0] < event.sensor.getMaximumRange()) {// 距离小于最大量程时,开启电源锁,使屏幕不亮
                acquireWakeLock();
            } else {
                releaseWakeLock();
            }
        }
    };

    /**
     * 获取设备上的距离传感器、电源管家。
     *
     * @param context 上下文
     */
    public ProximityScreenManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY); // 距离传感器
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);// 电源管家
        // Created once here and reused across enable and disable cycles until release.
        wakeLock = powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
    }

    /** 注销传感器监听，并释放所有资源。 */
    public void release() {
        sensorManager.unregisterListener(sensorListener);
        // Released only if held, since releasing an unheld lock would be unbalanced.
        if (wakeLock.isHeld())
            wakeLock.release(); // 释放电源
        wakeLock = null;
        powerManager = null;
    }

    /**
     * enable or disable ProximityScreenManager
     *
     * @param enable true to enable, false to disable
     */
    public void setEnabled(boolean enable) {
        if (enable) {
            // Registers with the same listener each time, so readings after a disable and
            // re-enable go through the same acquire and release path.
            sensorManager.registerListener(sensorListener, proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            // Released before unregistering so the screen is not left off once no more readings
            // will arrive.
            releaseWakeLock();
            // 注销监听器
            sensorManager.unregisterListener(sensorListener);
        }
    }

    // 设置电源锁
    private void acquireWakeLock() {
        // Wake locks are reference-counted by default, so the isHeld checks keep a run of near
        // readings from stacking acquires that a single far reading could not undo.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    // 电源解锁
    private void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
