/*
 * Builds a plain-text report from the current smart-meter data record and hands it, with up to
 * five photo attachments, to an email app chosen by the user. onCreateView inflates the layout,
 * binds the input fields, fills the recipient and signature fields from the default
 * SharedPreferences, and wires the clear buttons and the send button. The send listener reads the
 * shared data record, remarks and connected-device name from the GlobalVars singleton at click
 * time and concatenates them into one CRLF-terminated body. Both onCreateView and onResume set the
 * GlobalVars stop-notification flag to true. The listener depends on onCreateView having assigned
 * the view and preference fields first.
 */
package nl.valberen.p1m_monitor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;

/**
 * Fragment whose only outgoing action is the send button; it holds no measurement state itself and
 * always reads the latest record from GlobalVars when a mail is built.
 */
public class Fragment_8_send_email_v2 extends SherlockFragment {
	private Button button_Send2;
    private Vibrator vibra;
	/**
	 * Assigned in onCreateView and read again by the send listener for the CC address, so the
	 * listener must not run before the view has been created.
	 */
	public SharedPreferences preferences;
	public EditText edit_User_message;
	public EditText edit_Postcode;
	public EditText edit_House_numner;
	
	public EditText edit_mail_to;	
	public EditText edit_signature_first_name;	
	public EditText edit_signature_last_name;	
	public EditText edit_signature_phone;	
	public ImageButton button_del_postcode;
	public ImageButton button_del_housenumber;
	public ImageButton button_del_user_message;

	
	public TextView tv_simulation;
	public ArrayList<Type_class_BARCODE_list_elements> Barcode_list;	
	public ListView BarcodeListView;
	
	
	// Debugging
	private static final String TAG = "Email";
	private static final boolean D = false;

	
	
