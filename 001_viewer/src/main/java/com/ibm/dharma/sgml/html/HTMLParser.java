/*
 * Turns a whole HTML text into a DOM document in one pass over a string. parse reads the reader
 * into src and, by what starts at pos, hands off to comment, declaration, jspSection, endTag,
 * startTag or text, each of which moves pos past what it consumed. The document is only made by
 * document() when content, a doctype error or a late comment needs it, and the chosen public id
 * fixes which element names count as known. Elements go through startElement and place, which use
 * the CONTENT table, implies() and the open-element stack to close or imply elements until the new
 * one fits. Each fault goes to the SGMLParser handlers; a true answer stops some repairs.
 */
package com.ibm.dharma.sgml.html;

import com.ibm.dharma.sgml.ErrorHandler;
import com.ibm.dharma.sgml.SGMLParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.xml.serialize.HTMLdtd;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.html.HTMLDOMImplementation;

/**
 * An HTML parser that places elements as an SGML parser reading the HTML 4.01 DTDs would: it
 * implies omitted HTML, HEAD, BODY and TBODY tags, closes elements whose end tags are optional,
 * and reports each fault to the error handlers before it repairs it.
 */
public class HTMLParser extends SGMLParser {

	/**
	 * Fallback public id when neither the enforced, the declared nor the default id is in the
	 * catalog map.
	 */
	static final String TRANSITIONAL = "-//W3C//DTD HTML 4.01 Transitional//EN";

	/**
	 * These lists are padded with spaces so that a lookup of " NAME " matches whole names only; "
	 * B " cannot match inside " BR ".
	 */
	private static final String HEAD_CONTENT = " TITLE BASE META LINK STYLE SCRIPT OBJECT ISINDEX ";
	private static final String INLINE = " #TEXT TT I B U S STRIKE BIG SMALL EM STRONG DFN CODE SAMP KBD VAR CITE ABBR ACRONYM A IMG APPLET OBJECT FONT BASEFONT BR SCRIPT MAP Q SUB SUP SPAN BDO IFRAME INPUT SELECT TEXTAREA LABEL BUTTON INS DEL ";
	private static final String BLOCK = " P DL DIV CENTER NOSCRIPT NOFRAMES BLOCKQUOTE FORM ISINDEX HR TABLE FIELDSET ADDRESS H1 H2 H3 H4 H5 H6 UL OL DIR MENU PRE ";
	/**
	 * BLOCK ends and INLINE begins with a space, so every name in FLOW stays enclosed in spaces.
	 */
	private static final String FLOW = BLOCK + INLINE;
	/**
	 * Unpadded, unlike the lists above, because it only goes to set(), which trims and splits on
	 * runs of whitespace; DEPRECATED and FRAMES start with a space so they can be appended.
	 */
	private static final String STRICT_ELEMENTS = "HTML HEAD BODY TITLE BASE META LINK STYLE SCRIPT NOSCRIPT OBJECT PARAM"
			+ " TT I B BIG SMALL EM STRONG DFN CODE SAMP KBD VAR CITE ABBR ACRONYM A IMG BR MAP AREA Q SUB SUP SPAN BDO"
			+ " INPUT SELECT OPTGROUP OPTION TEXTAREA LABEL BUTTON INS DEL P DL DT DD DIV BLOCKQUOTE FORM HR TABLE CAPTION"
			+ " COLGROUP COL THEAD TBODY TFOOT TR TD TH FIELDSET LEGEND ADDRESS H1 H2 H3 H4 H5 H6 UL OL LI PRE";
	private static final String DEPRECATED = " FONT CENTER U S STRIKE DIR MENU APPLET BASEFONT ISINDEX IFRAME";
	private static final String FRAMES = " FRAMESET FRAME NOFRAMES";
	/**
	 * open() never pushes these on the stack, and endTag() ignores their end tags, so "</br>"
	 * changes nothing.
	 */
	private static final Set<String> EMPTY = set("BR IMG HR INPUT META LINK AREA BASE COL PARAM FRAME BASEFONT ISINDEX");
	/**
	 * place() may close these silently to make room for a child, and endTag() closes them without
	 * SUDDEN_END_TAG.
	 */
	private static final Set<String> OPTIONAL_END = set("P LI DT DD OPTION TR TD TH THEAD TBODY TFOOT COLGROUP HEAD BODY HTML");
	/**
	 * place() may also close these, but only after ILLEGAL_CHILD is reported and no handler
	 * answers true.
	 */
	private static final Set<String> INLINE_CONTAINERS = set("TT I B U S STRIKE BIG SMALL EM STRONG DFN CODE SAMP KBD VAR CITE ABBR ACRONYM FONT SUB SUP SPAN BDO Q LABEL A");
	/**
	 * Parent key to a space-padded list of allowed children; contains() lets a parent missing from
	 * this map take any child.
	 */
	private static final Map<String, String> CONTENT = new HashMap<>();
	/**
	 * Element key to its space-padded attribute names beyond CORE_ATTRIBUTES.
	 */
	private static final Map<String, String> ATTRIBUTES = new HashMap<>();
	private static final String CORE_ATTRIBUTES = " ID CLASS STYLE TITLE LANG DIR ONCLICK ONDBLCLICK ONMOUSEDOWN ONMOUSEUP ONMOUSEOVER ONMOUSEMOVE ONMOUSEOUT ONKEYPRESS ONKEYDOWN ONKEYUP ";

