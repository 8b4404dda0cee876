/*
 * Checks the suggested-orders list after login: sending a price proposal on a tender order,
 * turning orders down with a reason, and showing questions with and without answers. The tall
 * h2000dp screen lets every row be laid out, and requestNos depends on that, since it reads only
 * attached rows. The short-screen test forces the reasons list to scroll and recycle its rows. row
 * and open find a row by its order number through requestNos, and MyMissionsActivity reads this
 * class's static helpers too.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.refactor.library.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;
import valrevan.android.gstech.classes.FormatHelper;

/** Issue 11: the suggested orders, a proposal sent from one and an order turned down. */
@Config(qualifiers = "h2000dp")
public class SuggestionOrderTest extends AppTest {

    @Test
    public void tenderProposalLandsOnTheRequestsTab() {
        SuggestionOrderActivity list = openSuggestions();
        View rows = list.getWindow().getDecorView();
        // The five suggested orders are listed from the highest number down.
        assertEquals("[100107, 100106, 100103, 100102, 100101]", requestNos(rows).toString());
        // A tender order shows the word for tender in place of a price.
        assertEquals("مناقصه", text(row(rows, "100102"), R.id.tv_price));

        OrderDetailActivity1 detail = open(rows, "100102", OrderDetailActivity1.class);
        RecyclerView questions = detail.findViewById(R.id.recycler_view);
        assertEquals(1, questions.getChildCount());
        assertEquals("شرح مشکل : ", text(questions.getChildAt(0), R.id.tv_question));
        assertEquals("آب تخلیه نمی شود و صدای زیاد دارد", text(questions.getChildAt(0), R.id.tv_answer));
        assertEquals("علی", ((TextView) detail.findViewById(R.id.tv_consumer_name)).getText().toString());

        // Accepting opens a dialog with a comment field and an amount field.
        detail.findViewById(R.id.btn_accept_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_comment)).setText("با قطعه اصلی");
        EditText amount = dialog.findViewById(R.id.input_amount);
        amount.setText("999");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // An amount of 999 is refused with a toast and the dialog stays open.
        assertEquals("مبلغ را بدرستی وارد نمایید", ShadowToast.getTextOfLatestToast());