	/**
	 * Fields are filled from preferences each time the view is created, so text typed here but not
	 * saved elsewhere is replaced on recreation; this fragment never writes the fields back to
	 * preferences.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		View v = inflater
				.inflate(R.layout.fragment_8_send_email_v2, container, false);

		button_Send2 = (Button) v.findViewById(R.id.bv_send_email2);
		edit_User_message = (EditText) v.findViewById(R.id.et_user_message);

		edit_Postcode = (EditText) v.findViewById(R.id.et_Postcode);
		edit_House_numner = (EditText) v.findViewById(R.id.et_Housenr);

		edit_mail_to = (EditText) v.findViewById(R.id.et_email_to);
		edit_signature_first_name = (EditText) v.findViewById(R.id.et_Signature_First_name);
		edit_signature_last_name = (EditText) v.findViewById(R.id.et_Signature_Last_name);
		edit_signature_phone = (EditText) v.findViewById(R.id.et_Signature_phone_number);
		
		button_del_postcode = (ImageButton) v.findViewById(R.id.bt_delete_postcode);
		button_del_housenumber = (ImageButton) v.findViewById(R.id.bt_delete_house_no);
		button_del_user_message = (ImageButton) v.findViewById(R.id.bt_delete_user_message);
		
		
		// The listener is a final field initialised with the fragment, so it exists before this
		// assignment; it reads the EditText fields only when clicked.
		button_Send2.setOnClickListener(button_Send_Listener);
		
		vibra = (Vibrator)v.getContext().getSystemService(Context.VIBRATOR_SERVICE);  

		preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());
		
		
		
		GlobalVars.getInstance().get_Connected_device();
		
		// The fallback string is used only while the preference key has never been stored.
		String emailto = preferences.getString("email_send_to_address","someone@company.com");
		preferences.getString("email_send_cc_address","cc@company.com");

		edit_mail_to.setText(emailto);
		
		// Each signature field takes a preference value or a fixed default, and the three values
		// feed both the "created by" line and the signature line of the body.
		String signature_first_name = preferences.getString("email_signature_first_name","Abraham");
		edit_signature_first_name.setText(signature_first_name);
		
		String signature_last_name = preferences.getString("email_signature_last_name","Lincoln");
		edit_signature_last_name.setText(signature_last_name);
		
		String signature_phone = preferences.getString("email_signature_phone","11 222 333");
		edit_signature_phone.setText(signature_phone);
		
		
		// Clearing writes a single space, not an empty string, so a cleared postcode or house
		// number still enters the subject as " ".
		button_del_postcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				edit_Postcode.setText(" ");
	        }

	    });
		
	 
		button_del_housenumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				edit_House_numner.setText(" ");
	        }

	    });
	
		button_del_user_message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				edit_User_message.setText(" ");
	        }

	    });
			
		
		// Also set again in onResume, so the flag is true whenever the fragment becomes visible,
		// not only on first creation.
		GlobalVars.getInstance().set_stop_notyfication(true);
		
		return v;
	}

	

	  /**
	   * Runs on every return to the foreground, after onCreateView on first display.
	   */
	  @Override
	  public void onResume() {
	    super.onResume();
	    // Stop notification
	    GlobalVars.getInstance().set_stop_notyfication(true);

	  }

	  
	  @Override
	  public void onDestroy() {
	    super.onDestroy();			
	  }
	  
	
	
	
	// =======================================================================
	final private OnClickListener button_Send_Listener = new OnClickListener() {
		// Builds the whole message synchronously on the UI thread, in the order header, overview,
		// electricity, gas, barcodes, tests, remarks, raw telegram, then attaches photos and
		// launches a chooser.
		public void onClick(View v) {
			
			Context  ctx;
			// ctx is passed to tc_res_to_str for every test line; the record below is fetched from
			// GlobalVars at click time, so the mail reflects whatever record is current when the
			// button is pressed.
			ctx = v.getContext();			
			
			// Get the email parameters and the measurement data
			sm_data_parser.SM_data_record 		gSM_data_record1 = GlobalVars.getInstance().get_gSM_data_record();
			
			String forEmail_Postcode = edit_Postcode.getText().toString();
			String forEmail_Housenr = edit_House_numner.getText().toString();
			
	
			String forEmail_mail_to		    = edit_mail_to.getText().toString();
			// Unlike the recipient, the CC address has no field on screen and is read from
			// preferences on every click.
			String forEmail_mail_cc			= preferences.getString("email_send_cc_address","cc@company.com");

			
			String Mail_body;
			
			// ACTION_SEND_MULTIPLE is used because EXTRA_STREAM is later given an ArrayList of
			// Uris rather than a single Uri.
			Intent email 				= new Intent(Intent.ACTION_SEND_MULTIPLE);
			// EXTRA_EMAIL and EXTRA_CC take String arrays, so each single address is wrapped in a
			// one-element array.
			email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{forEmail_mail_to});
			email.putExtra(android.content.Intent.EXTRA_CC, new String[]{forEmail_mail_cc});

			// The subject joins the equipment id with the postcode and house number exactly as
			// typed, without trimming.
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,		"DATA van E-meternummer: " + gSM_data_record1.SM_Equipment_id +  
											",  Postcode: " + forEmail_Postcode + 
											", Huisnummer: " + forEmail_Housenr);
			
			// =======================================================
			String raw_data 				= gSM_data_record1.Pure_P1; 
			
			
			
			// Make separator strings
			String separator_star			= "******************************************************************\r\n";
			String separator_dash			= "------------------------------------------------------------------\r\n";
			String separator_space		    = " \r\n";
			
			// The five photo remarks are read once here and printed near the end of the body.
			String remark1 					= GlobalVars.getInstance().get_Remark1();
			String remark2 					= GlobalVars.getInstance().get_Remark2();
			String remark3 					= GlobalVars.getInstance().get_Remark3();
			String remark4 					= GlobalVars.getInstance().get_Remark4();
			String remark5 					= GlobalVars.getInstance().get_Remark5();
	

	
		
			StringBuilder sb = new StringBuilder();
			new Formatter(sb);

		
			 Calendar c = Calendar.getInstance(); 
			 System.out.println("Current time => "+c.getTime());
			 
			 // dd-MM-yyyy with HH gives two-digit day and month and a 24-hour clock, so afternoon
			 // times are not ambiguous.
			 SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			 String formattedDate = df.format(c.getTime());
			 
			 
			 // e-mail body
			 String m_signature_first_name	= edit_signature_first_name.getText().toString();
			 String m_signature_last_name	= edit_signature_last_name.getText().toString();
			 String m_signature_phone   	= edit_signature_phone.getText().toString();
			 String user_message	    	= edit_User_message.getText().toString();
			 
			 
			 // The body is built by repeated String concatenation; every line ends with CRLF so
			 // mail clients keep the line breaks.
			 Mail_body = separator_star;
		
