/*
 * Static helpers that build paths, make directories, and read, write or delete whole files as
 * bytes, strings or compressed bitmaps. Each stream opener returns null when external storage is
 * not mounted, whatever the path, including app-internal paths. The read and write helpers turn
 * that null, like any caught I/O exception, into a false or null result after printing the stack
 * trace. Writers go through openOutputStream or openOutputStreamInDir and readers through
 * openInputStream, and each helper releases its stream in a finally block through closeQuietly.
 * Only the write helpers that take a directory argument create that directory first.
 */
package com.jalvavik.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Environment;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil2 {

    /**外部存储是否已挂载*/
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED passes, so a read-only mount (MEDIA_MOUNTED_READ_ONLY) counts as
        // unmounted and every gated helper then returns null or false.
        return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
    }

    /**外部公共存储，从SdCard的根目录起做相对路径*/
    public static String resolveExternalPath(String extraPath) {
        File externalRoot = Environment.getExternalStorageDirectory();
        // The two parts are joined without normalizing: a root such as /storage/emulated/0 and
        // "logs/a.txt" give /storage/emulated/0/logs/a.txt, and a leading slash in extraPath
        // yields a double separator.
        return externalRoot.getAbsolutePath() + File.separator + extraPath;
    }

    /**目录不存在时先创建*/
    public static File getOrCreateDir(String fileDir) {
        File dirFile = new File(fileDir);
        if (!dirFile.exists()) {
            // The mkdirs result is ignored; if creation fails, the returned File names a missing
            // directory and later opens fail with FileNotFoundException.
            dirFile.mkdirs();
        }
        return dirFile;
    }

    public static File getFileInDir(String fileDir, String fileName) {
        File dirFile = getOrCreateDir(fileDir);
        // The directory is created as a side effect even when the caller only wants a File
        // reference; the file itself is not created.
        return new File(dirFile, fileName);
    }

    /**确保父目录存在后返回该文件，出错时返回null*/
    public static File normalizeFile(String fullFile) {
        File f = null;
        try{
            File file = new File(fullFile);
            // For a bare name such as "a.txt", getParent returns null, so new File(null) inside
            // getOrCreateDir throws NullPointerException and the catch makes the result null.
            String p = file.getParent();
            String n = file.getName();
            f = getFileInDir(p,n);
        } catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return f;
    }

    public static FileOutputStream openOutputStreamInDir(String fileDir, String fileName) throws FileNotFoundException {
        return openOutputStreamInDir(fileDir, fileName, false);
    }


    /**外部存储未挂载时返回null*/
    public static FileOutputStream openOutputStreamInDir(String fileDir, String fileName, boolean append) throws FileNotFoundException {
        FileOutputStream fos = null;
        // Unlike openOutputStream, this path creates the target directory, but only after the
        // storage check has passed.
        if (isExternalStorageMounted()) {
            File file = getFileInDir(fileDir, fileName);
            // append=false truncates an existing file; a FileNotFoundException, for example when
            // the path is a directory, propagates to the caller.
            fos = new FileOutputStream(file, append);
        }
        return fos;
    }

    /**外部存储未挂载时返回null*/
    public static FileOutputStream openOutputStream(String file, boolean append) throws FileNotFoundException {
        FileOutputStream fos = null;
        if (isExternalStorageMounted()) {
            // The parent directory is not created here, so a missing parent makes FileOutputStream
            // throw FileNotFoundException to the caller.
            fos = new FileOutputStream(file, append);
        }
        return fos;
    }

    public static FileOutputStream openOutputStream(String file) throws FileNotFoundException {
        return openOutputStream(file, false);
    }

    /**外部存储未挂载或文件不存在时返回null*/
    public static FileInputStream openInputStream(String file) throws FileNotFoundException {
        FileInputStream fis = null;
        if (isExternalStorageMounted()) {
            File imgFile = new File(file);
            // A missing file yields null rather than an exception, so callers cannot tell it apart
            // from unmounted storage.
            if (imgFile.exists()) {
                fis = new FileInputStream(imgFile);
            }
        }
        return fis;
    }

    public static boolean saveBitmap(Bitmap bitmap, String fullFile, int quality) {
        // The format follows the target's extension, e.g. photo.PNG gives PNG and photo.webp gives
        // JPEG; quality is passed through unchanged, and writeBytes reports false if no bytes come
        // back.
        CompressFormat cf = getCompressFormat(fullFile);
        byte[] bytes = ConvertUtils.bitmapToBytes(bitmap, quality, cf);
        return writeBytes(bytes, fullFile);
    }

    /**后缀为.png时用PNG，否则用JPEG*/
    public static CompressFormat getCompressFormat(String fullFileName) {
        String suf = FileUtil.getFileExtension(fullFileName);
        CompressFormat f;
        // The comparison includes the dot and ignores case; any other value, including an
        // extension without its dot, selects JPEG.
        if (".png".equalsIgnoreCase(suf)) {
            f = CompressFormat.PNG;
        } else {
            f = CompressFormat.JPEG;
        }
        return f;
    }

    public static boolean writeBytesToDir(byte[] bytes, String fileDir, String fileName)  {
        // getFileInDir creates fileDir first, so writeBytes only has to open the resulting path.
        String f = getFileInDir(fileDir, fileName).getPath();
        return writeBytes(bytes, f);
    }

    /**write all bytes to path*/
    public static boolean writeBytes(byte[] bytes, String fullFile) {
        boolean saveOk = false;
        // Null or zero-length input returns false without opening anything, so an existing file is
        // never truncated to empty.
        if (bytes != null && bytes.length != 0) {
            FileOutputStream fos = null;
            try {
                fos = openOutputStream(fullFile);
                // A null stream means unmounted storage; saveOk stays false.
                if (fos != null) {
                    fos.write(bytes);
                    fos.flush();
                    saveOk = true;
                }
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // Runs on success and on failure; closeQuietly accepts the null left when opening
                // failed.
                closeQuietly(fos);
            }
        }
        return saveOk;
    }


    public static boolean writeStringToDir(String str, String fileDir, String fileName) {
        boolean saveOk = false;
        // Null or empty text returns false before opening, so the file is neither created nor
        // truncated.
        if (!TextUtils.isEmpty(str)) {
            BufferedWriter bufferWriter = null;
            try {
                FileOutputStream fos = openOutputStreamInDir(fileDir, fileName);
                // The writer encodes with the platform default charset, and closing it in finally
                // also closes fos.
                bufferWriter = fos == null ? null : new BufferedWriter(new OutputStreamWriter(fos));
                if (bufferWriter != null) {
                    bufferWriter.write(str);
                    bufferWriter.flush();
                    saveOk = true;
                }
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                closeQuietly(bufferWriter);
            }
        }
        return saveOk;
    }

    public static boolean writeStringToPath(String str, String file) {
        return writeStringToPath(str, file, false);
    }

    public static boolean writeStringToPath(String str, String file, boolean append) {
        boolean saveOk = false;
        if (!TextUtils.isEmpty(str)) {
            BufferedWriter bufferWriter = null;
            try {
                // When storage is unmounted, openOutputStream returns null and the
                // OutputStreamWriter constructor throws NullPointerException, which the catch-all
                // Exception clause turns into false; the parent directory is not created.
                bufferWriter = new BufferedWriter(new OutputStreamWriter(openOutputStream(file, append)));
                if (bufferWriter != null) {
                    bufferWriter.write(str);
                    bufferWriter.flush();
                    saveOk = true;
                }
            } catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                closeQuietly(bufferWriter);
            }
        }
        return saveOk;
    }

    public static byte[] readBytesFromDir(String fileDir, String fileName) {
        // Joins with "/" directly and, unlike writeBytesToDir, does not create fileDir.
        return readBytes(fileDir + "/" + fileName);
    }

    /**get all bytes from path*/
    public static byte[] readBytes(String fullPath) {
        InputStream is = null;
        byte[] sbFileData = null;
        try {
            // A null stream (unmounted storage or missing file) leaves sbFileData null, so null
            // means the file could not be opened, while an empty array means it was opened.
            FileInputStream fis = openInputStream(fullPath);
            if (fis != null) {
                is = new BufferedInputStream(fis);
                int data_len = is.available();
                sbFileData = new byte[data_len];
                if (data_len > 0) {
                    is.read(sbFileData);
                }
            }
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            // Closing the BufferedInputStream also closes fis; is stays null when fis was null.
            closeQuietly(is);
        }
        return sbFileData;
    }

    public static String readStringFromDir(String fileDir, String fileName) {
        return readString(fileDir + "/" + fileName);
    }

    public static String readString(String fullFile) {
        BufferedReader bufferReader = null;
        String readString = null;
        try {
            FileInputStream fis = openInputStream(fullFile);
            if (fis != null) {
                // Characters are decoded with the platform default charset.
                bufferReader = new BufferedReader(new InputStreamReader(fis));
                if (bufferReader != null) {
                    StringBuilder builder = new StringBuilder();
                    char[] buffer = new char[1024];
                    int count;
                    // Reads 1024-char chunks until read returns -1, appending only count
                    // characters so a short last chunk adds no stale buffer content.
                    while ((count = bufferReader.read(buffer)) != -1) {
                        builder.append(buffer, 0, count);
                    }
                    // An existing empty file yields an empty string, while unmounted storage or a
                    // missing file leaves the result null.
                    readString = builder.toString();
                }
            }
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            closeQuietly(bufferReader);
        }
        return readString;
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static boolean deleteFileInDir(String fileDir, String fileName) {
        if (isExternalStorageMounted()) {
            boolean s = false;
            // The directory is not created here; a missing file returns false.
            File file = new File(fileDir, fileName);
            if (file.exists()) {
                s = file.delete();
            }
            return s;
        }
        return false;
    }

    public static boolean deleteFile(String fullPath) {
        if (isExternalStorageMounted()) {
            File file = new File(fullPath);
            if (file.exists()) {
                // The result of delete is returned as is, so a non-empty directory, which
                // File.delete refuses, also gives false.
                return file.delete();
            }
        }
        return false;
    }

    /**
     * 判断是否有写sdcard的权限
     */
    private static boolean hasWritePermission(Context context) {
        int checkWrite = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return checkWrite == PackageManager.PERMISSION_GRANTED;
    }
}
