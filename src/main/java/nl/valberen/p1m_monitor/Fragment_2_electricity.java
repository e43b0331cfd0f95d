/*
 * Shows the electricity readings of the record held by GlobalVars as a list of rows, one row per
 * reading. onCreateView inflates the layout, creates an empty Electricity_list and passes it to a
 * List_adapter_OBIS on the ListView. onResume then fetches the current SM_data_record and appends
 * one Type_class_OBIS_list_elements row per reading, leaving out readings whose value marks them
 * as absent. onResume depends on onCreateView having run first, because it uses tv_simulation and
 * Electricity_list, which are set there. Which optional groups of rows appear depends on the
 * record's P1_output_version string.
 */
package nl.valberen.p1m_monitor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

public class Fragment_2_electricity extends SherlockFragment {
	
	/**
	 * Scratch holder reused for each row built in onResume. Every row is a fresh object, so
	 * reassigning this field does not alter rows already in the list.
	 */
	public Type_class_OBIS_list_elements data_record;
	/**
	 * Rows shown in the list view. The list is created empty in onCreateView, grows only in
	 * onResume, and nothing in this class clears it.
	 */
	public ArrayList<Type_class_OBIS_list_elements> Electricity_list;
	public ListView ElectricityListView;
	/**
	 * Label that is hidden when the view is built and made visible by onResume when GlobalVars
	 * reports fake data.
	 */
	public TextView tv_simulation;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	// attachToRoot is false because the fragment framework adds the returned view to the
    	// container itself.
    	View v = inflater.inflate(R.layout.fragment_2_electricity, container, false);
    	boolean bval;
    	
    	Electricity_list = new ArrayList<Type_class_OBIS_list_elements>();
    	ElectricityListView =  (ListView)v.findViewById(R.id.f2_lv_electricity);
    	// The adapter receives the list while it is still empty; onResume fills it afterwards.
    	ElectricityListView.setAdapter(new List_adapter_OBIS(Electricity_list, getActivity()));
    	
    	tv_simulation = (TextView)v.findViewById(R.id.tv_simulation);
    	// The label starts hidden so that real data shows no simulation label; only onResume can
    	// reveal it.
    	tv_simulation.setVisibility(View.GONE);
    	
    	// Real data: allow notifications again
    	bval = GlobalVars.getInstance().get_Fake_data();
    	if(bval==false) GlobalVars.getInstance().set_stop_notyfication(false);

    	return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	String data_string;
    	sm_data_parser.SM_data_record gSM_data_record;
    	boolean bval;
    	
    	// The record is fetched on every resume, so the rows reflect whatever record GlobalVars
    	// holds at that moment. It must be non-null, since its fields are read directly.
    	gSM_data_record = GlobalVars.getInstance().get_gSM_data_record();

    	// Real data: allow notifications again, simulated data: show the simulation label
    	bval = GlobalVars.getInstance().get_Fake_data();
    	if(bval==false) GlobalVars.getInstance().set_stop_notyfication(false);		

    	// Only the fake-data case touches the label here; with real data the label keeps whatever
    	// visibility it already had.
    	if(bval==true)  tv_simulation.setVisibility(View.VISIBLE);

		// Each row follows one pattern: a new element, a blank icon, an OBIS code, a localized
		// name, a formatted value and units, then an add guarded by a validity test. A negative
		// value counts as absent, so a tariff indicator of -1 is left out, while 0 or 2 is shown
		// as "0" or "2".
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-0:96.14.0.255");
		data_record.set_Field_name(getString(R.string.Current_tariff));

		data_string = Integer.toString(gSM_data_record.Electricity_tariff_indicator);
		data_record.set_Field_value(data_string);
		data_record.set_Field_units("");
		if(gSM_data_record.Electricity_tariff_indicator>=0) Electricity_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("1-0:1.8.1.255");
		data_record.set_Field_name(getString(R.string.Electricity_delivered_to_client_tariff_1));

