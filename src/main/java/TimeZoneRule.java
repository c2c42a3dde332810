/*
 * Holds one time zone record read field by field from a binary stream, with rules for the start
 * and end of daylight saving plus coordinates and a raw weather key. compare lets records be
 * sorted and searched by name with a String key, and applyTo turns the rules into a
 * CustomTimeZone, either new or updated in place.
 */
import java.io.DataInputStream;
import java.io.EOFException;

public class TimeZoneRule
implements ObjectComparator 
{
    /**
     * 15 minutes in milliseconds, i.e. 900000, the unit of offsetQuarters.
     */
    public static final int MS_PER_QUARTER_HOUR = 15 * 60 * 1000;

    public String name;
    public short offsetQuarters;
    public byte dstFlag;
    public byte startWeek;
    public byte startDayOfWeek;
    public byte startMonth;
    public byte endWeek;
    public byte endDayOfWeek;
    public byte endMonth;
    public byte dstHours;
    public short latitude;
    public short longitude;
    public byte[] weatherKey;
    
    /**
     * The key is expected to be a String name and next a record; a null record compares as -1.
     */
    public int compare(Object key, Object next) 
    {
        TimeZoneRule nextRule = (TimeZoneRule)next;
        String keyString = null;
        
        try 
        {
            keyString = (String)key;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
        if (nextRule == null) 
        {
            return -1;
        }

        return AppContext.compareStrings(keyString, nextRule.name, true);
    }

    /** Default constructor.
     */
    protected TimeZoneRule()
    {
        super();
    }
    
    /** Reads a next object from a stream.
     * @param dataStream A DataInputStream instance to read from.
     * @return A new object instance with the data read from stream 
     * or null if end of stream reached.
     * @throws Exception All exceptions allowed.
     */
    public static TimeZoneRule read(DataInputStream dataStream) 
    throws Exception
    {
        // An EOFException anywhere in the fields yields null, which callers use as end of data;
        // any other exception propagates.
        TimeZoneRule result = new TimeZoneRule();
        
        try
        {
            result.readFields(dataStream);
        }
        
        catch (EOFException e)
        {
            result = null;
        }
        
        return result;
    }
    
    /** Reads next object from a given stream.
     * @param dataStream A stream to read from.
     * @throws Exception All exceptions allowed.
     * @see TimeZoneRule.read
     */
    protected void readFields(DataInputStream dataStream)
    throws Exception
    {
        this.name = dataStream.readUTF();

        // Read as a signed byte count of quarter hours, e.g. -20 gives -20 * 900000 ms, i.e. five
        // hours behind.
        offsetQuarters = dataStream.readByte();

        dstFlag = dataStream.readByte();

        startWeek = dataStream.readByte();
        // Stored weeks 0 to 3 become 1 to 4; any other value becomes -1, and the stored day of
        // week is shifted up by one.
        if (startWeek < 0 || startWeek > 3)
        {
            startWeek = -1;
        }
        else
        {
            startWeek++;
        }
        startDayOfWeek = (byte)(dataStream.readByte() + 1);
        startMonth = dataStream.readByte();
        
        endWeek = dataStream.readByte();
        if (endWeek < 0 || endWeek > 3)
        {
            endWeek = -1;
        }
        else
        {
            endWeek++;
        }
        endDayOfWeek = (byte)(dataStream.readByte() + 1);
        endMonth = dataStream.readByte();
        
        dstHours = dataStream.readByte();
        latitude = dataStream.readShort();
        longitude = dataStream.readShort();
        weatherKey = AppContext.readBytes(dataStream);
    }
    
    /**
     * When dstFlag is 0 both transition days are passed as 0; dstHours is converted to
     * milliseconds, e.g. 1 gives 3600000. Any exception returns null, even when a zone was passed
     * in.
     */
    public CustomTimeZone applyTo(CustomTimeZone result)
    {
        try
        {
            if (result == null)
            {
                result = new CustomTimeZone(offsetQuarters * MS_PER_QUARTER_HOUR,
                        "MTZ",
                        startMonth, startWeek, (dstFlag == 0) ? 0 : startDayOfWeek, 0,
                        endMonth, endWeek, (dstFlag == 0) ? 0 : endDayOfWeek, 0, dstHours * 3600000);
            }
            else
            {
                result.setRules(offsetQuarters * MS_PER_QUARTER_HOUR,
                        "MTZ",
                        startMonth, startWeek, (dstFlag == 0) ? 0 : startDayOfWeek, 0,
                        endMonth, endWeek, (dstFlag == 0) ? 0 : endDayOfWeek, 0, dstHours * 3600000);
            }
        }
        
        catch (Exception e)
        {
            result = null;
        }
        
        return result;
    }
    
    public String toString()
    {
        return (name != null) ? new String(name) : ""; 
    }
    
    /**
     * Shared record with every field left at its default value.
     */
    public static final TimeZoneRule NULL_INSTANCE = new TimeZoneRule();
}
