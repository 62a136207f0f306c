/*
 * Tests the permission flow by answering requests the way Android delivers them, through the
 * activity's result dispatch, rather than by calling the callback directly. POST_NOTIFICATIONS is
 * registered as dangerous before launch, so the request for dangerous permissions made at launch
 * finds it. The tests follow the whole sequence: rationale dialog, request, answer, and the
 * PermissionResponse message to the game. A refused permission then shows a second dialog that
 * leads to the app's settings page. The AIR activity test checks that the activity finishes after
 * its answer, or at once when nothing is left to ask.
 */
package com.ixdanix.spilsdk.utils.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.provider.Settings;

import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.utils.permissions.air.AIRPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest extends SpilTestSupport {
    private static final String NOTIFY = "android.permission.POST_NOTIFICATIONS";

    @Before
    public void setUp() throws Exception {
        // Robolectric's package manager knows no platform permission: Android's definition of this one.
        PermissionInfo info = new PermissionInfo();
        info.name = NOTIFY;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        // This must happen before launch, since launch asks for the dangerous permissions the
        // package manager knows about.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        launch("{}");
    }

    /** Answers the activity's last request as Android does: through its result dispatch. */
    private static String[] answer(Activity activity, int result) {
        // Only the most recent request is answered, so each call must follow the request it
        // answers.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same result; 0 is
        // PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        Arrays.fill(results, result);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The requestPermissions tag and the names and results extras route the result to the
        // activity's onRequestPermissionsResult, as a real permission answer would.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        return request.requestedPermissions;
    }

    @Test
    public void launchAsksForTheDangerousPermissionsThenASingleRefusedOneLeadsToSettings() {
        // Launch asked for the notification permission alone, and granting it produces the first
        // PermissionResponse.
        assertEquals(Arrays.asList(NOTIFY), Arrays.asList(answer(activity, 0)));
        activity.requestDangerousPermission("android.permission.CAMERA", "To scan codes", "Allow the camera in settings");
        // click returns the dialog's message, here the rationale, which is shown before the camera
        // request is made.
        assertEquals("To scan codes", click(AlertDialog.BUTTON_POSITIVE));
        answer(activity, -1);
        assertEquals(Arrays.asList("{\"permissions\":[{\"permission\":\"" + NOTIFY + "\",\"granted\":true}]}",
                "{\"permissions\":[{\"permission\":\"android.permission.CAMERA\",\"granted\":false}]}"),
                messages("PermissionResponse"));
        // Refusing the camera shows the settings dialog, and accepting it opens the application
        // details settings.
        assertEquals("Allow the camera in settings", click(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void airActivityAsksAndClosesAfterTheAnswerOrWhenNothingIsLeftToAsk() {
        Intent single = new Intent(RuntimeEnvironment.getApplication(), AIRPermissionActivity.class)
                .putExtra("request", "single").putExtra("permission", NOTIFY).putExtra("rationale", "To tell you");
        // setup takes the activity through its start, which shows the rationale for the single
        // request.
        AIRPermissionActivity air = Robolectric.buildActivity(AIRPermissionActivity.class, single).setup().get();
        click(AlertDialog.BUTTON_POSITIVE);
        answer(air, 0);
        assertTrue(air.isFinishing());
        assertEquals(1, messages("PermissionResponse").size());

        // With the permission already granted, an all request has nothing left to ask, so the
        // activity finishes during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFY);
        air = Robolectric.buildActivity(AIRPermissionActivity.class, new Intent(single).putExtra("request", "all")).setup().get();
        assertTrue(air.isFinishing());
    }
}
