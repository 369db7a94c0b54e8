package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DIV element transformation method for C-HTML transformations.
 * All attributes of the DIV element except ALIGN are removed.
 *
 */
public class DivMutator extends CHtmlMutator {

    public static      final     String        COPYRIGHT   = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
/***********************************
/Allowable attributes list
************************************/
    private static      Vector    keepAttr    = new Vector();
// trace tool
    private     static    TransProxyRASDirector    ras     = TransProxyRASDirector.instance();

    static {
          // Shared by all instances and filled once when the class loads.
          keepAttr.addElement ("ALIGN");
    }

/***********************************
/Constructor: DIV is the catalyst element.
************************************/
  public DivMutator () {
    super.setCatalystString("DIV");
  }


    /**
     * <p>Removes every attribute of the DIV element except ALIGN.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the DIV element to mutate
     * @return the mutated node
     */
    public Node mutate (Object parent, Node node){
        // The element is only edited in place, so the same node is always returned.
        Node result = node;
        try {
            Element elem = (Element) node;
            // Only ALIGN survives; a DIV without ALIGN ends up with no attributes at all.
            DOMUtilities.removeAttributesExcept (elem, keepAttr);
        }
        catch ( DOMException ex ) {
            ras.msgLog().exception(4, this, "mutate" , ex);  // log error
            ras.trcLog().exception(8, this, "mutate" , ex);
            ras.trcLog().trace(8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
        }
        return result;
    }
}
