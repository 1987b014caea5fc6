package com.valbeno.resno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.Picasso;
import com.valbeno.common.network.ServiceGenerator;
import com.valbeno.resno.activity.HomeActivity;
import com.valbeno.resno.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a user runs it, against the backend replacement in stubs/:
 * from the manifest's launcher intent on, following the activities the app starts and letting
 * the OkHttp threads answer while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final Backend backend = Backend.shared();

    static {
        System.setProperty("resno.server", backend.url());
        // Spinners tell their listener of a selection at the next layout pass, as on Android,
        // not at once from setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Robolectric creates no content provider of the manifest by itself; Android would create
     * FirebaseInitProvider at the app's start.
     */
    @Before
    public void startApp() throws Exception {
        backend.reset();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // SharedPreferencesUtil keeps the preferences of the first test's application in statics.
        SharedPreferences preferences = Main.appContext.getSharedPreferences("NODINO", Context.MODE_PRIVATE);
        setStatic(SharedPreferencesUtil.class, "sharedPreferences", preferences);
        setStatic(SharedPreferencesUtil.class, "editor", preferences.edit());
        Main.reBuildSelfUser();
        setStatic(ServiceGenerator.class, "headers", null);
        // Picasso keeps one instance for the run; Picasso 2.5.2's stats thread can die of a
        // division by zero, and later image loads then fail on its dead queue.
        setStatic(Picasso.class, "singleton", null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs main-looper tasks until the condition holds (10 seconds at most).
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the app from the manifest's launcher intent, as the home screen does.
     */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the activity starts another one, then creates and shows that one.
     */
    public static Activity next(final Activity from) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        return start(shadowOf(from).getNextStartedActivity());
    }

    /**
     * The state a user leaves after the intro and a sign-in on an earlier run.
     */
    public static void storeAccount(String phone, String password) {
        SharedPreferencesUtil.saveBoolean(Main.appContext.getString(R.string.shared_preferences_show_intro), true);
        SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_phone_number), phone);
        SharedPreferencesUtil.saveString(Main.appContext.getString(R.string.shared_preferences_password), password);
        Main.reBuildSelfUser();
    }

    /**
     * The fragment shown in Home's content.
     */
    public static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Waits until a fragment of the type is shown in Home's content.
     */
    public static <T extends Fragment> T shown(final HomeActivity home, final Class<T> type) {
        waitFor(() -> type.isInstance(shown(home)) && shown(home).getView() != null);
        return type.cast(shown(home));
    }

    /**
     * Whether the activity started one of the type, among the intents not yet taken.
     */
    public static boolean started(Activity from, Class<? extends Activity> type) {
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (of(type).test(next)) {
                return true;
            }
        }
        return false;
    }

    /** An intent that starts an activity of the type. */
    private static Predicate<Intent> of(Class<? extends Activity> type) {
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** The main looper's time for a frame or two: layout passes, animations and posted work. */
    public static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper frame by frame, its clock going on, until the condition holds. */
    public static void until(Callable<Boolean> condition) {
        waitFor(() -> {
            frame();
            return condition.call();
        });
    }

    /** Lets the answers of the calls already made arrive, and what the app sends on the way go out. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Home, reached from the launcher with the account an earlier run stored. */
    public static ActivityController<HomeActivity> home(String phone, String password) {
        storeAccount(phone, password);
        Activity splash = launch();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /**
     * The next intent the app starts that is wanted, past the others; Robolectric lists the
     * intents of all activities, the system's permission requests among them.
     */
    public static Intent nextIntent(Predicate<Intent> wanted) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> {
            while (app.peekNextStartedActivity() != null && !wanted.test(app.peekNextStartedActivity())) {
                app.getNextStartedActivity();
            }
            return app.peekNextStartedActivity() != null;
        });
        return app.getNextStartedActivity();
    }

    /** The next screen the app starts, past the system's permission requests. */
    public static Intent started() {
        return nextIntent(i -> !"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
    }

    /** Creates and shows the next activity of the type the app starts. */
    public static <T extends Activity> T started(Class<T> type) {
        return type.cast(start(nextIntent(of(type))));
    }

    /** The fragment's list. */
    public static RecyclerView rows(Fragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    /** The fragment's list once it holds the number of rows. */
    public static RecyclerView rows(Fragment fragment, int count) {
        RecyclerView list = rows(fragment);
        until(() -> count(list) == count);
        return list;
    }

    /** The rows of a shown list; a list is hidden while it loads. */
    public static int count(RecyclerView list) {
        return list.getAdapter() == null || !list.isShown() ? 0 : list.getAdapter().getItemCount();
    }

    /** A row of the list, scrolled into view and laid out. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the view with the id under root, or null when there is none. */
    public static String text(View root, int id) {
        View view = root.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    public static void type(Fragment fragment, int id, String text) {
        type(fragment.getView(), id, text);
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Lets the spinner lay out its adapter's first selection, then picks the row, as a user's tap does. */
    public static void select(Spinner spinner, int position) {
        frame();
        spinner.setSelection(position, false);
        frame();
    }

    /** Picks the spinner row that shows the name. */
    public static void select(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(text(spinner.getAdapter().getView(i, null, spinner), R.id.lbl_spinner))) {
                select(spinner, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Text of the latest snackbar shown in the activity, or null. */
    public static String snack(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView found = latestSnackbar(activity.getWindow().getDecorView());
        return found == null ? null : found.getText().toString();
    }

    /** Waits for a snackbar with the text in the activity. */
    public static void snackbar(Activity activity, String text) {
        until(() -> text.equals(snack(activity)));
    }

    private static TextView latestSnackbar(View view) {
        TextView found = null;
        if (view.getId() == R.id.snackbar_text) {
            found = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView inner = latestSnackbar(((ViewGroup) view).getChildAt(i));
                if (inner != null) {
                    found = inner;
                }
            }
        }
        return found;
    }
}
