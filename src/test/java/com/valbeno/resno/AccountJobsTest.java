/*
 * Drives the app through Robolectric from its first screen against a scripted backend, checking
 * update prompts, sign-in, sign-up, password reset, profile completion and logout end to end. Each
 * test seeds the backend store or queues a one-off answer with answerNext, reaches a screen
 * through the private step helpers, then waits for views, dialogs or snackbars before asserting.
 * The step helpers build on one another: passwordStep runs codeStep, profileStep runs
 * signUpScreen, and each of those starts from loginScreen. The dialog helpers tell a message
 * dialog, which has lbl_message, from a server update dialog, which has btn_close but no
 * lbl_message.
 */
package com.valbeno.resno;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.activity.AuthenticationActivity;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.activity.LoginActivity;
import com.valbeno.resno.activity.SetProfileActivity;
import com.valbeno.resno.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import backend.Account;
import backend.Backend;
import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2–J7: app update, sign in, sign up, forgot password, profile completion and log out, from the
 * app's start against the backend replacement.
 */
public class AccountJobsTest extends AppTest {

    // ---------------------------------------------------------------- jobs

    @Test
    public void optionalUpdateOpensStorePageOrIsRejectedAndCounted() {
        // A store version code of 2 makes the splash show the optional update layout awaited
        // below; forceUpdate stays unset here.
        backend.store.appVersion.versionCode = 2;
        // A stored account lets the splash continue to Home once the offer is rejected.
        storeAccount("09120000002", "maryam123");
        Activity splash = launch();
        waitFor(() -> visible(splash, R.id.layout_download_new_version_optional));

        click(splash, R.id.btn_play_store_optional_download);
        // Taking this intent off the started queue leaves the one started after rejection for the
        // final check.
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.valbeno.resno", store.getDataString());

        click(splash, R.id.btn_reject_optional);
        // One rejection must read 1; the default -1 tells a missing entry apart from a stored 0.
        assertEquals(1, SharedPreferencesUtil.loadInt(splash.getString(R.string.shared_preferences_optional_update_suggest_count), -1));
        assertTrue(next(splash) instanceof HomeActivity);
    }

    @Test
    public void forcedUpdateDownloadsTheFileAndStartsItsInstallation() throws Exception {
        backend.store.appVersion.versionCode = 2;
        // With forceUpdate set, the splash shows the download layout instead of the optional one.
        backend.store.appVersion.forceUpdate = true;
        Activity splash = launch();
        waitFor(() -> visible(splash, R.id.download_new_version_layout));
        // Storage permissions are granted before the click, so the download runs without stopping
        // for a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(splash, R.id.btn_download);

        // The install intent is started only once the download finishes, so the test waits until
        // an activity is queued.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent install = shadowOf(splash).getNextStartedActivity();
        // The saved name is the app name, a dash and the new version code; for version 2 it ends
        // in "-2.apk".
        String fileName = splash.getString(R.string.app_name) + "-2.apk";
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The authority is the package name followed by the provider class, then the cache path
        // segment and the encoded file name.
        assertEquals(Uri.parse("content://com.valbeno.resno.com.valbeno.resno.util.GenericFileProvider/cache/" + Uri.encode(fileName)), install.getData());
        // The cached bytes must equal the backend's app-update.apk, which shows the whole file was
        // written.
        assertArrayEquals(Files.readAllBytes(new File(Store.dataDir(), "files/app-update.apk").toPath()),
                Files.readAllBytes(new File(splash.getCacheDir(), fileName).toPath()));
    }

    @Test
    public void signInShowsTheWelcomeAndReachesHome() {
        Activity login = loginScreen();

        signIn(login, "09120000002", "maryam123");
        // Sign-in ends with a welcome message dialog that must be closed before Home opens.
        waitFor(() -> message() != null);
        closeMessage();

        assertTrue(next(login) instanceof HomeActivity);
        // The node codes and user id come from the backend store's account for this phone: node
        // 1001 under parent 1000, user id 2.
        assertEquals("1001", Main.getOwnNodeCode());
        assertEquals("1000", Main.getParentNodeCode());
        assertEquals("2", SharedPreferencesUtil.loadString(login.getString(R.string.shared_preferences_user_id), null));
        // The password goes in the form body, not in the address.
        assertNull(ServiceGenerator.createService(ServiceAPI.class).login("09120000002", "maryam123", null).request().url().query());
    }

