// The host side of UnityHostExample (test scope; not a test): plays a script against the running
// SpilUnityActivity as Unity and Android would (format: README, "Start"). After every step it
// launches the activities started since, the top one being in the foreground, and destroys the
// ones that finish.
package com.ixdanix.spilsdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.utils.gcm.GCMListenerService;
import com.ixdanix.spilsdk.web.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

final class ScriptPlayer {
    /** A script line that can't be played as written: ends the run. */
    static final class ScriptError extends RuntimeException {
        ScriptError(String message) {
            super(message);
        }
    }

    /** An activity on the stack, with the request code its starter wants a result for (else -1). */
    private record Entry(ActivityController<? extends Activity> controller, int requestCode, Entry caller) {
        /**
         * The activity the controller drives. The same object is used as the key in the identity
         * sets paused and answered.
         */
        Activity activity() {
            return controller.get();
        }
    }

    private final Application app;
    /**
     * Activities in launch order; the last entry is the foreground. settle() pushes activities as
     * they start and removeFinished() takes out the ones that finish.
     */
    private final List<Entry> stack = new ArrayList<>();
    private final Set<Object> paused = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Permission requests already answered. The shadow's last request stays readable after it is
     * answered, so this set keeps one request from being answered twice.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private ActivityController<SpilUnityActivity> unity;
    /**
     * Counts every line, including blank lines and comment lines, so that messages name the script
     * file's own line numbers.
     */
    private int lineNumber;
    private int failures;

    ScriptPlayer(Application app) {
        this.app = app;
    }

    /** Launches SpilUnityActivity and plays the script's lines; returns the number of failed steps. */
    int play(List<String> lines) throws Exception {
        // Runs before the activity is built, so the activity's first permission checks already see
        // the protection levels.
        definePlatformPermissions();
        System.out.println("activity started " + SpilUnityActivity.class.getName() + " {}");
        unity = Robolectric.buildActivity(SpilUnityActivity.class).setup();
        // The base entry: no request code and no caller, so a result never goes back from it.
        stack.add(new Entry(unity, -1, null));
        // Launches whatever the activity started while it was created and resumed.
        settle();
        for (String raw : lines) {
            // Incremented before the skip below, so skipped lines still count.
            lineNumber++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // parse() accepts only arrays whose first element is a String, so the cast below
            // holds; what is left in args are the arguments.
            List<Object> args = parse(line);
            String name = (String) args.remove(0);
            try {
                if (name.startsWith("@")) {
                    hostAction(name, args);
                } else {
                    bridgeCall(unity.get(), name, args);
                }
                settle();
            } catch (ScriptError e) {
                throw e;
            } catch (Throwable t) {
                fail("line " + lineNumber + " " + line + " failed: " + t, t);
            }
        }
        return failures;
    }

    private ScriptError mistake(String message) {
        return new ScriptError("line " + lineNumber + ": " + message);
    }

