/*
 * Checks the work calendar end to end: log in, open it from the home screen, step between weeks
 * online and offline, change slots, save, and reopen. The class pins the default time zone for its
 * whole run and restores it afterwards. The week helper builds the expected rows from dates
 * computed with ICU's Persian calendar. The shown helper reads the displayed rows into the same
 * form, so whole weeks compare with one assertEquals.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.icu.text.SimpleDateFormat;
import android.icu.util.ULocale;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;

/** The work calendar, reached from the home screen's calendar icon (a tall screen shows all seven days). */
@Config(qualifiers = "h1000dp")
public class CalendarTest extends AppTest {
    /**
     * Holds the machine's zone from noonZone until machineZone, so other test classes in the same
     * JVM get their usual default back.
     */
    private static TimeZone machineZone;

    /**
     * The app and the backend both take "today" from the default time zone; one where it is now
     * about noon keeps the test away from midnight on any machine.
     */
    @BeforeClass
    public static void noonZone() {
        machineZone = TimeZone.getDefault();
        // Example: at 09:40 UTC utcHour is 9, the offset is +3 and local time is 12:40. At 23:15
        // UTC the offset is -11. Offsets run from -11 to +12, and local time lands between 12:00
        // and 12:59.
        int utcHour = LocalTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - utcHour)));
    }

    @AfterClass
    public static void machineZone() {
        TimeZone.setDefault(machineZone);
    }

    @Test
    public void weekOfShiftsIsSavedAndShownAgain() {
        TechnicianMainActivity home = login();
        // The texts helper joins six fields with single spaces: name, family, income, days of
        // activity, successful orders and score, as the seeded technician's figures.
        assertEquals("رضا حسینی ۱,۱۸۶,۰۰۰ ۱۸۰ ۴ ۴/۵", texts(home.getWindow().getDecorView(), R.id.tv_tech_name,
                R.id.tv_tech_family, R.id.tv_income, R.id.tv_days_of_activity, R.id.tv_success_order_count, R.id.tv_your_score));
        // getCreatedFromResId tells which resource the logo drawable was built from.
        assertEquals(R.mipmap.user, shadowOf(((ImageView) home.findViewById(R.id.img_user_logo)).getDrawable()).getCreatedFromResId());

        home.findViewById(R.id.img_calender).performClick();
        CalendarActivity calendar = nextScreen(CalendarActivity.class);
        assertEquals(week(0, "1100", "0010", "1001", "0000", "0000", "0000", "0000"), shown(calendar));

        // Next week offline: only the buttons swap. The previous week, from today, is then refused.
        ConnectivityManager connectivity = calendar.getSystemService(ConnectivityManager.class);
        // Kept so the same network info can be put back once the offline click has been checked.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        calendar.findViewById(R.id.tv_next_week).performClick();
        // Offline, the only effect is the no-internet message bar; the rows are rechecked
        // unchanged below.
        assertEquals(calendar.getString(R.string.no_internet) + "\n", shownMessages(calendar));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Remembers the latest dialog, because any backend call would bring up a new progress
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        calendar.findViewById(R.id.tv_previous_week).performClick();
        assertSame("no request (no progress dialog)", before, ShadowDialog.getLatestDialog());
        assertEquals(week(0, "1100", "0010", "1001", "0000", "0000", "0000", "0000"), shown(calendar));

        // Untick today's morning, tick today's night (its cell) and the evening in three days (its box).
        row(calendar, 0).findViewById(R.id.ll_morning).performClick();
        // Trace: today's 1100 loses morning and gains night, giving 0101. The row three days on
        // goes from 0000 to 0010. The other days stay as they were, which gives the saved list
        // below.
        row(calendar, 0).findViewById(R.id.ll_night).performClick();
        row(calendar, 3).findViewById(R.id.chk_evening).performClick();
        calendar.findViewById(R.id.btn_save).performClick();
        // Lets the confirmation dialog appear before its button is looked up.
        idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Waits for the save request's progress dialog to close before the message bar is read.
        answered();
        assertEquals(calendar.getString(R.string.information_successfully_saved) + "\n", shownMessages(calendar));
        List<String> saved = week(0, "0101", "0010", "1001", "0010", "0000", "0000", "0000");
        assertEquals(saved, shown(calendar));

        calendar.findViewById(R.id.tv_next_week).performClick();
        answered();
        // The next week starts seven days on and holds no seeded shifts, so every slot reads 0.
        assertEquals(week(7, "0000", "0000", "0000", "0000", "0000", "0000", "0000"), shown(calendar));

        calendar.findViewById(R.id.btn_back).performClick();
        // A fresh CalendarActivity loads the week again, so matching saved shows the changes came
        // back from the backend.
        home = nextScreen(TechnicianMainActivity.class);
        home.findViewById(R.id.img_calender).performClick();
        calendar = nextScreen(CalendarActivity.class);
        assertEquals(saved, shown(calendar));

        calendar.findViewById(R.id.btn_back).performClick();
        // Ends by checking that the home screen's financial statements card opens
        // FinancialStatements.
        nextScreen(TechnicianMainActivity.class).findViewById(R.id.cv_financial_statements).performClick();
        nextScreen(FinancialStatements.class);
    }

    /**
     * Seven days from today plus the given offset, as "date weekday slots" (morning, noon, evening,
     * night); zero-width non-joiners in the names are left out on both sides.
     */
    private static List<String> week(int from, String... slots) {
        SimpleDateFormat persian = new SimpleDateFormat("d MMMM EEEE", new ULocale("fa@calendar=persian"));
        // A moment at 12:00 UTC formatted in GMT keeps the printed day equal to the LocalDate,
        // whatever the default zone is.
        persian.setTimeZone(android.icu.util.TimeZone.GMT_ZONE);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // LocalDate.now uses the zone set in noonZone, the same today the app and backend see.
            LocalDate day = LocalDate.now().plusDays(from + i);
            days.add(persian.format(new Date(day.atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli())).replace("\u200c", "") + " " + slots[i]);
        }
        return days;
    }

    /** The calendar's rows as the user sees them. */
    private static List<String> shown(CalendarActivity calendar) {
        // Lets pending layout run so every row holds its latest state.
        idleFor(100);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            View row = row(calendar, i);
            StringBuilder slots = new StringBuilder();
            // The box order must match the slot strings in week: morning, noon (chk_moon),
            // evening, night. A ticked box gives 1.
            for (int box : new int[]{R.id.chk_morning, R.id.chk_moon, R.id.chk_evening, R.id.chk_night})
                slots.append(((Checkable) row.findViewById(box)).isChecked() ? 1 : 0);
            // The day cell shows the date over the week day.
            days.add(texts(row, R.id.tv_week_day_name, R.id.tv_date).replace("\u200c", "") + " " + slots);
        }
        return days;
    }

    private static View row(CalendarActivity calendar, int position) {
        RecyclerView list = calendar.findViewById(R.id.recycler_view);
        // findViewByPosition gives null for a row that is not laid out, which would make the
        // caller throw.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String texts(View view, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids)
            texts.append(texts.length() == 0 ? "" : " ").append(((TextView) view.findViewById(id)).getText());
        return texts.toString();
    }

}
