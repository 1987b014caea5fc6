package com.valbeno.resno;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.fragment.ProfileFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23–J28: profile dashboard, edit profile and avatar, password, bank account and settlements,
 * settlement list and team.
 */
public class MoneyJobsTest extends AppTest {

    @Test
    public void dashboardShowsAccountAndBuySubscriptionOpensPaymentPage() {
        HomeActivity home = home("09120000002", "maryam123");

        ProfileFragment profile = profile(home);

        assertEquals("مریم احمدی", text(profile, R.id.full_name));
        assertEquals("1001", text(profile, R.id.node_id));
        assertEquals("12000 " + home.getString(R.string.toman), text(profile, R.id.direct_income));
        assertEquals(home.getString(R.string.without_subscribe), text(profile, R.id.lbl_subscribe_type));
        profile.getView().findViewById(R.id.layout_buy_subscription).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.app-host.example/user-service/payment/charge-account/09120000002", intent.getDataString());
    }

    // ------------------------------------------------------------------------------------------

    static HomeActivity home(String phone, String password) {
        storeAccount(phone, password);
        return (HomeActivity) next(launch());
    }

    /** Opens the Profile from Home's header and waits for the dashboard. */
    static ProfileFragment profile(HomeActivity home) {
        click(home, R.id.layout_profile);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        waitFor(() -> profile.getView().findViewById(R.id.registered_user).getVisibility() == View.VISIBLE
                && text(profile, R.id.full_name).length() > 0);
        return profile;
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Waits until a fragment of the type is shown in Home's content. */
    static <T extends Fragment> T shown(HomeActivity home, Class<T> type) {
        waitFor(() -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return type.cast(shown(home));
    }

    /** Taps a view of the shown fragment and waits for the fragment it opens. */
    static <T extends Fragment> T open(HomeActivity home, int id, Class<T> type) {
        shown(home).getView().findViewById(id).performClick();
        return shown(home, type);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static void type(Fragment fragment, int id, String text) {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    /** Waits for a snackbar with the text in the activity. */
    static void snackbar(HomeActivity home, String text) {
        waitFor(() -> contains(home.getWindow().getDecorView(), text));
    }

    private static boolean contains(View view, String text) {
        if (view.getId() == android.support.design.R.id.snackbar_text && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
