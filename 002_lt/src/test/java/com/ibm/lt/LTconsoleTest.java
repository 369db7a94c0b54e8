/*
 * Checks the console window that LTsupport.print opens when a display is present: an information
 * line shows, a trace line at verbose level 1 does not, F2 appends a MONITOR line and F5 empties
 * the list.
 */
package com.ibm.lt;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Needs a display (Xvfb). */
class LTconsoleTest {

	/**
	 * Delivers a key release straight to every listener on the console list, then waits on the
	 * event queue so that work the listener posted has run before the assertions.
	 */
	static void key(int code) throws Exception {
		KeyEvent e = new KeyEvent(LTsupport.list, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : LTsupport.list.getKeyListeners())
			l.keyReleased(e);
		SwingUtilities.invokeAndWait(() -> { });
	}

	@Test
	void consoleShowsLinesAndMonitor() throws Exception {
		LTserver.monitor = new LTmonitor(7000, 10);
		LTsupport.verboseValue = 1;
		LTsupport.print(1, "console line");
		LTsupport.print(4, "trace line");
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(LTsupport.list.isShowing());
		assertTrue(LTsupport.data.contains("console line"));
		assertFalse(LTsupport.data.contains("trace line"));

		key(KeyEvent.VK_F2);
		assertTrue(LTsupport.data.lastElement().toString().startsWith("MONITOR: t:"));
		key(KeyEvent.VK_F5);
		assertEquals(0, LTsupport.data.size());
	}
}
