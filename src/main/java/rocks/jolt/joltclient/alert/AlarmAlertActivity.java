/*
 * Looks up the alarm named by the "alarmId" extra and marks it as ringing in AlarmService's static
 * fields. It then starts one looping MediaPlayer on the alarm stream. Snooze and Dismiss both
 * first stop and release that player and clear those static fields. Snooze then hands Alarm.set a
 * time some minutes ahead; Dismiss switches off a one-off alarm and schedules the next one. Both
 * end the screen.
 */
package rocks.jolt.joltclient.alert;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import rocks.jolt.joltclient.Alarm;
import rocks.jolt.joltclient.R;
import rocks.jolt.joltclient.Song;
import rocks.jolt.joltclient.database.Database;
import rocks.jolt.joltclient.service.AlarmService;
import rocks.jolt.joltclient.service.SongDownloaderService;

/**
 * The screen of a ringing alarm: plays the cached song of the day, or the alarm's tone when no
 * song is stored, until the user snoozes or dismisses it.
 */
public class AlarmAlertActivity extends AppCompatActivity {

    private final String LOG_TAG = "AlarmAlertActivity";
    private Alarm alarm;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_alert);
        Database.init(getApplicationContext());
        // The id is -1 when the extra is missing; the null check below ends the screen when no
        // stored alarm matches.
        alarm = Database.getAlarmById(getIntent().getIntExtra("alarmId", -1));
        if (alarm == null) {
            // The alarm was deleted after it was set.
            finish();
            return;
        }
        // These statics are shared with AlarmService; stop resets all three.
        AlarmService.ACTIVE_ALARM_ID = alarm.getId();
        AlarmService.AlarmRunning = true;
        ((TextView) findViewById(R.id.alert_time)).setText(alarm.get12HourAlarmTimeString());

        Song song = Database.getActiveSong();
        if (song != null) {
            ((TextView) findViewById(R.id.alert_song)).setText(song.getTitle() + " - " + song.getArtist());
            // The song is played through the URL that SongDownloaderService's proxy gives for the
            // song URL, not the song URL itself.
            play(SongDownloaderService.getProxy(this, false).getProxyUrl(song.getSongUrl()));
        } else {
            play(alarm.getAlarmTonePath());
        }
    }

    private void play(String location) {
        Log.d(LOG_TAG, "Playing " + location);
        mediaPlayer = new MediaPlayer();
        try {
            // The stream type must be set before prepare. STREAM_ALARM makes the alarm volume from
            // the settings slider apply.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setDataSource(this, Uri.parse(location));
            // Looping keeps the sound going until a button calls stop.
            mediaPlayer.setLooping(true);
            // prepare blocks until ready, so start can follow at once.
            mediaPlayer.prepare();
            mediaPlayer.start();
            AlarmService.MediaPlayerPlaying = true;
        } catch (IOException e) {
            // On failure MediaPlayerPlaying stays false, so stop skips mediaPlayer.stop and only
            // releases the player.
            e.printStackTrace();
        }
    }

    private void stop() {
        // MediaPlayer.stop is called only on a player that reached start; calling it on a player
        // that is not prepared puts the player into an error state.
        if (AlarmService.MediaPlayerPlaying) {
            mediaPlayer.stop();
        }
        mediaPlayer.release();
        AlarmService.MediaPlayerPlaying = false;
        AlarmService.AlarmRunning = false;
        AlarmService.ACTIVE_ALARM_ID = -1;
    }

    // Rings again after the alarm's snooze minutes
    public void snoozeButtonClick(View v) {
        stop();
        // Minutes to milliseconds: a 10-minute snooze adds 600000 ms to the current time.
        long snoozeUntil = System.currentTimeMillis() + alarm.getSnoozeDuration() * 60000L;
        alarm.set(this, snoozeUntil);
        // The message is computed from the same snoozeUntil that was just set.
        Toast.makeText(this, alarm.getTimeUntilNextAlarmMessage(snoozeUntil), Toast.LENGTH_LONG).show();
        finish();
    }

    // A No Repeat alarm sounds once, so it is switched off; then the next alarm is scheduled
    public void dismissButtonClick(View v) {
        stop();
        if (!alarm.doesRepeat()) {
            alarm.setAlarmActive(false);
            // Database is initialised again before the write, as in onCreate.
            Database.init(getApplicationContext());
            Database.updateAlarm(alarm);
        }
        AlarmService.scheduleNextAlarm(this);
        finish();
    }
}
