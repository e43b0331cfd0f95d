/*
 * Shows smart-meter data in six action-bar tabs, fed either from a Bluetooth stream or, when
 * offline data is enabled in the preferences, from one simulated string parsed once at start.
 * onCreate builds the tabs, then either parses the simulated string or starts an 11-second
 * watchdog timer and a worker thread reading the socket left by the device-list activity. The
 * worker cuts the byte stream into telegrams at each '@' and posts each one to the main thread.
 * There it is parsed into the shared GlobalVars record, the tab adapter is told to refresh, and
 * the watchdog restarts. onDestroy cancels and nulls the timer before closing the connection, and
 * posted frames check for that null so none are applied afterwards.
 */
package nl.valberen.p1m_monitor;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Build;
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

public class Activity_display_data_P1S003 extends SherlockFragmentActivity {
    private static final String TAG = "Display_Data_Act_P1S003";
    
	private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    
	public BluetoothSocket BT_disp_socket;
	public InputStream mmInputStream;
    public  OutputStream mmOutputStream;
	private static final boolean D = true;
	boolean debug_flag;
    private int readBufferPosition;
	/**
	 * Watchdog period in ms: if no telegram arrives within 11000 ms the phone vibrates and the
	 * timer starts over.
	 */
	protected static final int TIMER_RUNTIME = 11000;
	protected ProgressBar mProgressBar;
	int mProgress;
	/**
	 * Milliseconds counted by the watchdog since the last telegram or restart; it drives the
	 * progress bar.
	 */
	protected int waited;
	CountDownTimer waitTimer; 
    private Vibrator vibra;
	private boolean wait_for_crc;

	
	//this for fake data			
	public static boolean fake_data = false;  
	
	public sm_data_parser.SM_data_record mSM_data_record;
	
