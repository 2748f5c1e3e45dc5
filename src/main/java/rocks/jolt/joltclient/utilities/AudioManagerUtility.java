/*
 * Wraps the system AudioManager to read and set the volume of the alarm stream only. Each method
 * queries the service live, so the values reflect changes made elsewhere.
 */
package rocks.jolt.joltclient.utilities;

import android.content.Context;
import android.media.AudioManager;

public class AudioManagerUtility {

    private AudioManager audioManager;
    private final int STREAM_TYPE = AudioManager.STREAM_ALARM;

    public AudioManagerUtility(Context context) {
        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public int getAlarmVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
    }

    public int getMaxVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
    }



    public void setAlarmVolume(int volume) {

        // Out-of-range values are ignored rather than clamped: with a maximum of 7, a request for
        // 8 or -1 leaves the volume unchanged. Flags of 0 mean no volume UI is shown.
        if( volume <= audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) && volume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
        }
    }
}
