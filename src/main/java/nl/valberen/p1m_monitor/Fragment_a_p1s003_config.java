/*
 * Sends a line of text typed by the user to a Bluetooth device through the socket held in a static
 * field of Activity_List_BT_devices. onCreateView wires the send button and takes that socket's
 * output and input streams. The button's listener then calls sendData, which writes the edit
 * field's text with a newline appended. The socket must exist before this view is created. A
 * failure to get a stream is only printed, which leaves that stream field null. Destroying the
 * fragment clears the shared stop_notyfication flag.
 */
package nl.valberen.p1m_monitor;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Fragment_a_p1s003_config extends SherlockFragment {
	

    public TextView tv_simulation;

	private Button button_Send_config;
	private Vibrator vibra;
	public ArrayList<Type_class_BARCODE_list_elements> Barcode_list;
	public ListView BarcodeListView;
	
	public EditText edit_User_message;
	
	public SharedPreferences preferences;
    public OutputStream mmOutputStream;
    public InputStream mmInputStream;
	
    public BluetoothSocket BT_disp_socket;
	
    private static final boolean D = false;
    private static final String TAG = "Email";
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	View v = inflater.inflate(R.layout.fragment_a_p1s003_config, container, false);

    	button_Send_config = v.findViewById(R.id.bv_send_command);
    	edit_User_message = v.findViewById(R.id.et_time);
        button_Send_config.setOnClickListener(button_Send_Listener);

        preferences = PreferenceManager.getDefaultSharedPreferences(v.getContext());

        GlobalVars.getInstance().get_Connected_device();
        
        // The socket is shared rather than owned, and this class never closes it or its streams.
        BT_disp_socket = Activity_List_BT_devices.mmSocket;
        	
    	try {
    		// Each stream is fetched in its own try block, so a failure on one still lets the
    		// other be fetched.
    		mmOutputStream = BT_disp_socket.getOutputStream();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	
    	try {
    		mmInputStream = BT_disp_socket.getInputStream();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    	

    	
        return v;
    }	

    /**
     * The listener is a field initialiser, so it already exists when onCreateView registers it on
     * the button.
     */
    private View.OnClickListener button_Send_Listener =new View.OnClickListener() {
        public void onClick(View v) {

            v.getContext();

            try {
                // A write failure is printed and otherwise ignored, so the user gets no sign that
                // sending failed.
                sendData();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }};

    	void sendData() throws IOException
    	{
    	       
    		// Typing ABC writes the bytes of ABC followed by a newline, and getBytes encodes them
    		// in the platform default charset.
    		String msg = edit_User_message.getText().toString();
    		msg += "\n";
    		mmOutputStream.write(msg.getBytes());
    	}

    	
    	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	}
    	
    	
    	@Override
    	public void onResume() {
    		super.onResume();
    	}
    	
    	 public void onDestroy() {
    	      super.onDestroy();
    	      // The shared flag is cleared on destroy, just as the graph fragments clear it on
    	      // resume.
    	      GlobalVars.getInstance().set_stop_notyfication(false);
    	   }
}
