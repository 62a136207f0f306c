package com.ixdanix.spilsdk.utils.images;

import android.content.Context;

/**
 * Loads images into the disk cache that SpilSDKApplication set up.
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil mInstance;
    private final Context context;

    private ImageLoaderUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ImageLoaderUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageLoaderUtil(context);
        }
        return mInstance;
    }

    public void requestImage(String url, int imageType, String imageId, ImageLoadListener listener) {
    }

    public String getImagePath(String url) {
        return null;
    }

    public void preloadItemAndBundleImages() {
    }

    public void clearDiskCache() {
    }
}
