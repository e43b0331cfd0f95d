/*
 * Robolectric tests of the tabs that take input: Fragment_7_take_picture, Fragment_8_send_email_v2
 * and Fragment_a_p1s003_config. Some run inside full display activities, paged through the action
 * bar, and some are hosted alone. Remarks pass through GlobalVars and pictures through files in
 * external storage, and the e-mail tab reads both back when it builds the mail, so files and
 * remarks must exist before the e-mail page is opened. set_up resets the shared statics and
 * registers Media_store under the "media" authority, so a scan request for camera output gets an
 * answer. The config test writes through a shadow Bluetooth socket and reads the bytes back from
 * its output sink.
 */
package nl.valberen.p1m_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

/** The tabs that take input: pictures, e-mail and P1S003's config. */
@RunWith(RobolectricTestRunner.class)
public class Input_tabsTest {

    /**
     * The phone's media store, which Android asks to scan a file:// camera output of an app that
     * targets less than 30; this one answers with the file's own Uri.
     */
    public static class Media_store extends ContentProvider {
        /**
         * Answers any call by treating arg as a file path and returning that file's Uri under
         * EXTRA_STREAM; method and extras are ignored.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * The other provider methods are never reached in these tests and return empty results.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void set_up() {
        TestSupport.reset_app_state();
        // Registers the provider under the authority MediaStore's content Uris use, so calls there
        // reach Media_store.
        Robolectric.setupContentProvider(Media_store.class, "media");
    }

    /**
     * Unlike the older tab, this one starts an ACTION_CHOOSER, and the mail is the intent it
     * carries in EXTRA_INTENT.
     */
    private static Intent send(Fragment_8_send_email_v2 email) {
        email.getView().findViewById(R.id.bv_send_email2).performClick();
        Intent chooser = shadowOf(email.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void a_picture_slot_starts_the_camera_and_the_mail_carries_the_picture_and_its_remark() throws Exception {
        // Offline data with simulated telegram 1, stored the way Activity_preferences stores it,
        // so the activity runs with no Bluetooth link.
        TestSupport.offline(true, "1");
        Activity_display_data_BP1607 activity = Robolectric.buildActivity(Activity_display_data_BP1607.class).setup().get();
        // Selecting tab 4 and then idling the main looper lets the pager create and attach the
        // pictures page before it is looked up by tag.
        activity.getSupportActionBar().setSelectedNavigationItem(4);
        TestSupport.idle();
        Fragment_7_take_picture pictures = TestSupport.page(activity, 4);
        // Showing the pictures page leaves the stop-notification flag set in GlobalVars; set_up
        // had cleared it.
        assertTrue(GlobalVars.getInstance().get_stop_notyfication());

        // The third picture button starts the camera with an output Uri for picture3.jpg in
        // external storage.
        pictures.getView().findViewById(R.id.bt_picture3).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File picture3 = new File(Environment.getExternalStorageDirectory(), "picture3.jpg");
        assertEquals(Uri.fromFile(picture3), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // the camera app writes picture 1; Android made the file of picture 3 when it was asked for
        File picture1 = new File(Environment.getExternalStorageDirectory(), "picture1.jpg");
        // createNewFile returns true only when the file is new, so this also shows picture 1 had
        // not been made by the click above.
        assertTrue(picture1.createNewFile());
        ((EditText) pictures.getView().findViewById(R.id.et_remark1)).setText("meter cupboard");
        // The e-mail page is opened only after the picture file and the remark exist, because it
        // reads them when it builds the mail.
        activity.getSupportActionBar().setSelectedNavigationItem(5);
        TestSupport.idle();
        Intent mail = send(TestSupport.<Fragment_8_send_email_v2>page(activity, 5));

        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Attachments follow slot order, picture 1 before picture 3, and slots without a file add
        // none, which leaves two.
        assertEquals(Uri.fromFile(picture1), attached.get(0));
        assertEquals(Uri.fromFile(picture3), attached.get(1));
        assertEquals(2, attached.size());
        // Remark lines end in CR LF, like the other lines of the body.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Remark 1 = meter cupboard\r\n"));
    }

    @Test
    public void the_remarks_stay_when_the_pictures_page_is_built_again() {
        // The remark is set in GlobalVars before the page is built, and the page fills its field
        // from there.
        GlobalVars.getInstance().set_Remark2("seal broken");
        Fragment_7_take_picture pictures = TestSupport.host(Fragment_7_take_picture.class, "", true);
        assertEquals("seal broken", ((EditText) pictures.getView().findViewById(R.id.et_remark2)).getText().toString());
        ((EditText) pictures.getView().findViewById(R.id.et_remark5)).setText("fifth");
        assertEquals("fifth", GlobalVars.getInstance().get_Remark5());
    }

    @Test
    public void the_e_mail_names_the_meter_and_address_and_holds_the_data() {
        GlobalVars.getInstance().set_Connected_device("P1M010");
        Fragment_8_send_email_v2 email = TestSupport.host(Fragment_8_send_email_v2.class, Utils_android_pg.simulation_string(1), true);
        // The address and message fields are public on the fragment, so the test types into them
        // directly.
        email.edit_Postcode.setText("1234 AB");
        email.edit_House_numner.setText("12");
        email.edit_User_message.setText("all fine");

        Intent mail = send(email);

        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        // The subject joins the E-meter number from telegram 1 with the typed postcode and house
        // number.
        assertEquals("DATA van E-meternummer: SM628880001,  Postcode: 1234 AB, Huisnummer: 12",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body.contains("all fine\r\n"));
        assertTrue(body.contains("Abraham  Lincoln"));
        // This tab shows values with three decimals, where the older tab shows four.
        assertTrue(body.contains("Levering 1 laag (T1) = 12.340 kWh"));
        assertTrue(body.contains("G-meterstand kanaal 1 = 11.650 m3 ( 30-11-2016  20:05:30  (W) )"));
        assertTrue(body.contains("BARCODE 4 = BAR44444"));
        assertTrue(body.contains("P1 stroom correct (deel2) = FAILED, overbelasting = 150 mA, voltage = 5.11 V"));
        assertTrue(body.contains("/Valberen-P1M-010 Full SIM-1.0"));
        // No picture files exist in this test, so the stream list is present but empty.
        assertEquals(0, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void only_P1M010_mails_the_barcodes_and_the_clear_buttons_leave_a_space() {
        GlobalVars.getInstance().set_Connected_device("P1M009");
        Fragment_8_send_email_v2 email = TestSupport.host(Fragment_8_send_email_v2.class, Utils_android_pg.simulation_string(1), true);
        email.edit_Postcode.setText("1234 AB");

        // Each clear button sets its field to a single space rather than to an empty string.
        email.button_del_postcode.performClick();
        email.button_del_housenumber.performClick();
        email.button_del_user_message.performClick();

        assertEquals(" ", email.edit_Postcode.getText().toString());
        assertEquals(" ", email.edit_House_numner.getText().toString());
        assertEquals(" ", email.edit_User_message.getText().toString());
        // P1M009 leaves the barcode section out of this tab's mail as well.
        assertFalse(send(email).getStringExtra(Intent.EXTRA_TEXT).contains("BARCODES:"));
    }

    @Test
    public void P1S003_config_sends_the_typed_line_over_the_socket() throws Exception {
        // Live data rather than offline, so the activity uses the socket set up on the next line.
        TestSupport.offline(false, "1");
        // Leaves a connected shadow socket in Activity_List_BT_devices' static fields, where the
        // display activity picks it up.
        TestSupport.connected_socket();
        ActivityController<Activity_display_data_P1S003> controller = Robolectric.buildActivity(Activity_display_data_P1S003.class).setup();
        Activity_display_data_P1S003 activity = controller.get();
        activity.getSupportActionBar().setSelectedNavigationItem(5);
        TestSupport.idle();
        Fragment_a_p1s003_config config = TestSupport.page(activity, 5);

        // The line is sent as typed with a newline added: its 18 characters plus one give the 19
        // bytes read below.
        config.edit_User_message.setText("T 2026-12-16 12:00");
        config.getView().findViewById(R.id.bv_send_command).performClick();

        byte[] sent = new byte[19];
        int n = 0;
        while (n < sent.length) n += shadowOf(Activity_List_BT_devices.mmSocket).getOutputStreamSink().read(sent, n, sent.length - n);
        assertEquals("T 2026-12-16 12:00\n", new String(sent, "US-ASCII"));
        // Destroying the activity runs its teardown before the next test resets the socket
        // statics.
        controller.destroy();
    }
}