		// %.3f keeps three decimals and uses the default locale, so 1234.5678 becomes "1234.568",
		// or "1234,568" in a locale with a decimal comma.
		data_string = String.format("%.3f", gSM_data_record.Ele_delivered_to_client_t1);
		data_record.set_Field_value(data_string);
		data_record.set_Field_units(gSM_data_record.Ele_delivered_to_client_t1_units);
		// The >=0.0 test is applied to the raw double, not the formatted text. A reading of
		// -0.0004 is therefore dropped, even though it would format as "-0.000".
		if(gSM_data_record.Ele_delivered_to_client_t1>=0.0) Electricity_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("1-0:1.8.2.255");
		data_record.set_Field_name(getString(R.string.Electricity_delivered_to_client_tariff_2));

		data_string = String.format("%.3f", gSM_data_record.Ele_delivered_to_client_t2);
		data_record.set_Field_value(data_string);
		data_record.set_Field_units(gSM_data_record.Ele_delivered_to_client_t2_units);
		if(gSM_data_record.Ele_delivered_to_client_t2>=0.0) Electricity_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("1-0:2.8.1.255");
		data_record.set_Field_name(getString(R.string.Electricity_delivered_by_client_tariff_1));

		data_string = String.format("%.3f", gSM_data_record.Ele_delivered_by_client_t1);
		data_record.set_Field_value(data_string);
		data_record.set_Field_units(gSM_data_record.Ele_delivered_by_client_t1_units);
		if(gSM_data_record.Ele_delivered_by_client_t1>=0.0) Electricity_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("1-0:2.8.2.255");
		data_record.set_Field_name(getString(R.string.Electricity_delivered_by_client_tariff_2));

		data_string = String.format("%.3f", gSM_data_record.Ele_delivered_by_client_t2);
		data_record.set_Field_value(data_string);
		data_record.set_Field_units(gSM_data_record.Ele_delivered_by_client_t2_units);
		if(gSM_data_record.Ele_delivered_by_client_t2>=0.0) Electricity_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_Field_name(getString(R.string.Actual_Electricity_delivered_to_client));

		data_string = String.format("%.3f", gSM_data_record.Actual_Ele_power_to_client);
		data_record.set_Field_value(data_string);
		data_record.set_OBIS_name("1-0:1.7.0.255");
		data_record.set_Field_units(gSM_data_record.Actual_Ele_power_to_client_units);
		if(gSM_data_record.Actual_Ele_power_to_client>=0.0) Electricity_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_Field_name(getString(R.string.Actual_Electricity_delivered_by_client));

