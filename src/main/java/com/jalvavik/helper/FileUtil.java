package com.jalvavik.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.jalvavik.display.LogUtils;
import com.welrobex.meeting.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：FileUtil2 的读写之外，加上扩展名、目录大小、清空目录、复制流和打开文件。
 */
public class FileUtil extends FileUtil2 {

    /** 扩展名，带点(如 ".jpg")；没有扩展名时返回空串 */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf(File.separatorChar) ? path.substring(dot) : "";
    }

    public static String getExtension(String path) {
        return getFileExtension(path);
    }

    /** 文件或目录(含子目录)的总字节数 */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static String formatFileSize(long size) {
        return StorageUtil.formatFileSize(size);
    }

    /** 删除目录下的所有文件和子目录；deleteSelf 为 true 时目录本身也删除 */
    public void deleteFiles(String path, boolean deleteSelf) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFiles(child.getPath(), true);
                } else {
                    child.delete();
                }
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /** 把 in 全部写入 out，结束后关闭两者 */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /** 用系统中能打开该类型的应用打开文件(没有这样的应用时不打开) */
    public static void openFile(Context context, File file) {
        String ext = getFileExtension(file.getName());
        String mime = ext.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase());
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".Fileprovider", file)
                : Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mime != null ? mime : "*/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.info("no application opens " + file);
        }
    }
}
