import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/*
 * Class representing a time zone offset and Daylight Saving Time
 * rules. 
 */
public class CustomTimeZone extends TimeZone {
    static String defaultId = null;

    /** Minutes in milliseconds */
    public static final long MILLIS_PER_MINUTE = 1000 * 60;
    
    /** Hours in milliseconds */
    public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;

    /** Days in milliseconds */
    public static final long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24;

    /** The Home zone object */
    private static CustomTimeZone home = new CustomTimeZone(0, "Home Time");
    
    /** Indicates whether the time zone class initialized */
    private boolean initialized = false;
    
    private String id;
    
    /** Time zone ID array */
    static String[] knownIds = null;

    private int startMonth;
    private int startDay;
    private int startDayOfWeek;
    private int startTime;
    private int endMonth;
    private int endDay;
    private int endDayOfWeek;
    private int endTime;
    private int standardOffset;
    private int dstSavingMillis;
    
    private boolean daylightEnabled = false;

    private static final int HOUR_MILLIS = 60 * 60 * 1000;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    /**
     * This copies the reference to the static table of month lengths and does not copy its
     * contents.
     */
    private final byte[] monthLengthCopy = home.DAYS_IN_MONTH;
    /**
     * February is given 29 days, so the rule checks accept the 29th; getOffset uses the year's
     * own length.
     */
    private static final byte[] DAYS_IN_MONTH =
    {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
 
    private int startMode;
    private int endMode;
    private int startYear;

    private static final int MODE_DAY_OF_MONTH = 1;
    private static final int MODE_DAY_OF_WEEK_AFTER = 2;
    private static final int MODE_DAY_OF_WEEK_BEFORE = 3;
    private static final int MODE_DAY_OF_WEEK_LAST = 4;
    
    static {
        // Home is created before any other zone, and every raw offset is measured relative to it.
        home.setInitialized(true);
    }
    
    /** Known zones array */
    static TimeZone[] KNOWN_ZONES= {
         new CustomTimeZone(0, "GMT", 0, 0, 0, 0, 0, 0, 0, 0, (int)HOUR_MILLIS),
    };

    /**
     * @param b the new initialized state
     */
    private void setInitialized(boolean b) {
        initialized = b;
    }

    /** Query
     * @return true if successfully initialized
     */
    public boolean isInitialized() {
        return initialized;
    }
    
    /** Returns the home time zone */
    public static synchronized CustomTimeZone getHome() {
        return home;
    }
    
    /** Sets the home time zone */
    public synchronized static void setHome(CustomTimeZone dateZone) {
        // Home is updated in place rather than replaced, so every zone that refers to it sees the
        // new rules at once. A null argument is ignored.
        home.copyFrom(dateZone);
    }
    
    public CustomTimeZone() {
    
    }
    
    public CustomTimeZone(int offset, String idName) {
        standardOffset = offset;
        id = idName;
        // Daylight saving defaults to one hour, but it stays disabled because no rule days are
        // set.
        dstSavingMillis = 60 * 60 * 1000;
        
    }
    
    public CustomTimeZone(int offset, String idName, int sm, int sd, int sdow, int st, int em, int ed, int edow, int et, int dst) {
        setRules(offset, idName, sm, sd, sdow, st, em, ed, edow, et, dst);      
    }

    public synchronized void setRules(int offset, String idName, int sm, int sd, int sdow, int st, int em, int ed, int edow, int et, int dst) {
        id = idName;        
        standardOffset = offset;
        startMonth = sm;
        startDay = sd;
        startDayOfWeek = sdow;
        startTime = st;
        endMonth = em;
        endDay = ed;
        endDayOfWeek = edow;
        endTime = et;
        dstSavingMillis = dst;

        // Validation can rewrite negative day and day-of-week values in place, so the fields must
        // be stored before this call.
        validateRules();
        
        // A saving of zero or less is rejected, but only after all the fields have already been
        // overwritten.
        if (dstSavingMillis <=0) throw new IllegalArgumentException();

    }
    
    /**
     * Copies rules from another time zone. Weekday rules are passed in the signed form that
     * setRules reads, since validation stored them without their signs.
     * @param dateZone the zone to copy from
     */
    public synchronized void copyFrom(CustomTimeZone dateZone) {
        if (dateZone != null) {
            setRules(
                dateZone.standardOffset,
                dateZone.id,
                dateZone.startMonth, 
                dateZone.startMode == MODE_DAY_OF_WEEK_LAST ? -dateZone.startDay : dateZone.startDay, 
                dateZone.startMode >= MODE_DAY_OF_WEEK_BEFORE ? -dateZone.startDayOfWeek : dateZone.startDayOfWeek, 
                dateZone.startTime, 
                dateZone.endMonth, 
                dateZone.endMode == MODE_DAY_OF_WEEK_LAST ? -dateZone.endDay : dateZone.endDay, 
                dateZone.endMode >= MODE_DAY_OF_WEEK_BEFORE ? -dateZone.endDayOfWeek : dateZone.endDayOfWeek, 
                dateZone.endTime, 
                dateZone.dstSavingMillis 
            );
        }
    }
    
	/**
	 * Gets the total offset (GMT + daylight saving if in effect)
	 * at a particular time. Time zone rules are standardized 
	 * to Gregorian Calendar rules.
	 *
	 * @param era			useless parameter meant for compatibility
	 * @param year			year applicable to rule
	 * @param month			month applicable to rule
	 * @param day			day of month applicable to rule
	 * @param dayOfWeek  	day of week applicable to rule
	 * @param millis		millis into the day of rule
	 * @return int 		offset
	 */
    public int getOffset(int era, int year, int month, int day, int dayOfWeek, int millis) {
        if (month < 0 || month > 11) {
            throw new IllegalArgumentException();             
        }
        
        // The month index is checked first because it is used to index DAYS_IN_MONTH.
        return computeOffset(era,year,month,day,dayOfWeek,millis, monthLength(year, month));
    }

    /**
     * The length of the month in that year: February has 28 days outside leap years.
     */
    private static int monthLength(int year, int month) {
        boolean leap = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        return (month == 1 && !leap) ? 28 : DAYS_IN_MONTH[month];
    }
    
    /**
     * Computes the difference between this time zone and the home
     * time zone at a given offset. Time zone rules are standardized
     * to Gregorian Calendar rules.
     *
     * @param era 
	 * @param year
	 * @param month
	 * @param day
	 * @param dayOfWeek
	 * @param millis
     * @param monthLength
     * @return how many milliseconds to add to home time equivalent
     * 		   to get the time with that time zone equivalent
     */
    int computeOffset(int era, int year, int month, int day, int dayOfWeek, int millis, int monthLength) {
        int offsetDiff = 0;
        
        // The result is this zone's local offset minus home's local offset at the same moment. For
        // example, zones at +2h and +1h with no daylight saving give 3600000.
        offsetDiff = -(getHome().getLocalOffset(era,year,month,day,dayOfWeek, millis,monthLength));

        Object dateDate = null;
        offsetDiff += getLocalOffset(era,year,month,day,dayOfWeek, millis,monthLength);
        
        return offsetDiff;
        
    }
    
    /**
     * Get local offset from standard time, accounting for daylight savings
     * @param era
     * @param year
     * @param month
     * @param day
     * @param dayOfWeek
     * @param millis
     * @param monthLength
     * @return how many additional milliseconds added to greenwich time
     * 	       locally (that is, after converting millis to greenwich equivalent)
     */
    int getLocalOffset(int era, int year, int month, int day, int dayOfWeek, int millis, int monthLength) {
        int offset = 0;

        // era: 0 = BC, 1 = AD; month 0..11; dayOfWeek 1..7
        if ((era != 0 && era != 1) ||
            month < 0 || month > 11 ||
            day < 1 || day > monthLength || 
            dayOfWeek < 1 || dayOfWeek > 7 || 
            millis < 0 || millis >= DAY_MILLIS || monthLength < 28 || monthLength > 31) {
            throw new IllegalArgumentException();
        }

        // The raw offset is already relative to home, because getRawOffset subtracts home's
        // standard offset.
        offset = getRawOffset(); 

        if (daylightEnabled  && (year >= startYear) && (era == 1)) {            
       
            // A start month after the end month means the daylight period runs across the new
            // year, as in the southern hemisphere.
            boolean isSouthern = startMonth > endMonth;
            int start = compareDates(month,monthLength,day,dayOfWeek,millis,startMode,startMonth,startDayOfWeek,startDay,startTime);
            int end = 0;
       
            // The time is shifted by the saving amount before it is compared with the end rule,
            // because the end time is given in daylight time.
            if (isSouthern != (start >= 0)) {   // if between start and DEC31
                millis += dstSavingMillis;
                
                // A time shifted past midnight rolls over into the next day and weekday. It can
                // step past December into month 12, which the end comparison then treats as being
                // after any end month.
                while (millis >= DAY_MILLIS) {  // handle end time on end date
                    millis -= DAY_MILLIS;
                    day++;
                    dayOfWeek = 1 + (dayOfWeek % 7);
                
                    if (day > monthLength) {
                        day = 1;
                        month++;
                    }
                }
                
                end = compareDates(month,monthLength,day,dayOfWeek,millis,endMode,endMonth,endDayOfWeek,endDay,endTime);
            } 
            
            if ((!isSouthern && start >=0 && end < 0) || 
                (isSouthern && !(start < 0 && end >= 0))) {         // DST in effect        
                offset += dstSavingMillis;
            }
        } else {
            // out of range of Gregorian Calendar, or BC, or has unspecified daylight saving time rules
        }

        return offset;
    }

    /**
     * Compares two date/time positions
     * @param month1
     * @param monthLength1
     * @param day1
     * @param dayOfWeek1
     * @param millis1
     * @param mode1
     * @param month2
     * @param dayOfWeek2
     * @param day2
     * @param millis2
     * @return less than zero, zero, or greater than zero, depending on order of dates
     */
    private static int compareDates(int month1, int monthLength1, int day1, int dayOfWeek1, int millis1, int mode1, int month2, int dayOfWeek2, int day2, int millis2) {
        if (month1 < month2) {
            return -1;                 
        } else if (month1 > month2) {
            return 1;
        } else // match month                
        {                                       // if same month make integer start day of month
            int d2 = 0;
           
            switch (mode1) {
                case MODE_DAY_OF_MONTH:
                    d2 = day2;              // absolute d2 is 1-based day of month
                    break;
                case MODE_DAY_OF_WEEK_AFTER:
                    if (day2 > 0) {                                    
                        // This gives the date of the day2-th given weekday on or after the 1st. It
                        // is worked out from a known day1 and dayOfWeek1 in the same month.
                        d2 = 1 + (day2 - 1) * 7  + (7 + dayOfWeek2 - (dayOfWeek1 - day1 + 1)) % 7;               
                    } else // day2 < 0
                    {                 
                        // A negative day2 counts back from the end of the month. For example, -1
                        // means the last given weekday.
                        d2 = monthLength1 + (day2 + 1) * 7  - (7 + (dayOfWeek1 + (monthLength1 - day1)) - dayOfWeek2) % 7; 
                    } 
                    
                    break;                   
                case MODE_DAY_OF_WEEK_BEFORE:
                    // dayOfWeek2 is 1-based day of week -- day2 is 1-based week and CAN'T be negative
                    d2 = day2 + (49 + dayOfWeek2 -  day2 - dayOfWeek1 + day1) % 7;
                    break;
                case MODE_DAY_OF_WEEK_LAST:
                    // This gives the last dayOfWeek2 on or before day2.
                    d2 = day2 - (49 - dayOfWeek2 + day2 + dayOfWeek1 - day1) % 7;
                    break;
            }
        
            if (day1 < d2) {
                return -1;                
            } else if (day1 > d2) {
                return 1;
            } else {  // is same day of month
                if (millis1 < millis2) {
                    return -1;  
                } else if (millis1 > millis2) {
                    return 1;
                } else { // same time of day
                    return 0;                            
                }
            }        
        }
                   
    } 
    
    /**
     * @return the standard offset of this zone in milliseconds
     */
    public int getStandardOffset() {
        return standardOffset;
    }

    /* (non-Javadoc)
	 * @see java.util.TimeZone#getRawOffset()
	 */
    public int getRawOffset() {
        // The offset is relative to home, so the home zone itself always reports 0.
        return standardOffset - home.getStandardOffset();              
    }

    /* (non-Javadoc)
	 * @see java.util.TimeZone#useDaylightTime()
	 */
    public boolean useDaylightTime() {
        return daylightEnabled;
    }

    /**
     * Applies this zone's own rules to the given moment, read in its standard local time.
     */
    public boolean inDaylightTime(Date date) {
        long local = date.getTime() + standardOffset;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(new Date(local));
        int month = c.get(Calendar.MONTH);
        return getLocalOffset(1, c.get(Calendar.YEAR), month, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.DAY_OF_WEEK), (int) ((local % DAY_MILLIS + DAY_MILLIS) % DAY_MILLIS),
                monthLength(c.get(Calendar.YEAR), month)) != getRawOffset();
    }

