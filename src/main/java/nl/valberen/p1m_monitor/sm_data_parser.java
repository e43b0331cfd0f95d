/*
 * Turns one smart-meter P1 telegram, which may also carry extra XML-style tags, into a single
 * SM_data_record. parse_data2 is the only public method. It searches the whole input string for
 * each OBIS code or tag and hands the match to a small private helper that slices out the
 * bracketed value. It collects every result in a local and then passes them all, in one positional
 * constructor call, to SM_data_record. The helpers keep no state, so each item is looked up on its
 * own. The one exception is the gas readings, whose parser is chosen by the P1 output version read
 * earlier. Anything missing falls back to a sentinel such as "Not found", "" or -1.
 */
package nl.valberen.p1m_monitor;

import android.util.Log;

import java.util.Locale;

/**
 * Holds only static helpers and nested value types, so parse_data2 can be called from any thread
 * without setup or instance state.
 */
public class sm_data_parser{

    /**
     * Tag for most log lines here; the electricity and gas values are logged under the literal
     * "PARSER" instead.
     */
    private static final String TAG = "sm_data_parser";
    /**
     * Gates almost every Log.d and Log.e call; when false, caught number format errors leave their
     * default values with no trace in the log.
     */
    private static final boolean D = true;

    /**
     * Carries one gas meter reading out of parse_gas_obis or parse_gas_obis_DSMR2 back to
     * parse_data2, which copies the three parts into separate locals.
     */
    public static class gas_value_record
    {
        /**
         * Readable time built from the bracketed meter time, day first, with the summer/winter
         * letter in parentheses; "" when the reading was not matched.
         */
        String time_out;
        /**
         * -1 when the OBIS code is absent, the brackets fail the width checks, or the number does
         * not parse.
         */
        double value_out;
        /**
         * The unit text from the telegram, taken as is, or "" when no reading was matched.
         */
        String units_out;

        public gas_value_record(String t_in, double v_in, String u_in)
        {
            time_out = t_in;
            value_out  = v_in;
            units_out = u_in;
        }
    }
    /**
     * Result type of parse_obis_value_with_units: the number before the '*' and the unit text
     * after it.
     */
    public static class value_record
    {
        /**
         * -1 when the code is missing, the bracket is malformed, or the text before '*' is not a
         * number.
         */
        double value_out;
        String units_out;

        public value_record(double v_in, String u_in)
        {
            value_out  = v_in;
            units_out = u_in;
        }
    }

    /**
     * Flat, public-field snapshot of one telegram as built by parse_data2; every field is set
     * once, through the constructor, and nothing here recomputes or validates them.
     */
    public static class SM_data_record
    {
        /** Komen als devices geen gas aangesloten hebben. Gas_1_register -> -1.0 **/
        public String SM_Id1;
        /**
         * The header text from the fifth character after '/' up to the first blank line, or "---"
         * when that range does not exist.
         */
        public String SM_Id2;
        public String SM_Equipment_id;
        /**
         * Version as a one-decimal string with a dot, such as "4.2"; "2.2" when the telegram has
         * no 1-3:0.2.8 line, which also makes parse_data2 use the older gas format.
         */
        public String P1_output_version;
        /**
         * Locale-dependent display text (day first for Dutch, year first otherwise) ending in the
         * DST letter in parentheses, or "Not found".
         */
        public String P1_message_time_stamp;
        /**
         * Energy registers come from parse_obis_value_with_units, so an absent code gives -1
         * rather than 0.
         */
        public double Ele_delivered_to_client_t1;
        public String Ele_delivered_to_client_t1_units;
        public double Ele_delivered_to_client_t2;
        public String Ele_delivered_to_client_t2_units;
        public double Ele_delivered_by_client_t1;
        public String Ele_delivered_by_client_t1_units;
        public double Ele_delivered_by_client_t2;
        public String Ele_delivered_by_client_t2_units;
        /**
         * Instantaneous power values; same -1 rule when the OBIS code is missing or malformed.
         */
        public double Actual_Ele_power_to_client;
        public String Actual_Ele_power_to_client_units;
        public double Actual_Ele_power_by_client;
        public String Actual_Ele_power_by_client_units;

        public String MBUS_gas_channel;
        /**
         * Formatted by the gas parser as "dd-MM-20yy  hh:mm:ss  (X)", where X is the DST letter;
         * "" when no gas reading was found.
         */
        public String Gas_1_timestamp;
        public double Gas_1_register;
        public int    Gas_1_valve_state;
        public String Gas_1_units;
        public String Gas_1_ID;


        public String Gas_2_ID;
        public double Gas_2_register;
        public String Gas_2_timestamp;
        public String Gas_2_units;

        public String Gas_3_ID;
        public double Gas_3_register;
        public String Gas_3_timestamp;
        public String Gas_3_units;

        public String Gas_4_ID;
        public double Gas_4_register;
        public String Gas_4_timestamp;
        public String Gas_4_units;

        public String Text_message_long;
        /**
         * -1 when 0-0:96.14.0 is absent; otherwise the integer inside its bracket.
         */
        public int Electricity_tariff_indicator;
        /**
         * Read from 0-0:17.0.0 with its unit; -1 and "" when absent.
         */
        public double Actual_Ele_threshold;
        public String Actual_Ele_threshold_units;
        /**
         * The raw text inside the 0-0:96.3.10 bracket, not converted to a number, or "Not found".
         */
        public String Electricity_Switch_position;

        /**
         * Text decoded from the hex digits after 5-0:0.0.0 (and 8-0:0.0.0 for water), "read error"
         * when no ')' follows, or "Not found".
         */
        public String Heat_equipment_identifier;
        public String Water_equipment_identifier;

        /**
         * Both failure counts are -1 when their OBIS code is not found.
         */
        public int Number_of_power_failures_in_any_phase;
        public int Number_of_long_power_failures_in_any_phase;


        /**
         * Bodies of the <B1>..<B4> tags, or "" when a tag pair is missing.
         */
        public String Barcode1;
        public String Barcode2;
        public String Barcode3;
        public String Barcode4;

        /**
         * Test result, info, gas count, phase count and profile integers are -1 when their XML tag
         * is absent.
         */
        public int TC1_result;
        public double TC1_voltage;

        public int TC2_result;
        public double TC2_current;
        public double TC2_voltage;

        public int TC3_result;
        public double TC3_current;
        public double TC3_voltage;

        public int TC4_result;

        public int TC5_result;

        public int TC6_result;

        public int TC7_result;

        public int TC8_result;

        /**
         * Per-phase power, current and voltage values are each -1 when their OBIS code is missing.
         */
        public double Actual_ELE_delivered_L1;
        public double Actual_ELE_delivered_L2;
        public double Actual_ELE_delivered_L3;
        public double Actual_ELE_produced_L1;
        public double Actual_ELE_produced_L2;
        public double Actual_ELE_produced_L3;

        public int TC1_info;
        public int TC2_info;
        public int TC3_info;
        public int TC4_info;
        public int TC5_info;
        public int TC6_info;
        public int TC7_info;
        public int TC8_info;
        public int Number_of_G_meters_found;

        /**
         * Four characters each; both stay "0000" unless the CRCS tag body has at least nine
         * characters.
         */
        public String    CRC_found;
        public String	CRC_calculated;
        public int		Number_of_phases_found;
        public double    Current_L1;
        public double    Current_L2;
        public double    Current_L3;
        public double	Voltage_L1;
        public double    Voltage_L2;
        public double    Voltage_L3;
        public int       Chosen_DSMR_profile;
        /**
         * -1.0 when the TEMP tag is absent.
         */
        public double    Temperature;
        /**
         * The text between the RAWDATA tags, minus two leading characters, or "-" when the tags
         * are missing or out of order.
         */
        public String Pure_P1;