	static {
		content("HTML", " HEAD BODY FRAMESET ");
		content("HEAD", HEAD_CONTENT);
		// A later content() call for the same parent replaces the earlier entry, so each parent is
		// listed once.
		content("TT I B U S STRIKE BIG SMALL EM STRONG DFN CODE SAMP KBD VAR CITE ABBR ACRONYM FONT SUB SUP SPAN BDO Q LABEL A"
				+ " P H1 H2 H3 H4 H5 H6 PRE ADDRESS DT CAPTION LEGEND", INLINE);
		content("BODY DIV CENTER BLOCKQUOTE FORM LI DD TD TH NOSCRIPT NOFRAMES BUTTON IFRAME INS DEL", FLOW);
		content("FIELDSET", " LEGEND" + FLOW);
		content("OBJECT APPLET", " PARAM" + FLOW);
		content("MAP", " AREA" + FLOW);
		content("UL OL DIR MENU", " LI ");
		content("DL", " DT DD ");
		content("TABLE", " CAPTION COL COLGROUP THEAD TFOOT TBODY ");
		content("THEAD TBODY TFOOT", " TR ");
		content("TR", " TD TH ");
		content("COLGROUP", " COL ");
		content("SELECT", " OPTGROUP OPTION ");
		content("OPTGROUP", " OPTION ");
		// "#TEXT" is the key place() uses for text, so these elements hold text only.
		content("OPTION TEXTAREA TITLE STYLE SCRIPT", " #TEXT ");
		content("FRAMESET", " FRAMESET FRAME NOFRAMES ");
		attributes("A", "CHARSET TYPE NAME HREF HREFLANG TARGET REL REV ACCESSKEY SHAPE COORDS TABINDEX ONFOCUS ONBLUR");
		attributes("IMG", "SRC ALT LONGDESC NAME HEIGHT WIDTH USEMAP ISMAP ALIGN BORDER HSPACE VSPACE");
		attributes("BODY", "ONLOAD ONUNLOAD BACKGROUND TEXT LINK VLINK ALINK BGCOLOR");
		attributes("TABLE", "SUMMARY WIDTH BORDER FRAME RULES CELLSPACING CELLPADDING ALIGN BGCOLOR");
		attributes("TD TH", "ABBR AXIS HEADERS SCOPE ROWSPAN COLSPAN ALIGN CHAR CHAROFF VALIGN NOWRAP BGCOLOR WIDTH HEIGHT");
		attributes("TR THEAD TBODY TFOOT COL COLGROUP", "ALIGN CHAR CHAROFF VALIGN BGCOLOR SPAN WIDTH");
		attributes("FORM", "ACTION METHOD ENCTYPE ACCEPT NAME ONSUBMIT ONRESET TARGET ACCEPT-CHARSET");
		attributes("INPUT", "TYPE NAME VALUE CHECKED DISABLED READONLY SIZE MAXLENGTH SRC ALT USEMAP ISMAP TABINDEX ACCESSKEY ONFOCUS ONBLUR ONSELECT ONCHANGE ACCEPT ALIGN ISTYLE");
		attributes("SELECT", "NAME SIZE MULTIPLE DISABLED TABINDEX ONFOCUS ONBLUR ONCHANGE");
		attributes("OPTION", "SELECTED DISABLED LABEL VALUE");
		attributes("TEXTAREA", "NAME ROWS COLS DISABLED READONLY TABINDEX ACCESSKEY ONFOCUS ONBLUR ONSELECT ONCHANGE ISTYLE");
		attributes("META", "HTTP-EQUIV NAME CONTENT SCHEME");
		attributes("LINK", "CHARSET HREF HREFLANG TYPE REL REV MEDIA TARGET");
		attributes("BASE", "HREF TARGET");
		attributes("SCRIPT", "CHARSET TYPE LANGUAGE SRC DEFER");
		attributes("STYLE", "TYPE MEDIA");
		attributes("FONT BASEFONT", "SIZE COLOR FACE");
		attributes("HR", "ALIGN NOSHADE SIZE WIDTH");
		attributes("P DIV H1 H2 H3 H4 H5 H6 CAPTION LEGEND", "ALIGN");
		attributes("UL OL DIR MENU LI DL", "TYPE COMPACT START VALUE");
		attributes("FRAME", "LONGDESC NAME SRC FRAMEBORDER MARGINWIDTH MARGINHEIGHT NORESIZE SCROLLING");
		attributes("FRAMESET", "ROWS COLS ONLOAD ONUNLOAD");
		attributes("IFRAME", "LONGDESC NAME SRC FRAMEBORDER MARGINWIDTH MARGINHEIGHT SCROLLING ALIGN HEIGHT WIDTH");
		attributes("HTML", "VERSION");
		attributes("BR", "CLEAR");
		attributes("OBJECT APPLET", "DECLARE CLASSID CODEBASE DATA TYPE CODETYPE ARCHIVE STANDBY HEIGHT WIDTH USEMAP NAME TABINDEX CODE OBJECT ALT ALIGN HSPACE VSPACE");
		attributes("PARAM", "NAME VALUE VALUETYPE TYPE");
		attributes("AREA", "SHAPE COORDS HREF NOHREF ALT TABINDEX ACCESSKEY ONFOCUS ONBLUR TARGET");
		attributes("MAP", "NAME");
		attributes("LABEL", "FOR ACCESSKEY ONFOCUS ONBLUR");
		attributes("BUTTON", "NAME VALUE TYPE DISABLED TABINDEX ACCESSKEY ONFOCUS ONBLUR");
		attributes("Q BLOCKQUOTE INS DEL", "CITE DATETIME");
		attributes("PRE", "WIDTH");
		attributes("MARQUEE", "BEHAVIOR DIRECTION LOOP HEIGHT WIDTH BGCOLOR SCROLLAMOUNT SCROLLDELAY");
	}

