// The start (README's start command; test scope, not a test): plays the hosts' part and no more.
// Starts the backend stand-in with the responses file (-Dresponses=FILE), stores its address under
// the SDK setting spilServerUrl, lets Robolectric create SpilSDKApplication, then has ScriptPlayer
// launch SpilUnityActivity and play the script (-Dscript=FILE).
package com.ixdanix.spilsdk.host;

import android.app.Application;
import android.net.Uri;

import com.ixdanix.spilsdk.SpilSdk;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.nio.file.Files;
import java.nio.file.Paths;

public final class UnityHostExample {
    private UnityHostExample() {
    }

    /**
     * Runs a script: system properties {@code script} (required) and {@code responses} (optional),
     * or the same two as arguments. Exits 0 when every step played, 1 otherwise, 2 on wrong use.
     */
    public static void main(String[] args) {
        // Arguments take precedence over the system properties.
        String script = args.length > 0 ? args[0] : System.getProperty("script", "");
        String responses = args.length > 1 ? args[1] : System.getProperty("responses", "");
        if (script.isEmpty()) {
            System.err.println("usage: UnityHostExample -Dscript=FILE [-Dresponses=FILE]  (or: UnityHostExample SCRIPT [RESPONSES])");
            System.exit(2);
        }
        for (String file : new String[]{script, responses}) {
            if (!file.isEmpty() && !Files.isRegularFile(Paths.get(file))) {
                System.err.println("UnityHostExample: no file " + Paths.get(file).toAbsolutePath());
                System.exit(2);
            }
        }
        // The sandbox reads them again: hand over absolute paths.
        System.setProperty("script", Paths.get(script).toAbsolutePath().toString());
        System.setProperty("responses", responses.isEmpty() ? "" : Paths.get(responses).toAbsolutePath().toString());
        // A value given on the command line is kept.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        // Run has one test, so this plays the script once.
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            // A failed step was printed where it happened; a script mistake says its line. The
            // sandbox loads its own ScriptError class: compare names.
            Throwable e = failure.getException();
            boolean told = e instanceof AssertionError || e.getClass().getSimpleName().equals("ScriptError");
            System.out.println("FAILED " + (told ? failure.getMessage() : failure.getTestHeader() + "\n" + failure.getTrace()));
        }
        // A run in which no test ran also counts as failed.
        boolean ok = result.wasSuccessful() && result.getRunCount() > 0;
        System.out.println(ok ? "UnityHostExample: script played" : "UnityHostExample: script failed");
        System.out.flush();
        // Background threads of the SDK and the backend may still be alive: end here.
        System.exit(ok ? 0 : 1);
    }

    /** The run inside Robolectric's sandbox (JUnit's runner is how the sandbox is had). */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @LooperMode(LooperMode.Mode.PAUSED)
    public static class Run {
        @org.junit.Test
        public void playScript() throws Exception {
            String responses = System.getProperty("responses");
            Application app = RuntimeEnvironment.getApplication();
            // Android creates the manifest's content providers at start; Robolectric on first use.
            app.getContentResolver().getType(Uri.parse("content://com.ixdanix.spilsdk.google_measurement_service"));
            try (BackendStandIn backend = BackendStandIn.start(responses.isEmpty() ? null : Paths.get(responses))) {
                System.out.println("backend listening at " + backend.getAddress());
                SpilSdk.getInstance(app).getStorageUtil().putString("spilServerUrl", backend.getAddress());
                int failures = new ScriptPlayer(app).play(Files.readAllLines(Paths.get(System.getProperty("script"))));
                if (failures > 0) {
                    // Turning the count into a test failure makes main exit 1, and main prints
                    // this message.
                    throw new AssertionError(failures + " script step(s) failed (see FAILED above)");
                }
            }
        }
    }
}
