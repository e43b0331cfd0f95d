/*
 * Drives Activity_List_BT_devices under Robolectric. Each test sets the data source and any bonded
 * device through TestSupport, builds the list and clicks a row with pick. It then checks the
 * started activity, the code in GlobalVars, the static connection flag and any toast. The live
 * test goes on into the display activity it opened and feeds it a telegram, checking that this
 * activity reads the socket the list connected.
 */
package nl.valberen.p1m_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The device list. */
@RunWith(RobolectricTestRunner.class)
public class Activity_List_BT_devicesTest {

    @Before
    public void set_up() {
        TestSupport.reset_app_state();
    }

    private static Activity_List_BT_devices pick(int position) {
        Activity_List_BT_devices list = Robolectric.buildActivity(Activity_List_BT_devices.class).setup().get();
        shadowOf(list.getListView()).performItemClick(position);
        return list;
    }

    @Test
    public void offline_picking_a_simulated_device_opens_its_display_activity() {
        TestSupport.offline(true, "1");

        // Offline the rows follow device_codes, so position 2 is BP1605 and the count is 6. No
        // socket is made, so the flag stays false.
        Activity_List_BT_devices list = pick(2);

        assertEquals(6, list.getListView().getCount());
        assertEquals(Activity_display_data_BP1605.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("BP1605", GlobalVars.getInstance().get_Connected_device());
        assertFalse(Activity_List_BT_devices.BTdevice_connected);
    }

    @Test
    public void live_picking_a_bonded_monitor_connects_and_its_overview_shows_the_frames() throws Exception {
        TestSupport.offline(false, "1");
        // The name only has to contain P1M010, so the extra words still map to index 0.
        TestSupport.bonded_device("P1M010 living room");

        Intent next = shadowOf(pick(0)).getNextStartedActivity();

        assertEquals(Activity_display_data_P1M010.class.getName(), next.getComponent().getClassName());
        assertEquals("P1M010", GlobalVars.getInstance().get_Connected_device());
        assertTrue(Activity_List_BT_devices.BTdevice_connected);
        assertTrue(Activity_List_BT_devices.mmSocket.isConnected());

        ActivityController<Activity_display_data_P1M010> controller =
                Robolectric.buildActivity(Activity_display_data_P1M010.class, next).setup();
        final Activity_display_data_P1M010 display = controller.get();
        // The frame goes through the socket the list activity connected. Row 1 of the overview
        // page shows SM628880001 once the frame is parsed.
        TestSupport.send_frame(Utils_android_pg.simulation_string(1));
        TestSupport.await(() -> ((Fragment_1_overview) TestSupport.page(display, 0))
                .Overview_list.get(1).get_Field_value().equals("SM628880001"));
        controller.destroy();
    }

    @Test
    public void a_bonded_device_with_an_unknown_name_opens_nothing() {
        TestSupport.offline(false, "1");
        // No code appears in this name, so the pick stops at the unknown-device toast before any
        // connect.
        TestSupport.bonded_device("Headset");

        Activity_List_BT_devices list = pick(0);

        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(Activity_List_BT_devices.BTdevice_connected);
        assertEquals(list.getString(R.string.str_unknown_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a_failing_connect_opens_nothing() throws Exception {
        TestSupport.offline(false, "1");
        String address = TestSupport.bonded_device("BPS007");
        // The host's socket refuses to connect once it is closed.
        android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(null).close();

        // connect() throws here, so the catch leaves the flag false, shows the connect-failed
        // toast and starts nothing.
        Activity_List_BT_devices list = pick(0);

        assertNull(shadowOf(list).getNextStartedActivity());
        assertFalse(Activity_List_BT_devices.BTdevice_connected);
        assertEquals(list.getString(R.string.str_connect_failed), ShadowToast.getTextOfLatestToast());
    }
}
