package rocks.jolt.joltclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import rocks.jolt.joltclient.alert.AlarmAlertBroadcastReciever;
import rocks.jolt.joltclient.exceptions.AlarmTimeException;

/**
 * Class that will contain everything needed for a single alarm. It is serializable so that it
 * can be passed around, and it holds the logic for computing alarm times and setting the alarms
 * with the AlarmManager.
 */
public class Alarm implements Serializable{

    /**
     * Serial ID for the Alarm Class
     */
    private static final long serialVersionUID = 8699489847426803789L;

    public final String LOG_TAG = "Alarm";

    /**
     * ID value for the Alarm. It is passed as the "alarmId" extra into the
     * BroadcastReceiver AlarmAlertBroadcastReciever when the alarm is set.
     */
    private int id;

    /**
     * Conditional for whether or not the Alarm is Active. This will be true by default. An
     * inactive alarm is not set with the AlarmManager.
     */
    private Boolean alarmActive;

    /**
     * Time that the alarm will be set to, in the 24 hour "hour:minute" format.
     */
    private String alarmTime;

    /**
     * One entry per day of the week, starting with Sunday. If no entry is true, then no repeat
     * will be initiated and the system will just sound the alarm at the specified time. Otherwise
     * the alarm is set for the next day marked true.
     */
    private ArrayList<Boolean> days;


    /**
     * Path to the alarm tone. This will change based upon what sound the user wants to
     * set for the alarm.
     */
    private String alarmTonePath;

    /**
     * The amount of minutes the alarm is snoozed for.
     */
    private int snoozeDuration;

    public Alarm() {
        //setting the default values of the alarm
        alarmActive = true;
        // The hour and minute are not zero-padded, so a time like 9:05 is stored as "9:5".
        alarmTime = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" +
                Calendar.getInstance().get(Calendar.MINUTE);
        days = new ArrayList<Boolean>(Arrays.asList(false, false, false, false, false, false, false));
        alarmTonePath = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();
        snoozeDuration = 10;
    }

    @Override
    public String toString() {
        return String.format("id=%d, active=%b, alarmtime=%s, " +
                "days=%s, snoozeDuration=%s",id,alarmActive, get12HourAlarmTimeString(),
                days,snoozeDuration);
    }

    /**
     * Getter for the alarmActive property of the Alarm Class
     * @return Boolean value of if alarm is active. True if it is, False if it is not
     */
    public Boolean isAlarmActive() {
        return alarmActive;
    }

    /**
     * Setter for the alarmActive property of the Alarm Class
     * @param alarmActive Boolean value of if alarm is active. Set True if it is, False if it is not
     */
    public void setAlarmActive(Boolean alarmActive) {
        this.alarmActive = alarmActive;
    }

    /**
     * Getter for the AlarmTime property of the Alarm Class
     * @return String value of the alarm time which will be in the 24 hour format.
     */
    public String getAlarmTime() {
        return alarmTime;
    }

    /**
     * Returns the alarm time in the 12 hour format
     * @return the time such as "6:05 PM", or an empty string if no time is set
     */
    public String get12HourAlarmTimeString() {
        String time = "";
        if (alarmTime != null && !alarmTime.isEmpty()) {
            StringBuilder timeBuilder = new StringBuilder();
            int hour;
            int minute;
            String amPmString;
            String[] arr = alarmTime.split(":");
            hour = Integer.parseInt(arr[0]);
            minute = Integer.parseInt(arr[1]);
            // Hour 0 shows as 12 AM and hour 12 stays 12 PM. For example, "18:5" gives 6:05 PM and
            // "0:30" gives 12:30 AM.
            if (hour == 0) {
                timeBuilder = new StringBuilder().append(12);
            } else {
                timeBuilder.append(hour > 12 ? hour - 12 : hour);
            }
            timeBuilder.append(":");

            // The minute is padded to two digits because the stored time can be unpadded, such as
            // "18:5".
            if (minute < 10) {
                timeBuilder.append(0);
            }
            timeBuilder.append(minute);
            amPmString = hour >= 12 ? " PM" : " AM";
            timeBuilder.append(amPmString);
            time = timeBuilder.toString();
        }
        return time;
    }

    public boolean doesRepeat() {
        return days.contains(true);
    }

    /**
     * Setter for the AlarmTime property of the Alarm Class
     * @param alarmTime String value of the alarm time which will be in the 24 hour format.
     */
    public void setAlarmTime(String alarmTime) {
        // An empty string keeps the previous time, and a null here throws.
        if (!alarmTime.isEmpty()) {
            this.alarmTime = alarmTime;
        }
    }

    /**
     * Getter for the days property of the Alarm Class
     * @return ArrayList of if alarm is going to repeat on the specified day of the week
     */
    public ArrayList getDays() {
        return days;
    }

