/**
 * Callback that tests a value against a value index and setting index.
 */
public interface ValueChecker {

    boolean check(Object value, int valueIndex, int settingIndex);
}
