/*
 * Drives the home screen's ready-to-work switch through a full cycle against the backend. Turning
 * it off goes through a leave dialog: cancelling that dialog sends nothing, and confirming it
 * sends the leave status. Turning it back on sends at once. Each part then leaves by a home button
 * and logs in again, so the switch is read back from what the backend stored.
 */
package valrevan.android.gstech.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.github.angads25.toggle.widget.LabeledSwitch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.gstech.AppTest;
import valrevan.android.gstech.R;

public class TechnicianMainTest extends AppTest {

    /** Ready to work / on leave: on at once, off only through the leave dialog; the backend keeps it. */
    @Test
    public void readyToWorkSwitchSendsTheStatusAndTheNextLogInShowsIt() {
        TechnicianMainActivity home = login();
        LabeledSwitch readyToWork = home.findViewById(R.id.lsw_ready_to_work);
        assertTrue(readyToWork.isOn());

        readyToWork.performClick();
        idleFor(100);
        Dialog leave = ShadowDialog.getLatestDialog();
        leave.findViewById(R.id.btn_cancel).performClick();
        assertTrue(readyToWork.isOn());
        // The latest dialog is still the leave dialog, so no progress dialog opened and cancelling
        // sent no request.
        assertSame("no request (no progress dialog)", leave, ShadowDialog.getLatestDialog());
        assertEquals("", shownMessages(home));

        readyToWork.performClick();
        idleFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        answered();
        assertFalse(readyToWork.isOn());
        assertEquals("وضعیت مرخصی فعال شد\n", shownMessages(home));
        home.findViewById(R.id.btn_my_missions).performClick();
        nextScreen(MyMissionsActivity.class);

        // A fresh login builds a new home screen, so the switch state here can only come from the
        // backend.
        home = login();
        readyToWork = home.findViewById(R.id.lsw_ready_to_work);
        assertFalse(readyToWork.isOn());
        // Switching back on opens no dialog, so answered() alone waits for the request.
        readyToWork.performClick();
        answered();
        assertEquals("وضعیت آماده به کار فعال شد\n", shownMessages(home));
        home.findViewById(R.id.btn_suggestion).performClick();
        nextScreen(SuggestionOrderActivity.class);

        home = login();
        assertTrue(((LabeledSwitch) home.findViewById(R.id.lsw_ready_to_work)).isOn());
        home.findViewById(R.id.btn_user_account).performClick();
        nextScreen(UserAccountActivity.class);
    }

}
