/*
 * Checks how AlarmService chooses and sets the next alarm clock. Alarms are stored a given number
 * of minutes from now, the service is scheduled and run, and the test reads the alarm clock and
 * the stored pending time. One case sets a locale whose weeks begin on Monday to check that a
 * Sunday alarm still lands within seven days. Another checks that the boot broadcast sets a
 * repeating 12-hour start of AlarmService.
 */
package rocks.jolt.joltclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import rocks.jolt.joltclient.Alarm;
import rocks.jolt.joltclient.Phone;
import rocks.jolt.joltclient.database.Database;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    @Before
    public void setUp() {
        Phone.reset();
    }

    /**
     * Builds the time without zero padding: at 09:00 plus 5 minutes it is "9:5". Calendar rolls
     * past midnight, so 23:30 plus 60 gives "0:30". The stored row id is copied back so getId
     * matches the database.
     */
    private static Alarm storeAlarmInMinutes(int minutes, boolean active) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        Alarm alarm = new Alarm();
        alarm.setAlarmTime(time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE));
        alarm.setAlarmActive(active);
        alarm.setId((int) Database.createAlarm(alarm));
        return alarm;
    }

    @Test
    public void setsTheEarliestActiveAlarmAndStoresItsTime() throws Exception {
        // The inactive alarm at 30 minutes is the earliest, so choosing the 60-minute alarm shows
        // that inactive alarms are skipped and that the earliest active one wins.
        storeAlarmInMinutes(120, true);
        Alarm next = storeAlarmInMinutes(60, true);
        storeAlarmInMinutes(30, false);
        AlarmService.scheduleNextAlarm(Phone.app());
        Phone.runStartedServices();

        ShadowAlarmManager.ScheduledAlarm set = Phone.alarmClock();
        assertEquals(next.getAlarmTimeInMillis(), set.getTriggerAtMs(), 1000);
        // The -1 default keeps the check from passing when the intent has no alarmId extra.
        assertEquals(next.getId(), shadowOf(set.operation).getSavedIntent().getIntExtra("alarmId", -1));
        long stored = Phone.app().getSharedPreferences("PendingAlarmTime", Context.MODE_PRIVATE)
                .getLong("PendingAlarmTime", -1);
        // The time kept under PendingAlarmTime must match the trigger that was set, within one
        // second.
        assertEquals(set.getTriggerAtMs(), stored, 1000);
    }

    @Test
    public void aSundayAlarmWhereWeeksBeginOnMondayIsSetWithinAWeek() throws Exception {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            // In this locale the week begins on Monday, so Sunday falls at the end of the week
            // rather than the start.
            Locale.setDefault(Locale.FRANCE);
            // a zone where today is not Sunday, so the alarm falls in next week's loop
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
            if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                // Etc/GMT-14 is 26 hours ahead of Etc/GMT+12, so if it is Sunday in the first zone
                // it is already Monday or later in this one.
                TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
            }
            Alarm sunday = new Alarm();
            // Day index 0 is the day this test treats as Sunday.
            sunday.setDay(0, true);
            Database.createAlarm(sunday);
            AlarmService.scheduleNextAlarm(Phone.app());
            Phone.runStartedServices();

            long in = Phone.alarmClock().getTriggerAtMs() - System.currentTimeMillis();
            // The trigger must be strictly in the future and no more than seven days away, so a
            // week skipped by the Monday start would fail.
            assertTrue(in > 0 && in <= 7 * AlarmManager.INTERVAL_DAY);
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bootStartsAlarmServiceEvery12Hours() {
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm repeating = Phone.alarmManager().getNextScheduledAlarm();
        // INTERVAL_HALF_DAY is the 12 hours named in the test.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, repeating.getIntervalMs());
        assertEquals(AlarmService.class.getName(),
                shadowOf(repeating.operation).getSavedIntent().getComponent().getClassName());
    }
}
