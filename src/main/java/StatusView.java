/**
 * Shows status text or progress out of a maximum, and clears it.
 */
public interface StatusView {
   void setStatus(String text);

   void showProgress(String text, int value, int max);

   void clearStatus();
}
