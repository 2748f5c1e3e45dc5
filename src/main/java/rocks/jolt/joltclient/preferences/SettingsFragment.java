/*
 * Settings screen loaded from the preferences XML. Its alarm-volume slider mirrors the device
 * alarm volume through AudioManagerUtility. The slider's range and starting value are read when
 * the fragment is created. Each change is written straight back to the device, and the preference
 * framework does not store it.
 */
package rocks.jolt.joltclient.preferences;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SeekBarPreference;
import android.util.Log;

import rocks.jolt.joltclient.R;
import rocks.jolt.joltclient.utilities.AudioManagerUtility;

/**
 * Fragment that loads preferences from preferences.xml
 */

public class SettingsFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceChangeListener {
    private final static String LOG_TAG = "PreferenceFragment";
    private AudioManagerUtility mAudioManagerUtility;
    private SeekBarPreference mSeekBarPreference;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The preferences are loaded here, because onCreatePreferences is left empty.
        addPreferencesFromResource(R.xml.preferences);

        setupDeviceAlarmVolumePreference();
    }

    private void setupDeviceAlarmVolumePreference() {
        Log.d(LOG_TAG, "Setup Alarm Volume...");
        mAudioManagerUtility = new AudioManagerUtility(getActivity());
        mSeekBarPreference = (SeekBarPreference) findPreference(
                getString(R.string.app_pref_key_alarm_volume));
        mSeekBarPreference.setMin(0);
        mSeekBarPreference.setIcon(null);
        // The range 0 to the utility's maximum matches the device's alarm-volume scale. The
        // starting value is the volume at creation.
        mSeekBarPreference.setMax(mAudioManagerUtility.getMaxVolume());
        mSeekBarPreference.setValue(mAudioManagerUtility.getAlarmVolume());
        mSeekBarPreference.setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.d(LOG_TAG, String.valueOf(newValue)); // this is currently SeekBarPreference value
        if (preference.getKey().equals(getString(R.string.app_pref_key_alarm_volume))) {
            // The new value arrives as an Object and is parsed from its string form.
            int value = Integer.parseInt(String.valueOf(newValue));
            mSeekBarPreference.setValue(value);
            mAudioManagerUtility.setAlarmVolume(value);
        }
        // Returning false stops the framework from saving the value, so the slider is updated by
        // hand above and the device volume is the only state kept.
        return false;
    }
}
