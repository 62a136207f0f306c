/*
 * Loads image URLs through Universal Image Loader and treats a load as successful only when the
 * disk cache then holds a file for the URL. Each load reports to a Done callback with that file's
 * path, or null on failure or cancellation. requestImage passes the outcome to a listener, or to
 * the SDK's ImageCallbacks when none is given. preloadItemAndBundleImages loads every item and
 * bundle image in the game data and counts finished loads so the game hears exactly once when all
 * are done.
 */
package com.ixdanix.spilsdk.utils.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.gamedata.SpilGameDataManager;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads images into the disk cache that SpilSDKApplication set up, through Universal Image Loader.
 * A load counts as done once the image's file is in the disk cache.
 */
public class ImageLoaderUtil {
    private static ImageLoaderUtil mInstance;
    private final Context context;

    private ImageLoaderUtil(Context context) {
        // Keeps the application context when there is one.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * One instance for the process, built from the first context passed in.
     */
    public static synchronized ImageLoaderUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ImageLoaderUtil(context);
        }
        return mInstance;
    }

    /** Tells the listener, or Unity when there is none, the cached path or the failure. */
    public void requestImage(String url, final int imageType, final String imageId, ImageLoadListener listener) {
        LoggingUtil.v("Called ImageLoaderUtil.requestImage(" + url + ")");
        // Without a listener the result goes to the SDK's ImageCallbacks, which forwards it to
        // Unity.
        final ImageLoadListener target = listener != null ? listener : SpilSdk.getInstance(context).getImageCallbacks();
        load(url, new Done() {
            @Override
            void done(String path) {
                // A completed load whose file is not on disk has a null path and is reported as
                // failed.
                if (path != null) {
                    target.ImageLoadSuccess(path, imageType, imageId);
                } else {
                    target.ImageLoadFailed(imageType, imageId);
                }
            }
        });
    }

    public String getImagePath(String url) {
        // Looks only in the disk cache and starts no load; a null URL, or a cache entry whose file
        // is gone, gives null.
        File file = url == null ? null : ImageLoader.getInstance().getDiskCache().get(url);
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    /** Loads the images of the game data's items and bundles; Unity hears when all have finished. */
    public void preloadItemAndBundleImages() {
        Set<String> urls = gameDataImageUrls();
        LoggingUtil.v("Called ImageLoaderUtil.preloadItemAndBundleImages(): " + urls.size() + " images");
        final ImageCallbacks callbacks = SpilSdk.getInstance(context).getImageCallbacks();
        // With no URLs no load would ever count down, so completion is reported at once.
        if (urls.isEmpty()) {
            callbacks.imagePreloadingCompleted();
            return;
        }
        // Shared by the loads' callbacks and decremented once per load, whatever its outcome; for
        // example, with 3 URLs the third finished load reaches 0 and alone fires the callback.
        final AtomicInteger remaining = new AtomicInteger(urls.size());
        for (String url : urls) {
            load(url, new Done() {
                @Override
                void done(String path) {
                    if (remaining.decrementAndGet() == 0) {
                        callbacks.imagePreloadingCompleted();
                    }
                }
            });
        }
    }

    public void clearDiskCache() {
        LoggingUtil.v("Called ImageLoaderUtil.clearDiskCache()");
        // After this, getImagePath returns null for every URL until its image is loaded again.
        ImageLoader.getInstance().clearDiskCache();
    }

    private void load(String url, final Done done) {
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // The path is looked up again in the disk cache rather than taken from the bitmap.
                done.done(getImagePath(imageUri));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LoggingUtil.e("Could not load the image " + imageUri + ": " + failReason.getType());
                done.done(null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load counts as failed, so a preload still counts it down.
                done.done(null);
            }
        });
    }

    /** The "imageUrl" of each item and bundle in the game data, once each; none without game data. */
    private Set<String> gameDataImageUrls() {
        // A LinkedHashSet drops repeated URLs and keeps the order they were found in, so an image
        // shared by an item and a bundle is loaded once.
        Set<String> urls = new LinkedHashSet<>();
        String gameData = SpilGameDataManager.getInstance(context).getSpilGameData();
        if (gameData == null) {
            return urls;
        }
        try {
            JSONObject json = new JSONObject(gameData);
            for (String list : new String[]{"items", "bundles"}) {
                JSONArray entries = json.optJSONArray(list);
                // A missing "items" or "bundles" array is skipped.
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    // getJSONObject throws on an entry that is not an object; the catch below then
                    // keeps only the URLs gathered before it.
                    Object url = entries.getJSONObject(i).opt("imageUrl");
                    // Only non-empty strings are kept; a missing or non-text imageUrl is skipped.
                    if (url instanceof String && !((String) url).isEmpty()) {
                        urls.add((String) url);
                    }
                }
            }
        } catch (JSONException e) {
            LoggingUtil.e("Could not read the image URLs of the game data: " + e.getMessage());
        }
        return urls;
    }

    /** Hears the cached file's path when a load has finished, null when it failed. */
    private abstract static class Done {
        abstract void done(String path);
    }
}
