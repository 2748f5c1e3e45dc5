/*
 * Turns an Alarm into four AlarmPreference rows in a fixed order: Active, Time, Repeat and Snooze
 * duration. Each row holds a title, the summary shown and the raw value. getView draws Active as a
 * checked row and each other row as a title over its summary. The two view types keep recycled
 * views from crossing between those layouts. setAlarmPreferences can be called again to rebuild
 * the rows from a changed alarm.
 */
package rocks.jolt.joltclient.preferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rocks.jolt.joltclient.Alarm;

/**
 * The rows of the alarm editor, built from the alarm: Active, Time, Repeat and Snooze duration.
 * Views are inflated from the list's own context, so the adapter keeps no Context and can be
 * passed in the "adapter" extra.
 */
public class AlarmPreferenceListAdapter extends BaseAdapter implements Serializable {

    /**
     * Sunday first, so index i is the alarm's day i.
     */
    private static final String[] DAYS = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday",
            "Thursday", "Friday", "Saturday"};

    /**
     * Rebuilt in place, so positions 0 to 3 always follow the order set in setAlarmPreferences.
     */
    private final List<AlarmPreference> preferences = new ArrayList<>();

    public AlarmPreferenceListAdapter(Context context, Alarm alarm) {
        setAlarmPreferences(alarm);
    }

    public void setAlarmPreferences(Alarm alarm) {
        // Clearing first keeps a rebuild at four rows instead of appending another four.
        preferences.clear();
        // Active has no summary; its value is a Boolean that getView unboxes.
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_ACTIVE, "Active", null, null,
                alarm.isAlarmActive()));
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_TIME, "Time",
                alarm.get12HourAlarmTimeString(), null, alarm.getAlarmTime()));
        // DAYS is passed as the choices for the repeat row, and the alarm's days as its value.
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_REPEAT, "Repeat",
                alarm.getRepeatDaysString(), DAYS, alarm.getDays()));
        preferences.add(new AlarmPreference(AlarmPreference.Key.ALARM_SNOOZE_DURATION, "Snooze duration",
                alarm.getSnoozeDuration() + " minutes", null, alarm.getSnoozeDuration()));
    }

    @Override
    public int getCount() {
        return preferences.size();
    }

    @Override
    public Object getItem(int position) {
        return preferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since the rows have no other key.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the checked layout and 1 the two-line layout. Matching getViewTypeCount means the
        // list only hands back a convertView of the same layout, which the casts in getView depend
        // on.
        return preferences.get(position).getKey() == AlarmPreference.Key.ALARM_ACTIVE ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmPreference preference = preferences.get(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (preference.getKey() == AlarmPreference.Key.ALARM_ACTIVE) {
            // The editor casts this row's view to a CheckedTextView when it is tapped.
            CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                    : inflater.inflate(android.R.layout.simple_list_item_checked, parent, false));
            row.setText(preference.getTitle());
            // Unboxes the Boolean stored by setAlarmPreferences.
            row.setChecked((Boolean) preference.getValue());
            return row;
        }
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        ((TextView) row.findViewById(android.R.id.text1)).setText(preference.getTitle());
        ((TextView) row.findViewById(android.R.id.text2)).setText(preference.getSummary());
        // For example, a 10-minute snooze row shows "Snooze duration" over "10 minutes".
        return row;
    }
}
