/*
 * Shows each stored alarm as a row with its 12-hour time, its repeat days and a check box for
 * whether it is active. The rows are rebuilt on every resume, so changes made in the editor appear
 * on return. A row tap passes the alarm's id to AlarmPreferencesActivity in the "alarmId" extra.
 * The New menu item opens the same editor with no id, and Settings opens SettingsActivity.
 */
package rocks.jolt.joltclient;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import rocks.jolt.joltclient.database.Database;
import rocks.jolt.joltclient.preferences.AlarmPreferencesActivity;

/**
 * The launcher screen: lists every stored alarm; a tap opens it in the editor.
 */
public class AlarmActivity extends AppCompatActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);
        listView = findViewById(R.id.alarm_list);
        // The items are the Alarm objects that setupAlarmActivityView hands the adapter, which is
        // what makes the cast below hold.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Alarm alarm = (Alarm) parent.getItemAtPosition(position);
                Intent intent = new Intent(AlarmActivity.this, AlarmPreferencesActivity.class);
                intent.putExtra("alarmId", alarm.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the list here, not in onCreate, re-reads the database each time the screen
        // returns.
        setupAlarmActivityView();
    }

    /**
     * Fills the list from the stored alarms, one row each: time, repeat days and whether active.
     */
    public void setupAlarmActivityView() {
        // Database is initialised with the application context on every call, before it is
        // queried.
        Database.init(getApplicationContext());
        // A new adapter is set on each call. The layout given to ArrayAdapter is only its default,
        // because getView is overridden and does all the binding.
        listView.setAdapter(new ArrayAdapter<Alarm>(this, R.layout.alarm_list_item, Database.getAllAlarms()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the list offers one; all three fields are rewritten,
                // so no values from an earlier alarm remain.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.alarm_list_item, parent, false);
                Alarm alarm = getItem(position);
                ((TextView) row.findViewById(R.id.alarm_time)).setText(alarm.get12HourAlarmTimeString());
                ((TextView) row.findViewById(R.id.alarm_days)).setText(alarm.getRepeatDaysString());
                ((CheckBox) row.findViewById(R.id.alarm_active)).setChecked(alarm.isAlarmActive());
                return row;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.alarm_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the editor with no "alarmId" extra.
            case R.id.menu_item_new:
                startActivity(new Intent(this, AlarmPreferencesActivity.class));
                return true;
            case R.id.menu_item_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
