package com.ibm.dharma.sgml;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;

/**
 * The base parser: the public entity map read from the catalog, and the error handlers.
 */
public class SGMLParser {

	private static final Hashtable publicEntityMap = new Hashtable();

	private final Vector errorHandlers = new Vector();

	public SGMLParser() {
		synchronized (publicEntityMap) {
			if (publicEntityMap.isEmpty())
				readCatalog();
		}
	}

	/**
	 * Public identifier to file name, from the catalog lines PUBLIC "id" "file".
	 */
	public static Hashtable getPublicEntityMap() {
		return publicEntityMap;
	}

	private static void readCatalog() {
		Pattern entry = Pattern.compile("PUBLIC\\s+\"([^\"]+)\"\\s+\"([^\"]+)\"");
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				SGMLParser.class.getResourceAsStream("catalog"), StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				Matcher m = entry.matcher(line);
				if (m.find())
					publicEntityMap.put(m.group(1), m.group(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addErrorHandler(ErrorHandler handler) {
		errorHandlers.addElement(handler);
	}

	/**
	 * Asks the handlers, the last added first. Returns true when one has dealt with the error.
	 */
	protected boolean error(int code, Node node, String text) {
		for (int i = errorHandlers.size() - 1; i >= 0; i--)
			if (((ErrorHandler) errorHandlers.elementAt(i)).handleError(code, node, text))
				return true;
		return false;
	}
}
