package se.obmevo;

import java.util.logging.Level;

/**
 * This class is used to interrupt thread when they don't terminate by themselves within an expected time.
 * It implies that the InterruptableThread used as argument to constructor defines what to actually do
 * in terms of cleaning up things etc.
 *
 */
public class InterruptThread extends Thread {
	
	private InterruptableThread mthrSource;
	private long mlTimeout;

	public InterruptThread(InterruptableThread thr, long lTimeout) {
		super("Interruptor ("+lTimeout+" ms) for "+((thr != null && thr instanceof Thread) ? ((Thread)thr).getName() : ""));
		mthrSource = thr;
		mlTimeout = lTimeout;
	}
	
	public InterruptableThread getSourceThread() {
		return mthrSource;
	}
	
	public long getTimeout() {
		return mlTimeout;
	}
	
	@Override
	public void run() {
		long lTimeout = getTimeout();
		long lSleep = 200l; //every 200 ms
		// Polls every 200 ms so it can stop early once the watched thread ends.
		while(lTimeout > 0l && getSourceThread() != null && getSourceThread().isAlive()) {
			try {
				sleep(Math.min(lSleep, lTimeout));
				lTimeout -= lSleep;
			} catch(Exception e) {}
		}
		//timeout reached, if thread still there, notify it
		if(getSourceThread() != null && getSourceThread().isAlive()) {
			// Integer seconds, e.g. 1500 ms is logged as 1.
			getSourceThread().log(Level.INFO, "Thread timeout after "+getTimeout()/1000l+" seconds");
			getSourceThread().threadTimeout();
		}
	}
}
