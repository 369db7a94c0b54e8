package com.ibm.lt;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 *
 * Translation Engine Communication Interface
 *
 * This class enables failsafing for the Machine Translation engines.  Transactions
 * that outlive their lease and are not locked are ended by a watchdog thread.
 */

public class LTmonitor implements Runnable, LTmonitorInterface {

	private long timeout; // Life of a process
	private LTreq headObject; // The next oldest 
	private Vector objectList; // List of running processes
	private Hashtable objectHash; // And a hashtable...

	private long headTimeout;
	private boolean on = true;

	/**
	 * A table entry goes through a fixed lease time, which is reset whenever
	 * the entry is locked or unlocked.
	 * 
	 * Number of transactions running simultaneously and the limit it is
	 * compared against.
	 */
	int max, LIMIT;

	long ttrans, utrans, rtrans; // total, unreg (with monitoring), rejected

	/**
	 * Creates the list and hashtable for lifetime monitoring and starts the
	 * watchdog.
	 */
	public LTmonitor(long timeout, int limit) {
		this.timeout = timeout;
		LIMIT = limit;
		objectList = new Vector(100);
		objectHash = new java.util.Hashtable();
		headObject = null;
		// Started last, so the list and table exist before the first process call.
		new Thread(this).start(); // Starting up the watchdog
	}

	/**
	 * Returns a status line with the counters and the state of the oldest
	 * transaction.
	 */
	public String queryMonitor() {
		boolean inList, inHash;
		String info;
		long timenow = System.currentTimeMillis(); // in mls

		// The counters, list, table and head are all guarded by the objectList lock.
		synchronized (objectList) {
			info = new String("MONITOR: t:" + ttrans + " u:" + utrans + " r:"
					+ rtrans + " max=" + max + " listsz=" + objectList.size() + " hashsz= "
					+ objectHash.size());
			if (headObject != null) {
				inList = objectList.contains(headObject);
				inHash = objectHash.get(headObject.handle) != null;
				info = info + " time: " + headTimeout + " diff: "
						+ (timenow - headTimeout) + " timeout:" + timeout
						+ " track:" + headObject.track + " block:"
						+ headObject.lock + " blist:" + inList + " bhash:" + inHash
						+ " rl:" + headObject.resetLease;
			}
		}
		return (info);
	}

	/**
	 * Set the timeout property and the Max number of requests so as not to 
	 * overrun the system.
	 */
	public void setProperties(long timeout, int limit) {
		this.timeout = timeout;

		// A non-positive limit leaves LIMIT unchanged; timeout is always replaced.
		if (limit > 0)
			LIMIT = limit;
	}

	/**
	 * Run the watchdog; process works out the detailed logic.
	 */
	public void run() {
		while (true) {
			try {
				// Expiry is checked about once a second, so a transaction can outlive timeout by
				// about that much.
				Thread.sleep(1000);
				process();
			} catch (Exception te) {
				// Any exception stops the watchdog for good; from then on setlock and
				// RegisterTransaction report success and RemoveTransaction only gives back the slot.
				on = false; // Stop using the table.
				return;
			}
		}
	}

	/**
	 * get next object
	 */
	private void getHead() throws NoSuchElementException {
		// Throws NoSuchElementException on an empty list; the head is taken out of the list while
		// it is examined.
		headObject = (LTreq) objectList.firstElement();
		headTimeout = headObject.timein;
		objectList.removeElementAt(0);
	}

	/**
	 * Set mutex lock when a call is initiated, then unlock on return.
	 * Each call also requests a lease reset.
	 */
	public boolean setlock(boolean state, Object handle) {
		LTreq o;

		// With the watchdog stopped every handle is treated as live.
		if (!on)
			return true;
			
		synchronized (objectList) {
			o = (LTreq) objectHash.get(handle);
			// Returns false for a handle never registered or already ended, which callers treat as
			// expired.
			if (o != null) { // May be the handle for a closed transaction
				o.resetLease = true;
				o.lock = state;
				return true;
			}
		}
		return false;
	}

