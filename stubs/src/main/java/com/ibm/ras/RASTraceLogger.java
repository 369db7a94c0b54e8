/*
 * Writes traces and exceptions to standard error, one line each, only when constructed with
 * logging on.
 */
package com.ibm.ras;

/*
 * STAND-IN for the logging toolkit's logger: it writes to standard error while it is logging.
 */
public class RASTraceLogger {
	private final String name;
	private final boolean logging;

	public RASTraceLogger(String name, boolean logging) {
		this.name = name;
		this.logging = logging;
	}

	public boolean isLogging() {
		return logging;
	}

	public boolean isLoggable(long type) {
		return logging;
	}

	public void exception(long type, Object object, String method, Exception e) {
		if (logging)
			System.err.println(name + " " + type + " " + object.getClass().getName() + "." + method + ": " + e);
	}

	public void trace(long type, Object object, String method, String text) {
		if (logging)
			System.err.println(name + " " + type + " " + object.getClass().getName() + "." + method + ": " + text);
	}

	public void trace(long type, Object object, String method, String text1, String text2) {
		trace(type, object, method, text1 + " " + text2);
	}
}
