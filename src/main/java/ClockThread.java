/**
 * ClockThread - Background timer for periodic callbacks
 */
public final class ClockThread implements Runnable {

    /**
     * Bit flags sent to the listener: TICK is set on every event, ERROR marks an exception in the
     * loop, JUMP a time jump, and SECOND, MINUTE, HOUR a new second, minute or hour.
     */
    public static final int FLAG_TICK       = 1;
    public static final int FLAG_ERROR      = 2;
    public static final int FLAG_JUMP       = 4;
    public static final int FLAG_SECOND     = 8;
    public static final int FLAG_MINUTE     = 16;
    public static final int FLAG_HOUR       = 32;

    public static final int SECOND_MILLIS   = 1000;
    public static final int MINUTE_MILLIS   = 60000;
    public static final int HOUR_MILLIS     = 3600000;

    /** Main timer thread; non-null while running */
    private volatile Thread thread = null;
    /** Registered timer-event listener */
    private BaseScreen listener;
    /** Sleep interval (ms) between iterations */
    private int sleepMillis = 200;

    public synchronized void setListener(BaseScreen listener) {
        this.listener = listener;
    }

    public synchronized void clearListener(BaseScreen listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Get the current listener.
     */
    public synchronized BaseScreen getListener() {
        return listener;
    }

    /**
     * Start the thread.
     */
    public synchronized boolean start() {
        boolean started = false;
        if (thread == null) {
            new Thread(this).start();
            started = true;
        }
        return started;
    }

    /**
     * Stop the thread.
     */
    public void stop(boolean wait) {
        // The loop ends by seeing thread no longer equal to itself, not by being interrupted; with
        // wait, this blocks up to one sleep period.
        if (thread != null) {
            Thread t = thread;
            thread = null;
            if (wait) {
                try {
                    t.join();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Main loop.
     */
    public void run() {
        thread = Thread.currentThread();

        long now = System.currentTimeMillis();
        long lastTime = now;
        // Rounds up to the next whole second. Example: now = 12,345 ms gives nextAt = 13,000.
        long nextAt = ((now + SECOND_MILLIS) / SECOND_MILLIS) * SECOND_MILLIS;
        int lastSeconds = (int) (now / SECOND_MILLIS) % 60;
        int lastMinutes = (int) (now / MINUTE_MILLIS) % 60;
        int lastHour = (int) (now / HOUR_MILLIS) % 24;

        while (thread == Thread.currentThread()) {
            now = System.currentTimeMillis();

            // Get current listener
            BaseScreen currentListener = getListener();

            try {
                // One tick per whole second; only the largest change is flagged, so a new hour
                // sets HOUR but not MINUTE.
                if (nextAt <= now) {
                    // Current time is ahead or equal — update and reset
                    lastSeconds = (int) (now / SECOND_MILLIS) % 60;
                    int rawMinutes = (int) (now / MINUTE_MILLIS) % 60;
                    int rawHour = (int) (now / HOUR_MILLIS) % 24;

                    if (currentListener != null) {
                        int flags = FLAG_TICK;

                        // A tick more than 2 s late is reported as a jump (JUMP) rather than a
                        // normal tick.
                        if (now > nextAt + 2000L) {
                            flags |= FLAG_JUMP;
                        } else if (rawHour != lastHour) {
                            flags |= FLAG_HOUR;
                        } else if (rawMinutes != lastMinutes) {
                            flags |= FLAG_MINUTE;
                        } else {
                            flags |= FLAG_SECOND;
                        }

                        currentListener.onEvent(this, now, flags);
                    }

                    lastMinutes = rawMinutes;
                    lastHour = rawHour;
                    nextAt = ((now + SECOND_MILLIS)
                            / SECOND_MILLIS) * SECOND_MILLIS;
                } else if (now + 2000L < nextAt) {
                    // System clock jumped backwards — notify listener
                    lastSeconds = (int) (now / SECOND_MILLIS) % 60;
                    int rawMinutes2 = (int) (now / MINUTE_MILLIS) % 60;
                    int rawHour2 = (int) (now / HOUR_MILLIS) % 24;

                    if (currentListener != null) {
                        currentListener.onEvent(
                                this, now,
                                FLAG_TICK | FLAG_JUMP);
                    }

                    lastMinutes = rawMinutes2;
                    lastHour = rawHour2;
                    nextAt = ((now + SECOND_MILLIS)
                            / SECOND_MILLIS) * SECOND_MILLIS;
                }

                // Wakes five times a second by default, so a tick fires up to 200 ms after the
                // second starts.
                Thread.sleep(sleepMillis);
            } catch (Exception e) {
                // On error notify the listener and keep looping; the next tick is a second away,
                // so the loop sleeps before it.
                nextAt = ((now + SECOND_MILLIS)
                        / SECOND_MILLIS) * SECOND_MILLIS;
                if (currentListener != null) {
                    // Listener errors are caught, so a failing listener gets ERROR|JUMP and the
                    // thread keeps running.
                    currentListener.onEvent(this, now, FLAG_ERROR | FLAG_JUMP);
                }
            }
        }
    }
}
