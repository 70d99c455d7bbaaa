package com.brirovan.stickercamera.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Working folders of the photo editor. The cache folder is the app's external cache, or its
 * internal cache when there is no external storage.
 */
public class FileUtils {

    private static FileUtils mInstance;

    private Context context;

    private FileUtils() {
    }

    public static FileUtils getInst() {
        if (mInstance == null) {
            synchronized (FileUtils.class) {
                if (mInstance == null)
                    mInstance = new FileUtils();
            }
        }
        return mInstance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Without init, the folder is FirstSmile/cache on external storage.
     */
    public String getCacheDir() {
        File dir = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                dir = context.getExternalCacheDir();
            if (dir == null)
                dir = context.getCacheDir();
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), "FirstSmile/cache");
        }
        if (!dir.exists())
            dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
