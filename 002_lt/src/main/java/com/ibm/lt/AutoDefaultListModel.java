/*
 * A list model that, after each added element, queues itself on the Swing event thread to move the
 * attached scroll bar to its maximum, so the newest entry stays in view.
 */
package com.ibm.lt;

import javax.swing.DefaultListModel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

class AutoDefaultListModel extends DefaultListModel implements Runnable {

	public JScrollBar jsb;

	public AutoDefaultListModel() {
	}

	public AutoDefaultListModel(JScrollBar j) {
		jsb = j;
	}

	public void run() {
		if (jsb == null) return;
		jsb.setValue(jsb.getMaximum());
	}

	@Override
	public void addElement(Object o) {
		super.addElement(o);
		try {
			SwingUtilities.invokeLater(this);
		} catch (Exception x) {
		}
	}
}
