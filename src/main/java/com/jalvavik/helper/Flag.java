package com.jalvavik.helper;

/**
 * 标志辅助类
 */
public class Flag {

    boolean enabled = false;

    /**
     * Package-private, so only this package can create a Flag.
     */
    Flag() {
    }

    /**
     *
     * @return true if flag enabled
     */
    public boolean getEnabled(){
        return enabled;
    }

    /**
     * set flag enabled
     */
    public void setEnabled(boolean e){
        enabled = e;
    }
}
