/*
 * Robolectric tests of Fragment_8_send_email, each hosting it alone through TestSupport.host. Each
 * test sets the connected device name in GlobalVars and has simulated telegram 1 parsed into the
 * shared data record. It then clicks the send button and reads the mail body out of the started
 * intent's EXTRA_INTENT. The tests pin which sections the body holds for each device name, and how
 * the section check boxes and the include-all box change it. set_up clears the GlobalVars
 * singleton first, because its values carry over from one test to the next.
 */
package nl.valberen.p1m_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older e-mail tab with its section check boxes, in a test's own Sherlock activity. */
@RunWith(RobolectricTestRunner.class)
public class Fragment_8_send_emailTest {

    @Before
    public void set_up() {
        TestSupport.reset_app_state();
    }

    /**
     * Finds one of the fragment's check boxes by id; this works only once the host activity has
     * created the fragment's view.
     */
    private static CheckBox box(Fragment_8_send_email email, int id) {
        return (CheckBox) email.getView().findViewById(id);
    }

    /**
     * The started activity is a wrapper that carries the ACTION_SEND_MULTIPLE mail in
     * EXTRA_INTENT. Each call takes one started activity off the queue, so it must pair with
     * exactly one click. The recipient checked is the e-mail preference's default.
     */
    private static String send(Fragment_8_send_email email) {
        email.getView().findViewById(R.id.bv_send_email2).performClick();
        Intent mail = shadowOf(email.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("someone@company.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        return mail.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void unticked_sections_are_left_out_and_include_all_ticks_them_again() {
        GlobalVars.getInstance().set_Connected_device("P1M010");
        // The final true sets GlobalVars' Fake_data flag before the fragment is built, so the
        // fragment runs as it does with offline data on.
        Fragment_8_send_email email = TestSupport.host(Fragment_8_send_email.class, Utils_android_pg.simulation_string(1), true);
        // With every box ticked as the fragment starts, the body holds the ELE, GAS, barcode, test
        // result, raw message and picture sections.
        String body = send(email);
        assertTrue(body.contains("Register ELE_delivered_T1 = 12.3400 kWh"));
        assertTrue(body.contains("Register GAS 1 = 11.6500 m3"));
        assertTrue(body.contains("BARCODE 1 = BAR11111"));
        assertTrue(body.contains("TC3 result = FAILED"));
        assertTrue(body.contains("RAW P1 MESSAGE:"));
        assertTrue(body.contains("Picture 1 --> no picture available"));

        // Unticking two boxes drops their headings from the next mail, while the ELE section
        // stays.
        box(email, R.id.cb_GAS_registers).setChecked(false);
        box(email, R.id.cb_Barcodes).setChecked(false);
        body = send(email);
        assertFalse(body.contains("GAS Registers:"));
        assertFalse(body.contains("BARCODES:"));
        assertTrue(body.contains("ELE Registers:"));

        // Turning include-all off and on again re-ticks the boxes that were unticked above, as the
        // GAS box's state shows, so the next mail has those sections again.
        box(email, R.id.cb_include_ALL).setChecked(false);
        box(email, R.id.cb_include_ALL).setChecked(true);
        assertTrue(box(email, R.id.cb_GAS_registers).isChecked());
        body = send(email);
        assertTrue(body.contains("GAS Registers:"));
        assertTrue(body.contains("BARCODES:"));
    }

    @Test
    public void BP1605_has_no_barcodes_or_test_results() {
        GlobalVars.getInstance().set_Connected_device("BP1605");
        // BP1605 hides the barcode and test result boxes, and its mail leaves both sections out
        // even though telegram 1 holds them.
        Fragment_8_send_email email = TestSupport.host(Fragment_8_send_email.class, Utils_android_pg.simulation_string(1), true);

        assertEquals(View.INVISIBLE, box(email, R.id.cb_Barcodes).getVisibility());
        assertEquals(View.INVISIBLE, box(email, R.id.cb_Test_results).getVisibility());
        String body = send(email);
        assertFalse(body.contains("BARCODES:"));
        assertFalse(body.contains("TEST RESULTS:"));
        assertTrue(body.contains("ELE Registers:"));
    }

    @Test
    public void P1M009_has_no_barcodes_but_sends_its_test_results() {
        GlobalVars.getInstance().set_Connected_device("P1M009");
        // P1M009 hides only the barcode box; the test result box stays shown and ticked, so TC3's
        // result still reaches the body.
        Fragment_8_send_email email = TestSupport.host(Fragment_8_send_email.class, Utils_android_pg.simulation_string(1), true);

        assertEquals(View.INVISIBLE, box(email, R.id.cb_Barcodes).getVisibility());
        assertTrue(box(email, R.id.cb_Test_results).isShown() && box(email, R.id.cb_Test_results).isChecked());
        String body = send(email);
        assertFalse(body.contains("BARCODES:"));
        assertTrue(body.contains("TC3 result = FAILED"));
    }
}
