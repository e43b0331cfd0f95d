package nl.valberen.p1m_monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The parser, sm_data_parser.parse_data2: telegram text in, record out. */
@RunWith(RobolectricTestRunner.class)
public class sm_data_parserTest {

    static final String ESMR_5 = "/ISk5\u0002MT382-1000\r\n"
            + "\r\n"
            + "1-3:0.2.8(50)\r\n"
            + "0-0:1.0.0(170108161107W)\r\n"
            + "0-0:96.1.1(4B384547303034303436333935353037)\r\n"
            + "1-0:1.8.1(000004.426*kWh)\r\n"
            + "1-0:1.7.0(00.193*kW)\r\n"
            + "0-0:96.7.21(00004)\r\n"
            + "0-0:96.7.9(00002)\r\n"
            + "1-0:32.7.0(229.0*V)\r\n"
            + "1-0:52.7.0(231.5*V)\r\n"
            + "1-0:72.7.0(230.2*V)\r\n"
            + "1-0:31.7.0(003*A)\r\n"
            + "1-0:51.7.0(001*A)\r\n"
            + "1-0:71.7.0(000*A)\r\n"
            + "0-1:24.1.0(003)\r\n"
            + "0-1:96.1.0(3232323241424344313233343536373839)\r\n"
            + "0-1:24.2.1(170108160000W)(00001.290*m3)\r\n"
            + "!6F4A\r\n";

    private final Locale locale = Locale.getDefault();

    @After
    public void restore_locale() {
        Locale.setDefault(locale);
    }

    @Test
    public void simulated_telegram_1_gives_its_registers_gas_meter_tests_and_barcodes() {
        sm_data_parser.SM_data_record r = sm_data_parser.parse_data2(Utils_android_pg.simulation_string(1));

        assertEquals("4.0", r.P1_output_version);
        assertEquals("SM628880001", r.SM_Equipment_id);
        assertEquals("2016-11-30  20:05:30 (W)", r.P1_message_time_stamp);
        assertEquals(12.340, r.Ele_delivered_to_client_t1, 1e-9);
        assertEquals("kWh", r.Ele_delivered_to_client_t1_units);
        assertEquals(19.123, r.Ele_delivered_by_client_t2, 1e-9);
        assertEquals(0.180, r.Actual_Ele_power_to_client, 1e-9);
        assertEquals(1, r.Electricity_tariff_indicator);
        assertEquals("Lorem ipsum\r\n", r.Text_message_long);
        assertEquals("GAS0001A", r.Gas_1_ID);
        assertEquals(11.65, r.Gas_1_register, 1e-9);
        assertEquals("m3", r.Gas_1_units);
        assertEquals("30-11-2016  20:05:30  (W)", r.Gas_1_timestamp);
        assertEquals(-1.0, r.Gas_2_register, 0);
        assertEquals(1, r.TC1_result);
        assertEquals(5.14, r.TC1_voltage, 1e-9);
        assertEquals(100.0, r.TC2_current, 0);
        assertEquals(2, r.TC3_result);
        assertEquals(3, r.TC5_result);
        assertEquals(23.6, r.Temperature, 1e-9);
        assertEquals("BAR44444", r.Barcode4);
        assertTrue(r.Pure_P1.startsWith("/Valberen-P1M-010 Full SIM-1.0\r\n"));
        assertTrue(r.Pure_P1.endsWith("!EB60\r\n"));
    }

    @Test
    public void simulated_telegram_2_gives_four_gas_meters_and_the_power_per_phase() {
        sm_data_parser.SM_data_record r = sm_data_parser.parse_data2(Utils_android_pg.simulation_string(2));

        assertEquals("GAS0004D", r.Gas_4_ID);
        assertEquals(14.85, r.Gas_4_register, 1e-9);
        assertEquals(0.390, r.Actual_ELE_delivered_L2, 1e-9);
        assertEquals(0.250, r.Actual_ELE_produced_L1, 1e-9);
        assertEquals(0.260, r.Actual_ELE_produced_L3, 1e-9);
        assertEquals(0.120, r.Actual_Ele_power_by_client, 1e-9);
    }

