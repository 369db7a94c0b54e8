/*
 * Drives MDIViewer end to end through its Swing menus and checks the documents it opens, edits and
 * saves. item() resolves a menu by its text path and click() fires it on the event thread, waiting
 * for the action to finish. Any dialog the action shows is handled by a background thread started
 * beforehand by answer(), type() or choose(), which polls for the dialog by title and acts on it
 * via invokeLater; so those helpers must be called before the click that opens the dialog. Pages
 * come from a per-test temporary directory or a local HTTP server, and results are compared with
 * HTMLParserTest.tree and the frame's tabs.
 */
package com.ibm.dharma.sgml.html.viewer;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dharma.sgml.html.HTMLParserTest;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Drives the viewer through its menus; needs a display (Xvfb). */
class MDIViewerTest {
	/**
	 * Lower-case tags with explicit html and body, no DOCTYPE, a comment and an &nbsp; reference.
	 */
	static final String PAGE = "<html><head><title>T</title></head><body><!--c--><ul><li>one<li>two</ul><p>x&nbsp;y<br></body></html>";

	/**
	 * JUnit supplies a fresh temporary directory for each test.
	 */
	@TempDir
	File dir;

	File page(String name, String html) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), html);
		return f;
	}

	/**
	 * Top-level names are searched among the menu bar's components, deeper names among the current
	 * JMenu's items; when several items share a name, the last one wins, and an unmatched step
	 * fails naming that step.
	 */
	static JMenuItem item(MDIViewer v, String... path) {
		MenuElement at = v.getJMenuBar();
		for (String name : path) {
			MenuElement found = null;
			Component[] items = at instanceof JMenu ? ((JMenu) at).getMenuComponents() : v.getJMenuBar().getComponents();
			for (Component c : items)
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(name))
					found = (MenuElement) c;
			assertNotNull(found, name);
			at = found;
		}
		return (JMenuItem) at;
	}

	static void click(MDIViewer v, String... path) throws Exception {
		JMenuItem i = item(v, path);
		// invokeAndWait blocks until the action returns, including any modal dialog it shows,
		// which is why dialog answers are queued beforehand.
		SwingUtilities.invokeAndWait(() -> i.doClick(0));
	}

	/** Acts on the next dialog with this title, on the event thread. */
	static void answer(String title, Consumer<Dialog> action) {
		Thread t = new Thread(() -> {
			// Polls up to 200 times at 50 ms, about ten seconds, then gives up without acting.
			for (int i = 0; i < 200; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle())) {
						// The first showing dialog with a matching title is handled on the event
						// thread, and the poller stops.
						SwingUtilities.invokeLater(() -> action.accept((Dialog) w));
						return;
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// Daemon so a waiter whose dialog never appears cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Depth-first search returning the first component of the given type, or null.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container && find((Container) child, type) != null)
				return find((Container) child, type);
		}
		return null;
	}

	static void type(String title, String text) {
		answer(title, d -> {
			// Fills the first AWT TextField in the dialog; disposing it ends the modal call inside
			// click().
			find(d, TextField.class).setText(text);
			d.dispose();
		});
	}

	static void choose(String title, String filter, File... files) {
		answer(title, d -> {
			JFileChooser chooser = find(d, JFileChooser.class);
			// The filter is picked by description prefix; if several match, the last one stays
			// set.
			for (FileFilter f : chooser.getChoosableFileFilters())
				if (f.getDescription().startsWith(filter))
					chooser.setFileFilter(f);
			// One file uses setSelectedFile, more use setSelectedFiles; at least one file must be
			// passed.
			if (files.length > 1)
				chooser.setSelectedFiles(files);
			else
				chooser.setSelectedFile(files[0]);
			chooser.approveSelection();
		});
	}

	static String tree(HTMLInternalFrame f) {
		return HTMLParserTest.tree(f.getDocument());
	}

	/**
	 * Evaluates the XPath over the frame's document and returns the first match, or null.
	 */
	static Node node(HTMLInternalFrame f, String xpath) throws Exception {
		return (Node) javax.xml.xpath.XPathFactory.newInstance().newXPath()
				.evaluate(xpath, f.getDocument(), javax.xml.xpath.XPathConstants.NODE);
	}

	static void activate(HTMLInternalFrame f) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				// Selecting the internal frame makes it the viewer's active frame, which menu
				// actions act on.
				f.setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Makes f the active frame and selects the node at xpath in its tree. */
	static void select(HTMLInternalFrame f, String xpath) throws Exception {
		activate(f);
		Node n = node(f, xpath);
		SwingUtilities.invokeAndWait(() -> f.select(n));
	}

	static String errorLog(HTMLInternalFrame f) {
		// Tab 2 of a frame holds the error log text area; tab 1 holds the source, as checked
		// below.
		return find((Container) f.getTabbedPane().getComponentAt(2), javax.swing.JTextArea.class).getText();
	}

	@Test
	void startOpensEachArgumentAndListsWindows() throws Exception {
		File a = page("a.html", PAGE);
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// stderr is captured so the report for the missing argument can be checked, and restored
		// in finally.
		System.setErr(new PrintStream(buf, true));
		try {
			// The same file is named once by path and once by URI, plus one file that does not
			// exist.
			SwingUtilities.invokeAndWait(() -> MDIViewer.main(new String[] {"-nw", a.getPath(), a.toURI().toString(), "missing.html"}));
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString().contains("missing.html doesn't exist."), buf.toString());
		MDIViewer v = null;
		// Other tests leave viewers open, so the one with exactly two frames is taken; the missing
		// file opened none.
		for (Frame f : Frame.getFrames())
			if (f instanceof MDIViewer && ((MDIViewer) f).getInternalFrames().length == 2)
				v = (MDIViewer) f;
		HTMLInternalFrame[] frames = v.getInternalFrames();
		assertEquals("a.html", frames[0].getTitle());
		assertEquals(a.toURI().toString(), frames[1].getTitle());
		assertEquals(tree(frames[0]), tree(frames[1]));
		assertEquals("HTML[HEAD[\"T\"] BODY[<!--c--> ul[li[\"one\"] li[\"two\"]] p[\"x\u00a0y\" br]]]".replace("HEAD[", "head[title[").replace("\"T\"]", "\"T\"]]").replace("HTML[", "html[").replace("BODY[", "body["),
				tree(frames[0]));

		JMenu views = (JMenu) item(v, "Views");
		// Selects the menu as a user opening it would, before its items are looked up.
		SwingUtilities.invokeAndWait(() -> views.setSelected(true));
		assertNotNull(item(v, "Views", "Source"));
		click(v, "Views", "Source");
		// Source switches the active frame to tab 1.
		assertEquals(1, v.getActiveInternalFrame().getTabbedPane().getSelectedIndex());
		assertEquals(PAGE, find((Container) frames[1].getTabbedPane().getComponentAt(1), javax.swing.JTextArea.class).getText());
		assertEquals("DOCTYPE missed: <html\n", errorLog(frames[0]));

		JMenu windows = (JMenu) item(v, "Windows");
		SwingUtilities.invokeAndWait(() -> windows.setSelected(true));
		click(v, "Windows", "a.html");
		assertSame(frames[0], v.getActiveInternalFrame());
	}

	@Test
	void fileJobs() throws Exception {
		MDIViewer v = new MDIViewer();
		v.setVisible(true);
		// Default tag case lower, so the new file's implied tags come out lower case.
		click(v, "Options", "Case", "Default Tag", "Lower Case");
		click(v, "File", "New File");
		assertEquals("Untitled", v.getActiveInternalFrame().getTitle());
		assertEquals("html[head[title] body]", tree(v.getActiveInternalFrame()));

		File latin = new File(dir, "latin.html");
		Files.write(latin.toPath(), "<p>caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
		// The encoding option must be set before opening so the Latin-1 byte for é decodes
		// correctly.
		click(v, "Options", "Encode", "ISO-8859-1");
		assertEquals("html[body[p[\"caf\u00e9\"]]]", tree(v.openDocument(latin)));

		File a = page("a.html", PAGE), b = page("b.html", "<p>b");
		// Two files open together, making four frames with the last opened active.
		choose("Open", "HTML", a, b);
		click(v, "File", "Open File(s)");
		assertEquals(4, v.getInternalFrames().length);
		HTMLInternalFrame fa = v.getInternalFrames()[2];
		assertEquals("a.html", fa.getTitle());
		assertEquals("b.html", v.getActiveInternalFrame().getTitle());

		// Save As acts on the active frame, so fa is reselected first; the save dialog is also
		// titled "Open".
		activate(fa);
		File html = new File(dir, "saved.html"), xhtml = new File(dir, "saved.xhtml");
		choose("Open", "HTML", html);
		click(v, "File", "Save As");
		// Reopening the saved HTML adds a fifth frame and must give the same tree.
		assertEquals(tree(fa), tree(v.openDocument(html)));

		activate(fa);
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			choose("Open", "XHTML", xhtml);
			click(v, "File", "Save As");
		} finally {
			System.setErr(err);
		}
		assertTrue(buf.toString().contains("Warning: tag case is not lower"), buf.toString());
		String saved = Files.readString(xhtml.toPath());
		// XHTML output closes li, self-closes br and keeps lower-case html.
		assertTrue(saved.contains("<li>one</li>") && saved.contains("<br />") && saved.contains("<html"), saved);

		click(v, "Options", "Case", "Tag", "Upper Case");
		click(v, "Options", "Keep Unknown Elements");
		Files.writeString(a.toPath(), "<p>new<blink>k</blink>");
		click(v, "File", "Reload");
		// Reload reparses fa with the new options: written tags become upper case and blink is
		// kept, while implied tags follow the lower default tag case.
		assertEquals("html[body[P[\"new\" BLINK[\"k\"]]]]", tree(fa));
		click(v, "File", "Close");
		// Five frames were open, counting the reopened saved.html, so closing fa leaves four.
		assertEquals(4, v.getInternalFrames().length);
		assertFalse(List.of(v.getInternalFrames()).contains(fa));
	}

	@Test
	void openUrlSendsTheChosenUserAgent() throws Exception {
		List<String> agents = new ArrayList<>();
		// Port 0 lets the system pick a free port; each request records its User-Agent.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			agents.add(x.getRequestHeaders().getFirst("User-Agent"));
			byte[] body = "<p>served".getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			MDIViewer v = new MDIViewer();
			v.setVisible(true);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/p.html";
			click(v, "Options", "User-Agent", "iMode 1.0");
			type("URL to parse", url);
			click(v, "File", "Open URL");
			click(v, "Options", "User-Agent", "iMode 2.0");
			type("URL to parse", url);
			click(v, "File", "Open URL");
			// Each User-Agent menu choice is expected to send a different header.
			assertEquals(List.of("DoCoMo/1.0/P502i/c10", "DoCoMo/2.0 N2001(c10)"), agents);
			assertEquals("HTML[BODY[p[\"served\"]]]", tree(v.getActiveInternalFrame()));
			assertEquals(url, v.getActiveInternalFrame().getTitle());

			type("URL to parse", "not a url");
			click(v, "File", "Open URL");
			// An unparsable URL opens no frame.
			assertEquals(2, v.getInternalFrames().length);
		} finally {
			server.stop(0);
		}
	}

	@Test
	void editJobs() throws Exception {
		MDIViewer v = new MDIViewer();
		v.setVisible(true);
		HTMLInternalFrame a = v.openDocument(page("a.html", PAGE));
		// The DOM implementation applies to documents opened afterwards, so only b is an
		// HTMLDocument, with upper-case names, hence "//DIV".
		click(v, "Options", "DOMImplementation", "org.apache.html.dom.HTMLDOMImplementationImpl");
		HTMLInternalFrame b = v.openDocument(page("b.html", "<div id=d>b</div>"));
		assertTrue(b.getDocument() instanceof org.w3c.dom.html.HTMLDocument);

		select(a, "//ul");
		click(v, "Edit", "Copy");
		// copy(false) returns the selection without its children, while Edit Copy keeps the whole
		// list for pasting.
		Node[] single = a.copy(false);
		assertEquals("ul", single[0].getNodeName());
		assertFalse(single[0].hasChildNodes());
		select(b, "//DIV");
		click(v, "Edit", "Paste");
		click(v, "Edit", "Paste");
		// Each paste appends another copy as the DIV's last child, and the clipboard survives the
		// first paste.
		assertEquals("HTML[BODY[DIV(id=d)[\"b\" UL[LI[\"one\"] LI[\"two\"]] UL[LI[\"one\"] LI[\"two\"]]]]]", tree(b));

		select(a, "//li[2]");
		click(v, "Edit", "Cut");
		assertEquals(1, a.getDocument().getElementsByTagName("li").getLength());

		type("Search", "x");
		click(v, "Edit", "Find");
		// Find selects the first text node containing "x"; Find Next then reports failure in the
		// status.
		assertEquals("x\u00a0y", a.copy(false)[0].getNodeValue());
		click(v, "Edit", "Find Next");
		assertEquals("\"x\" not found", a.getStatus());
		select(a, "//head");
		type("Search", "li");
		// Starting from head, the search also matches element names.
		click(v, "Edit", "Find");
		assertEquals("li", a.copy(false)[0].getNodeName());

		type("XPath", "//li | //p");
		NodeList found = v.findXPath();
		// After the cut one li remains, so the union selects it and p, and both become the
		// selection.
		assertEquals(2, found.getLength());
		assertEquals(2, a.copy(false).length);
		type("XPath", "//[");
		// A malformed expression yields null and a status message.
		assertNull(v.findXPath());
		assertTrue(a.getStatus().startsWith("Bad XPath expression"));
	}

	@Test
	void viewAndOptionJobs() throws Exception {
		MDIViewer v = new MDIViewer();
		v.setVisible(true);
		HTMLInternalFrame f = v.openDocument(page("a.html", "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">"
				+ "<P foo=1>a &amp b&#65; <% j %> <center>c</center><!--c-->"));
		// Under the declared strict DTD, center is dropped but its text kept, "&amp" stays
		// literal, &#65; becomes A and "<% j %>" stays text.
		assertEquals("HTML[BODY[P(foo=1)[\"a &amp bA <% j %> \" \"c\" <!--c-->]]]", tree(f));
		assertEquals("Illegal Top Element: P\nUnknown Elmeent: <center>\n", errorLog(f));

		click(v, "Views", "Open Wysiwyg");
		assertEquals("Wysiwyg", f.getTabbedPane().getTitleAt(3));
		assertTrue(f.getWysiwyg().getText().contains("a &amp;amp bA"), f.getWysiwyg().getText());
		click(v, "Views", "Open Wysiwyg");
		assertEquals(3, f.getTabbedPane().getTabCount());
		click(v, "Options", "Separate Wysiwyg View");
		click(v, "Views", "Open Wysiwyg");
		assertEquals(3, f.getTabbedPane().getTabCount());
		// With Separate Wysiwyg View on, the view sits in its own showing window.
		assertTrue(SwingUtilities.getWindowAncestor(f.getWysiwyg()).isShowing());

		click(v, "Options", "Keep Comments");
		// Clearing Keep Comments is expected to remove the comment without a Reload.
		assertNull(node(f, "//comment()"));

		click(v, "Options", "Tokenizer Options", "Complete semi-colons after entities");
		click(v, "Options", "Tokenizer Options", "Extract numeric character references");
		click(v, "Options", "Tokenizer Options", "Extract character entity references");
		click(v, "Options", "Tokenizer Options", "Tokenizer '<% ... %>' as ProcessingInstruction");
		click(v, "Options", "Tokenizer Options", "Preserve whitespace");
		click(v, "Options", "Case", "Tag", "Lower Case");
		click(v, "Options", "Case", "Attribute Name", "Upper Case");
		click(v, "Options", "Enforce DTD", "-//W3C//DTD HTML 4.01 Transitional//EN");
		click(v, "Options", "Error Log", "Illegal Attribute");
		click(v, "Options", "Error Log", "DOCTYPE missed");
		click(v, "File", "Reload");
		// After reload: entity references become nodes, numeric ones stay text, "<% j %>" becomes
		// a jsp instruction, whitespace is kept, tags are lower case, attributes upper case, and
		// center survives under Transitional.
		assertEquals("HTML[BODY[p(FOO=1)[\"a \" &amp; \" b&#65; \" <?jsp j ?> \" \"] center[\"c\"]]]", tree(f));
		assertEquals("-//W3C//DTD HTML 4.01 Transitional//EN", f.getDocument().getDoctype().getPublicId());
		// Error Log items toggle which kinds are logged, so foo is now reported.
		assertEquals("Illegal Attribute: foo\nIllegal Top Element: p\n", errorLog(f));

		HTMLInternalFrame g = v.openDocument(page("b.html", "<form><table><tr><td>x</form>y"));
		assertEquals("HTML[BODY[form[table[TBODY[tr[td[\"x\" \"y\"]]]]]]]", tree(g));
		click(v, "Options", "Default Error Handlers", "HTMLErrorHandler", "TABLE is not stronger than FORM");
		click(v, "Options", "Default DTD", "-//W3C//DTD HTML 4.01//EN");
		click(v, "Options", "Enforce DTD", "none");
		click(v, "File", "Reload");
		// The chosen comparison makes </form> close the table, and the default DTD applies because
		// b.html has no DOCTYPE.
		assertEquals("HTML[BODY[form[table[TBODY[tr[td[\"x\"]]]]] \"y\"]]", tree(g));
		assertEquals("-//W3C//DTD HTML 4.01//EN", g.getDocument().getDoctype().getPublicId());
		assertEquals(0, ((JMenu) item(v, "Options", "Optional Error Handlers")).getItemCount());
		// The Enforce DTD menu holds two items besides its three DTDs, one of them "none".
		assertEquals(3, ((JMenu) item(v, "Options", "Enforce DTD")).getItemCount() - 2);

		// One-element array so the dialog lambda can hand the message back.
		String[] version = new String[1];
		answer("Message", d -> {
			version[0] = (String) find(d, JOptionPane.class).getMessage();
			d.dispose();
		});
		click(v, "Help", "Version");
		assertEquals("HTML MDI Viewer Version 1.5", version[0]);
	}
}
