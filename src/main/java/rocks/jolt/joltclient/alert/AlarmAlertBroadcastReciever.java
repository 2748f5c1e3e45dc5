/*
 * Forwards the fired alarm's "alarmId" extra to a new AlarmAlertActivity; the id is -1 when the
 * extra is missing.
 */
package rocks.jolt.joltclient.alert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarm that Alarm.set gave AlarmManager and opens the alert screen for it.
 */
public class AlarmAlertBroadcastReciever extends BroadcastReceiver {

    private final String LOG_TAG = AlarmAlertBroadcastReciever.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "Alarm is due: " + intent.getIntExtra("alarmId", -1));
        Intent alertIntent = new Intent(context, AlarmAlertActivity.class);
        alertIntent.putExtra("alarmId", intent.getIntExtra("alarmId", -1));
        // A receiver's context is not an activity, so the alert screen has to start in a new task.
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(alertIntent);
    }
}
