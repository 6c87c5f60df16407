/*
 * Holds one group of gallery images with its directory name, path, cover and image list; equality
 * by path and name lets folder lists find an existing group.
 */
package com.welrobex.meeting.gallery;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.welrobex.meeting.entity.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片文件夹
 */
public class ImageFolder implements Serializable {
    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    @Override
    public boolean equals(Object o) {
        // A null argument or a null path or name throws NullPointerException; any other class
        // falls back to identity equality.
        try {
            ImageFolder other = (ImageFolder) o;
            return this.path.equalsIgnoreCase(other.path) && this.name.equalsIgnoreCase(other.name);
        } catch (ClassCastException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return super.equals(o);
    }
}
