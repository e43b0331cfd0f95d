/*
 * Shows a list of meter identification and integrity fields taken from the globally shared parsed
 * meter record. onCreateView inflates the layout, binds the ListView to an adapter built over
 * Overview_list and hides the simulation label. onResume then reads the record from GlobalVars and
 * appends one Type_class_OBIS_list_elements row per field to that same list. Missing fields arrive
 * as the string "Not found": some rows are dropped in that case, while others show the localized
 * not-found text. Both lifecycle methods clear the stop_notyfication flag when real (non-fake)
 * data is in use.
 */
package nl.valberen.p1m_monitor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class Fragment_1_overview extends SherlockFragment
{
	/**
	 * Reused as a scratch reference; each row gets a fresh instance before it is filled and added,
	 * so earlier rows are not overwritten.
	 */
	public Type_class_OBIS_list_elements data_record; 
	/**
	 * Created in onCreateView and handed to the adapter, so rows appended in onResume go into the
	 * same list object the adapter was given.
	 */
	public ArrayList<Type_class_OBIS_list_elements> Overview_list;
	public ListView OverviewListView;
	public TextView tv_simulation;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_1_overview, container, false);

		Overview_list = new ArrayList<Type_class_OBIS_list_elements>();
		OverviewListView = (ListView) v.findViewById(R.id.f1_lv_overview);
		OverviewListView.setAdapter(new List_adapter_OBIS(Overview_list, getActivity()));
		tv_simulation = (TextView) v.findViewById(R.id.tv_simulation);
		// Hidden by default; onResume makes it visible only when fake data is active.
		tv_simulation.setVisibility(View.GONE);

		boolean fake_data = GlobalVars.getInstance().get_Fake_data();
		if (fake_data == false)
		{
			GlobalVars.getInstance().set_stop_notyfication(false);
		}
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		String data_string;
		
		// The fields below are read directly and compared with equals, so the record and its
		// string fields must be non-null or these calls throw.
		sm_data_parser.SM_data_record gSM_data_record = GlobalVars.getInstance().get_gSM_data_record();
		// ---------------
		boolean fake_data = GlobalVars.getInstance().get_Fake_data();
		if (fake_data == false)
		{
			GlobalVars.getInstance().set_stop_notyfication(false);
		}
		// Only turns the label on; nothing in this fragment turns it back off.
		if (fake_data) {
			tv_simulation.setVisibility(View.VISIBLE);
		} 
		// ---------------
		

		// ---------------		
		data_string = gSM_data_record.P1_output_version;

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("1-3:0.2");		
		data_record.set_Field_name(getString(R.string.P1_protocol_generation));		
		data_record.set_Field_value(data_string);
		// The protocol row is left out entirely when the parser reports "Not found", unlike the
		// equipment id row below, which stays and shows localized text.
		if (!data_string.equals("Not found"))
		{
			Overview_list.add(data_record);
		}
		// ---------------		
		// ---------------

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-0:96.1.1");		
		data_record.set_Field_name(getString(R.string.SM_Equipment_ID));		
		// The sentinel is compared literally: a value of "Not found" is replaced by
		// getString(R.string.str_not_found), so the user sees the translated text.
		if (gSM_data_record.SM_Equipment_id.equals("Not found")) {
			data_record.set_Field_value(getString(R.string.str_not_found));
		} else {
			data_record.set_Field_value(gSM_data_record.SM_Equipment_id);
		}		
		data_record.set_Field_units("");
		Overview_list.add(data_record);
		// ---------------

		if (gSM_data_record.P1_message_time_stamp.equals("Not found")) {
			data_string = getString(R.string.str_not_found);
		} else {
			data_string = gSM_data_record.P1_message_time_stamp;
		}		


		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-0:1.0.0(1)");		
		data_record.set_Field_name(getString(R.string.P1_message_time_stamp));		
		data_record.set_Field_value(data_string);
		// Checks the raw field rather than data_string, because data_string may already hold the
		// localized replacement; a missing stamp therefore still skips the row.
		if (!gSM_data_record.P1_message_time_stamp.equals("Not found"))
		{
			Overview_list.add(data_record);
		}

		// ------------------------------------
		data_string = Integer.toString(gSM_data_record.Number_of_G_meters_found);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("na");		
		data_record.set_Field_name(getString(R.string.Number_of_gas_meters_found));		
		data_record.set_Field_value(data_string);
		// A negative count suppresses this row, while zero is still shown as "0".
		if (gSM_data_record.Number_of_G_meters_found >= 0)
		{
			Overview_list.add(data_record);
		}
		// ------------------------------------
		
		data_record = new Type_class_OBIS_list_elements();
		// All four gas ID rows are always added, whatever Number_of_G_meters_found holds.
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-n:96.1.0.255");		
		data_record.set_Field_name(getString(R.string.SM_Equipment_ID_Gas) + " (1)");		
		if (gSM_data_record.Gas_1_ID.equals("Not found")) {
			data_record.set_Field_value(getString(R.string.str_not_found));
		} else {
			data_record.set_Field_value(gSM_data_record.Gas_1_ID);
		}		
		data_record.set_Field_units(" ");
		Overview_list.add(data_record);
	
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-n:96.1.0.255");		
		data_record.set_Field_name(getString(R.string.SM_Equipment_ID_Gas) + " (2)");		
		if (gSM_data_record.Gas_2_ID.equals("Not found")) {
			data_record.set_Field_value(getString(R.string.str_not_found));
		} else {
			data_record.set_Field_value(gSM_data_record.Gas_2_ID);
		}		
		data_record.set_Field_units(" ");
		Overview_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-n:96.1.0.255");		
		data_record.set_Field_name(getString(R.string.SM_Equipment_ID_Gas) + " (3)");		
		if (gSM_data_record.Gas_3_ID.equals("Not found")) {
			data_record.set_Field_value(getString(R.string.str_not_found));
		} else {
			data_record.set_Field_value(gSM_data_record.Gas_3_ID);
		}		
		data_record.set_Field_units(" ");
		Overview_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-n:96.1.0.255");		
		data_record.set_Field_name(getString(R.string.SM_Equipment_ID_Gas) + " (4)");		
		if (gSM_data_record.Gas_4_ID.equals("Not found")) {
			data_record.set_Field_value(getString(R.string.str_not_found));
		} else {
			data_record.set_Field_value(gSM_data_record.Gas_4_ID);
		}		
		data_record.set_Field_units(" ");
		Overview_list.add(data_record);
		
		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-n:96.1.0.255");		
		data_record.set_Field_name(getString(R.string.CRC_found));		
		// CRC values are shown exactly as stored, with no "Not found" substitution.
		data_record.set_Field_value(gSM_data_record.CRC_found);
		data_record.set_Field_units(" ");
		Overview_list.add(data_record);

		data_record = new Type_class_OBIS_list_elements();
		data_record.setIcon(R.drawable.ic_none);
		data_record.set_OBIS_name("0-n:96.1.0.255");		
		data_record.set_Field_name(getString(R.string.CRC_calculated));		
		data_record.set_Field_value(gSM_data_record.CRC_calculated);
		data_record.set_Field_units(" ");
		Overview_list.add(data_record);

		
	}

}
