/*
 * Shows smart-meter readings in six action-bar tabs. The data comes either from one simulated
 * telegram chosen in preferences or from a Bluetooth stream on the socket held by
 * Activity_List_BT_devices. In live mode a worker thread polls the input stream and cuts frames at
 * '@' or when the buffer is full. It posts each frame to the main thread, where sm_data_parser
 * parses it, GlobalVars stores it and the tab adapter is notified. A CountDownTimer acts as a
 * watchdog: each posted frame restarts it, and after 11 seconds without one it vibrates and
 * restarts itself while filling the window progress bar. onDestroy nulls the timer so pending
 * posts drop late frames, then closes the Bluetooth streams if the shared connected flag is set.
 */
package nl.valberen.p1m_monitor;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("unused")
public class Activity_display_data_BP1607 extends SherlockFragmentActivity {
	private static final String TAG = "Display_Data_Act_BP1607";
	public SharedPreferences preferences;
	private Vibrator vibra;
	private static final boolean D = true;
	private TabsAdapter mTabsAdapter;
	private ViewPager mViewPager;

	private boolean wait_for_crc;

	
	
	public MediaPlayer mp_button_click;
	public BluetoothSocket BT_disp_socket;

	public static boolean fake_data = false;
	/**
	 * Written on the main thread by closeBT and read by the worker on every loop pass, hence
	 * volatile; setting it ends the loop after the current pass.
	 */
	volatile boolean stopWorker;
	public byte[] readBuffer;
	public InputStream mmInputStream;
	public OutputStream mmOutputStream;

	/**
	 * Next free slot in readBuffer; once beginListenForData starts, only the worker thread changes
	 * it.
	 */
	private int readBufferPosition;

	public Thread workerThread;
	public sm_data_parser.SM_data_record mSM_data_record;

	/**
	 * Watchdog period in milliseconds, also the denominator of the progress calculation.
	 */
	protected static final int TIMER_RUNTIME = 11000;
	protected ProgressBar mProgressBar;

	CountDownTimer waitTimer;
	/**
	 * Milliseconds elapsed in the current watchdog round; onTick, onFinish and frame posts all
	 * write it on the main thread, so it needs no locking.
	 */
	protected int waited;
	int mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to the window being created.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		// Sherlock's long overload
		requestWindowFeature((long) Window.FEATURE_PROGRESS);

		mViewPager = new ViewPager(this);
		mViewPager.setId(R.id.pager);
		setContentView(mViewPager);

		final ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		GlobalVars.getInstance().init_gSM_data_record();

		
		mTabsAdapter = new TabsAdapter(this, mViewPager);
		mTabsAdapter.addTab(
				bar.newTab().setText(R.string.str_tab_overview),
				Fragment_1_overview.class, null);
		mTabsAdapter.addTab(
				bar.newTab().setText(R.string.str_tab_electricity),
				Fragment_2_electricity.class, null);
		mTabsAdapter.addTab(
				bar.newTab().setText(R.string.str_tab_gas),
				Fragment_3_gas.class, null);
		mTabsAdapter.addTab(
				bar.newTab().setText(R.string.str_tab_raw_data),
				Fragment_6_raw_data.class, null);
		mTabsAdapter.addTab(
				bar.newTab().setText(R.string.str_tab_pictures),
				Fragment_7_take_picture.class, null);
		mTabsAdapter.addTab(
				bar.newTab().setText("E-mail"),
				Fragment_8_send_email_v2.class, null);
		
		vibra = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Get presets from preferences screen
		int what_fake_data;

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		fake_data = preferences.getBoolean("offline_data_enabled", false);
		GlobalVars.getInstance().set_Fake_data(fake_data);

		// The preference is stored as a string and parsed even when offline data is off; parseInt
		// throws NumberFormatException if it is not a decimal integer.
		String data_from_sm = preferences.getString("data_from_SM", "1");
		what_fake_data = Integer.parseInt(data_from_sm);

