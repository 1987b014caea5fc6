/*
 * Drives the profile area of Home through its screens against the backend replacement and checks
 * both what the screens show and what the store then holds: the dashboard, profile editing with an
 * avatar upload, password change, bank account and settlement requests, the settlement list and
 * the team view. Each test signs in through home(...), opens the dashboard with profile(), then
 * taps into a screen with open(), which clicks a view of the fragment now shown and returns the
 * fragment that tap brings up. Server answers are shaped by queuing backend.answerNext for an
 * endpoint before the action that calls it, and accounts in backend.store are changed directly to
 * set up server state or read back to verify it. Outcomes are asserted through snackbar texts,
 * toasts, view visibility and the stored records.
 */
package com.valbeno.resno;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.valbeno.common.enums.ProfileStatus;
import com.valbeno.common.enums.SettlementStatus;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.common.network.service.ServiceAPI;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.activity.LoginActivity;
import com.valbeno.resno.common.entity.CityEntity;
import com.valbeno.resno.fragment.BaseFragment;
import com.valbeno.resno.fragment.ChangePasswordFragment;
import com.valbeno.resno.fragment.EditProfileFragment;
import com.valbeno.resno.fragment.FinancialReportFragment;
import com.valbeno.resno.fragment.IncomingReportFragment;
import com.valbeno.resno.fragment.ProfileFragment;
import com.valbeno.resno.fragment.ShippingInformationFragment;
import com.valbeno.resno.fragment.TeamMemberFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import backend.Account;
import backend.Backend;
import backend.Store;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23–J28: profile dashboard, edit profile and avatar, password, bank account and settlements,
 * settlement list and team.
 */
public class MoneyJobsTest extends AppTest {

    /**
     * The signed-in user's dashboard shows name, node code, direct income in toman and no
     * subscription; tapping buy subscription must hand a VIEW intent to the payment page, whose
     * path ends in the same phone number used to sign in.
     */
    @Test
    public void dashboardShowsAccountAndBuySubscriptionOpensPaymentPage() {
        HomeActivity home = home("09120000002", "maryam123").get();

        ProfileFragment profile = profile(home);

        assertEquals("مریم احمدی", text(profile, R.id.full_name));
        assertEquals("1001", text(profile, R.id.node_id));
        assertEquals("12000 " + home.getString(R.string.toman), text(profile, R.id.direct_income));
        assertEquals(home.getString(R.string.without_subscribe), text(profile, R.id.lbl_subscribe_type));
        profile.getView().findViewById(R.id.layout_buy_subscription).performClick();
        // getNextStartedActivity takes the intent off the queue, so the assertions read the one
        // started by the tap.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.app-host.example/user-service/payment/charge-account/09120000002", intent.getDataString());
    }

    /** A dashboard answered "unauthenticated" signs out to the guest form. */
    @Test
    public void dashboardAnsweredUnauthenticatedShowsTheGuestForm() {
        HomeActivity home = home("09120000002", "maryam123").get();
        // Queued before the tap, so the dashboard request that the tap sends is the one answered
        // UNAUTHENTICATED.
        backend.answerNext("account/v2/getMyDashboard", Backend.fail(200, "UNAUTHENTICATED", null));

        click(home, R.id.layout_profile);

        ProfileFragment profile = shown(home, ProfileFragment.class);
        // Signing out swaps the view to guest_user; the loading spinner must also be gone and the
        // app's user no longer counts as self.
        until(() -> profile.getView().findViewById(R.id.guest_user).isShown());
        assertEquals(View.GONE, profile.getView().findViewById(R.id.loading_progress).getVisibility());
        assertFalse(Main.userEntity.isSelfUser());
    }

