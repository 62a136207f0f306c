package com.ixdanix.spilsdk.login;

import static com.ixdanix.spilsdk.SpilTestSupport.messages;
import static com.ixdanix.spilsdk.userdata.UserDataManagerTest.click;
import static com.ixdanix.spilsdk.userdata.UserDataManagerTest.sent;
import static com.ixdanix.spilsdk.userdata.UserDataManagerTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.ixdanix.spilsdk.SpilSdk;
import com.ixdanix.spilsdk.SpilTestSupport;
import com.ixdanix.spilsdk.activities.SpilUnityActivity;
import com.ixdanix.spilsdk.host.BackendStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Login, logout and play as guest through the bridge, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private BackendStandIn backend;
    private SpilUnityActivity activity;

    @After
    public void tearDown() throws Exception {
        backend.close();
        SpilTestSupport.reset();
    }

    private void login(String response) throws Exception {
        backend = BackendStandIn.startWithJson("{\"userLogin\":[{\"name\":\"login\"," + response + "}]}");
        SpilSdk.getInstance(RuntimeEnvironment.getApplication()).getStorageUtil().putString("spilServerUrl", backend.getAddress());
        activity = Robolectric.buildActivity(SpilUnityActivity.class).setup().get();
        activity.userLogin("fb-1", "facebook", "ext-token");
        assertEquals("{\"externalUserId\":\"fb-1\",\"externalProvider\":\"facebook\",\"externalToken\":\"ext-token\"}",
                sent(backend, "userLogin", 1).toString());
        waitUntil(() -> messages("LoginSuccessful").size() + messages("LoginFailed").size() > 0);
    }

    private JSONObject body(String name) throws Exception {
        sent(backend, name, 1);
        return new JSONObject(backend.getReceived().stream().filter(e -> e[0].equals(name)).findFirst().get()[1]);
    }

    @Test
    public void successfulLoginIsKeptAndSentWithLaterEvents() throws Exception {
        login("\"action\":\"success\",\"data\":{\"uid\":\"spil-9\",\"token\":\"tok\"}");
        assertEquals(1, messages("LoginSuccessful").size());
        assertEquals("true", activity.isLoggedIn());
        assertEquals("facebook", activity.getUserProvider());
        activity.requestUserData();
        JSONObject body = body("requestUserData");
        assertEquals("spil-9 fb-1 facebook tok", body.getString("uid") + " " + body.getString("userId") + " "
                + body.getString("provider") + " " + body.getString("token"));
    }

    @Test
    public void failedLoginKeepsNothing() throws Exception {
        login("\"action\":\"failed\",\"data\":{\"error\":\"bad token\"}");
        assertEquals("{\"id\":19,\"name\":\"LoginServerError\",\"message\":\"bad token\"}", messages("LoginFailed").get(0));
        assertEquals("false", activity.isLoggedIn());
        assertNull(activity.getUserProvider());
        assertNull(activity.getUserId_2());
    }

    @Test
    public void logoutForgetsTheUserAndOffersToPlayAsGuest() throws Exception {
        login("\"action\":\"success\",\"data\":{\"uid\":\"spil-9\",\"token\":\"tok\"}");
        activity.setPrivateGameState("p1");
        activity.userLogout(true);
        assertEquals(1, messages("LogoutSuccessful").size());
        assertEquals("false", activity.isLoggedIn());
        assertNull(activity.getPrivateGameState());
        assertNotEquals("spil-9", activity.getSpilUserId());
        JSONObject logout = body("userLogout");
        assertEquals("{\"userId\":\"fb-1\",\"provider\":\"facebook\"}", logout.getJSONObject("data").toString());
        assertTrue(!logout.has("token") && !logout.has("userId"));

        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, messages("PlayAsGuest").size());
        ShadowAlertDialog.reset();
        activity.userLogout(false);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void playAsGuestKeepsTheGuestUid() throws Exception {
        login("\"action\":\"failed\",\"data\":{}");
        String uid = activity.getSpilUserId();
        activity.userPlayAsGuest();
        assertEquals(1, messages("PlayAsGuest").size());
        assertEquals(uid, activity.getSpilUserId());
    }
}