	/**
	 * Trimming first keeps the leading space of DEPRECATED or FRAMES from yielding an empty name.
	 */
	private static Set<String> set(String names) {
		return new HashSet<>(java.util.Arrays.asList(names.trim().split("\\s+")));
	}

	/**
	 * Splits on single spaces, so the parent lists must not hold double spaces; all parents in one
	 * call share the same children string.
	 */
	private static void content(String parents, String children) {
		for (String p : parents.split(" "))
			CONTENT.put(p, children);
	}

	/**
	 * The padding lets startElement() test " NAME " as a whole word.
	 */
	private static void attributes(String elements, String names) {
		for (String e : elements.split(" "))
			ATTRIBUTES.put(e, " " + names + " ");
	}

	private final HTMLErrorHandler htmlErrorHandler = new HTMLErrorHandler();
	private DOMImplementation domImpl = SHDOMImpl.getDOMImplementation();
	private String enforcedDTD;
	private String defaultDTD;
	/**
	 * name() reads 0 as upper, 1 as lower and anything else as written; by default written names
	 * keep their case and implied ones are upper case.
	 */
	private int tagCase = 2, defaultTagCase = 0, attrCase = 2;
	private boolean jsp, preserveWhitespace = true, completeSemiColons, extractNum = true, extractChar = true,
			keepUnknown, keepComment = true;

	// state of one parse
	private String src;
	private int pos;
	private Document doc;
	private String docTypePublicId;
	private boolean docTypeSeen, reportedMissingDocType;
	/**
	 * Set in document(), so it stays null until the document exists; startTag() calls
	 * missingDocType() before startElement() reads it.
	 */
	private Set<String> known;
	/**
	 * Open elements, root first and the current insertion point last.
	 */
	private final Vector<Element> stack = new Vector<>();
	/**
	 * Comments read before any doctype or content; document() puts them ahead of the doctype node
	 * in their original order.
	 */
	private final Vector<String> leadingComments = new Vector<>();
	/**
	 * The first HTML, HEAD and BODY or FRAMESET opened or implied; startElement() refuses a second
	 * one, and contains() and implies() stop offering HTML's children once these are set.
	 */
	private Element root, head, body;
	/**
	 * Keys of discarded unknown start tags, so their end tags are skipped silently instead of
	 * being reported as floating.
	 */
	private final Set<String> droppedUnknown = new HashSet<>();

	public HTMLParser() {
	}

	/**
	 * Takes precedence over the document's own doctype, but only when the catalog map holds the
	 * id.
	 */
	public void enforceDoctype(String publicId) {
		enforcedDTD = publicId;
	}

	public void setDefaultDTD(String publicId) {
		defaultDTD = publicId;
	}

	public void setDOMImplementation(DOMImplementation impl) {
		domImpl = impl;
	}

	public HTMLErrorHandler getHTMLErrorHandler() {
		return htmlErrorHandler;
	}

	/** 0 upper, 1 lower, 2 as written. */
	public void setTagCase(int tagCase) {
		this.tagCase = tagCase;
	}

	/** 0 upper, 1 lower: the case of the elements that the parser implies. */
	public void setDefaultTagCase(int defaultTagCase) {
		this.defaultTagCase = defaultTagCase;
	}

	/** 0 upper, 1 lower, 2 as written. */
	public void setAttrNameCase(int attrCase) {
		this.attrCase = attrCase;
	}

	public void jsp(boolean jsp) {
		this.jsp = jsp;
	}

	public void setPreserveWhitespace(boolean preserve) {
		preserveWhitespace = preserve;
	}

