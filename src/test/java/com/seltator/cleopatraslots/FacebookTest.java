/*
 * These tests drive the game's Facebook calls through JniBridgeCtrl and FacebookPlugin on a game
 * started with the "google" store. For each call, the test takes the activity the SDK started for
 * a result, checks its request code and arguments, and then hands back the result the SDK reads.
 * Each test checks what the game was told by reading game(), the list of recorded native calls.
 * Logging out after each test clears the SDK's current token, so a login in one test does not
 * carry into the next.
 */
package com.seltator.cleopatraslots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/** The test plays Facebook's part: it answers each dialog with the activity result the SDK expects. */
public class FacebookTest extends GameTestBase {
    /**
     * These are the request codes that started() expects on the launched activity. Login, share
     * and game-request dialogs each check their own code.
     */
    private static final int LOGIN = 64206;
    private static final int SHARE = 64207;
    private static final int GAME_REQUEST = 64210;

    @Before
    public void startGame() throws Exception {
        start("google");
    }

    @After
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * settle() runs first so that posted work has launched the dialog. Each call takes the next
     * activity from the queue. If no activity was started, reading requestCode on the null answer
     * fails the test.
     */
    private IntentForResult started(int requestCode) {
        settle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private static Bundle params(IntentForResult dialog) {
        // The dialog's arguments are a bundle under "params", nested inside the protocol's
        // method-arguments bundle.
        return dialog.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
    }

    /**
     * Builds the result of a sent game request: a request id plus recipients under "to[0]" and
     * "to[1]". createProtocolResultIntent ties that result to the dialog's own intent, and the
     * null error makes it a success.
     */
    private void sendGameRequest(IntentForResult dialog) {
        Bundle result = new Bundle();
        result.putString("request", "request-1");
        result.putString("to[0]", "id1");
        result.putString("to[1]", "id2");
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, result, null));
        settle();
    }

    /**
     * This token is for user 1001 with the two permissions the login asks for. It expires
     * 3,600,000 ms (one hour) from now, so the SDK treats it as current.
     */
    private static AccessToken token() {
        return new AccessToken("token-1", FacebookSdk.getApplicationId(), "1001",
                Arrays.asList("public_profile", "user_friends"), null, AccessTokenSource.WEB_VIEW,
                new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
    }

    @Test
    public void loginTellsTheGameTheUserAndItsStatus() throws Exception {
        assertFalse(JniBridgeCtrl.jniGetFacebookStatus());
        JniBridgeCtrl.jniFbLoginOrInvite();
        IntentForResult login = started(LOGIN);
        // The login request is parcelled under this key. Its getPermissions is not public, so it
        // is read by reflection.
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "user_friends")), permissions.invoke(request));

        // createTokenResult builds the success result that the login fragment reads back. It is
        // reached by reflection because it is not public.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        // The profile is set before the result arrives because the name sent to the game comes
        // from it.
        Profile.setCurrentProfile(new Profile("1001", "Ann", null, "Lee", "Ann Lee", null));
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(
                "com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token())));
        settle();

        // setUserData receives the name, then the id, then the token string.
        assertTrue(game().contains("setUserData(Ann Lee, 1001, token-1)"));
        assertTrue(game().contains("facebookLoginStatus(true)"));
        assertTrue(JniBridgeCtrl.jniGetFacebookStatus());
    }

    @Test
    public void cancelledLoginTellsTheGameItFailed() {
        JniBridgeCtrl.jniFbLoginOrInvite();
        // A cancelled dialog returns RESULT_CANCELED with no data intent.
        shadowOf(activity).receiveResult(started(LOGIN).intent, Activity.RESULT_CANCELED, null);
        settle();

        assertTrue(game().contains("facebookLoginStatus(false)"));
        assertFalse(JniBridgeCtrl.jniGetFacebookStatus());
    }

    @Test
    public void loggedInPlayerIsNotAskedToLogInAgainAndCanLogOut() {
        // A current, unexpired token makes the status true before any dialog. The null check below
        // shows that the login call then starts nothing.
        AccessToken.setCurrentAccessToken(token());
        assertTrue(JniBridgeCtrl.jniGetFacebookStatus());
        JniBridgeCtrl.jniFbLoginOrInvite();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        JniBridgeCtrl.jniFbLogOut();
        settle();
        assertTrue(game().contains("facebookLogOutStatus(false)"));
        assertFalse(JniBridgeCtrl.jniGetFacebookStatus());
    }

    @Test
    public void shareOpensTheShareDialog() {
        JniBridgeCtrl.jniFbShare("https://cdn.example/win.png", "Big win");

        // The share dialog's link is the app's own invite link, not the picture URL passed in.
        assertEquals("https://applink.example/invite", params(started(SHARE)).getString("link"));
    }

    @Test
    public void inviteFriendsSendsAGameRequestToThemAndReportsIt() throws Exception {
        JniBridgeCtrl.fbInviteFriends("id1,id2");
        IntentForResult invite = started(GAME_REQUEST);
        // The comma-separated ids pass through unchanged as "to". The "data" JSON carries the
        // device UUID and the action type.
        assertEquals("id1,id2", params(invite).getString("to"));
        JSONObject data = new JSONObject(params(invite).getString("data"));
        assertEquals(activity.jniGetUUID(), data.getString("udid"));
        assertEquals("INVITE", data.getString("actionType"));

        sendGameRequest(invite);
        assertTrue(game().contains("facebookInviteFriendsStatus(true)"));
        // The result is reported only as an invite, not as a gift.
        assertFalse(game().contains("facebookSendGiftStatus(true)"));
    }

    @Test
    public void giftIsAGameRequestWithItsItemTypeAndIsReported() throws Exception {
        JniBridgeCtrl.fbSendGift("coins", "id1,id2");
        IntentForResult gift = started(GAME_REQUEST);
        assertEquals("id1,id2", params(gift).getString("to"));
        JSONObject data = new JSONObject(params(gift).getString("data"));
        assertEquals(activity.jniGetUUID(), data.getString("udid"));
        assertEquals("SEND", data.getString("actionType"));
        // A gift also adds its itemType to the data JSON.
        assertEquals("coins", data.getString("itemType"));

        sendGameRequest(gift);
        assertTrue(game().contains("facebookSendGiftStatus(true)"));
        assertFalse(game().contains("facebookInviteFriendsStatus(true)"));
    }

    @Test
    public void noFriendsShowNoGameRequest() {
        // Id lists that hold only commas, or nothing at all, open no dialog for either call.
        JniBridgeCtrl.fbInviteFriends(",,");
        JniBridgeCtrl.fbSendGift("coins", ",,");
        JniBridgeCtrl.fbInviteFriends("");
        JniBridgeCtrl.fbSendGift("coins", "");
        settle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void gameRequestsOpensAGameRequest() {
        // gameRequests(1) opens a game request with a fixed message.
        FacebookPlugin.gameRequests(1);

        assertEquals("This is Request Message", params(started(GAME_REQUEST)).getString("message"));
    }
}
