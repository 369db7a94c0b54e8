/*
 * Feeds small pages through CHtmlExample's request, parse, walk and print steps for an iMode 1.0
 * device, an iMode 2.0 device and a desktop browser, and compares the printed markup. The expected
 * strings record what each agent keeps: attributes, META tags, MARQUEE and multiple selects differ
 * by level, while form actions are resolved, frames become links and tables become labelled lines
 * of text.
 */
package com.ibm.transform.textengine.example;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.RequestEvent;
import com.ibm.wbi.protocol.http.DocumentInfo;

import java.io.StringReader;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/** Runs the mutators over pages as the example joins them, for three kinds of device. */
class CHtmlExampleTest {
	/**
	 * The DoCoMo agents yield levels 1.0 and 2.0 from the User-Agent; the Mozilla agent matches no
	 * iMode level.
	 */
	static final String IMODE1 = "DoCoMo/1.0/P502i/c10", IMODE2 = "DoCoMo/2.0 N2001(c10)", OTHER = "Mozilla/5.0";
	static final String URL = "http://shop.example/dir/index.html";

	RequestEvent request;

	/** The BODY's content after the transformation, or the whole page when whole is set. */
	String transform(String agent, String page, boolean whole) throws Exception {
		// The request is kept in a field so level() can read what the mutators recorded on it.
		request = CHtmlExample.request(URL, agent);
		Document doc = CHtmlExample.parse(new StringReader(page));
		new CHtmlExample(new MutatorContext(request)).walk(doc.getDocumentElement());
		String out = CHtmlExample.print(doc);
		// "<BODY>" is six characters, so adding 6 starts just after the tag; whole mode drops what
		// the serializer prints before <HTML.
		return whole ? out.substring(out.indexOf("<HTML")) : out.substring(out.indexOf("<BODY>") + 6, out.indexOf("</BODY>"));
	}

	String transform(String agent, String page) throws Exception {
		return transform(agent, page, false);
	}

	Object level() {
		// The level the mutators stored under $imodeLevel, or null when none was stored.
		return ((DocumentInfo) request.getRequestInfo()).getExtraRuleKeys().get("$imodeLevel");
	}

	@Test
	void htmlHeadAndMeta() throws Exception {
		String page = "<html lang=en><head class=h><title id=t>T</title><meta http-equiv=Content-Type content=\"text/html; charset=Shift_JIS\">"
				+ "<meta http-equiv=Content-Type content=text/html><meta http-equiv=refresh content=5><meta name=x content=y></head>";
		// At 1.0 no META survives, and HTML, HEAD and TITLE lose their attributes, leaving only
		// the version set on HTML.
		assertEquals("<HTML version=\"C-HTML 1.0\"><HEAD><TITLE>T</TITLE></HEAD></HTML>", transform(IMODE1, page, true).trim());
		assertEquals("1.0", level());
		// At 2.0 only the Content-Type META that names a charset is kept.
		assertEquals("<HTML version=\"C-HTML 1.0\"><HEAD><TITLE>T</TITLE><META content=\"text/html; charset=Shift_JIS\" http-equiv=\"Content-Type\"></HEAD></HTML>",
				transform(IMODE2, page, true).trim());
		assertEquals("2.0", level());
		// The desktop agent keeps each META but strips it to http-equiv when that is Content-Type,
		// and to nothing otherwise.
		assertEquals("<HTML version=\"C-HTML 1.0\"><HEAD><TITLE>T</TITLE><META http-equiv=\"Content-Type\"><META http-equiv=\"Content-Type\"><META><META></HEAD></HTML>",
				transform(OTHER, page, true).trim());
		assertNull(level());
	}