	//from preferences
	public SharedPreferences preferences;
	/**
	 * Bytes of the telegram being assembled; after beginListenForData starts only the worker
	 * thread writes it.
	 */
	public byte[] readBuffer;
	/**
	 * Checked on each loop pass by the worker; closeBT or a read error sets it to end the loop.
	 */
	volatile boolean stopWorker;
	public Thread workerThread;
	public MediaPlayer mp_button_click;
	
	
	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	protected void onCreate(Bundle savedInstanceState) {
		final int wait_time = 200; //ms
		
		// Set before super.onCreate and setContentView so the window is built with the Sherlock
		// theme.
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		
		//in order to show progress bar
		requestWindowFeature((long)Window.FEATURE_PROGRESS);
        // The ViewPager itself is the content view and is handed to TabsAdapter, which receives
        // each tab below with its fragment class.
        mViewPager = new ViewPager(this);
        mViewPager.setId(R.id.pager);
        setContentView(mViewPager);
        
        final ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        GlobalVars.getInstance().init_gSM_data_record(); //initialize gSM_data_record
        
        // Width is the system display width in pixels; at 720 or less the narrow gadget fragment
        // is used, e.g. 720 gives narrow and 1080 the wide one.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int width = metrics.widthPixels;
        mTabsAdapter = new TabsAdapter(this, mViewPager);
        mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_overview), Fragment_1_overview.class, null);                
        mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_electricity), Fragment_2_electricity.class, null);
        mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_gas), Fragment_3_gas.class, null);
    	mTabsAdapter.addTab(bar.newTab().setText(R.string.str_tab_raw_data), Fragment_6_raw_data.class, null);
        if(width <= 720) mTabsAdapter.addTab(bar.newTab().setText("Gadgets"), Fragment_9_graph_overview_narrow.class, null);        
        else 		   	 mTabsAdapter.addTab(bar.newTab().setText("Gadgets"), Fragment_9_graph_overview.class, null);
    	mTabsAdapter.addTab(bar.newTab().setText("Config"), Fragment_a_p1s003_config.class, null);        
    	vibra = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);    	              
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The offline flag is also stored in GlobalVars so other code sees the same choice.
        fake_data = preferences.getBoolean("offline_data_enabled", false);
        GlobalVars.getInstance().set_Fake_data(fake_data);
        String data_from_sm = preferences.getString("data_from_SM", "1");
        // The preference is stored as a string; it picks which simulated telegram Utils_android_pg
        // returns and is parsed even when offline mode is off.
        int what_fake_data = Integer.parseInt(data_from_sm);
        if (fake_data){      	
        	String str;
        	str =  Utils_android_pg.simulation_string(what_fake_data);
        	readBufferPosition = 0;
        	// Offline mode parses one string once and starts no timer or worker, so the tabs keep
        	// showing this fixed record.
        	mSM_data_record = sm_data_parser.parse_data2(str);
        	GlobalVars.getInstance().set_Test_str(str);
        	GlobalVars.getInstance().set_gSM_data_record(mSM_data_record);
            mTabsAdapter.notifyDataSetChanged();
        }
        else{
        	mProgress = 0;
        	// Window progress runs from 0 to 10000, so 0 clears the bar.
        	int newProgress=mProgress*100; 
        	setSupportProgress(newProgress); 
        	
        	// Progress bar fills up while waiting for the next telegram
        	waited = 0;   	
        	waitTimer = new CountDownTimer(TIMER_RUNTIME, wait_time) {

        	@Override
        	public void onTick(long millisUntilFinished) {
        		waited += wait_time;
        		// Integer division gives a whole percentage first, then it is scaled to 0..10000;
        		// e.g. waited 2200 gives 2200*100/11000 = 20, so 2000.
        		int newProgress=(waited*100/TIMER_RUNTIME)*100;
        		setSupportProgress(newProgress);
        	}

        	@Override
        	public void onFinish() {
        		// Reached only when 11 s pass with no posted frame: vibrate 200 ms and start
        		// another period, so the alert repeats until data flows again.
        		vibra.vibrate(200);
        		waited=0; 
        		waitTimer.start();
        	}
        	};
        	 waited = 0;
        	 // Cancelling before start keeps a second run from overlapping the first.
        	 waitTimer.cancel();     
        	 waitTimer.start();		
        	
        	// Stream errors are only printed; the streams then stay null, and without the input
        	// stream no worker starts.
        	BT_disp_socket = Activity_List_BT_devices.mmSocket;   //get BT socket from previous activity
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

        	// Reached only once both stream calls have returned; the output stream may still be
        	// null if its own call failed.
        	beginListenForData();
        }
	}

	 void beginListenForData() {
		 final byte delimiter = 64; //ASCII '@' marks the end of a telegram
				 
		 // Created on the calling thread, the main thread when called from onCreate, so posted
		 // frames run where views and the timer may be touched.
		 final Handler handler = new Handler();

		 stopWorker = false;
		 readBufferPosition = 0;
		 // With 4024 bytes and the flush test at position 4023, the last slot is never written and
		 // a frame holds at most 4023 bytes.
		 readBuffer = new byte[4024];			// so safe than sorry...
		 workerThread = new Thread(new Runnable()
		 {
			 @Override
			 public void run()
			 {                
				 while(!Thread.currentThread().isInterrupted() && !stopWorker)
				 {
					 try 
					 {
						 // available() is polled so read only takes what is already buffered; with
						 // nothing available the loop goes straight to its next pass.
						 int bytesAvailable = mmInputStream.available();                        
						 if(bytesAvailable > 0)
						 {
							 byte[] packetBytes = new byte[bytesAvailable];
							 // read may return fewer bytes than available reported, so the loop
							 // below uses its count.
							 bytesAvailable = mmInputStream.read(packetBytes);
							 for(int i=0;i<bytesAvailable;i++)
							 {
								 byte b = packetBytes[i];						
								 
								 // A frame ends at '@' or when 4023 bytes are held; the '@' is not
								 // stored, and in the full case the current byte is dropped as
								 // well.
								 if(       (b == delimiter ) 						//  valid delimiter
										 | (readBufferPosition == 4023) ){    //	 readBuffer Full
									 
									 Log.d(TAG, "i:= " + Integer.toString(i));
									 Log.d(TAG, "bytesAvailable:= " + Integer.toString(bytesAvailable));
									 Log.d(TAG, "b:= " + Byte.toString(b));
									 
									 byte[] encodedBytes = new byte[readBufferPosition];
									 System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
									 // Copied and decoded before the position resets, so the
									 // posted runnable owns its string while the worker keeps
									 // refilling readBuffer.
									 final String data = new String(encodedBytes, "US-ASCII");

									 
									 // True only in the buffer-full case; such frames are logged
									 // and not parsed, but still reset the watchdog.
									 final boolean no_delimiter = b != delimiter;  // No valid delimiter received...
									 readBufferPosition = 0;
									 
									 handler.post(new Runnable()
									 {
										 @Override
										 public void run()
										 {															
											 if (waitTimer == null) return; // the activity has ended: drop the frame
											 if (!no_delimiter){
												 // While GlobalVars reports notifications stopped,
												 // complete telegrams are read but not parsed or
												 // published.
												 if(!GlobalVars.getInstance().get_stop_notyfication()){
													 mSM_data_record = sm_data_parser.parse_data2(data);
													 
													 GlobalVars.getInstance().set_Test_str(data);
													 GlobalVars.getInstance().set_gSM_data_record(mSM_data_record);
													 // The handler already runs this on the main thread,
													 // so runOnUiThread performs the refresh at once.
													 runOnUiThread(new Runnable() { @Override public void run() {

														 mTabsAdapter.notifyDataSetChanged();
													 }					 
													 });
												 }
											 }
											 else{
												 Log.d(TAG, "Delimiter ! not received from BT...");
											 }
											 
											 // Make sure we reset the Progress bar
											 waited=0;
											 // Every frame, parsed or not, restarts the 11 s
											 // period and the progress count from zero.
											 waitTimer.cancel();
											 waitTimer.start();		                                        	    
											 
										 }
									 });
								 }
								 else{
									 // no delimiter yet, keep filling up buffer
									 readBuffer[readBufferPosition++] = b;     
								 }							                        
							 }
				      }
				      } catch (IOException ex) 
				      {
				    	 // A read error ends the worker for good; nothing restarts it, so the
				    	 // watchdog keeps firing.
				    	 stopWorker = true;
				    	 Log.d("Exception","beginListenForData [282:74]");
				      }
				   }
				}
		 });
		 workerThread.start();
	}
	
    void sendData() throws IOException
    {    	
	
    }
 
    /**
     * Sets the stop flag first, then closes each stream that is present and the socket, which must
     * be non-null here.
     */
    void closeBT() throws IOException  //Closes the Bluetooth connection
    {
      stopWorker = true;
	  if (mmOutputStream != null) mmOutputStream.close();
      if (mmInputStream != null) mmInputStream.close();
      BT_disp_socket.close();
    }
	
	@Override
	protected void onResume(){
		super.onResume();
		// Refreshing on return lets fragments pick up the record published while the activity was
		// not in front.
		mTabsAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPostResume(){
		super.onPostResume();
		mTabsAdapter.notifyDataSetChanged();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
                // The timer is nulled before the link closes so frames still queued on the handler
                // see null and are dropped.
                if(waitTimer != null){
                    waitTimer.cancel();
                    waitTimer=null;
                }
		Log.d(TAG, "On Destroy");
		// Closes only when the device-list activity marked the link connected, then clears that
		// flag; a close error is only logged.
		if( Activity_List_BT_devices.BTdevice_connected ){
			try {
				closeBT();
                                Activity_List_BT_devices.BTdevice_connected = false;
				Log.d(TAG, "onDestroy [129:62]");
			} catch (IOException e) {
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
		int itemID = item.getItemId();
		boolean ret_val = false;
    	Toast toast;
		
		// The three handled items return true; any other id goes to the superclass.
		switch(itemID) {
		
		case R.id.mi_preferences_2: 
			Intent intent_submit = new Intent(this, Activity_preferences2.class); 
			startActivity(intent_submit);
			ret_val = true;
			break; 
			
		case R.id.mi_about: 
    		toast = Toast.makeText(getApplicationContext(),R.string.about1, Toast.LENGTH_SHORT);
    		toast.show();
			ret_val = true;
			break;
			
		case R.id.mi_help3: 
    		toast = Toast.makeText(getApplicationContext(),R.string.help1, Toast.LENGTH_SHORT);
    		toast.show();
			ret_val = true;
			break;
			
		default:
			ret_val = super.onOptionsItemSelected(item);			
		}
		
		return ret_val;
	}	
	
	
}
