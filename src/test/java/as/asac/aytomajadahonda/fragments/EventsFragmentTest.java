/*
 * Tests the events list opened from the home tile: the rows it renders, the page a card opens, the
 * share chooser, and the extra rows loadEventsDEMO adds. Every test starts from the setup, which
 * pins the time zone, launches MainActivity, taps the events tile and idles the main looper so the
 * fragment commits before the list is looked up. Row views come from NewsFragmentTest.row, which
 * scrolls a position into view first.
 */
package as.asac.aytomajadahonda.fragments;

import static as.asac.aytomajadahonda.fragments.NewsFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import as.asac.aytomajadahonda.MainActivity;
import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.global.params;
import as.asac.aytomajadahonda.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EventsFragmentTest {

    MainActivity activity;
    RecyclerView list;

    @Before
    public void openEventsFromHome() throws Exception {
        // The expected dates and times are local times, so the default zone is fixed before
        // anything formats them; in another zone the hours or even the day could shift.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        activity = Phone.start().get();
        activity.findViewById(R.id.home_events_image).performClick();
        // Idling the main looper runs the pending fragment transaction; without it
        // events_recycler_view would not exist yet and list would be null.
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.events_recycler_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowThumbnailLocationAndEachKindOfDate() {
        // Five rows is the whole first response; waiting on the count keeps the checks from
        // running against an empty list.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The duration texts cover each form the list writes: one day with start and end times, an
        // all-day event, a range of days without times, and a range of days with times.
        String[][] shown = {
                {"Concierto de verano", "Templete de Música", "El 08/06/2019, desde las 20:30 hasta las 22:00"},
                {"Día del medio ambiente", "Parque Colón", "El 15/06/2019, Todo el día"},
                {"Feria del libro", "Gran Vía", "Desde el 20/06/2019 hasta el 23/06/2019"},
                {"Torneo de ajedrez", "Casa de la Juventud", "Desde el 21/06/2019 a las 10:00 hasta el 22/06/2019 a las 14:30"},
                {"Cuentacuentos", "Sin ubicación", "El 24/06/2019, desde las 12:00 hasta las 13:00"},
        };
        // Only the first and fourth events show a thumbnail; the others set it to GONE, so it
        // takes no room in the row.
        int[] thumbnail = {View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < shown.length; i++) {
            View row = row(list, i);
            assertEquals(shown[i][0], text(row, R.id.events_title));
            assertEquals(shown[i][1], text(row, R.id.events_location));
            assertEquals(shown[i][2], text(row, R.id.events_duration));
            assertEquals(thumbnail[i], row.findViewById(R.id.events_thumbnail).getVisibility());
        }
    }

    @Test
    public void cardOpensTheEventOverTheListAndShareOffersItsLink() {
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The card opens the event page over the list, so the looper is idled before title_webview
        // and web_view are looked up.
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Evento: Concierto de verano", ((TextView) activity.findViewById(R.id.title_webview)).getText().toString());
        WebView page = activity.findViewById(R.id.web_view);
        assertEquals("https://www.majadahonda.org/comunicacion/agenda?p_r_p_calendarBookingId=1001&p_p_state=pop_up",
                shadowOf(page).getLastLoadedUrl());
        // onPageFinished is called by hand because the Robolectric WebView loads nothing; the
        // page's client then evaluates the events detail script.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(params.JS_EVENTS_DETAIL, shadowOf(page).getLastEvaluatedJavascript());
        // Back pops the page off, leaving row 0 of the list on screen for the share tap.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        row(list, 0).findViewById(R.id.events_share_button).performClick();
        // The share button starts a chooser whose EXTRA_INTENT carries the real share intent; its
        // text links to the event without the pop-up query parameter that the loaded page has.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Compartir evento", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Concierto de verano", share.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        assertEquals("¡Mira de lo que me he enterado! https://www.majadahonda.org/comunicacion/agenda?p_r_p_calendarBookingId=1001",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void demoAddsItsNineRows() {
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 5);
        ((EventsFragment) activity.getSupportFragmentManager().getFragments().get(1)).loadEventsDEMO();
        // 14 is the 5 loaded rows plus 9 demo rows; the demo rows are appended, so the first of
        // them sits at position 5.
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("Exposiciones de los alumnos de los talleres municipales de Cultura", text(row(list, 5), R.id.events_title));
        assertEquals("El 13/05/2019, Todo el día", text(row(list, 5), R.id.events_duration));
    }
}
