/*
 * Thin static wrappers over the KeyEvent meta-state and Ctrl methods added in API 11.
 * KeyEventCompat's Honeycomb implementation calls them, and it is chosen only when the running SDK
 * is 11 or higher.
 */
package com.jalvavik.view.compat;

import android.view.KeyEvent;

class HoneycombKeyEventHelper
{
    public static int normalizeMetaState(int metaState) {
        return KeyEvent.normalizeMetaState(metaState);
    }

    public static boolean hasModifiers(int metaState, int modifiers)
    {
        return KeyEvent.metaStateHasModifiers(metaState, modifiers);
    }

    public static boolean hasNoModifiers(int metaState)
    {
        return KeyEvent.metaStateHasNoModifiers(metaState);
    }

    public static boolean isCtrlPressed(KeyEvent event)
    {
        return event.isCtrlPressed();
    }

}
