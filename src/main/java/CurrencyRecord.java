/*
 * Holds a name, a title, a decimal value and a lookup key, read from a data stream in that field
 * order. The shared INSTANCE serves as a comparator when searching records by a key string.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class CurrencyRecord implements ObjectComparator {
  public static final CurrencyRecord INSTANCE = new CurrencyRecord();
  private String name;
  private String title;
  private FixedDecimal data;
  private String key;

  protected CurrencyRecord() {
  }

  /** compare: o1 is the key string, o2 is a CurrencyRecord */
  public int compare(Object o1, Object o2) {
    CurrencyRecord record = (CurrencyRecord) o2;
    String value = (String) o1;
    // A null record returns -1, so the probe ranks before null entries.
    if (record == null) {
      return -1;
    } else {
      return AppContext.compareStrings(value, record.key, true);
    }
  }

  public String getName() {
    return name;
  }

  public String getTitle() {
    return new String(title);
  }

  public String getDataString() {
    return data.toString();
  }

  public FixedDecimal getData() {
    return data;
  }

  public void setData(byte[] rs) {
    data = FixedDecimal.parse(rs);
  }

  public String toString() {
    StringBuffer buf;
    // The 5 extra characters cover the separators ", ", " (" and ")".
    buf = new StringBuffer(key.length() + title.length()+ name.length() + 5);
    buf.append(new String(key));
    buf.append(", ");
    buf.append(new String(title));
    buf.append(" (");
    buf.append(name);
    buf.append(')');
    return buf.toString();
  }

  public static CurrencyRecord read(DataInputStream in) throws Exception {
    CurrencyRecord result = new CurrencyRecord();
    try {
      result.readFields(in);
    } catch (EOFException e) {
      result = null;
    }
    return result;
  }

  protected void readFields(DataInputStream in) throws IOException
  {
    name = in.readUTF();
    title = in.readUTF();
    data = FixedDecimal.parse(AppContext.readBytes(in));
    key = in.readUTF();
  }
}
