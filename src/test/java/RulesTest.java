/*
 * Unit tests of record parsing and packing, decimal arithmetic, daylight saving, sorted search and
 * keypad letter entry. The zone tests rely on AppContext.instance already holding a zone list.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the jobs rest on: parsing and packing, decimals, daylight saving, search and keys. */
public class RulesTest {

    @Test
    public void forecastLinesParseAndPackAndRateLinesAreNone() throws Exception {
        // Kind is 3, then groups of four follow: "12|-5|2|x" gives 12, -5 and code 2; "*|4|1|x"
        // stores -200 for the star; "ab|2|3|x" gives an entry that is not parsed.
        RecordTable table = new RecordTable("KEY|3|12|-5|2|x|*|4|1|x|ab|2|3|x".getBytes());
        assertEquals("KEY", new String(table.getData()));
        assertTrue(table.isValid());
        assertEquals(3, table.getKind());
        int[] values = table.getValues();
        assertEquals(3, values.length);
        assertEquals(12, RecordTable.firstField(values[0]));
        assertEquals(-5, RecordTable.secondField(values[0]));
        assertEquals(2, table.getCodes()[0]);
        assertEquals(-200, RecordTable.firstField(values[1]));
        assertEquals(4, RecordTable.secondField(values[1]));
        assertFalse(RecordTable.isParsed(values[2]));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        table.writeTo(new DataOutputStream(bytes));
        RecordTable copy = new RecordTable();
        copy.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertArrayEquals(values, copy.getValues());
        assertEquals(3, copy.getKind());

        // a table of 30 entries is read back without losing the one stored after it
        bytes.reset();
        // Thirty repeats of "|20|10|1|x" make 30 entries, and the second table is written right
        // after them. It reads back intact only if readFrom consumes exactly the first table's
        // bytes.
        new RecordTable(("LONG|2" + "|20|10|1|x".repeat(30)).getBytes()).writeTo(new DataOutputStream(bytes));
        table.writeTo(new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        copy.readFrom(in);
        assertEquals(2, copy.getKind());
        copy.readFrom(in);
        assertArrayEquals(values, copy.getValues());

        // a rate line is no forecast
        assertFalse(new RecordTable("EUR,0.92".getBytes()).isValid());
    }

    @Test
    public void decimalsParseMultiplyDivideAndRound() {
        FixedDecimal product = new FixedDecimal();
        // multiply writes into product and uses the last two decimals as scratch, so 12.5 × 2
        // gives 25.
        FixedDecimal.parse("12.5".getBytes()).multiply(FixedDecimal.parse("2".getBytes()), product, new FixedDecimal(), new FixedDecimal());
        assertEquals(25, product.toLong());
        FixedDecimal third = new FixedDecimal();
        FixedDecimal.parse("1".getBytes()).divide(FixedDecimal.parse("3".getBytes()), third);
        third.roundTo(3);
        assertEquals("0.333", third.toString());
        // Parsing stops at the first character that is not part of the number.
        assertEquals("1.5", FixedDecimal.parse("1.5x9".getBytes()).toString());
        // scaling a large value down to fit the product leaves the value itself whole
        FixedDecimal large = FixedDecimal.parse("123456789012".getBytes());
        large.multiply(FixedDecimal.parse("987654321".getBytes()), product, new FixedDecimal(), new FixedDecimal());
        assertEquals("123456789012", large.toString());
    }

    @Test
    public void daylightSavingFollowsEachZonesRules() {
        CustomTimeZone home = new CustomTimeZone();
        // The home zone is copied by value and restored in finally, so a failed assertion does not
        // leave later tests on UTC.
        home.copyFrom(CustomTimeZone.getHome());
        CustomTimeZone.setHome(new CustomTimeZone(0, "UTC"));
        try {
            // northern, southern, none: hours ahead of UTC in January and in July
            assertOffsets("London", 0, 1);
            assertOffsets("Sydney", 11, 10);
            assertOffsets("Tokyo", 9, 9);
            // the host's Calendar asks the zone itself whether daylight saving is on
            Calendar calendar = Calendar.getInstance(zone("London"));
            // Year 126 counts from 1900 and month 6 is July, so this is noon UTC on 1 July 2026.
            // London is one hour ahead, which gives 13.
            calendar.setTime(new Date(Date.UTC(126, 6, 1, 12, 0, 0)));
            assertEquals(13, calendar.get(Calendar.HOUR_OF_DAY));
            // a zone copied from one whose rules count back from the month's end (last Sunday of
            // March to last Sunday of October) keeps them
            CustomTimeZone lastSunday = new CustomTimeZone(0, "EU", 2, -31, -1, 3600000, 9, -31, -1, 3600000, 3600000);
            CustomTimeZone copy = new CustomTimeZone();
            copy.copyFrom(lastSunday);
            // 29 March 2026 is the last Sunday of March, so saving is on at noon (43200000 ms).
            assertEquals(3600000, copy.getOffset(1, 2026, Calendar.MARCH, 29, Calendar.SUNDAY, 43200000));
            assertEquals(0, copy.getOffset(1, 2026, Calendar.MARCH, 28, Calendar.SATURDAY, 43200000));
        } finally {
            CustomTimeZone.setHome(home);
        }
    }

    static CustomTimeZone zone(String name) {
        SortedVector zones = AppContext.instance.getZoneList();
        // A name not in the list gives a negative index, and elementAt then fails.
        return ((TimeZoneRule) zones.elementAt(zones.findSorted(name, TimeZoneRule.NULL_INSTANCE))).applyTo(null);
    }

    static void assertOffsets(String city, int january, int july) {
        TimeZone zone = zone(city);
        // Era 1 is AD, and 15 January and 15 July 2026 fall on the weekdays given.
        assertEquals(city, january * 3600000, zone.getOffset(1, 2026, Calendar.JANUARY, 15, Calendar.THURSDAY, 43200000));
        assertEquals(city, july * 3600000, zone.getOffset(1, 2026, Calendar.JULY, 15, Calendar.WEDNESDAY, 43200000));
    }

    @Test
    public void letterSearchFindsTheFirstNameWithThatLetter() {
        SortedVector zones = AppContext.instance.getZoneList();
        assertTrue(zones.size() >= 257);
        // A lowercase single letter still lands on the first name starting with L.
        int first = zones.findSorted("l", TimeZoneRule.NULL_INSTANCE);
        assertTrue(zones.elementAt(first).toString().startsWith("L"));
        // The entry before it doesn't start with L, which proves this is the first one.
        assertFalse(zones.elementAt(first - 1).toString().startsWith("L"));
        assertTrue(zones.findSorted("X", TimeZoneRule.NULL_INSTANCE) < 0);
        // With true, a prefix that differs only in case compares equal.
        assertTrue(AppContext.compareStrings("lon", "London", true) == 0);
        // 'p' sorts after 'o', so "Lp" comes after every L name starting "Lo".
        assertTrue(AppContext.compareStrings("Lp", "London", true) > 0);
    }

    @Test
    public void keysCycleThroughTheirLetters() {
        int[] state = new int[2];
        StringBuilder letters = new StringBuilder();
        // Five presses of 7 run P, Q, R, S and wrap back to P.
        for (int i = 0; i < 5; i++) {
            letters.append(AppContext.keyToChar('7', state));
        }
        // A different key starts again at its first letter.
        letters.append(AppContext.keyToChar('2', state));
        AppContext.resetKeys(state);
        // After resetKeys, pressing 2 again gives A rather than B.
        letters.append(AppContext.keyToChar('2', state));
        assertEquals("PQRSPAA", letters.toString());
        // The 1 key has no letters, so keyToChar returns '\0'.
        assertEquals('\0', AppContext.keyToChar('1', state));
    }
}
