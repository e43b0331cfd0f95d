/*
 * Tests the six display activities as a group. The offline test checks each activity's tab titles
 * and the simulated telegram its first page shows. The live tests connect a socket through
 * TestSupport and send frames to the activity. They check that pages refresh and a partial
 * telegram is held back, and that the stop-notification flag keeps pages in place. They also check
 * that destroying an activity closes the link and stops its worker thread, that a queued frame is
 * dropped and that the watchdog vibrates. The last test checks the shared menu.
 */
package nl.valberen.p1m_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The six display activities through TabsAdapter, offline and live. */
@RunWith(RobolectricTestRunner.class)
public class Display_activitiesTest {

    /**
     * Same order as device_codes in Activity_List_BT_devices, so index 4 is BPS007, whose tabs
     * differ from the rest.
     */
    @SuppressWarnings("unchecked")
    private static final Class<? extends SherlockFragmentActivity>[] ACTIVITIES = new Class[]{
            Activity_display_data_P1M010.class, Activity_display_data_P1M009.class,
            Activity_display_data_BP1605.class, Activity_display_data_BP1607.class,
            Activity_display_data_BPS007.class, Activity_display_data_P1S003.class};

    /**
     * Row i lists the expected tab titles of ACTIVITIES[i] in bar order. The rows are compared as
     * whole lists, so order and count both matter.
     */
    private static final String[][] TABS = {
            {"Overview", "Electricity", "Gas", "Test results", "Barcodes", "Raw data", "Pictures", "E-mail"},
            {"Overview", "Electricity", "Gas", "Test results", "Raw data", "Pictures", "E-mail"},
            {"Overview", "Electricity", "Gas", "Raw data", "Pictures", "E-mail"},
            {"Overview", "Electricity", "Gas", "Raw data", "Pictures", "E-mail"},
            {"HOME", "Electricity"},
            {"Overview", "Electricity", "Gas", "Raw data", "Gadgets", "Config"}};

    @Before
    public void set_up() {
        TestSupport.reset_app_state();
    }

