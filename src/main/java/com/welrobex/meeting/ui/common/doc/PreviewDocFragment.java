/*
 * Shows one document page as a touch image loaded through DocConnectManager, with a wait view
 * covering it until the bitmap arrives. Loading starts from onVisible and loadData. requestedItem
 * and requestedIndex make a repeat call for the same document and page do nothing.
 */
package com.welrobex.meeting.ui.common.doc;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.welrobex.meeting.R;
import com.welrobex.meeting.api.DocConnectManager;
import com.welrobex.meeting.connect.error2.DocImageLoader.BitmapLoadCallback;
import com.rensabex.doc.entity.DocItem;
import com.jalvavik.base.BaseFragment;
import com.jalvavik.view.image.TouchImageView;

public class PreviewDocFragment extends BaseFragment {

    private View waitView;
    private TouchImageView imageView;

    private int pageIndex;
    private DocItem docItem;
    private DocItem loadedItem, requestedItem;
    /**
     * Both indexes start at -1, meaning nothing has been requested or shown yet.
     */
    private int loadedIndex = -1, requestedIndex = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_preview_sky_doc;
    }

    @Override
    protected void initView() {
        waitView = findViewById(R.id.flWait);
        imageView = (TouchImageView) findView(R.id.mImageView);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        loadPage();
    }

    public void setDocItem(DocItem docItem) {
        this.docItem = docItem;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Only a real change shows the wait view, and only once the view exists; the new page loads on
     * the next onVisible or loadData.
     */
    public void updatePageIndex(int pageIndex) {
        if (this.pageIndex != pageIndex) {
            this.pageIndex = pageIndex;
            if (viewCreated) {
                waitView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void loadData() {
        super.loadData();
        loadPage();
    }

    private void loadPage() {
        // Skips pages beyond the document and repeat requests for the same document and index;
        // docItem must be set before loading.
        if (pageIndex < docItem.getTotalPage()
                && (requestedItem != docItem || requestedIndex != pageIndex)) {
            DocConnectManager.getInstance().loadDocBitmap(docItem, pageIndex, 1600, 1600, new BitmapLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap, DocItem docItem, int index, boolean fromCache) {
                    // A result for an index other than the current pageIndex is dropped, which
                    // discards a late bitmap that arrives after updatePageIndex.
                    if (bitmap != null && index == pageIndex) {
                        waitView.setVisibility(View.GONE);

                        imageView.setImageBitmap(bitmap);
                        // Cached bitmaps appear at once; freshly loaded ones fade in over 300 ms.
                        if (!fromCache) {
                            AlphaAnimation animation = new AlphaAnimation(0, 1);
                            animation.setDuration(300);
                            imageView.startAnimation(animation);
                        }
                        // The image view is reset only when a different document or page is
                        // displayed, so reloading the same page leaves it as it is.
                        if (loadedItem != PreviewDocFragment.this.docItem
                                || loadedIndex != pageIndex) {
                            imageView.reset();
                        }
                        // 只有显示的图片属于这个index才当作加载过了，否则依然刷新
                        loadedItem = PreviewDocFragment.this.docItem;
                        loadedIndex = pageIndex;
                    }
                }
            });
            // Marks this request, so the next loadPage for the same document and page does
            // nothing.
            requestedItem = docItem;
            requestedIndex = pageIndex;
        }
    }

    public DocItem getDocItem() {
        return docItem;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
