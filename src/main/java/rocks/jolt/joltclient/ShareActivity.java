/*
 * Turns a set-alarm request into a stored, scheduled alarm: hour, minute and optional repeat days
 * come from the intent extras, and the alarm is saved and set with the AlarmManager unless the
 * database already has one at that time. Afterwards it either just finishes or opens
 * AlarmActivity, as EXTRA_SKIP_UI says.
 */
package rocks.jolt.joltclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import rocks.jolt.joltclient.database.Database;
import rocks.jolt.joltclient.service.AlarmService;

public class ShareActivity extends Activity{

    private final String LOG_TAG = "ShareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "OnCreating my shared Activity");
        Intent intent = getIntent();
        // A request without extras sets no alarm and shows the list.
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        Log.d(LOG_TAG, "contains minutes keys: " + extras.containsKey(AlarmClock.EXTRA_MINUTES));

        if (extras.containsKey(AlarmClock.EXTRA_MINUTES) &&
                extras.containsKey(AlarmClock.EXTRA_HOUR)) {

            Alarm alarm = new Alarm();
            String hour, min;
            hour = String.valueOf(extras.get(AlarmClock.EXTRA_HOUR));
            min = String.valueOf(extras.get(AlarmClock.EXTRA_MINUTES));
            // Values are not zero-padded, so hour 7 and minute 5 give "7:5", the same form the
            // Alarm constructor builds, and the duplicate lookup below compares that string.
            alarm.setAlarmTime(String.format("%s:%s",hour,min));
            Log.d(LOG_TAG, "Here is the alarm : " + alarm);

            // mark the requested repeat days (1 = Sunday)
            if (extras.containsKey(AlarmClock.EXTRA_DAYS)) {
                ArrayList<Integer> days = extras.getIntegerArrayList(AlarmClock.EXTRA_DAYS);
                for (int i = 0; i < days.size(); i++) {
                    // EXTRA_DAYS holds Calendar day numbers starting at Sunday = 1, so Monday (2)
                    // marks index 1 of the Sunday-first days list.
                    alarm.setDay(days.get(i)-1,true);
                }
            }

            // Initialised before the lookup and insert below use it.
            Database.init(getApplicationContext());
            if (Database.getAlarmsByTime(alarm.getAlarmTime()).size() > 0) {
                Toast toast =Toast.makeText(this,"An alarm at time " + alarm.get12HourAlarmTimeString()
                        + " already exists",
                        Toast.LENGTH_SHORT);
                toast.show();
                // Returning here skips both the finish and the AlarmActivity launch below.
                return;
            }
            Database.createAlarm(alarm);
            // A new Alarm is active by default, so this registers it with the AlarmManager.
            alarm.set(this);
            //reschedule application alarm
            AlarmService.scheduleNextAlarm(this);

        }

        // getBoolean gives false when the key is absent, so the list is shown.
        if (extras.getBoolean(AlarmClock.EXTRA_SKIP_UI)) {
            //if there is no need to show the UI, finish this to return back to the application
            finish();
        } else {
            try {
                startActivity(new Intent(this, AlarmActivity.class));
                // If startActivity throws, finish is not reached.
                finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
