/*
 * Follows assigned orders through OrderDetailActivity3 against the seeded backend. The tests cover
 * starting work and invoicing, cancelling with a reason, surveying the customer, calling, opening
 * the map, and reading the bill. Each test reaches a detail screen through the missions screen.
 * After an action it hands the finished screen's result back with backTo, so the missions list
 * reloads before the next row is read. Waits depend on busy, which treats a showing latest dialog
 * as a request in flight. Texts are compared through asciiText, so expected values use ASCII
 * digits.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;

/** An assigned order's detail screen, opened from the missions screen (tabs: 0 archive, 1 current). */
@Config(qualifiers = "h2000dp")
public class OrderDetailActivity3Test extends AppTest {

    @Test
    public void startWorkThenIssueTheInvoice() {
        MyMissionsActivity missions = missions();
        OrderDetailActivity3 detail = open(missions, 1, "100108");
        // The main button's label follows the order's state: start work here, invoice after
        // starting, survey for a finished order.
        assertEquals("شروع کار", asciiText(detail, R.id.tv_btn_confirm));
        detail.findViewById(R.id.btn_confirm_main).performClick();
        dialog().findViewById(R.id.btn_confirm).performClick();
        shows(detail, "شروع به کار سفارش با موفقیت انجام شد");
        backTo(missions, detail);
        assertEquals("در حال انجام", asciiText(row(missions, "100108"), R.id.tv_status_title));

        detail = open(missions, 1, "100108");
        assertEquals("صدور فاکتور", asciiText(detail, R.id.tv_btn_confirm));
        detail.findViewById(R.id.btn_confirm_main).performClick();
        InvoicingActivity invoicing = nextScreen(InvoicingActivity.class);
        assertTrue(asciiText(invoicing, R.id.tv_title).contains("100108"));
        // The wage field comes prefilled with 700,000 and shows typed amounts grouped by
        // thousands.
        assertEquals("700,000", asciiText(invoicing, R.id.input_wage));
        type(invoicing, R.id.input_wage, "600000");
        type(invoicing, R.id.input_part_price, "100000");
        type(invoicing, R.id.input_other_cost, "20000");
        type(invoicing, R.id.input_other_cost_desc, "ایاب و ذهاب");
        assertEquals("600,000", asciiText(invoicing, R.id.input_wage));
        assertEquals("50,000 تومان", asciiText(invoicing, R.id.tv_discount));
        // Worked number: 600,000 wage + 100,000 parts + 20,000 other cost = 720,000. Less the
        // 50,000 discount that gives 670,000.
        assertEquals("670,000 تومان", asciiText(invoicing, R.id.tv_final_price));
        invoicing.findViewById(R.id.btn_confirm).performClick();
        shows(invoicing, "فاکتور با موفقیت صادر شد");
        // Invoicing and the detail screen both close, and each result goes to the screen beneath
        // it in turn.
        backTo(detail, invoicing);
        backTo(missions, detail);
        View row = row(missions, "100108");
        assertEquals("منتظر پرداخت", asciiText(row, R.id.tv_status_title));
        // contains is used because the row's price text holds more than the number.
        assertTrue(asciiText(row, R.id.tv_price).contains("670,000"));
    }

    @Test
    public void cancelNeedsAReasonAndLeavesTheOrderReadOnly() {
        MyMissionsActivity missions = missions();
        OrderDetailActivity3 detail = open(missions, 1, "100109");
        detail.findViewById(R.id.btn_reject_order).performClick();
        Dialog reasons = dialogWith(R.id.recycler_view);
        RecyclerView list = reasons.findViewById(R.id.recycler_view);
        // The reasons list holds four entries.
        assertEquals(4, list.getAdapter().getItemCount());
        reasons.findViewById(R.id.btn_confirm).performClick();
        assertEquals("حداقل یک گزینه می بایست انتخاب شده باشد", ShadowToast.getTextOfLatestToast());
        // Taps the second reason's title to choose it.
        list.getChildAt(1).findViewById(R.id.tv_title).performClick();
        reasons.findViewById(R.id.btn_confirm).performClick();
        shows(detail, "سفارش مورد نظر لغو گردید");
        backTo(missions, detail);

        // A cancelled order moves to the archive tab (0).
        detail = open(missions, 0, "100109");
        assertEquals("لغو شده - توسط سرویسکار", asciiText(row(missions, "100109"), R.id.tv_status_title));
        // The read-only state is shown by three views: confirm GONE, reject INVISIBLE and call
        // GONE.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_confirm_main).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.btn_reject_order).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_call_with_consumer).getVisibility());
    }

