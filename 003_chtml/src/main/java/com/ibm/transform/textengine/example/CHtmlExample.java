/*
 * Runs the C-HTML mutators over one parsed page the way a transcoding host does. The constructor
 * maps each catalyst name, upper-cased, to its mutator; walk then visits elements in document
 * order, lets the mapped mutator rewrite each one and goes on from the node it returns. One
 * MutatorContext, built from a synthetic GET request, is shared by every mutator call for the
 * page, and main prints the serialized page followed by the extra rule keys the mutators stored on
 * the request.
 */
package com.ibm.transform.textengine.example;

import com.ibm.dharma.sgml.html.HTMLParser;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.transform.textengine.mutator.chtml.*;
import com.ibm.wbi.RequestEvent;
import com.ibm.wbi.protocol.http.DocumentInfo;

import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.xml.serialize.HTMLSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Does the transcoding host's part for one page: parses it, hands each element to the mutator
 * whose catalyst holds its name, and prints the result.
 *
 * Usage: CHtmlExample file.html request-url user-agent
 */
public class CHtmlExample {
	/**
	 * Keys are upper-case element names; lookups upper-case the node name too, so a page's tag
	 * case doesn't matter.
	 */
	private final Map<String, CHtmlMutator> mutators = new HashMap<>();
	private final MutatorContext context;

	public CHtmlExample(MutatorContext context) {
		this.context = context;
		CHtmlMutator[] all = {new DirMutator(), new DivMutator(), new FontMutator(), new FormMutator(),
				new FrameMutator(), new FrameSetMutator(), new HRMutator(), new HTMLMutator(), new HeadMutator(),
				new HnMutator(), new LegendMutator(), new LinkMutator(), new ListMutator(), new ListingMutator(),
				new MarqueeMutator(), new MenuMutator(), new MetaMutator(), new OptionMutator(),
				new ReplaceNodeWithChildrenMutator(), new SelectMutator(), new SpanMutator(), new TableMutator(),
				new TextareaMutator(), new TitleMutator(), new XmpMutator()};
		// A name claimed by two mutators goes to the one later in the array.
		for (CHtmlMutator m : all)
			for (Object name : m.getCatalyst())
				mutators.put(((String) name).toUpperCase(), m);
	}

	/**
	 * A request for url from a device with this User-Agent.
	 */
	public static RequestEvent request(String url, String userAgent) {
		URL u;
		try {
			u = new URL(url);
		} catch (IOException e) {
			throw new IllegalArgumentException(url, e);
		}
		String path = u.getFile().isEmpty() ? "/" : u.getFile();
		// Only the request line, Host and User-Agent are written; mutators read the agent and the
		// page URL from this header text.
		return new RequestEvent(new DocumentInfo("GET " + path + " HTTP/1.0\r\nHost: " + u.getAuthority()
				+ "\r\nUser-Agent: " + userAgent + "\r\n"));
	}

	/**
	 * Parses as the viewer does, with names in upper case as the mutators read them.
	 */
	public static Document parse(java.io.Reader page) throws IOException {
		HTMLParser parser = new HTMLParser();
		parser.setDefaultDTD("-//W3C//DTD HTML 4.01 Frameset//EN");
		parser.setTagCase(0);
		parser.setAttrNameCase(0);
		// Elements the DTD doesn't know are kept, so mutators for non-standard tags still receive
		// them.
		parser.keepUnknownElements(true);
		parser.setPreserveWhitespace(true);
		return parser.parse(page);
	}

	/**
	 * Walks the nodes from node on, and their following siblings.
	 */
	public void walk(Node node) {
		while (node != null) {
			// The sibling is saved before mutate, because a mutator may remove or move the node.
			Node next = node.getNextSibling();
			CHtmlMutator m = node.getNodeType() == Node.ELEMENT_NODE ? mutators.get(node.getNodeName().toUpperCase()) : null;
			Node result = m == null ? node : m.mutate(context, node);
			// Null means the node is gone with nothing to visit in its place, so the walk resumes
			// at the saved sibling.
			if (result == null) {
				node = next;
			} else if (result != node) {
				node = result;
			} else {
				walk(node.getFirstChild());
				node = node.getNextSibling();
			}
		}
	}

	public static String print(Document doc) throws IOException {
		StringWriter out = new StringWriter();
		// Indenting is off, so whitespace the parser preserved is printed as it stood.
		new HTMLSerializer(out, new OutputFormat(doc, "UTF-8", false)).serialize(doc);
		return out.toString();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("Usage: CHtmlExample file.html request-url user-agent");
			System.exit(1);
		}
		RequestEvent request = request(args[1], args[2]);
		Document doc;
		try (FileReader page = new FileReader(args[0])) {
			doc = parse(page);
		}
		new CHtmlExample(new MutatorContext(request)).walk(doc.getDocumentElement());
		System.out.println(print(doc));
		System.out.println("Extra rule keys: " + ((DocumentInfo) request.getRequestInfo()).getExtraRuleKeys());
	}
}
