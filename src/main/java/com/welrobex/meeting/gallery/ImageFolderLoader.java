/*
 * Queries MediaStore for external images and groups them by parent directory into ImageFolder
 * lists for a callback. The constructor first reads the thumbnail table into a map, then starts a
 * loader for either all images or those whose path contains a given folder path. When the cursor
 * arrives, groupFolders builds one ImageItem per row, files it under its directory and puts an
 * all-images folder first before calling back. release destroys the loader that was created.
 */
package com.welrobex.meeting.gallery;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.welrobex.meeting.R;
import com.welrobex.meeting.entity.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageFolderLoader implements LoaderManager.LoaderCallbacks {

    /**
     * 所有图片的loader id
     */
    public static final int LOADER_ALL_IMAGES = 0;

    /**
     * 特定folder下面图片的loader id
     */
    public static final int LOADER_FOLDER_IMAGES = 1;

    private FragmentActivity activity;

    private ImageFolderCallback callback;

    /**
     * Code reads these columns by position, so the order matters: index 1 is the file path, 7 the
     * image id and 8 the modification date used for sorting.
     */
    private final String[] PROJECTION = {//查询
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_MODIFIED
    };

    /**
     * The same list is cleared and refilled on every load and handed to the callback each time, so
     * the receiver holds a list that later loads change.
     */
    private ArrayList<ImageFolder> folders = new ArrayList<>();

    /**
     * Set to the id of the last loader created; -1 means none was created, and release then does
     * nothing.
     */
    int loaderId = -1;
    LoaderManager loaderManager;

    /**
     * 图片id -> 略缩图路径，由 loadThumbnails 加载
     */
    private HashMap<Integer, String> thumbnailPaths = new HashMap<>();

    public ImageFolderLoader(FragmentActivity activity, String folderPath, ImageFolderCallback activityCallback) {
        this.activity = activity;
        this.callback = activityCallback;
        // Runs on the calling thread before the loader starts, so the map is complete when rows
        // arrive. It is not refreshed, so images added later get no thumbnail path.
        loadThumbnails();
        loaderManager = this.activity.getSupportLoaderManager();
        // A null folder path loads every image; otherwise the path travels in the loader arguments
        // under "path".
        if (folderPath == null) {
            loaderManager.initLoader(LOADER_ALL_IMAGES, null, this);
        } else {
            Bundle args = new Bundle();
            args.putString("path", folderPath);
            loaderManager.initLoader(LOADER_FOLDER_IMAGES, args, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        loaderId = id;
        CursorLoader cursorLoader = null;
        if (id == LOADER_ALL_IMAGES) {
            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, PROJECTION[8] + " DESC");
        }

        if (id == LOADER_FOLDER_IMAGES) {
            String path = args.getString("path");
            // The pattern wraps the path in %, so it matches any file path that contains it:
            // "/sdcard/DCIM" also matches "/sdcard/DCIM/Camera/a.jpg", and % or _ inside the path
            // act as wildcards.
            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    PROJECTION[1] + " like ?", new String[]{"%" + path + "%"}, PROJECTION[8] + " DESC");
        }
        // Null for any other id.
        return cursorLoader;
    }

    public void release() {
        if (loaderManager != null && loaderId != -1) {
            loaderManager.destroyLoader(loaderId);
        }
    }

    /**
     * 将所有图片分组，不同文件夹下的图片放在不同的ImageFolder
     *
     * @param loader loader
     * @param data   data
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        groupFolders(loader, cursor);
    }

    public void groupFolders(Loader<Cursor> loader, Cursor cursor) {
        // Cleared first so a reload never keeps groups from the previous cursor; a null cursor
        // still reaches the callback, with an empty list.
        folders.clear();
        if (cursor != null) {

            ArrayList<ImageItem> allImages = new ArrayList<>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[1]));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[5]));
                long addTime = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[6]));

                int id = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[7]));

                ImageItem imageItem = new ImageItem();
                imageItem.name = name;
                imageItem.path = path;
                imageItem.size = size;
                imageItem.width = width;
                imageItem.height = height;
                imageItem.mimeType = mimeType;
                imageItem.addTime = addTime;

                // Null when the thumbnail table had no entry for this image id.
                String thumbnailPath = thumbnailPaths.get(id);
                imageItem.setThumbnailPath(thumbnailPath);
                allImages.add(imageItem);

                File imageFile = new File(path);
                File folderFile = imageFile.getParentFile();
                // A path with no directory part has no parent, so that image appears only in the
                // all-images folder.
                if (folderFile != null) {

                    ImageFolder imageFolder = new ImageFolder();
                    imageFolder.name = folderFile.getName();
                    imageFolder.path = folderFile.getAbsolutePath();

                    // contains and indexOf use ImageFolder.equals, matching path and name ignoring
                    // case, and scan the list once per image. The first image seen becomes the
                    // cover, which under the descending date sort is the most recently modified.
                    if (!folders.contains(imageFolder)) {//不同文件夹
                        ArrayList<ImageItem> images = new ArrayList<>();//每个folder里的images
                        images.add(imageItem);
                        imageFolder.cover = imageItem;
                        imageFolder.images = images;
                        folders.add(imageFolder);
                    } else {//同一个文件夹
                        ImageFolder existFolder = folders.get(folders.indexOf(imageFolder));
                        existFolder.images.add(imageItem);
                    }
                }
            }

            // Added only when at least one image was read, at index 0 with an empty path; its
            // cover is the newest image overall.
            if (allImages.size() > 0) {//所有图片文件夹
                ImageFolder allImagesFolder = new ImageFolder();
                allImagesFolder.name = activity.getResources().getString(R.string.all_images);
                allImagesFolder.path = "";
                allImagesFolder.cover = allImages.get(0);
                allImagesFolder.images = allImages;
                folders.add(0, allImagesFolder);  //确保第一条是所有图片
            }
        }
        callback.onFoldersLoaded(folders);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only prints a marker; the folders list already given to the callback is left untouched.
        System.out.println("--------");
    }

    /**
     * 加载所有略缩图
     */
    private void loadThumbnails() {
        String[] projection = new String[]{
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor != null) {
            readThumbnails(cursor);
            cursor.close();
        }
    }

    /**
     * Maps image id to thumbnail file path; if one image has several thumbnail rows, the last row
     * read wins.
     */
    private void readThumbnails(Cursor cursor) {
        thumbnailPaths.clear();
        if (cursor.moveToFirst()) {
            int _idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int image_idColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
            do {
                int _id = cursor.getInt(_idColumn);
                int image_id = cursor.getInt(image_idColumn);
                String data = cursor.getString(dataColumn);
                thumbnailPaths.put(image_id, data);
            } while (cursor.moveToNext());
        }
    }

    /**
     * Does nothing for a null or empty path. Otherwise asks the media scanner to index the file so
     * later MediaStore queries include it, leaving the MIME type for the scanner to infer.
     */
    public static void scanFile(Context context, String filePath, MediaScannerConnection.OnScanCompletedListener mediaScanListener) {
        if (!TextUtils.isEmpty(filePath)) {
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, mediaScanListener);
        }
    }

    /**
     * Receives the shared folders list, with the all-images folder first whenever any image was
     * found.
     */
    public interface ImageFolderCallback {
        void onFoldersLoaded(List<ImageFolder> folders);
    }

}
