/*
 * Runs login, guest play and logout through the game activity, with userLogin answered by either a
 * success or a failure response. The login helper checks the exact data sent for userLogin and
 * waits for LoginSuccessful or LoginFailed, so each test starts from a finished login attempt.
 * Later requests then show whether the stored login is sent along with them.
 */
package com.ixdanix.spilsdk.login;

import static org.junit.Assert.*;

import android.app.AlertDialog;

import com.ixdanix.spilsdk.SpilTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login, logout and play as guest through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest extends SpilTestSupport {
    /**
     * The response fragment is spliced in after the name, so it supplies the action and data of
     * the login answer.
     */
    private void login(String response) throws Exception {
        launch("{\"userLogin\":[{\"name\":\"login\"," + response + "}]}");
        activity.userLogin("fb-1", "fb", "ext");
        assertEquals("{\"externalUserId\":\"fb-1\",\"externalProvider\":\"fb\",\"externalToken\":\"ext\"}",
                sent("userLogin", 1).get("data").toString());
        waitUntil(() -> messages("LoginSuccessful").size() + messages("LoginFailed").size() > 0);
    }

    @Test
    public void successfulLoginIsKeptAndSentWithLaterEvents() throws Exception {
        login("\"action\":\"success\",\"data\":{\"uid\":\"spil-9\",\"token\":\"tok\"}");
        assertEquals(1, messages("LoginSuccessful").size());
        assertEquals("true", activity.isLoggedIn());
        assertEquals("fb", activity.getUserProvider());
        activity.requestUserData();
        JSONObject body = sent("requestUserData", 1);
        // requestUserData carries the Spil uid from the login response, the external user id, the
        // provider and the token.
        assertEquals("spil-9 fb-1 fb tok", body.getString("uid") + " " + body.getString("userId") + " "
                + body.getString("provider") + " " + body.getString("token"));
    }

    @Test
    public void failedLoginKeepsNothingAndTheGuestGoesOn() throws Exception {
        login("\"action\":\"failed\",\"data\":{\"error\":\"bad token\"}");
        // The failure message has id 10, name LoginServerError, and the server's error text as its
        // message.
        assertEquals("{\"id\":10,\"name\":\"LoginServerError\",\"message\":\"bad token\"}", messages("LoginFailed").get(0));
        assertEquals("false", activity.isLoggedIn());
        assertNull(activity.getUserProvider());
        String uid = activity.getSpilUserId();
        activity.userPlayAsGuest();
        assertEquals(1, messages("PlayAsGuest").size());
        // Playing as guest keeps the same Spil user id.
        assertEquals(uid, activity.getSpilUserId());
    }

    @Test
    public void logoutForgetsTheUserAndOffersToPlayAsGuest() throws Exception {
        login("\"action\":\"success\",\"data\":{\"uid\":\"spil-9\",\"token\":\"tok\"}");
        activity.setPrivateGameState("p1");
        // After logout, the private game state is gone and the user id is no longer spil-9. The
        // logout body holds userId and provider but no token.
        activity.userLogout(true);
        assertEquals(1, messages("LogoutSuccessful").size());
        assertEquals("false", activity.isLoggedIn());
        assertNull(activity.getPrivateGameState());
        assertNotEquals("spil-9", activity.getSpilUserId());
        JSONObject logout = sent("userLogout", 1);
        assertEquals("{\"userId\":\"fb-1\",\"provider\":\"fb\"}", logout.getJSONObject("data").toString());
        assertFalse(logout.has("token"));

        click(AlertDialog.BUTTON_NEGATIVE); // play as guest
        assertEquals(1, messages("PlayAsGuest").size());
    }
}
