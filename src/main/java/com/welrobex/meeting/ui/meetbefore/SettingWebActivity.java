/*
 * Settings screen with password change, about page, logout and cache clearing. The shown cache
 * size is the app cache directory plus the CacheManager directory, counting the second only when
 * its path differs, and it is recomputed on every onResume and 500 ms after a clear. Clearing uses
 * a WebView created lazily just to call clearCache(true), deletes the files of both directories,
 * and that WebView is destroyed in onDestroy. resetGuide is public and takes a View, the shape of
 * a layout onClick handler, and sets three guide counters in PrefsStore to 0.
 */
package com.welrobex.meeting.ui.meetbefore;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.jalvavik.cache.CacheManager;
import com.jalvavik.helper.FileUtil;

import java.io.File;

public class SettingWebActivity extends BaseActivity {

    private TextView cacheSizeView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_web);
        applyThemeStatusBar();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume so the size is current after coming back from other screens.
        refreshCacheSize();
    }

    @Override
    protected void onDestroy() {
        // The WebView exists only if a clear was requested, so it is destroyed only when set.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        setTitleResource(R.string.action_settings);
        cacheSizeView = findViewById(R.id.tvClearCache);

        findViewById(R.id.tvUpdatePwd).setOnClickListener(clickListener);
        findViewById(R.id.tvAboutUs).setOnClickListener(clickListener);
        findViewById(R.id.btnOutLogin).setOnClickListener(clickListener);
        findViewById(R.id.llClearCache).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvUpdatePwd:
                    startActivity(UpdatePwdActivity.class);
                    break;

                case R.id.tvAboutUs:
                    startActivity(AboutHuaWangyunActivity.class);
                    break;

                case R.id.btnOutLogin:
                    logout();
                    break;

                case R.id.llClearCache:
                    clearCache();
                    break;
            }
        }
    };

    private void refreshCacheSize() {
        File file = getCacheDir();
        String path = CacheManager.getInstance(getApplicationContext()).getCacheDirectory();
        File secondFile = new File(path);

        long fileSize = FileUtil.getFileSize(file);
        // Counting only distinct paths avoids adding the same directory twice when CacheManager
        // uses the app cache directory itself.
        if (!TextUtils.equals(file.getPath(), secondFile.getPath())) {
            fileSize += FileUtil.getFileSize(secondFile);
        }
        String cacheSizeText = FileUtil.formatFileSize(fileSize);
        cacheSizeView.setText(cacheSizeText);
    }

    private void clearCache() {
        if (webView == null) {
            // Created on first use only; it is needed just for clearCache(true), which also
            // removes the WebView's disk cache.
            webView = new WebView(this);
        }
        webView.clearCache(true);

        // 删除缓存
        new FileUtil().deleteFiles(getCacheDir().getPath(), false);

        String path = CacheManager.getInstance(getApplicationContext()).getCacheDirectory();
        new FileUtil().deleteFiles(path, false);
        // 异步更新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshCacheSize();
            }
        }, 500);
    }

    private void logout() {
        MeetingApi.logout(this);
    }

    /**
     * 重置引导页
     */
    public void resetGuide(View view) {
        // Setting the counters to 0 makes each guide count as not yet shown.
        PrefsStore.getInstance().putInt("ShowGuideImmedLeftSlideDoc", 0);
        PrefsStore.getInstance().putInt("ShowGuideMeet2019Chat", 0);
        PrefsStore.getInstance().putInt("ShowGuideMeet2019CloseDoc", 0);
    }
}