	private boolean unwind(long timenow) {
		// A head whose lease was renewed since the last check gets a new start time and is
		// re-queued at the end of the list.
		if (headObject.reset(timenow)) { // Check if an extension has been
			objectList.removeElement(headObject);
			objectList.addElement(headObject);
			return true;
		}

		// A locked transaction, one in the middle of a call, is never ended; entries behind it are
		// not checked until it unlocks or renews.
		if (headObject.lock == true) {
			return false;
		}
		utrans++;
		// The lease has expired: remove the transaction and end it.
        remove(headObject.handle, headObject);
		try {
			// Marks a transaction ended by the watchdog; shown as track in queryMonitor.
			headObject.track = true;
			headObject.engine.jltEndTranslation(headObject.handle);
		} catch (Exception r) {
		}
		return true;
	}

	/**
	 *  Ends or re-queues expired transactions, oldest first.
	 */
	private void process() {
		synchronized (objectList) {
			if (headObject == null) {
				try {
					getHead();
				} catch (NoSuchElementException e) {
					return; // No elements
				}
			}
			long timenow = System.currentTimeMillis(); // in mls
			while (true) {

				// Example: with timeout 60000 and a head started at 1000, it is handled once the
				// clock passes 61000.
				if (timenow - headTimeout > timeout) { // Do we need to
					// recycle?
					if (unwind(timenow) == false) {
						break; // leave it alone
					}
				} else { // not yet waiting anymore
					break;
				}

				try {
					getHead();
				} catch (NoSuchElementException e) {
			        // Cleared so the next process call takes a fresh head.
			        headObject = null;
					break; // until new elements appear
				}
			}
		}
	}

   
    void remove(Object handle, Object o) {
        // Each removal of a tracked transaction gives back the slot taken by checkLimit.
        if (o != null)
            max--;
        try {
          objectHash.remove(handle);		
        } catch (Exception e) { // In the case that it was taken out already                   
        }		
        try {
          objectList.removeElement(o);		
        } catch (Exception e) { // this may already have been removed                   
        }	
    }		
    

    /**
     *  If a re-check is needed to find room.
     */
	public void uncheckLimit() {
		synchronized (objectList) {
			// Gives back a slot when no transaction was started; max never goes below 0 here.
			max = max > 0 ? max - 1 : max;
		}
	}	
    
	/**
	 * This method is to check the LIMIT of max number of requests.
	 */
	public boolean checkLimit() {

		synchronized (objectList) {
			// Example: with LIMIT 10 the eleventh concurrent begin is refused and counted in
			// rtrans.
			if (max < LIMIT) {
				max++;
				return (true);
			}
			rtrans++;
		}
		return false;
	}

	/**
	 * Register the transaction in the list and in the hashtable.
	 */
	public boolean RegisterTransaction(LTinterface service, Object handle, boolean state) {
		LTreq o = null;
		if (!on)
			return true;
		synchronized (objectList) {
			try {
				// state is the initial lock of the new transaction.
				o = new LTreq(service, handle, state);
				if (o == null)
					return false;
				objectList.addElement(o);
				objectHash.put(handle, o);
				ttrans++;
			} catch (Exception x) { // if an error occurs
				try {
					if (o != null)
						objectList.removeElement(o);
				} catch (Exception u) {                                                      
				}
				return false;
			}
			return true;
		}
	}

	/**
	 * Remove the transaction when jltEndTranslation handle is acquired.
	 */
	public void RemoveTransaction(Object handle) {
		LTreq o;

		// With the watchdog stopped nothing is tracked, but the slot taken by checkLimit is given back.
		if (!on) {
			uncheckLimit();
			return;
		}
		synchronized (objectList) {
		   o = (LTreq) objectHash.get(handle);
		   // Clearing headObject keeps the watchdog from acting on an ended transaction.
		   if (o == headObject) {
			   headObject = null;
			}
		   remove(handle, o);
		}
	}

}