    /** The line's JSON array as a list; a '#' after the array starts a comment. */
    private List<Object> parse(String line) {
        try {
            JSONTokener tokener = new JSONTokener(line);
            Object value = tokener.nextValue();
            // Rejects an empty array, a first element that isn't a string, and any text left after
            // the array; nextClean() returns 0 only at the end of the input.
            if (value instanceof JSONArray array && array.opt(0) instanceof String && tokener.nextClean() == 0) {
                List<Object> step = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    step.add(array.get(i));
                }
                return step;
            }
        } catch (Exception e) {
            // said below
        }
        // Any parse exception lands here as well, so every unreadable line gives the same script
        // mistake.
        throw mistake("not one JSON array starting with a method or action name: " + line);
    }

    /** Calls a bridge method: JSON numbers become int, booleans, strings (other JSON its text), null. */
    private void bridgeCall(Object target, String name, List<Object> args) throws IllegalAccessException {
        // Matches on name and argument count only, over all public methods including inherited
        // ones. Among overloads with the same count, whichever getMethods() lists first is taken.
        Method method = Arrays.stream(target.getClass().getMethods())
                .filter(m -> m.getName().equals(name) && m.getParameterCount() == args.size()).findFirst()
                .orElseThrow(() -> mistake(target.getClass().getSimpleName() + " has no public method " + name + " taking " + args.size() + " argument(s)"));
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            // JSON null becomes Java null only for reference parameters. For a primitive parameter
            // it reaches the error branch, because JSONObject.NULL is neither a Boolean nor an
            // Integer.
            if (arg == JSONObject.NULL && !types[i].isPrimitive()) {
                values[i] = null;
            } else if (types[i] == String.class) {
                // A String parameter takes the text of any JSON value: 5 becomes "5" and {"a":1}
                // becomes {"a":1}.
                values[i] = arg.toString();
            } else if ((types[i] == boolean.class || types[i] == Boolean.class) && arg instanceof Boolean
                    || (types[i] == int.class || types[i] == Integer.class) && arg instanceof Integer) {
                values[i] = arg;
            } else {
                throw mistake("argument " + (i + 1) + " of " + name + " can't be " + arg + " (" + types[i].getSimpleName() + ")");
            }
        }
        // Strings are quoted so the log tells "5" apart from 5; for example ["setX", "a", 2]
        // prints setX("a", 2).
        String shown = args.stream().map(a -> a instanceof String ? JSONObject.quote((String) a) : a.toString())
                .collect(Collectors.joining(", ", name + "(", ")"));
        try {
            Object result = method.invoke(target, values);
            System.out.println(shown + " -> " + (method.getReturnType() == void.class ? "(void)" : result));
        } catch (InvocationTargetException e) {
            // An exception thrown inside the called method counts as one failed step. The result
            // line is printed only when the call returns.
            fail(shown + " threw " + e.getCause(), e.getCause());
        }
    }

    private void hostAction(String name, List<Object> args) throws InterruptedException, ClassNotFoundException {
        // arg is set only when there is exactly one argument, so an action given two arguments
        // fails its check().
        Object arg = args.size() == 1 ? args.get(0) : null;
        switch (name) {
            case "@wait" -> {
                check(name, arg instanceof Number && ((Number) arg).longValue() >= 0, "a number of milliseconds");
                System.out.println("@wait " + arg);
                long left = ((Number) arg).longValue();
                // A do-while, so @wait 0 still runs one round of zero length. @wait 50 runs rounds
                // of 20, 20 and 10 ms.
                do { // background threads run in real time, the main looper in 20 ms steps
                    long step = Math.min(20, left);
                    Thread.sleep(step);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
                    settle();
                    left -= step;
                } while (left > 0);
            }
            case "@push" -> {
                System.out.println("@push " + (arg == null ? "(no message)" : arg));
                Bundle extras = new Bundle();
                extras.putString("from", "from");
                // With no argument the bundle has no "message" key at all, rather than an empty
                // one.
                if (arg != null) {
                    extras.putString("message", arg.toString());
                }
                // A new service instance is built and created for each push, and the message
                // handler is called on it directly.
                Robolectric.buildService(GCMListenerService.class).create().get().onMessageReceived("from", extras);
            }
            case "@intent" -> {
                check(name, arg instanceof String, "a string");
                System.out.println("@intent " + arg);
                // Hands the intent to the running SpilUnityActivity through onNewIntent; no new
                // activity is started.
                unity.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse((String) arg)));
            }
            case "@click" -> {
                check(name, arg instanceof String, "a string");
                click((String) arg);
            }
            case "@permissions" -> {
                check(name, arg instanceof Boolean, "true or false");
                answerPermissions((Boolean) arg);
            }
            case "@network" -> {
                check(name, arg instanceof Boolean, "true or false");
                boolean on = (Boolean) arg;
                System.out.println("@network " + (on ? "connected" : "disconnected"));
                ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, on, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
                shadowOf(manager).setDefaultNetworkActive(on);
            }
            case "@back" -> {
                check(name, args.isEmpty(), "no argument");
                System.out.println("@back in " + top().activity().getClass().getName());
                top().activity().onBackPressed();
            }
            case "@pause", "@resume" -> {
                check(name, args.isEmpty(), "no argument");
                Entry top = top();
                boolean resume = name.equals("@resume");
                // paused holds the activity exactly when it is paused, so this refuses @resume on
                // a running activity and @pause on a paused one. Such a refusal is counted as a
                // failed step and leaves the state unchanged.
                if (paused.contains(top.activity()) != resume) {
                    fail(name + ": " + top.activity().getClass().getName() + " is already " + (resume ? "resumed" : "paused"), null);
                    return;
                }
                System.out.println(name + " " + top.activity().getClass().getName());
                if (resume) {
                    top.controller().resume();
                    paused.remove(top.activity());
                } else {
                    top.controller().pause();
                    paused.add(top.activity());
                }
            }
            case "@start" -> { // an activity or service of the app, with extras
                check(name, !args.isEmpty() && args.get(0) instanceof String, "a class name and extras");
                // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
                // application context, not from an activity. An unknown class name throws
                // ClassNotFoundException, which is counted as a failed step, not treated as a
                // script mistake.
                Intent intent = new Intent(app, Class.forName((String) args.get(0))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A second argument that isn't a JSON object throws ClassCastException, which is
                // counted as a failed step. Every extra is put as a string, so 5 arrives as "5".
                JSONObject extras = args.size() > 1 ? (JSONObject) args.get(1) : new JSONObject();
                extras.keys().forEachRemaining(key -> intent.putExtra(key, extras.optString(key)));
                System.out.println("@start " + args);
                // Both calls are only recorded by Robolectric; settle() then launches the activity
                // or runs the service.
                if (Activity.class.isAssignableFrom(Class.forName((String) args.get(0)))) {
                    app.startActivity(intent);
                } else {
                    app.startService(intent);
                }
            }
            case "@bridge" -> { // the page calls SpilAndroidBridge
                check(name, !args.isEmpty() && top().activity() instanceof WebViewActivity, "a bridge method on a page shown");
                System.out.println("@bridge " + args);
                try {
                    // The first remaining argument is the method name, and it is removed so the
                    // rest are its arguments. The call goes to the page's bridge object, not to
                    // SpilUnityActivity.
                    bridgeCall(((WebViewActivity) top().activity()).javascriptBridge, (String) args.remove(0), args);
                } catch (IllegalAccessException e) {
                    fail("@bridge failed: " + e, e);
                }
            }
            case "@dismiss" -> { // the player swipes the latest notification away
                List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                check(name, !shown.isEmpty(), "a notification shown");
                System.out.println("@dismiss " + shown.get(shown.size() - 1).extras.getString(Notification.EXTRA_TITLE));
                try {
                    // Sends the notification's delete intent, as the system does when the player
                    // swipes it away. If that notification has no delete intent, the step is
                    // counted as failed.
                    shown.get(shown.size() - 1).deleteIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    fail("@dismiss failed: " + e, e);
                }
            }
            default -> throw mistake("unknown host action " + name);
        }
    }

    /**
     * Throws a ScriptError, so a wrongly used action ends the run instead of counting as one
     * failure.
     */
    private void check(String name, boolean ok, String expected) {
        if (!ok) {
            throw mistake(name + " takes " + expected);
        }
    }

    /** Clicks a button of the latest AlertDialog, or a view by id name in the foreground activity or the dialog shown. */
    private void click(String target) {
        // Maps positive, negative and neutral to 0, 1 and 2. For example, negative is 1, and
        // BUTTON_POSITIVE - 1 = -2 = BUTTON_NEGATIVE.
        int button = Arrays.asList("positive", "negative", "neutral").indexOf(target);
        if (button >= 0) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL are -1, -2 and -3
            Button view = dialog == null || !dialog.isShowing() ? null : dialog.getButton(AlertDialog.BUTTON_POSITIVE - button);
            if (view == null || view.getVisibility() != View.VISIBLE) {
                fail("@click " + target + ": no AlertDialog with a " + target + " button shown", null);
                return;
            }
            System.out.println("@click " + target + " \"" + view.getText() + "\" in dialog \"" + shadowOf(dialog).getTitle() + "\"");
            view.performClick();
            return;
        }
        Activity activity = top().activity();
        // getIdentifier returns 0 for an unknown id name, and then no lookup is made.
        int id = app.getResources().getIdentifier(target, "id", app.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        String place = activity.getClass().getSimpleName();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog is searched only when the foreground activity has no view with that
        // id.
        if (view == null && id != 0 && dialog != null && dialog.isShowing()) {
            view = dialog.findViewById(id);
            place = "the dialog shown";
        }
        if (view == null) {
            fail("@click " + target + ": no view with that id name in " + activity.getClass().getName(), null);
            return;
        }
        System.out.println("@click " + target + " in " + place);
        view.performClick();
    }

    /** Answers the foreground activity's last permission request. */
    private void answerPermissions(boolean grant) {
        Activity asking = top().activity();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // add() returns false for a request already answered, so a second @permissions without a
        // new request fails.
        if (request == null || !answered.add(request)) {
            fail("@permissions " + grant + ": no permission request to answer", null);
            return;
        }
        String[] permissions = request.requestedPermissions;
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Only a grant changes the shadow application's permissions, so later permission
            // checks see it. A denial revokes nothing granted earlier.
            shadowOf(app).grantPermissions(permissions);
        }
        System.out.println("@permissions " + (grant ? "granted " : "denied ") + Arrays.toString(permissions)
                + " to " + asking.getClass().getName() + " (request code " + request.requestCode + ")");
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The same who prefix and extras the platform uses for a permission result, so Activity
        // routes this result to onRequestPermissionsResult and not to onActivityResult.
        shadowOf(asking).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    private Entry top() {
        if (stack.isEmpty()) {
            // Thrown as an ordinary exception, so it is counted as a failed step rather than a
            // script mistake.
            throw new IllegalStateException("no activity is in the foreground");
        }
        return stack.get(stack.size() - 1);
    }

    /** After every step: runs what is due on the main looper, launches and finishes activities. */
    private void settle() throws ClassNotFoundException {
        // At most 20 rounds, so a chain of activities that keeps starting more cannot loop
        // forever; after 20 rounds settle() returns even if things are still changing.
        for (int round = 0; round < 20; round++) { // an activity may start another as it starts
            shadowOf(Looper.getMainLooper()).idle();
            // The non-short-circuit | makes all three run every round, even when an earlier one
            // already reported a change.
            if (!(launchStarted() | runStartedServices() | removeFinished())) {
                return;
            }
        }
    }

    /** Launches the activities started since (Robolectric only records them). */
    private boolean launchStarted() throws ClassNotFoundException {
        // Request codes keyed by identity: an intent gets one only if the very same Intent object
        // also comes back from the application's record below; otherwise it gets -1.
        Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(unity.get()).getNextStartedActivityForResult()) != null; ) {
            requestCodes.put(started.intent, started.requestCode);
        }
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Reversed to oldest first, so the newest activity is pushed last and ends up on top.
            intents.add(0, intent); // handed back newest first
        }
        for (Intent intent : intents) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            System.out.println("activity started " + (name == null ? "(outside the app) action=" + intent.getAction() : name)
                    + " " + describe(intent.getExtras()) + (intent.getData() == null ? "" : " data=" + intent.getData()));
            if (name != null) { // not another app's activity (a browser, a store, the permission dialog)
                // The activity on top at launch time is taken as the caller that gets the result.
                Entry caller = stack.isEmpty() ? null : top();
                Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
                stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCodes.getOrDefault(intent, -1), caller));
                if (top().activity() instanceof WebViewActivity page) {
                    loadPage(page, intent);
                }
            }
        }
        // True even when every intent was for another app, so settle() runs one more round.
        return !intents.isEmpty();
    }

    /** Runs the services started since (Robolectric only records them). */
    private boolean runStartedServices() throws ClassNotFoundException {
        boolean started = false;
        // started is set in the loop's update clause, so it becomes true once a first intent has
        // been handled.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; started = true) {
            System.out.println("service started " + intent.getComponent().getClassName() + " " + describe(intent.getExtras()));
            // A new service instance for each intent: created, then given one start command with
            // flags 0 and start id 1.
            Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                    .create().startCommand(0, 1);
        }
        return started;
    }

    /** Plays the WebView's part for a page it can't load: a file:// page whose file is missing fails. */
    private static void loadPage(WebViewActivity page, Intent intent) {
        String url = intent.getStringExtra("webViewUrl");
        WebView webView = null; // the page's view, beside the spinner
        // relativeLayout is a static field, so the page is found through the class; if there are
        // several WebView children, the last one is used.
        for (int i = 0; i < WebViewActivity.relativeLayout.getChildCount(); i++) {
            if (WebViewActivity.relativeLayout.getChildAt(i) instanceof WebView view) {
                webView = view;
            }
        }
        if (url != null && url.startsWith("file://") && !new File(Uri.parse(url).getPath()).exists() && webView != null) {
            System.out.println("page failed to load " + url);
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(ScriptPlayer.class.getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : method.getName().equals("isForMainFrame") ? true : null);
            // Calls the page's own WebViewClient as a real WebView would for a main-frame load
            // that failed.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError() {
                public int getErrorCode() {
                    return WebViewClient.ERROR_FILE_NOT_FOUND;
                }

                public CharSequence getDescription() {
                    return "file not found";
                }
            });
        }
    }

    /** Defines the platform's permissions (Robolectric knows none), so that dangerous ones can be told apart. */
    private void definePlatformPermissions() throws Exception {
        String android = "http://schemas.android.com/apk/res/android";
        // Reads the framework's AndroidManifest.xml from the system resources, where the platform
        // declares its permissions.
        XmlResourceParser parser = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        for (int type; (type = parser.next()) != XmlPullParser.END_DOCUMENT; ) {
            if (type == XmlPullParser.START_TAG && parser.getName().equals("permission")) {
                PermissionInfo info = new PermissionInfo();
                info.name = parser.getAttributeValue(android, "name");
                // A permission without a protectionLevel attribute gets 0.
                info.protectionLevel = parser.getAttributeIntValue(android, "protectionLevel", 0);
                shadowOf(app.getPackageManager()).addPermissionInfo(info);
            }
        }
    }

    /** Destroys the activities that finish; a result goes back to the starter that wants one. */
    private boolean removeFinished() {
        boolean changed = false;
        // Walks from the top down, so removing an index does not shift the entries not yet
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.activity();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                continue;
            }
            stack.remove(i);
            changed = true;
            // An activity that is already destroyed gets no more lifecycle calls. remove() both
            // keeps a paused activity from being paused twice and clears it from the set.
            if (!activity.isDestroyed()) {
                if (!paused.remove(activity)) {
                    entry.controller().pause();
                }
                entry.controller().stop().destroy();
            }
            System.out.println("activity finished " + activity.getClass().getName());
            // A result goes back only when the starter asked for one (request code >= 0) and is
            // still on the stack.
            if (entry.requestCode() >= 0 && stack.contains(entry.caller())) {
                ShadowActivity finished = shadowOf(activity);
                Intent result = finished.getResultIntent();
                System.out.println("activity result " + activity.getClass().getName() + " -> " + entry.caller().activity().getClass().getName()
                        + " requestCode=" + entry.requestCode() + " resultCode=" + finished.getResultCode()
                        + (result == null ? "" : " " + describe(result.getExtras())));
                shadowOf(entry.caller().activity()).callOnActivityResult(entry.requestCode(), finished.getResultCode(), result);
            }
        }
        return changed;
    }

    /** A bundle's contents as {key=value, ...}, keys sorted. */
    @SuppressWarnings("deprecation")
    private static String describe(Bundle bundle) {
        Map<String, String> values = new TreeMap<>();
        for (String key : bundle == null ? Collections.<String>emptySet() : bundle.keySet()) {
            Object value = bundle.get(key);
            // deepToString prints arrays, primitive ones too, when wrapped
            String shown = Arrays.deepToString(new Object[]{value instanceof Bundle ? describe((Bundle) value) : value});
            values.put(key, shown.substring(1, shown.length() - 1));
        }
        return values.toString();
    }

    /** Prints FAILED and the cause's trace down to the call from this player. */
    private void fail(String message, Throwable cause) {
        // The count that play() returns; the run itself keeps going after a failure.
        failures++;
        System.out.println("FAILED " + message);
        // With no cause, only the FAILED line is printed.
        for (StackTraceElement frame : cause == null ? new StackTraceElement[0] : cause.getStackTrace()) {
            // Stops at the first reflection frame or frame of this player, so only the frames
            // inside the code under test are printed.
            if (frame.getClassName().contains(".reflect.") || frame.getClassName().startsWith(ScriptPlayer.class.getName())) {
                break;
            }
            System.out.println("\tat " + frame);
        }
    }
}
