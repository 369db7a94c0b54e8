package com.ibm.wbi;

import com.ibm.ras.RASTraceLogger;

/*
 * STAND-IN for the transcoding host's logging director. Messages always go to standard error;
 * tracing is off unless the system property ras.trace is set.
 */
public class TransProxyRASDirector {
	private static final TransProxyRASDirector instance = new TransProxyRASDirector();

	private final RASTraceLogger messages = new RASTraceLogger("MSG", true);
	private final RASTraceLogger tracer = new RASTraceLogger("TRC", Boolean.getBoolean("ras.trace"));

	public static TransProxyRASDirector instance() {
		return instance;
	}

	public RASTraceLogger msgLog() {
		return messages;
	}

	public RASTraceLogger trcLog() {
		return tracer;
	}

	public RASTraceLogger getTraceLogger() {
		return tracer;
	}
}
