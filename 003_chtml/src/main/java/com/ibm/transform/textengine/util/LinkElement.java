/*
 * Holds a link element so that its HTML 4 intrinsic event attributes, the names in EVENTS, can be
 * removed.
 */
package com.ibm.transform.textengine.util;

import com.ibm.wbi.RequestEvent;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A link element of a page being transformed.
 */
public class LinkElement {
	/**
	 * Stored in upper case; attribute names are upper-cased before lookup, so onclick and OnClick
	 * both match.
	 */
	private static final List<String> EVENTS = Arrays.asList("ONCLICK", "ONDBLCLICK", "ONMOUSEDOWN", "ONMOUSEUP",
			"ONMOUSEOVER", "ONMOUSEMOVE", "ONMOUSEOUT", "ONKEYPRESS", "ONKEYDOWN", "ONKEYUP", "ONFOCUS", "ONBLUR",
			"ONLOAD", "ONUNLOAD", "ONSUBMIT", "ONRESET", "ONSELECT", "ONCHANGE");

	private final Element element;

	public LinkElement(Element element, RequestEvent requestEvent) {
		this.element = element;
	}

	/**
	 * Removes the HTML 4 intrinsic event attributes.
	 */
	public void removeHtmlIntrinsicEventAttributes() {
		NamedNodeMap attrs = element.getAttributes();
		// Walks backwards so removals don't shift the indexes not yet visited.
		for (int i = attrs.getLength() - 1; i >= 0; i--)
			if (EVENTS.contains(attrs.item(i).getNodeName().toUpperCase()))
				element.removeAttribute(attrs.item(i).getNodeName());
	}
}
