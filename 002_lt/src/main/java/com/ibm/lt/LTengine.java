package com.ibm.lt;

import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.rmi.server.Unreferenced;
import java.util.StringTokenizer;
import java.util.Hashtable;

/**
 *
 * Translation Engine Interface
 *
 * When hostname is null, the engine class com.ibm.lt.LT&lt;language&gt; is
 * loaded locally.
 *
 *   LTengine engine = new LTengine(null, java.lang.String language);
 *
 * When hostname is not null, it is expected to be a rmi registry and the
 * engine is looked up as rmi://hostname/LT&lt;language&gt;.
 *
 *   LTengine engine = new LTengine(java.lang.String hostname, java.lang.String language);
 *
 * The static GetService method caches instances per host and language.
 * 
 */

public class LTengine implements LTinterface, Unreferenced {

	public boolean verbose = false;

	String host;

	String name;

	LTinterface engine;

	static OutOfMemoryError eom = new OutOfMemoryError();

	static boolean security = false;

	static collect c = new collect();
	

	/**
	 * Engine cache keyed by String.valueOf(host) + language, so a null host keys as "null" +
	 * language, e.g. "nullende".
	 */
	static Hashtable ser = new Hashtable();

	public void unreferenced() {
	}

	/**
	 * Make a connection to the engine.
	 */
	private boolean getObject() throws Throwable {

		try {
			// A local engine has no registry to look up; engine stays as loaded by the
			// constructor.
			if (host == null) {
				return (false);
			}
			engine = (LTinterface) Naming.lookup(name);
		} catch (ConnectException x) {
			if (verbose) {
				System.err.println("Connection Exception:");
				System.err.println("rmiregistry not running or server down?");
			}
			throw x;
		} catch (ServerException x) {
			if (verbose) {
				System.err.println("rmiregistry Server Exception: ");
				System.err
						.println("rmiregistry does not have classpath to stubs?");
			}
			throw x;
		} catch (NotBoundException x) {
			throw x;
		} catch (Throwable x) {
			if (verbose) {
				System.err.println("Exception:");
				x.printStackTrace();
			}
			throw x;
		}
		return (true);
	}

	/**
	 * Prefer the GetService method, which caches instances.
	 */
	public LTengine(String host, String language) throws Throwable {

		// Map the older language codes to the engine names.
		if (language.equals("enja")) { // make enja == enjp
			language = "enjp";
		}
		if (language.equals("enko")) { // make enko == enkr
			language = "enkr";
		}
		name = new String("rmi://" + host + "/LT" + language);

		this.host = host;
		if (host == null) {
			String e = "com.ibm.lt.LT" + language;

			try {
				// A local engine class needs a public no-argument constructor and must implement
				// LTinterface.
				engine = (LTinterface) Class.forName(e).newInstance();
			} catch (Throwable x) {
				System.err.println("Language not found: " + e);
				throw x;
			}
		} else {
			getObject();
		}
	}

	/**
	 * Set correct security manager. The method is synchronized so that the
	 * visual bean can be dropped multiple times.
	 */
	public synchronized static void setSecurity() {
		// Installs the security manager at most once per JVM; later calls return at once.
		if (security == true) {
			return;
		}
		security = true;
		System.setSecurityManager(new RMISecurityManager());
	}

	/**
	 * * Internal use * put then Locate the rmi engine.
	 */
	private static void put(String h, String l, LTengine s) {
		synchronized (ser) {
			ser.put(new StringBuffer(String.valueOf(h)).append(l).toString(), s);
		}
	}

	private static LTengine get(String h, String l) {
		LTengine e = null;

		synchronized (ser) {
			e = (LTengine) ser.get(new StringBuffer(String.valueOf(h)).append(l).toString());
		}
		return (e);
	}