        /**
         * Takes every field by position. Many neighbouring parameters share a type, so a swapped
         * argument in parse_data2's call still compiles. Note the Gas_2..4 order (ID, register,
         * timestamp, units) differs from Gas_1 (timestamp, register, valve state, units, ID), and
         * TC2 and TC3 take current before voltage.
         */
        public SM_data_record(String SM_Id1,
                              String SM_Id2,
                              String SM_Equipment_id,
                              String P1_output_version,
                              String P1_message_time_stamp,
                              double Ele_delivered_to_client_t1,
                              String Ele_delivered_to_client_t1_units,
                              double Ele_delivered_to_client_t2,
                              String Ele_delivered_to_client_t2_units,
                              double Ele_delivered_by_client_t1,
                              String Ele_delivered_by_client_t1_units,
                              double Ele_delivered_by_client_t2,
                              String Ele_delivered_by_client_t2_units,
                              double Actual_Ele_power_to_client,
                              String Actual_Ele_power_to_client_units,
                              double Actual_Ele_power_by_client,
                              String Actual_Ele_power_by_client_units,
                              String MBUS_gas_channel,
                              String Gas_1_timestamp,
                              double Gas_1_register,
                              int Gas_1_valve_state,
                              String Gas_1_units,
                              String Gas_1_ID,
                              String Gas_2_ID,
                              double Gas_2_register,
                              String Gas_2_timestamp,
                              String Gas_2_units,
                              String Gas_3_ID,
                              double Gas_3_register,
                              String Gas_3_timestamp,
                              String Gas_3_units,

                              String Gas_4_ID,
                              double Gas_4_register,
                              String Gas_4_timestamp,
                              String Gas_4_units,

                              String Text_message_long,
                              int Electricity_tariff_indicator,
                              double Actual_Ele_threshold,
                              String Actual_Ele_threshold_units,
                              String Electricity_Switch_position,
                              String Heat_equipment_identifier,
                              String Water_equipment_identifier,
                              int Number_of_power_failures_in_any_phase,
                              int Number_of_long_power_failures_in_any_phase,

                              String Barcode1,
                              String Barcode2,
                              String Barcode3,
                              String Barcode4,
                              int TC1_result,
                              double TC1_voltage,
                              int TC2_result,
                              double TC2_current,
                              double TC2_voltage,
                              int TC3_result,
                              double TC3_current,
                              double TC3_voltage,
                              int TC4_result,
                              int TC5_result,
                              int TC6_result,
                              int TC7_result,
                              int TC8_result,
                              double Actual_ELE_delivered_L1,
                              double Actual_ELE_delivered_L2,
                              double Actual_ELE_delivered_L3,
                              double Actual_ELE_produced_L1,
                              double Actual_ELE_produced_L2,
                              double Actual_ELE_produced_L3,
                              int TC1_info,
                              int TC2_info,
                              int TC3_info,
                              int TC4_info,
                              int TC5_info,
                              int TC6_info,
                              int TC7_info,
                              int TC8_info,
                              int Number_of_G_meters_found,

                              String    CRC_found,
                              String	CRC_calculated,
                              int		Number_of_phases_found,
                              double    Current_L1,
                              double    Current_L2,
                              double    Current_L3,
                              double	Voltage_L1,
                              double    Voltage_L2,
                              double    Voltage_L3,
                              int		Chosen_DSMR_profile,
                              double    Temperature,
                              String Pure_P1
                             )
        {
            this.SM_Id1 = SM_Id1;
            this.SM_Id2 = SM_Id2;
            this.SM_Equipment_id = SM_Equipment_id;
            this.P1_output_version = P1_output_version;
            this.P1_message_time_stamp = P1_message_time_stamp;
            this.Ele_delivered_to_client_t1 = Ele_delivered_to_client_t1;
            this.Ele_delivered_to_client_t1_units = Ele_delivered_to_client_t1_units;
            this.Ele_delivered_to_client_t2 = Ele_delivered_to_client_t2;
            this.Ele_delivered_to_client_t2_units = Ele_delivered_to_client_t2_units;
            this.Ele_delivered_by_client_t1 = Ele_delivered_by_client_t1;
            this.Ele_delivered_by_client_t1_units = Ele_delivered_by_client_t1_units;
            this.Ele_delivered_by_client_t2 = Ele_delivered_by_client_t2;
            this.Ele_delivered_by_client_t2_units = Ele_delivered_by_client_t2_units;
            this.Actual_Ele_power_to_client = Actual_Ele_power_to_client;
            this.Actual_Ele_power_to_client_units = Actual_Ele_power_to_client_units;
            this.Actual_Ele_power_by_client = Actual_Ele_power_by_client;
            this.Actual_Ele_power_by_client_units = Actual_Ele_power_by_client_units;

            // Gas_1 has valve state and channel fields that the other three gas slots lack.
            this.MBUS_gas_channel = MBUS_gas_channel;
            this.Gas_1_timestamp = Gas_1_timestamp;
            this.Gas_1_register = Gas_1_register;
            this.Gas_1_valve_state = Gas_1_valve_state;
            this.Gas_1_units = Gas_1_units;
            this.Gas_1_ID = Gas_1_ID;

            this.Gas_2_ID = Gas_2_ID;
            this.Gas_2_register = Gas_2_register;
            this.Gas_2_timestamp = Gas_2_timestamp;
            this.Gas_2_units = Gas_2_units;

            this.Gas_3_ID = Gas_3_ID;
            this.Gas_3_register = Gas_3_register;
            this.Gas_3_timestamp = Gas_3_timestamp;
            this.Gas_3_units = Gas_3_units;

            this.Gas_4_ID = Gas_4_ID;
            this.Gas_4_register = Gas_4_register;
            this.Gas_4_timestamp = Gas_4_timestamp;
            this.Gas_4_units = Gas_4_units;

            this.Text_message_long = Text_message_long;
            this.Electricity_tariff_indicator = Electricity_tariff_indicator;
            this.Actual_Ele_threshold = Actual_Ele_threshold;
            this.Actual_Ele_threshold_units = Actual_Ele_threshold_units;
            this.Electricity_Switch_position = Electricity_Switch_position;

            this.Heat_equipment_identifier = Heat_equipment_identifier;
            this.Water_equipment_identifier = Water_equipment_identifier;

            this.Number_of_power_failures_in_any_phase = Number_of_power_failures_in_any_phase;
            this.Number_of_long_power_failures_in_any_phase = Number_of_long_power_failures_in_any_phase;

            this.Barcode1 = Barcode1;
            this.Barcode2 = Barcode2;
            this.Barcode3 = Barcode3;
            this.Barcode4 = Barcode4;
            this.TC1_result = TC1_result;
            this.TC1_voltage = TC1_voltage;
            this.TC2_result = TC2_result;
            this.TC2_current = TC2_current;
            this.TC2_voltage = TC2_voltage;
            this.TC3_result = TC3_result;
            this.TC3_current = TC3_current;
            this.TC3_voltage = TC3_voltage;
            this.TC4_result = TC4_result;
            this.TC5_result = TC5_result;
            this.TC6_result = TC6_result;
            this.TC7_result = TC7_result;
            this.TC8_result = TC8_result;
            this.Actual_ELE_delivered_L1 = Actual_ELE_delivered_L1;
            this.Actual_ELE_delivered_L2 = Actual_ELE_delivered_L2;
            this.Actual_ELE_delivered_L3 = Actual_ELE_delivered_L3;
            this.Actual_ELE_produced_L1 = Actual_ELE_produced_L1;
            this.Actual_ELE_produced_L2 = Actual_ELE_produced_L2;
            this.Actual_ELE_produced_L3 = Actual_ELE_produced_L3;
            this.TC1_info = TC1_info;
            this.TC2_info = TC2_info;
            this.TC3_info = TC3_info;
            this.TC4_info = TC4_info;
            this.TC5_info = TC5_info;
            this.TC6_info = TC6_info;
            this.TC7_info = TC7_info;
            this.TC8_info = TC8_info;

            this.Number_of_G_meters_found = Number_of_G_meters_found;
            this.CRC_found = CRC_found;
            this.CRC_calculated = CRC_calculated;
            this.Number_of_phases_found = Number_of_phases_found;
            this.Current_L1 = Current_L1;
            this.Current_L2 = Current_L2;
            this.Current_L3 = Current_L3;
            this.Voltage_L1 = Voltage_L1;
            this.Voltage_L2 = Voltage_L2;
            this.Voltage_L3 = Voltage_L3;
            this.Chosen_DSMR_profile = Chosen_DSMR_profile;
            this.Temperature = Temperature;
            this.Pure_P1 = Pure_P1;
        }

    }

    /**
     * Reads seven consecutive bracket groups in order: time, value and unit for a first reading,
     * the same three for a second, then one more time. Each search starts at the previous ')', so
     * the groups must appear in that order.
     */
    private static String [] parse_GAS_values_2_lines (String input)
    {
        int be;
        int en;
        int index;
        index = 0;

        String time_1 = "";
        String value_1 = "";
        String unit_1 = "";
        String time_2 = "";
        String value_2 = "";
        String unit_2 = "";
        String time_3 = "";

        /** 1.line */
        be = input.indexOf("(", index);
        // The first close search starts at the '(' itself while later ones start one past it; both
        // skip that '(' since it cannot be a ')'.
        en = input.indexOf(")", be);
        // A group is filled only when a ')' is found beyond the '(' just located; otherwise its
        // slot stays "".
        if(en>be)
        {
            time_1 = input.substring(be+1, en);
        }
        // Carrying the last ')' position forward is what keeps each group from re-reading an
        // earlier one.
        index = en;
        be = input.indexOf("(", index);
        en = input.indexOf(")", be+1);
        if(en>be)
        {
            value_1 = input.substring(be+1, en);
        }
        index = en;
        be = input.indexOf("(", index);
        en = input.indexOf(")", be+1);
        if(en>be)
        {
            unit_1 = input.substring(be+1, en);
        }
        /** 2.line */
        index = en;
        be = input.indexOf("(", index);
        en = input.indexOf(")", be+1);
        if(en>be)
        {
            time_2 = input.substring(be+1, en);
        }
        index = en;
        be = input.indexOf("(", index);
        en = input.indexOf(")", be+1);
        if(en>be)
        {
            value_2 = input.substring(be+1, en);
        }
        index = en;
        be = input.indexOf("(", index);
        en = input.indexOf(")", be+1);
        if(en>be)
        {
            unit_2 = input.substring(be+1, en);
        }
        /** 3.line */
        index = en;
        be = input.indexOf("(", index);
        en = input.indexOf(")", be+1);
        if(en>be)
        {
            time_3 = input.substring(be+1, en);
        }

        // Callers index this array by position: 0 to 2 first reading, 3 to 5 second reading, 6 the
        // final time.
        return new String[]{time_1, value_1, unit_1, time_2, value_2, unit_2, time_3};
    }

