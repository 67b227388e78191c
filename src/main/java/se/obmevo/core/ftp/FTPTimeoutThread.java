package se.obmevo.core.ftp;

/**
 * Keeps the time of a transfer: it has timed out when no {@link #resetTimeout()} came within the
 * timeout. Time based, so it needs no thread of its own to run.
 */
public class FTPTimeoutThread {

	private long mlTimeout;
	/**
	 * Volatile because resets and checks may come from different threads.
	 */
	private volatile long mlLastReset;

	/**
	 * @param lTimeout Timeout in milliseconds.
	 */
	public FTPTimeoutThread(long lTimeout) {
		mlTimeout = lTimeout;
		resetTimeout();
	}

	/**
	 * @return <code>true</code> if the timeout has passed since creation or the last reset.
	 */
	public boolean isTimeout() {
		// Strictly greater: with a 1000 ms timeout, exactly 1000 ms after a reset is not yet a
		// timeout.
		return System.currentTimeMillis() - mlLastReset > mlTimeout;
	}

	/**
	 * Starts the timeout again, e.g. when bytes have arrived.
	 */
	public void resetTimeout() {
		mlLastReset = System.currentTimeMillis();
	}
}
