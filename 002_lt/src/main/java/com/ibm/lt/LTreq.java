package com.ibm.lt;

/**
 *
 * Translation Engine Monitor
 *
 *  Represents the standard information needed to identify the Request for a connection.
 *
 */

class LTreq {
	long timein;

	LTinterface engine;

	Object handle;

	boolean lock, resetLease, track;

	/**
	 * While off is set, reset never renews a lease.
	 */
	static boolean off;

	public LTreq(LTinterface engine, Object handle) {
		track = false;
		this.engine = engine;
		this.handle = handle;
		lock = false;
		resetLease = false; // requires resetting of lease;
		timein = System.currentTimeMillis();
	}

	/**
	 * This form leaves resetLease false and takes the lock state from status.
	 */
	public LTreq(LTinterface engine, Object handle, boolean status) {
		track = false;
		this.engine = engine;
		this.handle = handle;
		lock = status;
		timein = System.currentTimeMillis();
	}

	public boolean reset(long time) { // Loses lease on entry.
		if (off) {
			return (false);
		}
		// A pending renewal is used once: timein moves to time and the flag stays clear until the
		// next setlock.
		if (resetLease == true) { // resetLease lease time.
			resetLease = false;
			timein = time;
			return true;
		}
		return false;
	}
}
