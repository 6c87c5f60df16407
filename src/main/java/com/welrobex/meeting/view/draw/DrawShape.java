/*
 * Contract for a drawable shape built from touch events: down, move and up calls set its geometry,
 * and draw renders it on a given canvas.
 */
package com.welrobex.meeting.view.draw;

import android.graphics.Canvas;

public interface DrawShape {
    /**
     * 绘制该对象
     *
     * @param canvas 画布
     */
    void draw(Canvas canvas);

    /**
     * 该对象是否已经绘制好
     */
    boolean isDrawn();

    /**
     * 重置
     */
    void reset();

    /**
     * 处理触屏事件(ACTION_DOWN)
     */
    void onTouchDown(float x, float y);

    /**
     * 处理触屏事件(ACTION_UP)
     */
    void onTouchUp(float x, float y);

    /**
     * 处理触屏事件(ACTION_MOVE)
     */
    void onTouchMove(float x, float y);
}
