/*
 * Wraps a trimmed link and classifies it as script or in-page. getValue resolves it against the
 * URL rebuilt from the request header, and returns the link unchanged when no request was given,
 * when it is a script link, or when resolution throws.
 */
package com.ibm.transform.textengine.util;

import com.ibm.wbi.RequestEvent;
import com.ibm.wbi.protocol.http.DocumentInfo;
import com.ibm.wbi.protocol.http.HttpRequest;

import java.net.URI;

/**
 * A link reference, resolved against the request's URL when a request is given.
 */
public class Href {
	private final String href;
	private final RequestEvent requestEvent;

	public Href(String href) {
		this(href, null);
	}

	public Href(String href, RequestEvent requestEvent) {
		this.href = href.trim();
		this.requestEvent = requestEvent;
	}

	public boolean isScript() {
		String h = href.toLowerCase();
		return h.startsWith("javascript:") || h.startsWith("vbscript:");
	}

	public boolean isIntraPageLink() {
		return href.startsWith("#");
	}

	public String getValue() {
		if (requestEvent == null || isScript())
			return href;
		String base = new HttpRequest(((DocumentInfo) requestEvent.getRequestInfo()).getRequestHeader()).getUrl();
		try {
			return URI.create(base).resolve(href).toString();
		} catch (IllegalArgumentException e) {
			return href;
		}
	}
}
