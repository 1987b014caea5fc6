/*
 * Drives the app end to end under Robolectric against the test backend, covering shared links,
 * teasers, posters, the seen badge, goods and queued ad reports. Each test stores an account,
 * reaches a screen either by opening a shared link or by clicking banners from the home showcase,
 * then acts on views and checks what the backend recorded in the account's credits, goods and
 * alerts. The private helpers below resolve links to the activity that declares them, capture the
 * next browser intent, count credits by their reason string and replay a click link without
 * following its redirect.
 */
package com.valbeno.resno;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valbeno.common.enums.SeenType;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.activity.VideoPlayerActivity;
import com.valbeno.resno.fragment.GoodDetailFragment;
import com.valbeno.resno.fragment.ItemDetailFragment;
import com.valbeno.resno.fragment.PosterFragment;
import com.valbeno.resno.fragment.TeaserFragment;
import com.valbeno.resno.fragment.VitrinFragment;
import com.valbeno.resno.util.NodeItemUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Account;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8 shared links, J17 teasers, J18 posters, J19 the seen badge, J20 goods and J22 pending ad
 * reports; then the rules they rest on: an app item loaded by its id, the seen cache.
 */
public class AdJobsTest extends AppTest {

    /**
     * Phone numbers of the two accounts; tests look up credits and accounts by these same strings.
     */
    private static final String MARYAM = "09120000002";
    private static final String REZA = "09170000004";

