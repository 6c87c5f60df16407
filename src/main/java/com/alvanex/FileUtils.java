/*
 * Reads and writes whole files as bytes or text, mainly on external storage, through static
 * helpers that build on one another: write helpers get their streams from openOutputStream, read
 * helpers from openInputStream, and every stream they open is closed through closeQuietly in a
 * finally block. The open helpers check the external storage mount state first and return null
 * when it is not mounted. The read and write helpers turn that and I/O errors into a null or false
 * result, printing the exception instead of throwing it. openOutputStream(directory, fileName) and
 * the directory form of writeText create missing directories, while full-path overloads expect the
 * parent to exist.
 */
package com.alvanex;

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

public class FileUtils {
    /**
     * True only when the state string equals MEDIA_MOUNTED; a read-only mount or any other state
     * counts as unavailable, which makes the open helpers below return null.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Joins the external storage root and path with the platform separator, so "logs/a.txt"
     * becomes the root followed by "/logs/a.txt"; nothing is created or checked.
     */
    public static String resolveExternalPath(String path) {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
    }

    /**
     * Creates the directory along with any missing parents. The File is returned even if creation
     * fails, so a failure only shows when a file inside it is opened.
     */
    public static File ensureDirectory(String directory) {
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

    /**
     * Makes sure dir exists before building the child File; the file itself is not created.
     */
    public static File getDirectoryFile(String dir, String fileName) {
        File target = ensureDirectory(dir);
        return new File(target, fileName);
    }

    /**
     * Splits the path into parent and name so that the parent directory gets created: "/a/b/c.txt"
     * creates "/a/b" and returns a File for c.txt. A bare name such as "c.txt" has a null parent,
     * which makes the File constructor throw; the catch turns that into a null return.
     */
    public static File ensureFile(String fullPath) {
        File target = null;
        try {
            File temp = new File(fullPath);
            target = getDirectoryFile(temp.getParent(), temp.getName());
        }
        catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return target;
    }

    public static FileOutputStream openOutputStream(String directory, String fileName) throws FileNotFoundException {
        return openOutputStream(directory, fileName, false);
    }

    /**
     * Returns null instead of throwing when storage is not mounted, so callers must null-check.
     * With append false an existing file is truncated. Unlike the full-path overload, this one
     * creates the directory first.
     */
    public static FileOutputStream openOutputStream(String directory, String fileName, boolean append) throws FileNotFoundException {
        FileOutputStream os = null;
        if (isExternalStorageMounted()) {
            File file = getDirectoryFile(directory, fileName);
            os = new FileOutputStream(file, append);
        }

        return os;
    }

    /**
     * Does not create parent directories; a missing parent surfaces as FileNotFoundException from
     * the stream constructor.
     */
    public static FileOutputStream openOutputStream(String fullFilePath, boolean append) throws FileNotFoundException {
        FileOutputStream os = null;
        if (isExternalStorageMounted()) {
            os = new FileOutputStream(fullFilePath, append);
        }

        return os;
    }

    public static FileOutputStream openOutputStream(String fullFilePath) throws FileNotFoundException {
        return openOutputStream(fullFilePath, false);
    }

    /**
     * Null when storage is unmounted or the file does not exist. FileNotFoundException can still
     * come from a path that exists but cannot be opened, such as a directory.
     */
    public static FileInputStream openInputStream(String fullFilePath) throws FileNotFoundException {
        FileInputStream is = null;
        if (isExternalStorageMounted()) {
            File file = new File(fullFilePath);
            if (file.exists()) {
                is = new FileInputStream(file);
            }
        }

        return is;
    }

    /**
     * Goes through the full-path overload, so the directory is not created and must already exist.
     */
    public static boolean writeBytes(byte[] bytes, String directory, String fileName) {
        return writeBytes(bytes, directory + File.separator + fileName);
    }

    public static boolean writeBytes(byte[] bytes, String fullFilePath) {
        FileOutputStream outputStream = null;
        boolean result = false;
        try {
            // A null or empty array returns false before any stream is opened, leaving an existing
            // file untouched.
            if (bytes != null && bytes.length != 0) {
                outputStream = openOutputStream(fullFilePath);
                if (outputStream != null) {
                    outputStream.write(bytes);
                    outputStream.flush();
                    result = true;
                }
            }

        }
        catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        finally {
            // Runs on every path, including the early false return, because closeQuietly ignores a
            // null stream.
            closeQuietly(outputStream);
        }

        return result;
    }

    /**
     * Null or empty text returns false without touching the file. Otherwise the file is
     * overwritten in the platform default charset, and openOutputStream creates the directory.
     */
    public static boolean writeText(String text, String directory, String fileName) {
        boolean result = false;
        if (!TextUtils.isEmpty(text)) {
            BufferedWriter writer = null;
            try {
                FileOutputStream outputStream = openOutputStream(directory, fileName);
                if (outputStream != null) {
                    writer = new BufferedWriter(new OutputStreamWriter(outputStream));
                    writer.write(text);
                    writer.flush();
                    result = true;
                }
            }
            catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
            catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
            finally {
                // Closing the writer also closes the FileOutputStream beneath it.
                closeQuietly(writer);
            }
        }

        return result;
    }

    public static boolean writeText(String text, String absoluteFile) {
        return writeText(text, absoluteFile, false);
    }

    /**
     * When storage is not mounted, openOutputStream returns null and the OutputStreamWriter
     * constructor throws NullPointerException. The general catch turns that into false.
     */
    public static boolean writeText(String text, String absoluteFile, boolean append) {
        boolean result = false;
        if (!TextUtils.isEmpty(text)) {
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(openOutputStream(absoluteFile, append)));
                if (writer != null) {
                    writer.write(text);
                    writer.flush();
                    result = true;
                }
            }
            catch (FileNotFoundException e) {
                ThrowableExtension.printStackTrace(e);
            }
            catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
            catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            finally {
                closeQuietly(writer);
            }
        }

