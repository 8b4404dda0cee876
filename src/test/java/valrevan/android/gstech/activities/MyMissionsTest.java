/*
 * Drives the missions screen's three tabs against the seeded orders. Rows are opened into their
 * detail screens, and the results of actions taken there are handed back. The tab list must then
 * reload: a status changes, a price changes, or a row disappears. The open, requestNos and row
 * helpers come from SuggestionOrderTest. Local helpers find a tab's view through the pager's
 * adapter and switch tabs through the TabLayout. A further case rebuilds the screen and finds the
 * restored tab among the fragment manager's fragments.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;
import static valrevan.android.gstech.activities.SuggestionOrderTest.open;
import static valrevan.android.gstech.activities.SuggestionOrderTest.requestNos;
import static valrevan.android.gstech.activities.SuggestionOrderTest.row;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;
import valrevan.android.gstech.fragments.CurrentOrdersFragment;

/** Issue 12: the three missions tabs, the detail screens their rows open and the results' way back. */
@Config(qualifiers = "h2000dp")
public class MyMissionsTest extends AppTest {

    @Test
    public void tabsListOrdersByKindAndResultsComeBackToTheirTab() {
        MyMissionsActivity missions = openMissions();
        // The current tab lists 100111 down to 100108, highest number first.
        assertEquals("[100111, 100110, 100109, 100108]", requestNos(tab(missions, 1)).toString());
        assertEquals("تخصیص یافته", status(missions, 1, "100108"));

        select(missions, 0);
        // Other tabs load only once selected, so the test waits for their rows.
        waitUntil(() -> requestNos(tab(missions, 0)).size() == 4);
        assertEquals("[100115, 100114, 100113, 100112]", requestNos(tab(missions, 0)).toString());
        // Archive and current rows open OrderDetailActivity3, request rows open
        // OrderDetailActivity2, and open checks the class.
        open(tab(missions, 0), "100112", OrderDetailActivity3.class);

        select(missions, 2);
        waitUntil(() -> requestNos(tab(missions, 2)).size() == 2);
        assertEquals("[100107, 100106]", requestNos(tab(missions, 2)).toString());
        assertEquals("پیشنهاد رسیده", status(missions, 2, "100106"));
        open(tab(missions, 2), "100106", OrderDetailActivity2.class);

        select(missions, 1);
        waitUntil(() -> requestNos(tab(missions, 1)).size() == 4);
        OrderDetailActivity3 allocated = open(tab(missions, 1), "100108", OrderDetailActivity3.class);
        // Starts work on the allocated order; the confirmation dialog then needs a tap.
        allocated.findViewById(R.id.btn_confirm_main).performClick();
        idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> shownMessages(allocated).contains("شروع به کار سفارش با موفقیت انجام شد"));
        // Lets the detail screen finish itself before its result is handed back.
        idleFor(1000);
        returnResult(allocated, missions);
        // The returned result makes the current tab reload, and 100108's status changes.
        waitUntil(() -> status(missions, 1, "100108").equals("در حال انجام"));
    }

    @Test
    public void aSentProposalIsEditedThenWithdrawn() {
        MyMissionsActivity missions = openMissions();
        select(missions, 2);
        waitUntil(() -> requestNos(tab(missions, 2)).size() == 2);
        OrderDetailActivity2 detail = open(tab(missions, 2), "100106", OrderDetailActivity2.class);
        View screen = detail.getWindow().getDecorView();
        // The detail screen shows the seeded proposal's price, comment and answer.
        assertEquals("هزینه پیشنهادی: ۹۵۰,۰۰۰ تومان", text(screen, R.id.tv_price));
        assertEquals("بررسی برد و تعویض قطعه در صورت نیاز", text(screen, R.id.tv_technician_comment));
        assertEquals("دستگاه روشن نمی شود", text(screen, R.id.tv_answer));
        detail.findViewById(R.id.tv_show_detail).performClick();
        assertEquals("- جزئیات سفارش", text(screen, R.id.tv_show_detail));

        detail.findViewById(R.id.btn_edit_suggestion).performClick();
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.input_amount);
        // A zero amount is refused with a toast, and the dialog stays open for a second try.
        amount.setText("0");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("مبلغ را بدرستی وارد نمایید", ShadowToast.getTextOfLatestToast());
        amount.setText("1200000");
        idleFor(3000);
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "پیشنهاد شما با موفقیت ویرایش شد".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1000);
        returnResult(detail, missions);
        // The row's price text, with its doubled spaces, must show the new amount after the list
        // reloads.
        waitUntil(() -> text(row(tab(missions, 2), "100106"), R.id.tv_price).equals("هزینه :  ۱,۲۰۰,۰۰۰  تومان"));

        OrderDetailActivity2 again = open(tab(missions, 2), "100106", OrderDetailActivity2.class);
        again.findViewById(R.id.btn_reject_order).performClick();
        // Polls until the latest dialog is the reasons dialog, with its check box.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.chk_choose) != null);
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.btn_confirm).performClick();
        // Confirming with no reason ticked is refused.
        assertEquals("حداقل یک گزینه می بایست انتخاب شده باشد", ShadowToast.getTextOfLatestToast());
        reasons.findViewById(R.id.chk_choose).performClick();
        reasons.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "پس گرفتن درخواست با موفقیت انجام شد".equals(ShadowToast.getTextOfLatestToast()));
        idleFor(1000);
        returnResult(again, missions);
        // The withdrawn proposal drops out of the requests tab, leaving only 100107.
        waitUntil(() -> requestNos(tab(missions, 2)).toString().equals("[100107]"));
    }

    @Test
    public void theTabsListTheirOrdersAgainWhenTheScreenIsRecreated() {
        MyMissionsActivity missions = openMissions();
        ActivityController<MyMissionsActivity> screen =
                Robolectric.buildActivity(MyMissionsActivity.class, missions.getIntent()).setup();
        // After recreate the tab fragments are restored by the fragment manager, so the current
        // tab is searched for there instead of through the tab helper.
        screen.recreate();
        // The system brings the tabs back on its own, not through the screen's adapter.
        View current = null;
        for (Fragment tab : screen.get().getSupportFragmentManager().getFragments())
            if (tab instanceof CurrentOrdersFragment)
                current = tab.getView();
        // Copied into an effectively final local so the lambda can use it.
        View restored = current;
        waitUntil(() -> requestNos(restored).size() == 4);
    }

    @Test
    public void aProposalOpenedWithoutItsCommentStillOpensItsEditAndTakesALongAmount() {
        MyMissionsActivity missions = openMissions();
        select(missions, 2);
        waitUntil(() -> requestNos(tab(missions, 2)).size() == 2);
        row(tab(missions, 2), "100106").findViewById(R.id.ll_main).performClick();
        Intent intent = nextIntent();
        // Removing the extra makes the detail screen start without a comment. The edit dialog must
        // still open, with an empty comment field.
        intent.removeExtra("TechnicianComment");
        OrderDetailActivity2 detail = Robolectric.buildActivity(OrderDetailActivity2.class, intent).setup().get();
        detail.findViewById(R.id.btn_edit_suggestion).performClick();
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("", text(dialog.getWindow().getDecorView(), R.id.input_comment));
        EditText amount = dialog.findViewById(R.id.input_amount);
        amount.setText("12345678901234567890");
        // Twenty digits typed, eighteen kept: the last two (9 and 0) are dropped, and the rest are
        // grouped in threes in Persian digits.
        assertEquals("۱۲۳,۴۵۶,۷۸۹,۰۱۲,۳۴۵,۶۷۸", amount.getText().toString());
    }

    private static MyMissionsActivity openMissions() {
        login().findViewById(R.id.btn_my_missions).performClick();
        MyMissionsActivity missions = nextScreen(MyMissionsActivity.class);
        // The screen opens on the current tab, item 1.
        assertEquals(1, ((ViewPager) missions.findViewById(R.id.viewpager)).getCurrentItem());
        // Waits for the first rows so callers start from a loaded list.
        waitUntil(() -> !requestNos(tab(missions, 1)).isEmpty());
        return missions;
    }

    /** The view of the tab at that place: 0 archive, 1 current, 2 requests. */
    private static View tab(MyMissionsActivity missions, int place) {
        // Goes through the screen's own adapter.
        return ((FragmentPagerAdapter) ((ViewPager) missions.findViewById(R.id.viewpager)).getAdapter()).getItem(place).getView();
    }

    private static void select(MyMissionsActivity missions, int place) {
        ((TabLayout) missions.findViewById(R.id.tabs)).getTabAt(place).select();
        // One second of looper time lets the tab switch settle.
        idleFor(1000);
    }

    private static String status(MyMissionsActivity missions, int place, String requestNo) {
        // The status text in that order's row on the given tab.
        return text(row(tab(missions, place), requestNo), R.id.tv_status_title);
    }
}
