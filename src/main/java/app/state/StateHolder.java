package app.state;

import java.util.concurrent.Future;

/** The download that runs in the overlay, if any. */
public final class StateHolder {
    public static Future<?> running;

    /** Stops the running download and forgets it. */
    public static void clear() {
        if (running != null) {
            running.cancel(true);
            running = null;
        }
    }
}