	public void setCompleteSemiColonsAfterEntities(boolean complete) {
		completeSemiColons = complete;
	}

	public void extractNumEntity(boolean extract) {
		extractNum = extract;
	}

	public void extractCharEntity(boolean extract) {
		extractChar = extract;
	}

	public void keepUnknownElements(boolean keep) {
		keepUnknown = keep;
	}

	public void setKeepComment(boolean keep) {
		keepComment = keep;
	}

	/**
	 * Reads the whole stream and returns the document that it holds.
	 */
	public Document parse(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[8192];
		// read() returns -1 at the end, which stops the loop.
		for (int n; (n = reader.read(buf)) > 0;)
			sb.append(buf, 0, n);
		// Every field of one parse is reset here, so one parser can parse several texts.
		src = sb.toString();
		pos = 0;
		doc = null;
		docTypePublicId = null;
		docTypeSeen = reportedMissingDocType = false;
		stack.clear();
		leadingComments.clear();
		root = head = body = null;
		droppedUnknown.clear();
		// The order of the tests matters: "<!--" must win over "<!", and "<" or "</" not followed
		// by a letter is left to text() as literal characters.
		while (pos < src.length()) {
			if (src.startsWith("<!--", pos))
				comment();
			else if (src.startsWith("<!", pos) || src.startsWith("<?", pos))
				declaration();
			else if (jsp && src.startsWith("<%", pos))
				jspSection();
			else if (src.startsWith("</", pos) && pos + 2 < src.length() && Character.isLetter(src.charAt(pos + 2)))
				endTag();
			else if (src.charAt(pos) == '<' && pos + 1 < src.length() && Character.isLetter(src.charAt(pos + 1)))
				startTag();
			else
				text();
		}
		// Input holding only comments or whitespace still gets a document with a doctype and an
		// HTML root.
		if (doc == null)
			document();
		if (root == null)
			place(implied("HTML"), "HTML");
		return doc;
	}

	// ---------------------------------------------------------------- document and DTD

	private void document() {
		// Idempotent, since every token handler calls it before adding nodes.
		if (doc != null)
			return;
		Map map = getPublicEntityMap();
		String publicId;
		// Example: enforcedDTD unset and a declared id found in the map picks the declared id; an
		// id missing from the map falls through to the next choice.
		if (enforcedDTD != null && map.containsKey(enforcedDTD))
			publicId = enforcedDTD;
		else if (docTypePublicId != null && map.containsKey(docTypePublicId))
			publicId = docTypePublicId;
		else if (defaultDTD != null && map.containsKey(defaultDTD))
			publicId = defaultDTD;
		else
			publicId = TRANSITIONAL;
		String file = (String) map.get(publicId);
		String names = STRICT_ELEMENTS;
		// The catalog file name decides the known set: a name starting "strict" keeps the
		// deprecated elements out, one starting "frameset" adds the frame elements, and any other
		// name gets the deprecated ones but no frames.
		if (!file.startsWith("strict"))
			names += DEPRECATED;
		if (file.startsWith("frameset"))
			names += FRAMES;
		known = set(names);
		// The doctype name follows defaultTagCase, like the other names the parser makes up.
		DocumentType type = domImpl.createDocumentType(name("HTML", defaultTagCase), publicId, file);
		if (domImpl instanceof HTMLDOMImplementation) {
			doc = ((HTMLDOMImplementation) domImpl).createHTMLDocument("");
			// createHTMLDocument fills the new document with its own children; removing them
			// leaves the doctype first and lets place() add the root.
			while (doc.getFirstChild() != null)
				doc.removeChild(doc.getFirstChild());
			doc.appendChild(type);
		} else {
			doc = domImpl.createDocument(null, null, type);
		}
		for (String data : leadingComments)
			doc.insertBefore(doc.createComment(data), type);
	}

	private void declaration() {
		// A declaration ends at the first '>' even inside quotes; "<?...>" and other "<!"
		// declarations are consumed and dropped.
		int end = src.indexOf('>', pos);
		String decl = src.substring(pos, end < 0 ? src.length() : end);
		pos = end < 0 ? src.length() : end + 1;
		if (!decl.regionMatches(true, 0, "<!DOCTYPE", 0, 9))
			return;
		// A second doctype, or one after the document was made, is reported and ignored.
		if (docTypeSeen || doc != null) {
			error(ErrorHandler.MISC, null, decl + ">");
			return;
		}
		docTypeSeen = true;
		// Single quotes count as double only to find the opening quote; the closing one is
		// searched for as the same character, so 'id' and "id" both give the first quoted string.
		int q1 = decl.replace('\'', '"').indexOf('"');
		int q2 = q1 < 0 ? -1 : decl.indexOf(decl.charAt(q1), q1 + 1);
		String publicId = q2 < 0 ? null : decl.substring(q1 + 1, q2);
		// An id the catalog lacks is reported, but docTypeSeen stays true, so no DOCTYPE_MISSED
		// follows.
		if (publicId != null && getPublicEntityMap().containsKey(publicId))
			docTypePublicId = publicId;
		else
			error(ErrorHandler.ILLEGAL_DOCTYPE, null, decl + ">");
	}

