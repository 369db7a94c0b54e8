package com.ibm.dharma.sgml;

import org.w3c.dom.Node;

/**
 * What a parser asks when it meets an error. Handlers added later are asked first; the parser's
 * own repair comes last.
 */
public interface ErrorHandler {
	int DOCTYPE_MISSED = 0;
	int ILLEGAL_DOCTYPE = 1;
	int ILLEGAL_TOP_ELEMENT = 2;
	int ILLEGAL_ATTRIBUTE = 3;
	int FLOATING_END_TAG = 4;
	int SUDDEN_END_TAG = 5;
	int ILLEGAL_CHILD = 6;
	int UNKNOWN_ELEMENT = 7;
	int START_TAG_SYNTAX = 8;
	int MISC = 9;
	int ATTRIBUTE_VALUE = 10;
	int ATTRIBUTE_NAME = 11;
	int TAG_NAME = 12;

	/**
	 * @param code the error kind, 0 to 12
	 * @param node the node the error concerns, or null
	 * @param text the text the error concerns, or null
	 * @return true when this handler has dealt with the error, so that no other handler is asked
	 *         and the parser makes no repair of its own
	 */
	boolean handleError(int code, Node node, String text);
}
