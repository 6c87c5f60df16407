package com.belmezo.videocore;

/**
 * Listener of a video view that asks to swap places with another window.
 */
public interface SwitchWnd {
}
