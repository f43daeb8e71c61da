/*
 * Tests the phone directory opened from the action-bar menu: the list of entries, the entry screen
 * a tap opens, and the intents its actions start. Setup clicks the menu item, which
 * MainActivity.launchFragment answers by adding PhoneDirectoryFragment over Home. It then idles
 * the main looper to commit that transaction and waits for the four entries of the first request.
 * The tap helper clicks a view and returns the intent of the next started activity, or null when
 * nothing was started.
 */
package as.asac.aytomajadahonda.fragments;

import static as.asac.aytomajadahonda.fragments.NewsFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import as.asac.aytomajadahonda.MainActivity;
import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneDirectoryFragmentTest {

    MainActivity activity;
    RecyclerView list;

    @Before
    public void openDirectoryFromTheMenu() throws Exception {
        activity = Phone.start().get();
        // clickMenuItem goes through onOptionsItemSelected, the same path a real menu tap takes.
        shadowOf(activity).clickMenuItem(R.id.action_phone_directory);
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.phone_directory_recycler_view);
        // Four entries is fewer than 100, so the response sets last_page and scrolling to the end
        // asks for nothing more.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and gives back the intent it started, or null. */
    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity also removes the intent it returns, so each tap sees only what it
        // started itself.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheDirectoryByTitleAndATapOpensTheEntry() {
        String[] titles = {"Atención ciudadana", "Biblioteca Francisco Umbral", "Casa de la Cultura", "Policía Local"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) row(list, i).findViewById(R.id.card_text_view)).getText().toString());
        }
        // The one page is shorter than a full one, so reaching its end asks for no next page.
        assertEquals(0, ((PhoneDirectoryFragment) activity.getSupportFragmentManager().getFragments().get(1)).current_page);
        // The entry opens over the list, so the looper is idled before its title can be read.
        row(list, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Policía Local", text(R.id.phoneDirectory_detail_title));
    }

    @Test
    public void entryShowsItsDataAndCallsMailsOpensTheWebAndTheMap() {
        row(list, 3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("916349400", text(R.id.phoneDirectory_detail_phone_value));
        assertEquals("916349401", text(R.id.phoneDirectory_detail_fax_value));
        assertEquals("policia@majadahonda.org", text(R.id.phoneDirectory_detail_mail_value));
        assertEquals("www.majadahonda.org/policia", text(R.id.phoneDirectory_detail_web_value));
        assertEquals("Calle Cristo, 1", text(R.id.phoneDirectory_detail_address_value));
        // Full alpha shows the call action as enabled for an entry that has a phone number.
        assertEquals(1f, activity.findViewById(R.id.phoneDirectory_detail_call).getAlpha(), 0);

        Intent call = tap(R.id.phoneDirectory_detail_call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Call uses ACTION_DIAL with a tel URI, which opens the dialer with the number filled in
        // rather than placing the call.
        assertEquals("tel:916349400", call.getDataString());
        assertEquals("tel:916349400", tap(R.id.phoneDirectory_detail_phone_value).getDataString());
        assertEquals("mailto:policia@majadahonda.org", tap(R.id.phoneDirectory_detail_sendMail).getDataString());
        assertEquals("mailto:policia@majadahonda.org", tap(R.id.phoneDirectory_detail_mail_value).getDataString());
        // The web value on screen has no scheme, but the intent's URI has https added in front of
        // it.
        assertEquals("https://www.majadahonda.org/policia", tap(R.id.phoneDirectory_detail_goWeb).getDataString());
        assertEquals("https://www.majadahonda.org/policia", tap(R.id.phoneDirectory_detail_web_value).getDataString());
        Intent map = tap(R.id.phoneDirectory_detail_goMaps);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent is a geo URI centred on the entry's coordinates, with the address as the
        // label of the point.
        assertEquals("geo:40.4729,-3.8722?q=40.4729,-3.8722(Calle Cristo, 1)", map.getDataString());
        assertEquals(map.getDataString(), tap(R.id.phoneDirectory_detail_address_value).getDataString());
    }

    @Test
    public void anEntryWithoutPhoneMailWebOrPositionDimsItsActionsAndStartsNothing() {
        // Row 0 has a fax number but no phone, mail, web or position.
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("916349499", text(R.id.phoneDirectory_detail_fax_value));
        int[] actions = {R.id.phoneDirectory_detail_call, R.id.phoneDirectory_detail_sendMail,
                R.id.phoneDirectory_detail_goWeb, R.id.phoneDirectory_detail_goMaps};
        for (int action : actions) {
            // Each action whose data is missing is dimmed to a quarter alpha, and tapping it
            // starts nothing, so tap returns null.
            assertEquals(.25f, activity.findViewById(action).getAlpha(), 0);
            assertNull(tap(action));
        }
        // Like the call button, the phone value text starts nothing when there is no phone number.
        assertNull(tap(R.id.phoneDirectory_detail_phone_value));
    }
}
