/*
 * Shows the outcome of each smart-meter test case as a ten-row list, and opens a dialog with extra
 * text for a row when it is tapped. Both paths read the same shared record from the GlobalVars
 * singleton. onResume turns the record's result codes and measured values into row objects, and
 * the click listener picks a message by row position from the record's info codes. The row order
 * built in onResume must match the position checks in the listener, or a tap shows the text of
 * another test. onCreateView must run first, because it creates the list, the adapter, the context
 * and the simulation label that onResume uses.
 */
package nl.valberen.p1m_monitor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class Fragment_4_test_results extends SherlockFragment {


    /**
     * Backing rows for the ListView. The list is created once per view in onCreateView, then
     * emptied and refilled on each onResume.
     */
    public ArrayList<Type_class_TEST_list_elements> Test_case_list;
    public ListView Test_case_ListView;
    /**
     * Holds the row being filled in onResume. Each row gets a new instance, so later setters do
     * not change rows already added to the list.
     */
    public Type_class_TEST_list_elements data_record;

    public TextView tv_simulation;

    /**
     * Context used to resolve result strings in onResume. It is set from the inflated view, and
     * each click overwrites it with the tapped view's context.
     */
    public Context ctx;



    //Click interface
    private AdapterView.OnItemClickListener Test_Case_ClickListener
            = new AdapterView.OnItemClickListener() {
        // Builds the dialog message from the tapped row position. It first takes a generic text
        // holding the one-based row number. Each position block from 0 to 9 then replaces it with
        // the no-info text, and after that with the text matching the record's info code. Within a
        // block a later match wins. A code with no matching check keeps the no-info text, e.g.
        // TC2_info 5 on row 3.
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            ctx = view.getContext();
            // The record is read at tap time, so the text follows the latest parsed data even if
            // the list rows were built from an earlier record.
            GlobalVars gl = GlobalVars.getInstance();
            sm_data_parser.SM_data_record gSM_data_record = gl.get_gSM_data_record();

            ImageView img = new ImageView(ctx);
            img.setImageResource(R.drawable.p1_icon);
            // Fallback for any position without its own block below. For example, position 10
            // would show the start text followed by 11.
            String info = getString(R.string.str_info_start) + Integer.toString(position + 1);
            if(position == 0) info = getString(R.string.str_dsmr_prifile);
            // Row 1 is the TC4 row built in onResume. Info codes 1, 2 and 3 each select their own
            // text.
            if(position == 1){
                info = getString(R.string.str_noinfo);
                if(gSM_data_record.TC4_info == 1) info =  getString(R.string.srt_tc4_1);
                if(gSM_data_record.TC4_info == 2) info =  getString(R.string.str_tc4_2);
                if(gSM_data_record.TC4_info == 3) info =  getString(R.string.str_tc4_3);

            }
            // Row 2 combines TC2 and TC3, and the checks run in order, so a later match overrides
            // an earlier one. If either result is 99, the message is the same two-part text used
            // for TC2_info 10. One pass and one fail (e.g. TC2 1 with TC3 2) points to the rows
            // below, and two fails shows the failed text.
            if(position == 2){ //TC23
                info = getString(R.string.str_noinfo);

                if ((gSM_data_record.TC2_result == 1) && (gSM_data_record.TC3_result == 1)) {
                    info = getString(R.string.str_noinfo);
                }
                if ((gSM_data_record.TC2_result == 99) || (gSM_data_record.TC3_result == 99)) {
                    info = getString(R.string.srt_tc2_5_1) + "\r\n" + getString(R.string.srt_tc2_5_2);
                }

                if ((gSM_data_record.TC2_result == 1) && (gSM_data_record.TC3_result == 2)) {
                    info = getString(R.string.str_see_below);
                }

                if ((gSM_data_record.TC2_result == 2) && (gSM_data_record.TC3_result == 1)) {
                    info = getString(R.string.str_see_below);
                }
                if ((gSM_data_record.TC2_result == 2) && (gSM_data_record.TC3_result == 2)) {
                    info = getString(R.string.str_failed_see_below);
                }
            }

            // Row 3 is the TC2 row. Each listed info code selects a two-part message, joined with
            // a CR LF pair so it shows on two lines.
            if(position == 3) {
                    info = getString(R.string.str_noinfo);
                    if (gSM_data_record.TC2_info == 1) info = getString(R.string.srt_tc2_1_1) + "\r\n" + getString(R.string.srt_tc2_1_2);
                    if (gSM_data_record.TC2_info == 2) info = getString(R.string.srt_tc2_2_1) + "\r\n" + getString(R.string.srt_tc2_2_2);
                    if (gSM_data_record.TC2_info == 3) info = getString(R.string.srt_tc2_3_1) + "\r\n" + getString(R.string.srt_tc2_3_2);
                    if (gSM_data_record.TC2_info == 4) info = getString(R.string.srt_tc2_4_1) + "\r\n" + getString(R.string.srt_tc2_4_2);
                    if (gSM_data_record.TC2_info == 10) info = getString(R.string.srt_tc2_5_1) + "\r\n" + getString(R.string.srt_tc2_5_2);
            }

            // Row 4 is the TC3 row. Codes 1 and 2 select the first two message pairs, code 20 the
            // third and code 10 the fourth, so the pair order does not follow code size.
            if(position == 4){
                info = getString(R.string.str_noinfo);
                if(gSM_data_record.TC3_info ==  1) info = getString(R.string.srt_tc3_1_1) + "\r\n" + getString(R.string.srt_tc3_1_2);
                if(gSM_data_record.TC3_info ==  2) info = getString(R.string.srt_tc3_2_1) + "\r\n" + getString(R.string.srt_tc3_2_2);
                if(gSM_data_record.TC3_info ==  20) info =getString(R.string.srt_tc3_3_1) + "\r\n" + getString(R.string.srt_tc3_3_2);
                if(gSM_data_record.TC3_info ==  10) info = getString(R.string.srt_tc3_4_1) + "\r\n" + getString(R.string.srt_tc3_4_2);
            }
            // Row 5 is the TC1 row. Codes 1, 2 and 10 select the first, second and third message
            // pairs.
            if(position == 5){ //TC1
                info = getString(R.string.str_noinfo);
                if(gSM_data_record.TC1_info ==  1) info = getString(R.string.tc1_1_1) + "\r\n" + getString(R.string.srt_tc1_1_2);
                if(gSM_data_record.TC1_info ==  2) info = getString(R.string.srt_tc1_2_1) + "\r\n" + getString(R.string.srt_tc1_2_2);
                if(gSM_data_record.TC1_info ==  10) info = getString(R.string.srt_tc1_3_1) + "\r\n" + getString(R.string.srt_tc1_3_2);
            }
            // Rows 6 to 9 cover TC5 to TC8. In each of these blocks, info code 6 shows the shared
            // str_na_due_to_P1_error text.
            if(position == 6) {
                info = getString(R.string.str_noinfo);
                if (gSM_data_record.TC5_info == 2) info = getString(R.string.srt_tc5_1);
                if (gSM_data_record.TC5_info == 3) info = getString(R.string.str_tc5_2_1) + "\r\n" + getString(R.string.str_tc5_2_2);
                if (gSM_data_record.TC5_info == 4) info = getString(R.string.str_tc5_3_1) + "\r\n" + getString(R.string.str_tc5_3_2);
                if (gSM_data_record.TC5_info == 6) info = getString(R.string.str_na_due_to_P1_error);

            }
            if(position == 7){
                info = getString(R.string.str_noinfo);
                if(gSM_data_record.TC6_info == 1) info = getString(R.string.str_tc6_1);
                if(gSM_data_record.TC6_info == 2) info = getString(R.string.str_tc6_2);
                if (gSM_data_record.TC6_info == 6) info = getString(R.string.str_na_due_to_P1_error);
            }
            if(position == 8){
                info = getString(R.string.str_noinfo);
                if(gSM_data_record.TC7_info == 2) info = getString(R.string.str_tc7_1);
                if(gSM_data_record.TC7_info == 3) info = getString(R.string.str_tc7_3);
                if (gSM_data_record.TC7_info == 6) info = getString(R.string.str_na_due_to_P1_error);
            }
            if (position == 9) {
                info = getString(R.string.str_noinfo);
                if (gSM_data_record.TC8_info == 3) info = getString(R.string.str_tc8_3_1) + "\r\n" + getString(R.string.str_tc8_3_2);
                if (gSM_data_record.TC8_info == 4) info = getString(R.string.str_tc8_4_1) + "\r\n" + getString(R.string.str_tc8_4_2);
                if (gSM_data_record.TC8_info == 5) info = getString(R.string.str_tc8_5_1);
                if (gSM_data_record.TC8_info == 6) info = getString(R.string.str_na_due_to_P1_error);
                // On the TC8 row, code 10 puts the DSMR 2.2 string on the line before its own
                // text.
                if (gSM_data_record.TC8_info == 10) info = getString(R.string.str_na_for_DSMR22) +"\r\n" + getString(R.string.str_tc8_10);
            }


            // The dialog is built on the tapped view's context. It can be dismissed with the back
            // key, since it is cancelable, or with the OK button, which cancels it.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
            builder1.setTitle(R.string.str_addinfo);

            builder1.setIcon(android.R.drawable.ic_dialog_info);
            builder1.setMessage(info);
            builder1.setCancelable(true);
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alert11 = builder1.create();
            alert11.show();

        };
    };


    /**
     * Sets up the ListView with an adapter over an empty list that onResume fills. The simulation
     * label starts hidden and only onResume can show it. When live data is in use, the shared
     * stop-notification flag is cleared.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_4_test_results, container, false);
        Test_case_list = new ArrayList<Type_class_TEST_list_elements>();
        ctx = view.getContext();


        Test_case_ListView = (ListView) view.findViewById(R.id.f4_lv_thermal);

        //set adapter to view
        Test_case_ListView.setAdapter(new List_adapter_TEST(Test_case_list, getActivity()));

        Test_case_ListView.setOnItemClickListener(Test_Case_ClickListener);


        tv_simulation = (TextView) view.findViewById(R.id.tv_simulation);
        tv_simulation.setVisibility(View.GONE);
        boolean fake_data = GlobalVars.getInstance().get_Fake_data();
        if(fake_data == false) {
            GlobalVars.getInstance().set_stop_notyfication(false);
        }

        return view;
    }



    /**
     * Rebuilds all ten rows from the shared record on each resume, in the order the click listener
     * expects: profile, TC4, TC23, TC2, TC3, TC1, TC5, TC6, TC7, TC8. Result texts come from
     * Utils_android_pg.tc_res_to_str, using the context saved in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();
        GlobalVars gl = GlobalVars.getInstance();
        sm_data_parser.SM_data_record gSM_data_record = gl.get_gSM_data_record();
        boolean fake_data = gl.get_Fake_data();
        if(fake_data == false) gl.set_stop_notyfication(false);
        // The label is only made visible here. It is hidden again only when onCreateView inflates
        // a new view.
        if(fake_data == true)  tv_simulation.setVisibility(View.VISIBLE);

        // rebuild the list so repeated resumes do not duplicate rows
        Test_case_list.clear();

        //setting any data

        data_record = new Type_class_TEST_list_elements();
        data_record.setIcon(R.drawable.ic_none);
        data_record.set_TC_result_str("unknown");
        // Profile codes 1, 2 and 3 name the chosen standard, and any other value leaves unknown.
        // This row's result is fixed at 5 rather than read from the record.
        if(gSM_data_record.Chosen_DSMR_profile == 1)
            data_record.set_TC_result_str("DSMR 2.2");
        if(gSM_data_record.Chosen_DSMR_profile == 2)
            data_record.set_TC_result_str("DSMR 4.x");
        if(gSM_data_record.Chosen_DSMR_profile == 3)
            data_record.set_TC_result_str("ESMR 5.0");
        data_record.set_TC_current_str("    ");
        data_record.set_TC_voltage_str("    ");
        data_record.set_TC_result(5);
        data_record.set_TC_name( getString(R.string.str_chosen_DSMR_profile) );
        data_record.set_TC_units_str(" ");

        //final
        Test_case_list.add(data_record);

        //TC4
        data_record = new Type_class_TEST_list_elements();
        data_record.setIcon(R.drawable.ic_none);
        // Both the text and the numeric result use the raw TC4 code, unlike the TC2 and TC3 rows
        // further down.
        data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, gSM_data_record.TC4_result) );
        data_record.set_TC_current_str("    ");
        data_record.set_TC_voltage_str("    ");
        data_record.set_TC_result(gSM_data_record.TC4_result);
        data_record.set_TC_name( getString(R.string.str_tc4_name) );
        data_record.set_TC_units_str(" ");

        //final
        Test_case_list.add(data_record);

        //TC23
        data_record = new Type_class_TEST_list_elements();
        // The combined result starts at 99. It becomes 1 when both tests pass, 2 when both fail,
        // and 3 when exactly one passes. The unknown check below runs last, so it overrides all of
        // these. For example, TC2 1 with TC3 0 gives 0, TC2 2 with TC3 1 gives 3, and TC2 -1 with
        // TC3 1 stays 99.
        data_record.set_TC_result(99);
        data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, 99) );
        if((gSM_data_record.TC2_result == 1) && (gSM_data_record.TC3_result == 1)) {
            data_record.set_TC_result(1);
            data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, 1) );
        }
        if((gSM_data_record.TC2_result == 2) && (gSM_data_record.TC3_result ==2)) {
            data_record.set_TC_result(2);
            data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, 2) );
        }
        if((gSM_data_record.TC2_result == 1) && (gSM_data_record.TC3_result == 2)) {
            data_record.set_TC_result(3);
            data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, 3) );
        }
        if((gSM_data_record.TC2_result == 2) && (gSM_data_record.TC3_result == 1)) {
            data_record.set_TC_result(3);
            data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, 3) );
        }


        //When TC2 or TC3 is unknown
        if((gSM_data_record.TC2_result == 0) || ((gSM_data_record.TC3_result == 0))) {
            // A 0 in either test makes the whole row unknown, even if the other test passed or
            // failed.
            data_record.set_TC_result(0);
            data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, 0) );
        }


        data_record.setIcon(R.drawable.ic_none);
        data_record.set_TC_subresult_str(" ");
        data_record.set_TC_current_str(" ");
        data_record.set_TC_voltage_str(" ");
        data_record.set_TC_name( getString(R.string.str_tc23_name) );
        data_record.set_TC_units_str(" ");


        //final
        Test_case_list.add(data_record);

        //TC2
        data_record = new Type_class_TEST_list_elements();
        data_record.setIcon(R.drawable.ic_none);
        // Voltage is shown with two decimals and current is rounded to whole milliamps, both using
        // the default locale's number format. A negative result code blanks both values, leaving
        // only the units and the mA suffix.
        String data_string_v = String.format("%.2f", gSM_data_record.TC2_voltage);
        String data_string_c = String.format("%.0f", gSM_data_record.TC2_current);
        if(gSM_data_record.TC2_result < 0) {
            data_string_v = " "; data_string_c = " ";
        }

        // The row result is ten times the raw TC2 code, e.g. 1 becomes 10 and 2 becomes 20. The
        // sub-result text is built from the raw code instead.
        data_record.set_TC_result(gSM_data_record.TC2_result * 10);

        data_record.set_TC_subresult_str( Utils_android_pg.tc_res_to_str(ctx, gSM_data_record.TC2_result ) );
        data_record.set_TC_result_str("");
        data_record.set_TC_current_str(data_string_c + " mA");
        data_record.set_TC_voltage_str(data_string_v);
        data_record.set_TC_name( getString(R.string.str_tc2_name) );
        data_record.set_TC_units_str("[ V ]");
        //final
        Test_case_list.add(data_record);

        //TC3
        data_record = new Type_class_TEST_list_elements();
        data_record.setIcon(R.drawable.ic_none);
        // This row uses the same formatting, blanking and tenfold scaling as the TC2 row, applied
        // to the TC3 fields.
        data_string_v = String.format("%.2f", gSM_data_record.TC3_voltage);
        data_string_c = String.format("%.0f", gSM_data_record.TC3_current);
        if(gSM_data_record.TC3_result < 0) {
            data_string_v = " "; data_string_c = " ";
        }


        data_record.set_TC_result(gSM_data_record.TC3_result * 10);
        data_record.set_TC_subresult_str( Utils_android_pg.tc_res_to_str(ctx, gSM_data_record.TC3_result ) );
        data_record.set_TC_current_str(data_string_c + " mA");
        data_record.set_TC_voltage_str(data_string_v);
        data_record.set_TC_name( getString(R.string.str_tc3_name) );
        data_record.set_TC_units_str("[ V ]");

        //final
        Test_case_list.add(data_record);

        //TC1
        data_record = new Type_class_TEST_list_elements();
        data_record.setIcon(R.drawable.ic_none);

        // A negative code or 99 blanks the voltage. Code 99 also blanks the units label below, so
        // such a row shows only the result text.
        data_string_v = String.format("%.2f", gSM_data_record.TC1_voltage);
        if(gSM_data_record.TC1_result < 0) {
            data_string_v = " ";
        }
        if(gSM_data_record.TC1_result == 99) {
            data_string_v = " ";
        }
        // The TC1 row keeps the raw code for both its text and its numeric result.
        data_record.set_TC_result_str(  Utils_android_pg.tc_res_to_str(ctx, gSM_data_record.TC1_result)  );
        data_record.set_TC_result(gSM_data_record.TC1_result);
        data_record.set_TC_current_str("      ");
        data_record.set_TC_voltage_str(data_string_v);
        data_record.set_TC_name( getString(R.string.str_tc1_name) );
        data_record.set_TC_units_str("[ V ]");

        if(gSM_data_record.TC1_result == 99) {
            data_record.set_TC_units_str(" ");
        }

        //final
        Test_case_list.add(data_record);

        //TC5
        data_record = new Type_class_TEST_list_elements();
        data_record.setIcon(R.drawable.ic_none);
        // The TC5 to TC8 rows carry no measured values. Only the result code and its text are set,
        // and the current, voltage and unit fields hold spaces.
        data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, gSM_data_record.TC5_result) );
        data_record.set_TC_current_str("    ");
        data_record.set_TC_voltage_str("    ");
        data_record.set_TC_result(gSM_data_record.TC5_result);
        data_record.set_TC_name( getString(R.string.str_tc5_name) );
        data_record.set_TC_units_str(" ");

        //final
        Test_case_list.add(data_record);

        //TC6
        data_record = new Type_class_TEST_list_elements();
        data_record.setIcon(R.drawable.ic_none);
        data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, gSM_data_record.TC6_result) );
        data_record.set_TC_current_str("    ");
        data_record.set_TC_voltage_str("    ");
        data_record.set_TC_result(gSM_data_record.TC6_result);
        data_record.set_TC_name( getString(R.string.str_tc6_name) );
        data_record.set_TC_units_str(" ");

        //final
        Test_case_list.add(data_record);

        //TC7
        data_record = new Type_class_TEST_list_elements();
        data_record.setIcon(R.drawable.ic_none);
        data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, gSM_data_record.TC7_result) );
        data_record.set_TC_current_str("    ");
        data_record.set_TC_voltage_str("    ");
        data_record.set_TC_result(gSM_data_record.TC7_result);
        data_record.set_TC_name( getString(R.string.str_tc7_name) );
        data_record.set_TC_units_str(" ");

        //final
        Test_case_list.add(data_record);

        //TC8
        data_record = new Type_class_TEST_list_elements();
        data_record.setIcon(R.drawable.ic_none);
        data_record.set_TC_result_str( Utils_android_pg.tc_res_to_str(ctx, gSM_data_record.TC8_result) );
        data_record.set_TC_current_str("    ");
        data_record.set_TC_voltage_str("    ");
        data_record.set_TC_result(gSM_data_record.TC8_result);
        data_record.set_TC_name( getString(R.string.str_tc8_name) );
        data_record.set_TC_units_str(" ");

        //final
        Test_case_list.add(data_record);


    }

    /**
     * Maps a result code to a fixed English label. Any negative code gives not found, and 0, 1, 2,
     * 3 and 99 get their own labels. Every other value, e.g. 4 or 10, gives an empty string.
     */
    private static String get_result_name(int Res){
        String out_str = "";

        if(Res < 0) out_str = "not found";
        if(Res == 0) out_str = "unknown";
        if(Res == 1) out_str = "PASSED";
        if(Res == 2) out_str = "FAILED";
        if(Res == 3) out_str = "PARTLY";
        if(Res == 99) out_str = "N/A";

        return out_str;}
}
