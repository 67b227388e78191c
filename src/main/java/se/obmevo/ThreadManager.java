/*
 * Keeps a static registry of live threads keyed by thread id; LThread adds itself when constructed
 * and removes itself when run ends.
 */
package se.obmevo;

import java.util.HashMap;
import java.util.Map;

public class ThreadManager {

    private static Map<Long, Thread> mmapThread;

    public static synchronized void addThread(Thread thr) {
        getThreads().put(thr.getId(), thr);
    }

    /**
     * Returns an empty string for an unregistered id.
     */
    public static synchronized String getThreadName(long thrID) {
        if (getThreads().containsKey(thrID))
            return getThreads().get(thrID).getName();

        return "";
    }

    /**
     * The map is built lazily, and every access shares the class lock.
     */
    private static synchronized Map<Long, Thread> getThreads() {
        if (mmapThread == null)
            mmapThread = new HashMap<Long, Thread>();
        return mmapThread;
    }

    public static synchronized boolean hasThread(long l) {
        return getThreads().containsKey(l);
    }

    public static synchronized void removeThread(Thread thr) {
        getThreads().remove(thr.getId());
    }
}
