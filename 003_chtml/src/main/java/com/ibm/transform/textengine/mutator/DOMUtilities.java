/*
 * Static DOM helpers: stripping all or most attributes from an element, building one-line text
 * dumps of a node or subtree, and testing whether any ancestor has a given name. Attribute names
 * in keep lists and ancestor names are compared without regard to case.
 */
package com.ibm.transform.textengine.mutator;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DOM helpers of the text engine.
 */
public class DOMUtilities {

	public static void removeAttributes(Element element) {
		NamedNodeMap attrs = element.getAttributes();
		// The attribute map is live, so removing item 0 shrinks it until the loop ends with none
		// left.
		while (attrs.getLength() > 0)
			element.removeAttribute(attrs.item(0).getNodeName());
	}

	/**
	 * Removes every attribute whose name, compared without regard to case, is not in keep.
	 */
	public static void removeAttributesExcept(Element element, Vector keep) {
		NamedNodeMap attrs = element.getAttributes();
		// Runs from the end so a removal doesn't shift the indexes still to visit.
		for (int i = attrs.getLength() - 1; i >= 0; i--) {
			String name = attrs.item(i).getNodeName();
			boolean kept = false;
			// keep must hold strings; an empty keep removes every attribute.
			for (Object k : keep)
				kept |= name.equalsIgnoreCase((String) k);
			if (!kept)
				element.removeAttribute(name);
		}
	}

	/**
	 * The node alone: its name, and its attributes or its value.
	 */
	public static String dumpNode(Node node) {
		if (node == null)
			return "null";
		// Text, comments and other non-elements show as name and quoted value, such as #text "d".
		if (node.getNodeType() != Node.ELEMENT_NODE)
			return node.getNodeName() + " \"" + node.getNodeValue() + "\"";
		StringBuilder sb = new StringBuilder("<" + node.getNodeName());
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			sb.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(attrs.item(i).getNodeValue()).append('"');
		return sb.append('>').toString();
	}

	/**
	 * The node and its descendants.
	 */
	public static String dumpSubtree(Node node) {
		StringBuilder sb = new StringBuilder(dumpNode(node));
		if (node != null && node.hasChildNodes()) {
			sb.append(" [");
			// A UL holding one LI with text d dumps as <UL> [ <LI> [ #text "d" ] ].
			for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
				sb.append(' ').append(dumpSubtree(c));
			sb.append(" ]");
		}
		return sb.toString();
	}

	public static boolean hasAncestorOfType(Node node, String name) {
		// Starts at the parent, so the node's own name is never tested.
		for (Node n = node.getParentNode(); n != null; n = n.getParentNode())
			if (n.getNodeName().equalsIgnoreCase(name))
				return true;
		return false;
	}
}
