package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.protocol.http.DocumentInfo;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The base of the C-HTML mutators. The host hands each element whose name is in the catalyst to
 * mutate, and goes on from the node that mutate returns.
 */
public abstract class CHtmlMutator {
	private static final Pattern IMODE = Pattern.compile("^User-Agent:\\s*DoCoMo/(\\d+\\.\\d+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

	private String catalyst;

	public void setCatalystString(String catalyst) {
		this.catalyst = catalyst;
	}

	public Vector getCatalyst() {
		Vector v = new Vector();
		v.addElement(catalyst);
		return v;
	}

	public abstract Node mutate(Object context, Node node);

	/**
	 * The iMode level of the requesting device, from its User-Agent ("DoCoMo/1.0/..." gives 1.0),
	 * or -1 for any other agent.
	 */
	public double getImodeLevel(MutatorContext context) {
		DocumentInfo info = (DocumentInfo) context.getRequestEvent().getRequestInfo();
		Matcher m = IMODE.matcher(info.getRequestHeader());
		return m.find() ? Double.parseDouble(m.group(1)) : -1;
	}

	public void moveChildren(Node from, Node to) {
		while (from.getFirstChild() != null)
			to.appendChild(from.getFirstChild());
	}

	/**
	 * Replaces node by its children; returns the first of them, or null when there was none.
	 */
	public Node moveChildrenInPlaceOf(Node node) {
		Node first = node.getFirstChild();
		Node parent = node.getParentNode();
		while (node.getFirstChild() != null)
			parent.insertBefore(node.getFirstChild(), node);
		parent.removeChild(node);
		return first;
	}

	public void removeAttributes(Element element) {
		DOMUtilities.removeAttributes(element);
	}
}
