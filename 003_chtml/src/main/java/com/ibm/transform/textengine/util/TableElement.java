package com.ibm.transform.textengine.util;

import com.ibm.wbi.RequestEvent;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A TABLE of a page being transformed.
 */
public class TableElement {
	private final Element table;

	public TableElement(Element table) {
		this.table = table;
	}

	/**
	 * True when the table's first row is a header row, all TH.
	 */
	public boolean shouldPropagateFirstRow(RequestEvent requestEvent) {
		Node row = firstRow(table);
		List<Element> cells = row == null ? new ArrayList<>() : children(row, null);
		for (Element cell : cells)
			if (!cell.getNodeName().equalsIgnoreCase("TH"))
				return false;
		return !cells.isEmpty();
	}

	private static Node firstRow(Node parent) {
		for (Element e : children(parent, null)) {
			String name = e.getNodeName().toUpperCase();
			if (name.equals("TR"))
				return e;
			if (name.equals("THEAD") || name.equals("TBODY") || name.equals("TFOOT"))
				return firstRow(e);
		}
		return null;
	}

	private static List<Element> children(Node parent, String name) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || n.getNodeName().equalsIgnoreCase(name)))
				list.add((Element) n);
		return list;
	}

	/**
	 * Works on the table as TableMutator leaves it, rows of TD cells. Writes each row after the
	 * first as its cells' data, each after the text of the first row's cell in the same column,
	 * and ends each row with a BR. Returns the first node written, or the node after the table
	 * when nothing was.
	 */
	public Node propagateFirstTableRowData() {
		Document doc = table.getOwnerDocument();
		Node parent = table.getParentNode();
		Node next = table.getNextSibling();
		List<Element> rows = children(table, "TR");
		List<String> labels = new ArrayList<>();
		if (!rows.isEmpty())
			for (Element cell : children(rows.get(0), "TD"))
				labels.add(cell.getTextContent().trim());
		Node first = null;
		for (int r = 1; r < rows.size(); r++) {
			List<Element> cells = children(rows.get(r), "TD");
			for (int c = 0; c < cells.size(); c++) {
				String label = (c > 0 ? " " : "") + (c < labels.size() && !labels.get(c).isEmpty() ? labels.get(c) + ": " : "");
				if (!label.isEmpty())
					first = insert(parent, doc.createTextNode(label), first);
				while (cells.get(c).getFirstChild() != null)
					first = insert(parent, cells.get(c).getFirstChild(), first);
			}
			first = insert(parent, doc.createElement("BR"), first);
		}
		parent.removeChild(table);
		return first != null ? first : next;
	}

	private Node insert(Node parent, Node n, Node first) {
		parent.insertBefore(n, table);
		return first != null ? first : n;
	}
}
