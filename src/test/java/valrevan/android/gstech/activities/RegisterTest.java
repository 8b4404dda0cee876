/*
 * Walks the three registration steps under Robolectric: identity, birth date and place, then
 * specialties. The first test registers a new mobile, logs in with the mobile as password and
 * reads back the chosen specialties. The other two tests feed each step bad entries and compare
 * the joined messages. The helpers find widgets the way a user would: by visible title in the
 * pickers and service groups, by button text in the date dialog, and by touch events on picker
 * rows. The pickers open as dialogs, so their lists are always read from the latest dialog.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.toggle.widget.LabeledSwitch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;

/** Registration from the launcher's register button: identity, place, specialties. */
public class RegisterTest extends AppTest {

    /**
     * This mobile is registered only by the first test; the last test uses the seeded 09120000001
     * so that step three refuses it as already registered.
     */
    private static final String NEW_MOBILE = "09121234567";
    /** Weights 10..2 over 0,0,1,2,3,4,5,6,7 sum to 112; 112 % 11 = 2, so the check digit is 9. */
    private static final String NATIONAL_CODE = "0012345679";

    @Test
    public void newTechnicianRegistersLogsInAndHasTheChosenSpecialties() {
        RegisterActivity2 two = stepOne(NEW_MOBILE);
        // The code sends male and married unless the switches are flipped, and they show it.
        assertTrue(((LabeledSwitch) two.findViewById(R.id.lsw_gender)).isOn());
        assertTrue(((LabeledSwitch) two.findViewById(R.id.lsw_married)).isOn());
        // The date dialog is confirmed with the date it shows, and only the year prefix, five
        // characters including the slash, is checked.
        pickBirthDate(two);
        assertEquals("۱۳۷۰/", text(two, R.id.tv_birth_date).substring(0, 5));
        // Each city's parish list holds that city's parishes only, the second one too.
        assertEquals("[ونک, سعادت آباد, تجریش, نارمک]", pickParishOf(two, "تهران", "ونک"));
        // The second city lists just its two parishes, so the parish list is replaced on a new
        // city rather than appended to.
        assertEquals("[گوهردشت, عظیمیه]", pickParishOf(two, "کرج", "عظیمیه"));
        assertEquals("کرج", text(two, R.id.input_city));
        assertEquals("عظیمیه", text(two, R.id.input_parish));
        type(two, R.id.input_address, "خیابان اول، پلاک 12");
        two.findViewById(R.id.btn_next_step).performClick();

        SpecialtyFieldActivity three = nextScreen(SpecialtyFieldActivity.class);
        // The city and parish ids picked in step two travel to step three as intent extras.
        assertEquals(2, three.getIntent().getIntExtra("CityId", 0));
        assertEquals(6, three.getIntent().getIntExtra("ParishId", 0));
        GridView tiles = openGroup(three, "تاسیسات ساختمان");
        // The first two tiles are chosen here, and later they come back as the technician's only
        // group with these two tiles in this order.
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        tiles.performItemClick(tiles.getChildAt(1), 1, 1);
        three.findViewById(R.id.btn_next_step).performClick();
        // The done screen's button leads back to the login screen.
        nextScreen(RegistrationDone.class).findViewById(R.id.btn_next_step).performClick();
        nextScreen(LoginActivity.class);

        // The app sends the mobile as the first password.
        TechnicianMainActivity home = login(NEW_MOBILE, NEW_MOBILE);
        home.findViewById(R.id.btn_user_account).performClick();
        nextScreen(UserAccountActivity.class).findViewById(R.id.tv_specialties).performClick();
        TechnicianSpecialtyFieldActivity mine = nextScreen(TechnicianSpecialtyFieldActivity.class);
        RecyclerView groups = mine.findViewById(R.id.recycler_view);
        // The group list fills after a fetch, so it is awaited before counting.
        waitUntil(() -> groups.getAdapter().getItemCount() > 0);
        assertEquals(1, groups.getAdapter().getItemCount());
        GridView mineTiles = openGroup(mine, "تاسیسات ساختمان");
        assertEquals(2, mineTiles.getChildCount());
        assertEquals("لوله کشی", tileText(mineTiles, 0));
        assertEquals("برق کاری", tileText(mineTiles, 1));
    }

