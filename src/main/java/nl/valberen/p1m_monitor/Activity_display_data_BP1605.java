/*
 * Live data screen that fills six tabs in a ViewPager through TabsAdapter and publishes each
 * parsed record and its source text through the GlobalVars singleton. With offline data enabled it
 * parses one simulation string once, chosen by the data_from_SM preference. Otherwise it opens the
 * streams of the socket already connected by the device list screen and starts a watchdog timer
 * and a worker thread. The worker splits incoming bytes into frames at '@' and posts each frame to
 * the UI thread, which parses and publishes it, refreshes the tabs and restarts the watchdog.
 * onDestroy cancels and nulls the timer, which queued frames check, and closes the connection when
 * the list screen's connected flag is set.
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Activity_display_data_BP1605 extends SherlockFragmentActivity {

    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    private final static String TAG = "Display_Data_Act_BP1605";
    private static final boolean D = true;
    public sm_data_parser.SM_data_record mSM_data_record;

    //--> for sound on button, vibration, etc
    public MediaPlayer mp_button_click;
    private Vibrator vibra;
    //<-- for sound on button, vibration, etc

    public SharedPreferences preferences;

    /** Read from the shared preferences in onCreate. */
    public static boolean fake_data = false;


    /**
     * Taken from the static socket of the device list screen, so that screen must have connected
     * before this one reaches onCreate.
     */
    public BluetoothSocket BT_disp_socket = null;
    public InputStream mmInputStream;
    public OutputStream mmOutputStream;
    public Thread workerThread;
    /**
     * 4024-byte frame buffer, written and read only by the worker thread.
     */
    public byte[] readBuffer;
    private int readBufferPosition;
    /**
     * volatile because closeBT sets it on the UI thread while the worker loop reads it.
     */
    volatile boolean stopWorker;
    private boolean wait_for_crc;


    /**
     * Without a complete frame for this long, the watchdog vibrates and starts over.
     */
    protected static final int TIMER_RUNTIME = 11000; // 11 seconds

    protected ProgressBar mProgressBar;
    /**
     * Milliseconds since the last frame; changed only on the UI thread by timer ticks and posted
     * frames.
     */
    protected int waited;
    int mProgress;




