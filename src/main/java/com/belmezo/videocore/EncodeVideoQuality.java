/*
 * Decides once whether encoding should drop from high to main quality, and keeps the decision in
 * SharedPreferences under "264quality". While quality is high, needCheckQuality writes each flag
 * into a ten-slot ring. When all ten slots hold nonzero flags, it commits main quality, and every
 * call after that returns false. switchQuality only posts message 1000 to the given handler.
 */
package com.belmezo.videocore;

import android.content.SharedPreferences;
import android.os.Handler;

public class EncodeVideoQuality {
    // 编码的质量
    private static final int QUALITY_HIGH = 0;
    private static final int QUALITY_MAIN = 1;
    private SharedPreferences mSharedPreferences = null ;
    private int mCurQuality = QUALITY_HIGH ;
    private int MAX_CHECK_LEN = 10 ;
    private int mCurDataIdx ;
    private byte[] mData = null ;
    private Handler mHandler ;
    public EncodeVideoQuality(SharedPreferences sharedPreferences, Handler handler) {
        mSharedPreferences = sharedPreferences ;
        // A switch committed earlier survives restarts, so the object can start at main quality
        // and never check.
        mCurQuality = mSharedPreferences.getInt("264quality", QUALITY_HIGH);
        mCurDataIdx = 0 ;
        mData = new byte[MAX_CHECK_LEN];
        for (int i = 0; i < MAX_CHECK_LEN; i++) {
            mData[i] = 0 ;
        }
        mHandler = handler ;
    }

    public int getQuality() {
        return mCurQuality ;
    }

    public boolean needCheckQuality(byte flag) {
        boolean isDone = false ;
        if (mCurQuality != QUALITY_MAIN) { // 现在的码流是高清的，检测是否成功，不成功切换质量
            mData[mCurDataIdx++] = flag ;
            // Slots start at zero, so at least ten calls are needed: nine nonzero flags still
            // return false. A zero flag among the last ten blocks the switch until it is
            // overwritten ten calls later.
            mCurDataIdx = mCurDataIdx % MAX_CHECK_LEN;
            isDone = true ;
            for (int i = 0; i < MAX_CHECK_LEN ; i++) {
                if (mData[i] == 0) {
                    isDone = false ;
                    break;
                }
            }
            if (isDone) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt("264quality", QUALITY_MAIN);
                // commit writes synchronously, so the calling thread waits for the write to
                // finish.
                editor.commit();
                mCurQuality = QUALITY_MAIN ;
            }
        }
        return isDone ;
    }

    public void switchQuality() {
        mHandler.obtainMessage(1000).sendToTarget();
    }
}
