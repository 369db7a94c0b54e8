package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * HEAD element transformation method for C-HTML transformations.
 *
 */

public class HeadMutator extends CHtmlMutator {
    public static       final    String        COPYRIGHT   = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
/***********************************
/Static
************************************/
// trace tool
    private     static    TransProxyRASDirector    ras     = TransProxyRASDirector.instance();

/***********************************
/Constructor: HEAD is the catalyst element.
************************************/
  public HeadMutator () {
    super.setCatalystString("HEAD");
  }


    /**
     * <p>We simply strip out all attributes of the HEAD element.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the HEAD element to mutate
     * @return the mutated node
     */
    public Node mutate ( Object parent , Node node ){
        // Only attributes change; the children of HEAD are left as they are and the same node is
        // returned.
        Node result = node;
        try {
            Element elem = (Element) node;
    /*******************************
    /Remove all attributes
    /*******************************/
            DOMUtilities.removeAttributes (elem);
        } catch ( DOMException ex ) {
            ras.msgLog().exception(4, this, "mutate" , ex);  // log error
            ras.trcLog().exception(8, this, "mutate" , ex);
            ras.trcLog().trace(8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
        }
        return result;
    }
}