			 Mail_body = Mail_body + getString(R.string.str_Date) + " " + formattedDate + "\r\n";
			  
			 // Combines the first name, last name and bracketed phone number from the fields as
			 // they are at click time.
			 Mail_body = Mail_body + getString(R.string.str_File_created_by) + " " + 
						 m_signature_first_name + " " + m_signature_last_name + " (" + m_signature_phone + ")" + "\r\n";
			 
			 Mail_body = Mail_body + separator_dash;			 
		
			 Mail_body = Mail_body + getString(R.string.str_User_message) + "\r\n\r\n";
			 Mail_body = Mail_body + user_message + "\r\n";
			        
			 Mail_body = Mail_body + "\r\n";
			        
			 Mail_body = Mail_body + separator_dash; 
        
			 // The signature line uses the same field values as the "created by" line, separated
			 // by double spaces.
			 Mail_body = Mail_body + getString(R.string.str_signature2) + "        " + 
		     				m_signature_first_name + "  " + m_signature_last_name + "\r\n";
			 
			 Mail_body = Mail_body + separator_star;
			 Mail_body = Mail_body + separator_space; 
			 
			 Mail_body = Mail_body + "=================\r\n";
			 Mail_body = Mail_body + getString(R.string.str_tab_overview_small) + ":\r\n"; 
			 Mail_body = Mail_body + "=================\r\n\r\n"; 			 
			 
			 // The localized label is concatenated into the format string, so a label containing a
			 // percent sign would be parsed as a format specifier.
			 Mail_body = Mail_body + String.format(getString(R.string.e_SM_generation) +" = %s \r\n", 			gSM_data_record1.P1_output_version);
			 Mail_body = Mail_body + String.format(getString(R.string.e_Emeter_number) +" = %s \r\n", 		 	gSM_data_record1.SM_Equipment_id);
			 Mail_body = Mail_body + String.format(getString(R.string.e_Date_Time_P1) +" = %s \r\n", 		 	gSM_data_record1.P1_message_time_stamp);
			 // %d requires an integral value; a floating-point count would throw
			 // IllegalFormatConversionException.
			 Mail_body = Mail_body + String.format(getString(R.string.e_number_of_Gmeters) +" = %d \r\n", 		gSM_data_record1.Number_of_G_meters_found);
		
			 // Gas meter IDs, "Not found" replaced by the localized text
			 String str_not_found;
			 
			 // The comparison is exact and case-sensitive; any other text, including an empty id,
			 // is printed unchanged.
			 if (gSM_data_record1.Gas_1_ID.equals("Not found")) {str_not_found = getString(R.string.str_not_found);}
			 else {str_not_found = gSM_data_record1.Gas_1_ID; }
			 
			 Mail_body = Mail_body + String.format(getString(R.string.e_Gmeternumber) +" 1 = %s \r\n", 		str_not_found);
			 
			 if (gSM_data_record1.Gas_2_ID.equals("Not found")) {str_not_found = getString(R.string.str_not_found);}
			 else {str_not_found = gSM_data_record1.Gas_2_ID; }	 
			 Mail_body = Mail_body + String.format(getString(R.string.e_Gmeternumber) +" 2 = %s \r\n", 		str_not_found);
			 
			 if (gSM_data_record1.Gas_3_ID.equals("Not found")) {str_not_found = getString(R.string.str_not_found);}
			 else {str_not_found = gSM_data_record1.Gas_3_ID; }	 
			 Mail_body = Mail_body + String.format(getString(R.string.e_Gmeternumber) +" 3 = %s \r\n", 		str_not_found);
			 
			 if (gSM_data_record1.Gas_4_ID.equals("Not found")) {str_not_found = getString(R.string.str_not_found);}
			 else {str_not_found = gSM_data_record1.Gas_4_ID; }	 
			 Mail_body = Mail_body + String.format(getString(R.string.e_Gmeternumber) +" 4 = %s \r\n", 		str_not_found);
			 
			
			 
				 
			 // equals is called on P1_output_version, so the record must carry a non-null version
			 // string; only the exact text "2.2" suppresses the two CRC lines.
			 if (!gSM_data_record1.P1_output_version.equals("2.2") ){	// CRC bestaat niet in versie 2.2				 
				 Mail_body = Mail_body + String.format(getString(R.string.CRC_found) +" = %s \r\n", 			gSM_data_record1.CRC_found);
				 Mail_body = Mail_body + String.format(getString(R.string.CRC_calculated) +" = %s \r\n", 		gSM_data_record1.CRC_calculated);
			 }
			 
