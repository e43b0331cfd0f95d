/*
 * Builds a plain-text e-mail report of meter data and hands it, with optional picture attachments,
 * to a mail app the user picks. onCreateView inflates the layout, fills the address and signature
 * fields from the default shared preferences, and ties each section checkbox to a boolean flag.
 * Which boxes are shown depends on the connected device string from the GlobalVars singleton. The
 * send button's listener reads those flags, the GlobalVars data record, the raw text and the
 * remarks, and then joins the sections in a fixed order into one body. It sends that body through
 * an ACTION_SEND_MULTIPLE intent wrapped in a chooser.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;


public class Fragment_8_send_email extends SherlockFragment
{
    /**
     * Tag for the Log.d calls in the send listener.
     */
    private static final String TAG = "Email";
    public TextView tv_simulation;


    public EditText edit_mail_to;
    public EditText edit_mail_cc;
    public EditText edit_signature;
    public EditText edit_User_message;
    private Vibrator vibra;
    public SharedPreferences preferences;
    private Button button_Send2;
    /**
     * Section flags read by the send listener, one per report part. Each one follows its checkbox
     * through a change listener. ALL_required only records the state of the include-all box and is
     * never read when the message is built.
     */
    boolean ELE_registers_required ;
    boolean GAS_registers_required ;
    boolean P1_message_required ;
    boolean Barcodes_required ;
    boolean Test_results_required ;
    boolean Pictures_required ;
    boolean ALL_required ;
    public ArrayList<Type_class_BARCODE_list_elements> Barcode_list;
    public ListView BarcodeListView;

    private static final boolean D = false;
    //*********************************************************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }
    //*********************************************************************************************
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final View v = inflater.inflate(R.layout.fragment_8_send_email, container, false);

        // All flags start true on each view creation, whatever state the checkboxes start in. A
        // flag only follows its box once that box changes state or one of the device blocks below
        // overrides it.
        ELE_registers_required = true;
        GAS_registers_required = true;
        P1_message_required = true;
        Barcodes_required = true;
        Test_results_required = true;
        Pictures_required = true;
        ALL_required = true;

        button_Send2 = (Button) v.findViewById(R.id.bv_send_email2);
        edit_User_message = (EditText) v.findViewById(R.id.et_user_message);
        edit_mail_to= (EditText) v.findViewById(R.id.et_email_to);
        edit_signature= (EditText) v.findViewById(R.id.et_Signature);
        button_Send2.setOnClickListener(button_Send_Listener);
        //Get instance of Vibrator from current Context
        vibra = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Kept in a field because the send listener reads the cc address from it again at click
        // time.
        preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());



        // Read once, for the visibility choices below. The include-all listener reads the device
        // again when it fires, so it uses whatever device is connected at that moment.
        String Connected_device_str = GlobalVars.getInstance().get_Connected_device();


        // The defaults apply only when a key is absent. The To field stays editable, and the send
        // listener uses the field's text rather than this stored value.
        String emailto = preferences.getString("email_send_to_address", "someone@company.com");
        String emailcc = preferences.getString("email_send_cc_address", "cc@company.com");
        edit_mail_to.setText(emailto);
        // The cc field is not bound to a view here
        if (edit_mail_cc != null)
            edit_mail_cc.setText(emailcc);
        // The signature text is used twice in the body, in the "created by" line and in the
        // signature line.
        String signature = preferences.getString("email_signature", "U. Nknown");
        edit_signature.setText(signature);

        CheckBox ELE_registers_checkBox = (CheckBox) v.findViewById(R.id.cb_Ele_registers);
        CheckBox GAS_registers_checkBox = (CheckBox) v.findViewById(R.id.cb_GAS_registers);
        CheckBox P1_message_checkBox = (CheckBox) v.findViewById(R.id.cb_P1_message);
        CheckBox Barcodes_checkBox = (CheckBox) v.findViewById(R.id.cb_Barcodes);
        CheckBox Test_results_checkBox = (CheckBox) v.findViewById(R.id.cb_Test_results);
        CheckBox Pictures_checkBox = (CheckBox) v.findViewById(R.id.cb_Pictures);
        CheckBox Include_ALL_checkBox = (CheckBox) v.findViewById(R.id.cb_include_ALL);


        // Mirrors the box into its flag. setChecked called from code also fires this listener when
        // the state really changes, which is how the include-all box updates the flags.
        ELE_registers_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) ELE_registers_required= true;
                else ELE_registers_required = false;
            }
        });

        GAS_registers_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) GAS_registers_required= true;
                else GAS_registers_required = false;
            }
        });

        P1_message_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) P1_message_required= true;
                else P1_message_required = false;
            }
        });

        Barcodes_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) Barcodes_required= true;
                else Barcodes_required = false;
            }
        });

        Test_results_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) Test_results_required= true;
                else Test_results_required = false;
            }
        });

        Pictures_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked) Pictures_required= true;
                else Pictures_required = false;
            }
        });

        // Checking include-all checks the other boxes, and their own listeners then set the flags.
        // A box that is already checked fires nothing and keeps its flag. Unchecking include-all
        // leaves the other boxes and flags as they are.
        Include_ALL_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                if (isChecked)
                {
                    ALL_required = true;
                    ELE_registers_checkBox.setChecked(true);
                    GAS_registers_checkBox.setChecked(true);
                    P1_message_checkBox.setChecked(true);
                    Pictures_checkBox.setChecked(true);
                    String Connected_device_str = GlobalVars.getInstance().get_Connected_device();
                    // Device-dependent parts: on P1M009, include-all also checks Test results but
                    // not Barcodes, and on P1M010 it checks both. On any other device, BP1605
                    // included, neither box is touched, which fits the hidden boxes below.
                    if ("P1M010".equals(Connected_device_str) ||  "P1M009".equals(Connected_device_str))
                        Test_results_checkBox.setChecked(true);
                    if ("P1M010".equals(Connected_device_str))
                        Barcodes_checkBox.setChecked(true);
                }
                else ALL_required = false;
            }
        });


        // On BP1605 the barcode and test boxes are made INVISIBLE, which keeps their layout space
        // but stops them taking touches. Their flags are forced false after the listeners are
        // registered, so only a later change of those boxes could turn the flags back on.
        if ("BP1605".equals(Connected_device_str))
        {
            Barcodes_checkBox.setVisibility(View.INVISIBLE);
            Test_results_checkBox.setVisibility(View.INVISIBLE);
            Barcodes_required = false;
            Test_results_required = false;
        }

        // Only the barcode box is hidden here. P1M009 has test results, so that flag follows its
        // box, which stays visible and checked.
        if ("P1M009".equals(Connected_device_str))
        {
            Barcodes_checkBox.setVisibility(View.INVISIBLE);

            Barcodes_required = false;
            Test_results_required = Test_results_checkBox.isChecked();
        }



        return v;
    }
    //*********************************************************************************************
    @Override
    public void onResume()
    {
        super.onResume();
    }
    //*********************************************************************************************
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    //*********************************************************************************************





    //Add a OnClickListener to the send button
    private View.OnClickListener button_Send_Listener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Context ctx = v.getContext();
            // Short haptic feedback of 300 ms on each tap before the message is built.
            vibra.vibrate(300);
            Intent email;

            // The recipient is the one in the address field, which starts from the stored
            // preference; the cc field has no view, so cc comes from the preferences.
            String emailto = edit_mail_to.getText().toString();
            String emailcc = preferences.getString("email_send_cc_address", "cc@company.com");

            // ACTION_SEND_MULTIPLE is used so that EXTRA_STREAM can carry a list of attachments.
            email = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
            // A single-recipient array built from the field text as typed; nothing checks its
            // form, and an empty field gives an empty address.
            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailto});
            email.putExtra(android.content.Intent.EXTRA_CC, new String[]{emailcc});
            email.putExtra(Intent.EXTRA_SUBJECT, "SM DATA from P1 Bluettoth monitor");

            // All report data comes from the GlobalVars singleton at click time. The ELE, GAS,
            // barcode and test sections read the record's fields directly, the raw P1 text is used
            // only by the P1 section, and each remark is used only when its picture file exists.
            sm_data_parser.SM_data_record gSM_data_record = GlobalVars.getInstance().get_gSM_data_record();
            String raw_data = GlobalVars.getInstance().get_Test_str();
            String remark1  =  GlobalVars.getInstance().get_Remark1();
            String remark2  =  GlobalVars.getInstance().get_Remark2();

            // Every line of the body ends in CRLF. separator3 is a single space followed by CRLF
            // and gives a blank-looking spacer line.
            String separator1 = "******************************************************************\r\n";
            String separator2 = "------------------------------------------------------------------\r\n";
            String separator3 = " \r\n";
            StringBuilder sb = new StringBuilder();
            Formatter format = new Formatter(sb);
            final Calendar c = Calendar.getInstance();
            SimpleDateFormat df;
            System.out.println("Current time => " + c.getTime());
            // The pattern gives year-month-day, a space, then 24-hour hours:minutes:seconds, taken
            // from the device clock at the moment of the tap.
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());

            String user_name = edit_signature.getText().toString();
            String user_message = edit_User_message.getText().toString();

            // The header is always present, whatever the flags say: separator, date, creator, user
            // message, separator, signature, separator, spacer. The labels come from string
            // resources, so their wording follows the app's locale.
            String message = separator1;
            message = message + getString(R.string.str_Date);
            message = message + formattedDate + "\r\n" ;
            message = message + getString(R.string.str_File_created_by) + user_name + "\r\n";
            message = message + separator2;
            message = message + getString(R.string.str_User_message) + "\r\n\r\n";
            message = message + user_message + "\r\n";
            message = message + "\r\n";
            message = message + separator2;
            message = message + getString(R.string.str_signature2) + "        " + user_name + "\r\n\r\n";
            message = message + separator1;
            message = message + separator3;


            // Sections are appended in a fixed order: ELE, GAS, barcodes, test results, raw P1.
            // This order differs from the layout order of the boxes only in where the raw P1 part
            // appears.
            if(ELE_registers_required == true)
            {
                message = message + "==============\r\n";
                message = message + "ELE Registers:\r\n";
                message = message + "==============\r\n\r\n";

                message = message + String.format("ELE ID = %s \r\n\r\n", gSM_data_record.SM_Equipment_id);
                // %.4f uses the default locale, so on some devices the decimal separator is a
                // comma. For example, 1.5 prints as 1.5000 or as 1,5000.
                message = message + String.format("Register P+ = %.4f kW\r\n", gSM_data_record.Actual_Ele_power_to_client);
                message = message + String.format("Register P- = %.4f kW\r\n\r\n", gSM_data_record.Actual_Ele_power_by_client);

                message = message + String.format("Register ELE_delivered_T1 = %.4f kWh\r\n", gSM_data_record.Ele_delivered_to_client_t1);
                message = message + String.format("Register ELE_delivered_T2 = %.4f kWh\r\n\r\n", gSM_data_record.Ele_delivered_to_client_t2);
                message = message + String.format("Register ELE_produced_T1 = %.4f kWh\r\n", gSM_data_record.Ele_delivered_by_client_t1);
                message = message + String.format("Register ELE_produced_T2 = %.4f kWh\r\n\r\n", gSM_data_record.Ele_delivered_by_client_t2);

                // Per-phase lines appear only for values of zero or more, and a negative value
                // drops the line. For example, L1 = 0.2 with L2 = -1 prints only the L1 P+ line.
                if(gSM_data_record.Actual_ELE_delivered_L1 >= 0)
                message = message + String.format("Register ELE_L1_P+ = %.4f kW\r\n", gSM_data_record.Actual_ELE_delivered_L1);

                if(gSM_data_record.Actual_ELE_delivered_L2 >= 0)
                message = message + String.format("Register ELE_L2_P+ = %.4f kW\r\n", gSM_data_record.Actual_ELE_delivered_L2);

                // Only the L3 P+ line ends with an extra blank line. When L3 is negative, the
                // produced-power lines follow the delivered lines with no gap.
                if(gSM_data_record.Actual_ELE_delivered_L3 >= 0)
                message = message + String.format("Register ELE_L3_P+ = %.4f kW\r\n\r\n", gSM_data_record.Actual_ELE_delivered_L3);

                if(gSM_data_record.Actual_ELE_produced_L1 >= 0)
                message = message + String.format("Register ELE_L1_P- = %.4f kW\r\n", gSM_data_record.Actual_ELE_produced_L1);

                if(gSM_data_record.Actual_ELE_produced_L2 >= 0)
                message = message + String.format("Register ELE_L2_P- = %.4f kW\r\n", gSM_data_record.Actual_ELE_produced_L2);

                if(gSM_data_record.Actual_ELE_produced_L3 >= 0)
                message = message + String.format("Register ELE_L3_P- = %.4f kW\r\n", gSM_data_record.Actual_ELE_produced_L3);

                message = message + separator3;

            }

            if(GAS_registers_required == true)
            {
                message = message + "==============\r\n";
                message = message + "GAS Registers:\r\n";
                message = message + "==============\r\n\r\n";

                // All four gas identifiers are printed unconditionally. Only the register lines
                // are filtered below.
                message = message + String.format("GAS Identifier 1 = %s \r\n", gSM_data_record.Gas_1_ID);
                message = message + String.format("GAS Identifier 2 = %s \r\n", gSM_data_record.Gas_2_ID);
                message = message + String.format("GAS Identifier 3 = %s \r\n", gSM_data_record.Gas_3_ID);
                message = message + String.format("GAS Identifier 4 = %s \r\n\r\n", gSM_data_record.Gas_4_ID);

                // Each gas register is printed with its timestamp in brackets, and only when it is
                // zero or more. For example, Gas_2_register = -1 leaves out the GAS 2 line while
                // the GAS 2 identifier line stays.
                if(gSM_data_record.Gas_1_register >= 0)
                message = message + String.format("Register GAS 1 = %.4f m3 ( %s )\r\n", gSM_data_record.Gas_1_register,
                        gSM_data_record.Gas_1_timestamp);

                if(gSM_data_record.Gas_2_register >= 0)
                message = message + String.format("Register GAS 2 = %.4f m3 ( %s )\r\n", gSM_data_record.Gas_2_register,
                        gSM_data_record.Gas_2_timestamp);

                if(gSM_data_record.Gas_3_register >= 0)
                message = message + String.format("Register GAS 3 = %.4f m3 ( %s )\r\n", gSM_data_record.Gas_3_register,
                        gSM_data_record.Gas_3_timestamp);

                if(gSM_data_record.Gas_4_register >= 0)
                message = message + String.format("Register GAS 4 = %.4f m3 ( %s )\r\n", gSM_data_record.Gas_4_register,
                        gSM_data_record.Gas_4_timestamp);

                message = message + separator3;

            }

            // All four barcode fields are printed with %s, so a null field shows as the text
            // "null".
            if(Barcodes_required == true)
            {
                message = message + "==============\r\n";
                message = message + "BARCODES:\r\n";
                message = message + "==============\r\n\r\n";

                message = message + String.format("BARCODE 1 = %s \r\n", gSM_data_record.Barcode1);
                message = message + String.format("BARCODE 2 = %s \r\n", gSM_data_record.Barcode2);
                message = message + String.format("BARCODE 3 = %s \r\n", gSM_data_record.Barcode3);
                message = message + String.format("BARCODE 4 = %s \r\n", gSM_data_record.Barcode4);

                message = message + separator3;

            }

            if(Test_results_required == true)
            {
                message = message + "==============\r\n";
                message = message + "TEST RESULTS:\r\n";
                message = message + "==============\r\n\r\n";

                // Each test code is turned into text by Utils_android_pg.tc_res_to_str, using the
                // clicked view's context.
                message = message + String.format("TC1 result = %s \r\n",
                        Utils_android_pg.tc_res_to_str(ctx,gSM_data_record.TC1_result));

                message = message + String.format("TC2 result = %s \r\n",
                        Utils_android_pg.tc_res_to_str(ctx,gSM_data_record.TC2_result));

                message = message + String.format("TC3 result = %s \r\n",
                        Utils_android_pg.tc_res_to_str(ctx,gSM_data_record.TC3_result));

                message = message + String.format("TC4 result = %s \r\n",
                        Utils_android_pg.tc_res_to_str(ctx,gSM_data_record.TC4_result));

                message = message + String.format("TC5 result = %s \r\n",
                        Utils_android_pg.tc_res_to_str(ctx,gSM_data_record.TC5_result));

                message = message + String.format("TC6 result = %s \r\n",
                        Utils_android_pg.tc_res_to_str(ctx,gSM_data_record.TC6_result));

                message = message + String.format("TC7 result = %s \r\n",
                        Utils_android_pg.tc_res_to_str(ctx,gSM_data_record.TC7_result));

                message = message + String.format("TC8 result = %s \r\n",
                        Utils_android_pg.tc_res_to_str(ctx,gSM_data_record.TC8_result));


                message = message + separator3;
            }

            if(P1_message_required == true)
            {
                message = message + "==============\r\n";
                message = message + "RAW P1 MESSAGE:\r\n";
                message = message + "==============\r\n\r\n";

                // The raw P1 text is appended verbatim, followed by one CRLF, with no spacer line
                // after it.
                message = message + raw_data + "\r\n";

            }

            // This separator is always written, whether or not any data section was included, and
            // it comes before the picture part.
            message = message + separator2;

            // The pictures part lists two fixed file names in the root of external storage. An
            // attachment URI is added only for a file that exists at tap time.
            if(Pictures_required == true)
            {
                message = message + getString(R.string.str_pictures_required) + "\r\n";
                ArrayList<Uri> uris = new ArrayList<Uri>();

                String fileName = Environment.getExternalStorageDirectory() + File.separator + "picture1.jpg";
                File file = new File(fileName);
                // The remark line is written only together with an existing picture. A missing
                // file gives a "no picture" line and leaves its remark out.
                if (file.exists())
                {
                    Uri u = Uri.fromFile(file);
                    uris.add(u);
                    Log.d(TAG, "attachement1: " + u);
                    message = message + getString(R.string.str_picture_body) + " 1 --> " +  "picture1.jpg --> " + getString(R.string.str_attached) + "\r\n";
                    message = message + getString(R.string.str_remark_body) + " 1 --> " + remark1 + "\r\n";
                }
                else
                {
                    message = message + getString(R.string.str_picture_body) + " 1 --> " + getString(R.string.str_no_pic_available) + "\r\n";
                }

                fileName = Environment.getExternalStorageDirectory() + File.separator + "picture2.jpg";
                file = new File(fileName);
                if (file.exists())
                {
                    Uri u = Uri.fromFile(file);
                    uris.add(u);
                    Log.d(TAG, "attachement2: " + u);
                    message = message + getString(R.string.str_picture_body) + " 2 --> " +  "picture2.jpg --> " + getString(R.string.str_attached) + "\r\n";
                    message = message + getString(R.string.str_remark_body) + " 2 --> " + remark2 + "\r\n";
                }
                else
                {
                    message = message + getString(R.string.str_picture_body) + " 2 --> " + getString(R.string.str_no_pic_available) + "\r\n";
                }
            // The list is attached even when empty. When pictures are not required, the intent
            // carries no EXTRA_STREAM at all.
            email.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }

            message = message + separator3;
            message = message + separator1;

            // The mail MIME type limits the chooser to apps that declare they handle it.
            email.setType("message/rfc822");
            // The whole body goes in as plain text. The trailing spacer and separator above close
            // it in the same style as the header.
            email.putExtra(android.content.Intent.EXTRA_TEXT  , message);

            try
            {
                // the user can choose the email client
                Toast.makeText(v.getContext(),R.string.str_starting_email_client,Toast.LENGTH_SHORT).show();
                // A chooser is shown on every send, so no default app is fixed. If no app can take
                // the intent, the catch shows a toast instead.
                startActivity(Intent.createChooser(email,getString(R.string.str_Choose_an_Email_client)));
            }
            catch (android.content.ActivityNotFoundException ex)
            {
                Toast.makeText(v.getContext(), R.string.str_no_email_client, Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Kicha: " );
            }
         }
    };



}
