/*
 * Exercises rows of the technician's account screen against the backend: areas, tariffs, terms and
 * FAQ, social pages, profile, specialties, invitations and support. Tests log in, open the account
 * screen from home, then open row screens with openRow, which can reuse one account instance to
 * open a row twice. Lists are read through list(), which waits for attached rows, and text checks
 * go through texts(), which flattens a view tree. Dropping the network or calling stopBackend()
 * drives the offline and failure branches.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;

/** Issue 14: the rows of the account screen, reached from the home screen's account button. */
public class UserAccountTest extends AppTest {

    /**
     * Logs in afresh, follows the home screen's account button, and returns the account screen
     * that nextScreen picks up.
     */
    private static UserAccountActivity openAccount() {
        login().findViewById(R.id.btn_user_account).performClick();
        return nextScreen(UserAccountActivity.class);
    }

    /** Opens the screen behind one of the account rows. */
    private static <T extends Activity> T openRow(UserAccountActivity account, int row, Class<T> screen) {
        // Advances the main looper 600 ms before the click, so any delayed work queued on the
        // account screen has had that time to run before the row is pressed.
        idleFor(600);
        account.findViewById(row).performClick();
        return nextScreen(screen);
    }

    /** Waits until the screen's list shows its rows and returns it. */
    private static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // getChildCount counts only attached row views, not adapter items, so this waits for the
        // first layout after the data arrives; on a short screen the count stays below the number
        // of items.
        waitUntil(() -> list.getChildCount() > 0);
        return list;
    }

    /** All the text the view and its children show. */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Walks depth first. A TextView, including an EditText or Button, adds its text and a
        // newline, and a ViewGroup then adds its children in order, so a title over a price yields
        // "title\nprice\n".
        if (view instanceof TextView)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    private static void confirmDialog() {
        // Acts on whichever dialog is newest, so it must come right after the click that opened
        // the wanted dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void areaSwitchesSetTheAreaActiveOrInactiveAndReopeningShowsIt() {
        UserAccountActivity account = openAccount();
        TechnicianPolygonesActivity areas = openRow(account, R.id.tv_cities, TechnicianPolygonesActivity.class);
        RecyclerView rows = list(areas);
        // All five areas fit on the default screen, so five attached rows means five areas; row 0
        // is north and row 2 is east.
        assertEquals(5, rows.getChildCount());
        assertEquals("محدوده شمال تهران", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        LabeledSwitch north = rows.getChildAt(0).findViewById(R.id.lsw_activate);
        LabeledSwitch east = rows.getChildAt(2).findViewById(R.id.lsw_activate);
        assertTrue(north.isOn());
        assertFalse(east.isOn());

        // Each switch click sends its own request; waiting for each message proves that change was
        // answered before the next click.
        east.performClick();
        waitUntil(() -> shownMessages(areas).contains("محدوده مورد نظر فعال شد."));
        north.performClick();
        waitUntil(() -> shownMessages(areas).contains("محدوده مورد نظر غیرفعال شد."));

        // Reopening from the same account screen loads a new list from the backend, so north off
        // and east on shows both changes were stored.
        RecyclerView reopened = list(openRow(account, R.id.tv_cities, TechnicianPolygonesActivity.class));
        assertFalse(((LabeledSwitch) reopened.getChildAt(0).findViewById(R.id.lsw_activate)).isOn());
        assertTrue(((LabeledSwitch) reopened.getChildAt(2).findViewById(R.id.lsw_activate)).isOn());
    }

    @Test
    @Config(qualifiers = "h120dp")
    public void areaRowsBoundAgainKeepTheSavedStateAndShowASwitchHiddenOffline() {
        UserAccountActivity account = openAccount();
        TechnicianPolygonesActivity areas = openRow(account, R.id.tv_cities, TechnicianPolygonesActivity.class);
        RecyclerView rows = list(areas);
        // North is turned off while online first, so its saved state is off before the offline and
        // scrolling steps.
        rows.getChildAt(0).findViewById(R.id.lsw_activate).performClick();
        waitUntil(() -> shownMessages(areas).contains("محدوده مورد نظر غیرفعال شد."));

        ConnectivityManager connectivity = areas.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, clicking the switch hides it (GONE) instead of sending. The
        // network is restored right after, so later binds see the device online.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        rows.getChildAt(0).findViewById(R.id.lsw_activate).performClick();
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.lsw_activate).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // Only a row or two fit, so scrolling binds the first row's holder to the last area and back.
        scroll(rows, 360);
        // The last attached row was bound after the offline click and must show its switch, so a
        // hidden switch does not travel with a recycled holder.
        assertEquals(View.VISIBLE, rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.lsw_activate).getVisibility());
        scroll(rows, -360);
        LabeledSwitch north = rows.getChildAt(0).findViewById(R.id.lsw_activate);
        assertEquals(View.VISIBLE, north.getVisibility());
        // Back at the top, north's switch is visible again and still off, which is the state saved
        // before going offline.
        assertFalse(north.isOn());
    }

    @Test
    public void aFailedAreaChangeLeavesTheSwitchAsItWas() {
        UserAccountActivity account = openAccount();
        TechnicianPolygonesActivity areas = openRow(account, R.id.tv_cities, TechnicianPolygonesActivity.class);
        LabeledSwitch north = list(areas).getChildAt(0).findViewById(R.id.lsw_activate);
        // With the backend stopped the click's request fails; answered() waits for that outcome,
        // and the switch must still be on.
        stopBackend();
        north.performClick();
        answered();
        assertTrue(north.isOn());
    }

    /** Scrolls the list by that many pixels, a finger's step at a time. */
    private static void scroll(RecyclerView rows, int by) {
        // Moves by/12 pixels in each of 12 steps with 100 ms of idling between, so 360 gives
        // twelve 30 px steps. Integer division drops any remainder: 100 would move only 96.
        for (int step = 0; step < 12; step++) {
            rows.scrollBy(0, by / 12);
            idleFor(100);
        }
    }

    @Test
    public void aTariffIsEditedAndSavedAndTooLowOrEmptyPricesAreRefused() {
        UserAccountActivity account = openAccount();
        TechnicianTariffActivity services = openRow(account, R.id.tv_tariff, TechnicianTariffActivity.class);
        RecyclerView groups = list(services);
        // Clicking a group's body expands it to show its sub-service grid; the 500 ms idle lets
        // the tiles lay out before they are read.
        groups.getChildAt(0).findViewById(R.id.rl_body).performClick();
        idleFor(500);
        GridView tiles = groups.getChildAt(0).findViewById(R.id.customgrid);
        assertEquals("تعمیر یخچال", ((TextView) tiles.getChildAt(0).findViewById(R.id.tv_sub_menu)).getText().toString());
        // performItemClick at position 0 opens the detail screen of the first sub-service.
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);

        TechnicianTariffDetailActivity detail = nextScreen(TechnicianTariffDetailActivity.class);
        View row = list(detail).getChildAt(0);
        assertTrue(texts(row).contains("شارژ گاز یخچال"));
        EditText price = row.findViewById(R.id.input_tariff_price);
        // The stored price is shown grouped and in Persian digits, 480,000.
        assertEquals("۴۸۰,۰۰۰", price.getText().toString());

        // Pressing edit and then saving at once draws the empty-price message; 450 then draws the
        // wrong-amount message.
        row.findViewById(R.id.ll_edit).performClick();
        row.findViewById(R.id.ll_save).performClick();
        assertTrue(shownMessages(detail).contains("لطفا مبلغ تعرفه جدید را وارد کنید!"));
        price.setText("450");
        row.findViewById(R.id.ll_save).performClick();
        assertTrue(shownMessages(detail).contains("مبلغ وارد شده اشتباه است!"));

        // A valid 520000 is sent. After the success message a fresh detail screen starts within
        // 700 ms and must show 520,000 as loaded from the backend.
        price.setText("520000");
        row.findViewById(R.id.ll_save).performClick();
        waitUntil(() -> shownMessages(detail).contains("تعرفه جدید با موفقیت ثبت شد"));
        idleFor(700);
        View reloaded = list(nextScreen(TechnicianTariffDetailActivity.class)).getChildAt(0);
        assertEquals("۵۲۰,۰۰۰", ((EditText) reloaded.findViewById(R.id.input_tariff_price)).getText().toString());
    }

    @Test
    public void aTariffSaveTheServerRefusesOrNeverGetsSaysSo() {
        TechnicianTariffActivity services = openRow(openAccount(), R.id.tv_tariff, TechnicianTariffActivity.class);
        RecyclerView groups = list(services);
        groups.getChildAt(0).findViewById(R.id.rl_body).performClick();
        idleFor(500);
        GridView tiles = groups.getChildAt(0).findViewById(R.id.customgrid);
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        TechnicianTariffDetailActivity detail = nextScreen(TechnicianTariffDetailActivity.class);
        View row = list(detail).getChildAt(0);
        EditText price = row.findViewById(R.id.input_tariff_price);

        // The stand-in refuses a price under the sub-service's fixed commission (10,000).
        row.findViewById(R.id.ll_edit).performClick();
        price.setText("5000");
        row.findViewById(R.id.ll_save).performClick();
        // The refusal is the error_number string followed by "0", because string + int appends the
        // digit; 5000 lies under the 10,000 commission.
        waitUntil(() -> shownMessages(detail).contains(detail.getString(R.string.error_number) + 0));

        row.findViewById(R.id.ll_edit).performClick();
        price.setText("520000");
        // Stopping the backend before saving makes the same valid price fail with the
        // connection-error string instead.
        stopBackend();
        row.findViewById(R.id.ll_save).performClick();
        waitUntil(() -> shownMessages(detail).contains(detail.getString(R.string.action_connection_error)));
    }

    @Test
    public void faqAndRulesOpenOnTheRulesAndTheTabsSwitchBetweenThem() {
        UserAccountActivity account = openAccount();
        TermsConditionsActivity terms = openRow(account, R.id.tv_terms_and_conditions, TermsConditionsActivity.class);
        View rules = terms.findViewById(R.id.tv_rules);
        View faq = terms.findViewById(R.id.tv_faq_new);
        TextView rulesTab = terms.findViewById(R.id.tv_terms_conditions);
        TextView faqTab = terms.findViewById(R.id.tv_faq);
        int white = terms.getResources().getColor(R.color.colorWhite);
        int dark = terms.getResources().getColor(R.color.app_color7);
        // On opening, the tab buttons show and the header is hidden, with the rules page visible
        // and the FAQ hidden.
        assertEquals(View.VISIBLE, terms.findViewById(R.id.ll_btns).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.rl_header).getVisibility());
        assertEquals(View.VISIBLE, rules.getVisibility());
        assertEquals(View.GONE, faq.getVisibility());

        terms.findViewById(R.id.btn_faq).performClick();
        assertEquals(View.GONE, rules.getVisibility());
        assertEquals(View.VISIBLE, faq.getVisibility());
        // The selected tab's label turns white and the other takes app_color7; switching back
        // swaps both colours.
        assertEquals(white, faqTab.getCurrentTextColor());
        assertEquals(dark, rulesTab.getCurrentTextColor());

        terms.findViewById(R.id.btn_terms_conditions).performClick();
        assertEquals(View.VISIBLE, rules.getVisibility());
        assertEquals(View.GONE, faq.getVisibility());
        assertEquals(white, rulesTab.getCurrentTextColor());
        assertEquals(dark, faqTab.getCurrentTextColor());
    }

    @Test
    public void socialPagesAreListedAndAPageOpensItsLink() {
        // Launched as its comment says, with the technician object alone.
        login().findViewById(R.id.btn_user_account).performClick();
        Intent launch = nextIntent();
        launch.removeExtra("TechnicianId");
        UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class, launch).setup().get();
        SocialPagesActivity social = openRow(account, R.id.tv_social_pages, SocialPagesActivity.class);
        // The social screen still receives id 1, so the account screen passes the id it takes from
        // the technician object.
        assertEquals(1, social.getIntent().getIntExtra("TechnicianId", 0));
        RecyclerView pages = list(social);
        assertEquals(3, pages.getChildCount());
        assertTrue(texts(pages).contains("اینستاگرام"));
        // Pressing the first page opens its link as an ACTION_VIEW intent.
        pages.getChildAt(0).performClick();
        Intent link = nextIntent();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/social/instagram", link.getDataString());
    }

    @Test
    public void profileShowsTheTechnicianAndItsSupportLinkDials() {
        UserAccountActivity account = openAccount();
        UserProfileActivity profile = openRow(account, R.id.tv_profile, UserProfileActivity.class);
        // Flattening the whole window finds each value in whatever view holds it. The phone and
        // birth date are in Persian digits, while the e-mail and 0101234567001 are in Latin
        // digits.
        String shown = texts(profile.getWindow().getDecorView());
        for (String value : new String[]{"۰۹۱۲۰۰۰۰۰۰۱", "رضا", "حسینی", "۱۳۶۵-۰۴-۱۲", "آقا", "متاهل", "tech1@example.com", "0101234567001"})
            assertTrue(value, shown.contains(value));

        TextView callSupport = profile.findViewById(R.id.tv_call_support);
        ((Spanned) callSupport.getText()).getSpans(0, callSupport.length(), ClickableSpan.class)[0].onClick(callSupport);
        confirmDialog();
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
    }

    @Test
    public void specialtiesInvitationsAndSupport() {
        UserAccountActivity account = openAccount();
        TechnicianSpecialtyFieldActivity specialties = openRow(account, R.id.tv_specialties, TechnicianSpecialtyFieldActivity.class);
        String groups = texts(list(specialties));
        for (String shown : new String[]{"لوازم خانگی", "تعمیر یخچال", "تعمیر ماشین لباسشویی", "تاسیسات ساختمان", "لوله کشی"})
            assertTrue(shown, groups.contains(shown));
        // A name outside the technician's specialties must not be listed.
        assertFalse(groups.contains("سرویس کولر گازی"));

        IntroducingOtherActivity introducing = openRow(account, R.id.tv_introducing_others, IntroducingOtherActivity.class);
        for (int button : new int[]{R.id.btn_invite_specialists, R.id.btn_invite_customers}) {
            introducing.findViewById(button).performClick();
            // The started intent carries the share intent in EXTRA_INTENT, as a chooser does; both
            // invite buttons must send text with the same phrase.
            Intent share = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("کد معرف"));
        }

        account.findViewById(R.id.tv_support).performClick();
        idleFor(1000);
        // After a second of idling, tv_support shows the dim background and leaves the bottom
        // sheet collapsed.
        assertEquals(View.VISIBLE, account.findViewById(R.id.bg).getVisibility());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.from(account.findViewById(R.id.bottom_sheet)).getState());
        account.findViewById(R.id.tv_call).performClick();
        idleFor(300);
        confirmDialog();
        assertEquals("tel:0215550100", nextIntent().getDataString());

        account.findViewById(R.id.tv_telegram).performClick();
        idleFor(300);
        // Without the package installed, the tv_telegram row shows a not-installed message.
        // ShadowPackageManager then installs the package, so the same click builds a channel
        // intent aimed at it.
        assertTrue(shownMessages(account).contains("اپلیکیشن تلگرام نصب نشده است"));
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(account.getPackageManager()).installPackage(telegram);
        account.findViewById(R.id.tv_telegram).performClick();
        idleFor(300);
        Intent channel = nextIntent();
        assertEquals("org.telegram.messenger", channel.getPackage());
        assertEquals("http://telegram.me/sample_channel", channel.getDataString());
    }
}
