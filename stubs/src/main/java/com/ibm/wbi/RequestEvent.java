package com.ibm.wbi;

/*
 * STAND-IN for the transcoding host's request event: it only carries the request's
 * information (a DocumentInfo) to the mutators.
 */
public class RequestEvent {
	private final Object requestInfo;

	public RequestEvent(Object requestInfo) {
		this.requestInfo = requestInfo;
	}

	public Object getRequestInfo() {
		return requestInfo;
	}
}