    @Test
    public void profileTabGuestFormSignsIn() {
        // Logging out first makes the Profile tab show its guest sign-in form inside Home.
        ActivityController<HomeActivity> home = loggedOutHome();

        type(home.get(), R.id.txt_user_name, "09170000004");
        type(home.get(), R.id.txt_password, "reza5678");
        click(home.get(), R.id.layout_sign_in);

        // The node id text changing to 1003 shows that the tab refreshed in place after signing in
        // with this phone.
        waitFor(() -> "1003".equals(text(home.get(), R.id.node_id)));
        assertTrue(Main.userEntity.isSelfUser());
    }

    @Test
    public void signUpWithACodeFoundByCityReachesHome() {
        Activity auth = signUpScreen();

        // Asking for a default code shows a message dialog that contains the store's default node
        // code.
        click(auth, R.id.lbl_dont_have_node_code);
        waitFor(() -> message() != null);
        assertTrue(message().contains(backend.store.defaultNodeCode));
        closeMessage();

        // answerNext replaces only the next province/search answer, so the retry below gets the
        // normal province list.
        backend.answerNext("province/search", Backend.fail(502, "BAD_GATEWAY", null));
        click(auth, R.id.layout_request_node_code);
        Dialog safir = ShadowDialog.getLatestDialog();
        // The first provinces request fails: retry asks again.
        waitFor(() -> visible(safir, R.id.layout_connection_problem));
        safir.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> visible(safir, R.id.layout_all));
        Spinner provinces = safir.findViewById(R.id.spinner_province);
        Spinner cities = safir.findViewById(R.id.spinner_city);
        // Row 0 is a placeholder that counts as no choice, as the later select(cities, 0) shows;
        // row 1 is the first real province.
        select(provinces, 1);
        // Three rows means the placeholder plus the two cities of the chosen province have loaded.
        waitFor(() -> cities.getCount() == 3);
        select(cities, 1);
        // The adapter is kept so the wait below can tell when the second province's cities have
        // replaced it.
        SpinnerAdapter tehran = cities.getAdapter();
        // Another province: no city counts until one of its own is chosen.
        select(provinces, 2);
        // Submitting before the new province's cities load must be refused, because the old city
        // no longer counts.
        safir.findViewById(R.id.btn_submit).performClick();
        assertEquals(auth.getString(R.string.please_select_your_province_and_city), ShadowToast.getTextOfLatestToast());
        waitFor(() -> cities.getAdapter() != tehran);
        select(cities, 1);
        // Row 0 again: no city counts.
        select(cities, 0);
        // Reset so that the toast checked next is the one from this submit and not the earlier
        // identical one.
        ShadowToast.reset();
        safir.findViewById(R.id.btn_submit).performClick();
        assertEquals(auth.getString(R.string.please_select_your_province_and_city), ShadowToast.getTextOfLatestToast());
        select(cities, 1);
        safir.findViewById(R.id.btn_submit).performClick();
        // The node found for that city, 1001, lands in the sign-up form's node code field.
        waitFor(() -> "1001".equals(text(auth, R.id.node_code)));
        // A dialog closed before its late failure leaves the next dialog's form shown.
        backend.answerNext("province/search", Backend.fail(502, "BAD_GATEWAY", null).setHeadersDelay(1, TimeUnit.SECONDS));
        click(auth, R.id.layout_request_node_code);
        ShadowDialog.getLatestDialog().dismiss();
        click(auth, R.id.layout_request_node_code);
        Dialog again = ShadowDialog.getLatestDialog();
        waitFor(() -> visible(again, R.id.layout_all));
        // settle lets the delayed failure arrive; the second dialog's form must still show
        // afterwards.
        settle();
        assertTrue(visible(again, R.id.layout_all));
        again.dismiss();