    /**
     * Splits one reading of the form "(time)(value*unit)" into four strings. Unlike the two-line
     * version, the value ends at '*', so the unit comes from the same bracket.
     */
    private static String [] parse_GAS_values_1_line (String input)
    {
        int be;
        int en;
        int index;
        index = 0;
        String time_1;
        String value_1;
        String unit_1;
        String status;
        /** 1.line */
        be = input.indexOf("(", index);
        en = input.indexOf(")", be);
        if(en>be)
        {
            time_1 = input.substring(be+1, en);
        }
        else time_1 = "";
        // The status is the 13th character of the time body. For a 13-character "yyMMddhhmmssX"
        // body it is the X; shorter bodies give "".
        if (time_1.length() >= 13) status = time_1.substring(12,13); else status = "";
        index = en;

        be = input.indexOf("(", index);
        // The value runs from after the next '(' up to the first '*', so "(123.45*m3)" gives
        // "123.45".
        en = input.indexOf("*", be+1);
        if(en>be)
        {
            value_1 = input.substring(be+1, en);
        }
        else value_1 = "";

        // The unit starts right after the '*', and its closing ')' is searched from one position
        // later, so a one-character unit such as "*m)" still yields "m".
        be = en+1;
        en = input.indexOf(")", be+1);
        if(en>be)
        {
            unit_1 = input.substring(be, en);
        }
        else unit_1 = "";

        // Returned as {time, status, value, unit}, all strings; no number is parsed here.
        return new String[]{time_1, status, value_1, unit_1};
    }

    /**
     * Parses the integer between the first '(' and the next ')'.
     */
    private static int parse_integer_value (String input)
    {
        int be;
        int en;
        String s;
        int index;
        int i_type = 0;
        index = 0;
        be = input.indexOf("(", index);
        en = input.indexOf(")", be);
        // When no '(' exists, be is -1, so the ')' search starts at 0 and the text before the
        // first ')' is what gets parsed.
        if(en>be)
        {
            s = input.substring(be+1, en);
        }
        else
        {
            // With no usable bracket, "-999" parses successfully, so the method returns -999.
            s = "-999" ;
        }
        try
        {
            i_type = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            // A body that is not an integer returns the initial 0, not -999.
            if (D) Log.e(TAG, "[893:39] NumberFormatException " + e);
        }
        return i_type;
    }

    /**
     * Converts plain number text with Double.parseDouble; unparsable text gives 0.0, not the -1
     * used by the OBIS helpers.
     */
    private static double parse_just_double_value (String input)
    {
        double db;
        try
        {
            db =  Double.parseDouble(input);
        }
        catch (NumberFormatException e)
        {
            db = 0.0;
            if (D) Log.e(TAG, "[1107:39] NumberFormatException " + e);
        }
        return db;
    }

    /**
     * Returns the text between the first '(' and the first ')' in the whole string, e.g. "(abc)"
     * gives "abc".
     */
    private static String parse_brackets(String input)
    {
        String str_out;
        int be;
        int en;
        be = input.indexOf("(", 0);
        en = input.indexOf(")", 0);
        // Fails to "" when either bracket is missing or the first ')' comes before the first '(';
        // the non-short-circuit '|' evaluates all three tests, which is harmless here.
        if ((be < 0) | (en < 0) | (en < be))
        {
            str_out = "";
            if (D) Log.e(TAG, "[926:39] FormatException " + input);
        }
        else
        {
            str_out = input.substring(be + 1, en);
        }
        return str_out;
    }

    /**
     * Reformats a 13-character "yyMMddhhmmssX" meter time as "20yy-MM-dd, hh:mm:ss"; any other
     * length gives "Not found".
     */
    private static String parse_TimeStamp (String data)
    {
        String s = "";
        String str_out = "";
        String YY = "";
        String MM = "";
        String DD = "";
        String hh = "";
        String mm = "";
        String ss = "";

        if (data.length() == 13)
        {
            // Prefixing "20" makes the year four digits, so every slice below is offset by two
            // from the raw input.
            s = "20" + data;
            YY = s.substring(0,4);
            MM = s.substring(4,6);
            DD = s.substring(6,8);

            hh = s.substring(8,10);
            mm = s.substring(10,12);
            // The slice ends at index 14, so the trailing DST letter at index 14 of s is not
            // included in the output.
            ss = s.substring(12,14);
            str_out = YY+"-"+MM+"-"+DD+", "+hh+":"+mm+":"+ss;
            if (sm_data_parser.D) Log.d(TAG, "time = "+str_out);
        }
        else
        {
            str_out = "Not found";
        }

        return str_out;
    }

    /**
     * Decodes a string of hex digit pairs into one character per pair, e.g. "414243" gives "ABC";
     * an empty input gives "".
     */
    private static String hex_to_string(String hex)
    {
        String hex_string;
        int char_code;
        char c;
        int i;
        hex_string = "";
        // Stepping by two consumes one pair per pass, so an odd length leaves a single digit for
        // the last pass.
        for (i=0; i < hex.length(); i+=2)
        {
            String s;
            if (hex.length() >= i + 2)
            {
                s = hex.substring(i, i + 2);
            }
            else
            {
                // A lone trailing digit becomes "?", which never parses as hex, so the loop ends
                // through the catch below.
                s = "?";
            }
            try
            {
                char_code = Integer.parseInt(s,16);
            }
            catch (NumberFormatException e)
            {
                if (D) Log.e(TAG, "[786:39] NumberFormatException " + e);
                // The first bad pair stops decoding, but the characters already built are kept and
                // returned.
                break;
            }
            // Each pair is one byte, 0..255, cast straight to a char with no charset conversion.
            c = (char) char_code;
            hex_string += c;
        }
        if (D) Log.d(TAG, "string from hex = "+hex_string);
        return hex_string;
    }

    /**
     * Finds the first occurrence of the OBIS code, then the first '(', '*' and ')' after it, and
     * splits "(value*unit)". For "1-0:1.8.1(001234.567*kWh)" it returns 1234.567 and "kWh".
     */
    private static value_record parse_obis_value_with_units (String input_string, String obis)
    {
        double s_value;
        String s_units;
        // -1 and "" are what the caller receives when the code is absent or the bracket fails the
        // checks below.
        s_value = -1;
        s_units = "";
        int mode = 0;
        int be = input_string.indexOf(obis,0);
        if (be >= 0) {
            int be2 = input_string.indexOf("(", be);
            int mi = input_string.indexOf("*", be);
            int en = input_string.indexOf(")", be);
            if ((be2>=0)&(mi>=0)&(en>=0))
            {
                // Requires at least three characters of value and one of unit. A '*' found beyond
                // the ')' makes the unit width negative, so a bracket without its own '*' is
                // rejected.
                if (((mi-(be2+1))>=3)&((en-(mi+1))>=1))
                {
                    mode = 1;
                }
            }
            if (mode == 1)
            {
                s_units = input_string.substring(mi + 1, en);
                // Leading zeros are fine for Double.parseDouble, so "001234.567" parses as
                // 1234.567.
                String s_tmp = input_string.substring(be2 + 1, mi);
                try {
                    s_value = Double.parseDouble(s_tmp);
                } catch (NumberFormatException e) {
                    s_value = -1;
                    if (D) Log.e(TAG, "[1548:35] NumberFormatException " + e);
                }
            }
        }
        return new value_record(s_value, s_units);
    }