    /**
     * Sets the offset that getRawOffset reports, which is relative to home.
     */
    public void setRawOffset(int offset) {
        standardOffset = offset + home.getStandardOffset();
    }
    
    /* (non-Javadoc)
	 * @see java.util.TimeZone#getID()
	 */
    public String getID() {
        return id;
    }
    
     /**
     * Gets the time zone for the specified ID.
     * @param zoneName	The specified ID for a TimeZone such as "America/Los_Angeles", 
     * 				or a custom ID such as "my time".
     * @return The specified TimeZone, or null if the ID is not found.
     */
    public static synchronized TimeZone findZone(String zoneName) {
        if (zoneName == null) {
            
            // fall back to UTC
            if (defaultId == null) {
            	// The default ID is UTC, but only GMT is registered, so a null name makes this
            	// method return null.
            	defaultId = "UTC";
            }

            // get default id
            zoneName = defaultId;
        }
                  
        for (int i = 0; i < KNOWN_ZONES.length; i++ ) {
            if (KNOWN_ZONES[i].getID().equals(zoneName)) {
                return KNOWN_ZONES[i];
            }
        }
        
        return null;
    }
        
    public static synchronized String[] listIds() {
        if (knownIds == null) {
            knownIds = new String[KNOWN_ZONES.length];          
            for (int i = 0; i < KNOWN_ZONES.length; i++) {               
                knownIds[i] = KNOWN_ZONES[i].getID();
             }               
        }
                    
        return knownIds;
    }
    
