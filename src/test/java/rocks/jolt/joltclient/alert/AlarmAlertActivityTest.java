/*
 * Checks the alarm alert screen through the Phone helper. Ringing an alarm with no stored song
 * must start a player on the alarm's tone and show its 12-hour time. Snooze must set the alarm
 * clock again and release the player. Dismiss must switch off only an alarm with no repeat days.
 * Each test begins with Phone.reset and reads its results from the players list, AlarmService's
 * static fields and the database.
 */
package rocks.jolt.joltclient.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import rocks.jolt.joltclient.Alarm;
import rocks.jolt.joltclient.Phone;
import rocks.jolt.joltclient.R;
import rocks.jolt.joltclient.database.Database;
import rocks.jolt.joltclient.service.AlarmService;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertActivityTest {

    /**
     * Media players as Phone reports them; the tests treat index 0 as the player the alert screen
     * started.
     */
    private List<ShadowMediaPlayer> players;

    @Before
    public void setUp() {
        Phone.reset();
        // The list is taken before any alarm rings and read afterwards, so the tests rely on it
        // showing players created later.
        players = Phone.players();
    }

    @Test
    public void ringingPlaysTheAlarmToneWhenNoSongIsStored() throws Exception {
        Alarm alarm = new Alarm();
        // No song is stored in this test, so the expected source is the alarm's own tone path.
        AlarmAlertActivity activity = Phone.ring(alarm);

        assertEquals(alarm.getId(), AlarmService.ACTIVE_ALARM_ID);
        assertTrue(AlarmService.AlarmRunning);
        assertTrue(AlarmService.MediaPlayerPlaying);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals(DataSource.toDataSource(activity, Uri.parse(alarm.getAlarmTonePath())), players.get(0).getDataSource());
        assertEquals(alarm.get12HourAlarmTimeString(),
                ((TextView) activity.findViewById(R.id.alert_time)).getText().toString());
    }

    @Test
    public void snoozeRingsAgainAfterTheSnoozeMinutes() throws Exception {
        Alarm alarm = new Alarm();
        alarm.setSnoozeDuration(7);
        AlarmAlertActivity activity = Phone.ring(alarm);
        Phone.tap(activity.findViewById(R.id.alert_snooze), "Snooze");

        // A snooze of 7 minutes gives 7 × 60000 = 420000 ms from now; the 1000 ms delta allows for
        // the time between the tap and this check.
        assertEquals(System.currentTimeMillis() + 7 * 60000L, Phone.alarmClock().getTriggerAtMs(), 1000);
        assertFalse(AlarmService.MediaPlayerPlaying);
        // END means the player was released, not just paused, once Snooze was tapped.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dismissSwitchesOffOnlyANoRepeatAlarm() throws Exception {
        Alarm once = new Alarm();
        // A new Alarm has no repeat days, so Dismiss should switch it off.
        Phone.tap(Phone.ring(once).findViewById(R.id.alert_dismiss), "Dismiss");
        Alarm weekly = new Alarm();
        weekly.setAlarmTime("5:55");
        // Day index 2 makes this alarm repeat weekly, so Dismiss should leave it active.
        weekly.setDay(2, true);
        AlarmAlertActivity activity = Phone.ring(weekly);
        Phone.tap(activity.findViewById(R.id.alert_dismiss), "Dismiss");

        // The database is set up against the application again before the alarms are read back.
        Database.init(Phone.app());
        assertFalse(Database.getAlarmById(once.getId()).isAlarmActive());
        assertTrue(Database.getAlarmById(weekly.getId()).isAlarmActive());
        assertFalse(AlarmService.AlarmRunning);
        assertTrue(activity.isFinishing());
    }
}
