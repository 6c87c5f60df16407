/*
 * Runs reads and writes of cached user records off the calling thread on a single worker thread,
 * so the tasks run one at a time in the order they were submitted. Only loadAllCachedUsers hands
 * data back, posting the list through a Handler built when the singleton is first created. The
 * write methods report nothing to the caller; their DAO result and elapsed time are only logged.
 */
package com.welrobex.meeting.api;

import android.os.Handler;

import com.welrobex.meeting.database.SqliteUserDao;
import com.welrobex.meeting.entity.UserInfoBean;
import com.welrobex.meeting.manager.AppManager;
import com.jalvavik.callback.Callback;
import com.jalvavik.display.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UserCacheManager {

    private static volatile UserCacheManager instance;
    /**
     * Bound to the looper of the thread that first calls getInstance; load results are delivered
     * on that thread.
     */
    private Handler handler;
    /**
     * One worker thread, so a clearAll submitted before saveUsers is always applied first.
     */
    private ExecutorService executor;
    /**
     * Only touched from the worker thread once the constructor has returned.
     */
    private SqliteUserDao userCache;

    private static synchronized void ensureInstance() {
        if (instance == null) {
            instance = new UserCacheManager();
        }
    }

    public static UserCacheManager getInstance() {
        if (instance == null) {
            ensureInstance();
        }
        return instance;
    }

    private UserCacheManager() {
        // The no-argument Handler constructor needs a Looper on the current thread, so the first
        // getInstance call must come from a looper thread such as the main thread.
        handler = new Handler();
        userCache = new SqliteUserDao(AppManager.getInstance().getAppContext());
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * The query runs on the worker and the callback runs on the handler thread, never on the
     * caller's stack, even when the cache is empty.
     */
    public void loadAllCachedUsers(final Callback<List<UserInfoBean>> callback) {
        Runnable action = new Runnable() {

            @Override
            public void run() {
                LogUtils.logPrefixIdb("获取所有缓存用户_start");
                long time = System.currentTimeMillis();
                final List<UserInfoBean> users = userCache.getAll();
                LogUtils.logPrefixIdb("获取所有缓存用户_end, during:" + (System.currentTimeMillis() - time));
                // Posting moves the result from the worker thread to the handler thread before the
                // callback sees it.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        callback.onResult(users);
                    }
                });
            }
        };
        executor.execute(action);
    }

    public void clearAll() {
        Runnable action = new Runnable() {

            @Override
            public void run() {
                LogUtils.logPrefixIdb("清除所有缓存用户_start");
                long time = System.currentTimeMillis();
                // The boolean result is only logged; callers cannot learn whether the clear
                // succeeded.
                boolean status = userCache.clear();
                LogUtils.logPrefixIdb("清除所有缓存用户_end, result: " + status
                        + ", during:" + (System.currentTimeMillis() - time));
            }
        };
        executor.execute(action);
    }

    public void saveUsers(List<UserInfoBean> cachedBeans) {
        // Copying on the caller's thread means adding or removing list items after this call does
        // not change what is written; the beans themselves are shared.
        final List<UserInfoBean> beans = new ArrayList<UserInfoBean>(cachedBeans);
        Runnable action = new Runnable() {

            @Override
            public void run() {
                LogUtils.logPrefixIdb("更新所有缓存用户_start");
                long time = System.currentTimeMillis();
                // The whole stored set is replaced by the copied list.
                boolean status = userCache.replaceAll(beans);
                LogUtils.logPrefixIdb("更新所有缓存用户_end, result: " + status
                        + ", during:" + (System.currentTimeMillis() - time));
            }
        };
        executor.execute(action);
    }

    /**
     * The bean is captured by reference, unlike the list in saveUsers.
     */
    public void updateUser(final UserInfoBean bean, boolean inbound, boolean notify) {
        Runnable action = new Runnable() {

            @Override
            public void run() {
                LogUtils.logPrefixIdb("更新/插入一条用户数据_start");
                long time = System.currentTimeMillis();
                // The inbound and notify flags are passed to the DAO unchanged.
                boolean status = userCache.save(bean, inbound, notify);
                LogUtils.logPrefixIdb("更新/插入一条用户数据_end, result: " + status
                        + ", during:" + (System.currentTimeMillis() - time));
            }
        };
        executor.execute(action);
    }

    public void removeUser(final UserInfoBean bean, boolean notify) {
        Runnable action = new Runnable() {

            @Override
            public void run() {
                LogUtils.logPrefixIdb("删除一条用户数据_start");
                long time = System.currentTimeMillis();
                // Runs after any earlier queued save or update, so a remove submitted after an
                // update of the same bean takes effect last.
                boolean status = userCache.remove(bean, notify);
                LogUtils.logPrefixIdb("删除一条用户数据_end, result: " + status
                        + ", during:" + (System.currentTimeMillis() - time));
            }
        };
        executor.execute(action);
    }
}
