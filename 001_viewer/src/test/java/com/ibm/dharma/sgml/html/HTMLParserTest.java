/*
 * Tests HTMLParser by parsing short strings and comparing a compact text form of the resulting DOM
 * against expected strings. Each test gets a freshly configured parser from parser(), changes one
 * group of options, and asserts the rendered tree, doctype or error reports. tree() turns any node
 * into that text form and is also used by the viewer tests. Because each parser() call builds a
 * new parser, options set in one check carry over only where the same variable is reused.
 */
package com.ibm.dharma.sgml.html;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.dharma.sgml.ErrorHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.html.dom.HTMLDOMImplementationImpl;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class HTMLParserTest {
	/**
	 * Public identifiers compared against the doctype the parser sets on the returned Document.
	 */
	static final String STRICT = "-//W3C//DTD HTML 4.01//EN";
	static final String FRAMESET = "-//W3C//DTD HTML 4.01 Frameset//EN";

	/** A parser with the viewer's default menu options. */
	static HTMLParser parser() {
		HTMLParser p = new HTMLParser();
		// Going by the expectations below, case code 0 gives upper case, 1 lower case and 2 keeps
		// the source spelling; implied elements such as HTML and BODY take the default tag case.
		p.setTagCase(2);
		p.setDefaultTagCase(0);
		p.setAttrNameCase(2);
		p.jsp(false);
		p.setPreserveWhitespace(false);
		p.setCompleteSemiColonsAfterEntities(false);
		p.extractNumEntity(true);
		p.extractCharEntity(true);
		p.keepUnknownElements(false);
		p.setKeepComment(true);
		return p;
	}

	static Document parse(HTMLParser p, String html) throws Exception {
		return p.parse(new StringReader(html));
	}

	/** The tree below the document element, as NAME[children], "text", &ref;, <!--c-->, <?pi?>. */
	public static String tree(Node n) {
		switch (n.getNodeType()) {
		case Node.TEXT_NODE:
			return '"' + n.getNodeValue() + '"';
		case Node.COMMENT_NODE:
			return "<!--" + n.getNodeValue() + "-->";
		case Node.ENTITY_REFERENCE_NODE:
			return "&" + n.getNodeName() + ";";
		case Node.PROCESSING_INSTRUCTION_NODE:
			return "<?" + n.getNodeName() + n.getNodeValue() + "?>";
		// A document renders as its root element only, so a doctype or comments before it are left
		// out; documentTypes renders a leading comment separately.
		case Node.DOCUMENT_NODE:
			return tree(((Document) n).getDocumentElement());
		}
		// Elements, and any node type not listed above, render as name plus optional "(a=1 b=2)"
		// in attribute-map order plus optional bracketed children.
		StringBuilder sb = new StringBuilder(n.getNodeName());
		NamedNodeMap attrs = n.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++)
			sb.append(i == 0 ? "(" : " ").append(attrs.item(i).getNodeName()).append('=').append(attrs.item(i).getNodeValue())
					.append(i == attrs.getLength() - 1 ? ")" : "");
		// A childless element renders as its bare name, e.g. "br" or "frame".
		if (n.hasChildNodes()) {
			sb.append('[');
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
				sb.append(c == n.getFirstChild() ? "" : " ").append(tree(c));
			sb.append(']');
		}
		return sb.toString();
	}

	static String tree(HTMLParser p, String html) throws Exception {
		return tree(parse(p, html));
	}

	@Test
	void impliedAndOmittedTags() throws Exception {
		// Omitted end tags close at the next sibling (p, li, td, tr, dt, dd) and TBODY is
		// inserted; implied tags come out upper case while written tags keep their case.
		assertEquals("HTML[HEAD[title[\"T\"]] BODY[p[\"one\"] p[\"two\"] ul[li[\"a\"] li[\"b\"]]"
				+ " table[TBODY[tr[td[\"1\"] td[\"2\"]] tr[td[\"3\"]]]] dl[dt[\"t\"] dd[\"d\"]] p[\"x\" br \"y\"]]]",
				tree(parser(), "<title>T</title><p>one<p>two<ul><li>a<li>b</ul>"
						+ "<table><tr><td>1<td>2<tr><td>3</table><dl><dt>t<dd>d</dl><p>x<br>y</p>"));
		assertEquals("HTML[BODY[select[option[\"a\"] option[\"b\"]] hr p[\"z\"]]]",
				tree(parser(), "<select><option>a<option>b</select><hr><p>z"));
	}

	@Test
	void options() throws Exception {
		HTMLParser p = parser();
		p.setTagCase(1);
		p.setAttrNameCase(0);
		p.setDefaultTagCase(1);
		// Worked case: "<P Align=center>" with tag case 1 and attribute case 0 gives
		// p(ALIGN=center), and implied tags follow default tag case 1.
		assertEquals("html[body[p(ALIGN=center)[\"x\"]]]", tree(p, "<P Align=center>x"));
		p = parser();
		p.setTagCase(0);
		p.setAttrNameCase(1);
		assertEquals("HTML[BODY[P(align=center)[\"x\"]]]", tree(p, "<p ALIGN=center>x"));

		p = parser();
		assertEquals("HTML[BODY[\"a <% b %> c\"]]", tree(p, "a <% b %> c"));
		p.jsp(true);
		assertEquals("HTML[BODY[\"a \" <?jsp b ?> \" c\"]]", tree(p, "a <% b %> c"));

		String spaced = "<div> <b>x</b> <pre> </pre></div>";
		// Whitespace-only text is dropped, except inside pre, unless whitespace is preserved.
		assertEquals("HTML[BODY[div[b[\"x\"] pre[\" \"]]]]", tree(parser(), spaced));
		p = parser();
		p.setPreserveWhitespace(true);
		assertEquals("HTML[BODY[div[\" \" b[\"x\"] \" \" pre[\" \"]]]]", tree(p, spaced));

		String refs = "a&amp b &#65;&#x42; &copy; &nosuch;";
		// "&amp" without a semicolon stays literal, &#65; and &#x42; become A and B, &copy;
		// becomes the character and the unknown &nosuch; is kept as text.
		assertEquals("HTML[BODY[\"a&amp b AB \u00a9 &nosuch;\"]]", tree(parser(), refs));
		p = parser();
		p.setCompleteSemiColonsAfterEntities(true);
		p.extractNumEntity(false);
		p.extractCharEntity(false);
		// With extraction off, named references become entity-reference nodes, the missing
		// semicolon after amp is completed, and numeric references stay literal text.
		assertEquals("HTML[BODY[\"a\" &amp; \" b &#65;&#x42; \" &copy; \" &nosuch;\"]]", tree(p, refs));

		String unknown = "<p><blink>x</blink><!--c-->";
		// The unknown blink element is dropped but its text is kept.
		assertEquals("HTML[BODY[p[\"x\" <!--c-->]]]", tree(parser(), unknown));
		p = parser();
		p.keepUnknownElements(true);
		p.setKeepComment(false);
		assertEquals("HTML[BODY[p[blink[\"x\"]]]]", tree(p, unknown));
	}

	@Test
	void documentTypes() throws Exception {
		String page = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"><frameset><frame></frameset><center>c</center>";
		HTMLParser declared = parser();
		Document d = parse(declared, page);
		assertEquals(STRICT, d.getDoctype().getPublicId());
		// Under the declared strict DTD, frameset, frame and center are dropped; center's text
		// survives.
		assertEquals("HTML[BODY[\"c\"]]", tree(d));

		HTMLParser enforced = parser();
		// An enforced DTD wins over the declared one, so frameset and center are kept.
		enforced.enforceDoctype(FRAMESET);
		d = parse(enforced, page);
		assertEquals(FRAMESET, d.getDoctype().getPublicId());
		assertEquals("HTML[frameset[frame] center[\"c\"]]", tree(d));

		HTMLParser byDefault = parser();
		byDefault.setDefaultDTD(STRICT);
		assertEquals(STRICT, parse(byDefault, "<u>u</u>").getDoctype().getPublicId());
		assertEquals("HTML[BODY[\"u\"]]", tree(byDefault, "<u>u</u>"));
		// The default DTD applies both when no doctype is given and when the declared one is
		// unrecognised.
		assertEquals(STRICT, parse(byDefault, "<!DOCTYPE HTML PUBLIC \"-//X//Unknown//EN\"><u>u</u>").getDoctype().getPublicId());

		d = parse(parser(), "<u>u</u><frame>");
		assertEquals(HTMLParser.TRANSITIONAL, d.getDoctype().getPublicId());
		assertEquals("HTML[BODY[u[\"u\"]]]", tree(d));

		String frameset = "<!DOCTYPE HTML PUBLIC '" + FRAMESET + "'><frameset><frame></frameset>";
		d = parse(parser(), "<!-- saved -->" + frameset);
		assertEquals(FRAMESET, d.getDoctype().getPublicId());
		assertEquals("<!-- saved --> HTML[frameset[frame]]", tree(d.getFirstChild()) + " " + tree(d));
		// A comment before the doctype leaves it in force, but an element before it makes the
		// parser fall back to Transitional.
		assertEquals(HTMLParser.TRANSITIONAL, parse(parser(), "<!-- c --><u>u</u>" + frameset).getDoctype().getPublicId());
	}

	@Test
	void errorKinds() throws Exception {
		List<String> first = new ArrayList<>(), later = new ArrayList<>();
		HTMLParser p = parser();
		// ArrayList.add returns true, so this handler records each error and always returns false.
		p.addErrorHandler((code, node, text) -> !first.add(code + " " + text));
		// The closing size check holds only if this handler is consulted before the first one and
		// its true return for MISC keeps that error from reaching it.
		p.addErrorHandler((code, node, text) -> {
			later.add(code + " " + text);
			return code == ErrorHandler.MISC;
		});
		parse(p, "<!DOCTYPE HTML PUBLIC \"-//X//Unknown//EN\"><body><p foo=1>a</i><b><div>d</div></b>"
				+ "<table><td>x</table><blink>k</blink><p x <a b=\"c>d<f$g>z<a c$d=1 c$d=2>e<!-- open");
		// The same handlers stay attached, so errors from all three parses accumulate in one list.
		parse(p, "<p>a<em>b</p>");
		parse(p, "<html><body>ok");
		assertEquals(List.of("1 <!DOCTYPE HTML PUBLIC \"-//X//Unknown//EN\">", "2 null", "3 foo", "4 </i>",
				"6 DIV", "4 </b>", "6 TD", "7 <blink>", "8 <p x ", "3 x", "10 \"c", "3 b", "12 <f$", "7 <f>",
				"11 c$d", "11 c$d", "9 <!-- open", "0 <p", "2 null", "5 </p>", "0 <html"), later);
		assertEquals(later.size() - 1, first.size(), "the MISC error was dealt with by the later handler");
	}

	@Test
	void tableAndFormComparison() throws Exception {
		String page = "<FORM><TABLE><TR><TD>x</FORM>y</TD></TR></TABLE>";
		// By default </FORM> inside a cell is ignored and "y" stays in the TD.
		assertEquals("HTML[BODY[FORM[TABLE[TBODY[TR[TD[\"x\" \"y\"]]]]]]]", tree(parser(), page));
		HTMLParser p = parser();
		HTMLErrorHandler h = p.getHTMLErrorHandler();
		HTMLErrorHandler.Comparison notStronger = new HTMLErrorHandler.Comparison() {
			public String getContextName() {
				return "TABLE";
			}

			public boolean strongerThan(String endTagName) {
				return !endTagName.equalsIgnoreCase("FORM");
			}
		};
		// The comparison is looked up by context name; once TABLE is not stronger than FORM,
		// </FORM> closes the table and "y" lands after the form.
		h.addComparison(notStronger);
		assertSame(notStronger, h.getComparison("TABLE"));
		assertEquals("HTML[BODY[FORM[TABLE[TBODY[TR[TD[\"x\"]]]]] \"y\"]]", tree(p, page));
	}

	@Test
	void bothDomImplementationsGiveTheSameTree() throws Exception {
		String page = "<!-- c --><title>t</title><p class=a>x &amp; y<table><td>z</table><ul><li>i</ul>";
		HTMLParser core = parser(), html = parser();
		// Upper tags and lower attributes make the core parser's output match what the HTML DOM
		// implementation is expected to produce.
		core.setTagCase(0);
		core.setAttrNameCase(1);
		html.setDOMImplementation(HTMLDOMImplementationImpl.getHTMLDOMImplementation());
		Document d = parse(html, page);
		assertTrue(d instanceof org.w3c.dom.html.HTMLDocument);
		assertEquals(tree(parse(core, page)), tree(d));
		assertEquals("<!-- c -->", "<!--" + d.getFirstChild().getNodeValue() + "-->");
	}
}
