package as.asac.aytomajadahonda;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import as.asac.aytomajadahonda.fragments.HomeFragment;

/**
 * The app's start: one container, which opens on the home screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // On a re-creation the fragment manager restores Home itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, new HomeFragment())
                    .commit();
        }
    }
}
