/*
 * Wraps a locally loaded engine class as a remote object and, when a monitor is given, routes each
 * call through it. Begin takes a slot from the monitor, starts the engine transaction and
 * registers the handle. Translate, file and information calls lock the handle for the length of
 * the engine call and unlock it in a finally block, so the watchdog skips a transaction in use. A
 * handle the monitor refuses makes those calls throw errno=13, or return 12 for files. Without a
 * monitor, calls go straight to the engine.
 */
package com.ibm.lt;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.server.RMIFailureHandler;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;

/**
 *
 * Remote MI Translation Engine
 *
 */

public class LTrmi extends UnicastRemoteObject implements LTinterface, RMIFailureHandler {

	LTmonitorInterface monitor;
	LTinterface engine; // engine
	String prop = ""; // additional properties for all requests
	int verboseValue;
	
	/**
	 * Stays true until the engine has been loaded, and again after unbind.
	 */
	boolean detach = true;

	public LTrmi(String name, String properties, LTmonitorInterface monitor, int verboseValue) throws RemoteException {

		// The leading space keeps these properties apart from the caller's when both are joined in
		// jltBeginTranslation.
		this.prop = " " + properties;
		this.monitor = monitor;
		this.verboseValue = verboseValue;
		// The failure handler is static in RMISocketFactory, so this setting applies to the whole
		// process.
		RMISocketFactory.setFailureHandler(this);
		try { 
		   // If loading fails, engine stays null and detach stays true. Begin then throws, and the
		   // other calls return null, or 12 for files.
		   engine = (LTinterface) Class.forName(name).newInstance();
			detach = false;
		} catch (Exception x) {
			LTsupport.print(2, LTsupport.getnls("W2000") + " " + name);
		} catch (Throwable a) { // catch classnotfounds
			LTsupport.print(2, LTsupport.getnls("W2003") + " " + name);
		}	
	}

	public boolean failure(Exception ex) {
		LTsupport.print(3, LTsupport.getnls("E3006"));
		
		// Returning false tells RMI not to retry creating the server socket.
		return false; // let the exception be thrown
	}
	
	/**
	 * Static and synchronized so lines printed from concurrent remote calls come out one at a
	 * time.
	 */
	synchronized private static void print(int i, String s) {
		LTsupport.print(i,s);
	}
    
	/**
	 * Prints only when level i is at or below verboseValue. A 100-character line keeps its first
	 * 80 characters plus the truncation marker.
	 */
	private void trace(int i, String s) {
		if (i > verboseValue)
			return;

		String v = s;
		if (s.length() > 80)
			v = s.substring(0, 80) + ".....(truncated)";
		print(i, v);
	}
	
	/**
	 * Only new transactions are refused afterwards; calls on open handles still reach the engine.
	 */
	public void unbind() {
		detach = true;
	}

	public Object jltBeginTranslation(String properties) throws RemoteException {
		Object h = null;
		if (detach == true)
			throw new RemoteException("Server stopped.");
		// With no free slot the caller gets a null handle rather than an exception.
		if (monitor != null && monitor.checkLimit() == false) {
			return (null);
		}
		// Engine exceptions are dropped and treated like a null handle.
		try {
			h = engine.jltBeginTranslation(properties + prop);
		} catch (Exception e) {
		}
		if (h == null) {
			// Gives back the slot taken by checkLimit, since no transaction will hold it.
			if (monitor != null)
				monitor.uncheckLimit();
			return (null);
		}
		// Registered unlocked, so the watchdog may end it once its lease runs out without calls.
		if (monitor != null && monitor.RegisterTransaction(engine, h, false) == false) {
			// The engine transaction is ended at once rather than left open and untracked.
			engine.jltEndTranslation(h);
			h = null;
		}
		return (h);
	}

	public void jltEndTranslation(Object h) throws RemoteException {
		if (engine == null) {
			return;
		}
		if (monitor == null) {
			engine.jltEndTranslation(h);
		} else if (monitor.setlock(true, h) == true) {
			monitor.RemoveTransaction(h); // remove it from the list.
			engine.jltEndTranslation(h);
		}
	}
	
