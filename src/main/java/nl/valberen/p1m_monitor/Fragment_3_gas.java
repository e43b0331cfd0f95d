/*
 * Lists the gas meter readings of the record held by GlobalVars, for up to four meter slots.
 * onCreateView inflates the layout, creates an empty Gas_list behind a List_adapter_GAS and hides
 * the simulation label. onResume fetches the current SM_data_record and appends three rows for
 * each present meter: equipment ID, register value and timestamp. Slots are handled in order from
 * 1 to 4, and each row name ends in " (n)" so rows of different meters can be told apart. onResume
 * relies on the fields set in onCreateView.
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

public class Fragment_3_gas extends SherlockFragment {
	
	public Type_class_GAS_list_elements data_record;
	/**
	 * The list is created only in onCreateView and is only appended to by onResume; nothing here
	 * clears it.
	 */
	public ArrayList<Type_class_GAS_list_elements> Gas_list;
	public ListView GasListView;
	public TextView tv_simulation;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View v = inflater.inflate(R.layout.fragment_3_gas, container, false);
    	boolean bval;
    	
    	// The list is empty when it is handed to the adapter; onResume fills it.
    	Gas_list = new ArrayList<Type_class_GAS_list_elements>();
    	GasListView =  (ListView)v.findViewById(R.id.f3_lv_gas);
    	GasListView.setAdapter(new List_adapter_GAS(Gas_list, getActivity()));
    	
    	tv_simulation = (TextView)v.findViewById(R.id.tv_simulation);
    	tv_simulation.setVisibility(View.GONE);

    	
    	bval = GlobalVars.getInstance().get_Fake_data();
    	// With real data the stop_notyfication flag is cleared as soon as the view is built, and
    	// again on each resume.
    	if(bval==false) GlobalVars.getInstance().set_stop_notyfication(false);

    	return v;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	String data_string;
    	sm_data_parser.SM_data_record gSM_data_record;
    	boolean bval;
    	
    	gSM_data_record = GlobalVars.getInstance().get_gSM_data_record();

    	bval = GlobalVars.getInstance().get_Fake_data();
    	if(bval==false) GlobalVars.getInstance().set_stop_notyfication(false);
    	// Only the fake-data case changes the label; with real data it keeps its prior visibility.
    	if(bval==true)  tv_simulation.setVisibility(View.VISIBLE);

		// A register value of -1 means the gas meter is absent
		if(gSM_data_record.Gas_1_register!=-1.0) {
			// Only slot 1 swaps an ID of "Not found" for the localized str_not_found text; slots 2
			// to 4 put their ID into the row as it is.
			if(gSM_data_record.Gas_1_ID.equals("Not found")) data_string=getString(R.string.str_not_found);
			else                                             data_string=gSM_data_record.Gas_1_ID;
			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			// The equipment ID row carries its own OBIS code, while the timestamp row reuses the
			// register row's code.
			data_record.set_OBIS_name("0-n:96.1.0.255");
			data_record.set_Field_name(getString(R.string.SM_Equipment_ID_Gas)+" (1)");	
			data_record.set_Field_value(data_string);								
			data_record.set_Field_units(" ");
			data_record.set_Field_timestamp("");
			// The ID row is added without any value test; the slot check above is its only guard.
			Gas_list.add(data_record);

			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_Field_name(getString(R.string.Gas_register)+" (1)");	
			// The register is formatted with three decimals in the default locale, so 1523.1
			// becomes "1523.100".
			data_string=String.format("%.3f",gSM_data_record.Gas_1_register);
			data_record.set_Field_value(data_string);		
			data_record.set_Field_units(gSM_data_record.Gas_1_units);
			data_record.set_Field_timestamp(" ");
			data_record.set_OBIS_name("1-n:24.2.1.255");
			Gas_list.add(data_record);

			// Every slot replaces a "Not found" timestamp with the localized text, so a present
			// meter always gets its timestamp row.
			if(gSM_data_record.Gas_1_timestamp.equals("Not found")) data_string=getString(R.string.str_not_found);
			else                                                    data_string=gSM_data_record.Gas_1_timestamp;
			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_Field_name(getString(R.string.Gas_timestamp)+" (1)");	
			data_record.set_Field_value(data_string);
			data_record.set_Field_units(" ");
			data_record.set_Field_timestamp(" ");
			data_record.set_OBIS_name("1-n:24.2.1.255");
			Gas_list.add(data_record);
		}
		// Presence is an exact comparison with -1.0, so any other value, even another negative
		// one, shows the slot. Slots are checked independently, so slot 3 can appear while slot 2
		// is absent.
		if(gSM_data_record.Gas_2_register!=-1.0) {
			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_OBIS_name("0-n:96.1.0.255");
			data_record.set_Field_name(getString(R.string.SM_Equipment_ID_Gas)+" (2)");	
			data_record.set_Field_value(gSM_data_record.Gas_2_ID);				// Gas equipment id
			data_record.set_Field_units(" ");
			data_record.set_Field_timestamp("");
			Gas_list.add(data_record);

			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_Field_name(getString(R.string.Gas_register)+" (2)");	
			data_string=String.format("%.3f",gSM_data_record.Gas_2_register);
			data_record.set_Field_value(data_string);		
			data_record.set_Field_units(gSM_data_record.Gas_2_units);
			data_record.set_Field_timestamp(" ");
			data_record.set_OBIS_name("1-n:24.2.1.255");
			Gas_list.add(data_record);

			if(gSM_data_record.Gas_2_timestamp.equals("Not found")) data_string=getString(R.string.str_not_found);
			else                                                    data_string=gSM_data_record.Gas_2_timestamp;
			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_Field_name(getString(R.string.Gas_timestamp)+" (2)");	
			data_record.set_Field_value(data_string);
			data_record.set_Field_units(" ");
			data_record.set_Field_timestamp(" ");
			data_record.set_OBIS_name("1-n:24.2.1.255");
			Gas_list.add(data_record);
		}
		if(gSM_data_record.Gas_3_register!=-1.0) {
			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_OBIS_name("0-n:96.1.0.255");
			data_record.set_Field_name(getString(R.string.SM_Equipment_ID_Gas)+" (3)");	
			data_record.set_Field_value(gSM_data_record.Gas_3_ID);				// Gas equipment id
			data_record.set_Field_units(" ");
			data_record.set_Field_timestamp("");
			Gas_list.add(data_record);

			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_Field_name(getString(R.string.Gas_register)+" (3)");	
			data_string=String.format("%.3f",gSM_data_record.Gas_3_register);
			data_record.set_Field_value(data_string);		
			data_record.set_Field_units(gSM_data_record.Gas_3_units);
			data_record.set_Field_timestamp(" ");
			data_record.set_OBIS_name("1-n:24.2.1.255");
			Gas_list.add(data_record);

			if(gSM_data_record.Gas_3_timestamp.equals("Not found")) data_string=getString(R.string.str_not_found);
			else                                                    data_string=gSM_data_record.Gas_3_timestamp;
			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_Field_name(getString(R.string.Gas_timestamp)+" (3)");	
			data_record.set_Field_value(data_string);
			data_record.set_Field_units(" ");
			data_record.set_Field_timestamp(" ");
			data_record.set_OBIS_name("1-n:24.2.1.255");
			Gas_list.add(data_record);
		}
		if(gSM_data_record.Gas_4_register!=-1.0) {
			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_OBIS_name("0-n:96.1.0.255");
			data_record.set_Field_name(getString(R.string.SM_Equipment_ID_Gas)+" (4)");	
			data_record.set_Field_value(gSM_data_record.Gas_4_ID);				// Gas equipment id
			data_record.set_Field_units(" ");
			data_record.set_Field_timestamp("");
			Gas_list.add(data_record);

			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_Field_name(getString(R.string.Gas_register)+" (4)");	
			data_string=String.format("%.3f",gSM_data_record.Gas_4_register);
			data_record.set_Field_value(data_string);		
			data_record.set_Field_units(gSM_data_record.Gas_4_units);
			data_record.set_Field_timestamp(" ");
			data_record.set_OBIS_name("1-n:24.2.1.255");
			Gas_list.add(data_record);

			if(gSM_data_record.Gas_4_timestamp.equals("Not found")) data_string=getString(R.string.str_not_found);
			else                                                    data_string=gSM_data_record.Gas_4_timestamp;
			data_record = new Type_class_GAS_list_elements();
			data_record.setIcon(R.drawable.ic_none);  
			data_record.set_Field_name(getString(R.string.Gas_timestamp)+" (4)");	
			data_record.set_Field_value(data_string);
			data_record.set_Field_units(" ");
			data_record.set_Field_timestamp(" ");
			data_record.set_OBIS_name("1-n:24.2.1.255");
			Gas_list.add(data_record);
		}
    }
}
