/*
 * Robolectric tests of the data tabs: overview, electricity, gas, test results, barcodes and raw
 * data, plus the gadgets on the BPS007 home page. Most tests host one fragment through
 * TestSupport.host, which parses the given telegram into GlobalVars' shared data record before the
 * fragment reads it. Others build a whole display activity and fetch pages by their pager tag. The
 * helpers read the fragments' row lists and rebuild list rows through the adapters, so a test sees
 * the text, visibility and background colour each row would show. Short hand-written telegrams pin
 * single cases, such as a missing field or an unknown result code.
 */
package nl.valberen.p1m_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The overview, electricity, gas, test results, barcodes, raw data and gadget tabs. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    @Before
    public void set_up() {
        TestSupport.reset_app_state();
    }

    /**
     * Collects the field names of OBIS and GAS rows in order and skips rows of any other type, so
     * a test can check whether a row is present without knowing its position.
     */
    private static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<String>();
        for (Object row : rows) {
            if (row instanceof Type_class_OBIS_list_elements) names.add(((Type_class_OBIS_list_elements) row).get_Field_name());
            if (row instanceof Type_class_GAS_list_elements) names.add(((Type_class_GAS_list_elements) row).get_Field_name());
        }
        return names;
    }

    @Test
    public void the_tabs_of_P1M010_show_the_simulated_telegram() {
        TestSupport.offline(true, "1");
        Activity_display_data_P1M010 activity = Robolectric.buildActivity(Activity_display_data_P1M010.class).setup().get();
        // Selecting each tab in turn and idling makes the pager create every page; page 0 exists
        // from the start.
        for (int tab = 1; tab <= 5; tab++) {
            activity.getSupportActionBar().setSelectedNavigationItem(tab);
            TestSupport.idle();
        }

        Fragment_1_overview overview = TestSupport.page(activity, 0);
        // The simulation notice shows because offline data is on.
        assertEquals(View.VISIBLE, overview.tv_simulation.getVisibility());
        Fragment_2_electricity electricity = TestSupport.page(activity, 1);
        assertEquals("12.340", electricity.Electricity_list.get(1).get_Field_value());
        assertEquals("kWh", electricity.Electricity_list.get(1).get_Field_units());
        Fragment_3_gas gas = TestSupport.page(activity, 2);
        assertEquals("GAS0001A", gas.Gas_list.get(0).get_Field_value());
        assertEquals("11.650", gas.Gas_list.get(1).get_Field_value());
        Fragment_4_test_results tests = TestSupport.page(activity, 3);
        assertEquals(10, tests.Test_case_ListView.getAdapter().getCount());
        Fragment_5_barcodes barcodes = TestSupport.page(activity, 4);
        ListView barcode_rows = barcodes.BarcodeListView;
        // Telegram 1 carries four barcodes; getView with a null convert view builds a fresh row
        // for the fourth.
        assertEquals(4, barcode_rows.getAdapter().getCount());
        View row = barcode_rows.getAdapter().getView(3, null, barcode_rows);
        assertEquals("Barcode 4", ((TextView) row.findViewById(R.id.it_BARCODE_name)).getText().toString());
        assertEquals("BAR44444", ((TextView) row.findViewById(R.id.it_BARCODE_value)).getText().toString());
        Fragment_6_raw_data raw = TestSupport.page(activity, 5);
        // The raw page shows the record's Pure_P1 text exactly as it is.
        assertEquals(GlobalVars.getInstance().get_gSM_data_record().Pure_P1, raw.tv1.getText().toString());
    }

    @Test
    public void electricity_rows_follow_the_version_and_hide_absent_values() {
        // The row set depends on the telegram's version: telegram 2 without offline data gives
        // per-phase power and the text message, but no voltage or power failure rows, and the
        // simulation notice is gone.
        Fragment_2_electricity dsmr4 = TestSupport.host(Fragment_2_electricity.class, Utils_android_pg.simulation_string(2), false);
        List<String> rows = names(dsmr4.Electricity_list);
        assertTrue(rows.contains("Active power P+ L2"));
        assertFalse(rows.contains("Voltage L1"));
        assertFalse(rows.contains("Power failures in any phase"));
        assertTrue(rows.contains("Text message"));
        assertEquals(View.GONE, dsmr4.tv_simulation.getVisibility());

        // The ESMR_5 telegram from sm_data_parserTest adds voltage, current and failure rows,
        // while rows whose values it lacks are dropped instead of shown empty.
        Fragment_2_electricity esmr5 = TestSupport.host(Fragment_2_electricity.class, sm_data_parserTest.ESMR_5, true);
        rows = names(esmr5.Electricity_list);
        assertTrue(rows.contains("Voltage L3"));
        assertTrue(rows.contains("Current L1"));
        assertTrue(rows.contains("Power failures in any phase"));
        // absent: the power returned and the text message
        assertFalse(rows.contains("Actual power returned (P-)"));
        assertFalse(rows.contains("Text message"));
        assertEquals(View.VISIBLE, esmr5.tv_simulation.getVisibility());

        Fragment_2_electricity dsmr22 = TestSupport.host(Fragment_2_electricity.class,
                Utils_android_pg.simulation_string(100).replace("!", "1-0:31.7.0(003*A)\r\n!"), true);
        assertFalse(names(dsmr22.Electricity_list).contains("Current L1"));
    }

    @Test
    public void overview_and_gas_hide_what_the_telegram_lacks_and_name_what_is_not_found() {
        Fragment_1_overview overview = TestSupport.host(Fragment_1_overview.class,
                "<GASNUM>0</GASNUM>0-0:96.1.1(41)\r\n", true);
        List<String> rows = names(overview.Overview_list);
        assertFalse(rows.contains("Telegram time stamp"));
        assertTrue(rows.contains("Gas meters found"));
        assertEquals("A", overview.Overview_list.get(1).get_Field_value());
        assertEquals("not found", overview.Overview_list.get(4).get_Field_value());

        Fragment_3_gas gas = TestSupport.host(Fragment_3_gas.class,
                "1-3:0.2.8(40)\r\n0-3:24.2.1(161130235530W)(000013.55*m3)\r\n", true);
        assertEquals(3, gas.Gas_list.size());
        assertEquals("Gas meter ID (3)", gas.Gas_list.get(0).get_Field_name());
        assertEquals("Not found", gas.Gas_list.get(0).get_Field_value());
        assertEquals("30-11-2016  23:55:30  (W)", gas.Gas_list.get(2).get_Field_value());
    }

    /**
     * Builds a fresh row through the adapter with no view to reuse, so earlier calls cannot leak
     * state into it.
     */
    private static View test_row(Fragment_4_test_results tab, int position) {
        return tab.Test_case_ListView.getAdapter().getView(position, null, tab.Test_case_ListView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The cast holds only while that view's background is a ColorDrawable.
     */
    private static int background(View row, int id) {
        return ((ColorDrawable) row.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void test_results_combine_TC2_and_TC3_and_colour_each_result() {
        Fragment_4_test_results tab = TestSupport.host(Fragment_4_test_results.class, Utils_android_pg.simulation_string(1), true);

        // Row positions: 0 is the protocol version, 1 TC4, 2 the joint TC2 and TC3 result, 4 TC3's
        // subtest row, 7 TC6.
        View tc4 = test_row(tab, 1);
        assertEquals("PASSED", text(tc4, R.id.it_Tets_result));
        assertEquals(0xFF53A205, background(tc4, R.id.it_Tets_result));
        View tc23 = test_row(tab, 2);
        // TC2 and TC3 differ in telegram 1, so the joint row shows PARTLY in its own colour.
        assertEquals("PARTLY", text(tc23, R.id.it_Tets_result));
        assertEquals(0xFFFFD700, background(tc23, R.id.it_Tets_result));
        View tc3 = test_row(tab, 4);
        assertEquals("FAILED", text(tc3, R.id.it_Subtest_result));
        assertEquals(0xFF330014, background(tc3, R.id.it_Subtest_result));
        assertEquals("150 mA", text(tc3, R.id.it_Test_current));
        View tc6 = test_row(tab, 7);
        assertEquals(0xFF8B0000, background(tc6, R.id.it_Tets_result));

        // With both TC2R and TC3R at 2 the joint row reads FAILED, and DSMRP code 3 puts ESMR 5.0
        // on row 0.
        tab = TestSupport.host(Fragment_4_test_results.class, "<TC2R>2</TC2R><TC3R>2</TC3R><DSMRP>3</DSMRP>", true);
        assertEquals("ESMR 5.0", text(test_row(tab, 0), R.id.it_Tets_result));
        assertEquals("FAILED", text(test_row(tab, 2), R.id.it_Tets_result));
        // absent TC1: no voltage, and the unknown-result text
        assertEquals(" ", text(test_row(tab, 5), R.id.it_Test_voltage));
        tab = TestSupport.host(Fragment_4_test_results.class, "<TC2R>1</TC2R><TC3R>0</TC3R>", true);
        // The codes 1 and 0 together make the joint row read "unknown".
        assertEquals("unknown", text(test_row(tab, 2), R.id.it_Tets_result));
        // an unknown TC3 hides its readings; the list view then reuses that row for TC2's
        View recycled = test_row(tab, 4);
        assertEquals(View.GONE, recycled.findViewById(R.id.it_Test_voltage).getVisibility());
        // The adapter gets used rows passed back in, so it has to set visibility on every getView;
        // here TC2's row at position 3 makes visible again the voltage field that TC3 hid.
        tab.Test_case_ListView.getAdapter().getView(3, recycled, tab.Test_case_ListView);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.it_Test_voltage).getVisibility());
        // TC2 without its readings shows none
        tab = TestSupport.host(Fragment_4_test_results.class, "<TC3R>1</TC3R>", true);
        assertEquals(" ", text(test_row(tab, 3), R.id.it_Test_voltage));
        // Without TC2R the joint row shows N/A.
        assertEquals("N/A", text(test_row(tab, 2), R.id.it_Tets_result));
    }

    /**
     * Clicks a freshly built row and returns the message of the newest alert dialog, the one the
     * click is expected to open.
     */
    private static String tap(Fragment_4_test_results tab, int position) {
        ListView rows = tab.Test_case_ListView;
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void a_tap_on_a_test_result_opens_the_info_chosen_by_its_code() {
        // Info codes for TC4, TC2 and TC8, with both results at 2, pick the texts checked below.
        Fragment_4_test_results tab = TestSupport.host(Fragment_4_test_results.class,
                "<TC4I>2</TC4I><TC2R>2</TC2R><TC3R>2</TC3R><TC2I>3</TC2I><TC8I>10</TC8I>", true);

        assertEquals(tab.getString(R.string.str_dsmr_prifile), tap(tab, 0));
        assertEquals(tab.getString(R.string.str_tc4_2), tap(tab, 1));
        assertEquals(tab.getString(R.string.str_failed_see_below), tap(tab, 2));
        // Texts made of two strings join them with CR LF.
        assertEquals(tab.getString(R.string.srt_tc2_3_1) + "\r\n" + tab.getString(R.string.srt_tc2_3_2), tap(tab, 3));
        // TC3 has no info code here, so it shows the no-info text.
        assertEquals(tab.getString(R.string.str_noinfo), tap(tab, 4));
        // Row 9 puts the str_na_for_DSMR22 text before the text for TC8 code 10.
        assertEquals(tab.getString(R.string.str_na_for_DSMR22) + "\r\n" + tab.getString(R.string.str_tc8_10), tap(tab, 9));
        // The dialog from the last tap carries the str_addinfo title.
        assertEquals(tab.getString(R.string.str_addinfo),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** BPS007's HOME page: every gadget sized to the screen, drawn, the circle graph with the totals, the telegram's temperature. */
    private static void home_page_shows_the_register_totals(int gadgets_per_row) {
        // Simulated telegram 1 feeds the home page, so its register totals and temperature are
        // fixed.
        TestSupport.offline(true, "1");
        Activity_display_data_BPS007 activity = Robolectric.buildActivity(Activity_display_data_BPS007.class).setup().get();
        android.support.v4.app.Fragment home = TestSupport.page(activity, 0);
        Draw_circle_graph circle = (Draw_circle_graph) home.getView().findViewById(R.id.iv_ele_graph);

        // Each total adds two registers, 12.34 + 9.22 for plus and 11.341 + 19.123 for minus; they
        // are doubles, so they are compared within 1e-9.
        assertEquals(12.34 + 9.22, circle.register_plus, 1e-9);
        assertEquals(11.341 + 19.123, circle.register_minus, 1e-9);
        // A gadget's layout width is the screen width divided by the gadgets per row, so on the
        // wide screen two gadgets share it.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels / gadgets_per_row;
        for (int id : new int[]{R.id.iv_energy1, R.id.iv_ele_graph, R.id.iv_prognose1, R.id.iv_today1, R.id.iv_week1, R.id.iv_temp1}) {
            View gadget = home.getView().findViewById(id);
            assertEquals(width, gadget.getLayoutParams().width);
            // Drawing onto a bitmap of that width, with a height of 0.806 times it, runs each
            // gadget's drawing code; the test fails if any of them throws.
            gadget.draw(new Canvas(Bitmap.createBitmap(width, (int) (width * 0.806), Bitmap.Config.ARGB_8888)));
        }
        // The temperature gadget holds the value parsed from the telegram.
        assertEquals(23.6, ((Draw_temperature) home.getView().findViewById(R.id.iv_temp1)).temperature, 1e-9);
    }

    @Test
    public void the_narrow_home_page_shows_the_register_totals() {
        // On the default screen the page puts one gadget per row.
        home_page_shows_the_register_totals(1);
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp-xhdpi")
    public void the_wide_home_page_shows_the_register_totals() {
        home_page_shows_the_register_totals(2);
    }
}
