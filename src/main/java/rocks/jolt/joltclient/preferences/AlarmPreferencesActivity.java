/*
 * Screen for creating or editing one alarm. onCreate loads the alarm by the "alarmId" extra, or
 * starts a new one, and fills a preference list. Each row tap is routed by its key to a dialog or
 * toggle that changes the shared alarm field and then refreshes the adapter. Saving writes the
 * alarm with Database (update for a stored alarm, create otherwise), then calls
 * callAlarmServiceBroadcastReceiverAndDownloadSong, then AlarmService.scheduleNextAlarm, and
 * finishes. Deleting asks for confirmation first. Nothing reaches the database until save or
 * delete.
 */
package rocks.jolt.joltclient.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputType;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lanmelix.bottomsheetpickers.time.BottomSheetTimePickerDialog;
import com.lanmelix.bottomsheetpickers.time.grid.GridTimePickerDialog;

import java.util.Calendar;

import rocks.jolt.joltclient.Alarm;
import rocks.jolt.joltclient.BaseActivity;
import rocks.jolt.joltclient.R;
import rocks.jolt.joltclient.database.Database;
import rocks.jolt.joltclient.exceptions.AlarmTimeException;
import rocks.jolt.joltclient.service.AlarmService;

/**
 * Activity for setting the preferences of an alarm
 */

public class AlarmPreferencesActivity extends BaseActivity {

