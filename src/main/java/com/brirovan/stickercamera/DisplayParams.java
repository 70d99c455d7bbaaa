/*
 * Keeps one shared instance that holds an application Context, sets up the global Universal Image
 * Loader, and reports screen density and size in pixels. initDisplayParams must run first: it
 * stores the context and initializes the loader. Each screen getter reads metrics from that
 * context on first use and caches them. Every constructor call replaces the shared instance, so a
 * later new DisplayParams() drops the metrics cached by the earlier one.
 */
package com.brirovan.stickercamera;

import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class DisplayParams {
    /**
     * Shared instance, set by each constructor call and by getDisplayParam.
     */
    protected static DisplayParams mInstance;

    /**
     * Static, so every instance reads the one context stored by initDisplayParams; while it is
     * null the getters throw on first use.
     */
    private static Context context;

    private DisplayMetrics displayMetrics = null;


    public DisplayParams() {
        mInstance = this;
    }

    public static DisplayParams getDisplayParam() {
        if (mInstance != null && mInstance instanceof DisplayParams) {
            return mInstance;
        }
        mInstance = new DisplayParams();
        return mInstance;
    }

    public static void initDisplayParams(Context c) {
        // Makes sure an instance exists before the context is stored and the loader is configured
        // on it.
        getDisplayParam();
        context = c;
        getDisplayParam().initImageLoader();
        mInstance = getDisplayParam();
    }

    private void initImageLoader() {
        // Images are cached on disk only, never in memory, and scaled exactly to the target size.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true).build();

        // The disk cache lives in a FirstSmile folder under external storage with MD5 file names;
        // three threads below normal priority take the newest task first, and the memory cache is
        // capped at 2 MB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCache(
                        new UnlimitedDiskCache(StorageUtils
                                .getOwnCacheDirectory(
                                        context,
                                        Environment
                                                .getExternalStorageDirectory()
                                                + "/FirstSmile")))
                .diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024).threadPoolSize(3).build();

        ImageLoader imageLoader = ImageLoader.getInstance();

        imageLoader.init(config);
    }

    public float getScreenDensity() {
        // Metrics are read once and then reused; setDisplayMetrics can replace them.
        if (displayMetrics == null)
            setDisplayMetrics(context.getResources().getDisplayMetrics());

        return displayMetrics.density;
    }

    public int getScreenHeight() {
        if (displayMetrics == null)
            setDisplayMetrics(context.getResources().getDisplayMetrics());

        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        if (displayMetrics == null)
            setDisplayMetrics(context.getResources().getDisplayMetrics());

        return displayMetrics.widthPixels;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    /**
     * Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5, stored
     * as 5.
     */
    public int dp2px(float dp) {
        return (int) (dp * getScreenDensity() + 0.5f);
    }

    public int px2dp(float px) {
        // Same rounding in reverse: 5 px at density 1.5 gives 3.33 + 0.5, truncated to 3.
        return (int) (px / getScreenDensity() + 0.5f);
    }

}
