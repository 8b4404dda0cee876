package valrevan.android.gstech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import valrevan.android.gstech.activities.LoginActivity;
import valrevan.android.gstech.activities.TechnicianMainActivity;

/**
 * Runs the app under Robolectric against the backend stand-in, started on a free loopback port
 * (again on that port after stopBackend) and put back to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static BackendServer backend;
    private static int port;

    @Before
    public void resetBackend() {
        if (backend == null) {
            backend = BackendServer.start(port);
            port = backend.port();
            System.setProperty("gstech.baseUrl", "http://127.0.0.1:" + port + "/");
        }
        backend.reset();
    }

    /** Stops the backend, as when the server can't be reached; the next test starts it again on its port. */
    protected static void stopBackend() {
        backend.stop();
        backend = null;
    }

    /** Runs the main looper, letting the backend's answers arrive, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the app's delayed work (handlers posted for later) run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the app to start the next screen and takes the intent that starts it. */
    protected static Intent nextIntent() {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the app to start the next screen, checks its class and brings it up. */
    protected static <T extends Activity> T nextScreen(Class<T> screen) {
        Intent intent = nextIntent();
        assertNotNull(intent.getComponent());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Logs the seeded technician in through the log-in screen and returns the home screen. */
    protected static TechnicianMainActivity login() {
        return login("09120000001", "123456");
    }

    protected static TechnicianMainActivity login(String mobile, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(screen, R.id.input_username, mobile);
        type(screen, R.id.input_password, password);
        screen.findViewById(R.id.btn_login).performClick();
        return nextScreen(TechnicianMainActivity.class);
    }

    /** Types the mobile and password, taps log-in and gives the message the screen shows. */
    protected static String tryLogin(LoginActivity screen, String mobile, String password) {
        idleFor(3000);
        type(screen, R.id.input_username, mobile);
        type(screen, R.id.input_password, password);
        screen.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> screen.isFinishing() || !shownMessages(screen).isEmpty());
        return shownMessages(screen).trim();
    }

    /** The text of the message bars (ChocoBar) that the screen shows, the newest last. */
    protected static String shownMessages(Activity screen) {
        idleFor(100);
        StringBuilder texts = new StringBuilder();
        collectMessages(screen.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collectMessages(View view, StringBuilder texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectMessages(((ViewGroup) view).getChildAt(i), texts);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits until the latest dialog, the progress shown while the backend answers, has closed. */
    protected static void answered() {
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
    }

    /** Hands the result of a screen that has finished to the screen that started it. */
    protected static void returnResult(Activity finished, Activity starter) {
        assertTrue(finished.isFinishing());
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
