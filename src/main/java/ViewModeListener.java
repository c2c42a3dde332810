/**
 * Switches the weather screen between its view modes.
 */
public interface ViewModeListener {
   void showWeeklyView();

   void showHourlyView();

   void showDailyView();
}
