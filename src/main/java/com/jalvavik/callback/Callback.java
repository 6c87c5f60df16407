/*
 * Single-method callback that delivers one result of type T.
 */
package com.jalvavik.callback;

public interface Callback<T> {
    void onResult(T result);
}
