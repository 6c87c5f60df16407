/*
 * Builds the pre-meeting home screen: an auto-playing image banner at the top, six fixed title
 * buttons, and a swipeable pager of button-grid pages with radio-button page indicators. initView
 * first renders whatever banner and button JSON is cached in PrefsStore, or built-in defaults when
 * the cache is empty or unparsable. It then calls loadBannersAndButtons, which asks MeetingApi for
 * fresh data, writes it back to the cache and re-renders through setBannerData and setButtonData.
 * setButtonData fills the six title views first and hands any remaining buttons to
 * setupButtonPages, eight per page. Clicking a title view opens the ButtonInfo stored in its tag
 * in a web view.
 */
package com.welrobex.meeting.ui.meetbefore.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.PrefsStore;
import com.welrobex.meeting.R;
import com.welrobex.meeting.api.MeetingApi;
import com.welrobex.meeting.entity.AdInfo;
import com.welrobex.meeting.entity.BannerInfo;
import com.welrobex.meeting.entity.ButtonInfo;
import com.welrobex.meeting.entity.TemplateInfo;
import com.welrobex.meeting.session.SessionManager;
import com.welrobex.meeting.ui.common.helpers.PageNavigator;
import com.welrobex.meeting.ui.meetbefore.MeetBeforeWebActivity;
import com.welrobex.meeting.view.CustomWrapPager;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.base.BaseFragmentPagerAdapter;
import com.jalvavik.callback.Callback;
import com.jalvavik.callback.ImageLoader;
import com.jalvavik.display.DensityUtil;
import com.jalvavik.display.LogUtils;
import com.jalvavik.helper.GsonFactory;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 会前-首页
 */