		// Offline mode parses one simulated telegram once and starts neither the timer nor the
		// reader thread.
		if (fake_data) {
			String fake_string = Utils_android_pg
					.simulation_string(what_fake_data);
			readBufferPosition = 0;
			mSM_data_record = sm_data_parser.parse_data2(fake_string);
			GlobalVars.getInstance().set_Test_str(fake_string);
			GlobalVars.getInstance().set_gSM_data_record(mSM_data_record);
			mTabsAdapter.notifyDataSetChanged();
		} else {
			/*
			 * REALLY get data from SM
			 */

			// set the progress to 0
			mProgress = 0;
			// Window progress runs from 0 to 10000, so percentages are scaled by 100.
			int tempProgress = mProgress * 100;
			// set the progress again using the new value
			setSupportProgress(tempProgress);

			waited = 0;
			int delay = 200;

			// Restarts itself (vibrating) when no data arrived within
			// TIMER_RUNTIME
			waitTimer = new CountDownTimer(TIMER_RUNTIME, delay) {

				public void onTick(long millisUntilFinished) {
					// called every 200 milliseconds
					waited = waited + delay;

					// calculate the percentage
					int progress = waited * 100 / TIMER_RUNTIME;
					// The division happens first, so the bar moves in whole-percent steps: at
					// waited 5600 it is 5600*100/11000 = 50, set as 5000.
					progress = progress * 100;

					// set the progress
					setSupportProgress(progress);
				}

				@Override
				public void onFinish() {
					// A full period passed without a frame, so it vibrates and restarts from zero;
					// the alert repeats every 11 seconds until data arrives.
					vibra.vibrate(200);

					waited = 0;
					waitTimer.start();
				}
			};

			// Cancelling before starting leaves only one countdown running.
			waited = 0;
			waitTimer.cancel();
			waitTimer.start();

			// The connected socket is taken from the device-list activity's static field.
			BT_disp_socket = Activity_List_BT_devices.mmSocket;

			try {
				mmOutputStream = BT_disp_socket.getOutputStream();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				mmInputStream = BT_disp_socket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				return; // nothing to read: no worker, and the watchdog keeps vibrating
			}

			beginListenForData();
		}
 
	}

	void beginListenForData() {
		// Created on the main thread inside onCreate, so posted runnables run there and can touch
		// the timer, fields and adapter alongside the lifecycle methods.
		final Handler handler = new Handler();
		final byte delimiter = 64; // This is the ASCII code for '@'

		stopWorker = false;
		readBufferPosition = 0;
		// Frames are cut when the position reaches 4023, so at most 4023 of these 4024 bytes are
		// ever filled.
		readBuffer = new byte[4024];

		workerThread = new Thread(new Runnable() {
			public void run() {
				// When no bytes are pending, the loop goes straight round to poll available()
				// again.
				while (!Thread.currentThread().isInterrupted() && !stopWorker) {
					try {
						int bytesAvailable = mmInputStream.available();
						if (bytesAvailable > 0) {
							byte[] packetBytes = new byte[bytesAvailable];
							// read may return fewer bytes than available reported, so the loop
							// bound uses its return value.
							bytesAvailable = mmInputStream.read(packetBytes);
							for (int i = 0; i < bytesAvailable; i++) {
								byte b = packetBytes[i];
								// A frame ends at '@' or when 4023 bytes are held. The ending byte
								// is not stored in either case, so the '@' never appears in the
								// frame text.
								boolean foundEndDelimiter = (readBufferPosition == 4023);
								foundEndDelimiter = foundEndDelimiter | (b == delimiter);

								if (foundEndDelimiter) {
									Log.d(TAG, "i:= " + Integer.toString(i));
									Log.d(TAG, "bytesAvailable:= "
											+ Integer.toString(bytesAvailable));
									Log.d(TAG, "b:= " + Byte.toString(b));
									byte[] encodedBytes = new byte[readBufferPosition];
									System.arraycopy(readBuffer, 0,
											encodedBytes, 0,
											encodedBytes.length);
									// The text is copied out before the position is reset, so the
									// buffer can take the next frame while this post is still
									// pending.
									final String data = new String(
											encodedBytes, "US-ASCII");
									// True only for a size cut; such a frame is logged, not
									// parsed.
									final boolean missing_delimiter = (b != delimiter);

									readBufferPosition = 0;

									handler.post(new Runnable() {
										public void run() {
											if (waitTimer == null) return; // the activity has ended: drop the frame
											if (!missing_delimiter) {
												mSM_data_record = sm_data_parser
														.parse_data2(data);

												GlobalVars
														.getInstance()
														.set_Test_str(data);
												GlobalVars
														.getInstance()
														.set_gSM_data_record(
																mSM_data_record);

												mTabsAdapter
														.notifyDataSetChanged();

											} else {
												// the buffer filled up before
												// the ending delimiter arrived
												Log.d(TAG,
														"Delimiter ! not received from BT...");
											}

											// Any frame, parsed or cut, restarts the watchdog from
											// zero.
											waited = 0;
											waitTimer.cancel();
											waitTimer.start();
										}
									});
								} else {
									readBuffer[readBufferPosition++] = b;
								}
							}
						}
					} catch (IOException ex) {
						// A read error ends the loop for good; nothing starts the worker again.
						stopWorker = true;
						Log.d("Exception", "beginListenForData [282:74]");
					}
				}
			}
		});

		workerThread.start();
	}

	void sendData() throws IOException {

	}

	void closeBT() throws IOException {
		// The worker is told to stop before its streams are closed.
		stopWorker = true;
		if (mmOutputStream != null) mmOutputStream.close();
		if (mmInputStream != null) mmInputStream.close();
		BT_disp_socket.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the tabs from the latest stored record whenever the activity comes back to the
		// foreground.
		mTabsAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		mTabsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Nulling the timer is the signal that pending frame posts check, so frames handled after
		// this are dropped.
		if (waitTimer != null) {
			waitTimer.cancel();
			waitTimer = null;
		}

		Log.d(TAG, "On Destroy");
		// The shared flag is cleared only when closing succeeds; on IOException it stays set.
		if (Activity_List_BT_devices.BTdevice_connected) {
			try {
				closeBT();
				Activity_List_BT_devices.BTdevice_connected = false;
				Log.d(TAG, "onDestroy [129:62]");
			} catch (IOException ex) {
				Log.d(TAG, "onDestroy [132:65]");
			}

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_activity_display_data, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items handled here return true; unknown ones are passed to the superclass.
		boolean retval = true;

		// Handle item selection
		// decide which menu item was selected.
		switch (item.getItemId()) {

		case R.id.mi_preferences_2:
			startActivity(new Intent(this, Activity_preferences2.class));
			break;

		case R.id.mi_about:
			Toast.makeText(getApplicationContext(), R.string.about1,
					Toast.LENGTH_SHORT).show();
			break;

		case R.id.mi_help3:
			Toast.makeText(getApplicationContext(), R.string.help1,
					Toast.LENGTH_SHORT).show();

			break;

		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}

		return retval;
	}

}
