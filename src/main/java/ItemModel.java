/*
 * Time zone whose offsets are the default zone's minus those of an alternate zone, e.g. default
 * +2h and alternate +5h give -3h. Daylight questions go to the alternate zone.
 */
import java.util.Date;
import java.util.TimeZone;

public class ItemModel extends TimeZone {
  private CustomTimeZone altZone = new CustomTimeZone(0, "ALT GMT");

  public int getOffset(int era, int year, int month, int day, int dayOfWeek, int milliseconds) {
    return -altZone.getOffset(era, year, month, day, dayOfWeek, milliseconds) +
           TimeZone.getDefault().getOffset(era, year, month, day, dayOfWeek, milliseconds);
  }
  
  public synchronized void setAltZone(CustomTimeZone rule) {
    altZone.copyFrom(rule);
  }

  public int getRawOffset() {
    return -altZone.getRawOffset() + TimeZone.getDefault().getRawOffset();
  }

  public boolean useDaylightTime() {
    return altZone.useDaylightTime();
  }

  public boolean inDaylightTime(Date date) {
    return altZone.inDaylightTime(date);
  }

  public void setRawOffset(int offset) {
    // Storing default minus offset makes getRawOffset return offset again.
    altZone.setRawOffset(TimeZone.getDefault().getRawOffset() - offset);
  }

  public String getID() {
    return "Mm GMT";
  }
}
