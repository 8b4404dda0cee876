/*
 * Drives password recovery end to end under Robolectric. The flow goes from the login screen to
 * the recovery screen, through refused and accepted mobiles and a wrong SMS code, then to the
 * new-password screen and a login with the new password. Each tap that can make the backend send a
 * code runs inside smsWhile, which sends System.out into the sms buffer for the tap and the wait.
 * enterTheSmsCode then reads the newest code for the seeded mobile from that buffer. The buffer
 * belongs to the test instance and only grows, so later codes are appended after earlier ones.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;

public class PasswordRecoveryTest extends AppTest {
    /** The backend stand-in's console, where it prints each code as the SMS it stands for. */
    private final ByteArrayOutputStream sms = new ByteArrayOutputStream();

    @Test
    public void anSmsCodeLetsTheTechnicianSetANewPasswordAndLogInWithIt() {
        ForgotPasswordActivity forgot = forgotPasswordScreen();
        // The reset button row stays hidden until a mobile is typed; send asserts that it has
        // become visible before tapping.
        assertEquals(View.INVISIBLE, forgot.findViewById(R.id.ll_btn_reset_password).getVisibility());
        // Each of these three mobiles is refused with its own message, so send returns that text
        // instead of opening the code entry.
        assertEquals("برای کسب درآمد، ابتدا ثبت نام کنید", send(forgot, "09129999999"));
        assertEquals("کاربری شما غیرفعال است، با پشتیبانی نمونه  (۰۲۱۰۰۰۰۰۰۰)  تماس بگیرید!", send(forgot, "09120000003"));
        assertEquals("کاربری شما مسدود می باشد. با پشتیبانی نمونه  (۰۲۱۰۰۰۰۰۰۰)  تماس بگیرید!", send(forgot, "09120000004"));

        // With the seeded technician's mobile the code entry opens, and its title repeats the
        // mobile in Persian digits.
        send(forgot, "09120000001");
        assertEquals("لطفا کد ارسال شده به شماره موبایل ۰۹۱۲۰۰۰۰۰۰۱ را وارد نمایید", text(forgot, R.id.tv_reset_password_title));
        // The countdown must show a time under a minute, "00 : " plus two seconds digits from 00
        // to 59, before send again is tapped.
        waitUntil(() -> text(forgot, R.id.tv_timer).matches("00 : [0-5][0-9]"));
        // Send again asks the backend for a new code.
        int sent = sms.size();
        // The size is taken before the tap, so only output printed after it can end the wait; a
        // code printed by an earlier send does not count.
        smsWhile(() -> forgot.findViewById(R.id.tv_send_again).performClick(), () -> sms.size() > sent);
        answered();
        // A code of five zeros is refused with a message, and edit number then brings back the
        // layout where the mobile is typed.
        type(forgot, R.id.peet_sms_code, "00000");
        assertEquals("کد وارد شده معتبر نمی باشد", shownMessages(forgot).trim());
        forgot.findViewById(R.id.tv_edit_number).performClick();
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.rl_reset_password_request).getVisibility());

        // A fresh send is made here, and only the last code in the buffer is typed, so the codes
        // printed by the earlier sends are ignored.
        ChangePasswordActivity change = enterTheSmsCode(forgot);
        assertEquals("رمز عبور با موفقیت تغییر کرد", setPassword(change, "654321", "654321"));
        idleFor(1000);
        // After the change, the old password 123456 is refused, and only the new one reaches the
        // home screen that shows the technician's name.
        assertEquals("رمز عبور صحیح نیست!", tryLogin(nextScreen(LoginActivity.class), "09120000001", "123456"));
        assertEquals("رضا", text(login("09120000001", "654321"), R.id.tv_tech_name));
    }

    @Test
    public void theNewPasswordIsCheckedBeforeItIsSent() {
        // The same screen is reused, because each setPassword call types both fields anew. The
        // checks come in this order: empty password, empty repeat, mismatch, then a length under
        // six, where "12345" matches its repeat but has only five characters.
        ChangePasswordActivity change = enterTheSmsCode(forgotPasswordScreen());
        assertEquals("لطفا رمز عبور جدید را وارد نمایید", setPassword(change, "", "654321"));
        assertEquals("لطفا تکرار رمز عبور جدید را وارد نمایید", setPassword(change, "654321", ""));
        assertEquals("رمز عبور و تکرار آن یکسان نیستند", setPassword(change, "654321", "654322"));
        assertEquals("رمز عبور باید حداقل ۶ کاراکتر باشد", setPassword(change, "12345", "12345"));
    }

    private static ForgotPasswordActivity forgotPasswordScreen() {
        // setup() runs the create, start and resume lifecycle, so the reset link can be clicked at
        // once.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_reset_password).performClick();
        return nextScreen(ForgotPasswordActivity.class);
    }

    /** Types the mobile, taps send and gives the message shown ("" when the code entry opens). */
    private String send(ForgotPasswordActivity forgot, String mobile) {
        idleFor(3000);
        type(forgot, R.id.input_mobile, mobile);
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.ll_btn_reset_password).getVisibility());
        // The wait ends either when a message shows, which means the mobile was refused, or when
        // the result layout becomes visible, which means the code entry opened. In the second case
        // the trimmed messages are empty and "" is returned.
        smsWhile(() -> forgot.findViewById(R.id.btn_reset_password).performClick(),
                () -> !shownMessages(forgot).isEmpty()
                        || forgot.findViewById(R.id.rl_reset_password_result).getVisibility() == View.VISIBLE);
        return shownMessages(forgot).trim();
    }

    /** Taps and waits, keeping what the backend prints meanwhile. */
    private void smsWhile(Runnable tap, BooleanSupplier done) {
        // The previous stream is kept and put back in finally, so a failing tap or wait does not
        // leave the output of later code going into the buffer.
        PrintStream console = System.out;
        // Autoflush is set so that each println reaches the buffer at once, where the done check
        // can see its growth.
        System.setOut(new PrintStream(sms, true));
        try {
            tap.run();
            waitUntil(done);
        } finally {
            System.setOut(console);
        }
    }

    /** Sends the code to the seeded technician and types the code the SMS brought. */
    private ChangePasswordActivity enterTheSmsCode(ForgotPasswordActivity forgot) {
        send(forgot, "09120000001");
        // Every match is walked and the last one kept, so after several sends the newest code
        // wins. If nothing matched, last stays null when it is typed.
        Matcher code = Pattern.compile("SMS to 09120000001: code (\\d{5})").matcher(sms.toString());
        String last = null;
        while (code.find())
            last = code.group(1);
        type(forgot, R.id.peet_sms_code, last);
        idleFor(1000);
        // The extra idle lets the code check finish and start the next screen before it is taken.
        return nextScreen(ChangePasswordActivity.class);
    }

    /** Types the new password twice, taps the button and gives the message shown. */
    private static String setPassword(ChangePasswordActivity change, String password, String repeat) {
        idleFor(3000);
        type(change, R.id.input_new_password, password);
        type(change, R.id.input_repeat_new_password, repeat);
        change.findViewById(R.id.btn_reset_password).performClick();
        // The wait ends only on a message, so each of the check failures and the success must show
        // one.
        waitUntil(() -> !shownMessages(change).isEmpty());
        return shownMessages(change).trim();
    }

}