    /**
     * Index 0 is Sunday. An index outside 0 to 6 throws.
     */
    public void setDay(int day,Boolean value) {
        days.set(day,value);
    }

    /**
     * Setter for the days property of the Alarm Class
     * @param days ArrayList<Boolean> value for the alarm that contains if alarm is going to repeat
     *             on the specified day of the week
     */
    public void setDays(ArrayList<Boolean> days) {
        this.days = days;
    }

    /**
     * Setter for the days property based on a String passed in from the database
     * @param days formatted list of days from the week
     */
    public void setDays(String days) {
        //removing the brackets for days string
        days = days.replace("[", "");
        days = days.replace("]", "");

        //split into individual strings
        String [] strings = days.split(", ");
        ArrayList<Boolean> result = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            result.add(i,Boolean.valueOf(strings[i]));
        }
        this.days = result;
    }

    /**
     * Getter for the Alarm Tone property
     * @return String to the Alarm Tone file path.
     */
    public String getAlarmTonePath() {
        return alarmTonePath;
    }

    /**
     * Setter for the Alarm Tone property
     * @param alarmTonePath String to the Alarm Tone file path.
     */
    public void setAlarmTonePath(String alarmTonePath) {
        this.alarmTonePath = alarmTonePath;
    }

    /**
     * Getter for the amount of time that the alarm will be snoozed for when the user presses Snooze
     * @return the integer amount of minutes the alarm will go off in before alerting in the system
     */
    public int getSnoozeDuration() {
        return snoozeDuration;
    }

    /**
     * Setter for the amount of time that the alarm will be snoozed for when the user presses Snooze
     * @param snoozeDuration the integer amount of minutes the alarm will go off in before alerting
     *                       in the system
     */
    public void setSnoozeDuration(int snoozeDuration) {
        this.snoozeDuration = snoozeDuration;
    }

    /**
     * Getter for the id
     * @return integer value of id
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String getDayString(int day) {
        String[] days = new String[]{"Sunday","Monday","Tuesday","Wednesday","Thursday",
                "Friday","Saturday"};
        return days[day];
    }

    public String getRepeatDaysString() {
        String display;
        if (!doesRepeat()) {
            display = "No Repeat";
        } else if (!days.contains(false)) {
            display = "Every Day";
        } else {
            StringBuilder daysStringBuilder = new StringBuilder();
            for (int i = 0; i < days.size(); i++) {
                if (days.get(i)) {
                    daysStringBuilder.append(getDayString(i).substring(0,3));
                    daysStringBuilder.append(",");
                }
            }
            // Drops the trailing comma, so Monday and Wednesday show as "Mon,Wed".
            if (daysStringBuilder.toString().endsWith(",") && daysStringBuilder.length() > 0) {
                daysStringBuilder.setLength(daysStringBuilder.length() - 1);
            }
            display = daysStringBuilder.toString();
        }
        return display;
    }

    /**
     * Returns the alarm time in milliseconds
     * @return the next alarm time in milliseconds, or -1 if it could not be determined
     */
    public long getAlarmTimeInMillis() {
        return getAlarmTimeInMillis(alarmTime);
    }

    /**
     * Returns the alarm time in a calendar representation
     * @return the calendar, or null if no valid alarm time is set
     */
    public Calendar getAlarmTimeCalendar() {
        Calendar alarm = Calendar.getInstance();
        // The length check rejects strings too short to hold "h:m".
        if (alarmTime != null && !alarmTime.isEmpty() && alarmTime.length() >= 3) {
            alarm.setTimeInMillis(getAlarmTimeInMillis(alarmTime));
        } else  {
            alarm = null;
        }
        return alarm;
    }

    /**
     * A non-repeating alarm gets today's time if that is still ahead, otherwise tomorrow's. A
     * repeating alarm gets the first marked day from today through Saturday, then the first from
     * next week's Sunday. Returns -1 when nothing matches or the time is empty.
     */
    private long getAlarmTimeInMillis(String time_24_hour) {
        long time = -1;
        if (time_24_hour != null && !time_24_hour.isEmpty()) {
            Calendar curr = Calendar.getInstance();
            int hour, minute;
            String[] arr = time_24_hour.split(":");
            hour = Integer.parseInt(arr[0]);
            minute = Integer.parseInt(arr[1]);

            Calendar result = Calendar.getInstance();
            // the loops below count days from Sunday, whatever week the locale uses
            result.setFirstDayOfWeek(Calendar.SUNDAY);
            result.set(Calendar.HOUR_OF_DAY, hour);
            result.set(Calendar.MINUTE, minute);
            result.set(Calendar.SECOND, 0);

            if (!doesRepeat()) {
                if (curr.before(result)) {
                    time = result.getTimeInMillis();
                } else {
                    // Adding to DAY_OF_WEEK rolls past Saturday into the next week, so the result
                    // always lands one day later.
                    result.add(Calendar.DAY_OF_WEEK, 1);
                    time = result.getTimeInMillis();
                }
            } else {
                int day;
                // this week's days...
                for (day = curr.get(Calendar.DAY_OF_WEEK); day <= days.size(); day++) {
                    if (days.get((day - 1))) {
                        result.set(Calendar.DAY_OF_WEEK, day);
                        // Today's entry can match with a time already past, and
                        // curr.before(result) skips it.
                        if (curr.before(result) && result.getTimeInMillis() >= 0) {
                            return result.getTimeInMillis();
                        }
                    }
                }
                // next week's days...
                result.add(Calendar.WEEK_OF_YEAR, 1);
                for (day = Calendar.SUNDAY; day <= days.size(); day++) {
                    if (days.get((day - 1))) {
                        result.set(Calendar.DAY_OF_WEEK, day);
                        if (curr.before(result) && result.getTimeInMillis() >= 0) {
                            return result.getTimeInMillis();
                        }
                    }
                }
                // The exception is thrown and caught right here to log the failure. Callers get -1
                // and never see an AlarmTimeException.
                try {
                    throw new AlarmTimeException("Unable to get Alarm Time in Millis");
                } catch (AlarmTimeException e) {
                    Log.e(LOG_TAG, "AlarmTimeException");
                    e.printStackTrace();
                }
            }
        }
        return time;
    }

    /**
     * An inactive alarm yields null and nothing gets scheduled. Request code 0 with
     * FLAG_UPDATE_CURRENT means every alarm shares one PendingIntent, so each set replaces the
     * previous schedule and its alarmId extra.
     */
    private PendingIntent setupSet(Context context) {
        PendingIntent pendingIntent = null;
        if (alarmActive) {
            // create a pending intent for the broadcast receiver that alerts the user,
            // carrying the id of this alarm
            Intent myIntent = new Intent(context, AlarmAlertBroadcastReciever.class);
            myIntent.putExtra("alarmId",id);
            pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }

    public void set(Context context) {
        PendingIntent pendingIntent = setupSet(context);
        if (pendingIntent != null) {
            AlarmManager alarmManager;
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // If the time lookup returns -1, that is a moment in the past, so the alarm fires
            // right away.
            alarmManager.set(AlarmManager.RTC_WAKEUP,getAlarmTimeInMillis(), pendingIntent);
        }
    }

    /**
     * This passes the given string instead of the stored alarmTime, but the repeat days are still
     * taken from this alarm.
     */
    public void set(Context context, String alarmTime) throws AlarmTimeException {
        long timeInMillis = getAlarmTimeInMillis(alarmTime);
        set(context, timeInMillis);
    }

    public void set(Context context, long timeInMillis) {
        Log.d(LOG_TAG,"Setting alarm at " + alarmTime);
        PendingIntent pendingIntent = setupSet(context);
        if (pendingIntent != null) {
            AlarmManager alarmManager;
            alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP,timeInMillis, pendingIntent);
        }
    }

    public String getTimeUntilNextAlarmMessage() {
        String message = null;
	    try {
	        message = getTimeUntilNextAlarmMessage(alarmTime);
	    } catch (AlarmTimeException ex) {
	        Log.e(LOG_TAG, "Alarm Time Exception");
		    ex.printStackTrace();
	    }
        return message;
    }

    /**
     * Each unit has the larger units removed. For example, a difference of 90,061,000 ms gives 1
     * day, 1 hour, 1 minute and 1 second.
     */
    public String getTimeUntilNextAlarmMessage(long alarmTimeInMillis) {
        long timeDiff = alarmTimeInMillis - System.currentTimeMillis();
        long daysUntil = timeDiff / AlarmManager.INTERVAL_DAY;
        long hoursUntil = (timeDiff / AlarmManager.INTERVAL_HOUR) - (daysUntil * 24);
        long minutesUntil = (timeDiff / 60000L) - (daysUntil * 24 * 60)  - (hoursUntil * 60);
        long secondsUntil = (timeDiff / 1000L) - (daysUntil * 24 * 60 * 60)  - (hoursUntil * 60 * 60) - (minutesUntil * 60);
        String display = "Alarm will sound in ";
        if (daysUntil > 0) {
            display += String.format("%d days, %d hours, %d minutes and %d seconds",daysUntil, hoursUntil, minutesUntil, secondsUntil);
        } else if (hoursUntil > 0) {
            display += String.format("%d hours, %d minutes and %d seconds", hoursUntil, minutesUntil, secondsUntil);
        } else if (minutesUntil > 0) {
            display += String.format("%d minutes, %d seconds", minutesUntil, secondsUntil);
        } else {
            display += String.format("%d seconds", secondsUntil);
        }
        return display;
    }

    public String getTimeUntilNextAlarmMessage(String alarmTime) throws AlarmTimeException {
        return getTimeUntilNextAlarmMessage(getAlarmTimeInMillis(alarmTime));
    }
}