	public String jltTranslate(Object h, String text) throws RemoteException {

		String output = null;

		if (engine == null) {
			return (null);
		}

		trace(4, "Translate enter:");
		if (monitor == null) {
			trace(4, "0 Translate input: " + text);
			output = engine.jltTranslate(h, text);
			trace(4, "0 Translate output: " + output);
			return (output);
		}

		trace(4, "Translate lock:");
		// The unlock in finally also flags the lease for reset, so each call extends the
		// transaction's life.
		if (monitor.setlock(true, h) == true) {
			try {
				trace(4, "1 Translate input: " + text);
				output = engine.jltTranslate(h, text);
				trace(4, "1 Translate output: " + output);
			} finally {
				monitor.setlock(false, h);
			}
			return (output);
		}
		trace(4, "MONITOR: handle expired, null string returned");
		// Reached when the monitor no longer tracks the handle, for example after the watchdog
		// ended it.
		throw new RemoteException("errno=13");
	}
	
	public byte[] jltbTranslate(Object h, byte[] b, int off, int length) throws RemoteException {

		byte[] output = null;

		if (engine == null) {
			return (null);
		}

		if (monitor == null) {
			return (engine.jltbTranslate(h, b, off, length));
		}

		if (monitor.setlock(true, h) == true) {
			try {
				output = engine.jltbTranslate(h, b, off, length);
			} finally {
				monitor.setlock(false, h);
			}
			return (output);
		}
		trace(4, "MONITOR: handle expired, null string returned");
		throw new RemoteException("errno=13");
	}
	
	public String jltExtTranslate(Object h, String text) throws RemoteException {
		String output = null;

		if (engine == null) {
			return (null);
		}

		trace(4, "ExtTranslate enter:");
		if (monitor == null) {
			trace(4, "0 ExtTranslate input: " + text);
			output = engine.jltExtTranslate(h, text);
			trace(4, "0 ExtTranslate output: " + output);
			return (output);
		}

		trace(4, "ExtTranslate lock:");
		if (monitor.setlock(true, h) == true) {
			try {
				trace(4, "1 ExtTranslate input: " + text);
				output = engine.jltExtTranslate(h, text);
				trace(4, "1 ExtTranslate output: " + output);
			} finally {
				monitor.setlock(false, h);
			}
			return (output);
		}
		trace(4, "MONITOR: handle expired, null string returned");
		throw new RemoteException("errno=13");
	}
	
	public byte[] jltbExtTranslate(Object h, byte[] b, int off, int length) throws RemoteException {
        byte [] output = null;
		if (engine == null) {
			return (null);
		}
	    
		if (monitor == null) {
			return (engine.jltbExtTranslate(h, b, off, length));
		}
			
		if (monitor.setlock(true, h) == true) {
            try {
                output = engine.jltbExtTranslate(h, b, off, length);
            } finally {
                monitor.setlock(false, h);
            }
			return (output);
		}
		 trace(4, "MONITOR: handle expired, null string returned");
		throw new RemoteException("errno=13");	
	}

	public int jltFile(Object h, String i, String o) throws RemoteException {
		int rc = 0;
		if (engine == null) {
			// File calls report failure by return code, here and for an expired handle.
			return (12);
		}
		
		trace(4, "ltFile: [" + i + "] [" + o + "]");
		if (monitor == null) {
			return (engine.jltFile(h, i, o));
		}
		if (monitor.setlock(true, h) == true) {
			try {
				rc = engine.jltFile(h, i, o);
				LTsupport.print(4, "Translate File input[" + i + "]  ouput[" + o +
						 "] rc=" + rc);
			} finally {
				monitor.setlock(false, h);
			}
			return (rc);
		}
		rc=12; // handle expired
		trace(4, "MONITOR: handle expired, null string returned");
		return (rc);		
	}
	
	public String jltInformation(Object h, String request, String encoding) throws RemoteException {
		String output = null;

		if (engine == null) {
			return (null);
		}

		if (monitor == null) {
			return (engine.jltInformation(h, request, encoding));
		}

		if (monitor.setlock(true, h) == true) {
			try {
				output = engine.jltInformation(h, request, encoding);
			} finally {
				monitor.setlock(false, h);
			}
			return (output);
		}
		trace(4, "MONITOR: handle expired, null string returned");
		throw new RemoteException("errno=13");
	}


	/**
	 * Binds an unmonitored instance loading class LTende under the registry name LTrmi. A load
	 * failure is only logged by the constructor, so the binding still goes ahead.
	 */
	public static void main(String args[]) {
		System.setSecurityManager(new RMISecurityManager());
		System.out.println("TESTING");
		try {
			Naming.rebind("LTrmi", new LTrmi("LTende", "",null,2));
		} catch (Exception e) {
			System.out.println("LTende object creation failed\n" + e);
		}
		System.out.println("end TESTING");
	}
}
