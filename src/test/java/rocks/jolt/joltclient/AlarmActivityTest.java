/*
 * Stores one inactive alarm and opens AlarmActivity under Robolectric, then checks the row's time,
 * days and check box. It then clicks the row and checks that the editor intent carries the stored
 * id.
 */
package rocks.jolt.joltclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import rocks.jolt.joltclient.database.Database;
import rocks.jolt.joltclient.preferences.AlarmPreferencesActivity;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    @Before
    public void setUp() {
        // Clears the static database and proxy state left by earlier tests.
        Phone.reset();
    }

    @Test
    public void listsStoredAlarmsAndOpensOneInTheEditor() {
        Alarm alarm = new Alarm();
        // The minute 5 has no leading zero; the row must still show it as "6:05 PM".
        alarm.setAlarmTime("18:5");
        // Sunday comes first, so indexes 1 and 3 are Monday and Wednesday.
        alarm.setDays("[false, true, false, true, false, false, false]");
        alarm.setAlarmActive(false);
        int id = (int) Database.createAlarm(alarm);

        // setup runs through onResume, which is where the list gets filled.
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.alarm_list);
        assertEquals(1, list.getCount());
        // A null convertView makes the adapter inflate a fresh row.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("6:05 PM", ((TextView) row.findViewById(R.id.alarm_time)).getText().toString());
        assertEquals("Mon,Wed", ((TextView) row.findViewById(R.id.alarm_days)).getText().toString());
        assertFalse(((CheckBox) row.findViewById(R.id.alarm_active)).isChecked());

        // Goes through the item click listener, so the next started activity must be the editor.
        list.performItemClick(row, 0, 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmPreferencesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(id, editor.getIntExtra("alarmId", -1));
    }
}
