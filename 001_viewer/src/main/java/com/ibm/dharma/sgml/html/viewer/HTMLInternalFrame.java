/*
 * Shows one HTML document in a JInternalFrame with DOM tree, source and error-log tabs, plus an
 * optional Wysiwyg view. reload reads bytes from a file or URL, picks a charset and passes the
 * text to parse, which runs a fresh HTMLParser set up by the owning MDIViewer and logs each error
 * the parser reports. The document field is the state all actions share: cut, paste and
 * removeComments change the DOM, then refresh rebuilds the tree from it, each tree node holding
 * its DOM node. select, focus and findXPath map DOM nodes back to tree paths through those user
 * objects.
 */
package com.ibm.dharma.sgml.html.viewer;

import com.ibm.dharma.sgml.ErrorHandler;
import com.ibm.dharma.sgml.html.HTMLParser;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XHTMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One document in the viewer: its DOM as a tree, its source and its error log, each in a tab.
 */
public class HTMLInternalFrame extends JInternalFrame {
	/**
	 * Matches a charset both in a Content-Type header and in a meta tag's text: "text/html;
	 * charset=Shift_JIS" gives "Shift_JIS".
	 */
	private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*[\"']?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);

	private final MDIViewer viewer;
	private final JTabbedPane tabbedPane = new JTabbedPane();
	private final JTree tree = new JTree(new DefaultMutableTreeNode());
	private final JTextArea sourceArea = new JTextArea();
	private final JTextArea errorArea = new JTextArea();
	private final JLabel status = new JLabel(" ");
	private final Vector<Object[]> errors = new Vector<>();
	private Document document;
	private URL url;
	private File file;
	private JEditorPane wysiwyg;
	private JFrame wysiwygWindow;

	public HTMLInternalFrame(MDIViewer viewer) {
		super("", true, true, true, true);
		this.viewer = viewer;
		((javax.swing.JComponent) tree.getCellRenderer()).putClientProperty("html.disable", Boolean.TRUE);
		sourceArea.setEditable(false);
		errorArea.setEditable(false);
		tabbedPane.addTab("DOM", new JScrollPane(tree));
		tabbedPane.addTab("Source", new JScrollPane(sourceArea));
		tabbedPane.addTab("Error Log", new JScrollPane(errorArea));
		getContentPane().add(tabbedPane, BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		setSize(640, 480);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				HTMLInternalFrame.this.viewer.childFrameDestroyed(HTMLInternalFrame.this);
				// Closing the frame also closes its Wysiwyg window, if any.
				openWysiwyg(false);
			}
		});
	}

	public JTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	Document getDocument() {
		return document;
	}

	String getStatus() {
		return status.getText();
	}

	/**
	 * An empty HTML skeleton, its elements in the viewer's default tag case.
	 */
	public void openNewDocument() {
		setTitle("Untitled");
		// Parsing empty text gives a document holding just the doctype and an empty HTML root, to
		// which the skeleton is then added.
		parse("");
		Element html = document.getDocumentElement();
		Element head = createElement("HEAD");
		head.appendChild(createElement("TITLE"));
		html.appendChild(head);
		html.appendChild(createElement("BODY"));
		refresh();
	}

	private Element createElement(String name) {
		return document.createElement(viewer.defaultTagCaseUpper() ? name : name.toLowerCase());
	}

	public void openDocument(URL url) {
		this.url = url;
		setTitle(url.toString());
		reload();
	}

	public void openDocument(File file) {
		this.file = file;
		setTitle(file.getName());
		reload();
	}

	/**
	 * Reads the source again and parses it with the options now set.
	 */
	public void reload() {
		try {
			String charset = null;
			byte[] bytes;
			if (file != null) {
				bytes = Files.readAllBytes(file.toPath());
			} else if (url != null) {
				URLConnection connection = url.openConnection();
				// Sends the http.agent system property as the User-Agent when it is set.
				String agent = System.getProperty("http.agent");
				if (agent != null)
					connection.setRequestProperty("User-Agent", agent);
				charset = charset(connection.getContentType());
				try (InputStream in = connection.getInputStream()) {
					bytes = in.readAllBytes();
				}
			} else {
				// A frame with neither a file nor a URL, such as a new document, has nothing to
				// reload.
				return;
			}
			if (charset == null)
				charset = charset(new String(bytes, StandardCharsets.ISO_8859_1));
			if (charset == null)
				charset = viewer.getDefaultEncoding();
			// An unknown charset name throws UnsupportedEncodingException, an IOException, which
			// ends up in the status line.
			parse(new String(bytes, charset == null ? "UTF-8" : charset));
			if (viewer.openWysiwyg())
				openWysiwyg(true);
		} catch (IOException e) {
			status.setText(e.toString());
		}
	}

	private static String charset(String text) {
		Matcher m = text == null ? null : CHARSET.matcher(text);
		return m != null && m.find() ? m.group(1) : null;
	}

	private void parse(String source) {
		HTMLParser parser = new HTMLParser();
		// Returning false lets the next handler and then the parser's own repair run; the logged
		// text falls back to the node name, then to "".
		ErrorHandler log = (code, node, text) -> {
			errors.add(new Object[] {code, text != null ? text : node != null ? node.getNodeName() : ""});
			return false;
		};
		// Cleared before the new parse, since the handler appends to it during parse().
		errors.clear();
		viewer.setup(parser, new ErrorHandler[] {log});
		try {
			document = parser.parse(new StringReader(source));
		} catch (IOException e) {
			status.setText(e.toString());
		}
		sourceArea.setText(source);
		// Indexed by error code, 0 to 12, to show only the kinds checked in the viewer.
		boolean[] shown = viewer.getErrorsChecked();
		StringBuilder sb = new StringBuilder();
		for (Object[] error : errors)
			if (shown[(Integer) error[0]])
				sb.append(MDIViewer.errorCodes[(Integer) error[0]]).append(": ").append(error[1]).append('\n');
		errorArea.setText(sb.toString());
		refresh();
	}

	/**
	 * Rebuilds the tree from the DOM, and the Wysiwyg view when it is open.
	 */
	private void refresh() {
		tree.setModel(new DefaultTreeModel(treeNode(document)));
		// getRowCount() is read on every pass, so rows revealed by an expansion are expanded too.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		if (wysiwyg != null)
			wysiwyg.setText(serialize(false));
	}

	private static DefaultMutableTreeNode treeNode(Node node) {
		DefaultMutableTreeNode t = new DefaultMutableTreeNode(node) {
			// JTree shows each node through toString(), so the label comes from the DOM node.
			public String toString() {
				return label((Node) getUserObject());
			}
		};
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
			t.add(treeNode(c));
		return t;
	}

	private static String label(Node n) {
		switch (n.getNodeType()) {
		case Node.ELEMENT_NODE:
			StringBuilder sb = new StringBuilder("<" + n.getNodeName());
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++)
				sb.append(' ').append(attrs.item(i).getNodeName()).append("=\"").append(attrs.item(i).getNodeValue()).append('"');
			return sb.append('>').toString();
		case Node.ENTITY_REFERENCE_NODE:
			return "&" + n.getNodeName() + ";";
		case Node.DOCUMENT_TYPE_NODE:
			return "<!DOCTYPE " + n.getNodeName() + " PUBLIC \"" + ((org.w3c.dom.DocumentType) n).getPublicId() + "\">";
		case Node.DOCUMENT_NODE:
			return n.getNodeName();
		default:
			return n.getNodeName() + ": " + n.getNodeValue();
		}
	}

	private Node[] selectedNodes() {
		TreePath[] paths = tree.getSelectionPaths();
		if (paths == null)
			return new Node[0];
		Node[] nodes = new Node[paths.length];
		for (int i = 0; i < paths.length; i++)
			nodes[i] = (Node) ((DefaultMutableTreeNode) paths[i].getLastPathComponent()).getUserObject();
		return nodes;
	}

	/**
	 * Selects the given DOM nodes in the tree.
	 */
	void select(Node... nodes) {
		Vector<TreePath> paths = new Vector<>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// Nodes are matched by identity, so only nodes in the current tree model are found.
		for (java.util.Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode t = (DefaultMutableTreeNode) e.nextElement();
			for (Node n : nodes)
				if (t.getUserObject() == n)
					paths.add(new TreePath(t.getPath()));
		}
		tree.setSelectionPaths(paths.toArray(new TreePath[0]));
		if (!paths.isEmpty())
			tree.scrollPathToVisible(paths.firstElement());
	}

	public Node[] cut() {
		Node[] nodes = selectedNodes();
		for (Node n : nodes)
			if (n.getParentNode() != null && n.getNodeType() != Node.DOCUMENT_NODE)
				n.getParentNode().removeChild(n);
		refresh();
		return nodes;
	}

	public Node[] copy(boolean deep) {
		Node[] nodes = selectedNodes();
		for (int i = 0; i < nodes.length; i++)
			nodes[i] = nodes[i].cloneNode(deep);
		return nodes;
	}

	/**
	 * Inserts clones of the buffer as children of each selected node.
	 */
	public void paste(Node[] buffer) {
		Node[] targets = selectedNodes();
		for (Node target : targets)
			for (Node n : buffer)
				target.appendChild(document.importNode(n, true));
		refresh();
		// refresh() replaced the tree model, so the targets are selected again.
		select(targets);
	}

	public Node[] removeComments() {
		Vector<Node> comments = new Vector<>();
		// Collecting first and removing afterwards keeps the sibling walk in collectComments from
		// losing its place.
		collectComments(document, comments);
		for (Node c : comments)
			c.getParentNode().removeChild(c);
		refresh();
		return comments.toArray(new Node[0]);
	}

	private static void collectComments(Node node, Vector<Node> comments) {
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c.getNodeType() == Node.COMMENT_NODE)
				comments.add(c);
			collectComments(c, comments);
		}
	}

	/**
	 * Selects the next node after the selection, in document order, whose name or text holds s.
	 */
	public void focus(String s) {
		Node[] selected = selectedNodes();
		// Starts after the first selected node, or at the document; elements match by name, other
		// nodes by value, and the search does not wrap around.
		Node n = selected.length == 0 ? document : selected[0];
		while ((n = next(n)) != null) {
			String text = n.getNodeType() == Node.ELEMENT_NODE ? n.getNodeName() : n.getNodeValue();
			if (text != null && text.contains(s)) {
				select(n);
				status.setText("Found \"" + s + "\"");
				return;
			}
		}
		status.setText("\"" + s + "\" not found");
	}

	private static Node next(Node n) {
		// Preorder successor: first child, else the next sibling of the node or its nearest
		// ancestor that has one.
		if (n.getFirstChild() != null)
			return n.getFirstChild();
		for (; n != null; n = n.getParentNode())
			if (n.getNextSibling() != null)
				return n.getNextSibling();
		return null;
	}

	public NodeList findXPath() {
		String expression = viewer.getString("XPath");
		try {
			NodeList result = (NodeList) XPathFactory.newInstance().newXPath().evaluate(expression, document, XPathConstants.NODESET);
			Node[] nodes = new Node[result.getLength()];
			for (int i = 0; i < nodes.length; i++)
				nodes[i] = result.item(i);
			select(nodes);
			status.setText(nodes.length + " node(s) for " + expression);
			return result;
		} catch (Exception e) {
			status.setText("Bad XPath expression: " + expression);
			return null;
		}
	}

	public void saveAs(File file, boolean xhtml) {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(serialize(xhtml).getBytes(StandardCharsets.UTF_8));
			status.setText("Saved " + file);
		} catch (IOException e) {
			status.setText(e.toString());
		}
	}

	private String serialize(boolean xhtml) {
		StringWriter out = new StringWriter();
		// Output is declared as UTF-8, matching the bytes saveAs writes, with whitespace kept as
		// in the DOM.
		OutputFormat format = new OutputFormat(document, "UTF-8", false);
		format.setPreserveSpace(true);
		try {
			if (xhtml)
				new XHTMLSerializer(out, format).serialize(document);
			else
				new HTMLSerializer(out, format).serialize(document);
		} catch (IOException e) {
			status.setText(e.toString());
		}
		return out.toString();
	}

	/**
	 * Shows the current DOM rendered, in a tab or, with Separate Wysiwyg View, in its own window.
	 */
	public void openWysiwyg(boolean open) {
		if (wysiwyg != null) {
			// The tab holds the scroll pane, wysiwyg's parent's parent, since the viewport sits
			// between them.
			tabbedPane.remove(wysiwyg.getParent().getParent());
			if (wysiwygWindow != null)
				wysiwygWindow.dispose();
			wysiwyg = null;
			wysiwygWindow = null;
		}
		// With open false, or before any document exists, the view is only closed.
		if (!open || document == null)
			return;
		wysiwyg = new JEditorPane("text/html", serialize(false));
		wysiwyg.setEditable(false);
		JScrollPane pane = new JScrollPane(wysiwyg);
		if (viewer.separateView()) {
			wysiwygWindow = new JFrame("Wysiwyg: " + getTitle());
			wysiwygWindow.getContentPane().add(pane);
			wysiwygWindow.setSize(640, 480);
			wysiwygWindow.setVisible(true);
		} else {
			tabbedPane.addTab("Wysiwyg", pane);
			tabbedPane.setSelectedComponent(pane);
		}
	}

	JEditorPane getWysiwyg() {
		return wysiwyg;
	}
}
