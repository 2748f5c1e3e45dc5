/*
 * Runs the app with Robolectric standing in for the phone: main runs launch under JUnit and exits
 * with 0 or 1. launch first copies target/phone/DB over the app's database path when that file
 * exists. It can then send ShareActivity a set-alarm intent built from -Dalarm. Next it opens
 * AlarmActivity through a launcher intent and prints the title, each alarm row and the menu
 * titles. Last it copies the database back, so the next run sees the same alarms.
 */
package rocks.jolt.joltclient;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import rocks.jolt.joltclient.database.Database;

/**
 * The start: Robolectric plays the phone. It keeps the app's database in target/phone between
 * runs, hands ShareActivity the alarm given as -Dalarm=hour:minute (as another app would), then
 * launches AlarmActivity as the launcher does and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Running through JUnitCore lets RobolectricTestRunner set up the Android environment that
        // launch needs.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exits with 1 on any failure, after each trace has been written to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File phone = new File("target/phone/DB");
        File database = context.getDatabasePath("DB");
        // On a first run there is no saved file, and the app starts with an empty database.
        if (phone.exists()) {
            database.getParentFile().mkdirs();
            // The copy happens before anything touches Database, so the app opens the saved file.
            Files.copy(phone.toPath(), database.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The empty default means no alarm is added.
        String alarm = System.getProperty("alarm", "");
        if (!alarm.isEmpty()) {
            // Expects hour:minute, such as 7:30. A value without a colon fails at the index, and
            // one with non-digits fails in parseInt.
            String[] time = alarm.split(":");
            // No days are given, and EXTRA_SKIP_UI is true; the outcome is seen only in the list
            // printed below.
            Robolectric.buildActivity(ShareActivity.class, new Intent(AlarmClock.ACTION_SET_ALARM)
                    .putExtra(AlarmClock.EXTRA_HOUR, Integer.parseInt(time[0]))
                    .putExtra(AlarmClock.EXTRA_MINUTES, Integer.parseInt(time[1]))
                    .putExtra(AlarmClock.EXTRA_SKIP_UI, true)).setup();
        }

        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        System.out.println("== " + activity.getTitle());
        ListView list = activity.findViewById(R.id.alarm_list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Pads the time to 9 characters and the days to 28, so the columns line up.
            System.out.printf("%-9s %-28s %s%n", ((TextView) row.findViewById(R.id.alarm_time)).getText(),
                    ((TextView) row.findViewById(R.id.alarm_days)).getText(),
                    ((CheckBox) row.findViewById(R.id.alarm_active)).isChecked() ? "active" : "off");
        }
        if (list.getCount() == 0) {
            System.out.println("(no alarms)");
        }
        // PopupMenu only supplies an empty Menu for onCreateOptionsMenu to inflate into.
        Menu menu = new PopupMenu(activity, list).getMenu();
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("menu: " + menu.getItem(i).getTitle());
        }

        // Database is deactivated before its file is copied back, as Phone.reset does before it
        // re-initialises.
        Database.deactivate();
        phone.getParentFile().mkdirs();
        Files.copy(database.toPath(), phone.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