    @Test
    public void stepOneChecksEachEntryAndShowsTheTerms() {
        // Every field is invalid here: one-letter name and family, a ten-digit mobile and a
        // nine-digit national code. The terms box starts checked, so this single tap unchecks it
        // and the terms message appears; the second tap further down checks it again.
        RegisterActivity1 one = openRegistration();
        type(one, R.id.input_name, "ع");
        type(one, R.id.input_family, "ر");
        type(one, R.id.input_mobile, "0912123456");
        type(one, R.id.input_national_code, "001234567");
        one.findViewById(R.id.chk_terms_and_conditions).performClick();
        one.findViewById(R.id.btn_next_step).performClick();
        // The messages come joined in a fixed order, one per line, each ending in a newline: name,
        // family, national code, mobile, terms.
        assertEquals("لطفا نام را تکمیل نمایید\n"
                + "لطفا نام خانوادگی را تکمیل نمایید\n"
                + "لطفاً کد ملی معتبر را بدرستی تکمیل نمایید\n"
                + "لطفا تلفن همراه را بدرستی تکمیل نمایید\n"
                + "لطفا قوانین و شرایط کاردون را مطالعه نمایید\n", shownMessages(one));

        type(one, R.id.input_name, "علی");
        type(one, R.id.input_family, "رضایی");
        type(one, R.id.input_mobile, NEW_MOBILE);
        one.findViewById(R.id.chk_terms_and_conditions).performClick();
        // For 1111111111 the weights give 54, 54 % 11 = 10 and 11 - 10 = 1, which matches its last
        // digit, so some check other than the checksum refuses it. 0012345678 differs from the
        // valid code only in its check digit. Passing the code as the assertion message names the
        // failing one.
        for (String code : new String[]{"1111111111", "0012345678"}) {
            type(one, R.id.input_national_code, code);
            one.findViewById(R.id.btn_next_step).performClick();
            assertEquals(code, "لطفاً کد ملی معتبر را بدرستی تکمیل نمایید\n", shownMessages(one));
        }
        type(one, R.id.input_national_code, NATIONAL_CODE);
        // A mobile starting with 1 is refused even with eleven digits.
        type(one, R.id.input_mobile, "19121234567");
        one.findViewById(R.id.btn_next_step).performClick();
        assertEquals("لطفا تلفن همراه را بدرستی تکمیل نمایید\n", shownMessages(one));
        // No screen was started by any of the refused attempts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The terms screen is opened once per button; it shows its header without the button row,
        // and either button finishes it.
        for (int button : new int[]{R.id.btn_back, R.id.btn_studied}) {
            one.findViewById(R.id.tv_terms_and_conditions).performClick();
            TermsConditionsActivity terms = nextScreen(TermsConditionsActivity.class);
            assertEquals(View.VISIBLE, terms.findViewById(R.id.rl_header).getVisibility());
            assertEquals(View.GONE, terms.findViewById(R.id.ll_btns).getVisibility());
            terms.findViewById(button).performClick();
            assertTrue(terms.isFinishing());
        }
    }

