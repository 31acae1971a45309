/*
 * Manages the app's file tree under one base directory, chosen on first use and cached in
 * rootPath. That directory is on external storage when it is mounted, and otherwise under the app
 * cache dir. initPath creates the base and its four subfolders. The path getters build paths under
 * them and create parent folders on demand. Cleanup empties those folders, and cache size is
 * summed recursively over the internal cache dir.
 */
package com.alrozo.renthouse.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.io.File;

/**
 * @ClassName com.alrozo.renthouse.manager.SDCardManager
 */
public class SDCardManager {

    private static final String BASE_DIR = "RentHouse_App";
    private static final String IMAGE_PATH = "/image/";
    private static final String LOGS_PATH = "/logs/";
    private static final String DATA_CACHE_PATH = "/caches/";
    private static final String APK_PATH = "/apk/";

    /**
     * Set by the first getBasePath call and returned by every later one, so a later change in
     * storage state does not move the tree.
     */
    private static String rootPath;

    public static void initPath(Context context) {
        //初始化文件夹
        String basePath = getBasePath(context);
        File rootDir = new File(basePath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        initFolderPath(context);
    }

    private static void initFolderPath(Context context) {
        // Each subfolder constant starts with a slash, so the joined string has a doubled
        // separator, e.g. base + "/" + "/caches/"; java.io.File collapses it into one.
        createFolder(getBasePath(context) + File.separator + DATA_CACHE_PATH);
        createFolder(getBasePath(context) + File.separator + LOGS_PATH);
        createFolder(getBasePath(context) + File.separator + APK_PATH);
        createFolder(getBasePath(context) + File.separator + IMAGE_PATH);
    }

    private static String getBasePath(Context context) {
        String realPath;
        // Once rootPath is non-empty, the storage state is not checked again.
        if (!TextUtils.isEmpty(rootPath)){
            realPath = rootPath;
        }else{
            if (!externalStorageWriteable()) {
                realPath = context.getCacheDir().getAbsolutePath() + File.separator + BASE_DIR;
            } else {
                realPath = Environment.getExternalStorageDirectory() + File.separator + BASE_DIR;
            }
        }
        rootPath = realPath;
        return realPath;
    }

    private static void createFolder(String folderPath) {
        File path = new File(folderPath);
        if (!path.exists()) {
            path.mkdirs();
        }
    }

    public static String getApkPath(Context context) {
        File filePath = new File(getBasePath(context) + File.separator + APK_PATH);
        createFolder(filePath.getAbsolutePath());
        return filePath.getAbsolutePath();
    }

    public static String getLogsPath(Context context, String childFile) {
        // childFile may contain subfolders; only the parent directories are created, never the
        // file itself. E.g. "a/b.txt" creates .../logs/a and returns .../logs/a/b.txt.
        File filePath = new File(getBasePath(context) + File.separator + LOGS_PATH + childFile);
        createFolder(filePath.getParent());
        return filePath.getAbsolutePath();
    }

    public static String getImgPath(Context context, String childFilePath) {
        File filePath = new File(getBasePath(context) + File.separator + IMAGE_PATH + childFilePath);
        createFolder(filePath.getParent());
        return filePath.getAbsolutePath();
    }

    private static boolean externalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Empties a directory tree by deleting the files at every depth but keeps all directories,
     * including the top one. A missing path, or a path to a plain file, is left untouched. Failed
     * deletes are ignored.
     */
    public static void deleteFile(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be listed, which is treated like an
            // empty one.
            if (files == null || files.length <= 0) {
                return;
            }
            for (File innerFile : files) {
                if (innerFile.isFile()) {
                    innerFile.delete();
                } else {
                    deleteFile(innerFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Returns the total byte size of the internal cache dir as a display string from Formatter. It
     * returns an empty string when the dir is missing, is not a directory, or sums to zero bytes.
     * E.g. files of 1000 bytes and of 536 bytes in a subfolder add up to 1536 before formatting.
     */
    public static String computeCaheSize(Context mContext) {
        String cachePath = mContext.getCacheDir().getAbsolutePath();
        if (TextUtils.isEmpty(cachePath)) {
            return "";
        }
        File file = new File(cachePath);
        if (!file.exists() || !file.isDirectory()) {
            return "";
        }
        long size = computeFileSize(file);
        return size == 0 ? "" : Formatter.formatFileSize(mContext, size);
    }

    /**
     * Adds file lengths, recursing into subdirectories; an unreadable or empty directory counts as
     * 0.
     */
    private static long computeFileSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null || files.length <= 0) {
            return 0;
        }
        for (File innerFile : files) {
            if (innerFile.isFile()) {
                size += innerFile.length();
            } else {
                size += computeFileSize(innerFile);
            }
        }
        return size;
    }

    /**
     * Empties the four subfolders on the calling thread; the internal cache dir that
     * computeCaheSize measures is affected only when the base tree sits under it.
     */
    public static void cleanCache(Context context) {
        deleteFile(getBasePath(context) + File.separator + LOGS_PATH);
        deleteFile(getBasePath(context) + File.separator + DATA_CACHE_PATH);
        deleteFile(getBasePath(context) + File.separator + APK_PATH);
        deleteFile(getBasePath(context) + File.separator + IMAGE_PATH);
    }

    public static void cleanImgPath(Context mContext){
        // Deletes on a new thread and returns at once, so the caller gets no signal when deletion
        // ends.
        new Thread(){
            @Override
            public void run() {
                deleteFile(getBasePath(mContext) + File.separator + IMAGE_PATH);
                super.run();
            }
        }.start();
    }

}