    @Test
    public void surveyOfTheCustomer() {
        MyMissionsActivity missions = missions();
        // A double tap opens the order twice; the second screen is surveyed after the first.
        OrderDetailActivity3 first = open(missions, 1, "100111");
        OrderDetailActivity3 second = open(missions, 1, "100111");
        assertEquals("ثبت نظر", asciiText(first, R.id.tv_btn_confirm));
        first.findViewById(R.id.btn_confirm_main).performClick();
        // The first press with no rating only asks for a score; nothing is sent.
        shows(first, "لطفا به مشتری امتیاز دهید");
        ((RatingBar) first.findViewById(R.id.rb_score)).setRating(4);
        type(first, R.id.input_about_customer, "مشتری همکاری کرد");
        first.findViewById(R.id.btn_confirm_main).performClick();
        shows(first, "با موفقیت ثبت شد");
        backTo(missions, first);

        OrderDetailActivity3 surveyed = open(missions, 0, "100111");
        assertEquals("نظرسنجی شده", asciiText(row(missions, "100111"), R.id.tv_status_title));
        // The archived screen shows the rating of 4 that was saved, and no longer offers the
        // button.
        assertEquals(4, ((RatingBar) surveyed.findViewById(R.id.rb_score)).getRating(), 0);
        assertEquals(View.INVISIBLE, surveyed.findViewById(R.id.btn_confirm_main).getVisibility());

        ((RatingBar) second.findViewById(R.id.rb_score)).setRating(5);
        second.findViewById(R.id.btn_confirm_main).performClick();
        // The second screen still allows a submit, which the backend refuses because a survey is
        // already recorded.
        shows(second, "برای درخواست جاری قبلا نظر سنجی ثبت گردیده");
    }

