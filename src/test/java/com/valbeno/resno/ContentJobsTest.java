/*
 * Drives the app from its launcher start through Home's tabs and the screens they open, against
 * the backend replacement, and checks both what is shown and what the backend's store recorded.
 * Each test first calls startHome, which stores an account and reaches Home through the splash
 * screen, then clicks views and waits with the AppTest helpers until fragments, rows, dialogs or
 * started intents appear. Location tests grant permissions before Home starts and give a fix only
 * once the app listens for one. The filter tests go through openFilter and filter, which pick the
 * spinners in order: province, then city once its list loads, then category and subcategory.
 */
package com.valbeno.resno;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbeno.common.enums.Feeling;
import com.valbeno.common.util.TimeUtil;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.fragment.CategoryFragment;
import com.valbeno.resno.fragment.CommentsFragment;
import com.valbeno.resno.fragment.ContentOwnerFragment;
import com.valbeno.resno.fragment.ContentOwnerItemsFragment;
import com.valbeno.resno.fragment.ItemDetailFragment;
import com.valbeno.resno.fragment.MyCityVitrinFragment;
import com.valbeno.resno.fragment.MyProvinceVitrinFragment;
import com.valbeno.resno.fragment.ProfileFragment;
import com.valbeno.resno.fragment.TicketFragment;
import com.valbeno.resno.fragment.VitrinFragment;
import com.valbeno.resno.util.NodeItemUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;
import backend.Backend;
import backend.Content;
import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9–J16 and J21: Home's tabs and the content screens they lead to, from the app's start.
 */
public class ContentJobsTest extends AppTest {

    /**
     * Set by startHome at the start of each test that uses it; fix, openParsNote and the other
     * helpers read it, so they work only after startHome.
     */
    private HomeActivity home;

    // ---------------------------------------------------------------------------------- jobs

    @Test
    public void j9HomeTabsBackProfileTicketAndShareWithTheNodeCode() {
        startHome();
        // The showcase is the first tab, and on a root tab the back button is hidden.
        shown(home, VitrinFragment.class);
        assertEquals(View.GONE, home.findViewById(R.id.back).getVisibility());

        // Profile opens over the showcase; back returns to the tab it was opened from.
        click(home, R.id.layout_profile);
        shown(home, ProfileFragment.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.back).getVisibility());
        click(home, R.id.back);
        shown(home, VitrinFragment.class);
        click(home, R.id.navigation_category);
        shown(home, CategoryFragment.class);
        // The ticket screen opens from the category tab, so back lands on categories, not on the
        // showcase.
        click(home, R.id.img_ticket);
        shown(home, TicketFragment.class);
        click(home, R.id.back);
        shown(home, CategoryFragment.class);
        click(home, R.id.navigation_vitrin);
        shown(home, VitrinFragment.class);

