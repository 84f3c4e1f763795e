/*
 * File helpers that copy an asset to disk, unpack a zip beside itself, empty a directory and check
 * that a path exists. The asset copy and the unzip share one chunked copy loop and a close helper
 * that prints and drops close errors. Both report an IOException by printing it and returning
 * false, not by throwing, so callers must check the boolean.
 */
package com.dortaro.digitaldaxing.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * 删除目录下的所有文件和子目录，目录本身保留
     */
    public static void deleteAllChildFiles(File dir) {
        // listFiles gives null when dir is not a directory or cannot be read, and then nothing is
        // deleted.
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied first because File.delete fails on a non-empty directory;
                // delete results are not checked, so leftovers go unreported.
                deleteAllChildFiles(child);
            }
            child.delete();
        }
    }

    /**
     * 把 assets 中的文件复制到 dest；dest 已存在且不覆盖时直接返回 true
     */
    public static boolean copyFileFromAsset(Context context, String assetName, File dest, boolean overwrite) {
        // An existing dest counts as success when overwrite is false, whatever its content.
        if (dest.exists() && !overwrite) return true;
        File parent = dest.getParentFile();
        // The method stops before opening any stream when the missing parent directory cannot be
        // created.
        if (parent != null && !parent.exists() && !parent.mkdirs()) return false;
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(dest);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed here, nulls skipped, on success and on failure; a partly
            // written dest stays on disk after a failure.
            close(in);
            close(out);
        }
    }

    /**
     * 解压到 zip 文件所在目录下与其同名（去掉 .zip）的目录，例如 szdx/map.zip 解压到 szdx/map
     */
    public static boolean unzip(File zipFile) {
        String name = zipFile.getName();
        // The suffix test ignores case and four characters are cut, so map.ZIP also unpacks into
        // map.
        if (name.toLowerCase().endsWith(".zip")) {
            name = name.substring(0, name.length() - 4);
        }
        File destDir = new File(zipFile.getParentFile(), name);
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    if (!file.exists() && !file.mkdirs()) return false;
                } else {
                    File parent = file.getParentFile();
                    // Parents are made for file entries too, since an archive need not list a
                    // directory entry before its files.
                    if (!parent.exists() && !parent.mkdirs()) return false;
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // ZipInputStream reports end of stream at the end of each entry, so copy
                        // writes only the current entry and zin stays open for the next.
                        copy(zin, out);
                    } finally {
                        close(out);
                    }
                }
                // closeEntry skips any unread data of the entry before getNextEntry is called.
                zin.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(zin);
        }
    }

    /**
     * 路径为空时返回 false
     */
    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // An 8192-byte buffer; only len bytes of each read are written, since a read may fill it
        // partly.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Close errors are printed and dropped, so they cannot replace the caller's result or the
     * exception its try is handling.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
