/*
 * Receives GCM messages and hands any "message" payload to SpilSdk as a ResponseEvent. The public
 * constructor first logs and fetches StartTimeStats through logExecution, then passes the stats to
 * the private constructor. That constructor logs again and asks DexBridge to start a measurement,
 * and the public constructor stops the StartTimeStats measurement once construction finishes.
 * onMessageReceived parses the string with ResponseEvent.Build and passes the event to
 * processResponseEvent with a null second argument.
 */
package com.ixdanix.spilsdk.utils.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

/**
 * Google GCM Listener Service. Will process incoming gcm messages
 */
public class GCMListenerService extends GcmListenerService {
    /**
     * Logging tag
     */
    private String TAG = "SpilSDKGCMHandler";

    public GCMListenerService() {
        // Calling through logExecution lets the log call run before the chained constructor, since
        // this(...) must be the constructor's first statement.
        this(logExecution());
        StartTimeStats.getInstance().stopMeasure("Lcom/ixdanix/spilsdk/utils/gcm/GCMListenerService;-><init>()V");
    }

    private GCMListenerService(StartTimeStats stats) {
        super();
        Logger.d("GoogleCloudMessaging|SafeDK: Execution> Lcom/ixdanix/spilsdk/utils/gcm/GCMListenerService;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.google.android.gms.gcm|Lcom/ixdanix/spilsdk/utils/gcm/GCMListenerService;-><init>()V");
    }

    // Logs the construction before the start-up timing stats are fetched
    private static StartTimeStats logExecution() {
        Logger.d("GoogleCloudMessaging|SafeDK: Execution> Lcom/ixdanix/spilsdk/utils/gcm/GCMListenerService;-><init>()V");
        return StartTimeStats.getInstance();
    }

    @Override
    public void onMessageReceived(String from, Bundle extras) {
        LoggingUtil.v("Called GCMListenerService.onMessageReceived(String from, Bundle extras)");
        LoggingUtil.d("Handling incoming notification");
        if (extras.containsKey("message")) {
            // Any exception from parsing or processing is caught and printed, so a bad payload
            // never escapes the listener.
            try {
                ResponseEvent pushEvent = ResponseEvent.Build(extras.getString("message"));
                SpilSdk.getInstance(this).processResponseEvent(pushEvent, null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LoggingUtil.e("no message found in message");
        }
    }
}
