/*
 * Callback through which a widget reports that one of its commands was chosen.
 */
package unnamed;

public interface CommandListener2 {
    void onCommand(Command3 command);
}