	/**
	 * Executing the static GetService method should cause a rmi client to be
	 * returned.
	 */
	public static LTengine GetService(String h, String l) throws Throwable {
		LTengine e = null;
		String source = "en"; // defaults to english

		l = l.trim();
		// Short circuit (for speed) if the string is an abbreviation.
		if (l.length() == 4) {
			e = get(h, l);
			if (e == null) {
				e = new LTengine(h, l);
				if (e != null) {
					put(h, l, e);
				}
			}
			return (e);
		}

		// Strip anything up to ':' and take the source language before '#'.
		int ix;

		// Otherwise l is parsed as "prefix:src#tgt1,tgt2;q": text up to ':' is dropped, text
		// before '#' is the source (default "en"), and the rest is a comma list of targets.
		// Example: "x:en#ja;q=0.8,ko" tries "enjp" then "enkr".
		if ((ix = l.indexOf(":")) != -1) {
			l = l.substring(ix + 1);
		}
		if ((ix = l.indexOf("#")) != -1) {
			source = l.substring(0, ix).trim();
			l = l.substring(ix + 1);
		}
		StringTokenizer st = new StringTokenizer(l, ",");

		while (st.hasMoreTokens()) {
			String target = st.nextToken();

			if ((ix = target.indexOf(",")) != -1) {
				target = target.substring(0, ix);
			}
			// Anything after ';' in a target, such as a quality value, is ignored.
			if ((ix = target.indexOf(";")) != -1) {
				target = target.substring(0, ix);
			}
			try {
				target = target.trim();
				// Language tags are mapped to engine suffixes; a bare "zh" maps to "cn".
				if (target.equalsIgnoreCase("ja")) {
					target = "jp";
				}
				if (target.equalsIgnoreCase("zh-cn")) {
					target = "cn";
				}
				if (target.equalsIgnoreCase("zh-tw")) {
					target = "tw";
				}
				if (target.equalsIgnoreCase("zh")) {
					target = "cn";
				}
				if (target.equalsIgnoreCase("ko")) {
					target = "kr";
				}
				
				e = get(h, source + target);
				if (e == null) {
					e = new LTengine(h, source + target);
					if (e != null) {
						put(h, source + target, e);
					}
				}
			} catch (Throwable xx) {
			}
			// The first target that yields an engine wins; null is returned when none does,
			// including for an empty list.
			if (e != null) {
				break;
			}
		}
		return (e);
	}

	/**
	 * Issue services of the engine.
	 */

	public Object jltBeginTranslation(String properties)
			throws RemoteException {

		Object handle = null;

		// A remote engine not yet connected is looked up before the call; failure surfaces as
		// NoSuchObjectException.
		if (engine == null) {
			try {
				getObject();
			} catch (Throwable e) {
				throw new NoSuchObjectException("Service not available: "
						+ name);
			}
		}
		try {
			handle = engine.jltBeginTranslation(properties);
		} catch (Throwable e) {
			// After a failed call the engine is looked up again for later calls, and the failure
			// is passed on to this call's caller.
			try {
				getObject();
			} catch (Throwable e2) {
				throw new NoSuchObjectException("Service not available: "
						+ name);
			}
			throw e instanceof RemoteException ? (RemoteException) e : new RemoteException(name, e);
		}
		return (handle);
	}

	public void jltEndTranslation(Object u) throws RemoteException {
		// Without an engine the other calls return null, or 1 from jltFile, instead of throwing.
		if (engine == null) {
			return;
		}
		engine.jltEndTranslation(u);
	}

	public String jltTranslate(Object u, String s) throws RemoteException {
		if (engine == null) {
			return (null);
		}
		return (engine.jltTranslate(u, s));
	}

	public byte[] jltbTranslate(Object u, byte[] s, int off, int length) throws RemoteException {
		if (engine == null) {
			return (null);
		}
		return (engine.jltbTranslate(u, s, off, length));
	}

	public String jltExtTranslate(Object u, String s) throws RemoteException {
		if (engine == null) {
			return (null);
		}
		return (engine.jltExtTranslate(u, s));
	}

	public byte[] jltbExtTranslate(Object u, byte[] s, int off, int length) throws RemoteException {
		if (engine == null) {
			return (null);
		}
		return (engine.jltbExtTranslate(u, s, off, length));
	}

	public int jltFile(Object u, String i, String o) throws RemoteException {
		if (engine == null) {
			return (1);
		}
		return (engine.jltFile(u, i, o));
	}

	public String jltInformation(Object u, String type, String content)
			throws RemoteException {
		if (engine == null) {
			return (null);
		}
		return (engine.jltInformation(u, type, content));
	}

	/* Main */
	public static void main(String args[]) {
		String s = null;
		LTengine request = null;
		Object handle;
		try {
			// Expects an LTende engine bound in a registry on the local host; exits quietly if
			// none is found.
			request = new LTengine("127.0.0.1", "ende");
		} catch (Throwable e) {
			System.exit(0);
		}
		try {
			handle = request.jltBeginTranslation("*format=text");
			s = request.jltTranslate(handle, "The sky is blue");
			System.out.println(s);
			request.jltEndTranslation(handle);
		} catch (Exception e) {
		}

	}
}
