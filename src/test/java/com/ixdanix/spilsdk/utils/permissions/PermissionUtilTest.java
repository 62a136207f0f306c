package com.ixdanix.spilsdk.utils.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;
import com.ixdanix.spilsdk.utils.permissions.air.AIRPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String NOTIFY = Manifest.permission.POST_NOTIFICATIONS;
    private BackendStandIn backend;
    private SpilUnityActivity unity;

    @Before
    public void setUp() throws Exception {
        // Robolectric's package manager knows no platform permission: Android's definition of this one.
        PermissionInfo info = new PermissionInfo();
        info.name = NOTIFY;
        info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        backend = BackendStandIn.startWithJson("{}");
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        unity = Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    private static void answer(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // As Android answers: through the activity's result dispatch, which also ends the request.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
    }

    @Test
    public void launchAsksForTheManifestsDangerousPermissionsAndReportsTheAnswer() {
        assertArrayEquals(new String[]{NOTIFY}, shadowOf(unity).getLastRequestedPermission().requestedPermissions);
        answer(unity, true);
        assertEquals(Collections.singletonList("{\"permissions\":[{\"permission\":\"" + NOTIFY + "\",\"granted\":true}]}"),
                SpilTestSupport.messages("PermissionResponse"));
    }

    @Test
    public void refusedPermissionShowsItsDenyRationaleLeadingToSettings() {
        answer(unity, true);
        unity.requestDangerousPermission(Manifest.permission.CAMERA, "To scan codes", "Allow the camera in settings");
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("To scan codes", shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(unity).getLastRequestedPermission().requestedPermissions);

        answer(unity, false);
        assertTrue(SpilTestSupport.messages("PermissionResponse").get(1).contains("\"granted\":false"));
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Allow the camera in settings", shadowOf(denied).getMessage().toString());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void airActivityAsksAndClosesAfterTheAnswerOrWhenNothingIsLeftToAsk() {
        Intent single = new Intent(RuntimeEnvironment.getApplication(), AIRPermissionActivity.class)
                .putExtra("request", "single").putExtra("permission", NOTIFY).putExtra("rationale", "To tell you");
        AIRPermissionActivity air = Robolectric.buildActivity(AIRPermissionActivity.class, single).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(air, true);
        assertTrue(air.isFinishing());
        assertEquals(1, SpilTestSupport.messages("PermissionResponse").size());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(NOTIFY);
        Intent all = new Intent(RuntimeEnvironment.getApplication(), AIRPermissionActivity.class).putExtra("request", "all");
        air = Robolectric.buildActivity(AIRPermissionActivity.class, all).setup().get();
        assertTrue(air.isFinishing());
    }
}
