/*
 * Downloads an HTTP resource on its own thread and hands the body, one line at a time, to a
 * ResultHandler while reporting progress to a StatusView. run calls openStream, which opens the
 * URL set by setUrl through openConnection and wraps the stream in a LineReader, then readBody,
 * which feeds each line to the sink between startData and endData. A volatile cancel flag, raised
 * from another thread by interrupt or setCancelled, is polled before each step. checkCancelled
 * turns that flag into the shared CANCELED_ERROR, which reaches the sink's handleError like any
 * other failure.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Worker thread that connects to a URL and downloads the result line by line to
 * the provided <code>ResultHandler</code> instance.
 */
public final class HttpDownloadTask extends Thread implements CommandListener {
    /**
     * One shared instance, so a ResultHandler can tell a cancellation from a real failure by
     * comparing references; its stack trace is the one captured when the class was loaded.
     */
    public static final InterruptedIOException CANCELED_ERROR = new InterruptedIOException("IO Canceled");
    /**
     * Last HTTP status seen by openConnection; it stays 0 if the failure came before a response,
     * and it is passed to the sink's handleError.
     */
    private int responseCode = 0;
    /**
     * Volatile because it is written by the caller's thread through interrupt or setCancelled and
     * read by this worker thread.
     */
    private volatile boolean cancelRequested;
    private HttpConnection connection;
    private LineReader reader;
    private ResultHandler sink;
    private StatusView progress;
    private String url;

    public static final int HTTP_OK = 200;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_UNAUTHORIZED = 401;

    /**
     * Static, so it is shared by all tasks: the first SecurityException only sets it and is
     * rethrown, and later ones also show the notice form.
     */
    private static boolean securityWarned = false;
    private Command backCommand;

    /**
     * Constructor.
     * 
     * @param sink
     *        <code>ResultHandler</code> instance thats receives the results.
     * @param progress
     *        <code>StatusView</code> to display progress.
     */
    public HttpDownloadTask(ResultHandler sink, StatusView progress) {
        this.setCancelled(false);
        this.sink = sink;
        this.progress = progress;
    }

    /**
     * Overrides Thread.interrupt so it only raises the cancel flag; the thread itself is not
     * interrupted, and the download stops at its next checkCancelled call.
     */
    public void interrupt() {
        this.setCancelled(true);
    }

    /**
     * Cancels or resume a download.
     * 
     * @param value
     *        true cancel the operation, false to resume it.
     */
    public void setCancelled(boolean value) {
        this.cancelRequested = value;
    }

    /**
     * Checks whether the operation is requested to be cancelled.
     * 
     * @throws InterruptedIOException
     *         thrown if the task is cancelled.
     */
    public void checkCancelled() throws InterruptedIOException {
        // The flag is cleared before throwing, so one cancel request aborts one operation and
        // later checks start unflagged.
        if (this.cancelRequested) {
            this.setCancelled(false);
            throw CANCELED_ERROR;
        }
    }

    /**
     * Assigns an URL from where the data will be downloaded.
     * 
     * @param url
     *        The URL address.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Shows the first progress step (0 of 1) before connecting. openConnection throws for any
     * status other than 200, so the reader is created only over an accepted response.
     */
    protected void openStream() throws Exception {
        InputStream input;
        this.progress.showProgress(AppContext.getString(110), 0, 1);
        this.checkCancelled();
        this.connection = this.openConnection(this.url, Connector.READ);
        input = this.connection.openInputStream();
        this.reader = new LineReader(input, 512);
    }

