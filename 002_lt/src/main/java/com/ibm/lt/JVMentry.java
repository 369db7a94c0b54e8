/*
 * Keeps a per-name attach count in one shared table, guarded by locking the table itself. Attach
 * raises a name's count, starting from zero. Detach lowers it and removes the name when it reaches
 * zero.
 */
package com.ibm.lt;

import java.util.Hashtable;

/**
 *
 * Translation Engine Monitor
 *
 * Keeps a reference count per name.
 *
 */

public class JVMentry {

	static Hashtable ht = new Hashtable();

	public JVMentry() {
	}

	/**
	 * Add/remove name.
	 */

	public static void Attach(String name) {
		Integer I;

		synchronized (ht) {
			I = (Integer) ht.get(name);
			if (I == null) {
				I = new Integer(0);
			}
			I = new Integer(I.intValue() + 1);
			ht.put(name, I);
		}
	}

	/**
	 * Returns the remaining count. A name that was never attached returns 0 and leaves the table
	 * unchanged.
	 */
	public static int Detach(String name) {
		int rc = 0;
		Integer I;

		synchronized (ht) {
			I = (Integer) ht.get(name);
			if (I == null) {
				return (rc);
			}
			rc = I.intValue() - 1;
			if (rc == 0) {
				ht.remove(name);
			} else {
				ht.put(name, new Integer(rc));
			}
		}
		return (rc);
	}
}