public class HomeIndexFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page size of the button grid; setupButtonPages splits the buttons beyond the six title views
     * into pages of this many.
     */
    private static final int BUTTONS_PER_PAGE = 8;
    private MeetBeforeWebActivity activity;
    private Banner banner;
    private CustomWrapPager viewPager;
    private RadioGroup indicatorGroup;
    private BaseFragmentPagerAdapter pagerAdapter;
    /**
     * Parsed from the cached banner JSON in initView; stays null when nothing usable was cached.
     */
    private AdInfo adInfo;
    /**
     * Eighteen entries that set the size of the default button list and the index range for
     * default icon lookups in setButtonData; templates past the last entry get no default icon.
     */
    private String[] buttonNames = new String[]{"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
    /**
     * Parsed from the cached button JSON in initView; stays null when nothing usable was cached.
     */
    private TemplateInfo templateInfo;
    private boolean loaded = false;
    private List<String> bannerUrls = new ArrayList<>();
    /**
     * Shared with the banner through setBannerTitles in both initBanner and setBannerData.
     */
    private List<String> bannerTitles = new ArrayList<>();
    /**
     * The six fixed title buttons in the order they are added in initView; index i receives the
     * i-th template from setButtonData, so this order decides which template lands on which view.
     */
    private List<TextView> titleViews = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MeetBeforeWebActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wst_index;
    }

    @Override
    protected void onVisible() {
        super.onVisible();

        activity.selectTab(2);

    }

    /**
     * Seed for view ids in setupButtonPages; it is bumped on every rebuild, so the pager gets a
     * new id and the indicator buttons get ids from pageIdSeed+1 onward.
     */
    int pageIdSeed = 1;


    /**
     * Refreshes banners and buttons from the server in two independent requests, and each request
     * hides the loading indicator when it answers. When the cache is empty or unparsable it issues
     * a plain query; otherwise it sends the cached object to the update call. Every non-null
     * result is serialized back into PrefsStore before it is rendered, so the next initView starts
     * from it.
     */
    private void loadBannersAndButtons() {

        activity.showLoadingData();

        final String bannerJson = PrefsStore.getInstance().getBannerUpdate();
        final String buttonJson = PrefsStore.getInstance().getButtonUpdate();
        TemplateInfo templateInfo = null;
        AdInfo adInfo = null;
        // Both parses share one try, so a syntax error in the button JSON also leaves adInfo null
        // and forces a fresh banner query.
        try {
            templateInfo = GsonFactory.gson.fromJson(buttonJson, TemplateInfo.class);
            adInfo = GsonFactory.gson.fromJson(bannerJson, AdInfo.class);
        } catch (JsonSyntaxException e) {
            LogUtils.logError("GSON Error " + e);
        }

        if (TextUtils.isEmpty(bannerJson) || adInfo == null) {
            MeetingApi.getInstance().queryBillboard(new Callback<AdInfo>() {
                @Override
                public void onResult(AdInfo adInfo) {
                    // Skips all UI work when the response arrives after the fragment was detached
                    // or while the activity is finishing, since its views and resources would no
                    // longer be usable.
                    if (activity != null && !activity.isFinishing() && isAdded()) {
                        activity.hideLoading();

                        // A null response leaves the cached or default banners on screen, and
                        // nothing is stored.
                        if (adInfo != null) {

                            String billboardStr = GsonFactory.gson.toJson(adInfo);
                            PrefsStore.getInstance().setBannerUpdate(billboardStr);

                            HomeIndexFragment.this.setBannerData(adInfo.getAdvertisingMaps());
                        }
                    }
                }
            });
        } else {
            MeetingApi.getInstance().updateBillboard(adInfo, new Callback<AdInfo>() {
                @Override
                public void onResult(AdInfo adInfo) {
                    if (activity != null && !activity.isFinishing() && isAdded()) {
                        activity.hideLoading();
                        if (adInfo != null) {
                            String billboardStr = GsonFactory.gson.toJson(adInfo);
                            PrefsStore.getInstance().setBannerUpdate(billboardStr);
                            // An explicitly empty list from the server switches back to the
                            // built-in banners; a null list falls through to setBannerData, which
                            // ignores it.
                            if (adInfo.getAdvertisingMaps() != null && adInfo.getAdvertisingMaps().isEmpty()) {
                                loadDefaultBanners();
                            } else {
                                HomeIndexFragment.this.setBannerData(adInfo.getAdvertisingMaps());
                            }
                        }
                    }
                }
            });
        }

        if (TextUtils.isEmpty(buttonJson) || templateInfo == null) {
            MeetingApi.getInstance().queryTemplate(new Callback<TemplateInfo>() {
                @Override
                public void onResult(TemplateInfo templateInfo) {
                    if (activity != null && !activity.isFinishing() && isAdded()) {
                        activity.hideLoading();

                        if (templateInfo != null) {

                            String templateStr = GsonFactory.gson.toJson(templateInfo);
                            PrefsStore.getInstance().setButtonUpdate(templateStr);

                            HomeIndexFragment.this.setButtonData(templateInfo.getTemplates());
                        }
                    }
                }
            });
        } else {
            MeetingApi.getInstance().updateTemplate(templateInfo, new Callback<TemplateInfo>() {
                @Override
                public void onResult(TemplateInfo templateInfo) {
                    if (activity != null && !activity.isFinishing() && isAdded()) {
                        activity.hideLoading();
                        if (templateInfo != null) {
                            String templateStr = GsonFactory.gson.toJson(templateInfo);
                            PrefsStore.getInstance().setButtonUpdate(templateStr);
                            // Same rule as for banners: an empty list restores the default
                            // buttons, and a null list is ignored by setButtonData.
                            if (templateInfo.getTemplates() != null && templateInfo.getTemplates().isEmpty()) {
                                loadDefaultButtons();
                            } else {
                                HomeIndexFragment.this.setButtonData(templateInfo.getTemplates());
                            }

                        }
                    }
                }
            });
        }
    }

    @Override
    protected void initView() {
        TextView textView = (TextView) findViewById(R.id.titleTv);
        textView.setText(R.string.wst_index_tip);
        findViewById(R.id.leftBtn).setVisibility(View.GONE);
        banner = (Banner) findView(R.id.indexBanner);
        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) banner.getLayoutParams();
        bannerParams.width = DensityUtil.getInstance(activity).getScreenWidth();
        // The banner keeps a 16:9 ratio at full screen width; on a 1080 px wide screen the height
        // is 1080*9/16 = 607 px after integer division.
        bannerParams.height = DensityUtil.getInstance(activity).getScreenWidth() * 9 / 16;
        banner.setLayoutParams(bannerParams);
        initBanner();

        viewPager = (CustomWrapPager) findView(R.id.indexVp);
        indicatorGroup = (RadioGroup) findView(R.id.indexRg);
        // The indicator stays hidden until setupButtonPages knows there is more than one page.
        indicatorGroup.setVisibility(View.GONE);

        // Reads the cache into the fields, separately from the locals used by
        // loadBannersAndButtons; a parse failure only logs and leaves the field unchanged.
        String buttonJson = PrefsStore.getInstance().getButtonUpdate();
        try {
            templateInfo = GsonFactory.gson.fromJson(buttonJson, TemplateInfo.class);
        } catch (JsonSyntaxException e) {
            LogUtils.logError("GSON Error " + e);
        }

        String bannerJson = PrefsStore.getInstance().getBannerUpdate();
        try {
            adInfo = GsonFactory.gson.fromJson(bannerJson, AdInfo.class);
        } catch (JsonSyntaxException e) {
            LogUtils.logError("GSON Error " + e);
        }
        pagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager());
        // Keeps the page indicator in step with swipes; the bounds check guards against a page
        // that has no matching radio button.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position < indicatorGroup.getChildCount()) {
                    RadioButton radioButton = (RadioButton) indicatorGroup.getChildAt(position);
                    radioButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TextView jggkView = (TextView) findView(R.id.jggk);
        TextView djfcView = (TextView) findView(R.id.djfc);
        TextView xxqgView = (TextView) findView(R.id.xxqg);
        TextView gcdywView = (TextView) findView(R.id.gcdyw);
        TextView bwcxView = (TextView) findView(R.id.bwcx);
        TextView dsxxView = (TextView) findView(R.id.dsxx);


        titleViews.add(jggkView);
        titleViews.add(djfcView);
        titleViews.add(xxqgView);
        titleViews.add(gcdywView);
        titleViews.add(bwcxView);
        titleViews.add(dsxxView);

        // Must run before any setButtonData call: applyTitleStyle reads each view's original tag
        // as a color name, and clearTitleViews later replaces those tags.
        bindTitleViews();

        // Cached banners are used only when the JSON is present, parses, and holds at least one
        // entry; otherwise the built-in banners are shown.
        if (!TextUtils.isEmpty(bannerJson) && adInfo != null && adInfo.getAdvertisingMaps() != null && !adInfo.getAdvertisingMaps().isEmpty()) {
            List<BannerInfo> bannerInfos = adInfo.getAdvertisingMaps();

            for (int i = 0; i < bannerInfos.size(); i++) {
                BannerInfo bannerInfo = bannerInfos.get(i);
                int defaultId = -1;
                try {
                    // Looks up a drawable field named by the 1-based position; if the lookup
                    // fails, defaultId stays -1. setBannerData then overwrites this with its own
                    // lookup.
                    defaultId = R.drawable.class.getField("" + (i + 1)).getInt(null);
                } catch (IllegalAccessException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (NoSuchFieldException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                bannerInfo.setDefaultImg(defaultId);
            }
            setBannerData(bannerInfos);
        } else {
            loadDefaultBanners();
        }

        // Cached buttons are rendered only when present and non-empty; otherwise the default list
        // built from buttonNames is used.
        if (!TextUtils.isEmpty(buttonJson) && templateInfo != null && templateInfo.getTemplates() != null && !templateInfo.getTemplates().isEmpty()) {
            setButtonData(templateInfo.getTemplates());
        } else {
            loadDefaultButtons();
        }

        // Started last so that cached or default content is already on screen while the requests
        // run.
        loadBannersAndButtons();
    }

    /**
     * Builds three placeholder banners with default drawables picked by position and hands them to
     * setBannerData.
     */
    private void loadDefaultBanners() {
        List<BannerInfo> bannerInfos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            BannerInfo bannerInfo = new BannerInfo();
            int defaultId = -1;
            try {
                defaultId = R.drawable.class.getField("" + (i + 1)).getInt(null);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (NoSuchFieldException e) {
                ThrowableExtension.printStackTrace(e);
            }
            bannerInfo.setDefaultImg(defaultId);
            String url = "";
            if (i == 1) {
                url = "";
            } else if (i == 2) {
                url = "";
            }
            bannerInfo.setUrl(url);
            bannerInfos.add(bannerInfo);
        }
        setBannerData(bannerInfos);
    }

    /**
     * Builds one default button per buttonNames entry and reads both its name and its address from
     * the same string resource found by reflection. Each button is marked with type "1" before the
     * list goes to setButtonData. With 18 entries this yields six title buttons plus two grid
     * pages.
     */
    private void loadDefaultButtons() {
        List<ButtonInfo> buttonInfos = new ArrayList<>();
        for (int i = 0; i < buttonNames.length; i++) {
            ButtonInfo buttonInfo = new ButtonInfo();
            int nameId = -1;
            int addressId = -1;
            try {
                nameId = R.string.class.getField("" + buttonNames[i]).getInt(null);
                addressId = R.string.class.getField("" + buttonNames[i]).getInt(null);
            } catch (IllegalAccessException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (NoSuchFieldException e) {
                ThrowableExtension.printStackTrace(e);
            }
            buttonInfo.setAddress(getResources().getString(addressId));
            buttonInfo.setName(getResources().getString(nameId));
            buttonInfo.setType("1");
            buttonInfos.add(buttonInfo);
        }
        setButtonData(buttonInfos);
    }


    /**
     * Rebuilds the grid pager from scratch: it clears the adapter and the indicators, then creates
     * one ButtonGridFragment and one indicator RadioButton per page. It does nothing when initView
     * has not yet created pagerAdapter.
     */
    private void setupButtonPages(List<ButtonInfo> buttonInfos) {
        if (pagerAdapter != null) {
            pagerAdapter.clear();
            // Gives the pager a new id on every rebuild; indicator ids are derived from the same
            // seed as pageIdSeed+1+i.
            pageIdSeed++;
            viewPager.setId(pageIdSeed);
            viewPager.removeAllViews();

            indicatorGroup.removeAllViews();
            if (!buttonInfos.isEmpty()) {
                int pageCount = 0;
                // Ceiling division: 12 buttons give 12/8+1 = 2 pages, and 16 give exactly 2.
                if (buttonInfos.size() % BUTTONS_PER_PAGE == 0) {
                    pageCount = buttonInfos.size() / BUTTONS_PER_PAGE;
                } else {
                    pageCount = buttonInfos.size() / BUTTONS_PER_PAGE + 1;
                }
                indicatorGroup.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
                for (int i = 0; i < pageCount; i++) {
                    ArrayList<ButtonInfo> pageButtons = new ArrayList<>();
                    // Every page except the last ends at (i+1)*8, and the last takes the
                    // remainder. With 12 buttons, page 0 holds indices 0-7 and page 1 holds
                    // indices 8-11.
                    int maxOf8 = i == pageCount - 1 ? buttonInfos.size() : (i + 1) * BUTTONS_PER_PAGE;
                    for (int j = i * BUTTONS_PER_PAGE; j < maxOf8; j++) {
                        pageButtons.add(buttonInfos.get(j));
                    }
                    RadioButton radioButton = new RadioButton(activity);
                    radioButton.setButtonDrawable(R.drawable.selector_banner_indicator);
                    RadioGroup.LayoutParams rlp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    // A 5 dp gap precedes every indicator after the first.
                    if (i > 0) {
                        rlp.leftMargin = DensityUtil.dp2px(activity, 5.0f);
                    }
                    radioButton.setId(pageIdSeed + 1 + i);
                    indicatorGroup.addView(radioButton, rlp);

                    if (i == 0) {
                        radioButton.setChecked(true);
                    }

                    ButtonGridFragment pageFragment = new ButtonGridFragment();
                    Bundle bundle = new Bundle();
                    // Each page fragment receives its slice of buttons as a Serializable ArrayList
                    // under this key.
                    bundle.putSerializable("Parcelable", pageButtons);
                    pageFragment.setArguments(bundle);
                    pagerAdapter.addItem(pageFragment);

                }
            } else {
                // With no extra buttons, the pager keeps an empty adapter and the indicator stays
                // hidden.
                indicatorGroup.setVisibility(View.GONE);
            }
            viewPager.setAdapter(pagerAdapter);
        }
    }

    /**
     * Runs once from initView. It wires clicks to onClick, paints each view's background from its
     * current tag, and blanks text and icons until button data arrives.
     */
    private void bindTitleViews() {
        for (TextView titleView : titleViews) {
            titleView.setOnClickListener(this);
            applyTitleStyle(titleView);
            titleView.setText("");
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
    }

    /**
     * Called before the title views are refilled, so a shorter template list leaves the unused
     * views blank and untagged, and onClick then ignores them.
     */
    private void clearTitleViews() {
        for (TextView titleView : titleViews) {
            titleView.setText("");
            titleView.setTag(null);
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        }
    }

    /**
     * Expects the view's tag to name a color resource; getTag().toString() throws if the tag is
     * null. The normal state gets that color in a 10 px rounded rectangle, and the pressed state
     * gets the same color at half alpha. If the color lookup fails, both colors stay -1, which is
     * opaque white as an ARGB int.
     */
    private void applyTitleStyle(View view) {
        String defaultName = view.getTag().toString();
        int intTextColorDefault = -1;
        int intTextColorPressed = -1;
        try {
            intTextColorDefault = getResources().getColor(R.color.class.getField("" + defaultName).getInt(null));
            intTextColorPressed = withAlpha(0.5f, intTextColorDefault);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchFieldException e) {
            ThrowableExtension.printStackTrace(e);
        }


        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, createShape(-1, 10, -1, -1, intTextColorDefault));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, createShape(-1, 10, -1, -1, intTextColorPressed));
        view.setBackground(stateListDrawable);
    }

    /**
     * Replaces the alpha byte and keeps the RGB bytes. For alpha 0.5, 255*0.5 = 127.5 truncates to
     * 127, so the result is 0x7F followed by the original RGB; alpha outside 0..1 is clamped to 0
     * or 255.
     */
    public static int withAlpha(float alpha, int intColor) {
        int alphaInt = Math.min(255, Math.max(0, (int) (255.0f * alpha)));
        return (alphaInt << 24) + (intColor & 0x00f_fffff);
    }

    /**
     * Treats -1 as "not set" for every argument except color. Shape -1 means a rectangle, corner
     * -1 means no rounding, and a stroke is drawn only when both width and color are given.
     * applyTitleStyle passes only a 10 px radius and a fill color.
     */
    public GradientDrawable createShape(int stroke_width, int corner_r, int shape, int stroke_color, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);

        if (-1 == shape) {
            drawable.setShape(GradientDrawable.RECTANGLE);
        } else {
            drawable.setShape(shape);
        }
        if (-1 != corner_r) {
            drawable.setCornerRadius(corner_r);
        }
        if (-1 != stroke_width && -1 != stroke_color) {
            drawable.setStroke(stroke_width, stroke_color);
        }
        return drawable;
    }

    /**
     * Configures the banner once; the images arrive later through setBannerData, and the loader
     * below decides for each item between a network image and its default drawable.
     */
    private void initBanner() {
        //设置样式，里面有很多种样式可以自己都看看效果
        if (banner != null) {
            banner.setBannerStyle(1);
            //设置图片加载器
            banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {

                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    // The items are the BannerInfo objects passed to setImages, so path is the
                    // object itself rather than a URL string.
                    if (path != null && path instanceof BannerInfo) {
                        final BannerInfo bannerInfo = (BannerInfo) path;
                        if (!TextUtils.isEmpty(bannerInfo.getUrl())) {
                            final String domain = SessionManager.getInstance().getUserInfo().getAppDomain();
                            // The remote image is the user's app domain plus the relative banner
                            // URL, requested at 1920x1080; a failed load falls back to the
                            // position's default drawable.
                            ImageLoader.getInstance(activity.getApplicationContext()).displayResized(imageView, domain + bannerInfo.getUrl(), 1920, 1080, new ImageLoader.LoadCallback() {
                                @Override
                                public void onLoaded(ImageView iv, Bitmap bitmap, int[] imgSize) {
                                    if (bitmap == null) {
                                        try {
                                            // The default id can be -1 when the drawable lookup
                                            // failed, so this fallback is wrapped and errors are
                                            // only printed.
                                            iv.setImageResource(((BannerInfo) path).getDefaultImg());
                                        } catch (Exception e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                }
                            });
                        } else {
                            try {
                                imageView.setImageResource(bannerInfo.getDefaultImg());
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }
            });
            //设置banner动画效果
            banner.setBannerAnimation(com.youth.banner.Transformer.Default);
            //设置标题集合（当banner样式有显示title时）
            banner.setBannerTitles(bannerTitles);
            //设置轮播时间
            banner.setDelayTime(3000);
            //设置自动轮播，默认为true
            banner.isAutoPlay(true);
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //设置指示器位置（当banner模式中有指示器时）
            banner.setIndicatorGravity(6);
        }
    }

    /**
     * Assigns each banner a default drawable, then replaces the banner's images and starts it.
     * Null or empty input is ignored, so the previous images stay.
     */
    private void setBannerData(List<BannerInfo> banners) {
        if (banner != null && banners != null && !banners.isEmpty()) {
            for (int i = 0; i < banners.size(); i++) {
                int defaultId = -1;
                try {
                    // Only the first three positions get their own default, and from the fourth on
                    // the lookup reuses the first: i = 3 uses the same name as i = 0.
                    defaultId = R.drawable.class.getField("" + (i < 3 ? i + 1 : 1)).getInt(null);
                } catch (IllegalAccessException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (NoSuchFieldException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                BannerInfo bannerInfo = banners.get(i);
                bannerInfo.setDefaultImg(defaultId);
            }
            banner.setImages(banners);

            bannerTitles.add("");
            bannerTitles.add("");
            bannerTitles.add("");
            banner.setBannerTitles(bannerTitles);
            banner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {

                }
            }).start();
        }
    }

    /**
     * Splits the templates. Indices 0-5 fill the six title views with text, tag and left icon, and
     * indices 6 and up collect in buttonInfos for the grid pages. Null or empty input leaves
     * everything as it was. With 18 templates, 6 go to the title views and 12 to two grid pages.
     */
    private void setButtonData(List<ButtonInfo> templates) {
        List<ButtonInfo> buttonInfos = new ArrayList<>();
        if (templates != null && !templates.isEmpty()) {

            clearTitleViews();

            for (int i = 0; i < templates.size(); i++) {
                int defaultIconId = -1;
                if (i < buttonNames.length) {
                    try {
                        // The default icon is the drawable named by this prefix plus the matching
                        // buttonNames entry; templates past buttonNames.length keep -1.
                        defaultIconId = R.drawable.class.getField("main_" + buttonNames[i]).getInt(null);

                    } catch (IllegalAccessException e) {
                        ThrowableExtension.printStackTrace(e);
                    } catch (NoSuchFieldException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                final ButtonInfo buttonInfo = templates.get(i);
                buttonInfo.setDefaultImg(defaultIconId);
                if (i < titleViews.size()) {
                    titleViews.get(i).setText(buttonInfo.getName());
                    // onClick reads this tag, so only these six views act as clickable entries in
                    // this fragment.
                    titleViews.get(i).setTag(buttonInfo);

                    // With an icon path, the view's left drawable is loaded asynchronously from
                    // the app domain at 100x100 and falls back to the default icon; without one,
                    // the default icon is set right away.
                    if (!TextUtils.isEmpty(buttonInfo.getIcon())) {
                        final String domain = SessionManager.getInstance().getUserInfo().getAppDomain();
                        // Captured as final so the callback updates the same view after the loop
                        // has moved on.
                        final int index = i;
                        // No ImageView is passed; the callback receives the bitmap and places it
                        // as the TextView's compound drawable.
                        ImageLoader.getInstance(activity.getApplicationContext()).displayResized(null, domain + buttonInfo.getIcon(), 100, 100, new ImageLoader.LoadCallback() {
                            @Override
                            public void onLoaded(ImageView imageView, Bitmap bitmap, int[] imgSize) {
                                if (bitmap != null) {
                                    BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
                                    titleViews.get(index).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                } else {
                                    try {
                                        // Any failure here, including an invalid default id, is
                                        // only printed and leaves the view without an icon.
                                        Drawable drawable = getContext().getResources().getDrawable(buttonInfo.getDefaultImg());
                                        titleViews.get(index).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                                    } catch (Exception e) {
                                        ThrowableExtension.printStackTrace(e);
                                    }
                                }
                            }
                        });
                    } else {
                        try {
                            Drawable drawable = getContext().getResources().getDrawable(buttonInfo.getDefaultImg());
                            titleViews.get(i).setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }

                } else {
                    buttonInfos.add(buttonInfo);
                }

            }
            // Called for every non-empty template list, even one with six or fewer entries, so an
            // older grid is cleared.
            setupButtonPages(buttonInfos);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() == null || !(view.getTag() instanceof ButtonInfo)) {
            return;
        }
        ButtonInfo info = (ButtonInfo) view.getTag();
        if (info != null) {
            String address = info.getAddress();
            // With no address there is nothing to open, so a toast is shown instead.
            if (TextUtils.isEmpty(address)) {
                showToast(R.string.connect_service);
            } else {
                String title = info.getName();
                // Depending on the button type, the address is either appended to the content URL
                // for the current user or used unchanged.
                String url = "".equals(info.getType()) ? (MeetingApi.getContentUrl(activity.getCurrentUser()) + address) : address;
                // Opens the target in a web view titled with the button name and shows the close
                // icon.
                PageNavigator.startWebView(activity, url, title, -1,
                        R.drawable.web_close);
            }
        }
    }
}
