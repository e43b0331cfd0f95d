/*
 * Shows live smart-meter readings in eight tabs, fed either by a simulated string chosen in
 * preferences or by the Bluetooth socket that Activity_List_BT_devices has already connected. In
 * live mode onCreate starts an 11-second watchdog timer and then a worker thread. The worker cuts
 * the byte stream into frames at each '@' and posts them to the main thread. There every complete
 * frame is parsed, stored in GlobalVars, and shown by refreshing the tabs, and the watchdog is
 * restarted. onDestroy cancels and nulls the timer before closing the socket, so frames still
 * queued are recognised and dropped.
 */
package nl.valberen.p1m_monitor;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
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
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Activity_display_data_P1M010 extends SherlockFragmentActivity {

	private ViewPager mViewPager;
	private TabsAdapter mTabsAdapter;

	/**
	 * Static copy of the "offline_data_enabled" preference, also passed to GlobalVars; shared
	 * across all instances of this class.
	 */
	public static boolean fake_data = false;
	int mProgress;
	private boolean wait_for_crc;
	public MediaPlayer mp_button_click;
	public SharedPreferences preferences;
	public BluetoothSocket BT_disp_socket;
	public InputStream mmInputStream;
	public OutputStream mmOutputStream;
	public Thread workerThread;
	public byte[] readBuffer;
	/**
	 * Number of bytes of the current frame in readBuffer; after listening starts only the worker
	 * thread updates it.
	 */
	private int readBufferPosition;
	/**
	 * Volatile so a stop requested by closeBT on the main thread reaches the worker loop; the
	 * worker also sets it after a read error.
	 */
	volatile boolean stopWorker;
	public sm_data_parser.SM_data_record mSM_data_record;
	private Vibrator vibra;
	
	private static final boolean D = true;
	private static final String TAG = "Display_Data_Act_P1M010";

	protected ProgressBar mProgressBar;

	protected static final int TIMER_RUNTIME = 11000; //11 seconds

   /**
    * Watchdog that vibrates when no frame arrives for TIMER_RUNTIME ms and fills the window
    * progress bar meanwhile.
    */
   CountDownTimer waitTimer;

	protected int waited;

	protected void onCreate(Bundle savedInstanceState) {
      setTheme(R.style.Theme_Sherlock);

      super.onCreate(savedInstanceState);

      // Must come before setContentView; it enables the window progress bar used by the watchdog.
      requestWindowFeature((long) Window.FEATURE_PROGRESS);

		mViewPager = new ViewPager(this);
		mViewPager.setId(R.id.pager);
		setContentView(mViewPager);

		final ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		GlobalVars.getInstance().init_gSM_data_record();

		mTabsAdapter = new TabsAdapter(this, mViewPager);

		mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_overview), Fragment_1_overview.class, null);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_electricity), Fragment_2_electricity.class, null);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_gas), Fragment_3_gas.class, null);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_test_results), Fragment_4_test_results.class, null);

		mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_barcodes), Fragment_5_barcodes.class, null);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_raw_data), Fragment_6_raw_data.class, null);
		mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_pictures), Fragment_7_take_picture.class, null);
		mTabsAdapter.addTab(bar.newTab().setText("E-mail"), Fragment_8_send_email_v2.class, null);

		vibra = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		fake_data = preferences.getBoolean("offline_data_enabled", false);
		GlobalVars.getInstance().set_Fake_data(fake_data);

		String str_data_from_SM = preferences.getString("data_from_SM", "1");
		// A non-numeric stored value makes parseInt throw NumberFormatException; "1" is used only
		// when the key is missing.
		int what_fake_data = Integer.parseInt(str_data_from_SM);

		if (fake_data) //fake data for when no SM is available for testing
		{
			// Offline mode parses one simulated frame immediately and creates no timer, socket or
			// worker thread.
			String fake_data_str = Utils_android_pg.simulation_string(what_fake_data);

			readBufferPosition = 0;
			mSM_data_record = sm_data_parser.parse_data2(fake_data_str);
			GlobalVars.getInstance().set_Test_str(fake_data_str);
			GlobalVars.getInstance().set_gSM_data_record(mSM_data_record);
			mTabsAdapter.notifyDataSetChanged();

		}else
		{

			mProgress = 0;

			final int progress = 100 * mProgress;
			// Window progress spans 0 to 10000, which is why values are multiplied by 100 here and
			// in onTick.
			setSupportProgress(progress);

			waited = 0;
			// Each 200 ms tick adds 200 to waited. Example: at 2200 ms, 100 * 2200 / 11000 = 20,
			// so the bar shows 2000 of 10000.
			waitTimer = new CountDownTimer(TIMER_RUNTIME, 200) {
			 
		        public void onTick(long millisUntilFinished) {
		        	waited += 200;
		        	int incr = 100 * waited / TIMER_RUNTIME; 
		        	setSupportProgress( incr*100);
			    }
		    
			 
			  	public void onFinish() {
			  		// no data within the timer period: vibrate and restart the progress cycle
			  		vibra.vibrate(200);
			  		waited = 0;
			  		waitTimer.start();
				}
			};
			waited = 0;
			// Cancel then start restarts the countdown at the full period; the frame handler below
			// does the same.
			waitTimer.cancel();
			waitTimer.start();
			
			// Requires the socket to be connected already by Activity_List_BT_devices. A failing
			// getter is only printed, leaving that stream null; without the input stream no worker
			// starts.
			BT_disp_socket = Activity_List_BT_devices.mmSocket;

			try {
				mmOutputStream = BT_disp_socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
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

	/**
	 * Starts a polling thread that collects bytes into readBuffer and flushes a frame at each '@'
	 * or when 4023 bytes are held. The Handler belongs to the calling thread, the main thread from
	 * onCreate, so posted frames are parsed and shown there.
	 */
	void beginListenForData() {
		final Handler handler = new Handler();
		final byte delimiter = 64; //This is the ASCII code for the '@' character
		stopWorker = false;
		readBufferPosition = 0;
		readBuffer = new byte[4024];
		workerThread = new Thread(new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted()
						&& !stopWorker) {
					try {
						// Reading only what available() reports keeps read from blocking; with
						// nothing available the loop polls again at once.
						int bytesAvailable = mmInputStream.available();
						if (bytesAvailable > 0) {
							byte[] packetBytes = new byte[bytesAvailable];
							// The count is replaced by what read actually returned, so only filled
							// bytes are scanned.
							bytesAvailable = mmInputStream.read(packetBytes);
							for (int i = 0; i < bytesAvailable; i++) {

								byte b = packetBytes[i];
								boolean lDelimiter = (b == delimiter);
								// Example: once 4023 bytes are held, the next byte flushes
								// whatever its value; that byte is discarded and the frame is
								// marked as missing its delimiter, so it is not parsed.
								lDelimiter = lDelimiter | (readBufferPosition == (4023));
								if (lDelimiter)
								{
									if (D) {
										Log.d(TAG, "i:= " + Integer.toString(i));
										Log.d(TAG, "bytesAvailable:= " + Integer.toString(bytesAvailable));
										Log.d(TAG, "b:= " + Byte.toString(b));
									}

									// Copying the frame out lets this thread reuse the buffer at
									// once; the '@' is never stored, so data is only the bytes
									// since the last flush.
									byte[] encodedBytes = new byte[readBufferPosition];
									System.arraycopy(readBuffer, 0, encodedBytes, 0,encodedBytes.length);
									final String data = new String(encodedBytes, "US-ASCII");
									
									final boolean delimiter_missing;
									
									if (b == delimiter) //If we see a @ before the buffer is full...
									{
										delimiter_missing = false;
									}
									else
									{
										delimiter_missing = true; //...Because we filled up the buffer 
									}
									
									// Reset before posting, so the next byte begins a new frame
									// while this one waits on the main thread.
									readBufferPosition = 0;
									
									handler.post(new Runnable() {
										public void run() 
										{
											if (waitTimer == null) return; // the activity has ended: drop the frame
											if (!delimiter_missing)
											{
												// Every complete frame refreshes the tabs.
												mSM_data_record = sm_data_parser.parse_data2(data);
												GlobalVars.getInstance().set_Test_str(data);
												GlobalVars.getInstance().set_gSM_data_record(mSM_data_record);
												mTabsAdapter.notifyDataSetChanged();
												
											}else{
												
												if (D) Log.d(TAG, "Delimiter ! not received from BT...");
											}
											
                                                // Reset Progress Bar Timer
                                                waited = 0;
                                                // Restarted after each flush, whether or not it was
                                                // parsed, so the watchdog fires only after 11 s
                                                // without a flush.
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
						// A read error ends the loop for good; this activity starts the worker
						// only from onCreate.
						stopWorker = true;
						if (D)
							Log.d("Exception", "beginListenForData [282:74]");
					}
				}
			}
		});

		workerThread.start();
	}

	void sendData() throws IOException {
	}

	/**
	 * Sets stopWorker before closing so the worker loop ends; any IOException from closing reaches
	 * the caller.
	 */
	void closeBT() throws IOException {
		stopWorker = true;
		if (mmOutputStream != null) mmOutputStream.close();
		if (mmInputStream != null) mmInputStream.close();
		BT_disp_socket.close();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Refreshes the tabs to show the record stored while the activity was not in front.
		mTabsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostResume() 
	{
		super.onPostResume();
		mTabsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Nulling the timer first makes frames already posted by the worker return without
		// restarting it.
		if(waitTimer != null)
		{
			waitTimer.cancel();
			waitTimer = null;
		}

		if (D) Log.d(TAG, "On Destroy");
		// Closes only while the list activity reports a connection, and clears that flag only when
		// closing did not throw.
		if (Activity_List_BT_devices.BTdevice_connected)
		{
			try {
				this.closeBT();

				Activity_List_BT_devices.BTdevice_connected = false;
				if (D) Log.d(TAG,"onDestroy [129:62]");

			} catch (IOException ex1) 
			{
				if (D) Log.d(TAG,"onDestroy [132:65]");
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_activity_display_data, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Returns true for the three handled items; other ids are passed to the superclass.
		switch (item.getItemId()) 
		{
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
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

}
