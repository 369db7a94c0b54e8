package com.ibm.dharma.sgml.html;

import java.util.Hashtable;

/**
 * The HTML parser's own error handling settings. A comparison decides whether an open context
 * element, such as TABLE, lets an end tag close an element that lies outside it.
 */
public class HTMLErrorHandler {

	public interface Comparison {
		String getContextName();

		/**
		 * True when the context is stronger: the end tag is then ignored.
		 */
		boolean strongerThan(String endTagName);
	}

	private final Hashtable comparisons = new Hashtable();

	public HTMLErrorHandler() {
		addComparison(new Comparison() {
			public String getContextName() {
				return "TABLE";
			}

			public boolean strongerThan(String endTagName) {
				return true;
			}
		});
	}

	public Comparison getComparison(String contextName) {
		return (Comparison) comparisons.get(contextName.toUpperCase());
	}

	/**
	 * Replaces the comparison with the same context name.
	 */
	public void addComparison(Comparison comparison) {
		comparisons.put(comparison.getContextName().toUpperCase(), comparison);
	}
}
