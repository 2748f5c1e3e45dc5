/*
 * Checks the alarm-volume slider in SettingsFragment. It must start at the alarm stream's current
 * volume and have the stream's maximum as its max. On a change it must set both the stream volume
 * and its own value.
 */
package rocks.jolt.joltclient;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void volumeSliderShowsAndSetsTheAlarmVolume() {
        AudioManager audio = (AudioManager) Phone.app().getSystemService(Context.AUDIO_SERVICE);
        // Set before the activity is built, so the slider can only get 2 by reading the stream
        // when it is created.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                activity.getSupportFragmentManager().getFragments().get(0);
        SeekBarPreference slider = (SeekBarPreference) fragment.findPreference(
                activity.getString(R.string.app_pref_key_alarm_volume));
        assertEquals(2, slider.getValue());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), slider.getMax());

        // Runs only the change listener, as a drag would; 5 must reach AudioManager and the slider
        // alike.
        slider.callChangeListener(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(5, slider.getValue());
    }
}