        type(auth, R.id.phone_number, "09121112233");
        click(auth, R.id.layout_submit);
        waitFor(() -> auth.findViewById(R.id.code) != null);
        // The SMS is late: after the wait a new code is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(auth, R.id.btn_retry);
        waitFor(() -> visible(auth, R.id.timer));
        // lastActivationCode returns the newest code, the one issued by the retry, not the first
        // one sent.
        type(auth, R.id.code, backend.store.lastActivationCode("09121112233"));
        click(auth, R.id.layout_submit);

        waitFor(() -> auth.findViewById(R.id.repeat_password) != null);
        type(auth, R.id.txt_password, "sara2024");
        type(auth, R.id.repeat_password, "sara2024");
        click(auth, R.id.layout_submit);

        waitFor(() -> auth.findViewById(R.id.spinner_province) != null && visible(auth, R.id.layout_all));
        fillProfile(auth, "سارا", "نوری");
        waitFor(() -> message() != null);
        closeMessage();

        assertTrue(next(auth) instanceof HomeActivity);
        Account account = backend.store.accountByPhone("09121112233");
        assertEquals(account.nodeCode, Main.getOwnNodeCode());
        // The parent is 1001, the code found by city, not the default code shown earlier.
        assertEquals("1001", account.parentNodeCode);
        assertEquals("سارا نوری", account.firstName + " " + account.lastName);
        // The profile sends the city as a name; 202 is the store's id for the city fillProfile
        // picks, so this checks the name was resolved.
        assertEquals(Long.valueOf(202), account.cityId);
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatSignsIn() {
        Activity login = loginScreen();
        Activity auth = passwordStep(login, "09120000002");
        type(auth, R.id.txt_password, "maryam456");
        type(auth, R.id.repeat_password, "maryam456");
        click(auth, R.id.layout_submit);
        // On success the reset screen finishes and returns to the login screen beneath it.
        waitFor(auth::isFinishing);

        // The old password must now be refused before the new one is tried.
        signIn(login, "09120000002", "maryam123");
        snackbar(login, login.getString(R.string.wrong_username_password));
        signIn(login, "09120000002", "maryam456");
        waitFor(() -> message() != null);
        closeMessage();
        assertTrue(next(login) instanceof HomeActivity);
    }

    @Test
    public void profileTabCompletesAMissingProfile() {
        // This account has no profile yet, so the Profile tab opens the completion form.
        storeAccount("09120000003", "guest1234");
        Activity home = next(launch());

        click(home, R.id.layout_profile);
        Activity setProfile = next(home);
        assertTrue(setProfile instanceof SetProfileActivity);
        waitFor(() -> visible(setProfile, R.id.layout_all));
        fillProfile(setProfile, "حسن", "موسوی");
        // While the update is on its way, the submit button gives way to the progress.
        assertFalse(visible(setProfile, R.id.layout_submit));
        assertTrue(visible(setProfile, R.id.progress_submit));

        waitFor(setProfile::isFinishing);
        // Home must not start the profile form again once the profile is complete.
        assertFalse(started(home, SetProfileActivity.class));
        assertEquals("1000", Main.getParentNodeCode());
        assertEquals("حسن موسوی", backend.store.accountByPhone("09120000003").firstName + " " + backend.store.accountByPhone("09120000003").lastName);
    }

