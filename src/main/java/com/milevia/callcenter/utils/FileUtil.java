/*
 * Manages files in the app's own storage: an images folder in external files, Java-serialized
 * objects in internal files, and the cache directories. Cache size and cleanup both walk the
 * internal and external cache directories recursively, with deleteDir and deleteDirContent calling
 * each other for subfolders. Errors are printed or ignored rather than thrown.
 */
package com.milevia.callcenter.utils;

import android.content.Context;
import android.os.Handler;

import com.milevia.callcenter.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

/**
 * 文件工具：图片目录、对象存取、缓存大小与清除
 */
public class FileUtil {

    /**
     * 图片目录：外部私有目录下的 images（拍照、压缩、监控封面）
     */
    public static File getImagesPath() {
        // Created on demand so callers can write into the returned folder directly; a failed
        // mkdirs is not reported.
        File dir = new File(App.getApp().getExternalFilesDir(null), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 序列化对象到应用私有文件 fileName
     */
    public static void saveObj(Object obj, String fileName) {
        // Overwrites any existing file of the same name. obj and everything it references must be
        // Serializable, otherwise writeObject throws and the error is only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(App.getApp().getFilesDir(), fileName)))) {
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取saveObj保存的对象，没有或读取失败时返回null
     */
    public static Object getObj(String fileName) {
        File file = new File(App.getApp().getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Callers cast the result. A class that no longer matches the saved data fails to
            // deserialize, which also returns null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 缓存大小（内部和外部缓存目录），如 0k、12.34K、1.20M
     */
    public static String calculateCacheSize(Context context) {
        // A null external cache directory counts as 0 bytes through getDirSize.
        long size = getDirSize(context.getCacheDir()) + getDirSize(context.getExternalCacheDir());
        // Units step by 1024. For example, 512 bytes gives "0k", 12636 bytes gives "12.34K", and
        // 1258291 bytes gives "1.20M".
        double kb = size / 1024d;
        if (kb < 1) {
            return "0k";
        }
        if (kb < 1024) {
            return String.format(Locale.CHINA, "%.2fK", kb);
        }
        double mb = kb / 1024;
        if (mb < 1024) {
            return String.format(Locale.CHINA, "%.2fM", mb);
        }
        return String.format(Locale.CHINA, "%.2fG", mb / 1024);
    }

    /**
     * 清除内部和外部缓存目录中的文件
     */
    public static void clearAppCache(Context context) {
        deleteDirContent(context.getCacheDir());
        deleteDirContent(context.getExternalCacheDir());
    }

    /**
     * 后台线程清除缓存，完成后handler收到what为1的消息（handler可为null）
     */
    public static void clearCache(final Context context, final Handler handler) {
        // Runs on a new thread so deleting large caches does not block the caller. Message 1 is
        // sent only after both directories have been processed.
        new Thread(() -> {
            clearAppCache(context);
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 删除目录及其内容
     */
    public static void deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        deleteDirContent(dir);
        // Contents are removed first because deleting a non-empty directory fails.
        dir.delete();
    }

    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are deleted; directories and missing paths are ignored.
        if (file.isFile()) {
            file.delete();
        }
    }

    private static void deleteDirContent(File dir) {
        // listFiles gives null for missing paths and non-directories, which is treated as nothing
        // to delete.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteDir(file);
            } else {
                file.delete();
            }
        }
    }

    private static long getDirSize(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            // Directory entries add nothing themselves; only file lengths found by recursion are
            // summed.
            size += file.isDirectory() ? getDirSize(file) : file.length();
        }
        return size;
    }
}