    @Test
    public void editProfileSavesCityAndPickedAvatarShownFromServer() throws Exception {
        // Granted before the avatar tap, which in both edit tests is expected to start the picker
        // intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home("09170000004", "reza5678").get();
        ProfileFragment profile = profile(home);
        // No avatar is shown before an image is stored for this account; the last step expects it
        // visible.
        assertEquals(View.GONE, profile.getView().findViewById(R.id.user_avatar).getVisibility());
        EditProfileFragment edit = open(home, R.id.layout_edit, EditProfileFragment.class);
        // The form counts as loaded once the spinner shows the account's stored city.
        waitFor(() -> "شیراز".equals(city(edit)));
        assertEquals("رضا", text(edit, R.id.txt_first_name));

        edit.getView().findViewById(R.id.img_avatar).performClick();
        // peek leaves the intent queued; receiveResult needs that same intent to route the result
        // back to its request.
        Intent picker = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri image = Uri.parse("content://media/external/images/media/42");
        // The gallery's provider opens the image afresh for each reader.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(image, () -> {
            try {
                return new FileInputStream(new File(Store.dataDir(), "files/avatar-1.png"));
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // The result is delivered between pause and resume, as when the user comes back from the
        // gallery.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        snackbar(home, home.getString(R.string.upload_file_finished));
        // The city is changed only once the submit button is back and the spinner again holds the
        // stored city after the upload.
        waitFor(() -> edit.getView().findViewById(R.id.layout_submit).getVisibility() == View.VISIBLE
                && "شیراز".equals(city(edit)));

        select(edit.getView().findViewById(R.id.spinner_city), "مرودشت");
        edit.getView().findViewById(R.id.layout_submit).performClick();
        snackbar(home, home.getString(R.string.data_saved));
        // Server side: the new city name, the id stored with it, and the uploaded file kept in the
        // store under the account's personalImage key.
        Account account = backend.store.accountByPhone("09170000004");
        assertEquals("مرودشت", account.city);
        assertEquals(Long.valueOf(302), account.cityId);
        assertNotNull(backend.store.files.get(account.personalImage));

        // Back on the profile, the avatar must now be loaded from the server and drawn.
        click(home, R.id.back);
        ImageView avatar = shown(home, ProfileFragment.class).getView().findViewById(R.id.user_avatar);
        // Picasso hands its results over in batches after a delay of the (paused) clock.
        until(() -> avatar.getVisibility() == View.VISIBLE && avatar.getDrawable() != null);
    }

    /** Names saved before the profile has loaded keep the stored image; a picked file that is no image is refused. */
    @Test
    public void editProfileSavesBeforeItsLoadAndRefusesAFileThatIsNoImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home("09120000002", "maryam123").get();
        profile(home);
        // my-information fails with 500, so the form opens without the loaded profile; the error
        // snackbar confirms that path was taken.
        backend.answerNext("account/v2/my-information", Backend.fail(500, "ERROR", null));
        EditProfileFragment edit = open(home, R.id.layout_edit, EditProfileFragment.class);
        snackbar(home, home.getString(R.string.error));

        // Saving still works with only the typed names; the stored last name proves the request
        // reached the server.
        type(edit, R.id.txt_first_name, "مریم");
        type(edit, R.id.txt_last_name, "رضایی");
        edit.getView().findViewById(R.id.layout_submit).performClick();
        snackbar(home, home.getString(R.string.data_saved));
        assertEquals("رضایی", backend.store.accountByPhone("09120000002").lastName);

        edit.getView().findViewById(R.id.img_avatar).performClick();
        Intent picker = shadowOf(home).peekNextStartedActivityForResult().intent;
        // As on a device, bytes that are no image decode to no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri text = Uri.parse("content://media/external/file/43");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(text,
                () -> new ByteArrayInputStream("no image".getBytes()));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        // The picked content is the short text registered above, which cannot decode to a bitmap,
        // so the result must end in errorUploadingFile instead of an upload.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(text));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        snackbar(home, home.getString(R.string.errorUploadingFile));
    }

    @Test
    public void changedPasswordIsTheOneThatSignsIn() {
        HomeActivity home = home("09120000002", "maryam123").get();
        profile(home);
        open(home, R.id.layout_edit, EditProfileFragment.class);
        ChangePasswordFragment change = open(home, R.id.img_change_password, ChangePasswordFragment.class);

        // Current, new and repeated password, in that order.
        changePassword(change, "maryam123", "maryam456", "maryam456");

        // A successful change returns to the edit form.
        shown(home, EditProfileFragment.class);
        assertEquals("maryam456", backend.store.accountByPhone("09120000002").password);
        // A relaunch with the credentials the app keeps reaches Home; storing the old password
        // instead lands on Login, so only the new one signs in.
        assertTrue(relaunch() instanceof HomeActivity);
        storeAccount("09120000002", "maryam123");
        assertTrue(relaunch() instanceof LoginActivity);
        // Builds the change-password call without sending it; a null query means neither password
        // travels in the URL.
        assertNull(ServiceGenerator.createService(ServiceAPI.class).changePassword("maryam123", "maryam456").request().url().query());
    }

    @Test
    public void bankAccountIsSavedShownAgainAndSettlementTellsWhyItIsRefused() {
        HomeActivity home = home("09170000004", "reza5678").get();
        profile(home);
        ShippingInformationFragment shipping = shipping(home);
        // The save button is there before anything is typed for this account.
        assertEquals(View.VISIBLE, shipping.getView().findViewById(R.id.layout_save).getVisibility());
        type(shipping, R.id.txt_card_number, "6219861012345678");
        type(shipping, R.id.txt_sheba_number, "IR0620000000123456789012");
        // The first save is refused with WRONG_CARD_NUMBER under HTTP 200, which the app reports
        // as connection_failed with no toast; the second, unqueued save goes through and raises
        // the saved toast.
        backend.answerNext("financial/set-bank-account", Backend.fail(200, "WRONG_CARD_NUMBER", null));
        shipping.getView().findViewById(R.id.layout_save).performClick();
        snackbar(home, home.getString(R.string.connection_failed));
        assertNull(ShadowToast.getTextOfLatestToast());
        shipping.getView().findViewById(R.id.layout_save).performClick();
        waitFor(() -> home.getString(R.string.card_number_saved).equals(ShadowToast.getTextOfLatestToast()));

        click(home, R.id.back);
        shown(home, ProfileFragment.class);
        // Reopening must load the saved card and Sheba numbers back from the server.
        ShippingInformationFragment again = shipping(home);
        assertEquals("6219861012345678", text(again, R.id.txt_card_number));
        assertEquals("IR0620000000123456789012", text(again, R.id.txt_sheba_number));
        again.getView().findViewById(R.id.layout_request_percentage).performClick();
        // The settlement is refused with the minimum 50000 filled into error_small_amount.
        snackbar(home, String.format(home.getString(R.string.error_small_amount), "50000"));
    }

    /** A failed load, or a save before the settlement refused or failed, is told and leaves the screen to try again. */
    @Test
    public void bankAccountFailuresAreToldAndLeaveTheButtonsToRetry() {
        HomeActivity home = home("09120000001", "pass1234").get();
        profile(home);
        // get-bank-account drops the connection; the screen must still show its content with the
        // spinner gone, leaving the user free to act.
        backend.answerNext("financial/get-bank-account", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        ShippingInformationFragment failed = open(home, R.id.account_number, ShippingInformationFragment.class);
        snackbar(home, home.getString(R.string.connection_failed));
        until(() -> failed.getView().findViewById(R.id.layout_all).isShown());
        assertEquals(View.GONE, failed.getView().findViewById(R.id.loading_progress).getVisibility());

        click(home, R.id.back);
        shown(home, ProfileFragment.class);
        ShippingInformationFragment shipping = shipping(home);
        View settlement = shipping.getView().findViewById(R.id.layout_request_percentage);
        // The settlement button first saves the bank account; after a 400 refusal and again after
        // a dropped connection the button must come back and submit_progress be hidden, so the
        // request can be retried.
        backend.answerNext("financial/set-bank-account", Backend.fail(400, "WRONG_CARD_NUMBER", null));
        settlement.performClick();
        until(() -> settlement.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shipping.getView().findViewById(R.id.submit_progress).getVisibility());
        backend.answerNext("financial/set-bank-account", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        settlement.performClick();
        until(() -> settlement.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shipping.getView().findViewById(R.id.submit_progress).getVisibility());
    }

    @Test
    public void settlementListShowsTheAccountsSettlements() {
        HomeActivity home = home("09120000001", "pass1234").get();
        profile(home);
        FinancialReportFragment report = open(home, R.id.financial_report, FinancialReportFragment.class);

        // The seeded store holds one settlement for this account: 20000 toman, done, with its
        // description.
        View row = row(rows(report), 0);
        assertEquals(1, rows(report).getAdapter().getItemCount());
        assertEquals("20000 " + home.getString(R.string.toman), ((TextView) row.findViewById(R.id.amount)).getText().toString());
        assertEquals(home.getString(R.string.done), ((TextView) row.findViewById(R.id.status)).getText().toString());
        assertEquals("تسویه خرداد", ((TextView) row.findViewById(R.id.lbl_description)).getText().toString());

        // Loaded again, as when the connection comes back, the list is now empty.
        backend.answerNext("financial/get-settlement-list", Backend.ok(new ArrayList<>()));
        // This broadcast makes the report load again; with the queued empty list the adapter holds
        // 0 rows and error_view shows the empty text.
        home.sendBroadcast(new Intent(BaseFragment.NETWORK_CONNECTION_MESSAGE));
        until(() -> report.getView().findViewById(R.id.error_view).isShown());
        assertEquals(0, rows(report).getAdapter().getItemCount());
        assertEquals(home.getString(R.string.empty), text(report, R.id.error_view));
    }

    @Test
    public void teamShowsParentAndMembers() {
        // Makes the third account a member under node 1001, this user's node code, with its phone
        // shown and an image set.
        Account member = backend.store.accountByPhone("09120000003");
        member.parentNodeCode = "1001";
        member.allowShowMobile = true;
        member.personalImage = "avatar-1";
        HomeActivity home = home("09120000002", "maryam123").get();
        profile(home);
        TeamMemberFragment team = open(home, R.id.team_management, TeamMemberFragment.class);

        // The parent's node 1000 and phone appear at the top; the single member row shows node
        // 1002 and the member's phone.
        waitFor(() -> text(team, R.id.node_id).equals("1000"));
        assertEquals("09120000001", text(team, R.id.phone_number));
        assertEquals("1002", ((TextView) row(rows(team), 0).findViewById(R.id.node_id)).getText().toString());
        assertEquals(1, rows(team).getAdapter().getItemCount());
        assertEquals("09120000003", text(row(rows(team), 0), R.id.phone_number));
        // Shown again after the member hid the phone and dropped the photo.
        member.allowShowMobile = false;
        member.personalImage = null;
        // A connectivity broadcast reloads the team; the row must then show an empty phone and no
        // image.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> text(row(rows(team), 0), R.id.phone_number).isEmpty());
        assertNull(((ImageView) row(rows(team), 0).findViewById(R.id.img_profile)).getDrawable());
    }

    @Test
    public void teamLoadFailureIsToldAndEndsTheLoading() {
        HomeActivity home = home("09120000002", "maryam123").get();
        profile(home);
        // The team request drops the connection; load_dialog_failed must be shown and
        // progress_wheel hidden.
        backend.answerNext("account/getMyTeamInfo", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));

        TeamMemberFragment team = open(home, R.id.team_management, TeamMemberFragment.class);

        snackbar(home, home.getString(R.string.load_dialog_failed));
        assertEquals(View.GONE, team.getView().findViewById(R.id.progress_wheel).getVisibility());
    }

    // Rules the jobs rest on ---------------------------------------------------------------------

    /** The server checks the rules in the order the app reads the codes; the first broken one answers. */
    @Test
    public void settlementRulesAnswerInTheAppsOrderAndAPassingRequestIsListedAsTodo() {
        HomeActivity home = home("09120000001", "pass1234").get();
        profile(home);
        IncomingReportFragment income = open(home, R.id.income_report, IncomingReportFragment.class);
        // The account's 69000 income must be on screen before its rules are broken.
        waitFor(() -> text(income, R.id.financial_sum).equals("69000 " + home.getString(R.string.toman)));
        Account account = backend.store.accountByPhone("09120000001");
        // Originals kept so the account can be restored for the passing request.
        String sheba = account.bankShabaNumber;
        String city = account.city;
        long until = account.subscriptionUntil;

        // Rules are broken cumulatively, each new one earlier in the check order: at the last step
        // all five are broken and only the amount answers, so the order is amount (49999 under
        // 50000), charge, completeness, verification, bank account.
        account.bankShabaNumber = null;
        requestSettlement(home, income, home.getString(R.string.error_no_bank_account));
        account.profileStatus = ProfileStatus.COMPLETED_NOT_VERIFIED;
        requestSettlement(home, income, home.getString(R.string.error_profile_not_verified));
        account.city = null;
        requestSettlement(home, income, home.getString(R.string.error_profile_not_complete));
        account.subscriptionUntil = 0;
        requestSettlement(home, income, home.getString(R.string.error_account_not_charged));
        account.income = 49999;
        requestSettlement(home, income, String.format(home.getString(R.string.error_small_amount), "50000"));
        // No refused request added a settlement; the store still holds only its seeded one.
        assertEquals(1, backend.store.settlements.size());

        account.income = 69000;
        account.subscriptionUntil = until;
        account.city = city;
        account.profileStatus = ProfileStatus.VERIFIED;
        account.bankShabaNumber = sheba;
        income.getView().findViewById(R.id.layout_request_percentage).performClick();
        FinancialReportFragment report = shown(home, FinancialReportFragment.class);
        assertEquals(home.getString(R.string.todo), ((TextView) row(rows(report), 0).findViewById(R.id.status)).getText().toString());
        Store.Settlement settlement = backend.store.settlements.get(1);
        assertEquals(SettlementStatus.TODO, settlement.status);
        assertEquals(69000, settlement.amount);
        assertEquals(0, account.income);
    }

    /** Card 16 digits to save; Sheba 24 characters to ask for a settlement. */
    @Test
    public void cardNeedsSixteenDigitsAndShebaTwentyFour() {
        HomeActivity home = home("09170000004", "reza5678").get();
        profile(home);
        ShippingInformationFragment shipping = shipping(home);

        // 15 digits, one short of the 16 the save needs.
        type(shipping, R.id.txt_card_number, "621986101234567");
        shipping.getView().findViewById(R.id.layout_save).performClick();
        snackbar(home, home.getString(R.string.card_number_length_error));
        // 23 characters, one short of the 24 a settlement request needs.
        type(shipping, R.id.txt_sheba_number, "IR062000000012345678901");
        shipping.getView().findViewById(R.id.layout_request_percentage).performClick();
        snackbar(home, home.getString(R.string.enter_sheba_number));
        // Neither number reached the store.
        assertNull(backend.store.accountByPhone("09170000004").bankCardNumber);
        assertNull(backend.store.accountByPhone("09170000004").bankShabaNumber);
    }

    /** A wrong current password, a mismatched or short repeat and a password without digits are refused. */
    @Test
    public void passwordChangeRefusesWrongCurrentMismatchShortAndWeak() {
        HomeActivity home = home("09120000002", "maryam123").get();
        profile(home);
        open(home, R.id.layout_edit, EditProfileFragment.class);
        ChangePasswordFragment change = open(home, R.id.img_change_password, ChangePasswordFragment.class);

        // In turn: a wrong current password, a repeat differing in its last digit, "ma12" at four
        // characters too short, and "maryamonly" with no digit.
        changePassword(change, "maryam000", "maryam456", "maryam456");
        snackbar(home, home.getString(R.string.wrong_current_password));
        changePassword(change, "maryam123", "maryam456", "maryam457");
        snackbar(home, home.getString(R.string.password_repeat_incorrect));
        changePassword(change, "maryam123", "ma12", "ma12");
        snackbar(home, home.getString(R.string.password_or_re_password_length_error));
        changePassword(change, "maryam123", "maryamonly", "maryamonly");
        snackbar(home, home.getString(R.string.password_doesnt_have_number_or_alphabet));
        // Valid input refused by the server as WRONG_PASSWORD shows the generic error, keeps
        // submit visible and leaves the stored password unchanged.
        backend.answerNext("account/change-password", Backend.fail(200, "WRONG_PASSWORD", null));
        changePassword(change, "maryam123", "maryam456", "maryam456");
        snackbar(home, home.getString(R.string.error));
        assertEquals(View.VISIBLE, change.getView().findViewById(R.id.layout_submit).getVisibility());
        assertEquals("maryam123", backend.store.accountByPhone("09120000002").password);
    }

    // ------------------------------------------------------------------------------------------

    static ShippingInformationFragment shipping(HomeActivity home) {
        // Returns once lbl_sum_percentage has text, which the bank account tests wait on before
        // typing or tapping.
        ShippingInformationFragment shipping = open(home, R.id.account_number, ShippingInformationFragment.class);
        waitFor(() -> text(shipping, R.id.lbl_sum_percentage).length() > 0);
        return shipping;
    }

    /**
     * Fills the three fields and submits without waiting; callers check the outcome themselves.
     */
    static void changePassword(ChangePasswordFragment change, String current, String password, String repeat) {
        type(change, R.id.txt_current_password, current);
        type(change, R.id.txt_new_password, password);
        type(change, R.id.txt_re_new_password, repeat);
        change.getView().findViewById(R.id.layout_submit).performClick();
    }

    /**
     * Taps the settlement request and expects the given snackbar text.
     */
    static void requestSettlement(HomeActivity home, IncomingReportFragment income, String message) {
        income.getView().findViewById(R.id.layout_request_percentage).performClick();
        snackbar(home, message);
    }

    /** The city the edit form's spinner shows. */
    static String city(EditProfileFragment edit) {
        frame();
        Object item = ((Spinner) edit.getView().findViewById(R.id.spinner_city)).getSelectedItem();
        // null when the spinner has no selection yet.
        return item == null ? null : ((CityEntity) item).getName();
    }

    /** Starts the app again, as from the launcher once the earlier run is left. */
    static Activity relaunch() {
        // Drains each activity the earlier run started, so next() reads only what this launch
        // starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens the earlier run started
        }
        return next(launch());
    }

    /** Opens the Profile from Home's header and waits for the dashboard. */
    static ProfileFragment profile(HomeActivity home) {
        click(home, R.id.layout_profile);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        // The dashboard counts as loaded once the registered view is visible and the full name has
        // text.
        waitFor(() -> profile.getView().findViewById(R.id.registered_user).getVisibility() == View.VISIBLE
                && text(profile, R.id.full_name).length() > 0);
        return profile;
    }

    /** Taps a view of the shown fragment and waits for the fragment it opens. */
    static <T extends Fragment> T open(HomeActivity home, int id, Class<T> type) {
        // shown(home) is the fragment now displayed, so the id must belong to its view.
        shown(home).getView().findViewById(id).performClick();
        return shown(home, type);
    }
}
