// Stand-in for the youth banner library's page animations (a UI library not served here): only
// the default one, a plain slide, is used.
package com.youth.banner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class Transformer {

    public static final Class<? extends ViewPager.PageTransformer> Default = Slide.class;

    /** Pages slide in and out as the pager moves them, unchanged. */
    public static class Slide implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            page.setTranslationX(0);
            page.setAlpha(1f);
        }
    }
}
