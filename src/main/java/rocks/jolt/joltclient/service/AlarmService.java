/*
 * Finds the earliest active alarm in the database and hands it on to be scheduled, running on the
 * IntentService worker thread. Callers reach it through the static scheduleNextAlarm(Context),
 * which starts the service, or through the repeating AlarmManager trigger set by
 * startAlarmServiceInexactRepeatingAlarmEvery12Hours. Both paths lead to onHandleIntent, then the
 * private scheduleNextAlarm, then getNext. getNext initialises the Database, and onDestroy
 * deactivates it once the queued intents are done. The chosen alarm's time is saved to
 * SharedPreferences before Alarm.set is called.
 */
package rocks.jolt.joltclient.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rocks.jolt.joltclient.Alarm;
import rocks.jolt.joltclient.database.Database;

/**
 * {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class AlarmService extends IntentService {


    public static int ACTIVE_ALARM_ID = -1;
    public static boolean MediaPlayerPlaying = false;
    public static boolean AlarmRunning = false;

    private final String PENDING_ALARM_TIME_PREF = "PendingAlarmTime";
    private final String LOG_TAG = AlarmService.class.getSimpleName();

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Returns the active alarm with the smallest getAlarmTimeInMillis, or null when no alarm is
     * active or the database is empty. The TreeSet uses this comparator for equality, so two
     * active alarms with the same time collapse into one entry, and the one added first is kept.
     */
    private Alarm getNext() {
        // Set up a sorted set ordered by alarm time to get the next Alarm
        Set<Alarm> alarmQueue = new TreeSet<>(new Comparator<Alarm>() {
            @Override
            public int compare(Alarm lhs, Alarm rhs) {
                long diff = lhs.getAlarmTimeInMillis() - rhs.getAlarmTimeInMillis();
                // Reduces the long difference to -1, 0 or 1 instead of casting it, since casting
                // to int could flip the sign for gaps beyond about 24.8 days.
                return (diff > 0) ? 1 : (diff < 0) ? -1 : 0;
            }
        });

        // Query Alarms from database
        Database.init(this.getApplicationContext());
        List<Alarm> alarms = Database.getAllAlarms();

        // Get all active Alarms to Queue
        for (Alarm alarm : alarms) {
            if (alarm.isAlarmActive()) {
                alarmQueue.add(alarm);
            }
        }

        // The first element of the TreeSet holds the earliest time.
        return (alarmQueue.iterator().hasNext()) ? alarmQueue.iterator().next() : null;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");

        // Closes the Database that getNext initialised; IntentService calls onDestroy after the
        // last queued intent has been handled.
        Database.deactivate();

        super.onDestroy();
    }

    /**
     * Function that checks for the next alarm to start
     */

    private void scheduleNextAlarm() {
        Alarm nextAlarm = getNext();
        if (nextAlarm != null) {
            SharedPreferences sharedPreferences = getSharedPreferences(PENDING_ALARM_TIME_PREF, MODE_PRIVATE);
            if (nextAlarm != null) {

                /**
                 * Store Alarm Time
                 */
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // Both the preferences file and the key inside it are named PendingAlarmTime.
                edit.putLong(PENDING_ALARM_TIME_PREF, nextAlarm.getAlarmTimeInMillis());
                edit.apply();

                // Request the Alarm to start scheduled

                nextAlarm.set(this);
            }
        }
    }

    public static void scheduleNextAlarm(Context context) {
        // Starting the service queues an intent, and onHandleIntent then runs the private
        // scheduleNextAlarm on the worker thread.
        context.startService(new Intent(context, AlarmService.class));
    }

    public static void startAlarmServiceInexactRepeatingAlarmEvery12Hours(Context context) {
        Log.d(AlarmService.class.getSimpleName(), "StartAlarmServiceInexactRepeatingAlarmEvery12Hours()");


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Only the hour changes, so minutes and seconds stay as they are now. At 14:37 the first
        // trigger is 02:37 today, which is already past, so AlarmManager fires it right away and
        // then roughly every 12 hours.
        calendar.set(Calendar.HOUR_OF_DAY, 2);


        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmService.class);

        // Request code 0 and no flags give an equal PendingIntent on every call, so setting the
        // alarm again replaces the earlier one.
        PendingIntent alarmServicePendingIntent = PendingIntent.getService(context,0,intent,0);
        // RTC_WAKEUP wakes the device, and an inexact repeat lets the system batch this trigger
        // with other alarms.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_DAY, alarmServicePendingIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(getClass().getSimpleName(), "onHandleIntent()");
        scheduleNextAlarm();
    }
}
