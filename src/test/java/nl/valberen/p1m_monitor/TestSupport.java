/*
 * Helpers shared by the Robolectric tests. They reset the app's static state, which the GlobalVars
 * singleton and Activity_List_BT_devices keep from one test to the next, and write the preferences
 * that display activities read when they start. They host a single tab fragment in a bare activity
 * after parsing a telegram into GlobalVars. Other helpers run the main looper so pager pages and
 * worker results appear, and fake a bonded device and a connected RFCOMM socket through
 * Robolectric's Bluetooth shadows. send_frame writes into that socket, so connected_socket must
 * run first.
 */
package nl.valberen.p1m_monitor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** What the tests share: the app's preferences, its static state, the host's clock and devices. */
final class TestSupport {

    private TestSupport() {
    }

    /**
     * This is the default store of the test application, the same one the preference screens write
     * to.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The data source as Activity_preferences stores it. */
    static void offline(boolean offline_data, String data_from_SM) {
        // commit writes synchronously, so an activity built on the very next line already reads
        // the new values.
        prefs().edit().putBoolean("offline_data_enabled", offline_data).putString("data_from_SM", data_from_SM).commit();
    }

    /** GlobalVars and the device list's statics live as long as the test JVM's sandbox. */
    static void reset_app_state() {
        GlobalVars gl = GlobalVars.getInstance();
        // Each field goes back to its starting value, since the singleton keeps whatever one test
        // set for the next.
        gl.set_stop_notyfication(false);
        gl.set_Connected_device("");
        gl.set_Remark1("");
        gl.set_Remark2("");
        gl.set_Remark3("");
        gl.set_Remark4("");
        gl.set_Remark5("");
        // Clearing the static socket leaves later tests with no connection unless they set one up
        // themselves.
        Activity_List_BT_devices.mmSocket = null;
        Activity_List_BT_devices.BTdevice_connected = false;
    }

    /** The page fragment that a ViewPager adapter of support-v4 r7 tags with its position. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(FragmentActivity activity, int position) {
        // The tag joins the prefix, the pager's view id and the position, e.g. position 5 gives
        // "android:switcher:" + R.id.pager + ":5". The result is null until that page has been
        // created, which is why tests select the tab and idle first; the unchecked cast fails only
        // where the result is used.
        return (T) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static void idle() {
        // Runs everything now queued on the main looper, such as fragment transactions posted by a
        // tab change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the worker thread of a display activity run until the main thread sees the result. */
    static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds, each 10 ms of looper time plus 10 ms of real sleep, which is about 5
        // seconds before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            if (done.call()) return;
            // The real sleep gives the worker thread time to run, since advancing the looper's
            // clock does not run it.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** A test's own Sherlock activity that shows one tab fragment, for the rules behind the tabs. */
    public static class Host extends SherlockFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The Sherlock theme is set before super.onCreate, because the Sherlock activity needs
            // its theme when it is created.
            setTheme(R.style.Theme_Sherlock);
            super.onCreate(savedInstanceState);
            // The fragment is built from the class name in the intent and tagged "tab", so host
            // can find it after setup.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    Fragment.instantiate(this, getIntent().getStringExtra("fragment")), "tab").commit();
        }
    }

    /** Shows the tab for this telegram, as a display activity does after parsing it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T host(Class<T> tab, String telegram, boolean offline_data) {
        // Fake_data, Test_str and the parsed record are set before the activity is built, because
        // the fragment reads the shared record when it builds its view.
        GlobalVars.getInstance().set_Fake_data(offline_data);
        GlobalVars.getInstance().set_Test_str(telegram);
        GlobalVars.getInstance().set_gSM_data_record(sm_data_parser.parse_data2(telegram));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class).putExtra("fragment", tab.getName());
        Host host = Robolectric.buildActivity(Host.class, intent).setup().get();
        return (T) host.getSupportFragmentManager().findFragmentByTag("tab");
    }

    /** Gives the worker thread time to take what was sent, with the main looper running. */
    static void settle() throws InterruptedException {
        // A fixed 30 rounds of 10 ms real sleep and 10 ms of looper time, about 300 ms of each,
        // with no condition to stop early.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
        }
    }

    /** An enabled default adapter with one bonded device of this name; returns its address. */
    static String bonded_device(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        String address = "00:11:22:33:44:55";
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // The bonded set holds only this device, replacing any set before.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        return address;
    }

    /** A connected socket as Activity_List_BT_devices leaves it for a display activity. */
    static void connected_socket() throws IOException {
        String address = bonded_device("P1M010");
        // The socket comes from the shadow of the device bonded just above, so it is one whose
        // streams the shadows can feed and read.
        Activity_List_BT_devices.mmSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                .createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Connecting the shadow socket lets its input feeder and output sink be used.
        Activity_List_BT_devices.mmSocket.connect();
        Activity_List_BT_devices.BTdevice_connected = true;
    }

    /** What the P1 monitor sends: one telegram and its '@'. */
    static void send_frame(String telegram) throws IOException {
        // Each frame is the telegram followed by '@', encoded as US-ASCII and written to the
        // socket's input side, where the display activity's reader picks it up.
        shadowOf(Activity_List_BT_devices.mmSocket).getInputStreamFeeder().write((telegram + "@").getBytes("US-ASCII"));
    }
}
