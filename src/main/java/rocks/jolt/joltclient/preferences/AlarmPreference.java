package rocks.jolt.joltclient.preferences;

import java.io.Serializable;

/**
 * One row of the alarm editor: which setting it is, its title, the text shown under the title,
 * its value and, for the repeat row, the day names to choose from.
 */
public class AlarmPreference implements Serializable {

    public enum Key {
        ALARM_ACTIVE,
        ALARM_TIME,
        ALARM_REPEAT,
        ALARM_SNOOZE_DURATION
    }

    private final Key key;
    private final String title;
    private final String summary;
    private final String[] options;
    private Object value;

    public AlarmPreference(Key key, String title, String summary, String[] options, Object value) {
        this.key = key;
        this.title = title;
        this.summary = summary;
        this.options = options;
        this.value = value;
    }

    public Key getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String[] getOptions() {
        return options;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