    @Test
    public void a_DSMR_2_2_telegram_has_its_gas_in_the_seven_bracket_layout() {
        sm_data_parser.SM_data_record r = sm_data_parser.parse_data2(Utils_android_pg.simulation_string(100));

        assertEquals("2.2", r.P1_output_version);
        assertEquals("ISk", r.SM_Id1);
        assertEquals("\u0002ME382-1003", r.SM_Id2);
        assertEquals("KA6P003085629109", r.SM_Equipment_id);
        assertEquals(2.136, r.Ele_delivered_to_client_t1, 1e-9);
        assertEquals(2, r.Electricity_tariff_indicator);
        assertEquals(999.0, r.Actual_Ele_threshold, 0);
        assertEquals("1", r.Electricity_Switch_position);
        assertEquals("Not found", r.Text_message_long);
        assertEquals("28009001022061810", r.Gas_1_ID);
        assertEquals(0.0, r.Gas_1_register, 0);
        assertEquals("m3", r.Gas_1_units);
        assertEquals("09-12-2011  18:00:00  (W)", r.Gas_1_timestamp);
    }

    @Test
    public void an_ESMR_5_0_telegram_gives_the_voltages_currents_and_power_failures() {
        sm_data_parser.SM_data_record r = sm_data_parser.parse_data2(ESMR_5);

        assertEquals("5.0", r.P1_output_version);
        assertEquals(229.0, r.Voltage_L1, 1e-9);
        assertEquals(231.5, r.Voltage_L2, 1e-9);
        assertEquals(230.2, r.Voltage_L3, 1e-9);
        assertEquals(3.0, r.Current_L1, 0);
        assertEquals(0.0, r.Current_L3, 0);
        assertEquals(4, r.Number_of_power_failures_in_any_phase);
        assertEquals(2, r.Number_of_long_power_failures_in_any_phase);
        assertEquals("2222ABCD123456789", r.Gas_1_ID);
        assertEquals(1.29, r.Gas_1_register, 1e-9);
        assertEquals("08-01-2017  16:00:00  (W)", r.Gas_1_timestamp);
    }

    @Test
    public void absent_fields_get_their_defaults() {
        sm_data_parser.SM_data_record r = sm_data_parser.parse_data2("/XYZ5 no data\r\n\r\n1-0:1.7.0(1*kW)\r\n!\r\n");

        assertEquals("2.2", r.P1_output_version);
        assertEquals("Not found", r.SM_Equipment_id);
        assertEquals("Not found", r.P1_message_time_stamp);
        assertEquals("Not found", r.Text_message_long);
        assertEquals("Not found", r.Gas_1_ID);
        assertEquals(-1.0, r.Gas_1_register, 0);
        assertEquals(-1.0, r.Ele_delivered_to_client_t1, 0);
        // fewer than three characters before the '*'
        assertEquals(-1.0, r.Actual_Ele_power_to_client, 0);
        assertEquals(-1, r.Electricity_tariff_indicator);
        assertEquals(-1, r.Number_of_power_failures_in_any_phase);
        assertEquals(-1, r.TC1_result);
        assertEquals(-1, r.Number_of_G_meters_found);
        assertEquals(-1.0, r.Temperature, 0);
        assertEquals(-1.0, r.Voltage_L1, 0);
        assertEquals("", r.Barcode1);
        assertEquals("0000", r.CRC_found);
        assertEquals("-", r.Pure_P1);
    }

    @Test
    public void in_Dutch_the_time_stamp_is_day_first_and_the_version_keeps_its_point() {
        Locale.setDefault(new Locale("nl", "NL"));

        sm_data_parser.SM_data_record r = sm_data_parser.parse_data2(Utils_android_pg.simulation_string(1));

        assertEquals("30-11-2016  20:05:30 (W)", r.P1_message_time_stamp);
        assertEquals("4.0", r.P1_output_version);
        // the version still picks the DSMR 4 gas layout
        assertEquals(11.65, r.Gas_1_register, 1e-9);
    }

    @Test
    public void the_test_results_CRCs_and_info_codes_come_from_their_tags() {
        sm_data_parser.SM_data_record r = sm_data_parser.parse_data2(
                "<GASNUM>2</GASNUM><DSMRP>3</DSMRP><TC2I>4</TC2I><CRCS>1A2B 3C4D</CRCS><PHNUM>3</PHNUM>");

        assertEquals(2, r.Number_of_G_meters_found);
        assertEquals(3, r.Chosen_DSMR_profile);
        assertEquals(4, r.TC2_info);
        assertEquals(3, r.Number_of_phases_found);
        assertEquals("1A2B", r.CRC_found);
        assertEquals("3C4D", r.CRC_calculated);
    }
}