    @Test
    public void sharedLinksOpenTheItemByItsMarketingType() {
        storeAccount(MARYAM, "maryam123");
        shown(openLink(NodeItemUtil.encoder("ITM-1006", "1001")), PosterFragment.class);
        shown(openLink(appLink("ITM-1003")), TeaserFragment.class);

        // An item code the backend does not know, so no fragment opens and only the expiry toast
        // is checked.
        openLink(appLink("ITM-9999"));
        waitFor(() -> getString(R.string.item_expire).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void teaserOfABannerPlaysToTheEndAndCreditsTheView() {
        storeAccount(REZA, "reza5678");
        launch();
        HomeActivity home = started(HomeActivity.class);
        VitrinFragment showcase = shown(home, VitrinFragment.class);
        waitFor(() -> count(rows(showcase)) > 0);
        row(rows(showcase), 0).findViewById(R.id.banner).performClick(); // "cat:1"
        Fragment category = shownAfter(home, showcase);
        waitFor(() -> count(rows(category)) > 0);
        row(rows(category), 0).findViewById(R.id.banner).performClick(); // "item:1003"
        TeaserFragment teaser = shown(home, TeaserFragment.class);
        waitFor(() -> text(teaser, R.id.lbl_description).length() > 0);

        teaser.getView().findViewById(R.id.layout_play).performClick();
        VideoPlayerActivity player = started(VideoPlayerActivity.class);
        // Advances the main looper clock by two seconds so playback is partway through before the
        // player is sent away and brought back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Away and back: the video plays again, without the pause overlay.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(player);
        instrumentation.callActivityOnStop(player);
        instrumentation.callActivityOnRestart(player);
        instrumentation.callActivityOnStart(player);
        instrumentation.callActivityOnResume(player);
        assertEquals(View.GONE, player.findViewById(R.id.layout_pause).getVisibility());
        // Leaving early asks first; answering no closes the player, and no view credit is recorded
        // because the video did not reach its end.
        player.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(getString(R.string.leave_video_doesnt_pay_you), ((TextView) ask.findViewById(R.id.lbl_text)).getText().toString());
        ask.findViewById(R.id.btn_no).performClick();
        assertTrue(player.isFinishing());
        assertEquals(0, credits(REZA, "TEASER_VIEW 1003"));

        teaser.getView().findViewById(R.id.layout_play).performClick();
        VideoPlayerActivity again = started(VideoPlayerActivity.class);
        // Six seconds of looper time lets the video end, so the player finishes by itself without
        // the back press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(again::isFinishing);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(again);
        settle();
        // The latest dialog is still the one from the first play, which shows that a player ending
        // by itself raises no leave prompt.
        assertEquals(ask, ShadowDialog.getLatestDialog());
        assertEquals(1, credits(REZA, "TEASER_VIEW 1003"));
    }

    @Test
    public void clickTeaserEndsOnItsPostImageAndTheAdButtonCreditsAndLands() {
        storeAccount(REZA, "reza5678");
        TeaserFragment teaser = shown(openLink(NodeItemUtil.encoder("ITM-1004", "1003")), TeaserFragment.class);

        teaser.getView().findViewById(R.id.layout_play).performClick();
        VideoPlayerActivity player = started(VideoPlayerActivity.class);
        // After the clip ends, the post image replaces the video surface, and this is the screen
        // the ad button lives on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_post_image).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.simple_exo_player_view).getVisibility());

        click(player, R.id.btn_ad_info);
        // The click goes to the advertiser's page, and the credit is checked only after the player
        // finishes.
        assertEquals("http://cafe.example/menu", browserIntent().getDataString());
        waitFor(player::isFinishing);
        assertEquals(1, credits(REZA, "TEASER_CLICK 1004"));
    }

    @Test
    public void aTeaserCommentThatFailsToGoOutCanBeSentAgain() {
        storeAccount(MARYAM, "maryam123");
        TeaserFragment teaser = shown(openLink(NodeItemUtil.encoder("ITM-1003", "1001")), TeaserFragment.class);
        waitFor(() -> text(teaser, R.id.lbl_description).length() > 0);
        settle();
        // The next comment save gets a body that is not a valid reply, so sending fails and the
        // send button has to come back for another try.
        backend.answerNext("comment/save", new MockResponse().setBody("<"));
        type(teaser, R.id.txt_comment, "A fine teaser");
        teaser.getView().findViewById(R.id.img_send_comment).performClick();
        until(() -> teaser.getView().findViewById(R.id.img_send_comment).getVisibility() == View.VISIBLE);
    }

    @Test
    public void posterViewAndClickAreCreditedAndTheClickLandsThroughAToken() throws Exception {
        storeAccount(REZA, "reza5678");
        PosterFragment view = shown(openLink(NodeItemUtil.encoder("ITM-1006", "1003")), PosterFragment.class);
        // On a view poster this button records the view; the seen badge appears once the credit is
        // in.
        view.getView().findViewById(R.id.vaslanding_button).performClick();
        waitFor(() -> view.getView().findViewById(R.id.img_seen).getVisibility() == View.VISIBLE);
        assertEquals(1, credits(REZA, "POSTER_VIEW 1006"));

        PosterFragment click = shown(openLink(NodeItemUtil.encoder("ITM-1005", "1003")), PosterFragment.class);
        click.getView().findViewById(R.id.vaslanding_button).performClick();
        Intent browser = browserIntent();
        // The credit is awaited before the link is replayed, and the landing page is read from the
        // redirect's Location header rather than the intent itself.
        waitFor(() -> credits(REZA, "POSTER_CLICK 1005") == 1);
        assertEquals("http://school.example/register", follow(browser).header("Location"));
    }

    @Test
    public void seenBadgeComesFromIsSeenAndIsCached() {
        storeAccount(MARYAM, "maryam123");
        TeaserFragment credited = shown(openLink(NodeItemUtil.encoder("ITM-1003", "1001")), TeaserFragment.class);
        waitFor(() -> credited.getView().findViewById(R.id.img_seen).getVisibility() == View.VISIBLE);
        // The cached value is a comma-separated string whose first field is the seen type, here
        // SELF for the signed-in user.
        assertTrue(Main.getCachedSeenTypeValue("1003").startsWith(SeenType.SELF + ","));

        PosterFragment uncredited = shown(openLink(NodeItemUtil.encoder("ITM-1005", "1001")), PosterFragment.class);
        settle();
        assertEquals(View.GONE, uncredited.getView().findViewById(R.id.img_seen).getVisibility());
        // An item never credited leaves both the badge hidden and nothing in the cache.
        assertEquals(null, Main.getCachedSeenTypeValue("1005"));
    }

    @Test
    public void physicalGoodIsBoughtItsStockPolledAndASoldOutOneAlerted() throws Exception {
        storeAccount(REZA, "reza5678");
        TeaserFragment teaser = shown(openLink(NodeItemUtil.encoder("ITM-1003", "1003")), TeaserFragment.class);
        waitFor(() -> text(teaser, R.id.lbl_remain_count).equals("4"));

        teaser.getView().findViewById(R.id.btn_buy).performClick();
        // follow does not chase redirects, so a buy link answers with the 302 itself.
        assertEquals(302, follow(browserIntent()).code());
        // Back from the browser: the teaser reloads and still polls once.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(teaser.getActivity());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(teaser.getActivity());
        // Thirty seconds of looper time gives the resumed teaser room to poll the stock again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> text(teaser, R.id.lbl_remain_count).equals("5"));
        // Leaving the teaser ends its polling.
        teaser.getActivity().onBackPressed();
        // A full minute passes after leaving, so any polling still running would have fired in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle();

        // Raising sold on g1 makes it sold out, so the next load shows the alert button in place
        // of buying.
        backend.store.content.goods.get("g1").sold = 20;
        TeaserFragment soldOut = shown(openLink(NodeItemUtil.encoder("ITM-1003", "1003")), TeaserFragment.class);
        waitFor(() -> text(soldOut, R.id.btn_buy).equals(getString(R.string.alert_good_me)));
        assertEquals(View.VISIBLE, soldOut.getView().findViewById(R.id.img_count_is_over).getVisibility());
        soldOut.getView().findViewById(R.id.btn_buy).performClick();
        waitFor(() -> getString(R.string.good_request_subbmitted).equals(ShadowToast.getTextOfLatestToast()));
        // The click files a restock alert naming the good.
        assertEquals("g1", backend.store.content.alerts.get(0).goods);
    }

    @Test
    public void goodsListBuysAndItsCardOpensTheGoodDetail() throws Exception {
        storeAccount(REZA, "reza5678");
        TeaserFragment teaser = shown(openLink(NodeItemUtil.encoder("ITM-1004", "1003")), TeaserFragment.class);
        waitFor(() -> count(teaser.getView().findViewById(R.id.recycler_goods)) == 2);

        row(teaser.getView().findViewById(R.id.recycler_goods), 0).findViewById(R.id.btn_buy).performClick();
        follow(browserIntent());
        // Each followed buy link adds one to the good's sold count, so one purchase takes g2 to 11
        // and the second purchase, below, takes it to 12.
        assertEquals(11, backend.store.content.goods.get("g2").sold);

        row(teaser.getView().findViewById(R.id.recycler_goods), 0).performClick();
        GoodDetailFragment detail = shown((HomeActivity) teaser.getActivity(), GoodDetailFragment.class);
        assertEquals(backend.store.content.goods.get("g2").subject, text(detail, R.id.lbl_title));
        detail.getView().findViewById(R.id.btn_buy).performClick();
        follow(browserIntent());
        assertEquals(12, backend.store.content.goods.get("g2").sold);
    }

    @Test
    public void adReportLostOnTheNetworkIsQueuedAndSentAtTheNextStart() {
        storeAccount(REZA, "reza5678");
        PosterFragment poster = shown(openLink(NodeItemUtil.encoder("ITM-1006", "1003")), PosterFragment.class);
        // The server address is swapped for a local port with nothing listening, so the report
        // cannot be delivered and is queued instead.
        String server = System.getProperty("resno.server");
        System.setProperty("resno.server", "http://127.0.0.1:1/");
        try {
            poster.getView().findViewById(R.id.vaslanding_button).performClick();
            waitFor(() -> Main.getPendingAdInformation() != null);
        } finally {
            // Restored in finally so later requests, and later tests, reach the backend even if
            // the wait fails.
            System.setProperty("resno.server", server);
        }
        assertEquals("1006", Main.getPendingAdInformation().get(0).getItemID());
        // Zero credits confirms the report never arrived; the relaunch below sends the queued one
        // and the credit appears.
        assertEquals(0, credits(REZA, "POSTER_VIEW 1006"));

        launch();
        waitFor(() -> credits(REZA, "POSTER_VIEW 1006") == 1);
    }

    // ------------------------------------------------------------------------------------------
    // rules

    @Test
    public void appItemOfABannerIsLoadedByItsIdBeforeItIsShown() {
        storeAccount(MARYAM, "maryam123");
        launch();
        HomeActivity home = started(HomeActivity.class);
        VitrinFragment showcase = shown(home, VitrinFragment.class);
        waitFor(() -> count(rows(showcase)) > 0);
        // The fourth showcase row holds a list of root categories.
        ListView roots = row(rows(showcase), 3).findViewById(R.id.list_view);
        // The adapter builds the second category's view directly, so the click does not depend on
        // the ListView having laid out its children.
        roots.getAdapter().getView(1, null, roots).findViewById(R.id.category_layout).performClick(); // category 2
        Fragment category = shownAfter(home, showcase);
        waitFor(() -> count(rows(category)) > 1);
        row(rows(category), 1).findViewById(R.id.banner).performClick(); // "item:1001"
        ItemDetailFragment app = shown(home, ItemDetailFragment.class);
        // The app detail is accepted only once its name matches the backend item 1001, meaning it
        // was fetched by id before being shown.
        waitFor(() -> text(app, R.id.app_name).equals(backend.store.content.items.get("1001").subject));
    }

    @Test
    public void seenTypeCachedByAnEarlierRunShowsTheBadge() {
        storeAccount(MARYAM, "maryam123");
        // A DEVICE seen type saved with the current time, as an earlier run would have left it;
        // the badge and its "today" message are read from this entry alone.
        Main.saveCahcedSeenType("1005", String.valueOf(SeenType.DEVICE), null, System.currentTimeMillis());

        PosterFragment poster = shown(openLink(NodeItemUtil.encoder("ITM-1005", "1001")), PosterFragment.class);
        assertEquals(View.VISIBLE, poster.getView().findViewById(R.id.img_seen).getVisibility());
        poster.getView().findViewById(R.id.img_seen).performClick();
        assertEquals(getString(R.string.seen_at_today_by_device),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.lbl_message)).getText().toString());
    }

