/*
 * Shows smart-meter readings in two action-bar tabs: a home graph whose layout depends on screen
 * width, and an electricity tab. The data comes from a simulated telegram chosen in preferences or
 * from a Bluetooth stream on the socket held by Activity_List_BT_devices. In live mode a worker
 * thread cuts the stream into frames at '@' or at a full buffer. Each frame is posted to the main
 * thread, parsed with sm_data_parser, stored in GlobalVars, and the tab adapter is notified. A
 * CountDownTimer watchdog fills the progress bar and vibrates every 11 seconds without a frame.
 * onDestroy nulls the timer so late frames are dropped, and closes the Bluetooth streams when the
 * shared connected flag is set.
 */
package nl.valberen.p1m_monitor;

import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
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
public class Activity_display_data_BPS007 extends SherlockFragmentActivity {
	private static final String TAG = "Display_Data_Act_BPS007";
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
	 * The main thread sets it in closeBT and the worker reads it on every loop pass, hence
	 * volatile.
	 */
	volatile boolean stopWorker;
	public byte[] readBuffer;
	public InputStream mmInputStream;
	public OutputStream mmOutputStream;

	/**
	 * Next free slot in readBuffer; only the worker thread changes it once listening starts.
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
	 * Elapsed milliseconds in the current watchdog round; every writer runs on the main thread.
	 */
	protected int waited;
	int mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate builds the window.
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

		// These are the system display metrics in raw pixels, not density-independent units.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		
		mTabsAdapter = new TabsAdapter(this, mViewPager);
		// Screens up to 720 pixels wide get the narrow overview: a 720-pixel width picks narrow,
		// 1080 picks the wide layout.
		if (metrics.widthPixels <= 720) {
			mTabsAdapter.addTab(
					bar.newTab().setText("HOME"),
					Fragment_9_graph_overview_narrow.class, null);
		} else {
			mTabsAdapter.addTab(
					bar.newTab().setText("HOME"),
					Fragment_9_graph_overview.class, null);
		}
			
		mTabsAdapter.addTab(
				bar.newTab().setText(R.string.str_tab_electricity),
				Fragment_2_electricity.class, null);
		
		vibra = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Get presets from preferences screen
		int what_fake_data;

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		fake_data = preferences.getBoolean("offline_data_enabled", false);
		GlobalVars.getInstance().set_Fake_data(fake_data);

		// Parsed even when offline data is off; a value that is not a decimal integer makes
		// parseInt throw NumberFormatException.
		String data_from_sm = preferences.getString("data_from_SM", "1");
		what_fake_data = Integer.parseInt(data_from_sm);

		// Offline mode parses one simulated telegram once; no timer or reader thread is started.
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
					// Integer division comes first, giving whole-percent steps: waited 2200 gives
					// 2200*100/11000 = 20, set as 2000.
					progress = progress * 100;

					// set the progress
					setSupportProgress(progress);
				}

				@Override
				public void onFinish() {
					// No frame within the period: vibrate, reset and restart, so the alert repeats
					// every 11 seconds.
					vibra.vibrate(200);

					waited = 0;
					waitTimer.start();
				}
			};

			// Cancelling before starting leaves a single countdown running.
			waited = 0;
			waitTimer.cancel();
			waitTimer.start();

			// The socket comes from the device-list activity's static field.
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
		// Built on the main thread, so posted frame handling runs alongside the lifecycle methods
		// without locks.
		final Handler handler = new Handler();
		final byte delimiter = 64; // This is the ASCII code for '@'

		stopWorker = false;
		readBufferPosition = 0;
		// A frame is cut when the position reaches 4023, so this buffer never fills past 4023
		// bytes.
		readBuffer = new byte[4024];

		workerThread = new Thread(new Runnable() {
			public void run() {
				// When nothing is pending, the loop polls available() again at once.
				while (!Thread.currentThread().isInterrupted() && !stopWorker) {
					try {
						int bytesAvailable = mmInputStream.available();
						if (bytesAvailable > 0) {
							byte[] packetBytes = new byte[bytesAvailable];
							// The loop bound uses read's return value, which may be smaller than
							// the count available reported.
							bytesAvailable = mmInputStream.read(packetBytes);
							for (int i = 0; i < bytesAvailable; i++) {
								byte b = packetBytes[i];
								// A frame ends at '@' or at 4023 stored bytes. The ending byte is
								// never stored, so the frame text holds no '@'.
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
									// The bytes are copied out before the reset, so the buffer is
									// free for the next frame while this post waits.
									final String data = new String(
											encodedBytes, "US-ASCII");
									// True only when the size limit forced the cut; such a frame
									// is logged but not parsed.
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

											// Both parsed and cut frames count as activity and
											// restart the watchdog from zero.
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
						// An IOException stops the loop permanently; the worker is not restarted.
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
		// Stops the worker loop before its streams are closed.
		stopWorker = true;
		if (mmOutputStream != null) mmOutputStream.close();
		if (mmInputStream != null) mmInputStream.close();
		BT_disp_socket.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the tabs from the latest stored record on return to the foreground.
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
		
		// Nulling the timer makes pending frame posts return without parsing.
		if (waitTimer != null) {
			waitTimer.cancel();
			waitTimer = null;
		}

		Log.d(TAG, "On Destroy");
		// The shared connected flag is cleared only after closeBT succeeds.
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
		// Handled items return true; others go to the superclass.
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
