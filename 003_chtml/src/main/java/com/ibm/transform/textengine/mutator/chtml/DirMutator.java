package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DIR element transformation method for C-HTML transformations.
 * Deprecated HTML tag DIR shall be converted to UL.
 * If the deprecated DIR element appears in a document, then it is replaced
 * with a corresponding UL element.
 *
 */
public class DirMutator extends CHtmlMutator {

    public static       final    String        COPYRIGHT    =
        " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
// trace tool
    private static TransProxyRASDirector ras    = TransProxyRASDirector.instance();

/***********************************
/Constructor: DIR is the catalyst element.
************************************/
    public DirMutator () {
        super.setCatalystString("DIR");
    }


    /**
     * <p>If the deprecated DIR element appears in a document, then it is replaced with a corresponding UL element.  The children
     * of the DIR element are moved to the new UL element.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the DIR element to mutate
     * @return the new UL element, or the original node if it could not be replaced
     */
    public Node mutate ( Object parent , Node node ){
        // If a DOM error occurs before the swap, the DIR node itself is returned unchanged.
        Node result = node;
        try {
            Document doc   = node.getOwnerDocument();
/*********************************
// add an UL element in place of DIR
/*********************************/
            Element  newUL = doc.createElement("UL");
            if (newUL != null)
            {
/*********************************
// move the descendants of the DIR to UL
/*********************************/
                super.moveChildren(node,newUL);
                Node parentNode = node.getParentNode();
/*********************************
// replace the DIR with UL
/*********************************/
                parentNode.insertBefore(newUL, node);
                parentNode.removeChild (node);    // finally, remove the DIR
                // Processing continues at the new UL, not at the detached DIR.
                result = newUL;
            }
        }
        catch ( DOMException ex) {
            ras.msgLog().exception(4, this, "mutate", ex);  // log error
            ras.trcLog().exception(8, this, "mutate", ex);
            ras.trcLog().trace(8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
        }
        return result;
    }
}
