package se.obmevo;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import se.obmevo.core.LUtil;
import se.obmevo.www.HttpRequestThreadGroup;

/**
 * Default thread class for Obmevo, take note of {@link sleepAndCheck} method.
 */
public abstract class LThread extends Thread {

    /**
     * Compared in check() with the holder's current id; a mismatch means this thread has been
     * superseded.
     */
    private int miThreadID;

    private ThreadIDHolder mmgrID;

    private String mstrThreadClass;

    private List<Runnable> mlstClosingHook;

    /**
     * Kept in addition to the platform flag so isInterrupted() stays true after the platform flag
     * is cleared, for example when sleep throws.
     */
    private boolean mfInterrupted;

    /**
     * Initialize a Obmevo thread
     * 
     * @param strName
     */
    public LThread(String strName) {
        this(0, null, null, strName);
    }

    /**
     * Initialize a Obmevo thread with thread group
     * 
     * @param thrgrp
     * @param strName
     */
    public LThread(ThreadGroup thrgrp, String strName) {
        this(0, null, null, strName, thrgrp);
    }

    /**
     * Initialize a Obmevo thread with id and class of thread
     * 
     * @param iThreadID
     * @param manager  identifer manager for thread  
     * @param strThreadClass  class of thread
     */
    public LThread(int iThreadID, ThreadIDHolder manager, String strThreadClass) {
        this(iThreadID, manager, strThreadClass, "");
    }

    /**
     * Initialize a Obmevo thread with id and name
     * 
     * @param iThreadID
     * @param manager
     * @param strThreadClass
     * @param strName
     */
    public LThread(int iThreadID, ThreadIDHolder manager, String strThreadClass, String strName) {
        this(iThreadID, manager, strThreadClass, strName, LUtil.getMainThreadGroup());
    }

    /**
     * Initialize a Obmevo thread with thread group
     * 
     * @param iThreadID
     * @param manager
     * @param strThreadClass
     * @param strName
     * @param thrgrp
     */
    public LThread(int iThreadID, ThreadIDHolder manager, String strThreadClass, String strName,
                   ThreadGroup thrgrp) {
        // The name always gets the LUtil prefix, so an empty name gives just the prefix.
        super(thrgrp, LUtil.getThreadNamePrevix() + strName);
        // Daemon, so these threads never keep the JVM alive.
        setDaemon(true);

        miThreadID = iThreadID;
        mstrThreadClass = strThreadClass;

        mmgrID = manager;

        // Registered on construction rather than on start; run() removes the thread again.
        ThreadManager.addThread(this);

        // Request groups track their sub threads; run() undoes this in its finally block.
        if (getThreadGroup() != null && getThreadGroup() instanceof HttpRequestThreadGroup)
            ((HttpRequestThreadGroup)getThreadGroup()).addSubThread(this);
    }

    /**
     * Add a closing hook for this thread, called on {@link #run}
     * 
     * @param runner
     */
    public void addClosingHook(Runnable runner) {
        if (runner != null)
            getClosingHooks().add(runner);
    }

    /**
     * Throw if the thread was interrupted or its id no longer matches the current one
     * 
     * @throws InterruptedException
     */
    protected void check() throws InterruptedException {
        if (isInterrupted())
            throw new InterruptedException();

        // With no holder the two ids are always equal, so only an interrupt stops the thread. With
        // a holder, a new current id for this thread class retires it.
        if (getCurrentThreadID() != getLocalThreadID()) {
            // Set so isInterrupted() also reports the retirement.
            mfInterrupted = true;
            throw new InterruptedException();
        }
    }

    private List<Runnable> getClosingHooks() {
        if (mlstClosingHook == null)
            mlstClosingHook = new ArrayList<>();

        return mlstClosingHook;
    }

    /**
     * Get current thread id from the id holder, or the local id if there is no holder
     */
    protected int getCurrentThreadID() {
        // Looked up per thread class, so all threads of one class share one current id.
        return getThreadIDHolder() == null ? getLocalThreadID() : getThreadIDHolder()
                .getCurrentThreadID(getThreadClass());
    }

    /**
     * Get local thread id
     */
    public int getLocalThreadID() {
        return miThreadID;
    }

    /**
     * Get thread class
     */
    public String getThreadClass() {
        return mstrThreadClass;
    }

    protected ThreadIDHolder getThreadIDHolder() {
        return mmgrID;
    }

    public void interrupt() {
        // Makes the local id unlikely to match a holder's current id, so check() fails even when
        // the platform flag was already cleared.
        miThreadID = Integer.MIN_VALUE;
        mfInterrupted = true;
        super.interrupt();
    }

    public boolean isInterrupted() {
        return mfInterrupted || super.isInterrupted();
    }

    /**
     * Describe this thread for log messages
     * 
     * @return the thread name
     */
    protected String logThreadInfo() {
        return getName();
    }

    /**
     * Remove a given closing hook
     * 
     * @param runner
     */
    public void removeClosingHook(Runnable runner) {
        if (runner != null)
            getClosingHooks().remove(runner);
    }

    /**
     * Call the {@link runImpl} and log if exception occured
     * 
     */
    public final void run() {
        try {
            // A short initial sleep runs check() once, so a thread interrupted or retired before
            // it starts never reaches runImpl().
            sleepAndCheck(2);
            runImpl();
        } catch (InterruptedException e) {
        } catch (Throwable e) {
            LUtil.log(Level.SEVERE, "Thread exception: " + logThreadInfo(), e);
        } finally {
            // Hooks run on every exit path, and each one's exception is swallowed so the later
            // hooks still run.
            for (Runnable runner : getClosingHooks()) {
                try {
                    runner.run();
                } catch (Exception e) {
                }
            }

            if (getThreadGroup() != null && getThreadGroup() instanceof HttpRequestThreadGroup)
                ((HttpRequestThreadGroup)getThreadGroup()).removeSubThread(this);

            // Done last so the thread stays visible to ThreadManager while its hooks run.
            ThreadManager.removeThread(this);
        }
    }

    protected abstract void runImpl() throws InterruptedException;

    /**
     * Tell the thread to sleep, the thread will regularly wake-up to check if
     * interrupted
     * 
     * @param lDelay delay in milliseconds before next request
     */
    public void sleepAndCheck(long lDelay) throws InterruptedException {
        long lTimeSlot = 100;
        long lTime = lDelay;
        while (lTime > 0) {
            Thread.yield();
            sleep(Math.min(lTimeSlot, lTime));
            lTime -= lTimeSlot;
            check();
        }
    }
}
