package com.ibm.lt;

/**
 * What LTrmi asks of its transaction monitor.
 */
public interface LTmonitorInterface {

	boolean checkLimit();

	void uncheckLimit();

	boolean RegisterTransaction(LTinterface service, Object handle, boolean state);

	boolean setlock(boolean state, Object handle);

	void RemoveTransaction(Object handle);
}