///////// timer functions
CountDownTimer waitTimer;
/////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Sherlock);
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_PROGRESS);

        mViewPager = new ViewPager(this);
        mViewPager.setId(R.id.pager);
        setContentView(mViewPager);

        final ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The global record is reset before any tab is added or any data is parsed.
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

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        fake_data = preferences.getBoolean("offline_data_enabled", false);
        GlobalVars.getInstance().set_Fake_data(fake_data);
        String data_from_SM = preferences.getString("data_from_SM", "1");
        // Integer.parseInt needs the stored preference to be a decimal integer string.
        int what_fake_data = Integer.parseInt(data_from_SM);

        if (fake_data) {
            String test_string = Utils_android_pg.simulation_string(what_fake_data);
            readBufferPosition = 0;
            mSM_data_record = sm_data_parser.parse_data2(test_string);
            GlobalVars.getInstance().set_Test_str(test_string);
            GlobalVars.getInstance().set_gSM_data_record(mSM_data_record);

            // Tells the adapter the data changed so the tabs show the parsed simulation record.
            mTabsAdapter.notifyDataSetChanged();

        } else {


            //enable the bar to be shown
            mProgress = 0;
            // Scales onto the window progress range of 0 to 10000; 0 stays 0 here.
            mProgress = mProgress * 100;
            setSupportProgress(mProgress);
            waited = 0;
            // restarts itself and vibrates each time no data arrived within TIMER_RUNTIME
            waitTimer = new CountDownTimer(TIMER_RUNTIME, 200) {

                public void onTick(long millisUntilFinished) {

                    waited = waited + 200;

                    // Integer division gives whole percent, then times 100 maps to the 0–10000
                    // range: at waited = 5500, 550000 / 11000 = 50 and 50 * 100 = 5000, a
                    // half-full bar.
                    int progress = ((waited * 100) / TIMER_RUNTIME) * 100;
                    setSupportProgress(progress);
                }

                public void onFinish() {
                    vibra.vibrate(200);
                    waited = 0;
                    // Restarting from onFinish makes the phone vibrate about every 11 seconds for
                    // as long as no frame arrives.
                    waitTimer.start();

                }
            };


            //<-- timer setup
            waited = 0;
            // Cancel before start so a single countdown runs from zero.
            waitTimer.cancel();
            waitTimer.start();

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

    void beginListenForData() {
        // Created while onCreate runs on the UI thread, so posted runnables run there and may
        // touch views and the timer.
        final Handler handler = new Handler();
        final byte delimiter = 64; // ASCII '@' ends a telegram

        stopWorker = false;
        readBufferPosition = 0;
        readBuffer = new byte[4024];
        workerThread = new Thread(new Runnable() {
            public void run() {
                while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                    try {
                        int bytesAvailable = mmInputStream.available();

                        if (bytesAvailable > 0) {
                            byte[] packetBytes = new byte[bytesAvailable];
                            // read may return fewer bytes than available; the loop uses its return
                            // value, and -1 at end of stream runs the loop zero times.
                            bytesAvailable = mmInputStream.read(packetBytes);

                            for (int i = 0; i < bytesAvailable; i++) {

                                byte b = packetBytes[i];
                                boolean buffer_full, Delimiter_received;

                                Delimiter_received = (b == (delimiter));
                                // At 4023 stored bytes the frame is flushed without its delimiter;
                                // the byte that found the buffer full is not stored, and neither
                                // is a received '@'.
                                buffer_full = (readBufferPosition == 4023);

                                if (Delimiter_received | buffer_full) {

                                    if (D){
                                        Log.d(TAG, "i:= " + i);
                                        Log.d(TAG, "bytesAvailable:= " + bytesAvailable);
                                        Log.d(TAG, "b:= " + b);
                                    }

                                    // Copies the frame out so the worker can reuse readBuffer at
                                    // once while the UI thread handles the string.
                                    byte[] encodedBytes = new byte[readBufferPosition];
                                    System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);

                                    final String data = new String(encodedBytes, "US-ASCII");

                                    // the buffer is full but no delimiter was received
                                    final boolean delimiter_missing = !Delimiter_received;


                                    readBufferPosition = 0;

                                    handler.post(new Runnable() {
                                        public void run() {
                                            if (waitTimer == null) return; // the activity has ended: drop the frame

                                            // Only frames ended by '@' are parsed and published;
                                            // overflow frames are logged and dropped.
                                            if (!delimiter_missing) {

                                                mSM_data_record = sm_data_parser.parse_data2(data);
                                                GlobalVars.getInstance().set_Test_str(data);
                                                GlobalVars.getInstance().set_gSM_data_record(mSM_data_record);
                                                mTabsAdapter.notifyDataSetChanged();

                                            } else {

                                                if (D) {
                                                    Log.d(TAG, "Delimiter ! not received from BT...");
                                                }
                                            }


                                            // Any flushed frame, even an overflow one, counts as
                                            // activity and resets the watchdog and progress bar.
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
                        // A read error, for example after closeBT closes the stream, ends the
                        // loop; the watchdog is left running until onDestroy.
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

    /**
     * The flag is set first so the worker stops looping; closing the streams can make its pending
     * read fail, which the worker catches.
     */
    void closeBT() throws IOException {
        stopWorker = true;
        if (mmOutputStream != null) mmOutputStream.close();
        if (mmInputStream != null) mmInputStream.close();
        BT_disp_socket.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the tabs with the latest global record whenever the screen comes back to the
        // front.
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

        // Cancelling stops the restart-and-vibrate loop; the null is the signal queued frame
        // runnables check before touching the timer.
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
        Log.d(TAG, "On Destroy");
        // The connection is closed only when the list screen marked it connected, and the mark is
        // then cleared.
        if (Activity_List_BT_devices.BTdevice_connected) {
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
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

        getSupportMenuInflater().inflate(R.menu.menu_activity_display_data, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

        switch (item.getItemId()) {

            case R.id.mi_preferences_2:

                // Opens a second preferences screen, separate from the one the start screen uses.
                Intent i_pref = new Intent(this, Activity_preferences2.class);
                startActivity(i_pref);

                break;

            case R.id.mi_about :

                Toast.makeText(getApplicationContext(),R.string.about1,Toast.LENGTH_SHORT).show();


                break;
            case R.id.mi_help3 :

                Toast.makeText(getApplicationContext(),R.string.help1,Toast.LENGTH_SHORT).show();


                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
