package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The TitleMutator class is a DOMMutator which transforms the title of an HTML
 * tag and it's children into a transformation results DOM tree which can be used as content
 * on a small-screen browser.
 *<P>
 *
 */
public class TitleMutator extends CHtmlMutator {

	public static final String COPYRIGHT = " (C) Copyright Example Ltd. 1999, 2000. All Rights Reserved. ";
	private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
        
    /**
    * Constructor method. Creates a TitleMutator with a Catalyst string of "TITLE".
    *
    */
	public TitleMutator() {
		super.setCatalystString("TITLE");
	}

    /**
    * this is the method that transforms the text of the title from the incoming Node.
    *
    * @param Object mutatorcontext The mutator context of this request is sent by the framework, so that method can
    *                            pull web document information out.
    * @param Node html_in The Node holding the document being transformed fpr the device
    *
    * @return the Node for the mutated document.
    */
	public Node mutate(Object mutatorcontext, Node html_in) {
		// The title keeps its children and loses every attribute. The same node is always
		// returned, so a DOM error leaves it stripped only as far as the work got.
		Node html_out = html_in;

		try {

			DOMUtilities.removeAttributes ((Element) html_in);
		} catch (DOMException dome) {
				ras.msgLog().exception(4L, this, "mutate", dome);
				ras.trcLog().exception(8L,
				       this, "mutate",
				       dome);
				ras.trcLog().trace(8L,
						   this, "mutate",
						   "DOM error processing: "+ DOMUtilities.dumpNode(html_in));
		}

		return html_out;
	}
}