			 Mail_body = Mail_body + "\r\n";	
        
			 Mail_body = Mail_body + "====================\r\n";
			 Mail_body = Mail_body + getString(R.string.e_ELE_registers) + "\r\n";
			 Mail_body = Mail_body + "====================\r\n\r\n";
			 
			
			 // Tariff indicator is printed as an integer with %d.
			 Mail_body = Mail_body + String.format(getString(R.string.Current_tariff) +" = %d \r\n", 		gSM_data_record1.Electricity_tariff_indicator);			 
			 // %.3f rounds to three decimals, e.g. 1234.5 prints as "1234.500"; String.format uses
			 // the default locale, so the decimal separator may be a comma.
			 Mail_body = Mail_body + String.format("Levering 1 laag (T1) = %.3f kWh\r\n",					gSM_data_record1.Ele_delivered_to_client_t1);					 
			 Mail_body = Mail_body + String.format("Levering 2 hoog (T2) = %.3f kWh\r\n",					gSM_data_record1.Ele_delivered_to_client_t2);
		
			 Mail_body = Mail_body + String.format("Teruglevering 1 laag (T1) = %.3f kWh\r\n",				gSM_data_record1.Ele_delivered_by_client_t1);				
			 Mail_body = Mail_body + String.format("Teruglevering 2 hoog (T2) = %.3f kWh\r\n",				gSM_data_record1.Ele_delivered_by_client_t2);				
				
			 Mail_body = Mail_body + String.format("Actueel geleverd vermogen (P+) = %.3f kW\r\n",			gSM_data_record1.Actual_Ele_power_to_client);
			 Mail_body = Mail_body + String.format("Actueel teruggeleverd vermogen (P-) = %.3f kW\r\n",		gSM_data_record1.Actual_Ele_power_by_client);
			 
			 // Each per-phase line is written only for values of zero or more, so a negative value
			 // such as -1.0 leaves that phase out of the mail entirely.
			 if (gSM_data_record1.Actual_ELE_delivered_L1 >= 0.0) {
				 Mail_body = Mail_body + String.format("Actueel geleverd vermogen L1 (P+) = %.3f kW\r\n",	gSM_data_record1.Actual_ELE_delivered_L1);					 
				}
			 
			 if (gSM_data_record1.Actual_ELE_delivered_L2 >= 0.0) {				 
				 Mail_body = Mail_body + String.format("Actueel geleverd vermogen L2 (P+) = %.3f kW\r\n",	gSM_data_record1.Actual_ELE_delivered_L2);
				}
			 
			 if (gSM_data_record1.Actual_ELE_delivered_L3 >= 0.0) {
				 Mail_body = Mail_body + String.format("Actueel geleverd vermogen L3 (P+) = %.3f kW\r\n",	gSM_data_record1.Actual_ELE_delivered_L3);
				}
				
			 if (gSM_data_record1.Actual_ELE_produced_L1 >= 0.0) {
				 Mail_body = Mail_body + String.format("Actueel teruggeleverd vermogen L1 (P-) = %.3f kW\r\n",gSM_data_record1.Actual_ELE_produced_L1);
				}
			 
			 if (gSM_data_record1.Actual_ELE_produced_L2 >= 0.0) {
				 Mail_body = Mail_body + String.format("Actueel teruggeleverd vermogen L2 (P-) = %.3f kW\r\n",gSM_data_record1.Actual_ELE_produced_L2);
				}
				
			 if (gSM_data_record1.Actual_ELE_produced_L3 >= 0.0) {
				 Mail_body = Mail_body + String.format("Actueel teruggeleverd vermogen L3 (P-) = %.3f kW\r\n",gSM_data_record1.Actual_ELE_produced_L3);
				}
				
			 // The failure counts are always printed, with no sign check, unlike the per-phase
			 // values.
			 Mail_body = Mail_body + String.format("Aantal onderbrekingen in alle fase(s) = %d \r\n", 		gSM_data_record1.Number_of_power_failures_in_any_phase);
			 Mail_body = Mail_body + String.format("Aantal lange onderbrekingen in alle fase(s) = %d \r\n",	gSM_data_record1.Number_of_long_power_failures_in_any_phase);
				
