/*
 * Trims app storage. clearCache checks four directories in turn: the internal cache, the databases
 * folder next to it, the external cache, and the files directory. It deletes any directory whose
 * direct files add up to more than 5 MB. Each check has its own try block, so an exception in one
 * is printed and the remaining checks still run.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class TileProductCache {

    /**
     * Deletes depth-first, removing children before their parent because File.delete fails on a
     * directory that is not empty. The first child that fails stops the walk and returns false. A
     * plain file skips the loop and is deleted directly.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteRecursively(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        // A null argument returns false without touching the file system.
        return dir != null && dir.delete();
    }

    /**
     * Sums only the regular files directly inside dir; subdirectory contents are not counted. A
     * null result from listFiles gives 0.
     */
    private static long directorySize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    public static void clearCache(Context context) {

        try {
            File cacheDir = context.getCacheDir();
            long dirSize = directorySize(cacheDir);

            // The threshold is 5 * 1024 * 1024 = 5,242,880 bytes, so a directory of exactly that
            // size is kept.
            if (dirSize > 5 * 1024 * 1024) {  // 5mb
                if (cacheDir.isDirectory()) {
                    // Removes the cache directory itself, not only its contents; the boolean
                    // result is ignored.
                    deleteRecursively(cacheDir);
                    Log.e("Cache", "context.getCacheDir() cleared");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            File cacheDir = context.getCacheDir();
            // The databases folder is resolved as a sibling of the cache directory, inside the
            // cache directory's parent.
            File appDir = new File(cacheDir.getParent());
            File databases = new File(appDir, "databases");

            long dirSize = directorySize(databases);

            if (dirSize > 5 * 1024 * 1024) {  // 5mb
                if (databases.isDirectory()) {
                    deleteRecursively(databases);
                    Log.e("Cache", "databasesDir cleared");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // getExternalCacheDir can return null when external storage is unavailable. Any
            // exception that follows is caught by this block's handler.
            File cacheDir = context.getExternalCacheDir();
            long dirSize = directorySize(cacheDir);

            if (dirSize > 5 * 1024 * 1024) {  // 5mb
                if (cacheDir.isDirectory()) {
                    deleteRecursively(cacheDir);
                    Log.e("Cache", "context.getExternalCacheDir() cleared");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            File filesDir = context.getFilesDir();
            long dirSize = directorySize(filesDir);

            // The same 5 MB rule applies to the files directory, so anything stored there can be
            // deleted together with the cache data.
            if (dirSize > 5 * 1024 * 1024) {  // 5mb
                if (filesDir.isDirectory()) {
                    deleteRecursively(filesDir);
                    Log.e("Cache", "context.getFilesDir() cleared");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