    private void validateRules() {          
        validateStartRule();
        validateEndRule();
    }
    
    private void validateStartRule() {    
        
        // Daylight saving needs both a start day and an end day. A zero in either turns it off.
        daylightEnabled  = startDay != 0 && endDay !=0;
        
        if (startDay !=0) {        
    
            if (startMonth < 0 || startMonth > 11) throw new IllegalArgumentException();
            
            if (startTime < 0 || startTime > DAY_MILLIS) throw new IllegalArgumentException();
            
            if (startDayOfWeek == 0) {
                startMode = MODE_DAY_OF_MONTH;
            } else {
                if (startDayOfWeek > 0) {
                    startMode = MODE_DAY_OF_WEEK_AFTER;
                } else {
                    // A negative weekday selects the before or last mode, and the sign is then
                    // removed. A negative day as well selects last mode and is made positive.
                    startDayOfWeek = -startDayOfWeek;
                    if (startDay > 0) {
                        startMode = MODE_DAY_OF_WEEK_BEFORE;
                    } else {
                        startDay = -startDay;
                        startMode = MODE_DAY_OF_WEEK_LAST;
                    }
                }              
    
                if (startDayOfWeek > 7) throw new IllegalArgumentException();            
            }
            
            if (startMode == MODE_DAY_OF_WEEK_AFTER) {
                // In the after mode the day is a week count from -5 to 5. In the other modes it is
                // a day of the month.
                if (startDay < -5 || startDay > 5) throw new IllegalArgumentException();
            } else { 
                if (startDay > DAYS_IN_MONTH[startMonth]) throw new IllegalArgumentException();
            }
        }    
    }

    private void validateEndRule() {

        daylightEnabled  = startDay != 0 && endDay !=0;    
    
        if (endDay !=0) {
        
            if (endMonth < 0 || endMonth > 11) throw new IllegalArgumentException();
            
            if (endTime < 0 || endTime > DAY_MILLIS) throw new IllegalArgumentException();
            
            if (endDayOfWeek == 0) {
                endMode = MODE_DAY_OF_MONTH;
            } else {
                if (endDayOfWeek > 0) {
                    endMode = MODE_DAY_OF_WEEK_AFTER;
                } else {
                    endDayOfWeek = -endDayOfWeek;
                    if (endDay > 0) {
                        endMode = MODE_DAY_OF_WEEK_BEFORE;
                    } else {
                        endDay = -endDay;
                        endMode = MODE_DAY_OF_WEEK_LAST;
                    }
                }              
        
                if (endDayOfWeek > 7) throw new IllegalArgumentException();       
            }
            
            if (endMode == MODE_DAY_OF_WEEK_AFTER) {
                if (endDay < -5 || endDay > 5) throw new IllegalArgumentException();
            } else { 
                if (endDay > DAYS_IN_MONTH[endMonth]) throw new IllegalArgumentException();
            }
        }       
    }
}