	private void missingDocType(String text) {
		// DOCTYPE_MISSED is reported at most once per parse and never after any doctype was read,
		// yet the document is always made.
		if (!docTypeSeen && !reportedMissingDocType) {
			reportedMissingDocType = true;
			error(ErrorHandler.DOCTYPE_MISSED, null, text);
		}
		document();
	}

	// ---------------------------------------------------------------- tokens

	private void comment() {
		// Searching from pos+4 keeps "<!-->" from being closed by its own dashes.
		int end = src.indexOf("-->", pos + 4);
		String data;
		// An unclosed comment takes the rest of the input; the document is made first, so this
		// comment is appended to it rather than buffered.
		if (end < 0) {
			data = src.substring(pos + 4);
			pos = src.length();
			document();
			error(ErrorHandler.MISC, null, "<!--" + data);
		} else {
			data = src.substring(pos + 4, end);
			pos = end + 3;
		}
		// Before a doctype or the document, comments wait in leadingComments; with keepComment
		// false they are dropped.
		if (keepComment && doc == null && !docTypeSeen) {
			leadingComments.add(data);
		} else if (keepComment) {
			document();
			append(doc.createComment(data));
		}
	}

	/**
	 * Only called when jsp is on: "<%...%>" becomes a processing instruction with target "jsp",
	 * and an unclosed one takes the rest of the input.
	 */
	private void jspSection() {
		int end = src.indexOf("%>", pos + 2);
		String data = src.substring(pos + 2, end < 0 ? src.length() : end);
		pos = end < 0 ? src.length() : end + 2;
		document();
		append(doc.createProcessingInstruction("jsp", data));
	}

	private void text() {
		// Searching from pos+1 keeps a '<' at pos that starts no tag inside the text, and
		// tagStart() skips other stray '<', so "a < b" stays one text.
		int end = src.indexOf('<', pos + 1);
		while (end >= 0 && !tagStart(end))
			end = src.indexOf('<', end + 1);
		if (end < 0)
			end = src.length();
		String text = src.substring(pos, end);
		pos = end;
		// Whitespace-only text never makes the document or implies elements; it is kept only
		// inside an open element when preserveWhitespace is on or within PRE or TEXTAREA.
		if (text.trim().isEmpty()) {
			if (!stack.isEmpty() && (preserveWhitespace || hasAncestor("PRE") || hasAncestor("TEXTAREA")))
				stack.lastElement().appendChild(doc.createTextNode(text));
			return;
		}
		missingDocType(text.trim());
		// Example: "hello" as the whole input implies HTML, then BODY, since BODY's FLOW content
		// holds #TEXT, and the text goes into BODY.
		place(null, "#TEXT");
		appendText(text, false);
	}

	/**
	 * Mirrors the tests in parse(), so text stops exactly where parse() would start another token.
	 */
	private boolean tagStart(int at) {
		if (at + 1 >= src.length())
			return false;
		char c = src.charAt(at + 1);
		return Character.isLetter(c) || c == '!' || c == '?' || (c == '/' && at + 2 < src.length() && Character.isLetter(src.charAt(at + 2)))
				|| (jsp && c == '%');
	}

	private static boolean isRawText(String name) {
		return name.equals("SCRIPT") || name.equals("STYLE");
	}

	private void startTag() {
		int start = pos;
		pos++;
		String name = name();
		String nameKey = name.toUpperCase();
		if (pos < src.length() && !isSpace(src.charAt(pos)) && src.charAt(pos) != '>' && src.charAt(pos) != '/' && src.charAt(pos) != '<') {
			error(ErrorHandler.TAG_NAME, null, src.substring(start, Math.min(src.length(), pos + 1)));
			while (pos < src.length() && !isSpace(src.charAt(pos)) && src.charAt(pos) != '>' && src.charAt(pos) != '<')
				pos++;
		}
		// Called before the attributes are read, so the document and the known set exist by
		// startElement().
		missingDocType("<" + name);
		Vector<String[]> attrs = new Vector<>();
		Set<String> seen = new HashSet<>();
		while (true) {
			// Slashes are skipped like spaces, so "<br/>" and "<br / >" end normally.
			while (pos < src.length() && (isSpace(src.charAt(pos)) || src.charAt(pos) == '/'))
				pos++;
			// A tag cut off by '<' or the end of input is reported but still builds its element
			// with the attributes read so far; pos stays on the '<'.
			if (pos >= src.length() || src.charAt(pos) == '<') {
				error(ErrorHandler.START_TAG_SYNTAX, null, src.substring(start, pos));
				break;
			}
			if (src.charAt(pos) == '>') {
				pos++;
				break;
			}
			int a = pos;
			while (pos < src.length() && !isSpace(src.charAt(pos)) && "=></".indexOf(src.charAt(pos)) < 0)
				pos++;
			String attrName = src.substring(a, pos);
			while (pos < src.length() && isSpace(src.charAt(pos)))
				pos++;
			// A bare attribute takes its own name as value, so "checked" becomes
			// checked="checked".
			String value = attrName;
			if (pos < src.length() && src.charAt(pos) == '=') {
				pos++;
				while (pos < src.length() && isSpace(src.charAt(pos)))
					pos++;
				value = value();
			}
			// A stray "=" gives an empty name; its value is read and thrown away, and this check
			// also spares validName() an empty string.
			if (attrName.isEmpty())
				continue;
			// Names are compared case-insensitively; the first of a duplicate pair is kept and
			// each later one reported.
			if (!validName(attrName) || !seen.add(attrName.toUpperCase())) {
				error(ErrorHandler.ATTRIBUTE_NAME, null, attrName);
				continue;
			}
			attrs.add(new String[] {attrName, value});
		}
		startElement(name, nameKey, attrs);
	}

