/*
 * Holds the application's one settings-and-resources object, built once as a static instance. Its
 * constructor reads the stored settings record, prepare loads the layout table, loadLocale loads
 * the texts, and getZoneList reads the zone resource and fills in unset city choices. Screens then
 * read texts, layout rectangles, fonts, date and time formats and cached images from it, and
 * saveOptions writes the settings back in the same field order the constructor reads them. Static
 * helpers cut downloaded byte lines into packed long field positions, turn multi-tap keys into
 * letters, and draw clipped, wrapped or boxed text.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * AppContext - the application's settings and resources: texts, the layout table, fonts, images,
 * the stored settings, the zone list, and the helpers that parse downloaded lines, decode keys and
 * draw text.
 */
public class AppContext {

    /** This build is a trial: WorldMate.options limits the downloads. */
    public static final boolean trial = true;

    /** Strings carry the placeholder where a line break goes. */
    public static final char placeholderChar = '|';
    /**
     * The line break that stands in for placeholderChar in shown text.
     */
    public static final char replacementChar = '\n';

    /** An empty forecast table, for records that have no data yet. */
    public static final byte[] defaultTable = new byte[0];

    public static boolean cacheFresh = true;
    public static boolean dirty = false;
    public static boolean helpShown = false;
    public static boolean helpShownOnce = false;
    public static boolean setupShown = false;

    // Free string indexes after the ones the screens use
    private static final int LANGUAGE_LABEL = 160;
    /**
     * Seven weekday names, 161 to 167, Sunday first, because appendWeekday adds dayOfWeek - 1.
     */
    private static final int WEEKDAYS = 161;
    /**
     * Month names are indexed by a zero-based month, so December (11) is string 179.
     */
    private static final int MONTHS = 168;
    /**
     * Weather labels start here, and getLabel adds the icon index to this base.
     */
    private static final int CONDITIONS = 180;
    private static final int CONDITION_COUNT = 8;