			 // %.1f prints one decimal, e.g. 230.04 becomes "230.0".
			 if (gSM_data_record1.Current_L1 >= 0.0) {
				 Mail_body = Mail_body + String.format("Stroom L1 = %.1f A\r\n",	gSM_data_record1.Current_L1);
				}
			 
			 if (gSM_data_record1.Current_L2 >= 0.0) {
				 Mail_body = Mail_body + String.format("Stroom L2 = %.1f A\r\n",	gSM_data_record1.Current_L2);
				}
				
			 if (gSM_data_record1.Current_L3 >= 0.0) {
				 Mail_body = Mail_body + String.format("Stroom L3 = %.1f A\r\n",	gSM_data_record1.Current_L3);
				}
			 
			 if (gSM_data_record1.Voltage_L1 >= 0.0) {
				 Mail_body = Mail_body + String.format("Voltage L1 = %.1f V\r\n",	gSM_data_record1.Voltage_L1);
				}
				
			 if (gSM_data_record1.Voltage_L2 >= 0.0) {
				 Mail_body = Mail_body + String.format("Voltage L2 = %.1f V\r\n",	gSM_data_record1.Voltage_L2);
				}
			 
			 if (gSM_data_record1.Voltage_L3 >= 0.0) {
				 Mail_body = Mail_body + String.format("Voltage L3 = %.1f V\r\n",	gSM_data_record1.Voltage_L3);
				}
			 
	         Mail_body = Mail_body + separator_space;	 				
 
			 Mail_body = Mail_body + "====================\r\n";
			 Mail_body = Mail_body + "Gasmeterstanden:\r\n";
			 Mail_body = Mail_body + "====================\r\n\r\n";
	
			
			 // A gas channel is listed only when its register is zero or more; the line pairs the
			 // reading with that channel's timestamp string.
			 if (gSM_data_record1.Gas_1_register >= 0.0) {
				 Mail_body = Mail_body + String.format("G-meterstand kanaal 1 = %.3f m3 ( %s )" + "\r\n", gSM_data_record1.Gas_1_register, gSM_data_record1.Gas_1_timestamp);				
				}
			 
			
			 if (gSM_data_record1.Gas_2_register >= 0.0) {
				 Mail_body = Mail_body + String.format("G-meterstand kanaal 2 = %.3f m3 ( %s )" + "\r\n", gSM_data_record1.Gas_2_register, gSM_data_record1.Gas_2_timestamp);
				}
				
			 if (gSM_data_record1.Gas_3_register >= 0.0) {
				 Mail_body = Mail_body + String.format("G-meterstand kanaal 3 = %.3f m3 ( %s )" + "\r\n", gSM_data_record1.Gas_3_register, gSM_data_record1.Gas_3_timestamp);
				}
				
			 if (gSM_data_record1.Gas_4_register >= 0.0) {
				 Mail_body = Mail_body + String.format("G-meterstand kanaal 4 = %.3f m3 ( %s )" + "\r\n", gSM_data_record1.Gas_4_register, gSM_data_record1.Gas_4_timestamp);
				}		
			 
		     Mail_body = Mail_body + separator_space;
		     
		     // The constant is the receiver of equals, so a null device name simply skips the
		     // barcode section.
		     if ("P1M010".equals(GlobalVars.getInstance().get_Connected_device())){
		    	 	 Mail_body = Mail_body + "==============\r\n";
					 Mail_body = Mail_body + "BARCODES:\r\n";
					 Mail_body = Mail_body + "==============\r\n\r\n";    	 
					 
					 Mail_body = Mail_body + String.format("BARCODE 1 = %s \r\n", 		gSM_data_record1.Barcode1);
					 Mail_body = Mail_body + String.format("BARCODE 2 = %s \r\n", 		gSM_data_record1.Barcode2);
					 Mail_body = Mail_body + String.format("BARCODE 3 = %s \r\n", 		gSM_data_record1.Barcode3);
					 Mail_body = Mail_body + String.format("BARCODE 4 = %s \r\n", 		gSM_data_record1.Barcode4);		    	 
					 Mail_body = Mail_body + separator_space;   
		     }
	     
