/*
 * Extracts the file entries of a ZIP archive into a destination directory, creating parent
 * directories as needed and copying each entry in 2048-byte chunks. Entries whose canonical path
 * falls outside the destination are skipped. Any exception ends extraction and is only logged, so
 * callers get no success signal.
 */
package com.jalvavik.helper;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {
    private static final String TAG = "ZipUtil";

    public static void unzip(String zipFile, String destFilePath){

        try  {
            File file = new File(zipFile);
            ZipFile zipFile2 = new ZipFile(file);

            // mkdir creates only the last path level. The trailing separator added to the
            // canonical path keeps a sibling such as /data/out2 from passing the prefix test for
            // /data/out.
            new File(destFilePath).mkdir();
            String destCanonical = new File(destFilePath).getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile2.entries();
            while (entries.hasMoreElements()){
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                File dest = new File(destFilePath, name);

                // skip entries that would end up outside the target directory
                if (!dest.getCanonicalPath().startsWith(destCanonical)) {
                    continue;
                }

                // Creating the entry's parent chain lets files in nested folders be written even
                // when no directory entry for them comes first.
                dest.getParentFile().mkdirs();

                if (!entry.isDirectory()) {
                    BufferedInputStream bis = new BufferedInputStream(zipFile2.getInputStream(entry));
                    int size;
                    byte[] buff = new byte[2048];
                    FileOutputStream fos = new FileOutputStream(dest);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
                    // Copies until read returns -1, writing only size bytes so a short final read
                    // adds no stale buffer bytes.
                    while ((size = bis.read(buff, 0, 2048)) != -1) {
                        bos.write(buff, 0, size);
                    }
                    bos.flush();
                    bos.close();
                    bis.close();
                }
            }
            zipFile2.close();
        } catch (Exception e) {
            Log.e(TAG, "ERROR: ",e );
        }
    }
}
