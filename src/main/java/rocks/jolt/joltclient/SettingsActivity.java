/*
 * Shows SettingsFragment over the whole content area, with an up arrow in the action bar.
 */
package rocks.jolt.joltclient;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import rocks.jolt.joltclient.preferences.SettingsFragment;

/**
 * Hosts the settings fragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only on first creation; after recreation the fragment manager has already restored the
        // fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
