/*
 * Drives ShareActivity with the public set-alarm intent that another app would send, then checks
 * what is stored, scheduled and shown. setUp resets the statics, so each test starts from a fresh
 * database.
 */
package rocks.jolt.joltclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.AlarmClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rocks.jolt.joltclient.database.Database;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Before
    public void setUp() {
        Phone.reset();
    }

    /**
     * EXTRA_DAYS holds Calendar day numbers, where 2 and 4 are Monday and Wednesday; skipUi sets
     * EXTRA_SKIP_UI.
     */
    private static ShareActivity setAlarm(int hour, int minutes, boolean skipUi) {
        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
                .putExtra(AlarmClock.EXTRA_HOUR, hour)
                .putExtra(AlarmClock.EXTRA_MINUTES, minutes)
                .putExtra(AlarmClock.EXTRA_DAYS, new ArrayList<>(Arrays.asList(2, 4)))
                .putExtra(AlarmClock.EXTRA_SKIP_UI, skipUi);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void storesAndSchedulesTheAlarmThenShowsTheList() throws Exception {
        ShareActivity activity = setAlarm(6, 45, false);

        Database.init(Phone.app());
        List<Alarm> alarms = Database.getAllAlarms();
        assertEquals(1, alarms.size());
        // Hour and minute are stored as "hour:minute" text.
        assertEquals("6:45", alarms.get(0).getAlarmTime());
        assertEquals("Mon,Wed", alarms.get(0).getRepeatDaysString());
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Scheduling happens in a started service, so it has to run before the alarm clock can be
        // read.
        Phone.runStartedServices();
        // Allows up to one second between the stored alarm time and the trigger time.
        assertEquals(alarms.get(0).getAlarmTimeInMillis(), Phone.alarmClock().getTriggerAtMs(), 1000);
    }

    @Test
    public void aRequestWithoutExtrasShowsTheList() {
        // With no hour or minutes the list is still opened; this test does not look at the
        // database.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(AlarmClock.ACTION_SET_ALARM)).setup().get();

        assertEquals(AlarmActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAlarmAtAStoredTimeIsNotStoredTwice() {
        // Two identical requests must leave a single stored alarm.
        setAlarm(6, 45, true);
        setAlarm(6, 45, true);

        Database.init(Phone.app());
        assertEquals(1, Database.getAllAlarms().size());
    }
}