    // ------------------------------------------------------------------------------------------

    private static String getString(int id) {
        // Resolves strings through the application context so tests compare against the same
        // localized text the app shows.
        return Main.appContext.getString(id);
    }

    /** The shared link's other form: appScheme://<code>. */
    private static String appLink(String itemCode) {
        return getString(R.string.appScheme) + "://" + Uri.parse(NodeItemUtil.encoder(itemCode, "1001")).getLastPathSegment();
    }

    /** Opens a link as a browser or a chat app hands it to the app, and returns the Home it leads to. */
    private static HomeActivity openLink(String link) {
        // BROWSABLE is the category browsers add, so only activities whose intent filters accept
        // browser links can match.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity returns null when no declared filter accepts the link, so the link has
        // to match the manifest.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // Making the intent explicit starts exactly the activity the package manager resolved.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        start(intent);
        return started(HomeActivity.class);
    }

    private static Fragment shownAfter(HomeActivity home, Fragment previous) {
        // Compares by identity, so it waits for a new fragment instance and for its view to exist
        // before it is used.
        waitFor(() -> shown(home) != previous && shown(home).getView() != null);
        return shown(home);
    }

    /** The browser intent the app starts next: url/clix/<token> on the user-service host. */
    private static Intent browserIntent() {
        // Takes the next started intent with ACTION_VIEW, which is how the app hands links to the
        // browser.
        return nextIntent(i -> Intent.ACTION_VIEW.equals(i.getAction()));
    }

    private static int credits(String phone, String why) {
        int n = 0;
        for (Account.Credit credit : backend.store.accountByPhone(phone).credits) {
            // Counts only credits whose reason equals the string exactly, so "TEASER_VIEW 1003"
            // never matches other items or kinds; no match gives 0.
            n += why.equals(credit.why) ? 1 : 0;
        }
        return n;
    }

    /** Follows a url/clix link as the browser does, up to its redirect. */
    private static Response follow(Intent browser) throws Exception {
        // Redirects are turned off so the returned response is the redirect itself, which keeps
        // its status code and Location header available to the caller.
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build()
                .newCall(new Request.Builder().url(browser.getDataString()).build()).execute()) {
            return response;
        }
    }
}
