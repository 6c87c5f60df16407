package com.jalvavik.view.wheelview;

/**
 * WheelView 的数据。
 */
public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
