/*
 * Holds a server reply's error code and message. The code is kept as text and parsed each time it
 * is read, and a value of 0 counts as success.
 */
package com.welrobex.meeting.entity;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class WebCodeBean {
    private String error_msg;

    /**
     * Stores the int as decimal text, so 5 becomes "5".
     */
    public void setError_code(int error_code) {
        this.error_code = "" + error_code;
    }

    private String error_code;

    public WebCodeBean() {
    }

    public WebCodeBean(int error) {
        this.error_code = "" + error;
    }

    /**
     * Null or empty text reads as 0 and so counts as success. "12" gives 12, and text that is not
     * a number gives -9002 after the stack trace is printed.
     */
    public int getError_code() {
        int errorCode = 0;
        try {
            errorCode = TextUtils.isEmpty(error_code)?0: Integer.parseInt(error_code);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            errorCode = -9002; //返回码无法解析
        }
        return errorCode;
    }

    public boolean isSuccess(){
        return getError_code() ==0?true:false;
    }

    public String getError_msg() {
        return error_msg;
    }
}