		data_string = String.format("%.3f", gSM_data_record.Actual_Ele_power_by_client);
		data_record.set_Field_value(data_string);
		data_record.set_Field_units(gSM_data_record.Actual_Ele_power_by_client_units);
		data_record.set_OBIS_name("1-0:2.7.0.255");
		if(gSM_data_record.Actual_Ele_power_by_client>=0.0) Electricity_list.add(data_record);

// Per phase active electricity begin
		data_record = new Type_class_OBIS_list_elements();
		// Each per-phase row takes its name from a shared string with the phase digit appended,
		// for example Active_power_Pplus_L followed by "1". It uses a fixed "kW" unit instead of a
		// unit taken from the record.
		data_record.setIcon(R.drawable.ic_none); 
		data_record.set_Field_name(getString(R.string.Active_power_Pplus_L)+"1");	
		data_string = String.format("%.3f", gSM_data_record.Actual_ELE_delivered_L1);		// Active electricity delivered l1
		data_record.set_Field_value(data_string);
		data_record.set_OBIS_name("1-0:1.7.0.255");
		data_record.set_Field_units("kW");
		if(gSM_data_record.Actual_ELE_delivered_L1>=0.0) Electricity_list.add(data_record);
		
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none); 
		data_record.set_Field_name(getString(R.string.Active_power_Pminus_L)+"1");	
		data_string = String.format("%.3f", gSM_data_record.Actual_ELE_produced_L1);		// Active electricity produced l1
		data_record.set_Field_value(data_string);
		data_record.set_OBIS_name("1-0:1.7.0.255");
		data_record.set_Field_units("kW");
		if(gSM_data_record.Actual_ELE_produced_L1>=0.0) Electricity_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none); 
		data_record.set_Field_name(getString(R.string.Active_power_Pplus_L)+"2");	
		data_string = String.format("%.3f", gSM_data_record.Actual_ELE_delivered_L2);		// Active electricity delivered l2
		data_record.set_Field_value(data_string);
		data_record.set_OBIS_name("1-0:1.7.0.255");
		data_record.set_Field_units("kW");
		if(gSM_data_record.Actual_ELE_delivered_L2>=0.0) Electricity_list.add(data_record);
		
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none); 
		data_record.set_Field_name(getString(R.string.Active_power_Pminus_L)+"2");	
		data_string = String.format("%.3f", gSM_data_record.Actual_ELE_produced_L2);		// Active electricity produced l2
		data_record.set_Field_value(data_string);
		data_record.set_OBIS_name("1-0:1.7.0.255");
		data_record.set_Field_units("kW");
		if(gSM_data_record.Actual_ELE_produced_L2>=0.0) Electricity_list.add(data_record);
		
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none); 
		data_record.set_Field_name(getString(R.string.Active_power_Pplus_L)+"3");	
		data_string = String.format("%.3f", gSM_data_record.Actual_ELE_delivered_L3);		// Active electricity delivered l3
		data_record.set_Field_value(data_string);
		data_record.set_OBIS_name("1-0:1.7.0.255");
		data_record.set_Field_units("kW");
		if(gSM_data_record.Actual_ELE_delivered_L3>=0.0) Electricity_list.add(data_record);
		
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none); 
		data_record.set_Field_name(getString(R.string.Active_power_Pminus_L)+"3");	
		data_string = String.format("%.3f", gSM_data_record.Actual_ELE_produced_L3);		// Active electricity produced l3
		data_record.set_Field_value(data_string);
		data_record.set_OBIS_name("1-0:1.7.0.255");
		data_record.set_Field_units("kW");
		if(gSM_data_record.Actual_ELE_produced_L3>=0.0) Electricity_list.add(data_record);

