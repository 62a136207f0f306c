package com.ixdanix.spilsdk.packages;

import android.content.Context;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Keeps the packages and the promotions.
 */
public class PackagesManager {
    private static PackagesManager mInstance;
    private final Context context;

    private PackagesManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PackagesManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PackagesManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
    }

    public void requestPackages() {
    }


    public String getAllPackages() {
        return null;
    }


    public String getPackage(String packageId) {
        return null;
    }


    public void requestPromotions() {
    }


    public String getAllPromotions() {
        return null;
    }


    public String getPackagePromotion(String packageId) {
        return null;
    }


    public String getBundlePromotion(int bundleId) {
        return null;
    }


    public void showPromotionScreen(int promotionId) {
    }

}