    /**
     * Count of fixed entries at the start of the layout table. prepare copies everything after
     * them into lines, and readInts falls back to an all-zero table of exactly this size.
     */
    private static final int LAYOUT_SIZE = 212;
    /**
     * Returned by getPageCount and also used for the page icons page0 onward.
     */
    private static final int PAGE_COUNT = 4;
    /**
     * The test reads the same store name directly to check what was saved.
     */
    private static final String STORE = "settings";
    /**
     * Letters for keys 2 to 9 in order; keyToChar indexes this array with keyCode - '2'.
     */
    private static final String[] KEY_LETTERS = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};

    /** First-launch cities: clocks 0-4, map (5) and weather (6). */
    private static final String[] DEFAULT_CITIES = {"London", "New York", "Tokyo", "Sydney", "Paris", "London", "London"};
    /** First-launch currency rows. */
    private static final String[] DEFAULT_CURRENCIES = {"USD", "EUR", "GBP"};

    /**
     * The whole layout table as read, fixed part included; loadRect and getFont index it directly.
     */
    public int[] dims;
    /** Line segments of the clocks screen, x1, y1, x2, y2 each. */
    public int[] lines;
    /**
     * Holds this default until prepare overwrites it from layout entry 209.
     */
    public int rowsPerPage = 14;
    public int baseY;
    public boolean minRowsEnforced = true;
    public Font defaultFont;

    /**
     * The constructor clears this only after the stored record has been read to its end, so a
     * first launch or a short record still asks for a language.
     */
    public boolean languageSelectNeeded = true;
    public boolean autoHelp, needsSetup, dirtyFlag, updatePending, zoneSet, splashShown, showExtra;
    public boolean showLogo = true;
    public int countMode, countValue, countStart, countOrigin;

    /**
     * Resource path that loadStrings reads, set by setLocale.
     */
    private String localePath;
    /**
     * Stays empty until loadStrings succeeds, so getString returns "" for every index before then.
     */
    private String[] strings = new String[0];
    /**
     * Null until getZoneList first runs, which is what hasData reports.
     */
    private SortedVector zones;
    /**
     * Maps an image name to its loaded Image for image(); releaseResources empties it.
     */
    private Hashtable images = new Hashtable();

    // Stored settings
    private int mode;
    /**
     * -1 marks a city not chosen yet. The first getZoneList call replaces each -1 with the
     * position of the matching entry in DEFAULT_CITIES.
     */
    private int[] selections = {-1, -1, -1, -1, -1, -1, -1};
    /**
     * Currency list positions for the three converter rows; -1 makes getSlotIndex look up the
     * slot's default code.
     */
    private int[] slots = {-1, -1, -1};
    private int savedIndex;
    private String savedText = "";
    /** time format, date format, Fahrenheit (0/1), decimal separator */
    private int[] options = {0, 0, 0, 2};

    /**
     * Created on first use of the class, so the record store is read at that moment.
     */
    public static final AppContext instance = new AppContext();

    /**
     * The reads follow exactly the order in which saveOptions writes. A missing store or a short
     * record throws partway, and then the fields read so far keep their new values while the rest
     * keep their defaults.
     */
    private AppContext() {
        try {
            // false means the store is not created, so on a first launch this throws and every
            // default stays.
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            // The record's bytes are already in the stream, so the store can be closed before
            // parsing.
            store.closeRecordStore();
            mode = in.readInt();
            for (int i = 0; i < selections.length; i++) {
                selections[i] = in.readInt();
            }
            for (int i = 0; i < slots.length; i++) {
                slots[i] = in.readInt();
            }
            savedIndex = in.readInt();
            savedText = in.readUTF();
            for (int i = 0; i < options.length; i++) {
                options[i] = in.readInt();
            }
            // The language index is written last, so it is also read last.
            LanguageConfig.INSTANCE.languageIndex = in.readInt();
            languageSelectNeeded = false;
        } catch (Exception nothingStored) {
        }
    }

    /** Writes all settings to the record store. */
    public void saveOptions() {
        // The write order must match the constructor's reads field for field; a field added here
        // needs the same position there.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(mode);
            for (int i = 0; i < selections.length; i++) {
                out.writeInt(selections[i]);
            }
            for (int i = 0; i < slots.length; i++) {
                out.writeInt(slots[i]);
            }
            out.writeInt(savedIndex);
            out.writeUTF(savedText);
            for (int i = 0; i < options.length; i++) {
                out.writeInt(options[i]);
            }
            out.writeInt(LanguageConfig.INSTANCE.languageIndex);
            byte[] data = bytes.toByteArray();
            // Opening with true creates the store on the first save.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            // The first record added to a new store gets ID 1, which the constructor and later
            // setRecord calls use.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // On failure the settings stay unsaved, and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    public void shutdown() {
        saveOptions();
    }

    public void applyUpdate() {
        // Clears the flag before saving, so the stored settings no longer show a pending update.
        updatePending = false;
        saveOptions();
    }

    // ---- start-up

    /** Loads the layout table and the default font. */
    public void prepare() {
        // Runs only once, and later calls keep the first table.
        if (dims == null) {
            int[] table = readInts("/layout.txt");
            dims = table;
            // With the all-zero fallback table of LAYOUT_SIZE entries, lines comes out empty.
            lines = new int[table.length - LAYOUT_SIZE];
            System.arraycopy(table, LAYOUT_SIZE, lines, 0, lines.length);
            // Entries 209 and 210 lie inside the fixed part of the table.
            rowsPerPage = table[209];
            baseY = table[210];
            defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
    }

    public void finishInit() {
        splashShown = true;
    }

    /** True until loading has finished. */
    public boolean needsLoading() {
        return !splashShown;
    }

    public boolean isLogoReady() {
        return loadImage("logo_transparent") != null;
    }

    public boolean isCounting(int mode, int value) {
        // Example: mode 2 with value 0 gives false, and mode 0 gives false for any value.
        return mode != 0 && value > 0;
    }

    public boolean hasUpdates() {
        return updatePending;
    }

    public boolean hasData() {
        return zones != null;
    }

    public boolean isSetupNeeded() {
        return needsSetup;
    }

    public static String getAttribute(String name, String defaultValue) {
        // Returns defaultValue both when the midlet does not exist yet and when the attribute is
        // absent.
        String value = WorldMate.instance == null ? null : WorldMate.instance.getAppProperty(name);
        return value == null ? defaultValue : value;
    }

    /** The data server's address, from the Data-URL attribute. */
    public static String getUrl() {
        // Null when the application descriptor has no Data-URL entry.
        return getAttribute("Data-URL", null);
    }

    // ---- texts

    public void setLocale(String path) {
        localePath = path;
    }

    /** Reads the locale file: UTF-8 text, one string per line. */
    public void loadStrings() {
        try {
            // A missing resource gives a null stream inside readResource; the catch below reports
            // it and keeps the old texts.
            String text = new String(readResource(localePath), "UTF-8");
            // Counts line breaks first to size the table: n breaks give n + 1 strings, so a
            // trailing break adds a final empty string.
            int count = 1;
            for (int i = text.indexOf('\n'); i >= 0; i = text.indexOf('\n', i + 1)) {
                count++;
            }
            String[] table = new String[count];
            int start = 0;
            for (int i = 0; i < count; i++) {
                int end = text.indexOf('\n', start);
                // For the last string end is -1, so the rest of the text is taken. Example: "A\nB"
                // gives count 2 and the strings "A" and "B".
                table[i] = text.substring(start, end < 0 ? text.length() : end);
                start = end + 1;
            }
            // The table is replaced only after the whole file has parsed, so a failure leaves the
            // previous texts in use.
            strings = table;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadLocale(String path) {
        setLocale(path);
        loadStrings();
    }

    public static String getString(int index) {
        String[] table = instance.strings;
        // An index out of range returns an empty string instead of throwing.
        return index >= 0 && index < table.length ? table[index] : "";
    }

    /** Strings from..to; with withLanguage the language list's label follows. */
    public String[] getTextRange(int from, int to, boolean withLanguage) {
        // Example: getTextRange(3, 5, true) returns 4 strings: 3, 4, 5, then string 160.
        String[] range = new String[to - from + 1 + (withLanguage ? 1 : 0)];
        for (int i = from; i <= to; i++) {
            range[i - from] = getString(i);
        }
        if (withLanguage) {
            range[range.length - 1] = getString(LANGUAGE_LABEL);
        }
        return range;
    }

    public char[] loadChars(int index) {
        return getString(index).toCharArray();
    }

    // ---- layout

    public void loadRect(Rect rect, int index) {
        // Reads four consecutive layout entries starting at index.
        rect.set(dims[index], dims[index + 1], dims[index + 2], dims[index + 3]);
    }

    /** The layout code is face | style | size, as the Font constants add up. */
    public Font getFont(int index) {
        int code = dims[index];
        // Uses the MIDP Font values: face system 0, monospace 32, proportional 64; style plain 0,
        // bold 1, italic 2, underlined 4; size medium 0, small 8, large 16. Example: code 65 gives
        // proportional, bold, medium.
        return Font.getFont(code & 0x60, code & 0x07, code & 0x18);
    }

    // ---- settings

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The city chosen for clocks 0-4, the map (5) or the weather (6). */
    public int getSelection(int index) {
        return selections[index];
    }

    public void setSelection(int index, int zone) {
        selections[index] = zone;
    }

    /** The stored home city, else def. */
    public int findDefaultIndex(int def) {
        // Once getZoneList has run, selection 0 is no longer negative, so def is used only before
        // that call.
        return selections[0] >= 0 ? selections[0] : def;
    }

    public int getSlotIndex(int slot) {
        SortedVector currencies = CurrencyStore.currencies;
        // Searches lazily. While the slot is unset, the list is scanned from the end for the
        // slot's default code, and the loop stops at the highest match because the slot is then no
        // longer negative. With no list or no match the slot stays -1 and is searched again next
        // call. Example: slot 1 looks for "EUR".
        for (int i = currencies == null ? -1 : currencies.size() - 1; slots[slot] < 0 && i >= 0; i--) {
            if (((CurrencyRecord) currencies.elementAt(i)).getName().equals(DEFAULT_CURRENCIES[slot])) {
                slots[slot] = i;
            }
        }
        return slots[slot];
    }

    public void setSlot(int slot, int index) {
        slots[slot] = index;
    }

    public int getSavedIndex() {
        return savedIndex;
    }

    public void saveIndex(int index) {
        savedIndex = index;
    }

    public String getSavedText() {
        return savedText;
    }

    public void saveText(String text) {
        savedText = text;
    }

    public int getTimeFormat() {
        return options[0];
    }

    public void setTimeFormat(int index) {
        options[0] = index;
    }

    public int getDateFormat() {
        return options[1];
    }

    public void setDateFormat(int index) {
        options[1] = index;
    }

    public void setFahrenheit(boolean enabled) {
        options[2] = enabled ? 1 : 0;
    }

    public int getSeparatorIndex() {
        return options[3];
    }

    public void setSeparatorIndex(int index) {
        options[3] = index;
    }

    public boolean isMetric() {
        // Option 2 holds 0 for Celsius and 1 for Fahrenheit.
        return options[2] == 0;
    }

    /** Point, comma, or the language's own: a point in English, a comma elsewhere. */
    public char getDecimalSeparator() {
        // Option 3 holds 0 for a point and 1 for a comma. The default 2 gives a point only when
        // language index 0 is chosen, otherwise a comma.
        return options[3] == 0 || (options[3] == 2 && LanguageConfig.INSTANCE.languageIndex == 0) ? '.' : ',';
    }

    // ---- time and date

    /** 12-hour formats (1, 3, 4) show the AM/PM suffix. */
    public boolean isSuffixEnabled() {
        // Format 2 is the 24-hour form with a point, so it shows no suffix.
        return options[0] == 1 || options[0] >= 3;
    }

    /** Formats: 0 13:45, 1 1:45, 2 13.45, 3 01:45, 4 1.45; -1 takes the setting. */
    public void appendTime(CharBuffer text, int hours, int minutes, int seconds, boolean withSeconds, int format) {
        if (format < 0) {
            // -1 or any negative value uses the stored time format.
            format = options[0];
        }
        char separator = format == 2 || format == 4 ? '.' : ':';
        if (format == 1 || format >= 3) {
            // Turns 0 and 12 into 12 and 13 into 1. The pad flag is false only for formats 1 and
            // 4, so 13:05 in format 1 becomes "1:05", and in format 3 it becomes "01:05".
            hours = hours % 12 == 0 ? 12 : hours % 12;
        }
        text.appendTwoDigits(hours, format != 1 && format != 4);
        text.appendChar(separator);
        text.appendTwoDigits(minutes, true);
        if (withSeconds) {
            text.appendChar(separator);
            text.appendTwoDigits(seconds, true);
        }
    }

    public static void appendHours(CharBuffer text, int hours) {
        // Takes the 24-hour value, not the converted one: 0 to 11 give AM and 12 to 23 give PM.
        text.appendString(hours < 12 ? "AM" : "PM");
    }

    /** Formats: 0 31.12., 1 12/31, 2 31 Dec, 3 Dec 31, 4 31/12; a year of -1 is left out. */
    public void appendDate(CharBuffer text, int day, int month, int year, boolean unused) {
        // Month is zero-based, so numeric forms add one and named forms index MONTHS directly.
        // Example: day 31, month 11 with format 1 gives "12/31".
        switch (options[1]) {
        case 1:
            text.appendTwoDigits(month + 1, true);
            text.appendChar('/');
            text.appendTwoDigits(day, true);
            break;
        case 2:
            text.appendTwoDigits(day, false);
            text.appendChar(' ');
            text.appendString(getString(MONTHS + month));
            break;
        case 3:
            text.appendString(getString(MONTHS + month));
            text.appendChar(' ');
            text.appendTwoDigits(day, false);
            break;
        case 4:
            text.appendTwoDigits(day, true);
            text.appendChar('/');
            text.appendTwoDigits(month + 1, true);
            break;
        // Covers format 0 and any stored value outside 1 to 4.
        default:
            text.appendTwoDigits(day, true);
            text.appendChar('.');
            text.appendTwoDigits(month + 1, true);
            text.appendChar('.');
        }
        // Any negative year is left out, not only -1.
        if (year >= 0) {
            text.appendChar(' ');
            text.appendPadded(year, 4);
        }
    }

    /** @param dayOfWeek Calendar.DAY_OF_WEEK, 1 (Sunday) to 7 */
    public void appendWeekday(CharBuffer text, int dayOfWeek, boolean unused) {
        // Sunday (1) reads string 161 and Saturday (7) reads 167.
        text.appendString(getString(WEEKDAYS + dayOfWeek - 1));
    }

    /** A Celsius value in the chosen unit. */
    public void appendLabel(int celsius, CharBuffer text) {
        // Multiplies by 18 and divides by 10 for 9/5, adding 5 (or -5) first to round half away
        // from zero. Example: 20 gives 365 / 10 + 32 = 68, and -7 gives -131 / 10 + 32 = 19.
        text.appendString(String.valueOf(isMetric() ? celsius : (celsius * 18 + (celsius < 0 ? -5 : 5)) / 10 + 32));
    }

    // ---- zones

    /** The zones, sorted by name, from /zones.dat. */
    public synchronized SortedVector getZoneList() {
        // Synchronized, so that two callers cannot both read the resource; the first one stores
        // the list.
        if (zones == null) {
            SortedVector list = new SortedVector(300, 10);
            try {
                DataInputStream in = new DataInputStream(AppContext.class.getResourceAsStream("/zones.dat"));
                TimeZoneRule rule;
                // Reading ends when TimeZoneRule.read returns null.
                while ((rule = TimeZoneRule.read(in)) != null) {
                    list.addElement(rule);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            zones = list;
            for (int i = 0; i < selections.length; i++) {
                if (selections[i] < 0) {
                    // A negative findSorted result is clamped to 0, so a default city missing from
                    // the list falls back to the first zone.
                    selections[i] = Math.max(0, list.findSorted(DEFAULT_CITIES[i], TimeZoneRule.NULL_INSTANCE));
                }
            }
        }
        return zones;
    }

    /** Case-insensitive compare of a with b, or with b's first a.length() chars when prefix is set. */
    public static int compareStrings(String a, String b, boolean prefix) {
        // Compares upper-cased chars up to a's length. Examples: ("lon", "London", true) gives 0;
        // ("lon", "London", false) gives -1 because a is shorter; ("Londons", "London", false)
        // gives 1 once b runs out.
        for (int i = 0; i < a.length(); i++) {
            if (i >= b.length()) {
                return 1;
            }
            int difference = Character.toUpperCase(a.charAt(i)) - Character.toUpperCase(b.charAt(i));
            if (difference != 0) {
                return difference;
            }
        }
        return prefix || a.length() == b.length() ? 0 : -1;
    }

    // ---- fields of downloaded lines: a position packs the start in the high word and the end
    // plus one in the low word, so 0L can stand before the first field

    public static long nextField(byte[] data, char separator, long position) {
        // Scans from just after the previous field's separator to the next separator or the end.
        // Example with "A|12|x" and '|': 0L yields start 0, end 1 ("A"); the next call yields
        // start 2, end 4 ("12"), then start 5, end 6 ("x"), then an empty field at 6. Null data
        // acts as empty.
        int length = data == null ? 0 : data.length;
        int start = position == 0L ? 0 : Math.min(fieldEnd(position) + 1, length);
        int end = start;
        while (end < length && data[end] != separator) {
            end++;
        }
        return ((long) start << 32) | (end + 1);
    }

    /** The rest of the line after the given field. */
    public static long remainingField(byte[] data, char separator, long position) {
        // Keeps data.length + 1 in the low word, like nextField. Example: after "A" in "A|12|x"
        // the field is "12|x". Passing 0L gives the whole line, because fieldEnd(0L) is -1.
        int start = Math.min(fieldEnd(position) + 1, data.length);
        return ((long) start << 32) | (data.length + 1);
    }

    public static int fieldStart(long position) {
        return (int) (position >>> 32);
    }

    public static int fieldEnd(long position) {
        // The cast keeps the low word, and subtracting one undoes nextField's plus one.
        return (int) position - 1;
    }

    public static int fieldLength(long position) {
        // The separator itself is not counted, so an empty field has length 0.
        return fieldEnd(position) - fieldStart(position);
    }

    public static byte[] fieldBytes(byte[] data, long position) {
        byte[] field = new byte[fieldLength(position)];
        System.arraycopy(data, fieldStart(position), field, 0, field.length);
        return field;
    }

    /** The index after the separator that ends the field. */
    public static int findSeparator(byte[] data, char separator, long position) {
        // Equals the next field's start; it is clamped to data.length when the field ran to the
        // end.
        return Math.min(fieldEnd(position) + 1, data.length);
    }

    public static byte[] subBytes(byte[] data, int from) {
        // from must lie between 0 and data.length, and at data.length the result is an empty
        // array.
        byte[] rest = new byte[data.length - from];
        System.arraycopy(data, from, rest, 0, rest.length);
        return rest;
    }

    public static int countChar(byte[] data, char c) {
        int count = 0;
        // Null data counts as 0.
        for (int i = 0; data != null && i < data.length; i++) {
            if (data[i] == c) {
                count++;
            }
        }
        return count;
    }

    public static int parseInt(byte[] data, long position) {
        // Decodes with the platform default charset, and Integer.parseInt throws
        // NumberFormatException for an empty field, spaces or non-digits.
        return Integer.parseInt(new String(data, fieldStart(position), fieldLength(position)));
    }

    /** 0 when the bytes are no number. */
    public static byte parseByte(byte[] data) {
        try {
            // Trims first; values outside -128 to 127 also throw and so give 0.
            return Byte.parseByte(new String(data).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int compareBytes(byte[] a, byte[] b, boolean ignoreCase) {
        // Compares the common prefix, then the shorter array sorts first. Example: "ab" against
        // "ABC" with ignoreCase gives -1.
        for (int i = 0; i < a.length && i < b.length; i++) {
            int x = ignoreCase ? Character.toUpperCase((char) a[i]) : a[i];
            int y = ignoreCase ? Character.toUpperCase((char) b[i]) : b[i];
            if (x != y) {
                return x - y;
            }
        }
        return a.length - b.length;
    }

    /** A 2-byte length, then the bytes: what writeUTF writes. */
    public static byte[] readBytes(DataInputStream in) throws IOException {
        // The length is unsigned, up to 65535. The bytes stay encoded, not turned into a String.
        byte[] data = new byte[in.readUnsignedShort()];
        in.readFully(data);
        return data;
    }

    // ---- keys

    /** Multi-tap: each call gives the next letter of keys 2-9, '\0' for other keys. */
    public static char keyToChar(int keyCode, int[] state) {
        // Key codes are compared with the characters '2' to '9', as MIDP numeric keys use those
        // values. Other keys leave the state untouched.
        if (keyCode < '2' || keyCode > '9') {
            return '\0';
        }
        // state is a caller-owned pair: the last key and its press count. A different key restarts
        // at its first letter.
        if (state[0] != keyCode) {
            state[0] = keyCode;
            state[1] = 0;
        }
        String letters = KEY_LETTERS[keyCode - '2'];
        // Wraps around. Example: '7' pressed five times gives P, Q, R, S, then P again, since 4 %
        // 4 is 0.
        return letters.charAt(state[1]++ % letters.length());
    }

    public static void resetKeys(int[] state) {
        // 0 matches no numeric key, so the next press starts at its key's first letter.
        state[0] = 0;
        state[1] = 0;
    }

    // ---- drawing

    /**
     * Puts the text cut to width, followed by marker, into line when it is wider than width (a
     * width of 0 or less does not cut); true when line holds the text to draw.
     */
    public static boolean chooseBuffer(CharBuffer line, CharBuffer text, Font font, int width, char[] marker) {
        // line is cleared and refilled, so it must be a different buffer from text.
        int length = text.getPosition();
        if (width <= 0 || font.charsWidth(text.chars, 0, length) <= width) {
            return false;
        }
        int markerWidth = marker == null ? 0 : font.charsWidth(marker, 0, marker.length);
        // Drops one char at a time from the end until text plus marker fits, and stops at length 0
        // when even the marker alone is too wide.
        while (length > 0 && font.charsWidth(text.chars, 0, length) + markerWidth > width) {
            length--;
        }
        line.clear();
        line.appendChars(text.chars, length);
        line.appendChars(marker, -1);
        return true;
    }

    public static void drawText(Graphics g, CharBuffer line, CharBuffer text, Font font, int width, int x, int y, int anchor, char[] marker) {
        // line is only scratch space; when text fits, it is drawn as is.
        CharBuffer shown = chooseBuffer(line, text, font, width, marker) ? line : text;
        g.setFont(font);
        g.drawChars(shown.chars, 0, shown.getPosition(), x, y, anchor);
    }

    public static void drawText(Graphics g, CharBuffer line, CharBuffer text, Font font, int width, int x, int y, int anchor) {
        drawText(g, line, text, font, width, x, y, anchor, null);
    }

    /** Draws the text wrapped at spaces and line breaks to width, one font height per line. */
    public static void drawLines(Graphics g, CharBuffer line, CharBuffer text, Font font, int width, int x, int y, int anchor) {
        // Each pass grows a line char by char while it fits (width 0 or less always fits) and
        // stops at a line break. If the width stopped it and a space lies after the line start,
        // the line is cut back to that space. Example: "one two" fitting five chars draws "one",
        // then "two".
        char[] chars = text.chars;
        int end = text.getPosition();
        g.setFont(font);
        for (int start = 0; start < end; y += font.getHeight()) {
            int stop = start;
            int lastSpace = -1;
            while (stop < end && chars[stop] != '\n'
                    && (width <= 0 || font.charsWidth(chars, start, stop - start + 1) <= width)) {
                if (chars[stop] == ' ') {
                    lastSpace = stop;
                }
                stop++;
            }
            if (stop < end && chars[stop] != '\n' && lastSpace > start) {
                stop = lastSpace;
            }
            // Every line holds at least one char, so a char wider than width still moves the loop
            // on.
            stop = Math.max(stop, start + 1);
            g.drawChars(chars, start, stop - start, x, y, anchor);
            // The space or break that ended the line is skipped, not drawn at the next line's
            // start.
            start = stop < end && (chars[stop] == ' ' || chars[stop] == '\n') ? stop + 1 : stop;
        }
    }

    /** A box centred on x, y with the text, the status if any, and a bar when max is above 0. */
    public static void drawProgress(Graphics g, int x, int y, int width, Font font, CharBuffer text,
            CharBuffer status, CharBuffer line, int progress, int max) {
        int lineHeight = font.getHeight() + 2;
        boolean hasStatus = status != null && status.getPosition() > 0;
        // Example: with a status and a bar the box is three rows of font height + 2, plus 6
        // pixels.
        int height = lineHeight * (1 + (hasStatus ? 1 : 0) + (max > 0 ? 1 : 0)) + 6;
        int left = x - width / 2;
        // The first row starts 3 pixels below the box's top edge.
        int top = y - height / 2 + 3;
        g.setColor(0xFFFFFF);
        g.fillRect(left, top - 3, width, height);
        g.setColor(0);
        g.drawRect(left, top - 3, width - 1, height - 1);
        drawText(g, line, text, font, width - 8, x, top, Graphics.TOP | Graphics.HCENTER);
        if (hasStatus) {
            top += lineHeight;
            drawText(g, line, status, font, width - 8, x, top, Graphics.TOP | Graphics.HCENTER);
        }
        if (max > 0) {
            top += lineHeight;
            g.drawRect(left + 4, top, width - 9, lineHeight - 4);
            // progress at or above max fills the whole bar. Example: width 100 and progress 1 of 4
            // fill 92 / 4 = 23 pixels.
            g.fillRect(left + 4, top, progress >= max ? width - 8 : (width - 8) * progress / max, lineHeight - 4);
        }
    }

    /** A raised grey panel. */
    public static void drawBackground(Graphics g, int x, int y, int width, int height) {
        g.setColor(0xD6D3CE);
        g.fillRect(x, y, width, height);
        // The lighter top-left and darker bottom-right edges give the raised look.
        drawFrame(g, 0xFFFFFF, 0x848284, x, y, width, height);
    }

    /** Top and left edges in the first colour, bottom and right in the second. */
    public static void drawFrame(Graphics g, int topLeft, int bottomRight, int x, int y, int width, int height) {
        g.setColor(topLeft);
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y, x, y + height - 1);
        g.setColor(bottomRight);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
    }

    /** The map city's offset from GMT, right of its name. */
    public void drawText(Graphics g, int x, int y) {
        SortedVector list = getZoneList();
        // An unset selection shows the last zone, and one beyond the list shows the first. Calling
        // getZoneList here loads the zones on first use.
        int index = selections[5] < 0 ? list.size() - 1 : (selections[5] >= list.size() ? 0 : selections[5]);
        int quarters = ((TimeZoneRule) list.elementAt(index)).offsetQuarters;
        CharBuffer text = new CharBuffer(12);
        // Example: -14 quarters gives "GMT-", 14 / 4 = 3 hours and 14 % 4 * 15 = 30 minutes, so
        // "GMT-3:30".
        text.appendString(quarters < 0 ? "GMT-" : "GMT+");
        quarters = Math.abs(quarters);
        text.appendTwoDigits(quarters / 4, false);
        text.appendChar(':');
        text.appendTwoDigits(quarters % 4 * 15, true);
        g.setColor(0);
        g.setFont(defaultFont);
        g.drawChars(text.chars, 0, text.getPosition(), x, y, Graphics.TOP | Graphics.LEFT);
    }

    // ---- images: /images/<name>.png, null when missing

    public static Image loadImage(String name) {
        try {
            // Any failure, including a missing file, returns null, so callers must check for it.
            return Image.createImage("/images/" + name + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    public static Image loadImage(int id) {
        // The id is written in decimal, so 3 loads /images/3.png.
        return loadImage(String.valueOf(id));
    }

    private Image image(String name) {
        Image image = (Image) images.get(name);
        // Only successful loads are cached, so a missing image is tried again on every call.
        if (image == null && (image = loadImage(name)) != null) {
            images.put(name, image);
        }
        return image;
    }

    public void releaseResources() {
        // Images are reloaded on their next request.
        images.clear();
    }

    public static Image getBackgroundImage() {
        return instance.image("background");
    }

    public Image getLeftIcon() {
        return image("bar");
    }

    public Image getPageIcon(int page) {
        return image("page" + page);
    }

    public int getPageCount() {
        return PAGE_COUNT;
    }

    public Image getImage() {
        return image("arrow");
    }

    public Image getPopupImage() {
        return image("update");
    }

    public Image getPopupSelectedImage() {
        return image("updateSel");
    }

    public void drawLogo(Graphics g, int x, int y) {
        Image logo = image("logo");
        if (logo != null) {
            g.drawImage(logo, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Weather codes 0-7 are their own icon; others show icon 0. */
    public int getIconIndex(int code) {
        // Example: codes 9 and -1 both give icon 0.
        return code >= 0 && code < CONDITION_COUNT ? code : 0;
    }

    public Image getIcon(int index) {
        return image("w" + index);
    }

    public String getLabel(int index) {
        return getString(CONDITIONS + index);
    }

    // ---- resources

    private static byte[] readResource(String path) throws IOException {
        // getResourceAsStream gives null for a missing path, so in.read throws a
        // NullPointerException, which reaches the callers' general handlers.
        InputStream in = AppContext.class.getResourceAsStream(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        // Loops until read reports no more bytes, either -1 or 0.
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** Whitespace-separated decimal numbers; '#' starts a comment that runs to the line's end. */
    private static int[] readInts(String path) {
        try {
            String text = new String(readResource(path));
            // Numbers need a separator between them, so there can be at most one per two chars,
            // plus one. Example: "1 2 3" (5 chars) gets room for 3.
            int[] numbers = new int[text.length() / 2 + 1];
            int count = 0;
            int start = -1;
            boolean comment = false;
            for (int i = 0; i <= text.length(); i++) {
                // Past the end, an assumed line break ends the last number and any comment.
                char c = i == text.length() ? '\n' : text.charAt(i);
                // '#' turns comment mode on, and it stays on until a line break.
                comment = c == '#' || (comment && c != '\n');
                // Comment chars and anything at or below a space end a number. Example: "12#3\n4"
                // yields 12 and 4.
                boolean space = comment || c <= ' ';
                if (space && start >= 0) {
                    // A token such as "x" throws, and then the catch returns the zero table
                    // instead of the numbers read so far.
                    numbers[count++] = Integer.parseInt(text.substring(start, i));
                    start = -1;
                } else if (!space && start < 0) {
                    start = i;
                }
            }
            int[] result = new int[count];
            System.arraycopy(numbers, 0, result, 0, count);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return new int[LAYOUT_SIZE];
        }
    }
}
