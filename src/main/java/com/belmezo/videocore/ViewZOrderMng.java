package com.belmezo.videocore;

/**
 * Keeps the stacking order of the video views (one instance for the whole app).
 */
public class ViewZOrderMng {
    private static final ViewZOrderMng instance = new ViewZOrderMng();

    public static ViewZOrderMng getInstance() {
        return instance;
    }
}