    private final String LOG_TAG = "AlarmPreferenceActivity";
    private ListAdapter listAdapter;
    private ListView listView;
    /**
     * The one alarm being edited; every dialog callback writes into it directly.
     */
    private Alarm alarm;
    /**
     * Replaced by a new builder each time a dialog opens.
     */
    private AlertDialog.Builder alert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, String.format("onCreate(Bundle savedInstanceState) savedInstanceState=%s", savedInstanceState));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Must come before getListView, which looks the list up in this layout.
        setContentView(R.layout.alarm_preferences);
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && bundle.containsKey("alarmId")) {
            // Database.getAlarmById needs the helper created by init.
            Database.init(getApplicationContext());
            setAlarm(Database.getAlarmById(bundle.getInt("alarmId")));
        } else {
            setAlarm(new Alarm());
        }

        // A serialized adapter passed in the extras replaces the one built from the alarm.
        if (bundle != null && bundle.containsKey("adapter")) {
            setListAdapter((AlarmPreferenceListAdapter) bundle.getSerializable("adapter"));
        } else {
            setListAdapter(new AlarmPreferenceListAdapter(this, getAlarm()));
        }

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmPreferenceListAdapter alarmPreferenceListAdapter = (AlarmPreferenceListAdapter) getListAdapter();
                final AlarmPreference alarmPreference = (AlarmPreference) alarmPreferenceListAdapter.getItem(position);
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                // Keys with no case here are ignored when tapped.
                switch (alarmPreference.getKey()) {
                    case ALARM_TIME:
                        setCustomTimePicker(alarmPreferenceListAdapter);
                        break;
                    case ALARM_ACTIVE:
                        setAlarmActivePreference(view, alarmPreference);
                        break;
                    case ALARM_SNOOZE_DURATION:
                        setSnoozeDuration(alarmPreferenceListAdapter, alarmPreference);
                        break;
                    case ALARM_REPEAT:
                        setAlarmRepeatPreference(alarmPreferenceListAdapter, alarmPreference);
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
    }

    // Saves the alarm settings when the save button is tapped
    public void saveButtonClick(View v) throws AlarmTimeException {
        saveSettings();
    }

    private void setSnoozeDuration(final AlarmPreferenceListAdapter alarmPreferenceListAdapter, final AlarmPreference alarmPreference) {
        alert = getAlertDialog();
        alert.setTitle(alarmPreference.getTitle());

        final EditText input = new EditText(this);
        // Prefills the current value. The number-only keyboard limits what can be typed, but not
        // empty text.
        input.setText(alarmPreference.getValue().toString());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(input);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                int snoozeDuration;
                try {
                    // Empty text, or digits too large for an int such as "99999999999", throw a
                    // NumberFormatException, and the value falls back to 10.
                    snoozeDuration = Integer.parseInt(input.getText().toString());
                } catch (Exception e) {
                    // Fall back to the default snooze duration
                    snoozeDuration = 10;
                }

                alarmPreference.setValue(snoozeDuration);
                if (alarmPreference.getKey().equals(AlarmPreference.Key.ALARM_SNOOZE_DURATION)) {
                    alarm.setSnoozeDuration(snoozeDuration);
                }
                // The adapter is rebuilt from the alarm so the row shows the new value.
                alarmPreferenceListAdapter.setAlarmPreferences(getAlarm());
                alarmPreferenceListAdapter.notifyDataSetChanged();
            }
        });
        alert.show();
    }

    private void setCustomTimePicker(final AlarmPreferenceListAdapter alarmPreferenceListAdapter) {
        Calendar alarmTimeCalendar;

        // Opens the picker at the alarm's stored time, or at the current time if none is stored.
        if (alarm.getAlarmTimeCalendar() != null) {
            alarmTimeCalendar = alarm.getAlarmTimeCalendar();
        } else {
            alarmTimeCalendar = Calendar.getInstance();
        }

        GridTimePickerDialog gridTimePickerDialog = GridTimePickerDialog.newInstance(
                new BottomSheetTimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(ViewGroup viewGroup, int hour, int minutes) {
                        // Stored without zero padding: 7 and 5 become "7:5". Duplicate checks
                        // later compare this exact text.
                        alarm.setAlarmTime(hour + ":" + minutes);
                        alarmPreferenceListAdapter.setAlarmPreferences(getAlarm());
                        alarmPreferenceListAdapter.notifyDataSetChanged();
                    }
                },
                alarmTimeCalendar.get(Calendar.HOUR_OF_DAY),
                alarmTimeCalendar.get(Calendar.MINUTE),
                false
        );

        gridTimePickerDialog.setThemeDark(true);

        gridTimePickerDialog.show(getSupportFragmentManager(), "timePicker");
    }

    private void setAlarmRepeatPreference(final AlarmPreferenceListAdapter alarmPreferenceListAdapter, final AlarmPreference alarmPreference) {
        alert = getAlertDialog();
        alert.setTitle(alarmPreference.getTitle());
        Log.d(LOG_TAG, "The alarm: " + alarm);
        Log.d(LOG_TAG, "GetOptions " + alarmPreference.getOptions().length);
        // Copies the option labels into the CharSequence array that the multi-choice dialog needs.
        CharSequence[] multiListItems = new CharSequence[alarmPreference.getOptions().length];
        System.arraycopy(alarmPreference.getOptions(), 0, multiListItems, 0, multiListItems.length);
        Log.d(LOG_TAG, "GetDays " + getAlarm().getDays().size());
        boolean[] checkedItems = new boolean[getAlarm().getDays().size()];

        for (int i = 0; i < getAlarm().getDays().size(); i++) {
            // Each day entry is cast to Boolean to give the dialog its initial ticks.
            checkedItems[i] = (Boolean) getAlarm().getDays().get(i);
        }

        alert.setMultiChoiceItems(multiListItems, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Each tick writes straight into the alarm, with no OK step, so changes stay even
                // when the dialog is cancelled.
                alarm.setDay(which, isChecked);
            }
        });

        // The dialog has no buttons, so cancelling is how it closes. That is the only point where
        // the list is refreshed to show the new days.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alarmPreferenceListAdapter.setAlarmPreferences(getAlarm());
                alarmPreferenceListAdapter.notifyDataSetChanged();
            }
        });
        alert.show();
    }

    /**
     * Toggles the 'Alarm Active' Setting and also updates the CheckedTextView View with the new state
     */
    private void setAlarmActivePreference(View view, final AlarmPreference alarmPreference) {
        // The new state is the inverse of the row's current tick, so each tap flips it. The row
        // view must be a CheckedTextView.
        boolean active = !((CheckedTextView) view).isChecked();
        ((CheckedTextView) view).setChecked(active);
        alarm.setAlarmActive(active);
        alarmPreference.setValue(active);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // There is no stored row to delete for an unsaved alarm, so the delete item is hidden.
        if (!isAlarmCreated()) {
            menu.findItem(R.id.menu_item_delete).setVisible(false);
        }
        return result;
    }

    private boolean isAlarmCreated() {
        // Stored ids come from autoincrement and start at 1, so any id of at least 1 means the
        // alarm is already saved.
        return getAlarm().getId() >= 1;
    }

    private void saveSettings() {

        // Uses the application context so the shared helper does not keep a reference to this
        // activity.
        Database.init(getApplicationContext());
        // A new alarm whose time text equals a stored alarm's shows a toast and takes the update
        // branch instead of being inserted.
        if (isAlarmCreated() || isThereADuplicateAlarm(0)) {
            Database.updateAlarm(getAlarm());
        } else {
            Database.createAlarm(getAlarm());
        }

        // Both calls run after the write, so they come after the row is stored.
        callAlarmServiceBroadcastReceiverAndDownloadSong();

        AlarmService.scheduleNextAlarm(this);

        // The time-until toast is shown only for active alarms.
        if (getAlarm().isAlarmActive()) {
            Toast.makeText(this, getAlarm().getTimeUntilNextAlarmMessage(), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /**
     * getAlarmsByTime returns at most one alarm, so with 0 this is true exactly when some stored
     * alarm has the same time text. A threshold of 1 or more can never be exceeded. A match also
     * shows a toast.
     */
    private boolean isThereADuplicateAlarm(int numDuplicates) {
        boolean found = false;
        if (Database.getAlarmsByTime(getAlarm().getAlarmTime()).size() > numDuplicates) {
            Toast.makeText(this, "An alarm at time " + getAlarm().get12HourAlarmTimeString() + " already exists", Toast.LENGTH_SHORT).show();
            found = true;
        }
        return found;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_save:
                saveSettings();
                break;
            case R.id.menu_item_delete:
                AlertDialog.Builder dialog = getAlertDialog();
                dialog.setTitle("Delete");
                dialog.setMessage("Delete this alarm?");
                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Database.init(getApplicationContext());

                        // An unsaved alarm has no row, so confirming just closes the screen.
                        if (isAlarmCreated()) {
                            Database.deleteEntry(alarm);
                            callAlarmServiceBroadcastReceiverAndDownloadSong();
                        }
                        finish();
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;
            default:
                break;
        }
        // Always reached after either case, including after save has called finish.
        return super.onOptionsItemSelected(item);
    }


    // Getters, setters, builders
    public Alarm getAlarm() {
        return alarm;
    }

    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }

    public ListAdapter getListAdapter() {
        return listAdapter;
    }

    public void setListAdapter(ListAdapter listAdapter) {
        this.listAdapter = listAdapter;
        getListView().setAdapter(listAdapter);
    }

    public ListView getListView() {
        // Looks up android.R.id.list on the first call and caches it.
        return listView == null ? listView = findViewById(android.R.id.list) : listView;
    }

    public AlertDialog.Builder getAlertDialog() {
        // Each call gives a new builder with the custom style, so one dialog's settings never
        // carry into the next.
        return new AlertDialog.Builder(this, R.style.AlertDialogCustom);
    }

}