	@Test
	void attributesByLevel() throws Exception {
		String page = "<div align=left style=x>d</div><hr size=2 noshade class=r><h2 align=center class=c>h</h2>"
				+ "<select name=s size=2 multiple><option value=1 selected>o</select><textarea name=t rows=2 cols=9 istyle=1 wrap=on>t</textarea>"
				+ "<ol type=1 start=3 class=o><li value=4 type=a>i</ol><marquee behavior=slide width=9>m</marquee>";
		// DIV, HR and H2 come out alike for all three agents: align, size and noshade stay, class
		// and style go.
		String common = "<DIV align=\"left\">d</DIV><HR noshade size=\"2\"><H2 align=\"center\">h</H2>";
		// At 1.0 multiple, istyle and wrap go, the list loses its attributes and MARQUEE is
		// reduced to its text.
		assertEquals(common + "<SELECT name=\"s\" size=\"2\"><OPTION selected value=\"1\">o</SELECT><TEXTAREA cols=\"9\" name=\"t\" rows=\"2\">t</TEXTAREA>"
				+ "<BR><OL><LI>i</OL>m", transform(IMODE1, page));
		// At 2.0 multiple, istyle, the list's start and type and LI's type and value are kept, and
		// MARQUEE keeps behavior but not width.
		assertEquals(common + "<SELECT multiple name=\"s\" size=\"2\"><OPTION selected value=\"1\">o</SELECT><TEXTAREA cols=\"9\" istyle=\"1\" name=\"t\" rows=\"2\">t</TEXTAREA>"
				+ "<BR><OL start=\"3\" type=\"1\"><LI type=\"a\" value=\"4\">i</OL><MARQUEE behavior=\"slide\">m</MARQUEE>", transform(IMODE2, page));
		// The desktop agent is treated like 1.0, except that OPTION also loses its value.
		assertEquals(common + "<SELECT name=\"s\" size=\"2\"><OPTION selected>o</SELECT><TEXTAREA cols=\"9\" name=\"t\" rows=\"2\">t</TEXTAREA>"
				+ "<BR><OL><LI>i</OL>m", transform(OTHER, page));
	}

	@Test
	void dirFontFormAndFrames() throws Exception {
		String page = "<dir><li>d</dir><font color=red size=2>r</font><font size=3>b</font><form action=\"\" method=post class=f>f</form><form action=\"../x.cgi\">g</form>";
		String forms = "<FORM action=\"http://shop.example/dir/index.html\" method=\"post\">f</FORM><FORM action=\"http://shop.example/x.cgi\">g</FORM>";
		// DIR becomes a UL after a BR; at 1.0 FONT is unwrapped, and FORM keeps action and method,
		// with an empty action resolved to the page URL.
		assertEquals("<BR><UL><LI>d</UL>rb" + forms, transform(IMODE1, page));
		// At 2.0 FONT keeps color and drops size; a FONT with only size is unwrapped.
		assertEquals("<BR><UL><LI>d</UL><FONT color=\"red\">r</FONT>b" + forms, transform(IMODE2, page));

		String frames = "<frameset cols=\"50%,50%\"><frame src=a.html><frameset><frame src=b.html></frameset></frameset>";
		// Nested framesets flatten into numbered links in a BODY, each after a BR, with their
		// hrefs left relative.
		assertEquals("<HTML version=\"C-HTML 1.0\"><BODY><BR><A href=\"a.html\">Frame 1</A><BR><A href=\"b.html\">Frame 2</A></BODY></HTML>",
				transform(IMODE2, frames, true).trim());
	}

	@Test
	void unwrappingAndLinks() throws Exception {
		String page = "x<legend>l</legend><listing>g</listing><xmp>p</xmp><span>s</span><xmp></xmp><b>b</b><em>e</em>"
				+ "<a href=\"javascript:go()\">j<b>j</b></a><a href=#top>t</a><a href=\"\">e</a><a href=n.html accesskey=1 onclick=x()>n</a><a name=top>a</a>";
		// The block tags come out as their text separated by BRs, and SPAN, B and EM leave only
		// their text.
		String unwrapped = "x<BR>l<BR>g<BR>p<BR><BR>sbe";
		// Only the n.html link and the named anchor remain as A elements; at 1.0 accesskey stays
		// and onclick goes, while the desktop agent loses accesskey too.
		assertEquals(unwrapped + "<A accesskey=\"1\" href=\"n.html\">n</A><A name=\"top\">a</A>", transform(IMODE1, page));
		assertEquals(unwrapped + "<A href=\"n.html\">n</A><A name=\"top\">a</A>", transform(OTHER, page));
	}

	@Test
	void tables() throws Exception {
		String page = "<table border=1><caption align=top>Top</caption><tr><th>Item<th>Price<tr><td>tea<td>3<tr><td>milk<td>2</table>"
				+ "<table><caption align=bottom>one <b>two</b> three</caption><tr><td class=c>a<td>b<tr><th>c<td>d</table>";
		// The first table's TH row becomes labels before each later row's cells, giving "Item: tea
		// Price: 3"; the second table has TH only in a later row, so its cells come without
		// labels. A top caption's text comes first and a bottom caption's last.
		assertEquals("TopItem: tea Price: 3<BR>Item: milk Price: 2<BR><BR><BR>a b<BR>c d<BR>one two three<BR>", transform(IMODE2, page));
		assertEquals("a InX<BR> b<BR><BR>", transform(IMODE2, "<table><tr><td>a <table><caption align=top>In</caption><tr><td>X</table><td>b</table>"),
				"a nested table's caption stays with it");
	}
}
