/**
 * Told whether a screen's stored data is loading, loaded or failed to load.
 */
public interface ViewModeListener {
   void showLoading();

   void showLoaded();

   void showLoadFailed();
}
