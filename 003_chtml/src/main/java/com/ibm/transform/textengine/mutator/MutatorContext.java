package com.ibm.transform.textengine.mutator;

import com.ibm.wbi.RequestEvent;

import java.util.Hashtable;

/**
 * What the mutators know of one page's transformation: its request, and properties that last
 * for the page.
 */
public class MutatorContext {
	private final RequestEvent requestEvent;
	private final Hashtable properties = new Hashtable();

	public MutatorContext(RequestEvent requestEvent) {
		this.requestEvent = requestEvent;
	}

	public RequestEvent getRequestEvent() {
		return requestEvent;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}
}