        amount.setText("12345678901234567890");
        // Twenty typed digits come out as the first eighteen only, shown in Persian digits and
        // grouped by threes with commas.
        assertEquals("۱۲۳,۴۵۶,۷۸۹,۰۱۲,۳۴۵,۶۷۸", amount.getText().toString());
        amount.setText("1500000");
        // The idle lets the earlier toast pass before confirming again.
        idleFor(3000);
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> shownMessages(detail).contains("پذیرش سفارش با موفقیت ثبت شد"));
        idleFor(1000);
        returnResult(detail, list);

        MyMissionsActivity missions = nextScreen(MyMissionsActivity.class);
        ViewPager tabs = missions.findViewById(R.id.viewpager);
        // After the proposal the missions screen opens on its third tab, index 2.
        assertEquals(2, tabs.getCurrentItem());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) tabs.getAdapter();
        // The third tab's list loads after a fetch and must hold three orders, one of them the
        // order just proposed on.
        waitUntil(() -> requestNos(pages.getItem(2).getView()).size() == 3);
        View row = row(pages.getItem(2).getView(), "100102");
        assertEquals("پیشنهاد رسیده", text(row, R.id.tv_status_title));
        // The proposal amount 1500000 comes back grouped as 1,500,000 inside the price label.
        assertEquals("هزینه :  ۱,۵۰۰,۰۰۰  تومان", text(row, R.id.tv_price));
    }

    @Test
    public void turningDownNeedsAReasonAndDropsTheOrder() {
        SuggestionOrderActivity list = openSuggestions();
        View rows = list.getWindow().getDecorView();
        OrderDetailActivity1 detail = open(rows, "100101", OrderDetailActivity1.class);

        detail.findViewById(R.id.btn_cancel_order).performClick();
        // The reasons dialog fills after a fetch, so the wait lasts until a check box exists in
        // it.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.chk_choose) != null);
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.btn_confirm).performClick();
        // Confirming with no reason checked is refused with a toast.
        assertEquals("حداقل یک گزینه می بایست انتخاب شده باشد", ShadowToast.getTextOfLatestToast());

        // findViewById gives the first check box in the dialog, so exactly one reason is checked.
        reasons.findViewById(R.id.chk_choose).performClick();
        reasons.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> shownMessages(detail).contains("رد کردن پیشنهاد با موفقیت انجام شد"));
        idleFor(1000);
        returnResult(detail, list);

        // The list is fetched again after the result, and the order turned down is gone from it.
        waitUntil(() -> requestNos(rows).size() == 4);
        assertEquals("[100107, 100106, 100103, 100102]", requestNos(rows).toString());

        // Turning down the rest leaves the list empty.
        for (String requestNo : requestNos(rows)) {
            OrderDetailActivity1 next = open(rows, requestNo, OrderDetailActivity1.class);
            next.findViewById(R.id.btn_cancel_order).performClick();
            waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.chk_choose) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.chk_choose).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            waitUntil(() -> shownMessages(next).contains("رد کردن پیشنهاد با موفقیت انجام شد"));
            idleFor(1000);
            returnResult(next, list);
            answered();
        }
        // With every order turned down, the empty-state layout shows and no rows remain.
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_not_order).getVisibility());
        assertEquals("[]", requestNos(rows).toString());
    }

    @Test
    public void aQuestionLeftUnansweredShowsWithNoAnswer() {
        SuggestionOrderActivity list = openSuggestions();
        OrderDetailActivity1 detail = open(list.getWindow().getDecorView(), "100103", OrderDetailActivity1.class);
        RecyclerView questions = detail.findViewById(R.id.recycler_view);
        assertEquals(2, questions.getChildCount());
        assertEquals("توضیحات تکمیلی : ", text(questions.getChildAt(1), R.id.tv_question));
        // The unanswered second question keeps its label and shows an empty answer.
        assertEquals("", text(questions.getChildAt(1), R.id.tv_answer));
    }

    @Test
    @Config(qualifiers = "h200dp")
    public void aReasonRowScrolledIntoViewShowsItsOwnCheck() {
        SuggestionOrderActivity list = openSuggestions();
        OrderDetailActivity1 detail = open(list.getWindow().getDecorView(), "100107", OrderDetailActivity1.class);
        detail.findViewById(R.id.btn_cancel_order).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.chk_choose) != null);
        RecyclerView reasons = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        reasons.getChildAt(0).findViewById(R.id.chk_choose).performClick();
        for (int step = 0; step < 12; step++) {
            reasons.scrollBy(0, 40);
            idleFor(100);
            for (int i = 0; i < reasons.getChildCount(); i++) {
                View row = reasons.getChildAt(i);
                assertEquals(reasons.getChildAdapterPosition(row) == 0, ((SmoothCheckBox) row.findViewById(R.id.chk_choose)).isChecked());
            }
        }
    }

    private static SuggestionOrderActivity openSuggestions() {
        login().findViewById(R.id.btn_suggestion).performClick();
        SuggestionOrderActivity list = nextScreen(SuggestionOrderActivity.class);
        // The list is returned only after at least one order row is attached.
        waitUntil(() -> !requestNos(list.getWindow().getDecorView()).isEmpty());
        return list;
    }

    /** The order numbers of the rows that the list in this view shows, top to bottom. */
    static List<String> requestNos(View root) {
        RecyclerView rows = root.findViewById(R.id.recycler_view);
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++)
            nos.add(FormatHelper.toEnglishNumber(text(rows.getChildAt(i), R.id.tv_request_no)).replaceAll("\\D", ""));
        return nos;
    }

    static View row(View root, String requestNo) {
        // A number not on screen gives index -1, and getChildAt then returns null, so the caller
        // fails when it reads from the row.
        return ((RecyclerView) root.findViewById(R.id.recycler_view)).getChildAt(requestNos(root).indexOf(requestNo));
    }

    /** Taps the row of that order and takes the detail screen that it opens. */
    static <T extends Activity> T open(View root, String requestNo, Class<T> detail) {
        // The tap goes to the row's main layout, which opens the detail screen.
        row(root, requestNo).findViewById(R.id.ll_main).performClick();
        return nextScreen(detail);
    }


}
