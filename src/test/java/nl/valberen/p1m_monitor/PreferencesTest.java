/*
 * Robolectric tests showing that a value set on a preference screen reaches a display activity
 * built afterwards, through the default shared preferences that TestSupport.offline also writes.
 * One test picks a simulated telegram on Activity_preferences and reads the overview page of a
 * P1M010 display. The other sets the recipient on Activity_preferences2 and reads it back from the
 * mail sent by a BP1605 display's e-mail page.
 */
package nl.valberen.p1m_monitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two preference screens and the screens that read them. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Before
    public void set_up() {
        TestSupport.reset_app_state();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void a_simulated_telegram_chosen_in_the_preferences_is_the_one_shown() {
        TestSupport.offline(true, "1");
        Activity_preferences screen = Robolectric.buildActivity(Activity_preferences.class).setup().get();
        ListPreference telegram = (ListPreference) screen.findPreference("data_from_SM");
        assertEquals(true, ((CheckBoxPreference) screen.findPreference("offline_data_enabled")).isChecked());
        // The telegram list offers exactly these four values, in this order.
        assertArrayEquals(new CharSequence[]{"1", "2", "3", "100"}, telegram.getEntryValues());

        // setValue saves the choice under the "data_from_SM" key, replacing the "1" that offline
        // wrote above.
        telegram.setValue("2");

        Activity_display_data_P1M010 display = Robolectric.buildActivity(Activity_display_data_P1M010.class).setup().get();
        Fragment_1_overview overview = TestSupport.page(display, 0);
        // Row 6 holds a value that comes from telegram 2, so the display parsed the chosen
        // telegram and not telegram 1.
        assertEquals("GAS0004D", overview.Overview_list.get(6).get_Field_value());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void an_address_typed_in_the_e_mail_preferences_is_the_recipient() {
        TestSupport.offline(true, "1");
        Activity_preferences2 screen = Robolectric.buildActivity(Activity_preferences2.class).setup().get();
        EditTextPreference to = (EditTextPreference) screen.findPreference("email_send_to_address");
        // This is the recipient's default before any change.
        assertEquals("someone@company.com", to.getText());

        // The new address is stored before the display activity is built, so the e-mail page reads
        // it.
        to.setText("meter@example.nl");

        Activity_display_data_BP1605 display = Robolectric.buildActivity(Activity_display_data_BP1605.class).setup().get();
        display.getSupportActionBar().setSelectedNavigationItem(5);
        TestSupport.idle();
        Fragment_8_send_email_v2 email = TestSupport.page(display, 5);
        // One click, then the mail is read from the started intent's EXTRA_INTENT.
        email.getView().findViewById(R.id.bv_send_email2).performClick();
        Intent mail = shadowOf(display).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"meter@example.nl"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