// Per phase active electricity end
		
		if(gSM_data_record.P1_output_version.equals("2.2")==false) {
			// This group runs for every version string except exactly "2.2", so "2.20" or "2,2"
			// still show currents. P1_output_version must not be null, because equals is called on
			// it.
			data_record = new Type_class_OBIS_list_elements();
			data_record.setIcon(R.drawable.ic_none); 
			data_record.set_Field_name(getString(R.string.Current_on_L)+"1");	
			// %.0f rounds to whole amperes, so 4.6 becomes "5".
			data_string = String.format("%.0f", gSM_data_record.Current_L1);		// Current on l1
			data_record.set_Field_value(data_string);
			data_record.set_OBIS_name("1-0:1.7.0.255");
			data_record.set_Field_units("A");
			if(gSM_data_record.Current_L1>=0.0) Electricity_list.add(data_record);

			data_record = new Type_class_OBIS_list_elements();
			data_record.setIcon(R.drawable.ic_none); 
			data_record.set_Field_name(getString(R.string.Current_on_L)+"2");	
			data_string = String.format("%.0f", gSM_data_record.Current_L2);		// Current on l2
			data_record.set_Field_value(data_string);
			data_record.set_OBIS_name("1-0:1.7.0.255");
			data_record.set_Field_units("A");
			if(gSM_data_record.Current_L2>=0.0) Electricity_list.add(data_record);

			data_record = new Type_class_OBIS_list_elements();
			data_record.setIcon(R.drawable.ic_none); 
			data_record.set_Field_name(getString(R.string.Current_on_L)+"3");	
			data_string = String.format("%.0f", gSM_data_record.Current_L3);		// Current on l3
			data_record.set_Field_value(data_string);
			data_record.set_OBIS_name("1-0:1.7.0.255");
			data_record.set_Field_units("A");
			if(gSM_data_record.Current_L3>=0.0) Electricity_list.add(data_record);
		}
		
		// Voltages appear only for "5.0" or "5,0", which accepts either decimal mark. A version of
		// "4.2" gets currents but no voltages, and "2.2" gets neither group.
		if( gSM_data_record.P1_output_version.equals("5.0") || gSM_data_record.P1_output_version.equals("5,0") ) {
			data_record = new Type_class_OBIS_list_elements();
			data_record.setIcon(R.drawable.ic_none); 
			data_record.set_Field_name(getString(R.string.Voltage_on_L)+"1");	
			// %.1f gives one decimal, so 229.96 becomes "230.0".
			data_string = String.format("%.1f", gSM_data_record.Voltage_L1);		// Voltage on l1
			data_record.set_Field_value(data_string);
			data_record.set_OBIS_name("1-0:1.7.0.255");
			data_record.set_Field_units("V");
			if(gSM_data_record.Voltage_L1>=0.0) Electricity_list.add(data_record);

			data_record = new Type_class_OBIS_list_elements();
			data_record.setIcon(R.drawable.ic_none); 
			data_record.set_Field_name(getString(R.string.Voltage_on_L)+"2");	
			data_string = String.format("%.1f", gSM_data_record.Voltage_L2);		// Voltage  on l2
			data_record.set_Field_value(data_string);
			data_record.set_OBIS_name("1-0:1.7.0.255");
			data_record.set_Field_units("V");
			if(gSM_data_record.Voltage_L2>=0.0) Electricity_list.add(data_record);

			data_record = new Type_class_OBIS_list_elements();
			data_record.setIcon(R.drawable.ic_none); 
			data_record.set_Field_name(getString(R.string.Voltage_on_L)+"3");	
			data_string = String.format("%.1f", gSM_data_record.Voltage_L3);		// Voltage  on l3
			data_record.set_Field_value(data_string);
			data_record.set_OBIS_name("1-0:1.7.0.255");
			data_record.set_Field_units("V");
			if(gSM_data_record.Voltage_L3>=0.0) Electricity_list.add(data_record);
		}
		
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-0:96.7.21.255");
		data_record.set_Field_name(getString(R.string.SM_Number_of_power_failures_in_any_phase));
		// These counts are tested as text, so only exactly -1 (formatted as "-1") hides the row.
		// Other negative counts, such as -2, are still listed, unlike the >=0 tests used above.
		data_string = Integer.toString(gSM_data_record.Number_of_power_failures_in_any_phase);
		data_record.set_Field_value(data_string);
		data_record.set_Field_units("");
		if(data_string.equals("-1")==false) Electricity_list.add(data_record);
		
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-0:96.7.9.255");
		data_record.set_Field_name(getString(R.string.SM_Number_of_long_power_failures_in_any_phase));
		data_string = Integer.toString(gSM_data_record.Number_of_long_power_failures_in_any_phase);
		data_record.set_Field_value(data_string);
		data_record.set_Field_units("");
		if(data_string.equals("-1")==false) Electricity_list.add(data_record);
		
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-0:96.13.0.255"); 		
		data_record.set_Field_name(getString(R.string.SM_Long_text_message));	
		// The message is shown unchanged and is hidden only when it equals the literal "Not
		// found". It must be non-null, because equals is called on it.
		data_string = gSM_data_record.Text_message_long;							// Text message long
		data_record.set_Field_value(data_string);
		data_record.set_Field_units("");
		if(data_string.equals("Not found")==false) Electricity_list.add(data_record);

    }
}