		     Mail_body = Mail_body + "=================\r\n";
			 Mail_body = Mail_body + "TEST RESULTATEN:\r\n";
			 Mail_body = Mail_body + "=================\r\n\r\n";
		 
	
			 // Maps the profile number: 2 gives "DSMR 4.x", 3 gives "ESMR 5.0", and every other
			 // value, including 1 or 0, keeps "DSMR 2.2".
			 String s = "DSMR 2.2";				
			 if (gSM_data_record1.Chosen_DSMR_profile == 2) {s = "DSMR 4.x";}	
			 if (gSM_data_record1.Chosen_DSMR_profile == 3) {s = "ESMR 5.0";}	
				
			 Mail_body = Mail_body + String.format("DSMR test profiel = %s \r\n", 								s);
			
			 // Parser test result
			 Mail_body = Mail_body + String.format("P1 telegram correct = %s \r\n", 							Utils_android_pg.tc_res_to_str(ctx, gSM_data_record1.TC4_result));

			 // This format ends without a line break; the following if/else always finishes the
			 // line, either with the measured values or with " \r\n".
			 Mail_body = Mail_body + String.format("P1 stroom correct (deel1) = %s", 							Utils_android_pg.tc_res_to_str(ctx, gSM_data_record1.TC2_result));
			 if (gSM_data_record1.TC2_result != 99) {
				 	// %.0f rounds the current to whole milliamps, e.g. 12.6 prints "13"; voltage
				 	// keeps two decimals.
				 	Mail_body = Mail_body + String.format(", nominale belasting = %.0f mA, voltage = %.2f V \r\n",	gSM_data_record1.TC2_current, gSM_data_record1.TC2_voltage);
				}
			 
			 else {Mail_body = Mail_body + " \r\n";}
	             
			 // Same pattern as the previous test: a TC3_result of 99 prints only the result text
			 // and ends the line.
			 Mail_body = Mail_body + String.format("P1 stroom correct (deel2) = %s", 							Utils_android_pg.tc_res_to_str(ctx, gSM_data_record1.TC3_result));
			 if (gSM_data_record1.TC3_result != 99) {
				 Mail_body = Mail_body + String.format(", overbelasting = %.0f mA, voltage = %.2f V \r\n",  		gSM_data_record1.TC3_current, gSM_data_record1.TC3_voltage);
	             }
			 
			 else {Mail_body = Mail_body + " \r\n";}
				 
			 // For this test only the voltage is appended, and again only when TC1_result is not
			 // 99.
			 Mail_body = Mail_body + String.format("P1 voltage correct = %s", 									Utils_android_pg.tc_res_to_str(ctx, gSM_data_record1.TC1_result));
	         if (gSM_data_record1.TC1_result != 99) {
	        	 Mail_body = Mail_body + String.format(", voltage = %.2f V \r\n", 	gSM_data_record1.TC1_voltage);
	         }
				 
	         else {Mail_body = Mail_body + " \r\n";}
			 
		  // Compare result	 
			Mail_body = Mail_body + String.format("Gasmeter gekoppeld = %s \r\n", 								Utils_android_pg.tc_res_to_str(ctx, gSM_data_record1.TC5_result));
			Mail_body = Mail_body + String.format("Geen teruglevering = %s \r\n", 								Utils_android_pg.tc_res_to_str(ctx, gSM_data_record1.TC6_result));
			Mail_body = Mail_body + String.format("Tarief Hoog (T2) actief = %s \r\n", 							Utils_android_pg.tc_res_to_str(ctx, gSM_data_record1.TC7_result));
			Mail_body = Mail_body + String.format("Gasmeterstanden ontv. = %s \r\n", 							Utils_android_pg.tc_res_to_str(ctx, gSM_data_record1.TC8_result));
				 
			Mail_body = Mail_body + separator_space;
			Mail_body = Mail_body + "=================\r\n";
			Mail_body = Mail_body + "Foto opmerkingen:\r\n";
			Mail_body = Mail_body + "=================\r\n\r\n";
	     	 
			
			 
