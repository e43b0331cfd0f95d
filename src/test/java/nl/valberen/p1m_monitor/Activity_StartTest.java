/*
 * Tests Activity_Start under Robolectric. The Continue button leads to the device list through the
 * LISTBT action. When live with Bluetooth off, it leads first to the Bluetooth enable request. The
 * menu shows the about and help toasts and opens Activity_preferences.
 */
package nl.valberen.p1m_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The start screen. */
@RunWith(RobolectricTestRunner.class)
public class Activity_StartTest {

    @Before
    public void set_up() {
        // The slideshow runs forever on the host's clock.
        ShadowChoreographer.setPaused(true);
        TestSupport.reset_app_state();
    }

    private Activity_Start start() {
        return Robolectric.buildActivity(Activity_Start.class).setup().get();
    }

    /**
     * Returns the intent the click started, or null if none. Each call takes that intent off the
     * queue, so consecutive presses are checked one at a time.
     */
    private Intent press_continue(Activity_Start activity) {
        activity.findViewById(R.id.button_Continue).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void continue_with_offline_data_opens_the_device_list() {
        // No offline setting is made here, so the defaults apply: offline data on, telegram 1.
        Activity_Start activity = start();

        Intent next = press_continue(activity);

        // The target is found by resolving the action, so this also proves the manifest maps
        // LISTBT to Activity_List_BT_devices.
        assertEquals("nl.valberen.pi1_scanner_e.LISTBT", next.getAction());
        ResolveInfo target = activity.getPackageManager().resolveActivity(next, 0);
        assertEquals(Activity_List_BT_devices.class.getName(), target.activityInfo.name);
        // The first start stores the defaults that the preference screens show.
        assertTrue(TestSupport.prefs().getBoolean("offline_data_enabled", false));
        assertEquals("1", TestSupport.prefs().getString("data_from_SM", null));
    }

    @Test
    public void menu_shows_about_and_help_and_opens_the_preferences() {
        Activity_Start activity = start();
        activity.openOptionsMenu();

        shadowOf(activity).clickMenuItem(R.id.mi_about);
        assertEquals(activity.getString(R.string.about1), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.mi_help);
        assertEquals(activity.getString(R.string.help1), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.mi_preferences);
        assertEquals(Activity_preferences.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void live_continue_asks_to_enable_bluetooth_then_opens_the_list() {
        TestSupport.offline(false, "1");
        // With offline data off and the adapter disabled, Continue must ask for Bluetooth first;
        // once it is enabled, the same button goes on to the list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Activity_Start activity = start();

        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, press_continue(activity).getAction());

        // The activity is not rebuilt; the second press reads the adapter's state again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("nl.valberen.pi1_scanner_e.LISTBT", press_continue(activity).getAction());
    }
}