        return result;
    }

    public static byte[] readBytes(String dirFullPath, String fileName) {
        return readBytes(dirFullPath + "/" + fileName);
    }

    public static byte[] readBytes(String fullfilePath) {
        byte[] buffer = null;
        InputStream is = null;

        try {
            is = openInputStream(fullfilePath);
            if (is != null) {
                is = new BufferedInputStream(is);
                // The array is sized from available() and filled by a single read. An empty file
                // yields a zero-length array, while null means the file could not be opened.
                int size = is.available();
                buffer = new byte[size];
                if (size > 0) {
                    is.read(buffer);
                }
            }
        }
        catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        finally {
            closeQuietly(is);
        }

        return buffer;
    }

    public static String readText(String dir, String fileName) {
        return readText(dir + "/" + fileName);
    }

    public static String readText(String absolutePath) {
        BufferedReader reader = null;
        String text = null;
        try {
            FileInputStream is = openInputStream(absolutePath);
            if (is != null) {
                reader = new BufferedReader(new InputStreamReader(is));
                if (reader != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // readLine drops line terminators and the lines are appended with nothing
                    // between them, so "a\nb" comes back as "ab". An empty file gives "" and a
                    // file that cannot be opened gives null.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    text = stringBuilder.toString();
                }
            }
        }
        catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        finally {
            closeQuietly(reader);
        }

        return text;
    }

    /**
     * Ignores null and prints a failing close instead of throwing it, so it can sit in finally
     * blocks without replacing the method's result.
     */
    public static void closeQuietly(Closeable target){
        if(target != null) {
            try {
                target.close();
            }
            catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * False when storage is unmounted, the file is missing or delete fails.
     */
    public static boolean deleteFile(String dir, String fileName) {
        boolean result = false;
        if (isExternalStorageMounted()) {
            File file = new File(dir, fileName);
            if (file.exists()) {
                result = file.delete();
            }
        }

        return result;
    }
}
