/*
 * Sets up the app process. attachBaseContext installs MultiDex. onCreate then hands off to a
 * static routine that runs Application.onCreate, registers a SpilJobCreator with the job manager,
 * configures the global ImageLoader with a disk-only cache, and registers callbacks that forward
 * activity resume and pause to Adjust. The job-manager calls go through wrappers that check
 * whether SafeDK has that SDK enabled and time each call with StartTimeStats. onCreate brackets
 * the whole routine between DexBridge.appClassOnCreateBefore and marking the Application launch
 * stage as finished.
 */
package com.ixdanix.spilsdk.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.sender.SpilJobCreator;
import com.ixdanix.spilsdk.utils.images.cache.ImageFileNameGenerator;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class SpilSDKApplication extends Application {

    /**
     * Runs before onCreate, and installing MultiDex here lets classes in secondary dex files load
     * later. If the multidex library is absent, the NoClassDefFoundError is caught and logged so
     * startup carries on.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            MultiDex.install(this);
        } catch (NoClassDefFoundError noClassDefFoundError) {
            LoggingUtil.e("Multi-Dex dependency not included! Please add " +
                    "'compile 'com.android.support:multidex:1.0.1'' to your Gradle File if you want to use Multi-Dexing");
        }

    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/ixdanix/spilsdk/activities/SpilSDKApplication;->onCreate()V");
        // Lets SafeDK act before any app setup runs; the launch stage is marked finished only
        // after the setup routine returns.
        DexBridge.appClassOnCreateBefore(this);
        safedk_SpilSDKApplication_onCreate_92ebd6dcf5a6300b01f01518029523c5(this);
        StartTimeStats.getInstance().setLaunching(false, StartTimeStats.LaunchStatus.Application);
    }

    /**
     * Calls Application.onCreate through super$onCreate first, then registers the job creator,
     * then sets up the image loader, then registers the Adjust lifecycle callbacks.
     */
    public static void safedk_SpilSDKApplication_onCreate_92ebd6dcf5a6300b01f01518029523c5(SpilSDKApplication application) {
        LoggingUtil.v("Called SpilSDKApplication.onCreate()");
        try {
            // Loads the AsyncTask class on the main thread before any other work; any failure here
            // is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}
        // A static method cannot call super directly, so it goes through the private
        // super$onCreate bridge.
        application.super$onCreate();
        // When the job SDK is disabled, create returns null, but addJobCreator checks the same SDK
        // key and returns before it touches the manager.
        safedk_JobManager_addJobCreator_a0b836e6c33273ec6f935f47c1dab0a6(
                safedk_JobManager_create_814c07652bcda2bd00245ba6cf1bd49e(application),
                new SpilJobCreator());
        application.initialiseImageLoader();
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    // SafeDK wrapper: skipped when the SDK is disabled, otherwise timed through StartTimeStats.
    public static void safedk_JobManager_addJobCreator_a0b836e6c33273ec6f935f47c1dab0a6(JobManager jobManager, JobCreator jobCreator) {
        Logger.d("AndroidJob|SafeDK: Call> Lcom/evernote/android/job/JobManager;->addJobCreator(Lcom/evernote/android/job/JobCreator;)V");
        if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.evernote.android.job",
                "Lcom/evernote/android/job/JobManager;->addJobCreator(Lcom/evernote/android/job/JobCreator;)V");
        jobManager.addJobCreator(jobCreator);
        instance.stopMeasure("Lcom/evernote/android/job/JobManager;->addJobCreator(Lcom/evernote/android/job/JobCreator;)V");
    }

    // SafeDK wrapper: returns null when the SDK is disabled, otherwise timed through StartTimeStats.
    public static JobManager safedk_JobManager_create_814c07652bcda2bd00245ba6cf1bd49e(Context context) {
        Logger.d("AndroidJob|SafeDK: Call> Lcom/evernote/android/job/JobManager;->create(Landroid/content/Context;)Lcom/evernote/android/job/JobManager;");
        if (!DexBridge.isSDKEnabled("com.evernote.android.job")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.evernote.android.job",
                "Lcom/evernote/android/job/JobManager;->create(Landroid/content/Context;)Lcom/evernote/android/job/JobManager;");
        JobManager manager = JobManager.create(context);
        instance.stopMeasure("Lcom/evernote/android/job/JobManager;->create(Landroid/content/Context;)Lcom/evernote/android/job/JobManager;");
        return manager;
    }

    /**
     * Configures the ImageLoader singleton once. Images are cached on disk only, decoded as
     * RGB_565 and downsampled by whole-number factors. Any Exception, or a NoClassDefFoundError
     * from a missing library, is printed and swallowed, which leaves the loader uninitialised.
     */
    private void initialiseImageLoader() {
        try {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            File cacheDir = StorageUtils.getCacheDirectory(this);
            // The size limit is 100 * 1024 * 1024 = 104,857,600 bytes; ImageFileNameGenerator
            // decides the file names inside the cache directory.
            LruDiskCache cache = new LruDiskCache(cacheDir, new ImageFileNameGenerator(), 100 * 1024 * 1024);

            ImageLoaderConfiguration config = new ImageLoaderConfiguration
                    .Builder(this)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCache(cache)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(defaultOptions)
                    .build();

            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards activity pause and resume to Adjust; onCreate registers it. The other callbacks
     * are intentionally empty.
     */
    public static final class AdjustLifecycleCallbacks implements ActivityLifecycleCallbacks {
        public void onActivityCreated(
                Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityDestroyed(Activity activity) { }

        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        public void onActivitySaveInstanceState(
                Activity activity, Bundle outState) {
        }

        public void onActivityStarted(Activity activity) { }

        public void onActivityStopped(Activity activity) { }

    }

    /**
     * Exposes Application.onCreate to the static setup routine, which cannot reach it through
     * super.
     */
    private void super$onCreate() {
        super.onCreate();
    }
}