    @Test
    public void billPlaceAndCall() {
        MyMissionsActivity missions = missions();
        OrderDetailActivity3 detail = open(missions, 1, "100111");
        detail.findViewById(R.id.tv_call_with_consumer).performClick();
        Dialog call = dialog();
        // The call dialog's title contains the customer's number.
        assertTrue(asciiText(call.getWindow().getDecorView(), R.id.tv_title).contains("09120000104"));
        call.findViewById(R.id.btn_confirm).performClick();
        // Confirming starts a dial intent with a tel: URI; the test only checks it, nothing opens.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09120000104", dial.getDataString());

        detail.findViewById(R.id.img_location).performClick();
        // MapsActivity, once built, starts a geo view intent for the order's coordinates, which is
        // taken next.
        nextScreen(MapsActivity.class);
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:35.741,51.502?q=35.741,51.502", map.getDataString());

        View sheet = bill(detail);
        assertEquals("450,000 تومان", asciiText(sheet, R.id.tv_wage));
        assertEquals("300,000 تومان", asciiText(sheet, R.id.tv_consumables_price));
        assertEquals("50,000 تومان", asciiText(sheet, R.id.tv_other_cost));
        assertEquals("هزینه ایاب و ذهاب", asciiText(sheet, R.id.tv_technician_description));
        // Worked number: 450,000 + 300,000 + 50,000 = 800,000. The net income card stays hidden
        // for this order.
        assertEquals("800,000 تومان", asciiText(sheet, R.id.tv_final_price));
        assertEquals(View.GONE, sheet.findViewById(R.id.cv_net_income).getVisibility());

        sheet = bill(open(missions, 0, "100112"));
        assertEquals("300,000 تومان", asciiText(sheet, R.id.tv_wage));
        assertEquals("20,000 تومان", asciiText(sheet, R.id.tv_discount_price));
        assertEquals("430,000 تومان", asciiText(sheet, R.id.tv_final_price));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.cv_net_income).getVisibility());
        assertEquals("48,000 تومان", asciiText(sheet, R.id.tv_ommission_amount));
        // Worked number: the net income of 252,000 is the 300,000 wage less the 48,000 commission.
        assertEquals("252,000 تومان", asciiText(sheet, R.id.tv_net_income));
    }

    /** Opens the bill and returns its bottom sheet once it is up. */
    private static View bill(OrderDetailActivity3 detail) {
        detail.findViewById(R.id.rv_factor_view).performClick();
        View sheet = detail.findViewById(R.id.bottom_sheet);
        // Polls until the sheet's behaviour reports STATE_EXPANDED, since it opens through the
        // main looper.
        waitUntil(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED);
        return sheet;
    }

    private static MyMissionsActivity missions() {
        login().findViewById(R.id.btn_my_missions).performClick();
        return nextScreen(MyMissionsActivity.class);
    }

    /** Shows the tab and taps the order's row. */
    private static OrderDetailActivity3 open(MyMissionsActivity missions, int tab, String requestNo) {
        ((ViewPager) missions.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Waits until the row is shown and no progress dialog is up, so the tap lands on a loaded
        // list.
        waitUntil(() -> row(missions, requestNo) != null && !busy());
        row(missions, requestNo).findViewById(R.id.ll_main).performClick();
        return nextScreen(OrderDetailActivity3.class);
    }

    /** The dialog just opened, once it shows. */
    private static Dialog dialog() {
        // A short idle lets the newly opened dialog come up before it is taken.
        idleFor(100);
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog that holds the view, once it shows. */
    private static Dialog dialogWith(int id) {
        // Polls until the latest dialog holds the view, since it is not the latest one at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return dialog();
    }

    /** Waits until the screen shows the message. */
    private static void shows(Activity screen, String message) {
        // Polls, because the message bar appears only after the backend answers.
        waitUntil(() -> shownMessages(screen).contains(message));
    }

    /** Lets the screen close itself and hands its result to the screen that opened it. */
    private static void backTo(Activity caller, Activity screen) {
        // One second lets the screen's own finish run, and the assertion checks it did.
        idleFor(1000);
        assertTrue(screen.isFinishing());
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idleFor(100);
        // Waits for the reload that the result triggers on the caller.
        waitUntil(() -> !busy());
    }

    /** Whether a progress dialog is up while the app waits for the backend. */
    private static boolean busy() {
        // Any latest dialog still showing counts, not only a progress dialog.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The shown row of the order on the missions screen, or null. */
    private static View row(Activity screen, String requestNo) {
        return find(screen.getWindow().getDecorView(), requestNo);
    }

    private static View find(View v, String requestNo) {
        // Searches depth first and returns the first shown ll_main whose request number contains
        // the text. isShown skips rows whose own view or an ancestor is not visible.
        if (v.getId() == R.id.ll_main && v.isShown() && asciiText(v, R.id.tv_request_no).contains(requestNo))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), requestNo);
                if (found != null) return found;
            }
        return null;
    }


    /** A view's text with its digits in ASCII. */
    private static String asciiText(View parent, int id) {
        // toEnglishNumber turns the view's digits into ASCII, and trim drops the padding around
        // them.
        return FormatHelper.toEnglishNumber(((TextView) parent.findViewById(id)).getText().toString()).trim();
    }

    private static String asciiText(Activity screen, int id) {
        // Reads through the decor view so both overloads search the same tree.
        return asciiText(screen.getWindow().getDecorView(), id);
    }
}