    @Test
    public void logOutLeadsToLoginAndEndsTheSession() throws Exception {
        storeAccount("09120000002", "maryam123");
        Activity home = next(launch());
        click(home, R.id.layout_profile);
        waitFor(() -> visible(home, R.id.registered_user));

        click(home, R.id.logout);

        assertTrue(visible(home, R.id.guest_user));
        // Login is started from the application context, so it is read from the application's
        // shadow and not the activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The stored token is cleared at logout.
        assertNull(SharedPreferencesUtil.loadString("shoptoken", null));
        // The old session cookie is now refused with 401, which shows the logout also ended the
        // session on the server.
        assertEquals(401, ServiceGenerator.createService(ServiceAPI.class, Main.getSessionCookie())
                .getMyInformation().execute().code());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void signInWithAWrongPasswordShowsItsMessage() {
        Activity login = loginScreen();
        signIn(login, "09120000002", "wrong-password");
        snackbar(login, login.getString(R.string.wrong_username_password));
    }

    @Test
    public void signInStepsRefusedByTheServerEndTheWaitWithTheirMessage() {
        Activity login = loginScreen();
        // A 200 status with UNAUTHENTICATED: the HTTP status is success but the body refuses, so
        // the app has to read the body.
        backend.answerNext("login", Backend.fail(200, "UNAUTHENTICATED", null));
        signIn(login, "09120000002", "maryam123");
        snackbar(login, login.getString(R.string.wrong_username_password));
        assertTrue(visible(login, R.id.layout_sign_in));

        // Login succeeds but the welcome step is refused, which shows connection_failed and not
        // the password message.
        backend.answerNext("wellcome", Backend.fail(200, "UNAUTHENTICATED", null));
        signIn(login, "09120000002", "maryam123");
        snackbar(login, login.getString(R.string.connection_failed));
        assertTrue(visible(login, R.id.layout_sign_in));

        // Only the last step is refused, so the welcome message appears first and must be closed
        // before the error snackbar.
        backend.answerNext("account/v2/my-information", Backend.fail(200, "UNAUTHENTICATED", null));
        signIn(login, "09120000002", "maryam123");
        waitFor(() -> message() != null);
        closeMessage();
        snackbar(login, login.getString(R.string.error));
        assertTrue(visible(login, R.id.layout_sign_in));
    }

    @Test
    public void signUpChecksThePhoneTheReferrerAndAnExistingUser() {
        Activity auth = signUpScreen();
        type(auth, R.id.node_code, "1000");

        // Ten digits without the leading 0 are rejected on the device, so snack reads the message
        // at once with no wait.
        type(auth, R.id.phone_number, "9121112233");
        click(auth, R.id.layout_submit);
        assertEquals(auth.getString(R.string.invalid_phone_number), snack(auth));

        // 09120000001 already has an account in the store.
        type(auth, R.id.phone_number, "09120000001");
        click(auth, R.id.layout_submit);
        snackbar(auth, auth.getString(R.string.user_exist_error));

        type(auth, R.id.phone_number, "09121112233");
        // 9999 is a node code the store does not know.
        type(auth, R.id.node_code, "9999");
        click(auth, R.id.layout_submit);
        snackbar(auth, auth.getString(R.string.node_code_is_wrong));
    }

    /** A 502 on a sign-up or password step shows the server update message, whose close leaves the screen. */
    @Test
    public void serverUpdateOnTheSignUpAndPasswordStepsIsShown() {
        Activity login = loginScreen();
        Activity signUp = next(clickOn(login, R.id.layout_sign_up));
        waitFor(() -> signUp.findViewById(R.id.phone_number) != null);
        backend.answerNext("default-node-code", Backend.fail(502, "BAD_GATEWAY", null));
        click(signUp, R.id.lbl_dont_have_node_code);
        waitFor(() -> serverUpdate(signUp) != null);
        // Dismissed and not closed through its button, because the close button would end the
        // screen while the form is still needed.
        serverUpdate(signUp).dismiss();
        type(signUp, R.id.phone_number, "09121112233");
        type(signUp, R.id.node_code, "1000");
        backend.answerNext("account/v2/register-customer", Backend.fail(502, "BAD_GATEWAY", null));
        click(signUp, R.id.layout_submit);
        closeServerUpdate(signUp);

        Activity forgot = next(clickOn(login, R.id.layout_forgot_password));
        waitFor(() -> forgot.findViewById(R.id.phone_number) != null);
        type(forgot, R.id.phone_number, "09120000002");
        backend.answerNext("account/v2/forgot-password/09120000002", Backend.fail(502, "BAD_GATEWAY", null));
        click(forgot, R.id.layout_submit);
        closeServerUpdate(forgot);

        Activity validate = codeStep(login, "09120000002");
        // The latest activation holds the code and session id that make up the activate path, so
        // its failure can be queued by that exact path.
        Store.Activation sent = backend.store.activations.get(backend.store.activations.size() - 1);
        backend.answerNext("account/v2/app-activate/" + sent.code + "/" + sent.sessionId, Backend.fail(502, "BAD_GATEWAY", null));
        type(validate, R.id.code, sent.code);
        click(validate, R.id.layout_submit);
        closeServerUpdate(validate);

        Activity reset = passwordStep(login, "09120000002");
        backend.answerNext(setPasswordPath("maryam456"), Backend.fail(502, "BAD_GATEWAY", null));
        newPassword(reset, "maryam456", "maryam456");
        closeServerUpdate(reset);

        Activity again = passwordStep(login, "09120000002");
        // Setting the password succeeds, but the sign-in that follows fails with 502.
        backend.answerNext("login", Backend.fail(502, "BAD_GATEWAY", null));
        newPassword(again, "maryam456", "maryam456");
        closeServerUpdate(again);
    }

    /** The profile step after sign-up: a refused save or sign-in gives the submit back; an answer after leaving is no crash. */
    @Test
    public void profileStepRefusalsGiveTheSubmitBackAndALateAnswerIsHarmless() {
        Activity auth = profileStep("09121112233");
        // A 200 with FAIL refuses the profile save, and the submit button must come back.
        backend.answerNext("account/update-my-profile", Backend.fail(200, "FAIL", null));
        fillProfile(auth, "سارا", "نوری");
        snackbar(auth, auth.getString(R.string.authentication_failed));
        assertTrue(visible(auth, R.id.layout_submit));

        backend.answerNext("login", Backend.fail(200, "UNAUTHENTICATED", null));
        click(auth, R.id.layout_submit);
        snackbar(auth, auth.getString(R.string.connection_failed));
        assertTrue(visible(auth, R.id.layout_submit));

        Account account = backend.store.accountByPhone("09121112233");
        // firstName is cleared, so its return shows the retried save reached the server before the
        // delayed login answer.
        account.firstName = null;
        // A 3 second delay keeps the login answer in flight while the screen is left.
        backend.answerNext("login", Backend.fail(400, "UNAUTHENTICATED", null).setHeadersDelay(3, TimeUnit.SECONDS));
        click(auth, R.id.layout_submit);
        waitFor(() -> account.firstName != null);
        settle();
        auth.onBackPressed();
        // Waits 4 seconds of wall time, past the 3 second delay, so the late answer arrives after
        // leaving and must not crash.
        long end = System.currentTimeMillis() + 4000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(auth.isFinishing());
    }

    @Test
    public void aWrongActivationCodeIsRefused() {
        Activity auth = signUpScreen();
        type(auth, R.id.phone_number, "09121112233");
        type(auth, R.id.node_code, "1000");
        click(auth, R.id.layout_submit);
        waitFor(() -> auth.findViewById(R.id.code) != null);

        // A code other than the one sent is refused, and the password step never appears.
        type(auth, R.id.code, "00000");
        click(auth, R.id.layout_submit);

        snackbar(auth, auth.getString(R.string.invalid_security_code));
        assertTrue(auth.findViewById(R.id.repeat_password) == null);
    }

    @Test
    public void signUpKeepsItsStepWhenTheScreenTurns() {
        Activity login = loginScreen();
        click(login, R.id.layout_sign_up);
        // Built through a controller, unlike the other tests, so that recreate() can rebuild it as
        // a rotation would.
        ActivityController<AuthenticationActivity> auth = Robolectric.buildActivity(AuthenticationActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        waitFor(() -> auth.get().findViewById(R.id.phone_number) != null);
        type(auth.get(), R.id.phone_number, "09121112233");
        type(auth.get(), R.id.node_code, "1000");
        click(auth.get(), R.id.layout_submit);
        waitFor(() -> auth.get().findViewById(R.id.code) != null);

        auth.recreate();

        // After the rebuild the code step must still be shown, and the code sent before it must
        // still be accepted.
        waitFor(() -> auth.get().findViewById(R.id.code) != null);
        type(auth.get(), R.id.code, backend.store.lastActivationCode("09121112233"));
        click(auth.get(), R.id.layout_submit);
        waitFor(() -> auth.get().findViewById(R.id.repeat_password) != null);
    }

    @Test
    public void newPasswordNeedsSixCharactersLettersAndDigitsAndTheSameRepeat() {
        Activity auth = passwordStep(loginScreen(), "09120000002");

        // Each pair breaks one rule: a differing repeat, four characters against the six needed,
        // and letters with no digit.
        assertEquals(auth.getString(R.string.password_repeat_incorrect), newPassword(auth, "maryam456", "maryam457"));
        assertEquals(auth.getString(R.string.password_length_error), newPassword(auth, "ab12", "ab12"));
        assertEquals(auth.getString(R.string.password_has_no_letter_or_digit), newPassword(auth, "abcdefgh", "abcdefgh"));
        // Backend.ok(false) answers with success but a false result, which the app reports as the
        // letter-or-digit message.
        backend.answerNext(setPasswordPath("maryam456"), Backend.ok(false));
        newPassword(auth, "maryam456", "maryam456");
        snackbar(auth, auth.getString(R.string.password_doesnt_have_number_or_alphabet));
        assertTrue(visible(auth, R.id.layout_submit));
        // The refused attempt leaves the stored password unchanged.
        assertEquals("maryam123", backend.store.accountByPhone("09120000002").password);
    }

    // ---------------------------------------------------------------- helpers

    /** Login, as a returning user who has seen the intro but is signed out. */
    private static Activity loginScreen() {
        // Marking the intro as seen makes launch lead to Login instead of the intro.
        SharedPreferencesUtil.saveBoolean(Main.appContext.getString(R.string.shared_preferences_show_intro), true);
        Activity login = next(launch());
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    /** Login's "sign up" opened: the phone and node code form. */
    private static Activity signUpScreen() {
        Activity auth = next(clickOn(loginScreen(), R.id.layout_sign_up));
        waitFor(() -> auth.findViewById(R.id.phone_number) != null);
        return auth;
    }

    /** Home whose user logged out from the Profile tab and came back from Login. */
    private static ActivityController<HomeActivity> loggedOutHome() {
        ActivityController<HomeActivity> home = home("09120000002", "maryam123");
        click(home.get(), R.id.layout_profile);
        waitFor(() -> visible(home.get(), R.id.registered_user));
        click(home.get(), R.id.logout);
        // Pausing and resuming stands for coming back from the Login screen that the logout
        // opened.
        home.pause().resume();
        waitFor(() -> visible(home.get(), R.id.guest_user));
        return home;
    }

    /** Forgot password of the phone up to its activation code step. */
    private static Activity codeStep(Activity login, String phone) {
        Activity auth = next(clickOn(login, R.id.layout_forgot_password));
        waitFor(() -> auth.findViewById(R.id.phone_number) != null);
        type(auth, R.id.phone_number, phone);
        click(auth, R.id.layout_submit);
        waitFor(() -> auth.findViewById(R.id.code) != null);
        return auth;
    }

    /** Login's "forgot password" with the code sent to the phone entered: the new password step. */
    private static Activity passwordStep(Activity login, String phone) {
        Activity auth = codeStep(login, phone);
        type(auth, R.id.code, backend.store.lastActivationCode(phone));
        click(auth, R.id.layout_submit);
        waitFor(() -> auth.findViewById(R.id.repeat_password) != null);
        return auth;
    }

    /** A sign-up of the phone under node 1000 up to its profile form. */
    private static Activity profileStep(String phone) {
        Activity auth = signUpScreen();
        type(auth, R.id.phone_number, phone);
        type(auth, R.id.node_code, "1000");
        click(auth, R.id.layout_submit);
        waitFor(() -> auth.findViewById(R.id.code) != null);
        type(auth, R.id.code, backend.store.lastActivationCode(phone));
        click(auth, R.id.layout_submit);
        waitFor(() -> auth.findViewById(R.id.repeat_password) != null);
        newPassword(auth, "sara2024", "sara2024");
        waitFor(() -> auth.findViewById(R.id.spinner_province) != null && visible(auth, R.id.layout_all));
        return auth;
    }

    /** The server's path for setting the password of the latest activation. */
    private static String setPasswordPath(String password) {
        // Takes the newest activation, so the path matches the code most recently typed.
        Store.Activation sent = backend.store.activations.get(backend.store.activations.size() - 1);
        return "account/v2/app-set-initial-password/" + sent.code + "/" + sent.sessionId + "/" + password;
    }

    /** The activity's server update message shown on top, or null. */
    private static Dialog serverUpdate(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing, belong to this activity, and have a close button but no
        // lbl_message, which sets it apart from a message dialog.
        return dialog != null && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity
                && dialog.findViewById(R.id.lbl_message) == null && dialog.findViewById(R.id.btn_close) != null ? dialog : null;
    }

    /** Waits for the server update message and closes it, which closes the screen. */
    private static void closeServerUpdate(Activity activity) {
        waitFor(() -> serverUpdate(activity) != null);
        serverUpdate(activity).findViewById(R.id.btn_close).performClick();
        // Closing the server update message finishes the screen it belongs to.
        assertTrue(activity.isFinishing());
    }

    private static void signIn(Activity login, String phone, String password) {
        type(login, R.id.txt_user_name, phone);
        type(login, R.id.txt_password, password);
        click(login, R.id.layout_sign_in);
    }

    /** Names (each checked by the server when its field loses focus), Isfahan / Kashan, submit. */
    private static void fillProfile(Activity activity, String firstName, String lastName) {
        type(activity, R.id.txt_first_name, firstName);
        // Focus moves from first name to last name and back, so each field loses focus once and
        // triggers its server check.
        activity.findViewById(R.id.txt_first_name).requestFocus();
        type(activity, R.id.txt_last_name, lastName);
        activity.findViewById(R.id.txt_last_name).requestFocus();
        activity.findViewById(R.id.txt_first_name).requestFocus();
        // Green text marks a name the server accepted, and both names must be green before the
        // spinners are used.
        int green = activity.getResources().getColor(R.color.md_green_500);
        waitFor(() -> ((TextView) activity.findViewById(R.id.txt_first_name)).getCurrentTextColor() == green
                && ((TextView) activity.findViewById(R.id.txt_last_name)).getCurrentTextColor() == green);
        // Row 2 in both spinners is Isfahan and then Kashan, after the placeholder row 0.
        select(activity.findViewById(R.id.spinner_province), 2);
        select(activity.findViewById(R.id.spinner_city), 2);
        click(activity, R.id.layout_submit);
    }

    /** The snackbar message the password step shows for the pair, or null. */
    private static String newPassword(Activity auth, String password, String repeat) {
        type(auth, R.id.txt_password, password);
        type(auth, R.id.repeat_password, repeat);
        click(auth, R.id.layout_submit);
        // Read at once after the click, so it returns only a message shown right away, or null.
        return snack(auth);
    }

    private static Activity clickOn(Activity activity, int id) {
        click(activity, id);
        return activity;
    }

    /** Message of the MessageDialog shown on top, or null. */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is no longer showing counts as no message, so a closed dialog is never
        // read.
        return dialog == null || !dialog.isShowing() ? null : text(dialog.getWindow().getDecorView(), R.id.lbl_message);
    }

    private static void closeMessage() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // Idling the main looper runs the work posted by the close, such as opening the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    private static boolean visible(Dialog dialog, int id) {
        // Checks only the view's own visibility flag, unlike the activity version, which needs the
        // parents shown too; it throws if the id is absent.
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
