/*
 * Keeps a clock's hours, minutes and seconds in step with a millisecond time, split between a full
 * calendar recompute and a cheap update. setTime picks the path: outside the current 15-minute
 * window, updateTime builds the calendar from either the raw millis (fixed time) or the millis
 * shifted by the time zone offset; inside it, updateFromMillis moves minutes and seconds on from
 * the stored minuteOffset and keeps hours. updateFields records that offset and the new window
 * start, so each full update arms the cheap path. Subclasses draw the fields in paint.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public abstract class AbstractClock extends BaseWidget {

    public static final int MODE_HOURS = 0x01;
    public static final int MODE_MINUTES = 0x02;
    public static final int MODE_SECONDS = 0x04;
    public static final int MODE_ALL = MODE_HOURS | MODE_MINUTES | MODE_SECONDS;

    public static final int FIFTEEN_MINUTES_MS = 15 * 60 * 1000;

    private final Calendar defaultCalendar = Calendar.getInstance();
    protected Calendar calendar;

    private boolean timeFixed = false;
    private CustomTimeZone timeZone = new CustomTimeZone();
    /**
     * One Date reused for every calendar update rather than made per call.
     */
    private Date date;

    protected int seconds;
    protected int minutes;
    /**
     * Minutes between the zone-adjusted minute and the minute of the raw millis, in 0..59, set by
     * each full update.
     */
    protected int minuteOffset = 0;
    protected int hours;
    /**
     * Start of the window, a multiple of FIFTEEN_MINUTES_MS; zero until the first full update.
     */
    private long lastSyncTime = 0;
    protected boolean secondsEnabled;

    protected abstract void paint(Graphics g);

    public abstract void refresh();

    protected AbstractClock(boolean supportsSeconds) {
        calendar = defaultCalendar;
        secondsEnabled = supportsSeconds;
        date = new Date();
    }

    public void setTime(long scheduledTime) {
        // Example: lastSyncTime 0 and scheduledTime 1,000,000 gives 1,000,000 >= 900,000, so a
        // full update runs and the window becomes 900,000..1,799,999; a later 1,500,000 then takes
        // the cheap path.
        if (isOutOfWindow(scheduledTime)) {
            updateTime(scheduledTime);
        } else {
            updateFromMillis(scheduledTime);
        }
    }

    private final boolean isOutOfWindow(long scheduledTime) {
        return lastSyncTime > scheduledTime || scheduledTime >= lastSyncTime + FIFTEEN_MINUTES_MS;
    }

    private final void updateWindowStart(long scheduledTime) {
        lastSyncTime = scheduledTime - scheduledTime % FIFTEEN_MINUTES_MS;
    }

    public boolean isTimeFixed() {
        return timeFixed;
    }

    public void setTimeFixed(boolean fixed) {
        this.timeFixed = fixed;
        minuteOffset = 0;
        // The window is left, so the next setTime recomputes the calendar.
        lastSyncTime = 0;
    }

    public final synchronized void updateTime(long scheduledTime) {
        setEnabled(true);
        if (isTimeFixed()) {
            date.setTime(scheduledTime);
            calendar.setTime(date);

        } else {
            long time = scheduledTime + timeZone.getRawOffset();
            // milliseconds since local midnight
            int timeOfDay = (int) (time - (time / 86400000L) * 86400000L);
            // Times before the epoch leave a negative remainder, since Java division truncates
            // toward zero: time -1,000 gives -1,000, corrected to 86,399,000.
            if (timeOfDay < 0) {
                timeOfDay += 86400000L;
            }
            date.setTime(scheduledTime);
            // The date fields are read from defaultCalendar before calendar is set, because both
            // fields hold the same object unless a subclass swaps calendar.
            defaultCalendar.setTime(date);
            int dstOffset = timeZone.getOffset(1,
                    defaultCalendar.get(Calendar.YEAR),
                    defaultCalendar.get(Calendar.MONTH),
                    defaultCalendar.get(Calendar.DAY_OF_MONTH),
                    defaultCalendar.get(Calendar.DAY_OF_WEEK),
                    timeOfDay);
            date.setTime(scheduledTime + dstOffset);
            calendar.setTime(date);
        }
        updateFields(scheduledTime);
    }

    protected synchronized void updateFromMillis(long millis) {
        long nowSeconds = millis / 1000;
        long minutesRaw = nowSeconds / 60;
        // Hours are carried over unchanged. Example: minuteOffset 30 and millis 1,500,000 give
        // 1,500 s, 25 raw minutes, minute (60+30+25)%60 = 55, second 0.
        setTimeFields(hours, (int) ((60 + minuteOffset + (minutesRaw % 60)) % 60), (int) (nowSeconds % 60));
    }

    protected synchronized void updateFields(long scheduledTime) {
        int calculatedMinute = calendar.get(Calendar.MINUTE);
        // Example: calendar minute 5 at a raw minute-of-hour of 35 gives (60 + (5 - 35)) % 60 =
        // 30.
        minuteOffset = (int) ((60 + (calculatedMinute - (scheduledTime / 60000) % 60)) % 60);

        setTimeFields(calendar.get(Calendar.HOUR_OF_DAY), calculatedMinute, calendar.get(Calendar.SECOND));

        updateWindowStart(scheduledTime);
    }

    public final synchronized void setTimeZone(CustomTimeZone customZone, long scheduledTime) {
        timeZone.copyFrom(customZone);
        updateTime(scheduledTime);
    }

    public final synchronized void applyZone(ItemModel zone, long scheduledTime) {
        updateTime(scheduledTime);
    }

    protected void setTimeFields(int hours, int minutes, int seconds) {
        if (seconds < 0) {
            seconds *= -1;
        }
        if (minutes < 0) {
            minutes *= -1;
        }
        if (hours < 0) {
            hours *= -1;
        }
        // A seconds change marks the widget only when seconds are shown; otherwise only a minute
        // or hour change does.
        if (secondsEnabled && this.seconds != seconds) {
            setEnabled(true);
        } else if (this.minutes != minutes || this.hours != hours) {
            setEnabled(true);
        }
        this.seconds = seconds % 60;
        this.minutes = minutes % 60;
        this.hours = hours % 24;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
