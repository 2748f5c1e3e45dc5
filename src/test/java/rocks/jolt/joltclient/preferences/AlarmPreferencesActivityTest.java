/*
 * Drives the alarm editor through its list rows, dialogs and menu, then checks what reached the
 * database, the toasts and the started services. A missing alarmId extra opens the editor for a
 * new alarm, and a stored id opens that alarm for editing. Creating an alarm is followed until
 * AlarmService has set the alarm clock. Further tests cover editing, confirmed deletion, refusing
 * a second alarm at a stored time, and showing Delete only for a saved alarm. Each test begins
 * with Phone.reset.
 */
package rocks.jolt.joltclient.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import rocks.jolt.joltclient.Alarm;
import rocks.jolt.joltclient.Phone;
import rocks.jolt.joltclient.R;
import rocks.jolt.joltclient.database.Database;
import rocks.jolt.joltclient.service.AlarmService;

@RunWith(RobolectricTestRunner.class)
public class AlarmPreferencesActivityTest {

    @Before
    public void setUp() {
        Phone.reset();
    }

    /**
     * Builds the activity through create, start and resume, so its list and menu are ready when
     * this returns.
     */
    private static AlarmPreferencesActivity open(Integer alarmId) {
        Intent intent = new Intent(Phone.app(), AlarmPreferencesActivity.class);
        // Null leaves the extra out entirely, which is how the tests open the editor for a new
        // alarm.
        if (alarmId != null) {
            intent.putExtra("alarmId", alarmId);
        }
        return Robolectric.buildActivity(AlarmPreferencesActivity.class, intent).setup().get();
    }

    /**
     * Passing the row's own view and its position as both position and id mimics a real tap on
     * that row.
     */
    private static void tapRow(AlarmPreferencesActivity activity, int position) {
        ListView list = activity.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Clicking may post work such as a dialog or a picker fragment; running the main looper
        // makes it available before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the new row id narrowed from the long that createAlarm returns, ready to pass as the
     * alarmId extra.
     */
    private static int storeAlarm(String time) {
        Alarm alarm = new Alarm();
        alarm.setAlarmTime(time);
        return (int) Database.createAlarm(alarm);
    }

    @Test
    public void createStoresAndSchedulesThePickedAlarm() throws Exception {
        AlarmPreferencesActivity activity = open(null);
        // Row 1 opens the time picker, which is the first fragment the activity holds.
        tapRow(activity, 1);
        View picker = activity.getSupportFragmentManager().getFragments().get(0).getView();
        // 7, 30 and PM must be stored as the 24-hour time "19:30".
        Phone.tap(picker, "7");
        Phone.tap(picker, "30");
        Phone.tap(picker, "PM");
        Phone.tap(picker, "OK");
        tapRow(activity, 2);
        ShadowAlertDialog repeat = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Checking items 1 and 3 gives the day list [false, true, false, true, false, false,
        // false] that is asserted below.
        repeat.clickOnItem(1);
        repeat.clickOnItem(3);
        // Cancelling only closes the dialog; the days checked in it are still expected to be
        // saved.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Phone.tap(activity.findViewById(R.id.save_button), "Save");

        Database.init(Phone.app());
        List<Alarm> alarms = Database.getAllAlarms();
        assertEquals(1, alarms.size());
        assertEquals("19:30", alarms.get(0).getAlarmTime());
        assertEquals(Arrays.asList(false, true, false, true, false, false, false), alarms.get(0).getDays());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Alarm will sound in"));
        assertTrue(activity.isFinishing());

        // Saving must start AlarmService; it is checked here and then run, so the alarm clock is
        // set before its trigger time is compared.
        Intent started = shadowOf(Phone.app()).peekNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        Phone.runStartedServices();
        // Alarm keeps the milliseconds of the moment it is computed.
        assertEquals(alarms.get(0).getAlarmTimeInMillis(), Phone.alarmClock().getTriggerAtMs(), 1000);
    }

    @Test
    public void editUpdatesTheStoredAlarm() {
        int id = storeAlarm("6:15");
        AlarmPreferencesActivity activity = open(id);
        // Row 3 opens the snooze dialog, whose view is the EditText that takes the minutes.
        tapRow(activity, 3);
        AlertDialog snooze = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(snooze).getView()).setText("25");
        snooze.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0 is tapped before saving, and the stored alarm is expected to end up inactive, so
        // in this flow the row switches the active flag off.
        tapRow(activity, 0);
        // Saves through the menu item rather than the save button that the create test uses.
        shadowOf(activity).clickMenuItem(R.id.menu_item_save);

        Database.init(Phone.app());
        List<Alarm> alarms = Database.getAllAlarms();
        assertEquals(1, alarms.size());
        assertEquals(25, alarms.get(0).getSnoozeDuration());
        assertFalse(alarms.get(0).isAlarmActive());
    }

    @Test
    public void deleteRemovesTheAlarmOnceConfirmed() {
        int id = storeAlarm("6:15");
        AlarmPreferencesActivity activity = open(id);
        shadowOf(activity).clickMenuItem(R.id.menu_item_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming may post the deletion and the finish, so the looper is run before the
        // database is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Database.init(Phone.app());
        assertEquals(0, Database.getAllAlarms().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newAlarmAtAStoredTimeIsNotInserted() {
        // A new Alarm starts at the same default time, so the editor opened next holds a time that
        // is already stored.
        storeAlarm(new Alarm().getAlarmTime());
        AlarmPreferencesActivity activity = open(null);
        shadowOf(activity).clickMenuItem(R.id.menu_item_save);

        Database.init(Phone.app());
        assertEquals(1, Database.getAllAlarms().size());
        // The duplicate warning names the time in its 12-hour form, built the same way here.
        assertTrue(ShadowToast.showedToast("An alarm at time " + new Alarm().get12HourAlarmTimeString() + " already exists"));
    }

    @Test
    public void onlyASavedAlarmOffersDelete() {
        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(Phone.app(), null).getMenu();
        open(null).onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_item_delete).isVisible());

        menu = new PopupMenu(Phone.app(), null).getMenu();
        open(storeAlarm("6:15")).onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_item_delete).isVisible());
    }
}
