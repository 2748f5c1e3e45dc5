package rocks.jolt.joltclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import rocks.jolt.joltclient.alert.AlarmAlertActivity;
import rocks.jolt.joltclient.database.Database;
import rocks.jolt.joltclient.service.AlarmService;
import rocks.jolt.joltclient.service.SongDownloaderService;

/**
 * The phone's part in the tests: runs the services the app starts, fires the alarms it sets,
 * and taps buttons.
 */
public final class Phone {

    private Phone() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears what the app keeps in statics, since each test gets a new phone. */
    public static void reset() {
        Database.deactivate();
        Database.init(app());
        SongDownloaderService.proxy = null;
    }

    /** Runs each started IntentService through onHandleIntent, as its worker thread would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends IntentService> type = (Class<? extends IntentService>)
                    Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends IntentService> service = Robolectric.buildService(type, intent).create();
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service.get(), intent);
            service.destroy();
        }
    }

    public static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm that Alarm.set gave AlarmManager, the one that opens the alert screen. */
    public static ShadowAlarmManager.ScheduledAlarm alarmClock() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            if (alarm.getType() == AlarmManager.RTC_WAKEUP && alarm.operation.isBroadcast()) {
                return alarm;
            }
        }
        return null;
    }

    /** Records each MediaPlayer the app makes; every data source plays. */
    public static List<ShadowMediaPlayer> players() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /**
     * Stores the alarm, lets AlarmService set it, fires the alarm clock and opens the screen that
     * its receiver starts.
     */
    public static AlarmAlertActivity ring(Alarm alarm) throws Exception {
        alarm.setId((int) Database.createAlarm(alarm));
        AlarmService.scheduleNextAlarm(app());
        runStartedServices();
        alarmManager().fireAlarm(alarmClock());
        shadowOf(Looper.getMainLooper()).idle();
        Intent alert = shadowOf(app()).getNextStartedActivity();
        return Robolectric.buildActivity(AlarmAlertActivity.class, alert).setup().get();
    }

    public static void tap(View root, String text) {
        Button button = find(root, text);
        if (button == null) {
            throw new AssertionError("No button " + text);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = find(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
