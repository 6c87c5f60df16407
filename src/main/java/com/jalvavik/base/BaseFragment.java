package com.jalvavik.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.Serializable;

/**
 * 懒加载的 Fragment 基类：布局由 getLayoutId 给出，创建视图后调用 initView，视图就绪后 loadData 加载一次；
 * 每次对用户可见时(翻到该页，或可见时界面回到前台) onVisible → lazyLoad → loadData 重新加载(子类的 loadData 可以调用
 * onLazyLoad，反之不可)。
 * 不在 ViewPager 中的 Fragment 一直算作可见。跳转参数的键见 ActivityNavigator。
 */
public abstract class BaseFragment extends Fragment implements ActivityNavigator {

    protected View rootView;
    /** 视图已创建(onCreateView 到 onDestroyView 之间) */
    protected boolean viewCreated;
    /** 视图创建后已恢复过一次：此后的 onResume 是界面回到前台(首次显示已在 onActivityCreated 中处理) */
    private boolean resumedOnce;

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void loadData() {
    }

    protected void onLazyLoad() {
    }

    protected void onVisible() {
        lazyLoad();
    }

    /** 视图已创建时(重新)加载数据；可见时会自动调用，外部也可调用以刷新或预加载 */
    public void lazyLoad() {
        if (viewCreated) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        viewCreated = true;
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            loadData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && viewCreated) {
            onVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumedOnce && getUserVisibleHint()) {
            onVisible();
        }
        resumedOnce = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        resumedOnce = false;
    }

    public <T extends View> T findViewById(int id) {
        return rootView != null ? rootView.<T>findViewById(id) : null;
    }

    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    public Application getApplication() {
        return getActivity().getApplication();
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /** 版本开关，与所在界面相同 */
    public boolean isActive() {
        return getActivity() instanceof KenBaseActivity && ((KenBaseActivity) getActivity()).isActive();
    }

    public Context getContext2() {
        return getActivity();
    }

    public Context getAttachedContext() {
        return getActivity();
    }

    public boolean isFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    /** 企业功能，与所在界面相同 */
    public boolean isEnterpriseEnabled() {
        return getActivity() instanceof KenBaseActivity && ((KenBaseActivity) getActivity()).isEnterpriseEnabled();
    }

    public void showToast(int resId) {
        Toast.makeText(getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(CharSequence text) {
        Toast.makeText(getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void showToastText(CharSequence text) {
        showToast(text);
    }

    public void showMessage(CharSequence text) {
        showToast(text);
    }

    /** 把 fragment 放进本 Fragment 视图中的 containerId 容器 */
    public void addFragment(int containerId, Fragment fragment) {
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    // ------------------------------------------------------------------ 跳转(结果回到本 Fragment)

    public void startActivity(Class<?> cls, Serializable serializable, Parcelable parcelable, Bundle bundle,
                              String string, int mode) {
        startActivity(ActivityNavigator.buildIntent(getActivity(), cls, serializable, parcelable, bundle, string, mode));
    }

    public void startActivityForResult4(int requestCode, Class<?> cls, Serializable serializable,
                                        Parcelable parcelable, Bundle bundle, String string, int mode) {
        Intent intent = ActivityNavigator.buildIntent(getActivity(), cls, serializable, parcelable, bundle, string, mode);
        startActivityForResult(intent, requestCode);
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null, null, null, null, 0);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startActivity(cls, null, null, bundle, null, 0);
    }

    public void startActivity(Class<?> cls, Parcelable parcelable) {
        startActivity(cls, null, parcelable, null, null, 0);
    }

    public void startActivity(Class<?> cls, Serializable serializable) {
        startActivity(cls, serializable, null, null, null, 0);
    }

    public void navigateTo(Class<?> cls) {
        startActivity(cls);
    }

    public void openActivity(Class<?> cls) {
        startActivity(cls);
    }

    public void openActivityWithBundle(Class<?> cls, Bundle bundle) {
        startActivity(cls, bundle);
    }

    public void openActivityWithExtra(Class<?> cls, Parcelable parcelable) {
        startActivity(cls, parcelable);
    }

    public void openActivityWithExtra(Class<?> cls, String string) {
        startActivity(cls, null, null, null, string, 0);
    }

    public void openActivityWithExtra(Class<?> cls, int mode) {
        startActivity(cls, null, null, null, null, mode);
    }

    public void startActivityForResult(int requestCode, Class<?> cls) {
        startActivityForResult4(requestCode, cls, null, null, null, null, 0);
    }

    public void startActivityForResult(int requestCode, Class<?> cls, String string) {
        startActivityForResult4(requestCode, cls, null, null, null, string, 0);
    }

    public void startActivityForResult(int requestCode, Class<?> cls, Parcelable parcelable) {
        startActivityForResult4(requestCode, cls, null, parcelable, null, null, 0);
    }

    public void startActivityForResult6(int requestCode, Class<?> cls, Parcelable parcelable) {
        startActivityForResult(requestCode, cls, parcelable);
    }

    public void startActivityForResult7(int requestCode, Class<?> cls, Bundle bundle) {
        startActivityForResult4(requestCode, cls, null, null, bundle, null, 0);
    }

    public void openActivityForResult(int requestCode, Class<?> cls, String string) {
        startActivityForResult(requestCode, cls, string);
    }

    public void startForResult(int requestCode, Class<?> cls) {
        startActivityForResult(requestCode, cls);
    }

    public void startForResult(int requestCode, Class<?> cls, String string) {
        startActivityForResult(requestCode, cls, string);
    }

    public void startForResult(int requestCode, Class<?> cls, Bundle bundle) {
        startActivityForResult7(requestCode, cls, bundle);
    }
}
