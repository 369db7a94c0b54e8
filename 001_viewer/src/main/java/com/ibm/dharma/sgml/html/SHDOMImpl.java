package com.ibm.dharma.sgml.html;

import org.apache.xerces.dom.CoreDOMImplementationImpl;
import org.w3c.dom.DOMImplementation;

/**
 * The parser's default DOM implementation: Xerces' core DOM, whose names keep the case that the
 * parser gives them.
 */
public class SHDOMImpl extends CoreDOMImplementationImpl {

	private static final SHDOMImpl instance = new SHDOMImpl();

	public static DOMImplementation getDOMImplementation() {
		return instance;
	}
}
