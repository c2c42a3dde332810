/**
 * Callback for a transfer: data and errors are passed in, state and progress are read back.
 */
public interface ResultHandler {
  int getState();

  int handleData(byte[] bts);

  int handleError(int code, Exception e);

  int getProgress();
}
