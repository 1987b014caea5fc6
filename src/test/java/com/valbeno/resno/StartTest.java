/*
 * Checks where a launch from the launcher leads: a first run reaches the intro, whose skip records
 * it as shown and goes on to login; a stored account signs in to Home and keeps its node and
 * parent node codes; a failed stored sign-in offers a retry; a wrong stored password falls back to
 * login.
 */
package com.valbeno.resno;

import android.app.Activity;

import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.activity.IntroActivity;
import com.valbeno.resno.activity.LoginActivity;
import com.valbeno.resno.util.SharedPreferencesUtil;

import org.junit.Test;

import backend.Backend;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J1: the start from the launcher.
 */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsIntroAndSkipLeadsToLogin() {
        Activity intro = next(launch());
        assertEquals(IntroActivity.class, intro.getClass());

        click(intro, com.github.paolorotolo.appintro.R.id.skip);

        assertTrue(SharedPreferencesUtil.loadBoolean(intro.getString(R.string.shared_preferences_show_intro), false));
        assertTrue(next(intro) instanceof LoginActivity);
    }

    @Test
    public void storedAccountSignsInAndReachesHome() {
        storeAccount("09120000002", "maryam123");

        Activity home = next(launch());

        assertTrue(home instanceof HomeActivity);
        assertEquals("1001", SharedPreferencesUtil.loadString(home.getString(R.string.shared_preferences_node_code), null));
        assertEquals("1000", SharedPreferencesUtil.loadString(home.getString(R.string.shared_preferences_parent_node_code), null));
    }

    @Test
    public void failedStoredSignInOffersARetryThatReachesHome() {
        storeAccount("09120000002", "maryam123");
        // The stored sign-in's login call drops the connection, so the splash shows a retry.
        backend.answerNext("login", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        Activity splash = launch();
        waitFor(() -> splash.findViewById(R.id.btn_retry).isShown());
        snackbar(splash, splash.getString(R.string.connection_failed));

        // The retry's next call is answered UNAUTHENTICATED, shown as a general error with the
        // retry kept; the third attempt goes through to Home.
        backend.answerNext("account/v2/my-information", Backend.fail(200, "UNAUTHENTICATED", null));
        click(splash, R.id.btn_retry);
        snackbar(splash, splash.getString(R.string.error));
        assertTrue(splash.findViewById(R.id.btn_retry).isShown());

        click(splash, R.id.btn_retry);
        assertTrue(next(splash) instanceof HomeActivity);
    }

    @Test
    public void wrongStoredPasswordFallsBackToLogin() {
        storeAccount("09120000002", "wrong-password");

        assertTrue(next(launch()) instanceof LoginActivity);
        // The refused password is no longer stored.
        assertEquals(null, SharedPreferencesUtil.loadString(Main.appContext.getString(R.string.shared_preferences_password), null));
    }
}
