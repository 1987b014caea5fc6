package com.valbeno.resno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app from its launcher against the backend replacement,
 * follows the screens it opens by itself (update check, intro on a first run, login, or Home for
 * the account given as -Dphone and -Dpassword), prints the screen reached and writes a screenshot
 * of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        if (System.getProperty("phone") != null) {
            storeAccount(System.getProperty("phone"), System.getProperty("password"));
        }
        Activity shown = launch();
        while (true) {
            final Activity current = shown;
            try {
                waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            } catch (AssertionError settled) {
                break;
            }
            android.content.Intent intent = shadowOf(current).getNextStartedActivity();
            if (intent.getComponent() == null) {
                System.out.println("Started outside the app: " + intent);
                break;
            }
            shown = start(intent);
        }
        // Lets the screen load what it shows (answers, images) and lay it out.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View screen = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + shown.getClass().getSimpleName() + ", screenshot: " + file.getAbsolutePath());
    }
}
