/*
 * Start screen that shows a looping fade slideshow of device pictures and a continue button
 * leading to the Bluetooth device list. onCreate reads the offline-data flag and the data source
 * choice from the default shared preferences and writes both back, so the keys exist with their
 * current values. It keeps the flag in the static fake_data. The button listener reads that flag:
 * when set it opens the list at once, otherwise it checks the Bluetooth adapter first. The options
 * menu opens the preferences screen or shows short about and help toasts.
 */
package nl.valberen.p1m_monitor;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Start screen of the p1 monitor software.
 * The continue button opens the list of Bluetooth devices. When fake_data is set in the
 * shared preferences, the list is opened directly without checking the Bluetooth adapter.
 */

public class Activity_Start extends SherlockFragmentActivity {

    private final static String TAG = "Start_Screen_Act";
    private static final boolean D = true;
    /**
     * Request code sent with the enable-Bluetooth request; onActivityResult ignores the answer, so
     * after Bluetooth is switched on the user must press continue again to reach the list.
     */
    private static final int REQUEST_ENABLE_BT = 1;

	/** Read from the shared preferences in onCreate. */
	public static boolean fake_data = false;

	public SharedPreferences preferences;

	private Button button_Search_for_P1_devices;
	private ImageView ui_image;

    //--> for sound on button, vibration, etc
    public MediaPlayer mp_button_click;
    private Vibrator vibra;
    //<-- for sound on button, vibration, etc


	private View.OnClickListener button_Search_for_P1_devices_Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (fake_data) {

                // Implicit intent with only an action string, so Android resolves it to whichever
                // activity declares this action in its intent filter.
                Intent i = new Intent("nl.valberen.pi1_scanner_e.LISTBT");
                startActivity(i);
			} else {

				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();

				// A null default adapter means the device has no Bluetooth; the click only logs
				// and returns, and the user gets no message.
				if (mBluetoothAdapter == null) {
                    Log.d(TAG, "Device does NOT support Bluetooth");
                    return;
				} else {

					Log.d(TAG, "OK Device supports Bluetooth");
				}

				// When Bluetooth is off, the system dialog is shown and the list is not opened on
				// this press; only an already enabled adapter reaches the list directly.
				if (!mBluetoothAdapter.isEnabled()) {

					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

                    Log.d(TAG, "Trying to enable bluetooth...");

				} else {
					Log.d(TAG, "Bluetooth already enabled...");
                    Intent i = new Intent("nl.valberen.pi1_scanner_e.LISTBT");
                    startActivity(i);

				}

			}

		}
	};



    @Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.Theme_Sherlock);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_start);

        //--> for sound on button, vibration, etc
        vibra = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		button_Search_for_P1_devices = (Button) findViewById(R.id.button_Continue);
        button_Search_for_P1_devices.setOnClickListener(button_Search_for_P1_devices_Listener);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// store the defaults, so the preference screens show them
		fake_data = preferences.getBoolean("offline_data_enabled", true);

		// The value just read, which is true when the key is absent, is written back so the key is
		// stored; the following read therefore returns that same value.
		preferences.edit().putBoolean("offline_data_enabled", fake_data)
				.commit();
		fake_data = preferences.getBoolean("offline_data_enabled", true);

		// Kept as a string with default "1"; the data screen later turns it into a number with
		// Integer.parseInt to choose the simulation string.
		String data_from_SM = preferences.getString("data_from_SM", "1");
		preferences.edit().putString("data_from_SM", data_from_SM).commit();
		data_from_SM = preferences.getString("data_from_SM", "1");



		Log.d(TAG, "fake_data = " + Boolean.toString(fake_data));
		Log.d(TAG, "data_from_SM = " + data_from_SM);


        ImageView IV1 = (ImageView) findViewById(R.id.iv_device_picture);

        int [] images = {
                R.drawable.p1m_010_picture,
                R.drawable.bp1_605_picture,
                R.drawable.p1m_009_picture,
                R.drawable.p1s_003_picture,
        };

        // Starts at the first picture with forever set, so the slideshow never stops on its own.
        animate(IV1, images, 0, true);


}



    /**
     * Shows images[imageIndex] with a fade in, a hold and a fade out, then calls itself from
     * onAnimationEnd for the next index, so only one animation runs on the view at a time.
     */
    private void animate(final ImageView imageView, final int images[],
                         final int imageIndex, final boolean forever) {


        int fadeInDuration = 500; // Configure time values here
        int fadeOutDuration = 1000;

        imageView.setVisibility(View.INVISIBLE);
        imageView.setImageResource(images[imageIndex]);

        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(fadeInDuration);

        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        // The fade out begins 3500 ms after the set starts, so a picture fades in over 0–500 ms,
        // stays fully visible until 3500 ms and is gone at 4500 ms.
        fadeOutAnimation.setStartOffset(3500);
        fadeOutAnimation.setDuration(fadeOutDuration);

        // false lets each child keep its own interpolator, decelerating in and accelerating out,
        // instead of sharing one.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadeInAnimation);
        animation.addAnimation(fadeOutAnimation);
        animation.setRepeatCount(1); // animation repeat count
        imageView.setAnimation(animation);

        // when done, continue with the next image, or start again at the first one
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {
                // With four images, index 2 moves on to 3; at index 3, 3 > 3 is false, so forever
                // restarts at 0 and a false value would end the slideshow.
                if (images.length - 1 > imageIndex) {
                    animate(imageView, images, imageIndex + 1, forever);
                } else {
                    if (forever == true) {
                        animate(imageView, images, 0, forever);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }




    /**
     * Intentionally empty, so neither the result of the Bluetooth enable request nor any other
     * result triggers an action here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {

		getSupportMenuInflater().inflate(R.menu.menu_start, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {

		// Handled items fall through to return true; any other id is passed to the superclass.
		switch (item.getItemId()) {


			case R.id.mi_preferences:

				Intent i_pref = new Intent(this,
						Activity_preferences.class);
				startActivity(i_pref);

				break;

			case R.id.mi_about :

				Toast.makeText(getApplicationContext(),R.string.about1,Toast.LENGTH_SHORT).show();


                break;
            case R.id.mi_help :

                Toast.makeText(getApplicationContext(),R.string.help1,Toast.LENGTH_SHORT).show();


                break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

 }
