/*
 * Loads the currency list from a bundled resource chosen by the current language suffix, then a
 * background worker overlays saved per-currency data from a pair of record stores and reports the
 * outcome to at most one attached listener. As a download handler it takes entries in order:
 * startData builds a code-to-position table, handleData patches the matching records one entry at
 * a time, and endData stamps the time and writes everything back. The state and listener fields
 * are shared between the worker thread, which holds lock, and UI calls, which hold the instance
 * monitor.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class CurrencyStore implements ResultHandler, Runnable
{
    /**
     * Used both as the initial list capacity and as the exact number of entries that startData
     * indexes and writeRecords saves, so the list must hold at least this many records.
     */
    private static int currencyCount = 152;
    /**
     * STATE_IDLE lasts until the worker finishes; run sets FAILED or READY, and LOADING is set
     * only while endData writes to storage.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FAILED = 1;
    private static final int STATE_READY = 2;
    private static final int STATE_LOADING = 3;
    private static final int BUFFER_SIZE = 1024;

    /**
     * writeRecords keeps adding entries to one record while the buffer is at most this size, so a
     * record can grow past 920 bytes by the size of its last entry.
     */
    private static final int MAX_RECORD_SIZE = 920;


    /** Volatile, as is listener: the worker and attachListener hold different locks. */
    private volatile int state = STATE_IDLE;

    public static SortedVector currencies = null;
    Hashtable indexByCode = null;

    RecordStorePair storage;

    /**
     * Monitor used only by run, separate from the instance monitor, so attachListener and the
     * other synchronized methods are not blocked while records load.
     */
    private Integer lock = new Integer(0);

    private long lastUpdated = 0;

    volatile ViewModeListener listener;

    /**
     * Cleared by stopWorker; the loading loops in loadFromResource and readRecords check it to cut
     * a load short.
     */
    boolean running = true;

    Thread worker;
    
    
    public CurrencyStore() 
    {
        // preload currencies from the resource file
        getCurrencies();
        
        // getCurrencies has already filled the list, which readRecords indexes into, before the
        // worker starts.
        worker = new Thread(this);
        
        worker.start();
    }
    
    /**
     * The resource is reloaded only while LanguageConfig.INSTANCE.currenciesStale is set, and the
     * flag is then cleared, so later calls return the cached list.
     */
    public synchronized SortedVector getCurrencies()
    {
    	if (LanguageConfig.INSTANCE.currenciesStale) {
    	  currencies = null;
    	  StringBuffer sb = new StringBuffer("/Currency");
          sb.append(LanguageConfig.INSTANCE.getLanguageSuffix());
          sb.append(".data");           
		  loadFromResource(sb.toString());
		  LanguageConfig.INSTANCE.currenciesStale = false;
    	}
        return currencies;
    }
    
    public synchronized void touch()
    {
    }
    
    private synchronized void loadFromResource(String resource)
    {
        CurrencyRecord item;

        DataInputStream dataStream = null;
        ByteArrayInputStream byteStream = null;
        InputStream source = null;
        
        int dataSize;
        byte[] buffer = new byte[6000];

        try 
        {
            // create the collection on first load
            if (currencies == null)
            {
                // Growth step of 5 lets the list expand if the resource holds more than
                // currencyCount entries.
                currencies = new SortedVector(currencyCount, 5);
            }

            // open source stream to read data from
            source = getClass().getResourceAsStream(resource);
            
            // read source bytes
            if (source != null) 
            {
                // Reads until the end of the resource or 6000 bytes, so anything past that point in
                // the resource is never parsed.
                dataSize = 0;
                int count;
                // The loop also stops when read returns 0 or -1, so a short resource yields only
                // the bytes actually read.
                while (dataSize < buffer.length
                        && (count = source.read(buffer, dataSize, buffer.length - dataSize)) > 0)
                {
                    dataSize += count;
                }
                
                // Only the dataSize bytes that were filled are parsed, not the whole 6000-byte
                // array.
                byteStream = new ByteArrayInputStream(buffer, 0, dataSize);
                dataStream = new DataInputStream(byteStream);
    
                // skip the leading header value
                dataStream.readInt();
                    
                // read records
                while (this.running && ((item = CurrencyRecord.read(dataStream)) != null)) 
                {
                    currencies.addElement(item);
                }
            }
        }
        catch (Exception e)
        {
            // Any parse or read failure drops the whole list, so getCurrencies returns null; the
            // stale flag is still cleared afterwards because this method does not rethrow.
            currencies = null;
        }
        finally 
        {
            if (dataStream != null)
            {
                try { dataStream.close(); } catch (Exception e) { } finally { dataStream = null; } 
            }
            if (source != null)
            {
                try { source.close(); } catch (Exception e) { } finally { source = null; }
            }
            if (byteStream != null)
            {
                try { byteStream.close(); } catch (Exception e) { } finally { byteStream = null; }
            }
        }
    }
    
    
    /**
     * Loads only from STATE_IDLE, so a second run does nothing; stopWorker is then called from the
     * worker itself, which only drops the thread reference.
     */
    public void run()
    {
        synchronized(lock) 
        {
            if (state == STATE_IDLE) 
            {
		        try
		        {
		            readRecords();    
		            state = STATE_READY;
		            if (listener != null) 
		            {
		                listener.showLoaded();
		            }
		        }
		        catch (Exception e1) 
		        {
		            state = STATE_FAILED;
		            if (listener != null) 
		            {
		                listener.showLoadFailed();
		            }
		        }
            }
        }
        
        stopWorker();
    }
    
    
    public long getLastUpdated() 
    {
        return lastUpdated;
    }
    
    /**
     * Maps each record name to its list position so handleData can find a downloaded entry by
     * code; this must run before any handleData call.
     */
    public int startData()
    {
        // build index table by code
        CurrencyRecord item;

        indexByCode = new Hashtable(currencyCount);
        
        for (int i = 0; i < currencyCount; i++)
        {
            item = (CurrencyRecord)currencies.elementAt(i);
            String code = item.getName();
            
            indexByCode.put(code, new Integer(i));
        }
        
        // at this point the index is ready to accept downloaded data
        return 0;
    }
    
    /**
     * The listener is told of success before the write, and state returns to READY even if
     * writeRecords returns -1; the index is dropped, so startData must run again before further
     * handleData calls.
     */
    public synchronized int endData() 
    {
        // update last success download time marker
        lastUpdated = System.currentTimeMillis();
        
        if (listener != null) 
        {
            listener.showLoaded();
        }
        state = STATE_LOADING;
        
        writeRecords();
        state = STATE_READY;
            
        // dereference helper table, currency list is ready at this point
        indexByCode = null;
        
        // success
        return 0;
    }
    
    public int handleError(int errorPhase, Exception e)
    {
        // Compared by identity, so only the exact cancel sentinel suppresses the alert.
        if (e != HttpDownloadTask.CANCELED_ERROR)
        {
            Alert alert = new Alert(AppContext.getString(113), e.getMessage(), null, AlertType.ERROR);
            WorldMate.showScreen(alert);
        }
        
        return 0;
    }
    
    /**
     * The first comma-separated field is the code; the bytes located after the separator become
     * the record data, e.g. a line starting "USD," patches the record indexed under "USD".
     */
    public int handleData(byte[] rawData)
    {
        Integer currencyIndex;
        
        // locate the key field of the downloaded entry
        long field = AppContext.nextField(rawData, ',', 0L);
        String key = new String(rawData, AppContext.fieldStart(field), AppContext.fieldLength(field));
        
        // strip off the key prefix from entry data
        byte[] data = AppContext.subBytes(rawData, AppContext.findSeparator(rawData, ',', field));
        
        // search entry by currency code
        currencyIndex = (Integer)indexByCode.get(key);
        if (currencyIndex != null) 
        {
            int index = currencyIndex.intValue();
            
            // The key is removed after its first use, so a repeated entry for the same code in one
            // download is ignored.
            if (index != -1)
            {
                // update raw data for the currency
                ((CurrencyRecord)currencies.elementAt(index)).setData(data);
                
                // remove entry from the index
                indexByCode.remove(key);
            }
        }
        
        return 0;
    }

    
    /**
     * Each stored record starts with a short list index; the record at index 0 also carries the
     * last-update time as a long, and then byte blocks follow for consecutive currencies until the
     * record is exhausted.
     */
    protected int readRecords() throws Exception
    {
        if (this.storage == null) 
        {
            this.storage = new RecordStorePair("currency0", "currency1");
        }
        
        // open the data store for reading
        RecordStore store = storage.openActiveStore();

        RecordEnumeration userEntries = null;
        
        try
        {
            ByteArrayInputStream byteStream;
            DataInputStream dataStream;
    
            int size = 0;
    
            int recordCount = 0; 
            
            int index;

            byte[] buffer;
            
            userEntries = store.enumerateRecords(null, null, false);
            while (userEntries.hasNextElement() && this.running)
            {
                buffer = userEntries.nextRecord();
                byteStream = new ByteArrayInputStream(buffer);
                dataStream = new DataInputStream(byteStream);

                // An index of 0 marks the record that begins with the saved timestamp, matching
                // the layout writeRecords produces.
                index = dataStream.readShort();
                if (index == 0) 
                {
                    this.lastUpdated = dataStream.readLong();
                }
                
                ((CurrencyRecord)currencies.elementAt(index)).setData(AppContext.readBytes(dataStream));
                recordCount++;
                
                index++;
                while (byteStream.available() > 0) 
                {
                    ((CurrencyRecord)currencies.elementAt(index)).setData(AppContext.readBytes(dataStream));
                
                    recordCount++;
                    index++;
                }
                
                dataStream.close();
                dataStream = null;
                
                byteStream.close();
                byteStream = null;
            }
            
            store.closeRecordStore();
            userEntries.destroy();
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            
            // The store is closed and the enumeration released before the exception is rethrown,
            // so run sees the failure and reports STATE_FAILED.
            store.closeRecordStore();
            if (userEntries != null)
            {
                userEntries.destroy();
            }
            
            throw e;
        }
        
        return 0;
    }
    
    
    /**
     * Writes the full list into a fresh inactive store and discards the active one only after
     * every record has been added, so a failure leaves the previous data in place and returns -1.
     */
    public int writeRecords()
    {
        int index = 0;
        int count = 0;
        
        RecordStore store = null;
        
        try 
        {
            // open the store to write the current data into
            store = storage.replaceInactiveStore();
            
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream(BUFFER_SIZE);
            DataOutputStream dataStream = new DataOutputStream(byteStream);
            
            while (count < currencyCount)
            {
                // Each record begins with the index of its first entry, e.g. if entries 0 to 40
                // fill the first record, the next record starts with 41.
                dataStream.writeShort(index);

                if (index == 0)
                {
                    dataStream.writeLong(this.lastUpdated);
                }
                dataStream.writeUTF(((CurrencyRecord)currencies.elementAt(index)).getDataString());
                
                count++;
                index++;
                
                // The size check runs before each entry is added, so at least one entry per record
                // is always written.
                while ((index < currencyCount) && (byteStream.size() <= MAX_RECORD_SIZE)) 
                {
                    
                    dataStream.writeUTF(((CurrencyRecord)currencies.elementAt(index)).getDataString());
                
                    count++;
                    index++;
                }

                store.addRecord(byteStream.toByteArray(), 0, byteStream.size());
                byteStream.reset();
            }
            
            dataStream.close();

            store.closeRecordStore();
            storage.discardActiveStore();
        }
        catch (Exception e) 
        {
            e.printStackTrace();
            
            try { store.closeRecordStore(); } catch (Exception ignore) { }
            
            return -1;
        }
        
        return 0;
    }
    
    
    /**
     * running is set under the instance monitor; when called on the worker itself it skips join,
     * which would otherwise wait on its own thread forever.
     */
    public void stopWorker()
    {
        synchronized (this) 
        {
            running = false;
        }
        try
        {
            if (worker != null)
            {
                if (worker == Thread.currentThread())
                {
                    worker = null;
                }
                else
                {
                    Thread temp = worker;
                    worker = null;
                    temp.join();
                    temp = null;
                }
            }
        }
        catch (Exception ignore)
        {
        }
    }
    
    /**
     * A newly attached listener at once receives the current state; READY and LOADING both show as
     * loaded, and false is returned if a listener is already attached.
     */
    public synchronized boolean attachListener(ViewModeListener listener)
    {
        // can not attach listener if controller have one already
        if (this.listener == null)
        {
            this.listener = listener;
            switch (this.state) 
            {
            case STATE_IDLE:
                this.listener.showLoading();
                break;
            case STATE_FAILED:
                this.listener.showLoadFailed();
                break;
            case STATE_READY:
            case STATE_LOADING:
                this.listener.showLoaded();
            default:
                break;
            }
            
            return true;
        }
        
        return false;
    }
    
    public synchronized void detachListener()
    {
        this.listener = null;
    }
}