        // Sharing goes through a chooser: started() skips permission requests, and the text sits
        // in the chooser's wrapped EXTRA_INTENT, holding the stored account's node code.
        click(home, R.id.share);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1001"));
        // Back on a root tab finishes Home instead of switching fragments.
        click(home, R.id.back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void closedHomeStopsTurningItsShareIcon() {
        // Calls home() directly so that this test keeps the controller to drive the lifecycle; the
        // field stays unset.
        ActivityController<HomeActivity> closed = home("09120000002", "maryam123");
        View share = closed.get().findViewById(R.id.layout_share);

        closed.pause().stop().destroy();

        // idleFor moves the looper's clock 12 seconds on, so every task posted with a delay within
        // that time runs; the detached share view must still be unrotated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(0f, share.getRotation(), 0f);
    }

    @Test
    public void j10ShowcaseShowsTagTitleAndOpensCategoryShowcaseAndItemCards() {
        startHome();
        // The showcase holds 7 rows; row 2 is a tag row with its own list of cards.
        RecyclerView rows = rows(shown(home, VitrinFragment.class), 7);
        View tag = row(rows, 2);
        assertEquals("ویژه", ((TextView) tag.findViewById(R.id.title)).getText().toString());

        // Card 2 of that tag row is the app item, which opens its detail.
        card(tag, 2).performClick();
        ItemDetailFragment detail = shown(home, ItemDetailFragment.class);
        assertEquals("یادداشت پارس", text(detail.getView(), R.id.app_name));

        click(home, R.id.back);
        // count reads 0 while the list is hidden, so this waits again for all 7 rows after the
        // return.
        RecyclerView main = rows(shown(home, VitrinFragment.class), 7);
        // Row 3 offers categories; clickText climbs from the text to the view that takes the
        // click, and the category opens a showcase of its own with 4 rows.
        clickText(row(main, 3), "خوراکی");
        RecyclerView food = rows(shown(home, VitrinFragment.class), 4);
        assertTrue(hasText(row(food, 2), "رستوران"));
    }

    @Test
    public void j11MyProvinceShowcaseFromTheLocationFix() {
        // Permissions granted before Home starts, so the tab asks for location updates instead of
        // a permission.
        grantLocation();
        startHome();
        click(home, R.id.navigation_my_province_vitrin);
        MyProvinceVitrinFragment fragment = shown(home, MyProvinceVitrinFragment.class);
        // The backend places these coordinates in a province; its showcase has 3 rows and the
        // label shows the province name.
        fix(32.66, 51.68);

        rows(fragment, 3);
        assertEquals("اصفهان", text(fragment.getView(), R.id.lbl_province_city));
    }

    @Test
    public void j12MyCityShowcaseFromTheLocationFix() {
        grantLocation();
        startHome();
        click(home, R.id.navigation_my_city_vitrin);
        MyCityVitrinFragment fragment = shown(home, MyCityVitrinFragment.class);
        fix(29.60, 52.55);

        rows(fragment, 2);
        assertEquals("شیراز", text(fragment.getView(), R.id.lbl_province_city));
    }

    @Test
    public void aRefusedPlaceLookupEndsItsSpinnerAndALaterItemListReplacesAShowcase() throws Exception {
        grantLocation();
        startHome();
        // answerNext replaces the next answer on that path only; this one is HTTP 200 whose body
        // reports a refusal, and the spinner must still end.
        backend.answerNext("city/v2/my-city", Backend.fail(200, "UNAUTHENTICATED", null));
        click(home, R.id.navigation_my_city_vitrin);
        MyCityVitrinFragment city = shown(home, MyCityVitrinFragment.class);
        fix(29.60, 52.55);
        until(() -> city.getView().findViewById(R.id.progress_wheel).getVisibility() == View.GONE);

        // The province first answers with the main showcase, then, after a refresh, with its items.
        HttpURLConnection main = (HttpURLConnection) new URL(backend.url() + "vitrine/v2/get-vitrin").openConnection();
        backend.answerNext("vitrine/v2/get-province-vitrin", new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(new Scanner(main.getInputStream(), "UTF-8").useDelimiter("\\A").next()));
        // The province tab's place lookup also goes to the my-city path and is refused once more,
        // leaving the tab without a list.
        backend.answerNext("city/v2/my-city", Backend.fail(200, "UNAUTHENTICATED", null));
        click(home, R.id.navigation_my_province_vitrin);
        MyProvinceVitrinFragment province = shown(home, MyProvinceVitrinFragment.class);
        until(() -> province.getView().findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
        // Each refresh asks again: the first answer is the queued main showcase body (7 rows), the
        // second the province's own items from the store (3 rows).
        province.getView().findViewById(R.id.img_refresh_location).performClick();
        rows(province, 7);
        province.getView().findViewById(R.id.img_refresh_location).performClick();
        rows(province, 3);
    }

    @Test
    public void aFixAfterLeavingTheCityTabStartsNoLookup() {
        grantLocation();
        startHome();
        click(home, R.id.navigation_my_city_vitrin);
        shown(home, MyCityVitrinFragment.class);
        click(home, R.id.navigation_category);
        shown(home, CategoryFragment.class);
        fix(29.60, 52.55);
        settle();
        frame();
    }

    @Test
    public void j13CategoryItemsWithCallAndDirections() {
        startHome();
        click(home, R.id.navigation_category);
        RecyclerView categories = rows(shown(home, CategoryFragment.class), 3);
        // The first category opens its owners' items, 4 rows.
        row(categories, 0).findViewById(R.id.layout_category).performClick();

        RecyclerView items = rows(shown(home, ContentOwnerItemsFragment.class), 4);
        // rowWithText scrolls through the rows until one shows the text, so the buttons clicked
        // belong to that item.
        View naghsh = rowWithText(items, "تیزر رستوران نقش جهان");
        naghsh.findViewById(R.id.img_call).performClick();
        assertEquals("tel:03132220001", started().getDataString());
        naghsh.findViewById(R.id.img_directions).performClick();
        // The directions link carries the item's latitude and longitude as the destination.
        assertEquals("http://maps.google.com/maps?daddr=32.6575,51.6776", started().getDataString());
        // Shown again after the owner's address and the item's description went.
        backend.store.content.owners.get("o1").address = null;
        backend.store.content.items.get("1003").description = null;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        until(() -> count(items) == 4 && text(rowWithText(items, "تیزر رستوران نقش جهان"), R.id.lbl_address).isEmpty());
    }

    @Test
    public void failedCategoriesOfferRetryAndAnAnswerAfterLeavingIsDropped() {
        startHome();
        // A 400 answer shows the connection-problem layout and hides the wheel; retry asks again
        // and gets the normal 3 categories.
        backend.answerNext("category/v2/search", Backend.fail(400, "ERROR", null));
        click(home, R.id.navigation_category);
        CategoryFragment categories = shown(home, CategoryFragment.class);
        until(() -> categories.getView().findViewById(R.id.layout_connection_problem).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, categories.getView().findViewById(R.id.progress_wheel).getVisibility());
        categories.getView().findViewById(R.id.btn_retry).performClick();
        rows(categories, 3);

        // A refresh that answers after the categories were left is dropped; back on them, the list stays.
        backend.answerNext("category/v2/search", Backend.fail(502, "BAD_GATEWAY", null).setHeadersDelay(1, TimeUnit.SECONDS));
        SwipeRefreshLayout pull = categories.getView().findViewById(R.id.swipe_refresh_layout);
        // setRefreshing alone does not call the listener, so the listener is read from its private
        // field and called as a pull gesture would.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        click(home, R.id.navigation_vitrin);
        shown(home, VitrinFragment.class);
        settle();
        frame();
        click(home, R.id.navigation_category);
        rows(shown(home, CategoryFragment.class), 3);
    }

    @Test
    public void j14ContentOwnersGridAndItsFilter() {
        startHome();
        click(home, R.id.navigation_lbl_content_owners);
        ContentOwnerFragment owners = shown(home, ContentOwnerFragment.class);
        // The owners tab shows 9 owners and also opens a dialog, closed here before the filter is
        // used.
        rows(owners, 9);
        ShadowDialog.getLatestDialog().dismiss();
        // The first provinces request fails: retry asks again.
        backend.answerNext("province/search", Backend.fail(502, "BAD_GATEWAY", null));
        owners.getView().findViewById(R.id.img_search).performClick();
        Dialog failed = ShadowDialog.getLatestDialog();
        waitFor(() -> failed.findViewById(R.id.layout_connection_problem).getVisibility() == View.VISIBLE);
        failed.findViewById(R.id.btn_retry).performClick();
        waitFor(() -> failed.findViewById(R.id.layout_all).getVisibility() == View.VISIBLE);
        failed.dismiss();
        // A dialog closed before its late failure leaves the next dialog's form shown.
        backend.answerNext("province/search", Backend.fail(502, "BAD_GATEWAY", null).setHeadersDelay(1, TimeUnit.SECONDS));
        // This dialog is closed at once, before its delayed failure; the next dialog is opened,
        // and after settle lets the failure arrive, its form must still be visible.
        owners.getView().findViewById(R.id.img_search).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        Dialog next = openFilter(owners);
        settle();
        assertEquals(View.VISIBLE, next.findViewById(R.id.layout_all).getVisibility());
        next.dismiss();

        // Tehran, Tehran, food: the grid narrows to 2 owners.
        filter(owners, "تهران", "تهران", "خوراکی", null);

        rows(owners, 2);
    }

    @Test
    public void j15AppItemTokenToBrowserThenInstallCreditShareAndCall() throws Exception {
        startHome();
        openParsNote();
        // The status button opens a token link in the browser; the app records one pending
        // install, the link redirects to the download, and the backend counts one click for the
        // item.
        click(home, R.id.status_button);
        String link = started().getDataString();
        assertEquals(1, Main.getPendingAppInstall().size());
        assertEquals("http://apps.example/parsnote-1.2.apk", redirect(link));
        assertEquals(Integer.valueOf(1), backend.store.content.clicks.get("1001"));

        long income = backend.store.accountByNodeCode("1001").income;
        // Simulates the install: the package plus a launcher activity, so the package manager can
        // build a launch intent for it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.parsnote";
        shadowOf(home.getPackageManager()).installPackage(installed);
        ComponentName main = new ComponentName("com.example.parsnote", "com.example.parsnote.Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Pause then resume makes the app check its pending installs; once found, the list is
        // cleared and the account earns 25000.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitFor(() -> Main.getPendingAppInstall() == null);
        assertEquals(income + 25000, backend.store.accountByNodeCode("1001").income);
        // Installed now, the status button launches the app's main activity instead of the
        // browser.
        click(home, R.id.status_button);
        assertEquals(main, started().getComponent());

        click(home, R.id.share_button);
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text ends with the encoded pair of the item code and the node code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(NodeItemUtil.encoder("ITM-1001", "1001")));
        click(home, R.id.layout_call);
        assertEquals("tel:02165220003", started().getDataString());
    }

    @Test
    public void j16CommentWithFeelingShowsInAllComments() {
        startHome();
        openParsNote();
        // Opens the feeling picker and chooses happy before sending.
        click(home, R.id.img_emotions);
        click(home, R.id.img_happy);
        ((EditText) home.findViewById(R.id.txt_comment)).setText("برای یادداشت عالی است");
        click(home, R.id.img_send_comment);
        // The store starts with 4 comments, so the sent one is at index 4.
        waitFor(() -> backend.store.content.comments.size() == 5);
        assertEquals(Feeling.HAPPY, backend.store.content.comments.get(4).feeling);
        // On a whole minute: a date shifted by some seconds shows the minute before.
        long minute = System.currentTimeMillis() / 60000 * 60000;
        backend.store.content.comments.get(4).createdOn = minute;

        click(home, R.id.lbl_all_comments);
        // The new comment is at row 0 of the 2 rows shown.
        RecyclerView comments = rows(shown(home, CommentsFragment.class), 2);
        assertTrue(hasText(row(comments, 0), "برای یادداشت عالی است"));
        assertEquals(TimeUtil.getFormattedTime(minute), text(row(comments, 0), R.id.lbl_date));
    }

    @Test
    public void j21BannersAndLinkItemsOpenThroughTokenAndCatOpensItsShowcase() throws Exception {
        startHome();
        RecyclerView rows = rows(shown(home, VitrinFragment.class), 7);
        // Row 6's banner opens a token link; redirect reads where it sends the browser.
        row(rows, 6).findViewById(R.id.banner).performClick();
        assertEquals("http://www.platform.example/campaign/summer", redirect(started().getDataString()));

        // Card 3 of row 5 is a link item, also opened through a token.
        card(row(rows, 5), 3).performClick();
        assertEquals("http://shop.example/cafe-books", redirect(started().getDataString()));

        // Row 1 holds a slider list; its position 2 opens an offers link.
        row((RecyclerView) row(rows, 1).findViewById(R.id.recycler_view), 2).findViewById(R.id.slider).performClick();
        assertEquals("http://www.platform.example/offers", redirect(started().getDataString()));

        // Row 0's banner is a category: it opens a showcase with parent id 1, holding 4 rows.
        row(rows, 0).findViewById(R.id.banner).performClick();
        VitrinFragment food = shown(home, VitrinFragment.class);
        assertEquals("1", food.getArguments().getString(VitrinFragment.PARENT_ID));
        rows(food, 4);
    }

    // --------------------------------------------------------------------- rules they rest on

    @Test
    public void refusedLocationPermissionShowsItsMessage() {
        // Nothing is granted, so the tab requests permissions; -1 is PackageManager's denial code
        // for both.
        startHome();
        click(home, R.id.navigation_my_province_vitrin);
        shown(home, MyProvinceVitrinFragment.class);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});

        waitFor(() -> hasText(home.getWindow().getDecorView(), home.getString(R.string.you_haveto_give_gps_permission)));
    }

