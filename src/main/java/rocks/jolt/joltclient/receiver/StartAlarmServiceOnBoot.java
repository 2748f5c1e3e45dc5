/*
 * Re-arms the twelve-hourly AlarmService trigger when the device finishes booting, because
 * AlarmManager alarms do not survive a reboot. onReceive logs every broadcast it gets, but only
 * ACTION_BOOT_COMPLETED leads to scheduling, and AlarmService does that work.
 */
package rocks.jolt.joltclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import rocks.jolt.joltclient.service.AlarmService;

public class StartAlarmServiceOnBoot extends BroadcastReceiver {

    private final String LOG_TAG = StartAlarmServiceOnBoot.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LOG_TAG, "Phone is done booting..");
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Set the alarm here.
            Log.i(LOG_TAG, "Starting Alarm Service on boot...");
            // Calling this on each boot replaces the alarm rather than adding another, because
            // AlarmService builds an equal PendingIntent every time.
            AlarmService.startAlarmServiceInexactRepeatingAlarmEvery12Hours(context);
        }
    }
}
