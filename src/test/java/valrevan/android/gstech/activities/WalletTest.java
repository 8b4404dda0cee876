/*
 * Covers the technician's wallet and the screens it opens: raising credit through the payment
 * gateway, requesting a withdrawal, financial statements and transaction history. It also covers a
 * wallet whose profile the server cannot return. openWallet walks home, account and wallet, then
 * waits for the credit; open, confirm, payAndReturn and pick drive the child screens and their
 * dialogs. The gateway round trip is replayed by building a new IncreaseCreditActivity from the
 * callback intent the manifest resolves, and reflective writes to static fields steer the paid and
 * killed-process cases. Amounts are compared as shown, grouped and in Persian digits.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.zarinpal.ewallets.purchase.ZarinPal;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;

/**
 * The wallet of the seeded technician (credit 436,000, of which 30,000 is blocked by a pending
 * withdrawal; minimum 20,000) and the screens it opens.
 */
public class WalletTest extends AppTest {

    /**
     * The seeded credit of 436,000 as screens show it: grouped in threes and in Persian digits.
     */
    private static final String CREDIT = "۴۳۶,۰۰۰";

    @Test
    public void unpaidPaymentFailsAndLeavesTheCredit() {
        TechnicianWalletActivity wallet = openWallet(login());
        assertTrue(text(wallet, R.id.tv_credit).contains(CREDIT));
        // Matched with its two spaces, exactly as the screen formats the 20,000 minimum.
        assertTrue(text(wallet, R.id.tv_wallet_desc).contains("کمتر از  ۲۰,۰۰۰ تومان"));
        IncreaseCreditActivity screen = open(wallet, R.id.tv_increase_credit, IncreaseCreditActivity.class);
        assertTrue(text(screen, R.id.tv_credit).contains(CREDIT));

        screen.findViewById(R.id.btn_confirm).performClick();
        assertTrue(shownMessages(screen).contains("لطفا مبلغ مورد نظر خود را وارد نمایید"));
        // Typing 20 digits keeps only the first 18, grouped in threes: 123,456,789,012,345,678.
        type(screen, R.id.input_amount, "12345678901234567890");
        assertEquals("۱۲۳,۴۵۶,۷۸۹,۰۱۲,۳۴۵,۶۷۸", text(screen, R.id.input_amount));
        // tv_fifty replaces the amount with 50,000. Increase adds 5,000 to reach 55,000, and each
        // decrease takes 5,000 off, so two decreases leave 45,000.
        screen.findViewById(R.id.tv_fifty).performClick();
        screen.findViewById(R.id.btn_increase).performClick();
        assertEquals("۵۵,۰۰۰", text(screen, R.id.input_amount));
        screen.findViewById(R.id.btn_decrease).performClick();
        screen.findViewById(R.id.btn_decrease).performClick();
        assertEquals("۴۵,۰۰۰", text(screen, R.id.input_amount));

        // With ZarinPal's paid flag left false, the return reports a failed transaction and the
        // credit stays at 436,000.
        IncreaseCreditActivity back = payAndReturn(screen);
        waitUntil(() -> shownMessages(back).contains("تراکنش ناموفق"));
        assertTrue(text(back, R.id.tv_credit).contains(CREDIT));
        // A cancelled result for the increase screen makes the wallet reload; waiting for the
        // latest dialog to close lets that reload end before the credit is checked.
        shadowOf(wallet).receiveResult(new Intent(wallet, IncreaseCreditActivity.class), Activity.RESULT_CANCELED, null);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(wallet, R.id.tv_credit).contains(CREDIT));
    }

    @Test
    public void paidPaymentShowsTheReceiptAndTheNewCredit() throws Exception {
        TechnicianWalletActivity wallet = openWallet(login());
        IncreaseCreditActivity screen = open(wallet, R.id.tv_increase_credit, IncreaseCreditActivity.class);
        type(screen, R.id.input_amount, "25000");
        // Setting ZarinPal's static paid field makes this payment come back paid; the finally
        // block clears it so other tests run unpaid.
        Field paid = ZarinPal.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.setBoolean(null, true);
        try {
            IncreaseCreditActivity back = payAndReturn(screen);
            waitUntil(() -> shownMessages(back).contains("شماره رسید : "));
            assertTrue(shownMessages(back).startsWith("پرداخت با موفقیت ثبت شد"));
            // 436,000 + 25,000 = 461,000.
            assertTrue(text(back, R.id.tv_credit).contains("۴۶۱,۰۰۰"));
        } finally {
            paid.setBoolean(null, false);
        }
        // Even a cancelled result makes the wallet refresh, so it picks up the new 461,000.
        shadowOf(wallet).receiveResult(new Intent(wallet, IncreaseCreditActivity.class), Activity.RESULT_CANCELED, null);
        waitUntil(() -> text(wallet, R.id.tv_credit).contains("۴۶۱,۰۰۰"));
    }

    @Test
    public void gatewayReturnAfterTheProcessWasKilledStillAnswers() throws Exception {
        IncreaseCreditActivity screen = open(openWallet(login()), R.id.tv_increase_credit, IncreaseCreditActivity.class);
        screen.findViewById(R.id.tv_fifty).performClick();
        // A new process starts without the intent the screen kept in a static field.
        Field kept = IncreaseCreditActivity.class.getDeclaredField("myIntent");
        kept.setAccessible(true);
        // Clearing the static myIntent field leaves the returning screen without the intent it
        // kept; it must still answer with the failed-transaction message.
        kept.set(null, null);
        IncreaseCreditActivity back = payAndReturn(screen);
        waitUntil(() -> shownMessages(back).contains("تراکنش ناموفق"));
    }

    @Test
    public void withdrawalRequestIsCheckedSentAndOnceADay() {
        TechnicianWalletActivity wallet = openWallet(login());
        DepositRequestActivity screen = open(wallet, R.id.tv_deposit_request, DepositRequestActivity.class);
        assertTrue(text(screen, R.id.tv_credit).contains(CREDIT));
        screen.findViewById(R.id.btn_confirm).performClick();
        assertTrue(shownMessages(screen).contains("لطفا مبلغ مورد نظر خود را وارد نمایید"));
        type(screen, R.id.input_amount, "12345678901234567890");
        assertEquals("۱۲۳,۴۵۶,۷۸۹,۰۱۲,۳۴۵,۶۷۸", text(screen, R.id.input_amount));
        // The withdrawable amount is the credit less the 30,000 that is blocked: 436,000 − 30,000
        // = 406,000, so 406,001 is refused as over the limit.
        type(screen, R.id.input_amount, "406001");
        screen.findViewById(R.id.btn_confirm).performClick();
        assertTrue(shownMessages(screen).contains("مبلغ وارد شده بیش از حد مجاز می باشد."));
        // 4,000 lies under the 5,000 withdrawal minimum that the message names.
        type(screen, R.id.input_amount, "4000");
        screen.findViewById(R.id.btn_confirm).performClick();
        assertTrue(shownMessages(screen).contains("حداقل مبلغ جهت برداشت ۵,۰۰۰ تومان می باشد."));

        // Exactly 406,000 passes both checks; after success the screen finishes itself within 700
        // ms.
        type(screen, R.id.input_amount, "406000");
        confirm(screen);
        waitUntil(() -> shownMessages(screen).contains("ثبت درخواست شما با موفقیت ثبت گردید"));
        idleFor(700);
        assertTrue(screen.isFinishing());

        // A second request on the same day, even at the 5,000 minimum, is refused once the server
        // answers.
        DepositRequestActivity again = open(wallet, R.id.tv_deposit_request, DepositRequestActivity.class);
        type(again, R.id.input_amount, "5000");
        confirm(again);
        waitUntil(() -> shownMessages(again).contains("شما امروز یک درخواست وجه ثبت شده دارید!"));

        // With the backend stopped, confirming again on the same screen ends in the
        // connection-error message.
        stopBackend();
        idleFor(3000);
        confirm(again);
        waitUntil(() -> shownMessages(again).contains("خطا در ارتباط با سرور"));
    }

    @Test
    public void statementsShowTheLastThirtyDaysAndFollowThePickedRange() {
        TechnicianMainActivity home = login();
        home.findViewById(R.id.cv_financial_statements).performClick();
        // Opened from home, the statements start on the last thirty days, which hold all four
        // invoices.
        FinancialStatements fromHome = nextScreen(FinancialStatements.class);
        // Invoices of 3, 8, 15 and 22 days ago.
        waitUntil(() -> text(fromHome, R.id.tv_total_invoice).equals("۲,۱۴۰,۰۰۰"));
        assertEquals("۱,۱۸۶,۰۰۰", text(fromHome, R.id.net_income));
        assertEquals("۱,۳۵۰,۰۰۰", text(fromHome, R.id.tv_specialist_wage));
        assertEquals("۷۹۰,۰۰۰", text(fromHome, R.id.tv_parts_price));
        assertEquals("۲۴۴,۰۰۰", text(fromHome, R.id.tv_commission_amount));
        assertEquals("۹۱۰,۰۰۰", text(fromHome, R.id.tv_cash_payment));
        assertEquals("۴۳۰,۰۰۰", text(fromHome, R.id.tv_credit_payment));

        fromHome.findViewById(R.id.btn_back).performClick();
        // The back button returns to home, and the same statements are opened again through the
        // wallet so the date picker is tested there.
        FinancialStatements screen = open(openWallet(nextScreen(TechnicianMainActivity.class)),
                R.id.tv_financial_statements, FinancialStatements.class);
        waitUntil(() -> text(screen, R.id.tv_total_invoice).equals("۲,۱۴۰,۰۰۰"));
        // From 10 to 12 days ago on: the invoices of 3 and 8 days ago.
        PersianCalendar from = new PersianCalendar();
        // A start date ten days back keeps only the invoices of 3 and 8 days ago, 1,230,000 in
        // total.
        from.setPersianDate(from.getPersianYear(), from.getPersianMonth(), from.getPersianDay() - 10);
        // Stepping back to day 29 costs at most two more days (from day 31), which is why the
        // start lands 10 to 12 days back.
        while (from.getPersianDay() > 29) // a day every month's wheel has
            from.setPersianDate(from.getPersianYear(), from.getPersianMonth(), from.getPersianDay() - 1);
        pick(screen, R.id.start_date, from.getPersianYear(), from.getPersianMonth(), from.getPersianDay());
        waitUntil(() -> text(screen, R.id.tv_total_invoice).equals("۱,۲۳۰,۰۰۰"));
        assertEquals("۶۶۲,۰۰۰", text(screen, R.id.net_income));

        // 1400/01/01 is far more than a month back, so the screen keeps the picked date but
        // refuses the range and shows 0.
        pick(screen, R.id.start_date, 1400, 1, 1);
        assertEquals("۱۴۰۰/۰۱/۰۱", text(screen, R.id.start_date));
        assertTrue(shownMessages(screen).contains("تاریخ انتخابی شما بیشتر از یک ماه است!"));
        assertEquals("۰", text(screen, R.id.tv_total_invoice));
        // An end date of 1399/06/01 falls before the 1400/01/01 start and draws the wrong-date
        // message.
        pick(screen, R.id.end_date, 1399, 6, 1);
        assertTrue(shownMessages(screen).contains("تاریخ انتخابی شما نادرست است!"));
    }

    @Test
    public void historyListsTheMovementsNewestFirst() {
        TransactionHistoryActivity screen = open(openWallet(login()), R.id.tv_transaction_history, TransactionHistoryActivity.class);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() >= 2);
        PersianCalendar day = new PersianCalendar();
        // Three days back is the date expected on the commission row, followed by 17:10.
        day.setPersianDate(day.getPersianYear(), day.getPersianMonth(), day.getPersianDay() - 3);
        // Row 0 is the newest, a 90,000 commission, and row 1 is an earlier 100,000 credit
        // increase. Their balances tie up: 526,000 − 90,000 = 436,000, the current credit.
        View commission = list.getChildAt(0);
        assertEquals(View.VISIBLE, commission.findViewById(R.id.img_decrease).getVisibility());
        assertEquals("۹۰,۰۰۰ تومان", text(commission, R.id.tv_price));
        assertEquals(FormatHelper.toPersianNumber(day.getPersianShortDate() + " 17:10"), text(commission, R.id.tv_date_time));
        assertEquals("کارمزد سفارش", text(commission, R.id.transaction_desc));
        assertEquals("۱۰۰۱۱۱", text(commission, R.id.order_no));
        assertEquals("۴۳۶,۰۰۰ تومان", text(commission, R.id.tv_ramain_amount));
        View payment = list.getChildAt(1);
        assertEquals(View.VISIBLE, payment.findViewById(R.id.img_increase).getVisibility());
        assertEquals("۱۰۰,۰۰۰ تومان", text(payment, R.id.tv_price));
        assertEquals("افزایش اعتبار - رسید 700002", text(payment, R.id.transaction_desc));
        assertEquals("۵۲۶,۰۰۰ تومان", text(payment, R.id.tv_ramain_amount));
    }

    @Test
    public void walletWhoseProfileTheServerLacksSaysSoInsteadOfOpeningItsScreens() {
        login().findViewById(R.id.btn_user_account).performClick();
        UserAccountActivity account = nextScreen(UserAccountActivity.class);
        // TechnicianId 99 in the "user" preferences points the wallet at a technician the server
        // does not have.
        account.getSharedPreferences("user", 0).edit().putInt("TechnicianId", 99).commit();
        account.findViewById(R.id.tv_wallet).performClick();
        TechnicianWalletActivity wallet = nextScreen(TechnicianWalletActivity.class);
        waitUntil(() -> shownMessages(wallet).contains("خطا در ارتباط با سرور"));
        for (int row : new int[]{R.id.tv_increase_credit, R.id.tv_deposit_request})
            wallet.findViewById(row).performClick();
        // After the profile fails to load, neither row may start an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Home → account button → account screen → wallet row; waits for the credit. */
    private static TechnicianWalletActivity openWallet(TechnicianMainActivity home) {
        // Waits until tv_credit has been filled in from the backend before returning the wallet.
        home.findViewById(R.id.btn_user_account).performClick();
        nextScreen(UserAccountActivity.class).findViewById(R.id.tv_wallet).performClick();
        TechnicianWalletActivity wallet = nextScreen(TechnicianWalletActivity.class);
        waitUntil(() -> text(wallet, R.id.tv_credit).contains("تومان"));
        return wallet;
    }

    /**
     * Clicks a view on any screen and returns the activity that click started.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        return nextScreen(screen);
    }

    /** Confirms the amount and its dialog, waits for the gateway, and comes back through it. */
    private static IncreaseCreditActivity payAndReturn(IncreaseCreditActivity screen) {
        confirm(screen);
        // The confirmed amount opens the gateway as an https ACTION_VIEW intent.
        Intent gateway = nextIntent();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        assertTrue(gateway.getDataString().startsWith("https://"));
        // The gateway sends the browser to the callback URL; the system resolves it to the app.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("zreturn://zarinpal_technician_payment"));
        back.addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity checks that the manifest's browsable intent filter maps the zreturn
        // callback to IncreaseCreditActivity.
        back.setComponent(back.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(IncreaseCreditActivity.class.getName(), back.getComponent().getClassName());
        // A new instance is built from the callback intent, as when the browser brings the app
        // back.
        return Robolectric.buildActivity(IncreaseCreditActivity.class, back).setup().get();
    }

    private static void confirm(Activity screen) {
        screen.findViewById(R.id.btn_confirm).performClick();
        // idleFor(0) runs the queued tasks so the confirmation dialog is showing before its button
        // is pressed.
        idleFor(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    /** Opens the date's picker, turns its wheels (day, month, year) and presses the positive button. */
    private static void pick(Activity screen, int date, int year, int month, int day) {
        screen.findViewById(date).performClick();
        idleFor(0);
        // Collects every view of the picker dialog; its NumberPickers come out in tree order as
        // day, month and year.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : views)
            if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
        // Year and month are set before the day, so the day goes onto the wheel of the chosen
        // month.
        wheels.get(2).setValue(year);
        wheels.get(1).setValue(month);
        wheels.get(0).setValue(day);
        for (View v : views)
            if (v instanceof Button && ((Button) v).getText().toString().equals("تایید")) v.performClick();
        idleFor(0);
    }

    private static void collect(View view, List<View> views) {
        // The view is added before its children, depth first, so a parent always comes before its
        // descendants.
        views.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), views);
    }


}
