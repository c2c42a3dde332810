/**
 * Callback for a transfer: startData comes before the first line, handleData takes each line,
 * endData follows the last one, and handleError takes a failure.
 */
public interface ResultHandler {
  int endData();

  int handleData(byte[] bts);

  int handleError(int code, Exception e);

  int startData();
}
