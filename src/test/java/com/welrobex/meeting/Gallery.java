package com.welrobex.meeting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's gallery (MediaStore): the pictures a test puts there, no thumbnails. */
public class Gallery extends ContentProvider {
    private static final List<File> pictures = new ArrayList<>();

    /** The gallery, holding just these pictures, as the app's MediaStore. */
    public static void holding(File... files) {
        pictures.clear();
        pictures.addAll(Arrays.asList(files));
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) for (File f : pictures) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media.DISPLAY_NAME: row[i] = f.getName(); break;
                    case MediaStore.Images.Media.DATA: row[i] = f.getPath(); break;
                    case MediaStore.Images.Media.SIZE: row[i] = f.length(); break;
                    case MediaStore.Images.Media.MIME_TYPE: row[i] = "image/png"; break;
                    case MediaStore.Images.Media._ID: row[i] = pictures.indexOf(f) + 1; break;
                    default: row[i] = 0;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
