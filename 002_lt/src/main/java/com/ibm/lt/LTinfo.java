/*
 * Key listener that reacts only to the release of F2 or F5 by posting itself to the Swing event
 * thread. There, F5 clears the list model and F2 appends the monitor's status line. If the query
 * throws, it appends an offline note instead.
 */
package com.ibm.lt;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

class LTinfo extends KeyAdapter implements Runnable {
	DefaultListModel data;

	int keycode;

	public LTinfo(DefaultListModel x) {
		data = x;
	}

	public void run() {
		try {
			if (keycode == KeyEvent.VK_F5) {
				data.clear();
			} else {
				data.addElement(LTserver.monitor.queryMonitor());
			}
		} catch (Exception e) {
			data.addElement("MONITOR: offline");
		}

	}

	public void keyReleased(KeyEvent e) {
		keycode = e.getKeyCode();
		if ((e.getKeyCode() != KeyEvent.VK_F2) && (e.getKeyCode() != KeyEvent.VK_F5))
			return;

		try {
			SwingUtilities.invokeLater(this);
		} catch (Exception x) {
		}
	}

}
