package com.ixdanix.spilsdk.packages;

import android.content.Context;
import android.content.Intent;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.error.ErrorCodes;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the packages and the promotions. A `packages` response gives {"packages": [{"packageId",
 * ...}]}, kept in storage; a `promotions` response gives {"promotions": [{"id", "startDate",
 * "endDate" (epoch ms), "packages" (package ids), "bundles" (bundle ids), "url"}]}.
 */
public class PackagesManager {
    private static final String PACKAGES_KEY = "spilPackages";

    private static PackagesManager mInstance;
    private final Context context;
    private JSONArray promotions;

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
        PackagesCallbacks callbacks = SpilSdk.getInstance(context).getPackagesCallbacks();
        if (responseEvent.getName().equalsIgnoreCase("packages")) {
            JSONArray packages = responseEvent.getData().optJSONArray("packages");
            if (packages == null) {
                LoggingUtil.e("Packages response without a packages list: " + responseEvent);
                return;
            }
            SpilSdk.getInstance(context).getStorageUtil().putString(PACKAGES_KEY, packages.toString());
            callbacks.packagesAvailable();
        } else {
            JSONArray list = responseEvent.getData().optJSONArray("promotions");
            if (list == null) {
                LoggingUtil.e("Promotions response without a promotions list: " + responseEvent);
                callbacks.promotionsError(ErrorCodes.PromotionsServerError);
                return;
            }
            promotions = list;
            if (list.length() > 0) {
                callbacks.promotionsAvailable();
            } else {
                callbacks.promotionsNotAvailable();
            }
        }
    }

    public void requestPackages() {
        sendEvent("requestPackages");
    }

    public String getAllPackages() {
        return SpilSdk.getInstance(context).getStorageUtil().getString(PACKAGES_KEY, null);
    }

    public String getPackage(String packageId) {
        String packages = getAllPackages();
        if (packages == null || packageId == null) {
            return null;
        }
        try {
            JSONArray list = new JSONArray(packages);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                if (packageId.equals(item.optString("packageId"))) {
                    return item.toString();
                }
            }
        } catch (JSONException e) {
            LoggingUtil.e("Could not read the stored packages: " + e.getMessage());
        }
        return null;
    }

    public void requestPromotions() {
        sendEvent("requestPromotions");
    }

    public String getAllPromotions() {
        return promotions == null ? null : promotions.toString();
    }

    public String getPackagePromotion(String packageId) {
        return findRunningPromotion("packages", packageId);
    }

    public String getBundlePromotion(int bundleId) {
        return findRunningPromotion("bundles", String.valueOf(bundleId));
    }

    public void showPromotionScreen(int promotionId) {
        JSONObject promotion = findPromotion(promotionId);
        if (promotion == null || promotion.optString("url", null) == null) {
            LoggingUtil.d("No promotion page for id " + promotionId);
            SpilSdk.getInstance(context).getPackagesCallbacks().promotionsError(ErrorCodes.PromotionNotFound);
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("webViewUrl", promotion.optString("url"));
        intent.putExtra("eventName", "promotion");
        intent.putExtra("eventData", promotion.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A promotion runs from its startDate (included) to its endDate (excluded). */
    private static boolean isRunning(JSONObject promotion, long now) {
        return promotion.optLong("startDate", Long.MAX_VALUE) <= now && now < promotion.optLong("endDate", 0);
    }

    private String findRunningPromotion(String affectedKey, String id) {
        if (promotions == null || id == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (int i = 0; i < promotions.length(); i++) {
            JSONObject promotion = promotions.optJSONObject(i);
            JSONArray affected = promotion == null ? null : promotion.optJSONArray(affectedKey);
            if (affected == null || !isRunning(promotion, now)) {
                continue;
            }
            for (int j = 0; j < affected.length(); j++) {
                if (id.equals(affected.optString(j))) {
                    return promotion.toString();
                }
            }
        }
        return null;
    }

    private JSONObject findPromotion(int promotionId) {
        for (int i = 0; promotions != null && i < promotions.length(); i++) {
            JSONObject promotion = promotions.optJSONObject(i);
            if (promotion != null && promotion.optInt("id", -1) == promotionId) {
                return promotion;
            }
        }
        return null;
    }

    private void sendEvent(String name) {
        Event event = new Event(context);
        event.setName(name);
        SpilSdk.getInstance(context).trackEvent(event, null);
    }
}