    /**
     * Parses a gas reading written as "(time)(value*unit)" after the OBIS code. This is the format
     * parse_data2 uses whenever the P1 version is not "2.2".
     */
    private static gas_value_record parse_gas_obis(String input_string, String obis)
    {
        double s_value;
        String s_units;
        String s_time;
        s_value = -1;
        s_units = "";
        s_time  = "";

        int mode = 0;
        int be = input_string.indexOf(obis,0);
        if (be >= 0) {
            // The first ')' closes the time group. The '*' and the ')' after it belong to the
            // value group, so the value must be the second bracket.
            int be2 = input_string.indexOf("(",be);
            int en1 = input_string.indexOf(")",be2);
            int mi  = input_string.indexOf("*",be2);
            int en  = input_string.indexOf(")",mi);
            if ((be2 >= 0) & (en1 >= 0) & (mi >= 0) & (en >= 0))
            {
                // An en1-be2 width of 14..15 means 13..14 timestamp characters, and en-en1 of 3..30
                // bounds the value bracket. For example, "(101209113020W)(12785.123*m3)" has
                // en1-be2 = 14 and en-en1 = 15.
                if (((en1 - be2) >= 14) & ((en1 - be2) <= 15) & ((en - en1) >= 3) & ((en - en1) <= 30))
                {
                    mode = 1;
                }
                if (mode == 1) {
                    // Only the first 13 characters of the time body are sliced below, so a
                    // 14-character body loses its last character.
                    String s_time_tmp = input_string.substring(be2 + 1, en1);
                    // Rearranges "yyMMddhhmmssX" into "dd-MM-20yy  hh:mm:ss  (X)", with X as the
                    // 13th character of the time body.
                    s_time = s_time_tmp.substring(4,6) +"-"+ s_time_tmp.substring(2,4) +"-" +"20"+s_time_tmp.substring(0,2)+"  " + s_time_tmp.substring(6,8) + ":" + s_time_tmp.substring(8,10) + ":" + s_time_tmp.substring(10,12)+"  ("+s_time_tmp.substring(12,13)+")";
                    s_units = input_string.substring(mi + 1, en);
                    // Starting two past the time's ')' skips that ')' and the '(' of the value
                    // group, assuming nothing sits between them.
                    String s_tmp = input_string.substring(en1 + 2, mi);
                    try {
                        s_value = Double.parseDouble(s_tmp);
                    } catch (NumberFormatException e) {
                        s_value = -1;
                        if (D) Log.e(TAG, "[1548:35] NumberFormatException " + e);
                    }
                }
            }
        }
        return new gas_value_record(s_time, s_value, s_units);
    }

    /**
     * Parses the older gas layout of seven consecutive bracket groups after the OBIS code. It
     * takes the time from group 1, the status from group 2, the unit from group 6 and the reading
     * from group 7.
     */
    private static gas_value_record parse_gas_obis_DSMR2(String input_string, String obis)
    {
        double s_value;
        String s_units;
        String s_time;

        int be1;
        int be2;
        int be3;
        int be4;
        int be5;
        int be6;
        int be7;
        int en1;
        int en2;
        int en3;
        int en4;
        int en5;
        int en6;
        int en7;

        s_value = -1;
        s_units = "";
        s_time  = "";
        boolean mode_ok;
        mode_ok = false;

        int be = 0;
        be = input_string.indexOf(obis,0);
        if (be >= 0)
        {
            // Each search starts at the previous match, so the groups are found strictly in order;
            // a missing group leaves -1, which the guard below rejects.
            be1 	= input_string.indexOf("(", be);
            en1 	= input_string.indexOf(")", be1);
            be2 	= input_string.indexOf("(", en1);
            en2 	= input_string.indexOf(")", be2);
            be3 	= input_string.indexOf("(", en2);
            en3 	= input_string.indexOf(")", be3);
            be4 	= input_string.indexOf("(", en3);
            en4 	= input_string.indexOf(")", be4);
            be5 	= input_string.indexOf("(", en4);
            en5 	= input_string.indexOf(")", be5);
            be6 	= input_string.indexOf("(", en5);
            en6 	= input_string.indexOf(")", be6);
            be7 	= input_string.indexOf("(", en6);
            en7 	= input_string.indexOf(")", be7);

            if ( (be1>=0) & (be2>=0) & (be3>=0) & (be4>=0) & (be5>=0) & (be6>=0) & (be7>=0) & (en1>=0) & (en2>=0) & (en3>=0) & (en4>=0) & (en5>=0) & (en6>=0) & (en7>=0) )
            {
                // The width checks fix the layout: group 1 holds at least 11 characters, group 2
                // exactly two (hex status), group 4 one, group 5 at least nine, group 6 exactly
                // two (units), and group 7 at most 12 (value). Any other shape leaves the -1
                // defaults.
                if ( ((en1-be1) >= 12) & ((en2-be2) == 3) & ((en3-be3) >= 1) & ((en4-be4) == 2) & ((en5-be5) >= 10) & ((en6-be6) == 3) & ((en7-be7) <= 13) )
                {
                    mode_ok = true;
                }
            }
            if (mode_ok)
            {
                String s_time_tmp = input_string.substring(be1 + 1, en1);
                String s_status =  input_string.substring(be2 + 1, en2);
                /** bit 3 of the status byte marks summer time */
                int bit_flag = Integer.parseInt(s_status,16);
                // For example, status "08" and "0C" both keep 8 and give "S", while "00" and "04"
                // give 0 and "W".
                bit_flag &= 8;
                String dst_str = "W";
                if (bit_flag ==0) dst_str = "W";
                if (bit_flag ==8) dst_str = "S";
                // Same "dd-MM-20yy  hh:mm:ss  (X)" layout as parse_gas_obis, but X comes from the
                // status bit instead of a letter in the time.
                s_time = s_time_tmp.substring(4,6) +"-"+ s_time_tmp.substring(2,4) +"-" +"20"+s_time_tmp.substring(0,2)+"  " + s_time_tmp.substring(6,8) + ":" + s_time_tmp.substring(8,10) + ":" + s_time_tmp.substring(10,12)+"  ("+dst_str+")";
                s_units = input_string.substring(be6 + 1, en6);
                String s_tmp = input_string.substring(be7 + 1, en7);
                try {
                    s_value = Double.parseDouble(s_tmp);
                } catch (NumberFormatException e) {
                    s_value = -1;
                    if (D) Log.e(TAG, "[1548:35] NumberFormatException " + e);
                }
            }
        }
        return new gas_value_record(s_time, s_value, s_units);
    }

    /**
     * Decodes the hex text between an OBIS code's '(' and the next ')'. The fixed +11 offset skips
     * a 10-character code and its '('; every caller passes a 10-character code.
     */
    private static String parse_hex_string(String input_string, String obis)
    {
        String str_out;
        int be, en;
        be = input_string.indexOf(obis,0);
        if (be >= 0)
        {
            en = input_string.indexOf(")",be);
            // Because the ')' is searched from the code's start, this holds whenever a ')'
            // follows; a missing ')' gives -1 - be, which is negative, hence "read error".
            if ((en-be)>=1)
            {
                String str_hex_tmp = input_string.substring(be + 11, en);
                str_out = hex_to_string(str_hex_tmp);
            }
            else
            {
                str_out = "read error";
            }
        }
        else
        {
            str_out = "Not found";
        }
        return  str_out;
    }

    /**
     * Returns the text between the first "<tag>" and the next "</tag>", e.g. "<B1>xyz</B1>" gives
     * "xyz"; a missing pair gives "".
     */
    private static String parse_XML_string(String input_string, String xml_tag)
    {
        String str_out;
        int be, en;
        str_out = "";
        String sb = "<"+xml_tag+">";
        String se = "</"+xml_tag+">";
        be = input_string.indexOf(sb,0);
        if (be >= 0)
        {
            en = input_string.indexOf(se,be);
            // Because en is measured from the opening tag's start, an empty body still passes and
            // returns "".
            if ((en-be)>=1)
            {
                str_out = input_string.substring(be + sb.length(), en);
            }
            else
            {
                str_out = "";
            }
        }
        else
        {
            str_out = "";
        }
        return  str_out;
    }

    /**
     * Same tag lookup as parse_XML_string but returns an int, with -1 for a missing tag pair.
     */
    private static int parse_XML_integer(String input_string, String xml_tag)
    {
        int out_int;
        int be, en;
        out_int = -1;
        String sb = "<"+xml_tag+">";
        String se = "</"+xml_tag+">";
        be = input_string.indexOf(sb,0);
        if (be >= 0)
        {
            en = input_string.indexOf(se,be);
            if ((en-be)>=1)
            {
                String str_tmp = input_string.substring(be + sb.length(), en);
                // No catch here: an empty or non-integer body throws NumberFormatException out
                // through parse_data2.
                out_int = Integer.parseInt(str_tmp);
            }
            else
            {
                out_int = -1;
            }
        }
        else
        {
            out_int = -1;
        }
        return  out_int;
    }

