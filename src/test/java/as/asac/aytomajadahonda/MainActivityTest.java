/*
 * Checks the start screen: after launch the fragment manager holds a single HomeFragment, added by
 * MainActivity.onCreate, and each of nine image tiles is shown, has a drawable and has a click
 * listener.
 */
package as.asac.aytomajadahonda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import as.asac.aytomajadahonda.fragments.HomeFragment;
import as.asac.aytomajadahonda.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnHomeWithItsNineTiles() throws Exception {
        MainActivity activity = Phone.start().get();

        // Exactly one fragment, because the first onCreate has no saved state and adds Home
        // without a back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        int[] tiles = {R.id.home_news_image, R.id.home_events_image, R.id.home_xperta_image, R.id.home_tributos,
                R.id.home_portal_municipal, R.id.home_empresas, R.id.home_youth_image, R.id.home_sports_image, R.id.home_avisos};
        // Each tile must pass all three checks; an id missing from the layout would make
        // findViewById return null and fail with an exception.
        for (int tile : tiles) {
            ImageView image = activity.findViewById(tile);
            assertTrue(image.isShown());
            assertNotNull(image.getDrawable());
            assertTrue(image.hasOnClickListeners());
        }
    }
}
