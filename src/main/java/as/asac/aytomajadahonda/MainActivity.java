package as.asac.aytomajadahonda;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import as.asac.aytomajadahonda.fragments.HomeFragment;
import as.asac.aytomajadahonda.fragments.PhoneDirectoryFragment;
import as.asac.aytomajadahonda.fragments.SettingsFragment;

/**
 * The app's start: one container, which opens on the home screen; the action bar's menu opens
 * the other screens over what is shown.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On a re-creation the fragment manager restores Home itself.
        if (savedInstanceState == null) {
            // Home goes in without addToBackStack, so Back on the home screen leaves the activity
            // instead of emptying the container.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new HomeFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true is what makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_phone_directory) {
            launchFragment(new PhoneDirectoryFragment());
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            launchFragment(new SettingsFragment());
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same stacking as HomeFragment.launchFragment: added over what is shown, Back pops it off.
     */
    protected void launchFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Added, not replaced: the screen below keeps its view, list and scroll position, and
        // shows them again when Back pops this one.
        ft.add(R.id.main_container, fragment);
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }
}
