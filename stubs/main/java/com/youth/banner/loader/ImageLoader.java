// Stand-in for the youth banner library's image loader (a UI library not served here): the app
// says how a banner picture is put into its view.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
