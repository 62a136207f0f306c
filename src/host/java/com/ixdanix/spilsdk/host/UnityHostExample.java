// The start (README's start command; test scope, not a test): plays the hosts' part and no more.
// Starts the backend stand-in with the responses file (-Dresponses=FILE), stores its address under
// the SDK setting spilServerUrl, lets Robolectric create SpilSDKApplication and launch
// SpilUnityActivity, then plays the script (-Dscript=FILE) with ScriptPlayer, which prints each
// bridge call's return value, every activity started and finished; the backend prints every event
// it receives and UnityPlayer every Unity message.
package com.ixdanix.spilsdk.host;

import android.app.Application;

import com.ixdanix.spilsdk.SpilSdk;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public final class UnityHostExample {
    /** The SDK setting that holds the backend's address. */
    static final String SERVER_URL_KEY = "spilServerUrl";

    private UnityHostExample() {
    }

    /**
     * Runs a script: system properties {@code script} (required) and {@code responses} (optional),
     * or the same two as arguments. Exits 0 when every step played, 1 otherwise, 2 on wrong use.
     */
    public static void main(String[] args) {
        String script = args.length > 0 ? args[0] : System.getProperty("script");
        String responses = args.length > 1 ? args[1] : System.getProperty("responses");
        if (script == null || script.isEmpty()) {
            System.err.println("usage: UnityHostExample -Dscript=FILE [-Dresponses=FILE]  (or: UnityHostExample SCRIPT [RESPONSES])");
            System.exit(2);
        }
        // The sandbox reads them again: hand over absolute paths.
        if (!checkFile("script", script) || (responses != null && !responses.isEmpty() && !checkFile("responses", responses))) {
            System.exit(2);
        }
        System.setProperty("script", Paths.get(script).toAbsolutePath().toString());
        if (responses != null && !responses.isEmpty()) {
            System.setProperty("responses", Paths.get(responses).toAbsolutePath().toString());
        } else {
            System.clearProperty("responses");
        }
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }

        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            // A failed step was printed where it happened; a script mistake says its line.
            if (failure.getException() instanceof AssertionError
                    || failure.getException().getClass().getSimpleName().equals("ScriptError")) {
                System.out.println("FAILED " + failure.getMessage());
            } else {
                System.out.println("FAILED " + failure.getTestHeader());
                System.out.println(failure.getTrace());
            }
        }
        boolean ok = result.wasSuccessful() && result.getRunCount() > 0;
        System.out.println(ok ? "UnityHostExample: script played" : "UnityHostExample: script failed");
        System.out.flush();
        System.err.flush();
        // Background threads of the SDK and the backend may still be alive: end here.
        System.exit(ok ? 0 : 1);
    }

    private static boolean checkFile(String what, String path) {
        if (Files.isRegularFile(Paths.get(path))) {
            return true;
        }
        System.err.println("UnityHostExample: no " + what + " file " + Paths.get(path).toAbsolutePath());
        return false;
    }

    /** The run inside Robolectric's sandbox (JUnit's runner is how the sandbox is had). */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @LooperMode(LooperMode.Mode.PAUSED)
    public static class Run {
        @org.junit.Test
        public void playScript() throws Exception {
            Path script = Paths.get(System.getProperty("script"));
            String responses = System.getProperty("responses");
            List<String> lines = Files.readAllLines(script, StandardCharsets.UTF_8);
            Application app = RuntimeEnvironment.getApplication();
            // Android creates the manifest's content providers at start; Robolectric on first use.
            app.getContentResolver().getType(android.net.Uri.parse("content://com.ixdanix.spilsdk.google_measurement_service"));
            try (BackendStandIn backend = BackendStandIn.start(responses == null ? null : Paths.get(responses))) {
                System.out.println("backend listening at " + backend.getAddress());
                SpilSdk.getInstance(app).getStorageUtil().putString(SERVER_URL_KEY, backend.getAddress());
                ScriptPlayer player = new ScriptPlayer(app);
                player.launch();
                player.play(lines);
                if (player.getFailures() > 0) {
                    throw new AssertionError(player.getFailures() + " script step(s) failed (see FAILED above)");
                }
            }
        }
    }
}