	private String value() {
		if (pos >= src.length())
			return "";
		char q = src.charAt(pos);
		String raw;
		// A quote without its match ends at the next '>' and is reported, leaving pos on that '>'
		// so the tag still closes there.
		if (q == '"' || q == '\'') {
			int end = src.indexOf(q, pos + 1);
			if (end < 0) {
				end = src.indexOf('>', pos + 1);
				if (end < 0)
					end = src.length();
				raw = src.substring(pos + 1, end);
				error(ErrorHandler.ATTRIBUTE_VALUE, null, src.substring(pos, end));
				pos = end;
			} else {
				raw = src.substring(pos + 1, end);
				pos = end + 1;
			}
		} else {
			int a = pos;
			while (pos < src.length() && !isSpace(src.charAt(pos)) && src.charAt(pos) != '>' && src.charAt(pos) != '<')
				pos++;
			raw = src.substring(a, pos);
		}
		StringBuilder sb = new StringBuilder();
		// References left unresolved, when extractChar is off, are written back as "&name;": "a
		// &amp; b" stays as it is, while with extractChar on it becomes "a & b".
		for (Object part : references(raw))
			sb.append(part instanceof String ? (String) part : "&" + ((String[]) part)[0] + ";");
		return sb.toString();
	}

	private void endTag() {
		int start = pos;
		pos += 2;
		String name = name();
		int end = src.indexOf('>', pos);
		int next = src.indexOf('<', pos);
		// An end tag ends at '>' unless a '<' comes first or none follows; it is then reported and
		// pos stops at that '<' so the next token is kept.
		if (end < 0 || (next >= 0 && next < end)) {
			error(ErrorHandler.MISC, null, src.substring(start, next < 0 ? src.length() : next));
			pos = next < 0 ? src.length() : next;
		} else {
			pos = end + 1;
		}
		String key = name.toUpperCase();
		// HTML and BODY end tags are ignored so later content still lands in the body.
		if (key.equals("HTML") || key.equals("BODY") || EMPTY.contains(key) || droppedUnknown.contains(key))
			return;
		int match = stack.size() - 1;
		while (match >= 0 && !key(stack.elementAt(match)).equals(key))
			match--;
		if (match < 0) {
			error(ErrorHandler.FLOATING_END_TAG, null, "</" + name + ">");
			return;
		}
		// An open element with a stronger Comparison above the match blocks the end tag: in
		// "<div><table><tr><td></div>" the default TABLE rule reports FLOATING_END_TAG with the
		// TABLE node and leaves everything open.
		for (int i = stack.size() - 1; i > match; i--) {
			HTMLErrorHandler.Comparison c = htmlErrorHandler.getComparison(key(stack.elementAt(i)));
			if (c != null && c.strongerThan(name)) {
				error(ErrorHandler.FLOATING_END_TAG, stack.elementAt(i), "</" + name + ">");
				return;
			}
		}
		// Only the first element closed without an optional end is reported: "<p><b>x</p>" reports
		// B once, then closes B and P.
		boolean reported = false;
		while (stack.size() > match + 1) {
			Element open = stack.lastElement();
			if (!reported && !OPTIONAL_END.contains(key(open))) {
				reported = true;
				error(ErrorHandler.SUDDEN_END_TAG, open, "</" + name + ">");
			}
			stack.removeElementAt(stack.size() - 1);
		}
		stack.removeElementAt(match);
	}

