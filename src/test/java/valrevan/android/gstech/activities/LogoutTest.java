/*
 * Checks the ways out of the app. The account screen's exit row asks a question and, once
 * confirmed, returns to the launcher with both buttons shown. The back key on the launcher or the
 * home screen only finishes that screen after its question dialog is confirmed.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;

public class LogoutTest extends AppTest {

    @Test
    public void theAccountScreensExitRowLogsOut() {
        TechnicianMainActivity home = login();
        home.findViewById(R.id.btn_user_account).performClick();
        UserAccountActivity account = nextScreen(UserAccountActivity.class);
        account.findViewById(R.id.tv_exit).performClick();
        // Lets the question dialog appear before it is read.
        idleFor(300);
        assertEquals("آیا می خواهید از حساب کاربری خود خارج شوید؟", confirm());
        LoginRegisterActivity launcher = nextScreen(LoginRegisterActivity.class);
        idleFor(3200);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_register).getVisibility());
    }

    @Test
    public void backOnTheLauncherOrTheHomeScreenAsksAndExits() {
        backAndConfirm(Robolectric.buildActivity(LoginRegisterActivity.class).setup().get());
        backAndConfirm(login());
    }

    private static void backAndConfirm(Activity screen) {
        // Back alone must leave the screen open; only the confirm click finishes it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertEquals("آیا قصد خروج از برنامه را دارید؟", confirm());
        assertTrue(screen.isFinishing());
    }

    /** Taps the confirm button of the dialog on screen and gives the question it asked. */
    private static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Read before the click, which can close the dialog.
        String question = ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
        dialog.findViewById(R.id.btn_confirm).performClick();
        return question;
    }
}
