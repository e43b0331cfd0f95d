/*
 * Builds the device list and, on a pick, hands off to a display activity. onCreate reads the
 * offline_data_enabled preference. It then fills BT_list with one simulated row per entry of
 * device_codes, or with the adapter's bonded devices. onListItemClick maps the picked row's name
 * to an index into device_codes and display_activities. When live it connects the socket, then
 * records the code in GlobalVars and starts the activity. mmSocket and BTdevice_connected are the
 * state shared with the display activities.
 */
package nl.valberen.p1m_monitor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Lists the P1 monitors: the bonded Bluetooth devices, or with offline data one simulated row per
 * device code. Picking one records its device code and opens the matching display activity; live,
 * the RFCOMM socket is connected first and kept in mmSocket for the display activity.
 */
public class Activity_List_BT_devices extends SherlockListActivity {

	private static final String TAG = "List_BT_devices_Act";
	private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** The connected socket, read by the display activities and the P1S003 config tab. */
	public static BluetoothSocket mmSocket;
	/** Set once mmSocket is connected; the display activity that closes it clears it. */
	public static boolean BTdevice_connected = false;

	/** The device codes, found in the device names, and the display activity of each. */
	private static final String[] device_codes = {"P1M010", "P1M009", "BP1605", "BP1607", "BPS007", "P1S003"};
	/**
	 * Parallel to device_codes: index i of one belongs to index i of the other, so both arrays
	 * must change together.
	 */
	private static final Class<?>[] display_activities = {
			Activity_display_data_P1M010.class, Activity_display_data_P1M009.class,
			Activity_display_data_BP1605.class, Activity_display_data_BP1607.class,
			Activity_display_data_BPS007.class, Activity_display_data_P1S003.class};

	/**
	 * Read once in onCreate and used again in onListItemClick, so the list and the pick always
	 * agree on live or simulated.
	 */
	private boolean fake_data;
	private ArrayList<Type_class_BT_devices> BT_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);

		fake_data = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("offline_data_enabled", false);

		BT_list = new ArrayList<Type_class_BT_devices>();
		if (fake_data) {
			for (String code : device_codes) {
				// Offline the row's name is the code itself, so the lookup in onListItemClick
				// always finds it.
				add_device(code, getString(R.string.str_simulated), getString(R.string.str_simulated));
			}
		} else {
			for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
				add_device(device.getName(), device.getAddress(), getString(R.string.str_paired));
			}
		}
		setListAdapter(new List_adapter_BT(BT_list, this));
	}

	private void add_device(String name, String address, String paired) {
		Type_class_BT_devices device = new Type_class_BT_devices();
		device.setIcon(R.drawable.p1_icon);
		device.set_BT_name(name);
		device.set_BT_address(address);
		device.set_BT_paired(paired);
		BT_list.add(device);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Type_class_BT_devices device = BT_list.get(position);
		String name = device.get_BT_name();

		// Every code is tried and the loop never breaks, so a name holding two codes takes the
		// later one. A null name, or one with no code, leaves -1. For example "P1M010 living room"
		// gives 0.
		int kind = -1;
		for (int i = 0; i < device_codes.length; i++) {
			if (name != null && name.contains(device_codes[i])) kind = i;
		}
		if (kind < 0) {
			Toast.makeText(getApplicationContext(), R.string.str_unknown_device, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!fake_data) {
			try {
				BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter()
						.getRemoteDevice(device.get_BT_address())
						.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
				// connect() blocks until the link is up or throws. mmSocket and the flag are set
				// only after it succeeds, so a failure leaves both as they were.
				socket.connect();
				mmSocket = socket;
				BTdevice_connected = true;
			} catch (IOException e) {
				Log.d(TAG, "connect failed: " + e);
				Toast.makeText(getApplicationContext(), R.string.str_connect_failed, Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Reached offline or after a successful connect; the display activity reads this code from
		// GlobalVars.
		GlobalVars.getInstance().set_Connected_device(device_codes[kind]);
		startActivity(new Intent(this, display_activities[kind]));
	}
}
