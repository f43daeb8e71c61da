/*
 * Tests that the notification switches show and keep a choice per category. The test stores one
 * events category as on, then opens Settings from the menu. It checks the eight rows, a header and
 * three categories for news and then for events, and toggles one switch of each kind. It then
 * reopens Settings to see both choices read back from SharedPreferences.
 */
package as.asac.aytomajadahonda.fragments;

import static as.asac.aytomajadahonda.fragments.NewsFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import as.asac.aytomajadahonda.MainActivity;
import as.asac.aytomajadahonda.R;
import as.asac.aytomajadahonda.global.params;
import as.asac.aytomajadahonda.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    MainActivity activity;

    private RecyclerView openSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.settings_recycler_view);
        // The eight rows come from two requests run one after the other, so waiting for the full
        // count covers both of them.
        Phone.waitFor(() -> list.getAdapter().getItemCount() == 8);
        return list;
    }

    private static String text(RecyclerView list, int position) {
        // Every row's view is itself a TextView: headers directly, and switch rows as
        // CompoundButtons, which extend TextView.
        return ((TextView) row(list, position)).getText().toString();
    }

    @Test
    public void switchesShowAndKeepTheChosenNewsAndEventsCategories() throws Exception {
        activity = Phone.start().get();
        SharedPreferences news = activity.getSharedPreferences(params.PREFS_NOTIFICATION_NEWS_CATEGORIES_NAME, Context.MODE_PRIVATE);
        SharedPreferences events = activity.getSharedPreferences(params.PREFS_NOTIFICATION_EVENTS_CATEGORIES_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is stored before SettingsFragment reads it
        // while building its rows.
        events.edit().putBoolean("92601", true).commit();

        RecyclerView list = openSettings();
        String[] rows = {"Noticias", "Actualidad", "Cultura", "Deportes", "Eventos", "Conciertos", "Ferias", "Infantil"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], text(list, i));
        }
        // Row 1 has nothing stored and shows off; row 5 shows the true stored before Settings
        // opened.
        assertFalse(((CompoundButton) row(list, 1)).isChecked());
        assertTrue(((CompoundButton) row(list, 5)).isChecked());

        row(list, 1).performClick();
        row(list, 5).performClick();
        // Each change lands in its own kind's preferences under the category id; the contains
        // check shows neither id ended up in the other kind's preferences.
        assertTrue(news.getBoolean("59101", false));
        assertFalse(events.getBoolean("92601", true));
        assertFalse(news.contains("92601") || events.contains("59101"));

        // Back pops Settings; the reopened fragment builds new rows, so its checked states can
        // only come from what the preferences kept.
        activity.getOnBackPressedDispatcher().onBackPressed();
        list = openSettings();
        assertTrue(((CompoundButton) row(list, 1)).isChecked());
        assertFalse(((CompoundButton) row(list, 5)).isChecked());
    }
}
