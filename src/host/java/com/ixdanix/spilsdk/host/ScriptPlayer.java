// The host side of UnityHostExample (test scope; not a test): plays a script against the running
// SpilUnityActivity the way Unity and Android would, inside a Robolectric sandbox. Each script line
// is a JSON array, '#' starts a comment:
//   ["methodName", arg, ...]  calls that public method of SpilUnityActivity (the Unity bridge)
//   ["@wait", ms]             runs the main looper and lets background work run for ms
//   ["@push", {...}]          delivers a GCM message (extra "message" = that JSON) to GCMListenerService
//   ["@intent", "uri"]        delivers a new ACTION_VIEW intent with that data to SpilUnityActivity
//   ["@click", "idName"]      clicks the view with that id in the foreground activity (or the dialog
//                             shown); "positive"/"negative"/"neutral" click that button of the
//                             latest AlertDialog shown
//   ["@permissions", bool]    grants or denies the last permission request
//   ["@network", bool]        connects or disconnects the device's network
//   ["@back"], ["@pause"], ["@resume"]  act on the foreground activity
// Robolectric only records startActivity: after every action the player launches the activities
// started since, keeps them on a stack (the top one is in the foreground) and destroys the ones
// that finish, printing "activity started <class> <extras>" and "activity finished <class>".
package com.ixdanix.spilsdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.utils.gcm.GCMListenerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class ScriptPlayer {
    /** Fake time that one step of @wait runs the main looper for, and real time it sleeps first. */
    private static final long STEP_MS = 20;
    /** Launch rounds after one action (an activity may start another as it starts). */
    private static final int MAX_ROUNDS = 20;
    /** PackageManager.ACTION_REQUEST_PERMISSIONS and its extra (hidden API). */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    /** The sender that push messages come from. */
    private static final String PUSH_SENDER = "from";

    /** A script line that can't be played as written: ends the run. */
    public static final class ScriptError extends RuntimeException {
        ScriptError(String message) {
            super(message);
        }

        ScriptError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** An activity on the stack. */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        final Entry caller;
        boolean resumed = true;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode, Entry caller) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Application app;
    private final List<Entry> stack = new ArrayList<>();
    private final Set<ShadowActivity.PermissionsRequest> answered =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private ActivityController<SpilUnityActivity> unity;
    private GCMListenerService pushService;
    private int failures;

    public ScriptPlayer(Application app) {
        this.app = app;
    }

    /** Launches SpilUnityActivity, as Android does for the launcher activity. */
    public SpilUnityActivity launch() {
        System.out.println("activity started " + SpilUnityActivity.class.getName() + " {}");
        unity = Robolectric.buildActivity(SpilUnityActivity.class).setup();
        stack.add(new Entry(unity, unity.getIntent(), -1, null));
        afterAction();
        return unity.get();
    }

    /** The steps that failed so far (a bridge call that threw, an action that found nothing to act on). */
    public int getFailures() {
        return failures;
    }

    /** Plays the script's lines, in order. */
    public void play(List<String> lines) {
        if (unity == null) {
            launch();
        }
        int lineNumber = 0;
        for (String raw : lines) {
            lineNumber++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            JsonArray step = parseLine(lineNumber, line);
            String name = step.get(0).getAsString();
            List<JsonElement> args = new ArrayList<>();
            for (int i = 1; i < step.size(); i++) {
                args.add(step.get(i));
            }
            try {
                if (name.startsWith("@")) {
                    hostAction(lineNumber, name, args);
                } else {
                    bridgeCall(lineNumber, name, args);
                }
                afterAction();
            } catch (ScriptError e) {
                throw e;
            } catch (Throwable t) {
                fail("line " + lineNumber + " " + line + " failed: " + t, t);
            }
        }
    }

    private static JsonArray parseLine(int lineNumber, String line) {
        try {
            // Lenient: a '#' after the array starts a comment too.
            JsonReader reader = new JsonReader(new StringReader(line));
            reader.setLenient(true);
            JsonElement element = JsonParser.parseReader(reader);
            if (reader.peek() != JsonToken.END_DOCUMENT) {
                throw new ScriptError("line " + lineNumber + ": more than one JSON value: " + line);
            }
            if (!element.isJsonArray() || element.getAsJsonArray().size() == 0
                    || !element.getAsJsonArray().get(0).isJsonPrimitive()
                    || !element.getAsJsonArray().get(0).getAsJsonPrimitive().isString()) {
                throw new ScriptError("line " + lineNumber + ": not a JSON array starting with a method or action name: " + line);
            }
            return element.getAsJsonArray();
        } catch (IOException | RuntimeException e) {
            if (e instanceof ScriptError) {
                throw (ScriptError) e;
            }
            throw new ScriptError("line " + lineNumber + ": not JSON: " + line, e);
        }
    }

    // Unity's side: a bridge call

    private void bridgeCall(int lineNumber, String name, List<JsonElement> args) {
        Method method = findBridgeMethod(lineNumber, name, args);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            values[i] = convert(lineNumber, name, i, args.get(i), types[i]);
        }
        StringBuilder shown = new StringBuilder(name).append('(');
        for (int i = 0; i < args.size(); i++) {
            shown.append(i == 0 ? "" : ", ").append(args.get(i));
        }
        shown.append(')');
        Object result;
        try {
            result = method.invoke(unity.get(), values);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() == null ? e : e.getCause();
            fail(shown + " threw " + cause, cause);
            return;
        } catch (IllegalAccessException e) {
            throw new ScriptError("line " + lineNumber + ": can't call " + method, e);
        }
        System.out.println(shown + " -> " + (method.getReturnType() == void.class ? "(void)" : String.valueOf(result)));
    }

    private static Method findBridgeMethod(int lineNumber, String name, List<JsonElement> args) {
        List<Method> named = new ArrayList<>();
        for (Method method : SpilUnityActivity.class.getMethods()) {
            if (method.getName().equals(name) && !Modifier.isStatic(method.getModifiers())) {
                named.add(method);
            }
        }
        if (named.isEmpty()) {
            throw new ScriptError("line " + lineNumber + ": SpilUnityActivity has no public method " + name);
        }
        Method fallback = null;
        for (Method method : named) {
            if (method.getParameterCount() != args.size()) {
                continue;
            }
            if (fallback == null) {
                fallback = method;
            }
            boolean fits = true;
            Class<?>[] types = method.getParameterTypes();
            for (int i = 0; i < types.length && fits; i++) {
                fits = fits(args.get(i), types[i]);
            }
            if (fits) {
                return method;
            }
        }
        if (fallback != null) {
            // Let convert() say which argument doesn't fit.
            return fallback;
        }
        StringBuilder signatures = new StringBuilder();
        for (Method method : named) {
            signatures.append(signatures.length() == 0 ? "" : ", ").append(signature(method));
        }
        throw new ScriptError("line " + lineNumber + ": " + name + " takes other arguments than "
                + args.size() + ": " + signatures);
    }

    private static String signature(Method method) {
        StringBuilder text = new StringBuilder(method.getName()).append('(');
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            text.append(i == 0 ? "" : ", ").append(types[i].getSimpleName());
        }
        return text.append(')').toString();
    }

    private static boolean fits(JsonElement arg, Class<?> type) {
        if (arg.isJsonNull()) {
            return !type.isPrimitive();
        }
        if (type == String.class) {
            return true;
        }
        if (!arg.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = arg.getAsJsonPrimitive();
        if (type == boolean.class || type == Boolean.class) {
            return primitive.isBoolean();
        }
        return primitive.isNumber();
    }

    /** JSON to a bridge parameter: numbers to int (or the number type asked), booleans, strings, null. */
    private static Object convert(int lineNumber, String name, int index, JsonElement arg, Class<?> type) {
        String where = "line " + lineNumber + ": argument " + (index + 1) + " of " + name;
        if (arg.isJsonNull()) {
            if (type.isPrimitive()) {
                throw new ScriptError(where + " can't be null (" + type + ")");
            }
            return null;
        }
        if (type == String.class) {
            // A string as it is; any other JSON value as its JSON text.
            return arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isString() ? arg.getAsString() : arg.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            if (arg.isJsonPrimitive() && arg.getAsJsonPrimitive().isBoolean()) {
                return arg.getAsBoolean();
            }
            throw new ScriptError(where + " must be true or false, not " + arg);
        }
        if (!arg.isJsonPrimitive() || !arg.getAsJsonPrimitive().isNumber()) {
            throw new ScriptError(where + " must be a number (" + type.getSimpleName() + "), not " + arg);
        }
        BigDecimal number = arg.getAsBigDecimal();
        try {
            if (type == int.class || type == Integer.class) {
                return number.intValueExact();
            }
            if (type == long.class || type == Long.class) {
                return number.longValueExact();
            }
            if (type == short.class || type == Short.class) {
                return number.shortValueExact();
            }
            if (type == byte.class || type == Byte.class) {
                return number.byteValueExact();
            }
        } catch (ArithmeticException e) {
            throw new ScriptError(where + " must be a whole number that fits " + type.getSimpleName() + ", not " + arg);
        }
        if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        throw new ScriptError(where + " has a type the bridge doesn't use: " + type.getName());
    }

    // Android's side: host actions

    private void hostAction(int lineNumber, String name, List<JsonElement> args) throws Exception {
        switch (name) {
            case "@wait":
                waitFor(number(lineNumber, name, args));
                break;
            case "@push":
                push(oneArg(lineNumber, name, args));
                break;
            case "@intent":
                deliverIntent(string(lineNumber, name, args));
                break;
            case "@click":
                click(string(lineNumber, name, args));
                break;
            case "@permissions":
                answerPermissions(bool(lineNumber, name, args));
                break;
            case "@network":
                setNetwork(bool(lineNumber, name, args));
                break;
            case "@back":
                noArgs(lineNumber, name, args);
                back();
                break;
            case "@pause":
                noArgs(lineNumber, name, args);
                pause();
                break;
            case "@resume":
                noArgs(lineNumber, name, args);
                resume();
                break;
            default:
                throw new ScriptError("line " + lineNumber + ": unknown host action " + name
                        + " (known: @wait @push @intent @click @permissions @network @back @pause @resume)");
        }
    }

    private static JsonElement oneArg(int lineNumber, String name, List<JsonElement> args) {
        if (args.size() != 1) {
            throw new ScriptError("line " + lineNumber + ": " + name + " takes one argument, not " + args.size());
        }
        return args.get(0);
    }

    private static void noArgs(int lineNumber, String name, List<JsonElement> args) {
        if (!args.isEmpty()) {
            throw new ScriptError("line " + lineNumber + ": " + name + " takes no argument");
        }
    }

    private static long number(int lineNumber, String name, List<JsonElement> args) {
        JsonElement arg = oneArg(lineNumber, name, args);
        if (!arg.isJsonPrimitive() || !arg.getAsJsonPrimitive().isNumber() || arg.getAsLong() < 0) {
            throw new ScriptError("line " + lineNumber + ": " + name + " takes a number of milliseconds, not " + arg);
        }
        return arg.getAsLong();
    }

    private static String string(int lineNumber, String name, List<JsonElement> args) {
        JsonElement arg = oneArg(lineNumber, name, args);
        if (!arg.isJsonPrimitive() || !arg.getAsJsonPrimitive().isString()) {
            throw new ScriptError("line " + lineNumber + ": " + name + " takes a string, not " + arg);
        }
        return arg.getAsString();
    }

    private static boolean bool(int lineNumber, String name, List<JsonElement> args) {
        JsonElement arg = oneArg(lineNumber, name, args);
        if (!arg.isJsonPrimitive() || !arg.getAsJsonPrimitive().isBoolean()) {
            throw new ScriptError("line " + lineNumber + ": " + name + " takes true or false, not " + arg);
        }
        return arg.getAsBoolean();
    }

    /** Lets ms of (fake) time pass: background threads run in real time, the main looper in steps. */
    public void waitFor(long ms) throws InterruptedException {
        System.out.println("@wait " + ms);
        long remaining = ms;
        do {
            long step = Math.min(STEP_MS, remaining);
            if (step > 0) {
                Thread.sleep(step);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            processActivities();
            remaining -= step;
        } while (remaining > 0);
    }

    private void push(JsonElement message) {
        String json = message.isJsonPrimitive() && message.getAsJsonPrimitive().isString()
                ? message.getAsString() : message.toString();
        System.out.println("@push " + json);
        if (pushService == null) {
            pushService = Robolectric.buildService(GCMListenerService.class).create().get();
        }
        Bundle extras = new Bundle();
        extras.putString("from", PUSH_SENDER);
        extras.putString("message", json);
        pushService.onMessageReceived(PUSH_SENDER, extras);
    }

    private void deliverIntent(String uri) {
        System.out.println("@intent " + uri);
        unity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    private void click(String target) {
        switch (target) {
            case "positive":
                clickDialogButton(target, AlertDialog.BUTTON_POSITIVE);
                return;
            case "negative":
                clickDialogButton(target, AlertDialog.BUTTON_NEGATIVE);
                return;
            case "neutral":
                clickDialogButton(target, AlertDialog.BUTTON_NEUTRAL);
                return;
            default:
                break;
        }
        Activity activity = foreground();
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(target, "id", "android");
        }
        if (id == 0) {
            fail("@click " + target + ": no view id named " + target, null);
            return;
        }
        View view = activity.findViewById(id);
        String place = activity.getClass().getSimpleName();
        if (view == null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                view = dialog.findViewById(id);
                place = "the dialog shown";
            }
        }
        if (view == null) {
            fail("@click " + target + ": no view with that id in " + activity.getClass().getName(), null);
            return;
        }
        System.out.println("@click " + target + " in " + place);
        view.performClick();
    }

    private void clickDialogButton(String target, int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            fail("@click " + target + ": no AlertDialog shown", null);
            return;
        }
        Button button = dialog.getButton(which);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            fail("@click " + target + ": the dialog shown has no " + target + " button", null);
            return;
        }
        System.out.println("@click " + target + " \"" + button.getText() + "\" in dialog \""
                + shadowOf(dialog).getTitle() + "\"");
        button.performClick();
    }

    private void answerPermissions(boolean grant) {
        // The foreground activity's last request; else the nearest one below it still unanswered.
        Activity asking = null;
        ShadowActivity.PermissionsRequest request = null;
        for (int i = stack.size() - 1; i >= 0 && request == null; i--) {
            Activity activity = stack.get(i).activity();
            ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
            if (last != null && !answered.contains(last)) {
                asking = activity;
                request = last;
            }
        }
        if (request == null) {
            fail("@permissions " + grant + ": no permission request to answer", null);
            return;
        }
        answered.add(request);
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        ShadowApplication shadowApp = shadowOf(app);
        if (grant) {
            shadowApp.grantPermissions(permissions);
        } else {
            shadowApp.denyPermissions(permissions);
        }
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        System.out.println("@permissions " + (grant ? "granted " : "denied ") + Arrays.toString(permissions)
                + " to " + asking.getClass().getName() + " (request code " + request.requestCode + ")");
        asking.onRequestPermissionsResult(request.requestCode, permissions, results);
    }

    private void setNetwork(boolean connected) {
        System.out.println("@network " + (connected ? "connected" : "disconnected"));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager shadow = shadowOf(manager);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, connected,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadow.setActiveNetworkInfo(info);
        shadow.setDefaultNetworkActive(connected);
        Network network = manager.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            if (connected) {
                shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            shadow.setNetworkCapabilities(network, capabilities);
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadow.getNetworkCallbacks())) {
                if (connected) {
                    callback.onAvailable(network);
                } else {
                    callback.onLost(network);
                }
            }
        }
        // Receivers registered at run time still hear the old broadcast.
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (shadowOf(app).hasReceiverForIntent(change)) {
            app.sendBroadcast(change);
        }
    }

    private void back() {
        Activity activity = foreground();
        System.out.println("@back in " + activity.getClass().getName());
        activity.onBackPressed();
    }

    private void pause() {
        Entry top = top();
        if (!top.resumed) {
            fail("@pause: " + top.activity().getClass().getName() + " is already paused", null);
            return;
        }
        System.out.println("@pause " + top.activity().getClass().getName());
        top.controller.pause();
        top.resumed = false;
    }

    private void resume() {
        Entry top = top();
        if (top.resumed) {
            fail("@resume: " + top.activity().getClass().getName() + " is already resumed", null);
            return;
        }
        System.out.println("@resume " + top.activity().getClass().getName());
        top.controller.resume();
        top.resumed = true;
    }

    private Entry top() {
        if (stack.isEmpty()) {
            throw new IllegalStateException("no activity is in the foreground");
        }
        return stack.get(stack.size() - 1);
    }

    /** The activity in the foreground: the top of the stack. */
    public Activity foreground() {
        return top().activity();
    }

    // After every action: run what is due on the main looper, launch and finish activities

    private void afterAction() {
        shadowOf(Looper.getMainLooper()).idle();
        processActivities();
    }

    private void processActivities() {
        for (int round = 0; round < MAX_ROUNDS; round++) {
            boolean changed = launchStarted();
            changed |= removeFinished();
            if (!changed) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean launchStarted() {
        // Robolectric hands the started intents back newest first.
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.add(0, intent);
        }
        if (intents.isEmpty()) {
            return false;
        }
        Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
        for (ShadowActivity.IntentForResult started;
             (started = shadowOf(unity.get()).getNextStartedActivityForResult()) != null; ) {
            requestCodes.put(started.intent, started.requestCode);
        }
        for (Intent intent : intents) {
            Integer requestCode = requestCodes.get(intent);
            launch(intent, requestCode == null ? -1 : requestCode);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved != null && resolved.activityInfo != null
                    && app.getPackageName().equals(resolved.activityInfo.packageName)) {
                component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            }
        }
        if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // Robolectric records requestPermissions as this intent; @permissions answers it.
            String[] names = intent.getStringArrayExtra(EXTRA_PERMISSION_NAMES);
            System.out.println("permissions requested " + Arrays.toString(names));
            return;
        }
        String extras = describe(intent.getExtras());
        String data = intent.getData() == null ? "" : " data=" + intent.getData();
        if (component == null) {
            // Another app's activity (a browser, a store): nothing runs here.
            System.out.println("activity started (outside the app) action=" + intent.getAction() + data + " " + extras);
            return;
        }
        System.out.println("activity started " + component.getClassName() + " " + extras + data);
        Class<? extends Activity> type;
        try {
            Class<?> found = Class.forName(component.getClassName());
            if (!Activity.class.isAssignableFrom(found)) {
                fail("started " + component.getClassName() + " is not an activity", null);
                return;
            }
            type = (Class<? extends Activity>) found;
        } catch (ClassNotFoundException e) {
            fail("started activity " + component.getClassName() + " does not exist", e);
            return;
        }
        Entry caller = stack.isEmpty() ? null : top();
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(new Entry(controller, intent, requestCode, caller));
        } catch (RuntimeException e) {
            fail("activity " + component.getClassName() + " crashed while starting: " + e, e);
        }
    }

    private boolean removeFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.activity();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            stack.remove(i);
            changed = true;
            if (!activity.isDestroyed()) {
                if (entry.resumed) {
                    entry.controller.pause();
                }
                entry.controller.stop();
                entry.controller.destroy();
            }
            System.out.println("activity finished " + activity.getClass().getName());
            if (entry.requestCode >= 0 && entry.caller != null && stack.contains(entry.caller)) {
                ShadowActivity finished = shadowOf(activity);
                System.out.println("activity result " + activity.getClass().getName() + " -> "
                        + entry.caller.activity().getClass().getName() + " requestCode=" + entry.requestCode
                        + " resultCode=" + finished.getResultCode()
                        + (finished.getResultIntent() == null ? "" : " " + describe(finished.getResultIntent().getExtras())));
                shadowOf(entry.caller.activity()).callOnActivityResult(entry.requestCode,
                        finished.getResultCode(), finished.getResultIntent());
            }
        }
        return changed;
    }

    // Printing

    /** A bundle's contents as {key=value, ...}, keys sorted. */
    @SuppressWarnings("deprecation")
    static String describe(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return "{}";
        }
        StringBuilder text = new StringBuilder("{");
        for (String key : new TreeSet<>(bundle.keySet())) {
            Object value = bundle.get(key);
            text.append(text.length() == 1 ? "" : ", ").append(key).append('=');
            if (value instanceof Bundle) {
                text.append(describe((Bundle) value));
            } else if (value != null && value.getClass().isArray()) {
                // deepToString prints primitive arrays too, when wrapped
                String wrapped = Arrays.deepToString(new Object[]{value});
                text.append(wrapped, 1, wrapped.length() - 1);
            } else {
                text.append(value);
            }
        }
        return text.append('}').toString();
    }

    private void fail(String message, Throwable cause) {
        failures++;
        System.out.println("FAILED " + message);
        if (cause != null) {
            printTrace(cause, "");
        }
    }

    /** A stack trace without the frames of the host and the runner below the failing call. */
    private static void printTrace(Throwable t, String prefix) {
        System.out.println(prefix + t);
        for (StackTraceElement frame : t.getStackTrace()) {
            String type = frame.getClassName();
            if (type.startsWith("jdk.internal.reflect.") || type.startsWith("java.lang.reflect.")
                    || type.startsWith(ScriptPlayer.class.getName())) {
                System.out.println("\t...");
                break;
            }
            System.out.println("\tat " + frame);
        }
        if (t.getCause() != null && t.getCause() != t) {
            printTrace(t.getCause(), "Caused by: ");
        }
    }
}
