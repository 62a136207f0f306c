/*
 * Each task execution makes a single HTTP POST. doInBackground builds a JSON body from the event
 * and SDK state, posts it and returns the response text, or null with failed set. onPostExecute
 * runs on the main thread and reads that flag to choose the error path or the response path.
 * setEvent must be called before execute, while the listener and latch may stay unset.
 */
package com.ixdanix.spilsdk.sender;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.EventManager;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

/**
 * Posts one event to the backend off the main thread. A 2xx answer becomes a ResponseEvent for
 * SpilSdk.processResponseEvent and the event's listener, and the event joins the recently sent
 * events; a failure goes to the event's handleNetworkError. The latch, when given, is counted down
 * once the result has been handled.
 */
public class DataSender extends AsyncTask<Void, Void, String> {
    /**
     * Used for both connecting and reading, so each phase gives up after 15 seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private Event event;
    private EventActionListener actionListener;
    private CountDownLatch countDownLatch;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after
     * doInBackground returns.
     */
    private boolean failed;

    public DataSender(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public void setActionListener(EventActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCountDownLatch(CountDownLatch countDownLatch) {
        this.countDownLatch = countDownLatch;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            String body = buildBody().toString();
            // The URL is the server URL plus /events/ plus the event name, e.g. the name
            // requestServerTime gives <server>/events/requestServerTime.
            URL url = new URL(SpilSdk.getInstance(context).getServerUrl() + "/events/" + event.getName());
            LoggingUtil.d("Sending event " + event.getName() + " to " + url + ": " + body);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The stream is closed before the response code is read, which completes the request
            // body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status outside 200 to 299, e.g. 304 or 500, counts as failure even though no
            // exception was thrown.
            if (status < 200 || status > 299) {
                LoggingUtil.e("Event " + event.getName() + " answered with status " + status);
                failed = true;
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Stops at end of stream, where read returns -1; with a 4096-byte buffer read does
                // not return 0.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // The response is decoded as UTF-8 regardless of the response headers.
                return bytes.toString("UTF-8");
            }
        } catch (IOException | JSONException | RuntimeException e) {
            LoggingUtil.e("Could not send event " + event.getName() + ": " + e);
            failed = true;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private JSONObject buildBody() throws JSONException {
        SpilSdk sdk = SpilSdk.getInstance(context);
        JSONObject body = new JSONObject();
        body.put("name", event.getName());
        body.put("data", event.getCustomData());
        body.put("ts", event.getTimestamp());
        body.put("queued", event.isQueued());
        body.put("uid", sdk.getSpilUID());
        // putOpt skips null values, so absent ids, token and plugin data are left out of the body,
        // while the put fields are always present.
        body.putOpt("deviceId", sdk.getDeviceId());
        body.putOpt("userId", sdk.getUserId());
        body.putOpt("provider", sdk.getUserProvider());
        body.putOpt("token", sdk.getStorageUtil().getString("spilToken", null));
        body.putOpt("pluginName", sdk.getStorageUtil().getString("pluginName", null));
        body.putOpt("pluginVersion", sdk.getStorageUtil().getString("pluginVersion", null));
        body.put("sandbox", sdk.getStorageUtil().getBoolean("sandbox", false));
        body.put("environment", sdk.getEnvironment().getName());
        return body;
    }

    @Override
    protected void onPostExecute(String response) {
        try {
            if (failed) {
                // A failed event is not added to the recent sent events and never reaches the
                // listener.
                event.handleNetworkError(context);
                return;
            }
            EventManager.getInstance(context).addToRecentSentEvents(event);
            // When Build gives null, the event still counts as sent but no response is dispatched.
            ResponseEvent responseEvent = ResponseEvent.Build(response);
            if (responseEvent != null) {
                SpilSdk.getInstance(context).processResponseEvent(responseEvent, actionListener);
            }
        } finally {
            // Placed in finally so a waiting thread is released after success, failure or an
            // exception from the handlers.
            if (countDownLatch != null) {
                countDownLatch.countDown();
            }
        }
    }
}
