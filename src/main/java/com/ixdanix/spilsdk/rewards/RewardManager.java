package com.ixdanix.spilsdk.rewards;

import android.content.Context;
import com.ixdanix.spilsdk.events.response.ResponseEvent;

/**
 * Asks for the server time and claims reward tokens.
 */
public class RewardManager {
    private static RewardManager mInstance;
    private final Context context;

    private RewardManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RewardManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RewardManager(context);
        }
        return mInstance;
    }

    public void processResponseEvent(ResponseEvent responseEvent) {
    }

    public void requestServerTime() {
    }


    public void claimToken(String token, String rewardType) {
    }

}
