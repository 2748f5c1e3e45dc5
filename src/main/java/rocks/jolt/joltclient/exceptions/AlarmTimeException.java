/*
 * Checked exception that carries a message, with "AlarmTimeException" as the default.
 */
package rocks.jolt.joltclient.exceptions;

public class AlarmTimeException extends Exception {
    //parameterless constructor
    public AlarmTimeException() {
        super("AlarmTimeException");
    }

    public AlarmTimeException(String message) {
        super(message);
    }
}
