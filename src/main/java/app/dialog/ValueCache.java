package app.dialog;

import java.util.Hashtable;

/** Values the app keeps for the running process, such as the privacy answer. */
public final class ValueCache {
    public static final Hashtable values = new Hashtable();
}
