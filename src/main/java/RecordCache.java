/*
 * Keeps a table of per-zone records in memory and in a pair of RMS record stores. It loads them on
 * a background thread started at construction and rewrites them after a download. As a
 * ResultHandler, startData maps each zone's key to its slot, handleData fills the matching slot,
 * and endData writes the table to the inactive store before discarding the active one. State moves
 * from new to ready or failed after the load. One ViewModeListener at a time is told the current
 * state when it registers, and is told later load results.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class RecordCache implements ResultHandler, Runnable {
    /* state : initial */
    private static final int STATE_NEW = 0;
    private static final int STATE_FAILED = 1;
    private static final int STATE_READY = 2;
    /**
     * Set only while endData writes; setListener treats it like ready.
     */
    private static final int STATE_SAVING = 3;

    private static final int BUFFER_SIZE = 1024;
    /**
     * A record stops taking entries once it holds more than 920 bytes (1024 - 104), so the last
     * entry added may push it past that.
     */
    private static final int MAX_RECORD_SIZE = BUFFER_SIZE - 104;
    /**
     * Number of slots in entries, and the number of zone rules startData maps.
     */
    private static int ENTRY_COUNT = 257;

    /** Volatile, as is listener: the worker and setListener hold different locks. */
    private volatile int state = STATE_NEW;
    private Integer lock = new Integer(0);
    private long timestamp = 0;
    private volatile ViewModeListener listener;

    /**
     * Maps zone key to slot. It exists only between startData and endData, and each key is removed
     * once its line arrives.
     */
    private Hashtable index = null;
    /**
     * Loop guard for loadRecords; stop clears it.
     */
    boolean running = true;
    Thread worker;
    private RecordTable entries[] = null;
    RecordStorePair store;

    protected RecordCache() {
        entries = new RecordTable[ENTRY_COUNT];
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Maps the key of each of the first ENTRY_COUNT zone rules to its position, so the zone list
     * must hold at least that many rules; a rule sharing a key with an earlier one takes over that
     * key.
     */
    public synchronized int startData() {
        if (this.index == null) {
            this.index = new Hashtable(ENTRY_COUNT);
        }
        SortedVector zones = AppContext.instance.getZoneList();

        for (int i = 0; i < ENTRY_COUNT; ++i) {
            TimeZoneRule r = (TimeZoneRule) zones.elementAt(i);
            String key = new String(r.weatherKey);
            this.index.put(key, new Integer(i));
        }
        return 0;
    }

    /**
     * Runs under this object's lock. The listener hears showLoaded first, then the table is
     * written while the state reads as saving, and the index is dropped until the next startData.
     */
    public synchronized int endData() {
        timestamp = System.currentTimeMillis();
        if (listener != null) {
            listener.showLoaded();
        }
        state = STATE_SAVING;
        writeRecords();
        state = STATE_READY;
        index = null;
        return 0;
    }

    public int handleError(int httpError, Exception cause) {
        // A cancellation, recognised by identity with the shared error, shows nothing; any other
        // failure shows an error alert with the exception's message.
        if (cause != HttpDownloadTask.CANCELED_ERROR) {
            Alert a = new Alert(AppContext.getString(113), cause.getMessage(), null, AlertType.ERROR);
            WorldMate.showScreen(a);
        }
        return 0;
    }

    /**
     * Each line is parsed into a RecordTable whose data bytes form the key. A key not in the index
     * is dropped, and a match removes the key, so a later duplicate line is ignored.
     */
    public int handleData(byte[] data) {
        RecordTable next = new RecordTable(data);
        String key = new String(next.getData());
        Integer value = (Integer) index.get(key);
        if (value != null && value.intValue() != -1) {
            entries[value.intValue()] = next;
            index.remove(key);
        }
        next = null;
        return 0;

    }

    /**
     * Reads every record of the active store; each record begins with the slot of its first entry,
     * and record 0 also carries the saved timestamp. Stops early when running is cleared. On
     * failure the store is closed, the enumeration destroyed and the exception rethrown, which run
     * turns into the failed state.
     */
    protected int loadRecords() throws Exception {
        store = new RecordStorePair("weather0", "weather1");
        RecordStore rms = store.openActiveStore();
        RecordEnumeration en = null;
        try {
            byte[] buffer;
            ByteArrayInputStream bais;
            DataInputStream dis;
            int rcounter = 0;
            int ecounter = 0;
            int next = 0;
            RecordTable e;

            en = rms.enumerateRecords(null, null, false);
            while (en.hasNextElement() && running) {
                buffer = en.nextRecord();
                bais = new ByteArrayInputStream(buffer);
                dis = new DataInputStream(bais);
                /*
                 * first short value is an index in records array
                 */
                next = dis.readShort();
                if (next == 0) {
                    this.timestamp = dis.readLong();
                }
                this.entries[next] = new RecordTable();
                this.entries[next].readFrom(dis);
                ecounter++;
                next++;
                // Entries fill consecutive slots until the record's bytes run out, so a record
                // starting at slot 5 with three entries fills 5, 6 and 7.
                while (bais.available() > 0) {
                    this.entries[next] = new RecordTable();
                    this.entries[next].readFrom(dis);
                    ecounter++;
                    next++;
                }
                dis.close();
                bais.close();
                bais = null;
                buffer = null;
            }
            rms.closeRecordStore();
            en.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
            rms.closeRecordStore();
            if (en != null) {
                en.destroy();
            }
            throw ex;
        }
        return 0;
    }

    /**
     * Writes the full table into a freshly replaced inactive store and discards the active store
     * only after every record has been added; returns 0, or -1 on failure.
     */
    protected synchronized int writeRecords() {
        int count = 0;
        RecordStore rms = null;
        try {
            count = 0;
            rms = store.replaceInactiveStore();
            // Keys still in the index got no line in this download, so their slots get a
            // RecordTable built from the key alone.
            if (!index.isEmpty()) {
                Enumeration e = index.keys();
                String key;
                Integer next;
                int ndx;
                while (e.hasMoreElements()) {
                    key = (String) e.nextElement();
                    next = (Integer) index.get(key);
                    ndx = next.intValue();
                    if (ndx >= 0) {
                        this.entries[ndx] = new RecordTable(key.getBytes(), null);
                    }
                }
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);
            DataOutputStream dos = new DataOutputStream(baos);
            // each record starts with the index of its first entry and holds entries up to MAX_RECORD_SIZE bytes
            for (int i = 0; i < ENTRY_COUNT;) {
                dos.writeShort(i);
                if (i == 0) {
                    dos.writeLong(this.timestamp);
                }
                entries[i].writeTo(dos);
                i++;
                // The size check runs before each further entry, so a record ends with the first
                // entry that takes it past MAX_RECORD_SIZE; slot 0's record also holds the 8-byte
                // timestamp after its 2-byte index.
                while (i < ENTRY_COUNT && baos.size() <= MAX_RECORD_SIZE) {
                    this.entries[i].writeTo(dos);
                    i++;
                }
                // toByteArray copies the bytes, so reset can reuse the same stream for the next
                // record.
                byte[] data = baos.toByteArray();
                rms.addRecord(data, 0, baos.size());
                baos.reset();
            }
            dos.close();
            rms.closeRecordStore();
            store.discardActiveStore();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                rms.closeRecordStore();
            } catch (Exception ignore) {
                ignore = null;
            }
            count = -1;
        }
        return count;
    }

    /**
     * Only one listener at a time: a second call returns false until clearListener runs. A new
     * listener is told the current state at once.
     */
    public synchronized boolean setListener(ViewModeListener l) {
        if (this.listener == null) {
            this.listener = l;
        } else {
            return false;
        }
        switch (this.state) {
            case STATE_NEW:
                listener.showLoading();
                break;
            case STATE_FAILED:
                listener.showLoadFailed();
                break;
            case STATE_READY:
            case STATE_SAVING:
                listener.showLoaded();
                break;
        }
        return true;
    }

    public synchronized void clearListener() {
        this.listener = null;
    }

    public synchronized RecordTable getEntry(int ndx) {
        if (this.entries == null) {
            return null;
        }
        // ndx must lie between 0 and ENTRY_COUNT - 1; a slot not yet filled returns null.
        return this.entries[ndx];
    }

    public void run() {
        // Loads only from the new state, then moves to ready or failed and tells the listener if
        // one is set; the worker then stops itself.
        synchronized (lock) {
            if (state == STATE_NEW) {
                try {
                    loadRecords();
                    state = STATE_READY;
                    if (listener != null) {
                        listener.showLoaded();
                    }
                } catch (Exception ex) {
                    state = STATE_FAILED;
                    if (listener != null) {
                        listener.showLoadFailed();
                    }
                } finally {
                }
            }
        }
        stop();
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Clears running so loadRecords stops before its next record. Called from the worker itself,
     * it only drops the reference; from another thread, it waits in join for the worker to end.
     */
    public void stop() {
        synchronized (this) {
            this.running = false;
        }
        try {
            if (this.worker != null) {
                if (this.worker == Thread.currentThread()) {
                    this.worker = null;
                } else {
                    Thread tmp = this.worker;
                    this.worker = null;
                    tmp.join();
                    tmp = null;
                }
            }
        } catch (Exception ignore) {
        }
    }

}
