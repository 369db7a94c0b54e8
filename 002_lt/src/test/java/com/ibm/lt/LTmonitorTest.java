/*
 * Exercises the transaction monitor through LTrmi, the local LTengine with its built-in "none"
 * engine, the JVMentry reference counts, and an LTserver bound on a registry of its own.
 */
package com.ibm.lt;

import static org.junit.jupiter.api.Assertions.*;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LTmonitorTest {

	@Test
	void limitLeaseAndStatus() throws Exception {
		// The second argument caps open handles at two, as the refused third begin and max=2 in
		// the status show.
		LTmonitor monitor = new LTmonitor(1000, 2);
		LTrmi rmi = new LTrmi("com.ibm.lt.LTende", "", monitor, 1);
		Object first = rmi.jltBeginTranslation("*format=text");
		Object idle = rmi.jltBeginTranslation("*format=text");
		assertNotNull(first);
		assertNotNull(idle);
		// A third handle is refused with null, not an exception, while both slots are held.
		assertNull(rmi.jltBeginTranslation("*format=text"));
		assertTrue(monitor.queryMonitor().startsWith("MONITOR: t:2 u:0 r:1 max=2 listsz=2"), monitor.queryMonitor());

		assertEquals("Ein Test", rmi.jltTranslate(first, "A test"));
		rmi.jltEndTranslation(first);
		assertNotNull(rmi.jltBeginTranslation("*format=text"), "an ended handle frees its slot");

		// The sleep outlasts the idle handle's lease; afterwards translating with it throws
		// errno=13, while a file job returns 12 instead of throwing.
		Thread.sleep(3500);
		RemoteException expired = assertThrows(RemoteException.class, () -> rmi.jltTranslate(idle, "A test"));
		assertEquals("errno=13", expired.getMessage());
		assertEquals(12, rmi.jltFile(idle, "a", "b"));
		assertTrue(monitor.queryMonitor().contains(" u:2 "), monitor.queryMonitor());
		monitor.RemoveTransaction(idle);
		assertTrue(monitor.queryMonitor().contains(" max=0 "), "ending an expired handle gives back no slot");
	}

	@Test
	void localEngine() throws Throwable {
		LTengine none = new LTengine(null, "none");
		Object h = none.jltBeginTranslation("");
		assertEquals("This is a test.", none.jltTranslate(h, "x"));
		assertEquals("This is a test of Ext.", none.jltExtTranslate(h, "x"));
		assertEquals(1, none.jltFile(h, "a", "b"));
		// An engine name with no matching class fails at construction.
		assertThrows(ClassNotFoundException.class, () -> new LTengine(null, "xxyy"));
	}

	@Test
	void referenceCounts() {
		// Detach returns the count left for a name, stays at zero once it is used up, and counts
		// each name apart.
		JVMentry.Attach("a");
		JVMentry.Attach("a");
		JVMentry.Attach("b");
		assertEquals(1, JVMentry.Detach("a"));
		assertEquals(0, JVMentry.Detach("a"));
		assertEquals(0, JVMentry.Detach("a"));
		assertEquals(0, JVMentry.Detach("b"));
	}

	@Test
	void stopServerUnbinds(@TempDir File dir) throws Exception {
		// A registry on its own port keeps this test apart from servers on the default port 1099.
		LocateRegistry.createRegistry(21099);
		File options = new File(dir, "lt.properties");
		Files.writeString(options.toPath(), "IBMwts.rmiport: 21099\n");
		LTserver server = new LTserver(options.getPath());
		assertTrue(server.start());
		assertEquals("ende none ", LTserver.Information("127.0.0.1:21099", "services"));
		// The service objects are copied before StopServer so they can still be checked after it;
		// entries for engines that could not be created are null.
		LTrmi[] services = server.rmiObjects.clone();

		LTserver.StopServer();
		assertThrows(java.rmi.NotBoundException.class, () -> LTserver.Information("127.0.0.1:21099", "services"));
		for (LTrmi rmi : services) {
			if (rmi != null) {
				RemoteException stopped = assertThrows(RemoteException.class, () -> rmi.jltBeginTranslation(""));
				assertEquals("Server stopped.", stopped.getMessage());
			}
		}
	}
}
