/*
 * Walks the app's chain of screens and asserts nothing. Each pass lets the current screen's
 * delayed work and the backend's answers play out, then saves a picture of the screen and builds
 * whichever activity it started next.
 */
package valrevan.android.gstech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;
import valrevan.android.gstech.activities.LoginRegisterActivity;

/**
 * Not a test: the README's start command (mvn -B test -Dtest=StartApp) runs it. It starts the
 * backend stand-in on the app's default port 8080, launches the launcher under Robolectric, lets
 * its looper run past its pause, and writes a PNG of each screen it shows to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 8080 matches the default base URL in RetrofitClientInstance. That default is used
        // here because, unlike AppTest, nothing sets the gstech.baseUrl property.
        BackendServer backend = BackendServer.start(8080);
        try {
            Activity screen = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
            // The walk stops after five screens, or earlier once a screen starts no other.
            for (int i = 1; screen != null && i <= 5; i++) {
                // Forty steps of 100 ms give each screen 4000 ms of looper time. The 10 ms real
                // sleep in each step lets answers that arrive on other threads reach the main
                // looper.
                for (int ms = 0; ms < 4000; ms += 100) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(10);
                }
                // Files are named by position and class, e.g. 1-LoginRegisterActivity.png, so two
                // screens of the same class never overwrite each other.
                write(screen, new File("target/screens", i + "-" + screen.getClass().getSimpleName() + ".png"));
                // Takes the started intent off the queue; null ends the walk through the screen !=
                // null check.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                screen = next == null ? null : Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            // Stopping in finally frees port 8080 even when a screen throws.
            backend.stop();
        }
    }

    private static void write(Activity screen, File png) throws IOException {
        View window = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen.getClass().getSimpleName() + " written to " + png.getAbsolutePath());
    }
}
