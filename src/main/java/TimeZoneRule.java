import java.io.DataInputStream;
import java.io.EOFException;

/**
 * A zone record read from a stream; offsets are stored in quarter hours.
 */
public class TimeZoneRule
implements ObjectComparator 
{
    public static final int MS_PER_QUARTER_HOUR = 15 * 60 * 1000;

    public String name;
    public short offsetQuarters;
    public byte dstFlag;
    public byte startWeek;
    public byte startDay;
    public byte startTime;
    public byte endWeek;
    public byte endDay;
    public byte endTime;
    public byte dstHours;
    public short dstOffset;
    public short rawOffset;
    public byte[] data;
    
    /**
     * The key must be the name String; a key that is not a String is logged and compared as null.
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

        offsetQuarters = dataStream.readByte();

        dstFlag = dataStream.readByte();

        startWeek = dataStream.readByte();
        // The week byte is shifted from 0-3 to 1-4, and any other value becomes -1.
        if (startWeek < 0 || startWeek > 3)
        {
            startWeek = -1;
        }
        else
        {
            startWeek++;
        }
        // The day byte is stored one higher than the byte read from the stream.
        startDay = (byte)(dataStream.readByte() + 1);
        startTime = (byte)(dataStream.readByte() + 0);
        
        endWeek = dataStream.readByte();
        if (endWeek < 0 || endWeek > 3)
        {
            endWeek = -1;
        }
        else
        {
            endWeek++;
        }
        endDay = (byte)(dataStream.readByte() + 1);
        endTime = (byte)(dataStream.readByte() + 0);
        
        dstHours = dataStream.readByte();
        dstOffset = dataStream.readShort();
        rawOffset = dataStream.readShort();
        data = AppContext.readByteArray(dataStream);
    }
    
    /**
     * Reuses result when one is given. When dstFlag is 0 the start and end days become 0; a
     * failure returns null.
     */
    public CustomTimeZone applyTo(CustomTimeZone result)
    {
        try
        {
            if (result == null)
            {
                result = new CustomTimeZone(offsetQuarters * MS_PER_QUARTER_HOUR,
                        "MTZ",
                        startTime, startWeek, (dstFlag == 0) ? 0 : startDay, 0,
                        endTime, endWeek, (dstFlag == 0) ? 0 : endDay, 0, dstHours * 3600000);
            }
            else
            {
                result.setRules(offsetQuarters * MS_PER_QUARTER_HOUR,
                        "MTZ",
                        startTime, startWeek, (dstFlag == 0) ? 0 : startDay, 0,
                        endTime, endWeek, (dstFlag == 0) ? 0 : endDay, 0, dstHours * 3600000);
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
     * A shared empty instance whose fields stay at their defaults.
     */
    public static final TimeZoneRule NULL_INSTANCE = new TimeZoneRule();
}