    @Test
    public void coarseLocationAloneShowsThePermissionMessageInsteadOfAskingAgain() {
        // Only coarse location is granted; the answer denies fine (-1) and grants coarse (0).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        startHome();
        click(home, R.id.navigation_my_province_vitrin);
        shown(home, MyProvinceVitrinFragment.class);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, 0});
        waitFor(() -> hasText(home.getWindow().getDecorView(), home.getString(R.string.you_haveto_give_gps_permission)));
        // The last request is unchanged, so the app showed its message instead of asking again.
        assertEquals(request, shadowOf(home).getLastRequestedPermission());

        click(home, R.id.navigation_my_city_vitrin);
        MyCityVitrinFragment city = shown(home, MyCityVitrinFragment.class);
        request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, 0});
        frame();
        // No new request after the city tab's answer either; its try-again button is shown
        // instead.
        assertEquals(request, shadowOf(home).getLastRequestedPermission());
        assertEquals(View.VISIBLE, city.getView().findViewById(R.id.btn_location_try_again).getVisibility());
    }

    @Test
    public void pagingAsksTheLastPageThenStopsAndStartsAgainAfterAFilterOrAReturn() {
        // 30 more food link items in Tehran: 39 in the archive, a full page of 24 and a last one of
        // 15; 32 with the Tehran food filter; 34 in the food category, in pages of 10.
        for (int i = 0; i < 30; i++) {
            // A Gson round trip gives a separate copy of item 1008, so each changed id makes a new
            // item in the store.
            Content.Item copy = Backend.GSON.fromJson(Backend.GSON.toJson(backend.store.content.items.get("1008")), Content.Item.class);
            copy.id = "2" + i;
            backend.store.content.items.put(copy.id, copy);
        }
        startHome();
        click(home, R.id.navigation_lbl_content_owners);
        ContentOwnerFragment owners = shown(home, ContentOwnerFragment.class);
        // The first page shows 24; scrolling to row 23 loads the last 15, and scrolling to row 38
        // must ask nothing more, leaving the page at 2.
        RecyclerView grid = rows(owners, 24);
        row(grid, 23);
        rows(owners, 39);
        row(grid, 38);
        frame();

        assertEquals(39, grid.getAdapter().getItemCount());
        assertEquals(2, HomeActivity.archieveSearchDTO.getPage());
        ShadowDialog.getLatestDialog().dismiss();
        // A new filter starts paging again: 24 rows, then 32 after scrolling to the end.
        filter(owners, "تهران", "تهران", "خوراکی", null);
        row(rows(owners, 24), 23);
        rows(owners, 32);

        click(home, R.id.navigation_category);
        row(rows(shown(home, CategoryFragment.class), 3), 0).findViewById(R.id.layout_category).performClick();
        ContentOwnerItemsFragment items = shown(home, ContentOwnerItemsFragment.class);
        // Scrolls to the last row at 10, 20 and 30 shown, each time loading the next page of 10,
        // until all 34 show.
        for (int shown = 10; shown < 34; shown += 10) {
            row(rows(items, shown), shown - 1);
        }
        rows(items, 34);
        // After a pause and resume the list starts again from its first page, and paging works
        // again: 10 then 20.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        row(rows(items, 10), 9);
        rows(items, 20);
    }

    @Test
    public void filterCombinesSubCategoryWithCityAndNeedsACityForAProvince() {
        startHome();
        click(home, R.id.navigation_lbl_content_owners);
        ContentOwnerFragment owners = shown(home, ContentOwnerFragment.class);
        rows(owners, 9);
        ShadowDialog.getLatestDialog().dismiss();

        Dialog dialog = openFilter(owners);
        select(dialog.findViewById(R.id.spinner_province), "فارس");
        // A province without a city is refused with a toast; the grid keeps its 9 owners.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(home.getString(R.string.please_select_city), ShadowToast.getTextOfLatestToast());
        dialog.dismiss();
        rows(owners, 9);

        // A subcategory with a city narrows the grid to 2.
        filter(owners, "فارس", "شیراز", "فناوری", "موبایل");
        rows(owners, 2);
    }

    @Test
    public void commentsNeedMoreThanTwoCharacters() {
        startHome();
        openParsNote();
        ((EditText) home.findViewById(R.id.txt_comment)).setText("ab");
        click(home, R.id.img_send_comment);

        assertEquals(home.getString(R.string.comment_length_error), ShadowToast.getTextOfLatestToast());
        assertEquals(4, backend.store.content.comments.size());
    }

    @Test
    public void aFailedCommentSendOrCommentListEndsItsSpinner() {
        startHome();
        openParsNote();
        // Lets the detail's own requests finish first, so the queued answer goes to the comment
        // save.
        settle();
        // A body that is not JSON makes the save fail; the send button must come back.
        backend.answerNext("comment/save", new MockResponse().setBody("<"));
        ((EditText) home.findViewById(R.id.txt_comment)).setText("برای یادداشت عالی است");
        click(home, R.id.img_send_comment);
        until(() -> home.findViewById(R.id.img_send_comment).getVisibility() == View.VISIBLE);

        // The comment list, refused with a 200 answer, must still hide its wheel.
        backend.answerNext("comment/search", Backend.fail(200, "UNAUTHENTICATED", null));
        click(home, R.id.lbl_all_comments);
        CommentsFragment comments = shown(home, CommentsFragment.class);
        until(() -> comments.getView().findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
    }

    // ------------------------------------------------------------------------------- helpers

    private void startHome() {
        // Stores the account and reaches Home through the splash screen.
        home = home("09120000002", "maryam123").get();
    }

    /** The item detail of the app item, from its card in the showcase's first tag row. */
    private void openParsNote() {
        RecyclerView rows = rows(shown(home, VitrinFragment.class), 7);
        // Card 2 of the tag row at row 2; the frame lets the detail finish its layout.
        card(row(rows, 2), 2).performClick();
        shown(home, ItemDetailFragment.class);
        frame();
    }

    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's GPS reports a fix once the app asks for one. */
    private void fix(double lat, double lng) {
        LocationManager manager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The fix carries the current time.
        location.setTime(System.currentTimeMillis());
        // simulateLocation reaches only registered listeners, so this waits until the app has
        // asked for updates.
        waitFor(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty());
        shadowOf(manager).simulateLocation(location);
    }

    private Dialog openFilter(ContentOwnerFragment owners) {
        owners.getView().findViewById(R.id.img_search).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The form layout is shown only after the provinces load.
        waitFor(() -> dialog.findViewById(R.id.layout_all).getVisibility() == View.VISIBLE);
        return dialog;
    }

    private void filter(ContentOwnerFragment owners, String province, String city, String category, String sub) {
        Dialog dialog = openFilter(owners);
        select(dialog.findViewById(R.id.spinner_province), province);
        final Spinner cities = dialog.findViewById(R.id.spinner_city);
        // The city spinner fills only after the province selection asks for its cities; this waits
        // for more than one row.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 1);
        select(cities, city);
        select(dialog.findViewById(R.id.spinner_category), category);
        if (sub != null) {
            select(dialog.findViewById(R.id.spinner_subcategory), sub);
        }
        dialog.findViewById(R.id.btn_submit).performClick();
        // Submit closes the dialog only when the form is accepted.
        assertFalse(dialog.isShowing());
    }

    /** The card at the position of a row's own list (a tag row's items). */
    private static View card(View row, int position) {
        // A tag row's cards live in its own inner list, scrolled into view by row.
        return row((RecyclerView) row.findViewById(R.id.recycler_view), position).findViewById(R.id.tag_item_layout);
    }

    private static View rowWithText(RecyclerView list, String text) {
        // Scrolls each position into view in turn, since only laid-out rows have views; throws
        // when no row shows the text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (hasText(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean hasText(View root, String text) {
        View view = find(root, text);
        // isShown needs the view and every ancestor visible and attached to a window.
        return view != null && view.isShown();
    }

    private static void clickText(View root, String text) {
        View view = find(root, text);
        // Climbs parents until one has a click listener, as a tap on the text reaches the
        // clickable container.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth first, returning the first match in child order.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the browser is sent to: the Location of the link's redirect. */
    private static String redirect(String link) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay readable; disconnect
        // runs even when the assertion fails.
        connection.setInstanceFollowRedirects(false);
        try {
            assertEquals(302, connection.getResponseCode());
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }
}