    /**
     * Double variant of the tag lookup; -1.00 for a missing pair, and an unparsable body also
     * throws out of this method.
     */
    private static double parse_XML_double(String input_string, String xml_tag)
    {
        double out_dbl;
        int be, en;
        out_dbl = -1.00;
        String sb = "<"+xml_tag+">";
        String se = "</"+xml_tag+">";
        be = input_string.indexOf(sb,0);
        if (be >= 0)
        {
            en = input_string.indexOf(se,be);
            if ((en-be)>=1)
            {
                String str_tmp = input_string.substring(be + sb.length(), en);
                out_dbl = Double.parseDouble(str_tmp);
            }
            else
            {
                out_dbl = -1.00;
            }
        }
        else
        {
            out_dbl = -1.00;
        }
        return  out_dbl;
    }

    /**
     * Builds one SM_data_record from a whole telegram string. Each value starts at a default and
     * is overwritten by its parser, and the full set is handed to the constructor at the end.
     * Number format problems in the XML integer/double, tariff, failure-count and gas status paths
     * are not caught here and reach the caller.
     */
    public static SM_data_record parse_data2(String str_data)
    {

        int be;
        int en;

        // Most string fields default to "Not found" so a record always has display text even for
        // items the meter did not send.
        String SM_Id1 = "Not found";
        String SM_Id2 = "Not found";
        String SM_Equipment_id = "Not found";
        // This default is compared against below to pick the gas format, so a telegram without
        // 1-3:0.2.8 is parsed as the older layout.
        String P1_output_version = "2.2";
        String P1_message_time_stamp = "Not found";
        double Ele_delivered_to_client_t1 = 0;
        String Ele_delivered_to_client_t1_units = "";
        double Ele_delivered_to_client_t2 = 0;
        String Ele_delivered_to_client_t2_units = "";
        double Ele_delivered_by_client_t1 = 0;
        String Ele_delivered_by_client_t1_units = "";
        double Ele_delivered_by_client_t2 = 0;
        String Ele_delivered_by_client_t2_units = "";
        double Actual_Ele_power_to_client = 0;
        String Actual_Ele_power_to_client_units = "";
        double Actual_Ele_power_by_client = 0;
        String Actual_Ele_power_by_client_units = "";

        String MBUS_gas_channel = "Not found";
        String Gas_1_timestamp = "";
        // Gas registers start at -1.00; the gas parsers also return -1 when a meter is absent, so
        // -1 marks a missing gas meter.
        double Gas_1_register = -1.00;
        int    Gas_1_valve_state = 0;
        String Gas_1_units = "";
        String Gas_1_ID = "Not found";

        String Gas_2_ID = "Not found";
        double Gas_2_register = -1.00;
        String Gas_2_timestamp = "";
        String Gas_2_units = "";

        String Gas_3_ID = "Not found";
        double Gas_3_register = -1.00;
        String Gas_3_timestamp = "";
        String Gas_3_units = "";

        String Gas_4_ID = "Not found";
        double Gas_4_register = -1.00;
        String Gas_4_timestamp = "";
        String Gas_4_units = "";

        String Text_message_long = "Not found";
        int Electricity_tariff_indicator;
        double Actual_Ele_threshold = 0;
        String Actual_Ele_threshold_units = "";
        String Electricity_Switch_position = "Not found";

        String Heat_equipment_identifier = "Not found";
        String Water_equipment_identifier = "Not found";

        int Number_of_power_failures_in_any_phase;
        int Number_of_long_power_failures_in_any_phase;

        String    Barcode1 = "Not found";
        String    Barcode2 = "Not found";
        String    Barcode3 = "Not found";
        String    Barcode4 = "Not found";
        int    TC1_result;
        double TC1_voltage;
        int    TC2_result;
        double TC2_current;
        double TC2_voltage;
        int    TC3_result;
        double TC3_current;
        double TC3_voltage;
        int    TC4_result;
        int    TC5_result;
        int    TC6_result;
        int    TC7_result;
        int    TC8_result;

        double Actual_ELE_delivered_L1;
        double Actual_ELE_delivered_L2;
        double Actual_ELE_delivered_L3;
        double Actual_ELE_produced_L1;
        double Actual_ELE_produced_L2;
        double Actual_ELE_produced_L3;

        int    TC1_info;
        int    TC2_info;
        int    TC3_info;
        int    TC4_info;
        int    TC5_info;
        int    TC6_info;
        int    TC7_info;
        int    TC8_info;

        int    Number_of_G_meters_found;
        // "0000" stays unless the CRCS tag supplies both values.
        String CRC_found = "0000";
        String CRC_calculated = "0000";
        int    Number_of_phases_found;
        double    Current_L1;
        double    Current_L2;
        double    Current_L3;
        double	Voltage_L1;
        double    Voltage_L2;
        double    Voltage_L3;
        int    Chosen_DSMR_profile;
        double    Temperature;

        /** Save the raw P1 data in a string */
        String Pure_P1 = "-";

        // The header starts at the first '/' and ends at the first blank line ("\r\n\r\n").
        be = str_data.indexOf("/", 0);
        en = str_data.indexOf("\r\n\r\n", 0);

        String s;
        /** /Id1: the three characters after "/" */
        if ((be >= 0) & (str_data.length() >= be + 4)) SM_Id1 = str_data.substring(be + 1, be + 4);
        else SM_Id1 = "---";
        /** Id2: from the fifth character after "/" up to the empty line */
        if ((en >= be + 5) & (str_data.length() >= be + 5)) SM_Id2 = str_data.substring(be + 5, en);
        else SM_Id2 = "---";

        if (sm_data_parser.D) Log.d(TAG, "Id1 = "+SM_Id1);
        if (sm_data_parser.D) Log.d(TAG, "Id2 = "+SM_Id2);

        /** 0-0:96.1.1 = Electricity ID
         1-0:1.8.1 = Totaal verbruik dal
         1-0:1.8.2 = Totaal verbruik normal
         1-0:2.8.1 = Totaal geleverd dal
         1-0:2.8.2 = Totaal geleverd normal
         1-0:1.7.0 : Het actuele stroomverbruik
         1-0:2.7.0 : Het actuele stroomgebruik

         0-x:96.1.0 (x=1-4) = mbus connected gas
         */

         /** 1-3:0.2.8 = P1 output version, given as ten times the version number */
         String P1_output_version_str;
         be = str_data.indexOf("1-3:0.2.8", 0);
         if (be  >= 0)
         {
             en = str_data.indexOf(")",be);
             // The +10 skips the nine-character code and its '(' so only the digits remain.
             P1_output_version_str = str_data.substring(be+10,en);
             double d_ID = 0;
             try
             {
                 // A non-numeric body is logged and leaves d_ID at 0, giving version "0.0", which
                 // selects the newer gas parser.
                 d_ID = Integer.parseInt(P1_output_version_str);
             }
             catch (NumberFormatException e)
             {
                 if (D) Log.e(TAG, "[893:39] NumberFormatException " + e);
             }
             // For body "42", 42 / 10 gives 4.2. The float cast can shift the last binary digits,
             // but the one-decimal format below still prints "4.2".
             d_ID = (float) (d_ID / 10);
             P1_output_version_str = String.format("%.1f", d_ID);
             // String.format uses the default locale, which may print "4,2"; swapping the comma
             // keeps the "2.2" comparison and display consistent.
             P1_output_version_str = P1_output_version_str.replace(',', '.');
             P1_output_version = P1_output_version_str;

         }
         Log.d(TAG, "P1_output_version = "+P1_output_version);
         /** 0-0:96.1.1 ----------------------------------------------*/
         String Id;
         // The hex digits inside the bracket are decoded to text; "Not found" when the code is
         // absent.
         Id = parse_hex_string(str_data, "0-0:96.1.1");
         SM_Equipment_id = Id;
         if (sm_data_parser.D) Log.d(TAG, "Equipment_id = "+SM_Equipment_id);
         /** Barcodecodes */
        Barcode1 = parse_XML_string (str_data,"B1");
        if (sm_data_parser.D) Log.d(TAG, "Barcode1 = "+Barcode1);
        // Barcode bodies are taken as plain text; a missing tag gives "" rather than "Not found".
        Barcode2 = parse_XML_string (str_data,"B2");
        if (sm_data_parser.D) Log.d(TAG, "Barcode2 = "+Barcode2);
        Barcode3 = parse_XML_string (str_data,"B3");
        if (sm_data_parser.D) Log.d(TAG, "Barcode3 = "+Barcode3);
        Barcode4 = parse_XML_string (str_data,"B4");
        if (sm_data_parser.D) Log.d(TAG, "Barcode4 = "+Barcode4);
        /** Test */
        TC1_result = parse_XML_integer(str_data,"TC1R");
        // TC1R above and this TC1V go through the throwing XML helpers, so a present but empty tag
        // aborts the whole parse.
        TC1_voltage = parse_XML_double(str_data,"TC1V");
        if (sm_data_parser.D) Log.d(TAG, String.format("TC1 result: %d", TC1_result) );
        if (sm_data_parser.D) Log.d(TAG, String.format("TC1 voltage: %.2f", TC1_voltage) );

        TC2_result = parse_XML_integer(str_data,"TC2R");
        TC2_voltage = parse_XML_double(str_data,"TC2V");
        TC2_current = parse_XML_integer(str_data,"TC2C");
        if (sm_data_parser.D) Log.d(TAG, String.format("TC2 result: %d", TC2_result) );
        if (sm_data_parser.D) Log.d(TAG, String.format("TC2 voltage: %.2f", TC2_voltage) );
        if (sm_data_parser.D) Log.d(TAG, String.format("TC2 current: %.2f", TC2_current) );

        TC3_result = parse_XML_integer(str_data,"TC3R");
        TC3_voltage = parse_XML_double(str_data,"TC3V");
        TC3_current = parse_XML_integer(str_data,"TC3C");
        if (sm_data_parser.D) Log.d(TAG, String.format("TC3 result: %d", TC3_result) );
        if (sm_data_parser.D) Log.d(TAG, String.format("TC3 voltage: %.2f", TC3_voltage) );
        if (sm_data_parser.D) Log.d(TAG, String.format("TC3 current: %.2f", TC3_current) );

        TC4_result = parse_XML_integer(str_data,"TC4R");
        TC5_result = parse_XML_integer(str_data,"TC5R");
        TC6_result = parse_XML_integer(str_data,"TC6R");
        TC7_result = parse_XML_integer(str_data,"TC7R");
        TC8_result = parse_XML_integer(str_data,"TC8R");
        if (sm_data_parser.D) Log.d(TAG, String.format("TC4 result: %d", TC4_result) );
        if (sm_data_parser.D) Log.d(TAG, String.format("TC5 result: %d", TC5_result) );
        if (sm_data_parser.D) Log.d(TAG, String.format("TC6 result: %d", TC6_result) );
        if (sm_data_parser.D) Log.d(TAG, String.format("TC7 result: %d", TC7_result) );
        if (sm_data_parser.D) Log.d(TAG, String.format("TC8 result: %d", TC8_result) );

        // The count of gas meters comes from the GASNUM tag, not from how many gas OBIS codes are
        // present.
        Number_of_G_meters_found = parse_XML_integer(str_data,"GASNUM");

        TC1_info = parse_XML_integer(str_data,"TC1I");
        TC2_info = parse_XML_integer(str_data,"TC2I");
        TC3_info = parse_XML_integer(str_data,"TC3I");
        TC4_info = parse_XML_integer(str_data,"TC4I");
        TC5_info = parse_XML_integer(str_data,"TC5I");
        TC6_info = parse_XML_integer(str_data,"TC6I");
        TC7_info = parse_XML_integer(str_data,"TC7I");
        TC8_info = parse_XML_integer(str_data,"TC8I");

        // TEMP is read as a double; -1.00 when absent.
        Temperature = parse_XML_double(str_data,"TEMP");
        /** CRCS holds the found and the calculated CRC, separated by one character */
        String CRC_and_end_of_data = parse_XML_string(str_data,"CRCS");
        // For a body "1A2B 3C4D", CRC_found is "1A2B" and CRC_calculated is "3C4D"; shorter bodies
        // keep both at "0000".
        if (CRC_and_end_of_data.length()>=9) {CRC_found = CRC_and_end_of_data.substring(0,4); CRC_calculated = CRC_and_end_of_data.substring(5,9);}
        if (sm_data_parser.D) Log.d(TAG, "CRC found = "+CRC_found);
        if (sm_data_parser.D) Log.d(TAG, "CRC calculated = "+CRC_calculated);

        // PHNUM and DSMRP are taken from tags, not derived from the OBIS lines present.
        Number_of_phases_found = parse_XML_integer(str_data,"PHNUM");
        Chosen_DSMR_profile = parse_XML_integer(str_data,"DSMRP");

        Locale.getDefault().getDisplayLanguage();

        /** 0-0:1.0.0 */
        be = str_data.indexOf("0-0:1.0.0", 0);
        if (be  >= 0)
        {
            en = str_data.indexOf(")",be);
            // The substrings below read 13 characters, so the body must hold a full yyMMddhhmmss
            // plus DST letter; a shorter one leaves the time stamp not found.
            if ((en-be) >= 23)
            {
                // The +10 skips the nine-character code and '('; the body is "yyMMddhhmmssX",
                // sliced into parts below.
                P1_message_time_stamp = str_data.substring(be+10,en);
                String P1mts_year_str = "20"+P1_message_time_stamp.substring(0,2);
                String P1mts_month_str = P1_message_time_stamp.substring(2,4);
                String P1mts_day_str = P1_message_time_stamp.substring(4,6);
                String P1mts_hour_str = P1_message_time_stamp.substring(6,8);
                String P1mts_minute_str = P1_message_time_stamp.substring(8,10);
                String P1mts_second_str = P1_message_time_stamp.substring(10,12);
                String P1mts_DST_str = P1_message_time_stamp.substring(12,13);

                String P1_message_time_stamp_date_str;
                String P1_message_time_stamp_time_str;
                String current_language = Locale.getDefault().getLanguage();
                // The device language picks the date order: "nl" gives "dd-MM-20yy", any other
                // language "20yy-MM-dd".
                if (current_language.contentEquals("nl"))
                {
                    P1_message_time_stamp_date_str = P1mts_day_str+"-"+P1mts_month_str+"-"+P1mts_year_str;
                    P1_message_time_stamp_time_str = P1mts_hour_str+":"+P1mts_minute_str+":"+P1mts_second_str;
                }
                else
                {
                    P1_message_time_stamp_date_str = P1mts_year_str+"-"+P1mts_month_str+"-"+P1mts_day_str;
                    P1_message_time_stamp_time_str = P1mts_hour_str+":"+P1mts_minute_str+":"+P1mts_second_str;

                }
                // Result looks like "dd-MM-20yy  hh:mm:ss (X)" with X the DST letter from the
                // meter.
                P1_message_time_stamp = P1_message_time_stamp_date_str+"  "+P1_message_time_stamp_time_str +" (" + P1mts_DST_str + ")";
            }
            else P1_message_time_stamp = "Not found";
        }
        else P1_message_time_stamp = "Not found";
        if (sm_data_parser.D) Log.d(TAG, "P1_message_time_stamp = "+P1_message_time_stamp);



        value_record val_unit_rec;

        /** 1-0:1.8.1 (Totaal verbruik Dal) */
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:1.8.1");
        // An absent register yields -1 here, overwriting the 0 default set at the top.
        Ele_delivered_to_client_t1 = val_unit_rec.value_out;
        Ele_delivered_to_client_t1_units = val_unit_rec.units_out;
        if (sm_data_parser.D) Log.d("PARSER", "Ele_delivered_to_client_t1 = "+String.format("%.3f",Ele_delivered_to_client_t1));
        if (sm_data_parser.D) Log.d("PARSER", "Ele_delivered_to_client_t1_units = "+Ele_delivered_to_client_t1_units);
        /** 1-0:1.8.2 (Totaal verbruik Normaal)*/
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:1.8.2");
        Ele_delivered_to_client_t2 = val_unit_rec.value_out;
        Ele_delivered_to_client_t2_units = val_unit_rec.units_out;
        if (sm_data_parser.D) Log.d("PARSER", "Ele_delivered_to_client_t2 = "+String.format("%.3f",Ele_delivered_to_client_t2));
        if (sm_data_parser.D) Log.d("PARSER", "Ele_delivered_to_client_t2_units = "+Ele_delivered_to_client_t2_units);
        /** 1-0:2.8.1 (Totaal geleverd Dal)*/
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:2.8.1");
        Ele_delivered_by_client_t1 = val_unit_rec.value_out;
        Ele_delivered_by_client_t1_units = val_unit_rec.units_out;
        if (sm_data_parser.D) Log.d("PARSER", "Ele_delivered_by_client_t1 = "+String.format("%.3f",Ele_delivered_by_client_t1));
        if (sm_data_parser.D) Log.d("PARSER", "Ele_delivered_by_client_t1_units = "+Ele_delivered_by_client_t1_units);
        /** 1-0:2.8.2 (Totaal geleverd Normaal)*/
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:2.8.2");
        Ele_delivered_by_client_t2 = val_unit_rec.value_out;
        Ele_delivered_by_client_t2_units = val_unit_rec.units_out;
        if (sm_data_parser.D) Log.d("PARSER", "Ele_delivered_by_client_t2 = "+String.format("%.3f",Ele_delivered_by_client_t2));
        if (sm_data_parser.D) Log.d("PARSER", "Ele_delivered_by_client_t2_units = "+Ele_delivered_by_client_t2_units);
        /** 1-0:1.7.0 (Vermogen geleverd)*/
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:1.7.0");
        // The two power values follow the same value-and-unit rules as the energy registers.
        Actual_Ele_power_to_client = val_unit_rec.value_out;
        Actual_Ele_power_to_client_units = val_unit_rec.units_out;
        if (sm_data_parser.D) Log.d("PARSER", "Actual_Ele_power_to_client = "+String.format("%.3f",Actual_Ele_power_to_client));
        if (sm_data_parser.D) Log.d("PARSER", "Actual_Ele_power_to_client_units = "+Actual_Ele_power_to_client_units);
        /** 1-0:2.7.0 (Vermogen geleverd)*/
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:2.7.0");
        Actual_Ele_power_by_client = val_unit_rec.value_out;
        Actual_Ele_power_by_client_units = val_unit_rec.units_out;
        if (sm_data_parser.D) Log.d("PARSER", "Actual_Ele_power_by_client = "+String.format("%.3f",Actual_Ele_power_by_client));
        if (sm_data_parser.D) Log.d("PARSER", "Actual_Ele_power_by_client_units = "+Actual_Ele_power_by_client_units);


        /** Actual power (L1, L2, L3)*/
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:21.7.0");
        // Per-phase power keeps only the number; the units returned alongside it are discarded.
        Actual_ELE_delivered_L1 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Actual_ELE_delivered_L2 = "+String.format("%.3f",Actual_ELE_delivered_L1));
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:41.7.0");
        Actual_ELE_delivered_L2 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Actual_ELE_delivered_L2 = "+String.format("%.3f",Actual_ELE_delivered_L2));
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:61.7.0");
        Actual_ELE_delivered_L3 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Actual_ELE_delivered_L3 = "+String.format("%.3f",Actual_ELE_delivered_L3));

        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:22.7.0");
        Actual_ELE_produced_L1 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Actual_ELE_produced_L1 = "+String.format("%.3f",Actual_ELE_produced_L1));
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:42.7.0");
        Actual_ELE_produced_L2 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Actual_ELE_produced_L2 = "+String.format("%.3f",Actual_ELE_produced_L2));
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:62.7.0");
        Actual_ELE_produced_L3 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Actual_ELE_produced_L3 = "+String.format("%.3f",Actual_ELE_produced_L3));

        /** Actual current (L1, L2, L3)*/
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:31.7.0");
        // Per-phase current uses the same helper, so each needs at least three value characters
        // before the '*'.
        Current_L1 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Current_L1 = "+String.format("%.3f",Current_L1));
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:51.7.0");
        Current_L2 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Current_L2 = "+String.format("%.3f",Current_L2));
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:71.7.0");
        Current_L3 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Current_L3 = "+String.format("%.3f",Current_L3));

        // Per-phase voltage follows the same rules; -1 when a phase is absent.
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:32.7.0");
        Voltage_L1 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Voltage_L1 = "+String.format("%.3f",Voltage_L1));
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:52.7.0");
        Voltage_L2 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Voltage_L2 = "+String.format("%.3f",Voltage_L2));
        val_unit_rec = parse_obis_value_with_units(str_data, "1-0:72.7.0");
        Voltage_L3 = val_unit_rec.value_out;
        if (sm_data_parser.D) Log.d("PARSER", "Voltage_L3 = "+String.format("%.3f",Voltage_L3));


        gas_value_record gas_val_unit_rec;

        /** 0-1:24.3.0 = (total gas used with timestamp) */
        String Gas_1_timestamp_str;
        double Gas_1_register_dbl;
        // Version "2.2" (also the default) reads the seven-group 24.3.0 layout, and any other
        // version reads the 24.2.1 "(time)(value*unit)" layout.
        if (P1_output_version.equals("2.2")) gas_val_unit_rec = parse_gas_obis_DSMR2(str_data, "0-1:24.3.0"); else gas_val_unit_rec = parse_gas_obis(str_data, "0-1:24.2.1");
        Gas_1_timestamp_str = gas_val_unit_rec.time_out;
        Gas_1_register_dbl = gas_val_unit_rec.value_out;
        Gas_1_units = gas_val_unit_rec.units_out;

        Gas_1_timestamp = Gas_1_timestamp_str;
        Gas_1_register = Gas_1_register_dbl;

        if (sm_data_parser.D) Log.d("PARSER", "Gas_1_timestamp = "+Gas_1_timestamp_str);
        if (sm_data_parser.D) Log.d("PARSER", "Gas_1_register = "+String.format("%.3f",Gas_1_register));
        /** 0-1:96.1.0 */
        Id = parse_hex_string(str_data, "0-1:96.1.0");
        // The gas meter ID is decoded from hex like the electricity equipment ID.
        Gas_1_ID = Id;
        if (sm_data_parser.D) Log.d(TAG, "Gas_1_ID = "+Gas_1_ID);

        /** 0-2:24.3.0 = (total gas used with timestamp) */
        String Gas_2_timestamp_str;
        double Gas_2_register_dbl;
        // Gas meters 2 to 4 repeat the gas 1 lookup with the channel digit in the OBIS code
        // changed.
        if (P1_output_version.equals("2.2")) gas_val_unit_rec = parse_gas_obis_DSMR2(str_data, "0-2:24.3.0"); else gas_val_unit_rec = parse_gas_obis(str_data, "0-2:24.2.1");
        Gas_2_timestamp_str = gas_val_unit_rec.time_out;
        Gas_2_register_dbl = gas_val_unit_rec.value_out;
        Gas_2_units = gas_val_unit_rec.units_out;

        Gas_2_timestamp = Gas_2_timestamp_str;
        Gas_2_register = Gas_2_register_dbl;

        if (sm_data_parser.D) Log.d("PARSER", "Gas_2_timestamp = "+Gas_2_timestamp_str);
        if (sm_data_parser.D) Log.d("PARSER", "Gas_2_register = "+String.format("%.3f",Gas_2_register));
        /** 0-2:96.1.0 */
        Id = parse_hex_string(str_data, "0-2:96.1.0");
        Gas_2_ID = Id;
        if (sm_data_parser.D) Log.d(TAG, "Gas_2_ID = "+Gas_2_ID);

        /** 0-3:24.3.0 = (total gas used with timestamp) */
        String Gas_3_timestamp_str;
        double Gas_3_register_dbl;
        if (P1_output_version.equals("2.2")) gas_val_unit_rec = parse_gas_obis_DSMR2(str_data, "0-3:24.3.0"); else gas_val_unit_rec = parse_gas_obis(str_data, "0-3:24.2.1");
        Gas_3_timestamp_str = gas_val_unit_rec.time_out;
        Gas_3_register_dbl = gas_val_unit_rec.value_out;
        Gas_3_units = gas_val_unit_rec.units_out;

        Gas_3_timestamp = Gas_3_timestamp_str;
        Gas_3_register = Gas_3_register_dbl;

        if (sm_data_parser.D) Log.d("PARSER", "Gas_3_timestamp = "+Gas_3_timestamp_str);
        if (sm_data_parser.D) Log.d("PARSER", "Gas_3_register = "+String.format("%.3f",Gas_3_register));
        /** 0-3:96.1.0 */
        Id = parse_hex_string(str_data, "0-3:96.1.0");
        Gas_3_ID = Id;
        if (sm_data_parser.D) Log.d(TAG, "Gas_3_ID = "+Gas_3_ID);

        /** 0-4:24.3.0 = (total gas used with timestamp) */
        String Gas_4_timestamp_str;
        double Gas_4_register_dbl;
        if (P1_output_version.equals("2.2")) gas_val_unit_rec = parse_gas_obis_DSMR2(str_data, "0-4:24.3.0"); else gas_val_unit_rec = parse_gas_obis(str_data, "0-4:24.2.1");
        Gas_4_timestamp_str = gas_val_unit_rec.time_out;
        Gas_4_register_dbl = gas_val_unit_rec.value_out;
        Gas_4_units = gas_val_unit_rec.units_out;

        Gas_4_timestamp = Gas_4_timestamp_str;
        Gas_4_register = Gas_4_register_dbl;

        if (sm_data_parser.D) Log.d("PARSER", "Gas_4_timestamp = "+Gas_4_timestamp_str);
        if (sm_data_parser.D) Log.d("PARSER", "Gas_4_register = "+String.format("%.3f",Gas_4_register));
        /** 0-4:96.1.0 */
        Id = parse_hex_string(str_data, "0-4:96.1.0");
        Gas_4_ID = Id;
        if (sm_data_parser.D) Log.d(TAG, "Gas_4_ID = "+Gas_4_ID);

        /** 0-0:96.13.0 */
        String message_text_str = "Not found";
        be = str_data.indexOf("0-0:96.13.0",0);
        // The match must start at index 12 or later; a match earlier in the string is treated as
        // not found.
        if (be>=12)
        {
            // The +12 skips the 11-character code and its '('; the close search starts there too.
            en = str_data.indexOf(")",be+12);
            if ((en-be)>=1)
            {
                String s1 = str_data.substring(be + 12, en);
                if (sm_data_parser.D) Log.d(TAG, "message hex = "+s1);
                s = hex_to_string(s1);
                if (sm_data_parser.D) Log.d(TAG, "message text = "+s);
                // Only non-empty decoded text replaces "Not found", so an empty message bracket
                // still reads "Not found".
                if (s.length() >= 1) message_text_str = s;
            }
            else
            {
                message_text_str = "Not found";
            }
        }
        else
        {
            message_text_str = "Not found";
        }
        Text_message_long = message_text_str;
        if (sm_data_parser.D) Log.d(TAG, "Text_message_long = "+Text_message_long);

        /** 0-0:96.14.0 */
        be = str_data.indexOf("0-0:96.14.0",0);
        Electricity_tariff_indicator = -1;
        // Same index-12 rule as the message; the integer parse is not guarded, so a non-numeric
        // tariff throws out of parse_data2.
        if (be>=12)
        {
            en = str_data.indexOf(")",be);
            // The ')' is searched from the code start, which lands on the one closing this code's
            // bracket.
            String n_str = str_data.substring(be + 12, en);
            Electricity_tariff_indicator = Integer.parseInt(n_str);
        }
        if (sm_data_parser.D) Log.d(TAG, "Electricity_tariff_indicator = "+Integer.toString(Electricity_tariff_indicator));

        /** Actual threshold ("0-0:17.0.0") */
        val_unit_rec = parse_obis_value_with_units(str_data, "0-0:17.0.0");
        Actual_Ele_threshold = val_unit_rec.value_out;
        Actual_Ele_threshold_units = val_unit_rec.units_out;
        if (sm_data_parser.D) Log.d(TAG, "Actual_Ele_threshold = "+String.format("%.3f",Actual_Ele_threshold));

        /** Electricity switch position ("0-0:96.3.10") */
        String switch_position_str = "Not found";
        be = str_data.indexOf("0-0:96.3.10",0);
        if (be>=12)
        {
            en = str_data.indexOf(")",be);
            // The bracket body is kept as text, e.g. "(1)" gives "1".
            switch_position_str = str_data.substring(be + 12, en);
        }
        Electricity_Switch_position = switch_position_str;
        if (sm_data_parser.D) Log.d(TAG, "Electricity_Switch_position = "+Electricity_Switch_position);

        /** Heat device ID ("5-0:0.0.0") */
        String Id_str = "Not found";
        be = str_data.indexOf("5-0:0.0.0",0);
        if (be>=0)
        {
            en = str_data.indexOf(")",be);
            // Holds whenever a ')' follows; the +10 skips the nine-character code and its '('.
            if ((en-be)>=0)
            {
                // Hex decoding stops at the first bad pair, so a partly valid ID is returned
                // truncated.
                String str_hex_tmp = str_data.substring(be + 10, en);
                Id_str = hex_to_string(str_hex_tmp);
            }
            else
            {
                Id_str = "read error";
            }
        }
        else
        {
            Id_str = "Not found";
        }
        Heat_equipment_identifier = Id_str;
        if (sm_data_parser.D) Log.d(TAG, "Heat_equipment_identifier = "+Id_str);

        /** Water device ID ("8-0:0.0.0") */
        Id_str = "Not found";
        // The water ID is parsed exactly like the heat ID above.
        be = str_data.indexOf("8-0:0.0.0",0);
        if (be>=0)
        {
            en = str_data.indexOf(")",be);
            if ((en-be)>=0)
            {
                String str_hex_tmp = str_data.substring(be + 10, en);
                Id_str = hex_to_string(str_hex_tmp);
            }
            else
            {
                Id_str = "read error";
            }
        }
        else
        {
            Id_str = "Not found";
        }
        Water_equipment_identifier = Id_str;
        if (sm_data_parser.D) Log.d(TAG, "Water_equipment_identifier = "+Id_str);



        /** Total number of power failures in any phase ("0-0:96.7.21") */
        int Number_of_power_failures_in_any_phase_tmp;
        Number_of_power_failures_in_any_phase_tmp = -1;
        be = str_data.indexOf("0-0:96.7.21",0);
        // The +12 skips the 11-character code and '('; a non-numeric count throws
        // NumberFormatException.
        if (be>=12)
        {
            en = str_data.indexOf(")",be);
            String n_str = str_data.substring(be + 12, en);
            Number_of_power_failures_in_any_phase_tmp = Integer.parseInt(n_str);
        }
        if (sm_data_parser.D) Log.d(TAG, "Number_of_power_failures_in_any_phase = "+Integer.toString(Number_of_power_failures_in_any_phase_tmp));

        /** Total number of long power failures in any phase ("0-0:96.7.9") */
        int Number_of_long_power_failures_in_any_phase_tmp;
        Number_of_long_power_failures_in_any_phase_tmp = -1;
        be = str_data.indexOf("0-0:96.7.9",0);
        if (be>=str_data.length()) be = -1;
        // This code is 10 characters, so the offset and index guard are 11 instead of 12.
        if (be>=11)
        {
            en = str_data.indexOf(")",be);
            String n_str = str_data.substring(be + 11, en);
            Number_of_long_power_failures_in_any_phase_tmp = Integer.parseInt(n_str);
        }
        if (sm_data_parser.D) Log.d(TAG, "Number_of_long_power_failures_in_any_phase = "+Integer.toString(Number_of_long_power_failures_in_any_phase_tmp));
        Number_of_long_power_failures_in_any_phase = Number_of_long_power_failures_in_any_phase_tmp;

        // Both counts stay -1 when their code is missing.
        Number_of_power_failures_in_any_phase = Number_of_power_failures_in_any_phase_tmp;

        /** Raw P1 data between the RAWDATA tags; skips the tag and the two characters after it */
        be = str_data.indexOf("<RAWDATA>",0);
        en = str_data.indexOf("</RAWDATA>",0);
        // The tags must both be found, with the opening one after index 0; the +11 drops the
        // nine-character "<RAWDATA>" plus the two characters after it.
        if ((be>0) & (en>0) & (en>be)) Pure_P1 = str_data.substring(be + 11, en); else Pure_P1 = "-";


        // Arguments must stay in the constructor's parameter order; a same-typed swap compiles and
        // silently puts values in the wrong fields.
        return new SM_data_record(SM_Id1,
                                  SM_Id2,
                SM_Equipment_id,
                P1_output_version,
                P1_message_time_stamp,
                Ele_delivered_to_client_t1,
                Ele_delivered_to_client_t1_units,
                Ele_delivered_to_client_t2,
                Ele_delivered_to_client_t2_units,
                Ele_delivered_by_client_t1,
                Ele_delivered_by_client_t1_units,
                Ele_delivered_by_client_t2,
                Ele_delivered_by_client_t2_units,
                Actual_Ele_power_to_client,
                Actual_Ele_power_to_client_units,
                Actual_Ele_power_by_client,
                Actual_Ele_power_by_client_units,
                MBUS_gas_channel,
                Gas_1_timestamp,
                Gas_1_register,
                Gas_1_valve_state,
                Gas_1_units,
                Gas_1_ID,
                Gas_2_ID,
                Gas_2_register,
                Gas_2_timestamp,
                Gas_2_units,
                Gas_3_ID,
                Gas_3_register,
                Gas_3_timestamp,
                Gas_3_units,
                Gas_4_ID,
                Gas_4_register,
                Gas_4_timestamp,
                Gas_4_units,
                Text_message_long,
                Electricity_tariff_indicator,
                Actual_Ele_threshold,
                Actual_Ele_threshold_units,
                Electricity_Switch_position,
                Heat_equipment_identifier,
                Water_equipment_identifier,
                Number_of_power_failures_in_any_phase,
                Number_of_long_power_failures_in_any_phase,

                Barcode1,
                Barcode2,
                Barcode3,
                Barcode4,
                TC1_result,
                TC1_voltage,
                TC2_result,
                TC2_current,
                TC2_voltage,
                TC3_result,
                TC3_current,
                TC3_voltage,
                TC4_result,
                TC5_result,
                TC6_result,
                TC7_result,
                TC8_result,
                Actual_ELE_delivered_L1,
                Actual_ELE_delivered_L2,
                Actual_ELE_delivered_L3,
                Actual_ELE_produced_L1,
                Actual_ELE_produced_L2,
                Actual_ELE_produced_L3,
                TC1_info,
                TC2_info,
                TC3_info,
                TC4_info,
                TC5_info,
                TC6_info,
                TC7_info,
                TC8_info,
                Number_of_G_meters_found,
                CRC_found,
                CRC_calculated,
                Number_of_phases_found,
                Current_L1,
                Current_L2,
                Current_L3,
                Voltage_L1,
                Voltage_L2,
                Voltage_L3,
                Chosen_DSMR_profile,
               Temperature,
                Pure_P1

                 );
    }
}
