package rocks.jolt.joltclient;

import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import rocks.jolt.joltclient.service.AlarmService;
import rocks.jolt.joltclient.service.SongDownloaderService;

/**
 * Base of the alarm editor: its Save and Delete menu, and the rescheduling that follows a change
 * to the stored alarms.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarm_preferences_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Schedules the earliest active alarm and the daily download of the song of the day.
     */
    protected void callAlarmServiceBroadcastReceiverAndDownloadSong() {
        AlarmService.scheduleNextAlarm(this);
        SongDownloaderService.downloadSong(this);
    }
}