    @Test
    public void stepTwoChecksEachEntryAndStepThreeNeedsASpecialtyAndANewMobile() {
        // Step one does not ask the backend, so even an already registered mobile reaches step
        // two.
        RegisterActivity2 two = stepOne("09120000001");
        // A one-letter address still gets the address message, next to the three empty picks.
        type(two, R.id.input_address, "خ");
        two.findViewById(R.id.btn_next_step).performClick();
        assertEquals("لطفا تاریخ تولد را انتخاب نمایید\n"
                + "لطفا شهر را انتخاب نمایید\n"
                + "لطفا محله را انتخاب نمایید\n"
                + "لطفا آدرس را تکمیل نمایید\n", shownMessages(two));

        pickBirthDate(two);
        type(two, R.id.input_address, "خیابان دوم");
        two.findViewById(R.id.input_city).performClick();
        RecyclerView fetched = pickerList();
        // The first open of the city picker fetches the cities, so the list is awaited until it
        // holds all three.
        waitUntil(() -> fetched.getAdapter().getItemCount() == 3);
        tapRow(fetched, "تهران");
        two.findViewById(R.id.input_parish).performClick();
        RecyclerView tehran = pickerList();
        waitUntil(() -> tehran.getAdapter().getItemCount() > 0);
        tapRow(tehran, "ونک");
        // Opened again, the cities come from the cache at once, and the search box filters them.
        two.findViewById(R.id.input_city).performClick();
        RecyclerView cached = pickerList();
        // No wait is made here; the count must already be three when the picker opens.
        assertEquals(3, cached.getAdapter().getItemCount());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_search)).setText("اصف");
        assertEquals(1, cached.getAdapter().getItemCount());
        tapRow(cached, "اصفهان");
        assertEquals("اصفهان", text(two, R.id.input_city));
        // The parish of the city before is gone.
        assertEquals("", text(two, R.id.input_parish));
        two.findViewById(R.id.btn_next_step).performClick();
        // Only the parish message remains, since the birth date, city and address are now set.
        assertEquals("لطفا محله را انتخاب نمایید\n", shownMessages(two));

        two.findViewById(R.id.input_parish).performClick();
        RecyclerView parishes = pickerList();
        waitUntil(() -> parishes.getAdapter().getItemCount() > 0);
        tapRow(parishes, "جلفا");
        two.findViewById(R.id.btn_next_step).performClick();

        SpecialtyFieldActivity three = nextScreen(SpecialtyFieldActivity.class);
        GridView tiles = openGroup(three, "لوازم خانگی");
        three.findViewById(R.id.btn_next_step).performClick();
        // With a group opened but no tile chosen, step three stays and shows its message.
        assertEquals(" تخصصی انتخاب نشده است \n", shownMessages(three));
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        three.findViewById(R.id.btn_next_step).performClick();
        // The backend refuses the seeded mobile only at this last step, and no next screen is
        // started.
        waitUntil(() -> shownMessages(three).equals("شما قبلا ثبت نام کرده اید\n"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The launcher shows its register button once it finds no stored user. */
    private static RegisterActivity1 openRegistration() {
        LoginRegisterActivity launcher = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        idleFor(3200);
        // The register button is tapped only after the launcher's delay has been idled through.
        launcher.findViewById(R.id.btn_register).performClick();
        idleFor(500);
        return nextScreen(RegisterActivity1.class);
    }

    private static RegisterActivity2 stepOne(String mobile) {
        RegisterActivity1 one = openRegistration();
        type(one, R.id.input_name, "علی");
        type(one, R.id.input_family, "رضایی");
        type(one, R.id.input_mobile, mobile);
        type(one, R.id.input_national_code, NATIONAL_CODE);
        one.findViewById(R.id.btn_next_step).performClick();
        return nextScreen(RegisterActivity2.class);
    }

    private static void pickBirthDate(RegisterActivity2 two) {
        two.findViewById(R.id.tv_birth_date).performClick();
        // The confirm button is found by its text anywhere in the dialog's views; the assertion
        // fails when no view with that text takes the click.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "تایید"));
    }

    /** Picks the city, then the parish from its list, and returns the titles that list showed. */
    private static String pickParishOf(RegisterActivity2 two, String city, String parish) {
        two.findViewById(R.id.input_city).performClick();
        RecyclerView cities = pickerList();
        // Three cities must be listed before one is picked, so the fetch has finished.
        waitUntil(() -> cities.getAdapter().getItemCount() == 3);
        tapRow(cities, city);
        two.findViewById(R.id.input_parish).performClick();
        RecyclerView parishes = pickerList();
        waitUntil(() -> parishes.getAdapter().getItemCount() > 0);
        // The short idle lets the rows lay out before they are read.
        idleFor(100);
        List<String> titles = new ArrayList<>();
        // Only the rows attached as children are read. The next assertion demands they equal the
        // adapter's count, so the whole list must fit in the picker without scrolling.
        for (int i = 0; i < parishes.getChildCount(); i++)
            titles.add(((TextView) parishes.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(parishes.getAdapter().getItemCount(), titles.size());
        tapRow(parishes, parish);
        return titles.toString();
    }

    private static RecyclerView pickerList() {
        // Each picker opens as a new dialog, so the list is always taken from the latest one.
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
    }

    /** Taps the header of a service group and returns its grid of sub-service tiles. */
    private static GridView openGroup(Activity screen, String title) {
        RecyclerView groups = screen.findViewById(R.id.recycler_view);
        waitUntil(() -> groups.getAdapter().getItemCount() > 0);
        idleFor(100);
        // Only group rows already laid out are searched; a group below the visible area ends in
        // the AssertionError.
        for (int i = 0; i < groups.getChildCount(); i++) {
            View group = groups.getChildAt(i);
            if (title.contentEquals(((TextView) group.findViewById(R.id.tv_title)).getText())) {
                // Tapping the body expands the group, and the grid must be shown after the idle,
                // or the assertion fails.
                group.findViewById(R.id.rl_body).performClick();
                idleFor(500);
                assertTrue(group.findViewById(R.id.customgrid).isShown());
                return group.findViewById(R.id.customgrid);
            }
        }
        throw new AssertionError("no group " + title);
    }

    private static String tileText(GridView tiles, int position) {
        return ((TextView) tiles.getChildAt(position).findViewById(R.id.tv_sub_menu)).getText().toString();
    }



    /**
     * The search is depth first and clicks the first TextView whose text matches, which includes
     * buttons, as they are TextViews. It returns what performClick returns, so a matching view
     * with no click listener gives false and the search stops there without trying later views.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickText(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Taps the row of a picker list that shows the title, scrolling down to it as a user would. */
    private static void tapRow(RecyclerView list, String title) {
        // The tap is a real down and up pair, 50 ms apart, at the row's center in the list's own
        // coordinates, so the list's touch handling sees it as a user's tap. A row counts only
        // when its center lies above the list's bottom edge. Otherwise the list scrolls by half
        // its height, up to ten times; for a list 400 px tall that is 200 px per try and 2000 px
        // in all, before the AssertionError.
        idleFor(100);
        for (int tries = 0; tries < 10; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
                if (y < list.getHeight() && title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                    long now = SystemClock.uptimeMillis();
                    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
            list.scrollBy(0, list.getHeight() / 2);
            idleFor(100);
        }
        throw new AssertionError("no row " + title);
    }
}
