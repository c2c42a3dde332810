/*
 * Checks the data stores and the downloader with the Phone harness, which is started once before
 * all tests. Two tests feed a currency store or a record cache lines the way a download would,
 * then build a second instance and compare what it loads from storage. The third test runs
 * HttpDownloadTask against the harness's body and status and checks what reaches the handler. Each
 * new store is used only after its worker field reads null.
 */
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Stored rates and forecasts come back from the record store; downloads report their failures. */
public class DataTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * Position of the code in the shared currency list, or -1 when it is absent.
     */
    static int currency(String code) {
        for (int i = 0; i < CurrencyStore.currencies.size(); i++) {
            if (((CurrencyRecord) CurrencyStore.currencies.elementAt(i)).getName().equals(code)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void ratesComeBackFromTheRecordStore() throws Exception {
        CurrencyStore store = new CurrencyStore();
        Phone.waitFor(() -> Phone.get(store, "worker") == null);
        store.startData();
        // A currency line and a London weather line are fed through the same start, handle and end
        // sequence.
        store.handleData("EUR,0.5".getBytes());
        store.handleData("LONDON|1|2|3|4|x".getBytes());
        store.endData();
        CurrencyRecord euro = (CurrencyRecord) CurrencyStore.currencies.elementAt(currency("EUR"));
        // The rate on the record is changed to 9 after the update, and once a second store has
        // loaded, that same record must read 0.5 again.
        euro.setData("9".getBytes());
        CurrencyStore again = new CurrencyStore();
        Phone.waitFor(() -> Phone.get(again, "worker") == null);
        assertEquals("0.5", euro.getDataString());
        assertEquals(store.getLastUpdated(), again.getLastUpdated());
    }

    @Test
    public void anUpdateThatLeavesCitiesOutIsStoredWhole() throws Exception {
        RecordCache cache = new RecordCache();
        Phone.waitFor(() -> Phone.get(cache, "worker") == null);
        cache.startData();
        cache.handleData("EUR,0.5".getBytes());
        // Gives two day groups for London only. After the reload London's values match, and the
        // zone after it has no valid entry.
        cache.handleData("LONDON|2|12|7|3|x|6|1|4|x".getBytes());
        cache.endData();
        RecordCache again = new RecordCache();
        Phone.waitFor(() -> Phone.get(again, "worker") == null);
        int london = AppContext.instance.getZoneList().findSorted("London", TimeZoneRule.NULL_INSTANCE);
        assertArrayEquals(cache.getEntry(london).getValues(), again.getEntry(london).getValues());
        assertFalse(again.getEntry(london + 1).isValid());
        assertEquals(cache.getTimestamp(), again.getTimestamp());
    }

    /** Collects what a download hands on. */
    static class Sink implements ResultHandler, StatusView {
        final Vector lines = new Vector();
        Exception error;

        public int endData() {
            return 0;
        }

        /**
         * Keeps each line in arrival order as text, so the whole download can be compared as one
         * list string.
         */
        public int handleData(byte[] line) {
            lines.addElement(new String(line));
            return 0;
        }

        /**
         * Only the last error is kept.
         */
        public int handleError(int code, Exception e) {
            error = e;
            return 0;
        }

        public int startData() {
            return 0;
        }

        public void setStatus(String text) {
        }

        public void showProgress(String text, int value, int max) {
        }

        public void clearStatus() {
        }
    }

    /**
     * Sets the harness status for this download and restores 200 in finally, so later downloads
     * see success. With cancel the task is interrupted before it starts. join waits at most 10
     * seconds.
     */
    static Sink download(String url, int status, boolean cancel) throws Exception {
        Sink sink = new Sink();
        HttpDownloadTask task = new HttpDownloadTask(sink, sink);
        task.setUrl(url);
        Phone.status = status;
        try {
            if (cancel) {
                task.interrupt();
            }
            task.start();
            task.join(10000);
        } finally {
            Phone.status = 200;
        }
        return sink;
    }

    @Test
    public void downloadsHandOnLinesOrReportWhatWentWrong() throws Exception {
        // a line longer than the reader's chunk, and a last line without a line break
        String longLine = "LONG" + "|20|10|1|x".repeat(14);
        Phone.body = "A|1\n" + longLine + "\nB,2";
        Sink ok = download(Phone.url, 200, false);
        assertNull(ok.error);
        assertEquals("[A|1, " + longLine + ", B,2]", ok.lines.toString());
        // A 404 reply must name its code, and a 401 reply must mention the subscription.
        assertTrue(download(Phone.url, 404, false).error.getMessage().contains("404"));
        assertTrue(download(Phone.url, 401, false).error.getMessage().contains("subscription"));
        // Nothing answers on port 1 of the local host, so the connection fails.
        assertNotNull(download("http://127.0.0.1:1/data", 200, false).error);
        // A canceled task reports the shared CANCELED_ERROR object itself.
        assertSame(HttpDownloadTask.CANCELED_ERROR, download(Phone.url, 200, true).error);
    }
}