    protected void readBody() throws Exception {

        byte[] data;
        long size, pos, length;
        int count = 0;
        pos = 0;
        size = connection.getLength();
        this.sink.startData();

        // getLength returns -1 when the server sends no content length; the fallback of 1000 only
        // scales the progress display, so pos can pass size.
        if (size < 0) {
            size = 1000;
        }
        for (;;) {
            // Progress is redrawn only on every fourth pass, at count 0, 4, 8 and so on, since
            // (count & 3) is 0 only for multiples of 4.
            if ((count & 3) == 0) {
                this.progress.showProgress(AppContext.getString(111), (int) pos, (int) size);
            }
            ++count;
            // Checked before each readLine, so a cancel takes effect between lines and not in the
            // middle of one.
            this.checkCancelled();
            // A null line marks the end of the stream; each non-null line adds its byte length to
            // pos before the sink receives it.
            data = this.reader.readLine();
            if (data != null) {
                pos += data.length;
                this.sink.handleData(data);
            }
            if (data == null) {
                break;
            }
        }
        // The final text is shown at the bytes read, then at full size once endData has returned,
        // and the status is then cleared.
        this.progress.showProgress(AppContext.getString(112), (int) pos, (int) size);
        this.sink.endData();
        this.progress.showProgress(AppContext.getString(112), (int) size, (int) size);
        this.progress.clearStatus();
    }

    /**
     * Tries open a URL.
     * 
     * @param url
     *        URL to open
     * @param mode
     *        Connection mode.
     * @return Returns the opened stream connection
     * 
     * @throws IOException
     *         If the operation failed
     */
    public HttpConnection openConnection(String url, int mode) throws Exception {
        // Declared outside the try so the generic catch can close a connection that was opened but
        // then rejected by its status or by a cancel.
        HttpConnection connection = null;
        try {
            this.checkCancelled();
            // The false argument asks Connector.open not to raise timeout exceptions.
            connection = (HttpConnection) Connector.open(url, mode, false);
            connection.setRequestProperty("User-Agent", AppContext.getString(118));
            this.checkCancelled();
            try {
                // If reading the status throws, it is taken as 200 and the connection is returned
                // anyway.
                this.responseCode = connection.getResponseCode();
            } catch (Exception e) {
                this.responseCode = HTTP_OK;
            }
            // Any status other than 200 becomes an IOException: 401 and 404 get their own
            // messages, the 404 one including the URL, and for example 500 gives the generic
            // message ending in (500). The catch below closes the connection.
            if (this.responseCode != HTTP_OK) {
                String msg;
                switch (this.responseCode) {
                    case HTTP_UNAUTHORIZED:
                        msg = "Your subscription has expired, Please contact support at subscriptions@vendor.example to re-new your subscription";
                        break;
                    case HTTP_NOT_FOUND:
                        msg = "Error : HTTP Not Found(404) : " + url;
                        break;
                    default:
                        msg = "Error Opening connection (" + responseCode + ")";
                }
                throw new IOException(msg);
            }
            return connection;
        } catch (SecurityException s) {
            if (!securityWarned) {
                securityWarned = true;
                throw s;
            }
            if (securityWarned) {
                backCommand = new Command(AppContext.getString(36), Command.BACK, 0);
                Form form = new Form("");
                form.append(AppContext.getString(151));
                form.addCommand(backCommand);
                form.setCommandListener(this);
                WorldMate.showScreen(form);
            }
            throw s;
        } catch (Exception failed) {
            if (connection != null) {
                connection.close();
            }
            throw failed;
        }
    }

    /**
     * Listener for the security notice form; its back command returns to the menu list held by
     * MainCanvas.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            WorldMate.showScreen(MainCanvas.menuList);
        }
    }

    /**
     * A SecurityException only removes the cancel command and clears the status. Any other
     * exception, cancellation included, goes to the sink's handleError with the last response
     * code.
     */
    public void run() {
        try {
            this.progress.setStatus(AppContext.getString(110));
            this.openStream();
            this.readBody();

            if (Counter.enabled && WorldMate.options.isFinished()) {
                WorldMate.options.increment();
            }
        } catch (SecurityException se) {
            WorldMate.getGameScreen().removeCancelCommand();
            this.progress.clearStatus();
        } catch (Exception ex) {
            this.sink.handleError(this.responseCode, ex);
            this.progress.clearStatus();
        }

        // Cleanup runs whatever the outcome. When openStream failed before the reader was made,
        // the NullPointerException from close is absorbed by the empty catch.
        try {
            this.reader.close();
            this.reader = null;
        } catch (Exception ex) {
        }
        try {
            // this.connection is set only after openConnection returned, so the cancel command is
            // removed here only once a connection existed.
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
                WorldMate.getGameScreen().removeCancelCommand();
            }
        } catch (Exception ignore) {
        }
    }
}
