/*
 * Tests the news list opened from the home tile: the first page and paging, the article a card
 * opens, sharing, the demo rows, and a failed page request. Setup launches MainActivity, taps the
 * news tile and idles the main looper so the list exists. The static row helper is also used by
 * the events, directory and settings tests; it scrolls first because RecyclerView only keeps view
 * holders for rows it has laid out.
 */
package as.asac.aytomajadahonda.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    MainActivity activity;
    RecyclerView list;

    @Before
    public void openNewsFromHome() throws Exception {
        activity = Phone.start().get();
        activity.findViewById(R.id.home_news_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.news_recycler_view);
    }

    /** Scrolls the row into view and gives it back as the list shows it. */
    static View row(RecyclerView list, int position) {
        // The scroll only takes effect on the next layout pass, which idling the looper runs;
        // before that, findViewHolderForAdapterPosition would return null for an unbound row.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsNewestFirstWithThumbnailsAndLoadsTheNextPageAtTheEnd() {
        // Ten rows is the first page; the title and date checks show the newest article comes
        // first.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 10);
        View first = row(list, 0);
        assertEquals("Nuevo horario de la biblioteca municipal", ((TextView) first.findViewById(R.id.news_title)).getText().toString());
        assertEquals("12/06/2019 a las 10:30:00", ((TextView) first.findViewById(R.id.news_subtitle)).getText().toString());
        // The thumbnail arrives later than the text, so its drawable is waited for on its own.
        Phone.waitFor(() -> ((ImageView) first.findViewById(R.id.news_thumbnail)).getDrawable() != null);
        assertNotNull(((ImageView) first.findViewById(R.id.news_thumbnail)).getDrawable());

        // Bringing row 9, the last, into view makes the scroll listener ask for page 1.
        row(list, 9);
        // More scrolling while that page is on its way, or at the end of the last page, asks for no other.
        list.scrollBy(0, -1);
        // Scrolling back and forth fires onScrolled again while page 1 is still pending; the
        // loading guard must keep these from asking for another page.
        list.scrollBy(0, 1);
        // Twelve is 10 plus 2; a page shorter than a full one marks the end of the list.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("Reunión del consejo de juventud",
                ((TextView) row(list, 10).findViewById(R.id.news_title)).getText().toString());
        row(list, 11);
        // current_page is still 1 after reaching the last row, so neither the extra scrolls nor
        // the end of the short page started a third request.
        assertEquals(1, ((NewsFragment) activity.getSupportFragmentManager().getFragments().get(1)).current_page);
    }

    @Test
    public void cardOpensTheArticleOverTheListAndShareOffersItsLink() {
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // The third card is the one tapped, so the title and URL checks prove the tap opens the
        // right article rather than the first.
        View third = row(list, 2);
        third.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Noticia: Limpieza especial del parque Colón", ((TextView) activity.findViewById(R.id.title_webview)).getText().toString());
        WebView page = activity.findViewById(R.id.web_view);
        assertEquals("https://www.majadahonda.org/noticias/-/asset_publisher/1vDv8dGUJ8Ho/content/noticia-9?p_p_state=pop_up",
                shadowOf(page).getLastLoadedUrl());
        // As in the events test, onPageFinished is fired by hand so the client evaluates the news
        // detail script.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertEquals(params.JS_NEWS_DETAIL, shadowOf(page).getLastEvaluatedJavascript());

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // After Back the web view is gone and the list is shown again, so the article was stacked
        // over the list rather than replacing it.
        assertEquals(null, activity.findViewById(R.id.web_view));
        assertTrue(list.isShown());

        row(list, 2).findViewById(R.id.news_share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser, not the share intent directly; the real intent
        // travels in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Compartir noticia", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Limpieza especial del parque Colón", share.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
        // The shared text links to the article without the pop-up query parameter that the loaded
        // page uses.
        assertEquals("¡Mira de lo que me he enterado! https://www.majadahonda.org/noticias/-/asset_publisher/1vDv8dGUJ8Ho/content/noticia-9",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void demoAddsItsThreeNewsAfterTheShownOnes() {
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 10);
        ((NewsFragment) activity.getSupportFragmentManager().getFragments().get(1)).loadNewsDEMO();
        // 13 is the 10 shown rows plus 3 demo news appended after them, so row 12 is the last demo
        // news.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals("Homenaje a los docentes jubilados de los centros educativos de Majadahonda’",
                ((TextView) row(list, 12).findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void aFailedPageLeavesTheListAsItWas() {
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 10);
        // URL_NEWS_PAGED is a mutable static; it is pointed at a path the server answers with a
        // client error, and System.out is captured because printing is all the error listener
        // does.
        String paged = params.URL_NEWS_PAGED;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        params.URL_NEWS_PAGED = paged.replace("journalArticle", "missing");
        System.setOut(new PrintStream(printed, true));
        // The finally block puts back both the stream and the URL, so later tests are unaffected
        // even if the wait fails.
        try {
            ((NewsFragment) activity.getSupportFragmentManager().getFragments().get(1)).loadNews();
            // The fragment's error listener prints the error, its only trace.
            Phone.waitFor(() -> printed.toString().contains("ClientError"));
        } finally {
            System.setOut(out);
            params.URL_NEWS_PAGED = paged;
        }
        assertTrue(printed.toString().contains("ClientError"));
        // The list keeps its ten rows and its first title, so a failed request neither adds nor
        // removes rows.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Nuevo horario de la biblioteca municipal", ((TextView) row(list, 0).findViewById(R.id.news_title)).getText().toString());
    }
}