    private static List<String> tab_titles(SherlockFragmentActivity activity) {
        ActionBar bar = activity.getSupportActionBar();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < bar.getTabCount(); i++) titles.add(bar.getTabAt(i).getText().toString());
        return titles;
    }

    /**
     * Reads one row of the overview fragment on page 0. The asserts below expect SM628880001 in
     * row 1 and GAS0004D in row 6.
     */
    private static String overview_value(SherlockFragmentActivity activity, int row) {
        Fragment_1_overview overview = TestSupport.page(activity, 0);
        return overview.Overview_list.get(row).get_Field_value();
    }

    @Test
    public void offline_each_activity_shows_its_tabs_and_the_chosen_simulated_telegram() {
        // Telegram 2 of the simulation is chosen, and its values are checked in every activity.
        TestSupport.offline(true, "2");
        for (int i = 0; i < ACTIVITIES.length; i++) {
            SherlockFragmentActivity activity = Robolectric.buildActivity(ACTIVITIES[i]).setup().get();

            assertEquals(ACTIVITIES[i].getSimpleName(), java.util.Arrays.asList(TABS[i]), tab_titles(activity));
            if (i == 4) {
                // BPS007's HOME page on this narrow screen: the register totals of telegram 2
                Fragment_9_graph_overview_narrow home = TestSupport.page(activity, 0);
                // BPS007 has no overview page. Instead, its HOME graph's register_plus must equal
                // the sum of two register values of telegram 2.
                assertEquals(12.352 + 9.220, home.dv_ele_graph.register_plus, 1e-9);
            } else {
                assertEquals(ACTIVITIES[i].getSimpleName(), "SM628880001", overview_value(activity, 1));
                assertEquals("GAS0004D", overview_value(activity, 6));
            }
        }
    }

    @Test
    public void live_frames_refresh_the_shown_page_and_bytes_without_delimiter_do_not() throws Exception {
        TestSupport.offline(false, "1");
        TestSupport.connected_socket();
        ActivityController<Activity_display_data_P1M010> controller = Robolectric.buildActivity(Activity_display_data_P1M010.class).setup();
        final Activity_display_data_P1M010 activity = controller.get();
        // Live with no frame yet, the record is empty, so row 1 is blank.
        assertEquals("", overview_value(activity, 1));

        TestSupport.send_frame(Utils_android_pg.simulation_string(1));
        TestSupport.await(() -> overview_value(activity, 1).equals("SM628880001"));

        // A telegram whose '@' has not come yet is not parsed.
        shadowOf(Activity_List_BT_devices.mmSocket).getInputStreamFeeder().write(Utils_android_pg.simulation_string(2).getBytes("US-ASCII"));
        TestSupport.settle();
        // Test_str still holds telegram 1, showing nothing was parsed from the partial bytes.
        assertEquals(Utils_android_pg.simulation_string(1), GlobalVars.getInstance().get_Test_str());

        // An empty frame supplies just the delimiter, completing telegram 2 from the bytes already
        // written.
        TestSupport.send_frame("");
        TestSupport.await(() -> GlobalVars.getInstance().get_Test_str().equals(Utils_android_pg.simulation_string(2)));
        TestSupport.await(() -> overview_value(activity, 6).equals("GAS0004D"));
        controller.destroy();
    }

    /** With typed input on screen, frames must not rebuild the pages. */
    private void keeps_its_pages_while_notifications_are_stopped(Class<? extends SherlockFragmentActivity> kind,
            boolean keeps_record) throws Exception {
        TestSupport.offline(false, "1");
        TestSupport.connected_socket();
        ActivityController<? extends SherlockFragmentActivity> controller = Robolectric.buildActivity(kind).setup();
        final SherlockFragmentActivity activity = controller.get();
        // The page shown before the frame; assertSame below proves it was not replaced.
        Fragment_1_overview shown = TestSupport.page(activity, 0);
        GlobalVars.getInstance().set_stop_notyfication(true);

        TestSupport.send_frame(Utils_android_pg.simulation_string(1));
        TestSupport.settle();
        assertSame(shown, TestSupport.page(activity, 0));
        assertEquals("", overview_value(activity, 1));
        // keeps_record says whether the activity still stores the parsed frame in GlobalVars while
        // the page is held: P1M009 does, P1S003 does not.
        assertEquals(keeps_record, GlobalVars.getInstance().get_gSM_data_record().SM_Equipment_id.equals("SM628880001"));

        // Clearing the flag lets the next frame rebuild the page.
        GlobalVars.getInstance().set_stop_notyfication(false);
        TestSupport.send_frame(Utils_android_pg.simulation_string(1));
        TestSupport.await(() -> overview_value(activity, 1).equals("SM628880001"));
        controller.destroy();
    }

    @Test
    public void P1M009_keeps_the_record_but_not_the_page_while_notifications_are_stopped() throws Exception {
        keeps_its_pages_while_notifications_are_stopped(Activity_display_data_P1M009.class, true);
    }

    @Test
    public void P1S003_keeps_its_pages_while_notifications_are_stopped() throws Exception {
        keeps_its_pages_while_notifications_are_stopped(Activity_display_data_P1S003.class, false);
    }

    @Test
    public void ending_a_live_activity_closes_the_connection() throws Exception {
        TestSupport.offline(false, "1");
        TestSupport.connected_socket();
        ActivityController<Activity_display_data_BP1605> controller = Robolectric.buildActivity(Activity_display_data_BP1605.class).setup();
        Activity_display_data_BP1605 activity = controller.get();

        // Destroy alone must clear the static flag and close the socket that connected_socket
        // opened.
        controller.destroy();

        assertFalse(Activity_List_BT_devices.BTdevice_connected);
        assertFalse(Activity_List_BT_devices.mmSocket.isConnected());
        // The worker thread gets up to five seconds to end after the socket is closed.
        activity.workerThread.join(5000);
        assertFalse(activity.workerThread.isAlive());
    }

    @Test
    public void a_frame_still_queued_when_the_activity_ends_is_dropped() throws Exception {
        TestSupport.offline(false, "1");
        TestSupport.connected_socket();
        ActivityController<Activity_display_data_P1M010> controller = Robolectric.buildActivity(Activity_display_data_P1M010.class).setup();
        TestSupport.send_frame(Utils_android_pg.simulation_string(1));
        while (shadowOf(android.os.Looper.getMainLooper()).isIdle()) Thread.sleep(5);

        // That message must then do nothing: after idling, the record's equipment id is still
        // blank.
        controller.destroy();
        TestSupport.idle();
        assertEquals("", GlobalVars.getInstance().get_gSM_data_record().SM_Equipment_id);
    }

    @Test
    public void the_watchdog_vibrates_when_no_frame_comes() throws Exception {
        TestSupport.offline(false, "1");
        TestSupport.connected_socket();
        ActivityController<Activity_display_data_P1M009> controller = Robolectric.buildActivity(Activity_display_data_P1M009.class).setup();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        // Advances the main looper's clock by 11.2 seconds with no frame sent; by then the
        // watchdog must have asked for a 200 ms vibration.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(11200, TimeUnit.MILLISECONDS);

        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        controller.destroy();
    }

    @Test
    public void the_menu_opens_the_e_mail_preferences_and_shows_about_and_help() {
        TestSupport.offline(true, "1");
        // Offline, so no socket is needed. Every activity must offer the same three items, using
        // mi_help3 and mi_preferences_2 rather than the start screen's ids.
        for (Class<? extends SherlockFragmentActivity> kind : ACTIVITIES) {
            SherlockFragmentActivity activity = Robolectric.buildActivity(kind).setup().get();
            activity.openOptionsMenu();

            shadowOf(activity).clickMenuItem(R.id.mi_about);
            assertEquals(activity.getString(R.string.about1), ShadowToast.getTextOfLatestToast());
            shadowOf(activity).clickMenuItem(R.id.mi_help3);
            assertEquals(activity.getString(R.string.help1), ShadowToast.getTextOfLatestToast());
            shadowOf(activity).clickMenuItem(R.id.mi_preferences_2);
            assertEquals(Activity_preferences2.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
