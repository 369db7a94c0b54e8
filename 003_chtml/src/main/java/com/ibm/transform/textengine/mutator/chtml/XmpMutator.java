package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The XmpMutator class is a DOMMutator which transforms the children
 * of an example HTML (XMP) catalyst into a transformation results DOM Node which
 * gets returned to the framework for continued transformation by other mutators
 * that may descide it needs further transformation.
 * <P>
 *
 */
public class XmpMutator extends CHtmlMutator {

	public static final String COPYRIGHT = " (C) Copyright Example Ltd. 1999, 2000. All Rights Reserved. ";
	
	private static TransProxyRASDirector ras = TransProxyRASDirector.instance();

    /**
    * Constructor method. Creates a XmpMutator with a Catalyst string of "XMP".
    *
    */
	public XmpMutator() {
		super.setCatalystString("XMP");
	}

    /**
    * this is the method that transforms the text of the example html from the incoming Node.
    *
    * @param Object mutatorcontext The mutator context of this request is sent by the framework, so that method can
    *                            pull web document information out.
    * @param Node html_in The Node holding the document being transformed fpr the device
    *
    * @return the Node for the mutated document.
    */
	public Node mutate(Object mutatorcontext, Node html_in) {
		// catalystNode's parent becomes insurtion point.
		Node parentnode = null;
		// On a DOM error the last value set here is returned, which is null or the BR put before
		// the block.
		Node html_out = null;

		try {
			parentnode = html_in.getParentNode();
			Document doc = html_in.getOwnerDocument();

			// A non-empty block is set off by BRs and replaced by its content. The returned node
			// is what moveChildrenInPlaceOf gives back.
			if (html_in.getFirstChild() != null) {
                Node s = html_in.getPreviousSibling();
                // No leading BR is added when the block is first in its parent or already follows
                // a BR.
                if (s != null && !s.getNodeName().equalsIgnoreCase("BR")) {
                    html_out = doc.createElement("BR");
                    parentnode.insertBefore (html_out, html_in);
                }

                Node n = html_in.getNextSibling();
                // When n is null, the BR is appended at the end of the parent.
                parentnode.insertBefore(doc.createElement("BR"), n);

				html_out = moveChildrenInPlaceOf(html_in);
			} else {
				// An empty XMP is removed and null is returned.
				parentnode.removeChild(html_in);
				html_out = null;
			}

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