			// Remarks are joined with plain concatenation, so a null remark would appear as the
			// text "null".
			Mail_body = Mail_body + getString(R.string.str_remark_body) + " 1 = " + remark1				+ "\r\n";
			Mail_body = Mail_body + getString(R.string.str_remark_body) + " 2 = " + remark2				+ "\r\n";
			Mail_body = Mail_body + getString(R.string.str_remark_body) + " 3 = " + remark3				+ "\r\n";
			Mail_body = Mail_body + getString(R.string.str_remark_body) + " 4 = " + remark4				+ "\r\n";
			Mail_body = Mail_body + getString(R.string.str_remark_body) + " 5 = " + remark5				+ "\r\n\r\n";		 
			 
		  
			
			Mail_body = Mail_body + "=================\r\n";
			Mail_body = Mail_body + "P1 TELEGRAM:\r\n";
			Mail_body = Mail_body + "=================\r\n\r\n";  	 
			// The raw telegram text is appended unchanged after the parsed sections.
			Mail_body = Mail_body + raw_data + "\r\n";	  

			Mail_body = Mail_body + separator_dash;

			// ===== Start code to add camera pictures ======
			
	     	 
			ArrayList<Uri> uris = new ArrayList<Uri>();
			
			//convert from paths to Android friendly Parcelable Uri's
			
			String fileName1 = Environment.getExternalStorageDirectory() + File.separator + "picture1.jpg";
			// Looks for five fixed file names, picture1.jpg to picture5.jpg, directly in the
			// external storage root.
			File file1 = new File(fileName1);
			
			// Only files that exist are attached, in numeric order; a missing picture2 simply
			// leaves a gap, so the list can hold zero to five Uris.
			if(file1.exists())
			{	
				Uri u = Uri.fromFile(file1);
				uris.add(u);
				
				Log.d(TAG, "attachement1: " + u);				
			}
			

			fileName1 = Environment.getExternalStorageDirectory() + File.separator +  "picture2.jpg";
			file1 = new File(fileName1);
			
			if(file1.exists())
			{	
				Uri u = Uri.fromFile(file1);
				uris.add(u);
				
				Log.d(TAG, "attachement2: " + u);			
				
			}
			
			fileName1 = Environment.getExternalStorageDirectory() + File.separator + "picture3.jpg";
			file1 = new File(fileName1);
			
			if(file1.exists())
			{	
				Uri u = Uri.fromFile(file1);
				uris.add(u);
				
				Log.d(TAG, "attachement3: " + u);				
			}
			
			fileName1 = Environment.getExternalStorageDirectory() + File.separator + "picture4.jpg";
			file1 = new File(fileName1);
			
			if(file1.exists())
			{	
				Uri u = Uri.fromFile(file1);
				uris.add(u);
				
				Log.d(TAG, "attachement4: " + u);			
			}		

			fileName1 = Environment.getExternalStorageDirectory() + File.separator + "picture5.jpg";
			file1 = new File(fileName1);
			
			if(file1.exists())
			{	
				Uri u = Uri.fromFile(file1);
				uris.add(u);
				
				Log.d(TAG, "attachement5: " + u);						
			}				
			
			
			// The list is put into EXTRA_STREAM even when empty, giving a mail with no
			// attachments.
			email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// ===== End code to add camera pictures ======
			
			Mail_body = Mail_body + separator_space;
			// These closing separators are appended before EXTRA_TEXT is set below, so they are
			// still part of the sent body.
			Mail_body = Mail_body + separator_star	;				

			// message/rfc822 narrows the chooser toward apps that handle email messages.
			email.setType("message/rfc822");
			// EXTRA_TEXT receives the finished body; later changes to Mail_body would not reach
			// the intent.
			email.putExtra(android.content.Intent.EXTRA_TEXT, Mail_body);
			// The "starting" toast is shown before startActivity, so it appears even when no
			// handler is found and the catch shows its own toast.
			try {
				
				Toast.makeText(v.getContext(), R.string.str_starting_email_client, Toast.LENGTH_SHORT).show();
				
				// createChooser lets the user pick an email app with the localized title each
				// time, rather than using a default.
				startActivity(Intent.createChooser(email, getString(R.string.str_Choose_an_Email_client)));

				} catch (ActivityNotFoundException ex) {
				// No handler for the intent ends here with a short toast; the built body and
				// attachment list are discarded.
				Toast.makeText(v.getContext(), R.string.str_no_email_client, Toast.LENGTH_SHORT).show();
				 Log.d(TAG, "Kicha: ");
				}
			
			
			
	}
	};	
	
	
	
	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) 
	{						
	}	
	

	
}
