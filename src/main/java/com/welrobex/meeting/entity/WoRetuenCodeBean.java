/*
 * Wraps a returned code and its description. The code is kept as text and parsed on read, and
 * isSuccess holds only when it parses to 0.
 */
package com.welrobex.meeting.entity;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WoRetuenCodeBean {
    private String description;
    private String returnCode;

    public WoRetuenCodeBean() {
    }

    public WoRetuenCodeBean(int returnCode) {
        this.returnCode = "" + returnCode;
    }

    /**
     * Null or empty text gives 0, which makes isSuccess true. "7" gives 7, and text that is not a
     * number, such as "ok", gives -9002 after the stack trace is printed.
     */
    public int getReturnCode() {
        int errorCode = 0;
        try {
            errorCode = TextUtils.isEmpty(returnCode)?0: Integer.parseInt(returnCode);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            errorCode = -9002; //返回码无法解析
        }
        return errorCode;
    }

    public void setReturnCode(int returnCode) {
        this.returnCode = "" + returnCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isSuccess(){
        return getReturnCode() ==0?true:false;
    }
}
