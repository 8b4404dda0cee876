/*
 * Logs in through the launcher and the log-in screen, and checks what the app keeps afterwards.
 * The first test walks through field checks and server refusals before a good log-in, then reads
 * the home screen, the user row in the local database and the "user" shared preferences. The
 * second test checks that the launcher stores the push token and, once a user is stored, skips the
 * log-in screen.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;
import valrevan.android.gstech.database.SQLController;

public class LoginTest extends AppTest {

    @Test
    public void logInFromTheLauncherChecksTheFieldsAndTheServerAnswers() {
        LoginRegisterActivity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        // The launcher's buttons appear only after its delayed work; 3200 ms gets past it, as the
        // second test asserts.
        idleFor(3200);
        launcher.findViewById(R.id.btn_login).performClick();
        idleFor(500);
        LoginActivity screen = nextScreen(LoginActivity.class);

        // The cases in order are: empty mobile, a ten-digit mobile, empty password, an
        // unregistered number and a wrong password. All of them reuse one screen.
        assertEquals("لطفا شماره تلفن همراه را وارد نمایید!", tryLogin(screen, "", "123456"));
        assertEquals("شماره تلفن همراه وارد شده معتبر نمی باشد!", tryLogin(screen, "0812000000", "123456"));
        assertEquals("لطفا کلمه عبور را وارد نمایید!", tryLogin(screen, "09120000001", ""));
        assertEquals("برای کسب درآمد، ابتدا ثبت نام کنید", tryLogin(screen, "09129999999", "123456"));
        assertEquals("رمز عبور صحیح نیست!", tryLogin(screen, "09120000001", "654321"));

        // With the right credentials tryLogin returns once the screen finishes; its message is not
        // needed.
        tryLogin(screen, "09120000001", "123456");
        TechnicianMainActivity home = nextScreen(TechnicianMainActivity.class);
        assertEquals("رضا حسینی", text(home, R.id.tv_tech_name) + " " + text(home, R.id.tv_tech_family));
        assertEquals("۱,۱۸۶,۰۰۰ ۱۸۰ ۴ ۴/۵", text(home, R.id.tv_income) + " " + text(home, R.id.tv_days_of_activity)
                + " " + text(home, R.id.tv_success_order_count) + " " + text(home, R.id.tv_your_score));
        // storedUser gives "" unless exactly one user row exists, so a missing or duplicated row
        // fails here.
        assertEquals("09120000001 123456 رضا", storedUser(home));
        SharedPreferences user = home.getSharedPreferences("user", 0);
        // The getInt default of 0 makes a missing technician id show up as 0.
        assertEquals("09120000001 123456 1", user.getString("Username", null) + " "
                + user.getString("Password", null) + " " + user.getInt("TechnicianId", 0));
    }

    @Test
    public void theLauncherKeepsThePushTokenAndLogsAStoredUserInByItself() {
        LoginRegisterActivity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        idleFor(3200);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.btn_register).getVisibility());
        SQLController db = new SQLController(launcher).open();
        Cursor token = db.readTokenKey();
        assertEquals(1, token.getCount());
        // The stored row must equal the token that the Firebase instance reports.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), token.getString(0));
        token.close();
        db.close();

        login();
        // A second launcher finds the user stored by login() and, after its pause, starts the home
        // screen without any input.
        Robolectric.buildActivity(LoginRegisterActivity.class).setup();
        idleFor(3200);
        TechnicianMainActivity home = nextScreen(TechnicianMainActivity.class);
        assertEquals("رضا", text(home, R.id.tv_tech_name));
    }

    private static String storedUser(Activity screen) {
        SQLController db = new SQLController(screen).open();
        Cursor c = db.readUserEntry();
        String user = c.getCount() == 1 ? c.getString(c.getColumnIndex("UserName")) + " "
                + c.getString(c.getColumnIndex("Password")) + " " + c.getString(c.getColumnIndex("FirstName")) : "";
        c.close();
        db.close();
        return user;
    }

}
