/*
 * Drives the whole midlet through the Phone harness, one test per feature. The tests rely on name
 * order, a_ through l_ and then z_, because each one continues from the state the previous test
 * left: the language chosen in a, Jakarta set in c, rates updated in g, options changed in h,
 * German texts loaded in i, and the trial limit reached in l. The helpers step screens with key
 * -4, open the canvas menu and press keys, and the waits poll harness state.
 */
import java.time.DayOfWeek;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** One test a job, through the program as it joins itself, in the order a user meets them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    static MainCanvas canvas() {
        return WorldMate.getGameScreen();
    }

    static BaseScreen screen() {
        return (BaseScreen) Phone.get(canvas(), "screen");
    }

    /** Steps with the left or right key until the screen of the given class is shown. */
    static BaseScreen show(Class<?> type) throws Exception {
        // At most four steps, because key -4 cycles through the four main screens, as test d
        // shows. Each step waits until a new screen is set and the canvas is no longer busy.
        for (int i = 0; i < 4 && !type.isInstance(screen()); i++) {
            BaseScreen old = screen();
            canvas().keyPressed(-4);
            Phone.waitFor(() -> screen() != old && screen() != null && !(Boolean) Phone.get(canvas(), "busy"));
        }
        assertTrue(type.isInstance(screen()));
        return screen();
    }

    static int zone(String name) {
        return AppContext.instance.getZoneList().findSorted(name, TimeZoneRule.NULL_INSTANCE);
    }

    /** Opens the screen's menu with the Menu soft key and chooses the entry. */
    static List menu(int entry) throws InterruptedException {
        // Sends the canvas menu command, waits until the shared menu list is shown, selects the
        // entry and confirms it with the select command.
        canvas().commandAction((Command) Phone.get(canvas(), "menuCommand"), canvas());
        Phone.waitFor(() -> Phone.current() == MainCanvas.menuList);
        MainCanvas.menuList.setSelectedIndex(entry, true);
        canvas().commandAction(canvas().selectCommand, MainCanvas.menuList);
        return MainCanvas.menuList;
    }

    static void press(int... keys) {
        for (int key : keys) {
            canvas().keyPressed(key);
        }
    }

    @Test
    public void a_startUpShowsLanguagesThenSplashThenClocks() throws Exception {
        // The first display is the language list, with five entries.
        List languages = (List) Phone.current();
        assertEquals(5, languages.size());
        // a key on the splash before the game screen is built does nothing
        new WorldMate.LoadingCanvas(WorldMate.instance).keyPressed(-5);
        assertSame(languages, Phone.current());
        // OK on the language list brings up the splash, and a key at stage 1 then shows the
        // clocks.
        WorldMate.instance.commandAction((Command) Phone.get(WorldMate.instance, "okCommand"), languages);
        Phone.waitFor(() -> Phone.current() instanceof WorldMate.LoadingCanvas);
        WorldMate.LoadingCanvas splash = (WorldMate.LoadingCanvas) Phone.current();
        Phone.waitFor(() -> Phone.get(splash, "stage").equals(1));
        splash.keyPressed(-5);
        Phone.waitFor(() -> Phone.current() == canvas());
        Phone.waitFor(() -> screen() instanceof MainMenuScreen);
    }

    @Test
    public void b_clocksTickAndShowEachCitysTime() throws Exception {
        ConverterPanel[] panels = (ConverterPanel[]) Phone.get(show(MainMenuScreen.class), "items");
        // London and New York are the defaults for clocks 0 and 1 from DEFAULT_CITIES.
        assertEquals("London", panels[0].getCurrentRecord().name);
        assertEquals("New York", panels[1].getCurrentRecord().name);
        ZonedDateTime now = ZonedDateTime.now();
        int shift = ZonedDateTime.now(ZoneId.of("America/New_York")).getOffset().getTotalSeconds()
                - now.withZoneSameInstant(ZoneId.of("Europe/London")).getOffset().getTotalSeconds();
        int homeHours = (Integer) Phone.get(panels[0].digitalClock, "hours");
        assertEquals(Math.floorMod(homeHours + shift / 3600, 24), ((Integer) Phone.get(panels[1].digitalClock, "hours")).intValue());
        String time = new String(panels[0].digitalClock.timeText.chars, 0, 8);
        // Passes only once the first eight chars of the time text change, so the clock must tick.
        Phone.waitFor(() -> !time.equals(new String(panels[0].digitalClock.timeText.chars, 0, 8)));
    }

    @Test
    public void c_cityPopupSetsTheClock() throws Exception {
        MainMenuScreen clocks = (MainMenuScreen) show(MainMenuScreen.class);
        menu(0);
        clocks.menuList.setSelectedIndex(1, true);
        clocks.commandAction(canvas().selectCommand, clocks.menuList);
        // '5' is 'J' by multi-tap, so selecting then leaves Jakarta on clock 1 and in selection 1.
        press('5');
        canvas().commandAction(canvas().selectCommand, canvas());
        ConverterPanel[] panels = (ConverterPanel[]) Phone.get(clocks, "items");
        assertEquals("Jakarta", panels[1].getCurrentRecord().name);
        assertEquals(zone("Jakarta"), AppContext.instance.getSelection(1));
    }

    @Test
    public void d_rightStepsThroughTheFourScreens() throws Exception {
        show(MainMenuScreen.class);
        Class<?>[] order = {WeatherScreen.class, SunPosition.class, ConversionScreen.class, MainMenuScreen.class};
        for (Class<?> type : order) {
            BaseScreen old = screen();
            press(-4);
            Phone.waitFor(() -> screen() != old && screen() != null);
            assertTrue(type.isInstance(screen()));
        }
    }

    @Test
    public void e_weatherUpdateFillsAndStoresTheRows() throws Exception {
        WeatherScreen weather = (WeatherScreen) show(WeatherScreen.class);
        // DayOfWeek runs from Monday 1 to Sunday 7, and % 7 + 1 turns it into Sunday 1 to Saturday
        // 7. Example: Monday 1 becomes 2.
        int today = ZonedDateTime.now(ZoneId.of("Europe/London")).getDayOfWeek().getValue() % 7 + 1;
        // One currency line, then a London line with seven day groups starting today.
        Phone.body = "USD,1.0\nLONDON|" + today + "|12|7|3|x|6|1|4|x|7|2|5|x|8|3|3|x|9|4|4|x|10|5|5|x|11|6|3|x\n";
        menu(0);
        RecordCache cache = (RecordCache) Phone.get(weather, "weatherSource");
        Phone.waitFor(() -> cache.getTimestamp() > 0 && Phone.get(weather, "activeTask") == null);
        StatusLine[] rows = (StatusLine[]) Phone.get(weather, "dayCells");
        // The first row must show the first two numbers of today's group, 12 and 7.
        assertEquals(12, Phone.get(rows[0], "firstField"));
        assertEquals(7, Phone.get(rows[0], "secondField"));
        // A fresh cache must load the same London values from storage.
        RecordCache stored = new RecordCache();
        Phone.waitFor(() -> stored.getEntry(zone("London")) != null);
        assertArrayEquals(cache.getEntry(zone("London")).getValues(), stored.getEntry(zone("London")).getValues());
    }

    @Test
    public void f_mapDrawsDayAndNightAndMovesTheCross() throws Exception {
        SunPosition map = (SunPosition) show(SunPosition.class);
        DayNightMap day = (DayNightMap) Phone.get(map, "map");
        // the sun stands over the longitude where it is noon
        ZonedDateTime utc = ZonedDateTime.now(ZoneId.of("UTC"));
        // The sun stands over longitude 0 at 12:00 UTC, 15 degrees per hour. Example: at 18:30 it
        // stands at (12 - 18.5) * 15 = -97.5.
        double sunLongitude = (12 - utc.getHour() - utc.getMinute() / 60.0) * 15;
        // Maps -180 to 180 onto the map's width, and adding width before the modulo keeps the
        // result positive. Example: width 360 and -97.5 give x 82.
        int x = (int) ((sunLongitude + 180) * day.getWidth() / 360 + day.getWidth()) % day.getWidth();
        int nightX = (x + day.getWidth() / 2) % day.getWidth();
        int[] pixel = new int[1];
        Phone.waitFor(() -> {
            ((Image) Phone.get(day, "buffer")).getRGB(pixel, 0, 1, nightX, day.getHeight() / 2, 1, 1);
            // Waits until the point half a map away from the sun reads dark in the red channel,
            // and then checks that the sun's point is bright.
            return (pixel[0] & 0xFF0000) < 0x400000;
        });
        ((Image) Phone.get(day, "buffer")).getRGB(pixel, 0, 1, x, day.getHeight() / 2, 1, 1);
        assertTrue((pixel[0] & 0xFF0000) > 0x800000);
        int city = AppContext.instance.getSelection(5);
        // Key -2 moves the map city to the next zone, and the map's panel shows that zone's name.
        press(-2);
        assertEquals(city + 1, AppContext.instance.getSelection(5));
        ConverterPanel panel = (ConverterPanel) Phone.get(map, "view");
        assertEquals(((TimeZoneRule) AppContext.instance.getZoneList().elementAt(city + 1)).name, panel.getCurrentRecord().name);
    }

    @Test
    public void g_converterConvertsPicksAndUpdatesRates() throws Exception {
        ConversionScreen converter = (ConversionScreen) show(ConversionScreen.class);
        CurrencyRecord[] rows = (CurrencyRecord[]) Phone.get(converter, "entries");
        DecimalInputField[] fields = (DecimalInputField[]) Phone.get(converter, "entryFields");
        assertEquals("USD", rows[0].getName());
        press('1', '0', '0');
        double rate = Double.parseDouble(rows[1].getDataString()) / Double.parseDouble(rows[0].getDataString());
        // The second field must hold 100 times the ratio of the two rows' rates.
        assertEquals(100 * rate, Double.parseDouble(fields[1].getText()), 0.001);

        assertEquals(AppContext.getString(98) + " GBP", menu(1).getString(3));
        // '8' three times gives T, U, V, so selecting puts Vanuatu (VUV) on row 0.
        press('8', '8', '8');
        canvas().commandAction(canvas().selectCommand, canvas());
        assertTrue(rows[0].toString().startsWith("Vanuatu"));
        assertEquals("VUV", rows[0].getName());

        // This time the weather line comes first, and the EUR rate changes to 0.25.
        Phone.body = "LONDON|1|1|1|1|x\nEUR,0.25\n";
        menu(0);
        Phone.waitFor(() -> "0.25".equals(rows[1].getDataString()) && Phone.get(converter, "activeTask") == null);
        CharBuffer today = new CharBuffer(40);
        ZonedDateTime now = ZonedDateTime.now();
        // With a year of -1 the date has no year, so the date line only has to end with it.
        AppContext.instance.appendDate(today, now.getDayOfMonth(), now.getMonthValue() - 1, -1, false);
        LabelItem date = (LabelItem) Phone.get(converter, "dateLine");
        String day = new String(today.chars, 0, today.getPosition());
        Phone.waitFor(() -> new String(date.textBuffer.chars, 0, date.textBuffer.getPosition()).endsWith(day));
    }

    @Test
    public void h_optionsChangeTimeDateTemperatureAndSeparator() throws Exception {
        OptionsMenu menu = new OptionsMenu(canvas());
        menu.show(canvas());
        // Option 1 for each setting: time format 1, date format 1, Fahrenheit, comma.
        int[] choices = {1, 1, 1, 1};
        for (int option = 0; option < choices.length; option++) {
            List main = (List) Phone.get(menu, "mainList");
            main.setSelectedIndex(option, true);
            menu.commandAction((Command) Phone.get(menu, "selectCommand"), main);
            List values = (List) Phone.get(menu, "optionList");
            values.setSelectedIndex(choices[option], true);
            menu.commandAction((Command) Phone.get(menu, "selectCommand"), values);
        }
        CharBuffer text = new CharBuffer(20);
        AppContext.instance.appendTime(text, 13, 5, 0, false, -1);
        AppContext.instance.appendDate(text, 31, 11, -1, false);
        AppContext.instance.appendLabel(20, text);
        // Traced: 13:05 becomes "1:05", 31 December becomes "12/31", and 20 Celsius becomes 68.
        assertEquals("1:0512/3168", new String(text.chars, 0, text.getPosition()));
        assertTrue(AppContext.instance.isSuffixEnabled());
        assertEquals(',', AppContext.instance.getDecimalSeparator());
    }

    @Test
    public void i_languageChangeReloadsTheTexts() throws Exception {
        OptionsMenu menu = new OptionsMenu(canvas());
        menu.show(canvas());
        List main = (List) Phone.get(menu, "mainList");
        // Entry 4 is the language list, and its entry 1 loads the German texts.
        main.setSelectedIndex(4, true);
        menu.commandAction((Command) Phone.get(menu, "selectCommand"), main);
        List languages = (List) Phone.get(menu, "optionList");
        languages.setSelectedIndex(1, true);
        menu.commandAction((Command) Phone.get(menu, "selectCommand"), languages);
        Phone.waitFor(() -> "Beenden".equals(AppContext.getString(37)));
        assertEquals("Beenden", MainCanvas.exitCommand.getLabel());
        // the menu list answers with the new select command
        assertSame(canvas().selectCommand, Phone.get(MainCanvas.menuList, "selCommand"));
        // the converter's rows are positions in the currency list: they keep their currencies and rates
        Phone.waitFor(() -> screen() instanceof ConversionScreen && !(Boolean) Phone.get(canvas(), "busy"));
        CurrencyRecord[] rows = (CurrencyRecord[]) Phone.get(screen(), "entries");
        // VUV from test g stays on row 0 and EUR keeps the 0.25 rate.
        assertEquals("VUV EUR 0.25", rows[0].getName() + " " + rows[1].getName() + " " + rows[1].getDataString());
    }

    @Test
    public void j_helpShowsTheScreensText() throws Exception {
        // Command 2 opens help, whose form must show string 125.
        show(MainMenuScreen.class).handleCommand(2);
        Phone.waitFor(() -> Phone.current() instanceof Form);
        assertEquals(AppContext.getString(125), ((StringItem) ((Form) Phone.current()).get(0)).getText());
    }

    @Test
    public void k_aboutShowsTheVersion() throws Exception {
        WorldMate.showAbout(canvas());
        Phone.waitFor(() -> Phone.current() instanceof Alert);
        assertTrue(((Alert) Phone.current()).getString().startsWith("Weltuhr 1.5\n"));
    }

    @Test
    public void l_trialLimitLocksWeatherAndCurrency() throws Exception {
        // One weather update reaches the trial limit. After that a second update starts no task,
        // the converter's first field is missing, and its command 0 is refused.
        assertFalse(WorldMate.options.isAtLimit());
        WeatherScreen weather = (WeatherScreen) show(WeatherScreen.class);
        weather.handleCommand(0);
        Phone.waitFor(() -> WorldMate.options.isAtLimit() && Phone.get(weather, "activeTask") == null);
        weather.handleCommand(0);
        assertNull(Phone.get(weather, "activeTask"));
        ConversionScreen converter = (ConversionScreen) show(ConversionScreen.class);
        assertNull(((DecimalInputField[]) Phone.get(converter, "entryFields"))[0]);
        assertFalse(converter.handleCommand(0));
    }

    @Test
    public void z_exitSavesTheSettings() throws Exception {
        AppContext.instance.setSelection(2, zone("Sydney"));
        // destroyApp must save the settings, so the record is read back in saveOptions' order.
        WorldMate.instance.destroyApp(true);
        RecordStore store = RecordStore.openRecordStore("settings", false);
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // The mode comes first, then the cities of clocks 0 to 2: London, Jakarta from test c, and
        // Sydney.
        assertEquals(3, in.readInt());
        assertEquals(zone("London"), in.readInt());
        assertEquals(zone("Jakarta"), in.readInt());
        assertEquals(zone("Sydney"), in.readInt());
    }
}
