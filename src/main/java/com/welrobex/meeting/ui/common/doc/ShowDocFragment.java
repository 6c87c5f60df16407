/*
 * Renders one document page into a sketchpad view. It loads the bitmap through DocConnectManager
 * and hands it to a SketchpadController together with the document, page index and fit-to-screen
 * flag. DocPagerFragment creates these pages, rewrites their page index as its window slides, and
 * sets fit-to-screen before each lazy load. Loading runs on onVisible and loadData, and a wait
 * view covers the page until a bitmap for the current document and index arrives.
 */
package com.welrobex.meeting.ui.common.doc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.connect.error2.DocImageLoader;
import com.welrobex.meeting.connect.error2.DocImageLoader.BitmapLoadCallback;
import com.welrobex.meeting.ui.base.BaseActivity;
import com.welrobex.meeting.ui.common.helpers.SketchpadController;
import com.welrobex.meeting.util.ImageFileUtil;
import com.welrobex.meeting.view.draw.SketchpadView2;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.display.LogUtils;
import com.jalvavik.image.BitmapUtils;

public class ShowDocFragment extends BaseFragment {

    private BaseActivity activity;

    private View waitView;
    private SketchpadView2 sketchpadView;

    private SketchpadController sketchpadController;

    private int pageIndex;
    private DocItem docItem;
    /**
     * needAnimate is set whenever a different document is assigned and cleared after one fade-in;
     * fitToScreen starts true and is passed on to showPage.
     */
    private boolean needAnimate, fitToScreen = true;
    private DocItem loadedItem;
    private int loadedIndex = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be a BaseActivity, because the cast fails otherwise; the
        // controller built in initView receives it.
        activity = (BaseActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_show_doc;
    }

    @Override
    protected void initView() {
        waitView = findViewById(R.id.flWait);
        sketchpadView = (SketchpadView2) findView(R.id.mImageView);
        sketchpadController = new SketchpadController(activity, sketchpadView);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        loadPage();
    }

    public void setDocItem(DocItem docItem) {
        if (this.docItem != docItem) {
            needAnimate = true;
        }
        this.docItem = docItem;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Only a real change shows the wait view, and only once the view exists; the bitmap is
     * requested on the next onVisible or loadData.
     */
    public void updatePageIndex(int pageIndex) {
        if (this.pageIndex != pageIndex) {
            this.pageIndex = pageIndex;
            if (viewCreated) {
                waitView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setFitToScreen(boolean fitToScreen) {
        this.fitToScreen = fitToScreen;
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadPage();
    }

    private void loadPage() {
        // Indexes past the last page are skipped; unlike PreviewDocFragment, every call requests
        // the bitmap again, with no repeat check.
        if (pageIndex < docItem.getTotalPage()) {
            DocConnectManager.getInstance().loadDocBitmap(docItem, pageIndex, 1600, 1600, new BitmapLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap, DocItem docItem, int index, boolean fromCache) {
                    LogUtils.logPrefixId("onLoad:bitmap:" + bitmap + ", index:" + index + ", fromCache:" + fromCache + ", docItem:" + docItem);
                    // 只有显示的图片属于这个docItem、index才会显示，以防加载结果错位
                    if (bitmap != null && ShowDocFragment.this.docItem == docItem && index == pageIndex) {
                        waitView.setVisibility(View.GONE);  // 供加载成功后隐藏提示语
                        // The sketchpad size comes from the bitmap's own dimensions when isAllZero
                        // holds for the file ID; otherwise it is read from the image at the
                        // download path built from the name, file ID and page index.
                        if (ImageFileUtil.isAllZero(docItem.getFileID())) {
                            sketchpadController.setViewSize(bitmap.getWidth(), bitmap.getHeight());
                        } else {
                            int[] imageSize = BitmapUtils.getImageSize(DocImageLoader.buildDownloadPath(docItem.getName(),
                                    docItem.getFileID(), index));
                            sketchpadController.setViewSize(imageSize[0], imageSize[1]);
                        }
                        // fitToScreen is false only when DocPagerFragment cleared it for this
                        // refresh through its fullRender flag.
                        sketchpadController.showPage(bitmap, ShowDocFragment.this.docItem, pageIndex, fitToScreen);

                        // Only the first freshly loaded, non-cached bitmap after a document change
                        // fades in over 300 ms; cached loads and later page turns in the same
                        // document appear without animation.
                        if (needAnimate && !fromCache) {
                            AlphaAnimation animation = new AlphaAnimation(0, 1);
                            animation.setDuration(300);
                            sketchpadView.startAnimation(animation);
                            needAnimate = false;
                        }
                        // 只有显示的图片属于这个index才当作加载过了，否则依然刷新
                        loadedItem = ShowDocFragment.this.docItem;
                        loadedIndex = pageIndex;
                    }
                }
            });
        }
    }

    public DocItem getDocItem() {
        return docItem;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