	/**
	 * Callers only come here after checking that a letter follows, so the result is never empty.
	 */
	private String name() {
		int a = pos;
		while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || ".-_:".indexOf(src.charAt(pos)) >= 0))
			pos++;
		return src.substring(a, pos);
	}

	private static boolean validName(String name) {
		if (!Character.isLetter(name.charAt(0)))
			return false;
		for (char c : name.toCharArray())
			if (!Character.isLetterOrDigit(c) && ".-_:".indexOf(c) < 0)
				return false;
		return true;
	}

	private static boolean isSpace(char c) {
		return Character.isWhitespace(c);
	}

	// ---------------------------------------------------------------- references

	/**
	 * Splits text into strings and named references (String[] {name}) that stay as such.
	 */
	private Vector<Object> references(String text) {
		Vector<Object> parts = new Vector<>();
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int j = i + 1;
			if (c != '&') {
				sb.append(c);
				i++;
				continue;
			}
			boolean numeric = j < text.length() && text.charAt(j) == '#';
			boolean hex = numeric && j + 1 < text.length() && (text.charAt(j + 1) == 'x' || text.charAt(j + 1) == 'X');
			int k = numeric ? j + (hex ? 2 : 1) : j;
			int n = k;
			while (n < text.length() && (hex ? Character.digit(text.charAt(n), 16) >= 0
					: numeric ? Character.isDigit(text.charAt(n)) : Character.isLetterOrDigit(text.charAt(n))))
				n++;
			boolean semi = n < text.length() && text.charAt(n) == ';';
			String ref = text.substring(k, n);
			int end = semi ? n + 1 : n;
			if (ref.isEmpty() || (!semi && !completeSemiColons)) {
				sb.append(c);
				i++;
				continue;
			}
			if (numeric) {
				// More than seven digits gives -1, which is no valid code point, so the reference
				// is kept as written and parseLong cannot overflow; "&#65;" and "&#x41;" both give
				// 'A'.
				long code = ref.length() > 7 ? -1 : Long.parseLong(ref, hex ? 16 : 10);
				if (extractNum && Character.isValidCodePoint((int) code))
					sb.appendCodePoint((int) code);
				else
					sb.append(text, i, end);
			} else if (HTMLdtd.charFromName(ref) < 0) {
				sb.append(text, i, end);
			} else if (extractChar) {
				sb.appendCodePoint(HTMLdtd.charFromName(ref));
			} else {
				// With extractChar off the pending text is flushed first, so parts keep their
				// order around each named reference.
				parts.add(sb.toString());
				sb.setLength(0);
				parts.add(new String[] {ref});
			}
			i = end;
		}
		// The trailing text is always added, even when empty; appendText() skips empty parts.
		parts.add(sb.toString());
		return parts;
	}

	private void appendText(String text, boolean raw) {
		Element cur = stack.lastElement();
		// Raw text, used for SCRIPT and STYLE, becomes one text node with no reference handling.
		if (raw) {
			cur.appendChild(doc.createTextNode(text));
			return;
		}
		for (Object part : references(text)) {
			if (part instanceof String) {
				if (!((String) part).isEmpty())
					cur.appendChild(doc.createTextNode((String) part));
			} else {
				cur.appendChild(doc.createEntityReference(((String[]) part)[0]));
			}
		}
	}

	// ---------------------------------------------------------------- placing elements

	private void startElement(String name, String key, Vector<String[]> attrs) {
		if (!known.contains(key)) {
			// An unknown element is dropped unless a handler answers true or keepUnknown is set; a
			// kept unknown element skips the attribute check below.
			if (!error(ErrorHandler.UNKNOWN_ELEMENT, null, "<" + name + ">") && !keepUnknown) {
				droppedUnknown.add(key);
				return;
			}
		}
		Element e = doc.createElement(name(name, tagCase));
		String allowed = ATTRIBUTES.get(key);
		for (String[] a : attrs) {
			String attrKey = a[0].toUpperCase();
			e.setAttribute(name(a[0], attrCase), a[1]);
			// The attribute is set before the report, so a handler sees the element with it;
			// reported attributes are kept.
			if (known.contains(key) && !CORE_ATTRIBUTES.contains(" " + attrKey + " ")
					&& (allowed == null || !allowed.contains(" " + attrKey + " ")))
				error(ErrorHandler.ILLEGAL_ATTRIBUTE, e, a[0]);
		}
		// && binds tighter than ||: each test pairs a name with its own field. A refused HTML,
		// HEAD or BODY takes its attributes with it; because root is set even when implied,
		// "text<html>" reports the late <html>.
		if (key.equals("HTML") && root != null
				|| key.equals("HEAD") && head != null || key.equals("BODY") && body != null) {
			error(ErrorHandler.MISC, e, "<" + name + ">");
			return;
		}
		place(e, key);
		// Reading the raw content right after opening keeps markup inside a script from being
		// parsed.
		if (isRawText(key))
			rawContent(name);
	}

	private void rawContent(String name) {
		int end = pos;
		// Skips each "</" not followed by this element's name, so "a</b" inside a script stays
		// text; the end tag itself is left at pos for endTag().
		while ((end = src.indexOf("</", end)) >= 0 && !src.regionMatches(true, end + 2, name, 0, name.length()))
			end += 2;
		if (end < 0)
			end = src.length();
		if (end > pos)
			appendText(src.substring(pos, end), true);
		pos = end;
	}

	/**
	 * Closes or implies elements until key fits, then appends e (null for text) and opens it.
	 */
	private void place(Element e, String key) {
		if (stack.isEmpty()) {
			if (root == null) {
				// A top-level element other than HTML is reported, while top-level text implies
				// HTML without a report.
				if (!key.equals("HTML") && !key.equals("#TEXT"))
					error(ErrorHandler.ILLEGAL_TOP_ELEMENT, e, null);
				root = key.equals("HTML") ? e : implied("HTML");
				doc.appendChild(root);
				if (root == e) {
					stack.add(e);
					return;
				}
			}
			// Reached only on the first placement when the root was implied, so later calls always
			// find the root at the bottom.
			stack.add(root);
		}
		while (true) {
			Element cur = stack.lastElement();
			String curKey = key(cur);
			if (contains(curKey, key))
				break;
			String imply = implies(curKey, key);
			if (imply != null) {
				Element i = implied(imply);
				// HEAD, BODY and TBODY are implied without a report; TR, LI and DD are only
				// implied when every handler answers false.
				if (!imply.equals("HEAD") && !imply.equals("BODY") && !imply.equals("TBODY") && error(ErrorHandler.ILLEGAL_CHILD, e, key))
					break;
				cur.appendChild(i);
				open(i, imply);
				continue;
			}
			// Looks below the current element for one that holds or can imply the new key, since
			// closing the current one only helps if such an ancestor exists.
			int acceptor = stack.size() - 2;
			while (acceptor >= 0 && !contains(key(stack.elementAt(acceptor)), key) && implies(key(stack.elementAt(acceptor)), key) == null)
				acceptor--;
			boolean closable = OPTIONAL_END.contains(curKey) || INLINE_CONTAINERS.contains(curKey);
			if (acceptor < 0 || !closable) {
				error(ErrorHandler.ILLEGAL_CHILD, e, key);
				break;
			}
			if (!OPTIONAL_END.contains(curKey) && error(ErrorHandler.ILLEGAL_CHILD, e, key))
				break;
			stack.removeElementAt(stack.size() - 1);
		}
		if (e != null) {
			stack.lastElement().appendChild(e);
			open(e, key);
		}
	}

	/**
	 * FRAMESET fills body too, so a later BODY is refused like a second one.
	 */
	private void open(Element e, String key) {
		if (key.equals("HEAD"))
			head = e;
		if (key.equals("BODY") || key.equals("FRAMESET"))
			body = e;
		if (!EMPTY.contains(key))
			stack.add(e);
	}

	private boolean contains(String parent, String child) {
		if (parent.equals("HTML"))
			return child.equals("HEAD") && head == null && body == null || (child.equals("BODY") || child.equals("FRAMESET")) && body == null;
		String content = CONTENT.get(parent);
		if (content == null)
			return true;
		// Unknown elements may stand wherever text may.
		return content.contains(" " + child + " ") || !known.contains(child) && !child.equals("#TEXT") && content.contains(" #TEXT ");
	}

	/**
	 * The element to imply inside parent so that child can stand in it, or null.
	 */
	private String implies(String parent, String child) {
		switch (parent) {
		case "HTML":
			// OBJECT is head content but left to the body; once HEAD exists, any element the head
			// cannot hold makes HTML imply BODY, which lets place() close HEAD.
			if (head == null && body == null && HEAD_CONTENT.contains(" " + child + " ") && !child.equals("OBJECT"))
				return "HEAD";
			return body == null && !child.equals("HEAD") ? "BODY" : null;
		case "TABLE":
			return child.equals("TR") || child.equals("TD") || child.equals("TH") ? "TBODY" : null;
		case "THEAD": case "TBODY": case "TFOOT":
			return child.equals("TD") || child.equals("TH") ? "TR" : null;
		case "UL": case "OL": case "DIR": case "MENU":
			// Any flow content, text included, implies LI inside a list and DD inside DL.
			return FLOW.contains(" " + child + " ") ? "LI" : null;
		case "DL":
			return FLOW.contains(" " + child + " ") ? "DD" : null;
		default:
			return null;
		}
	}

	private boolean hasAncestor(String key) {
		for (Element e : stack)
			if (key(e).equals(key))
				return true;
		return false;
	}

	private void append(Node n) {
		// The stack is only empty before the root exists, so comments and processing instructions
		// go straight under the document node.
		if (stack.isEmpty())
			doc.appendChild(n);
		else
			stack.lastElement().appendChild(n);
	}

	private Element implied(String key) {
		return doc.createElement(name(key, defaultTagCase));
	}

	/**
	 * All matching goes through upper-case keys, so "Td" and "TD" are the same element whatever
	 * the tag case.
	 */
	private static String key(Element e) {
		return e.getNodeName().toUpperCase();
	}

	private static String name(String name, int nameCase) {
		return nameCase == 0 ? name.toUpperCase() : nameCase == 1 ? name.toLowerCase() : name;
	}
}
