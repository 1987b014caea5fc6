package com.valbeno.resno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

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

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
