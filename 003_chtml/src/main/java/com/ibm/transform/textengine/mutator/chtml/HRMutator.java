package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * HR (horizontal rule) element transformation method for C-HTML transformations.
 *
 */
public class HRMutator extends CHtmlMutator {
    public static      final           String        COPYRIGHT   = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
/***********************************
/Allowable attributes list
************************************/
    private static      Vector    keepAttr    = new Vector();
/***********************************
/Static
************************************/
// trace tool
    private     static    TransProxyRASDirector    ras     = TransProxyRASDirector.instance();

    static {
          // Any attribute outside these four, such as COLOR, is stripped by mutate.
          keepAttr.addElement ("ALIGN");
          keepAttr.addElement ("NOSHADE");
          keepAttr.addElement ("SIZE");
          keepAttr.addElement ("WIDTH");
    }

/***********************************
/Constructor: HR is the catalyst element.
************************************/
  public HRMutator () {
    super.setCatalystString("HR");
  }


    /**
     * <p>Nothing special for mutating but we check to make sure that only allowable attributes are present within the HR tag.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the HR element to mutate
     * @return the mutated node
     */
    public Node mutate ( Object parent , Node node ){
        // The HR is only edited in place, so the same node is always returned.
        Node result = node;
        try {
            Element elem = (Element) node;
    /*******************************
    /Remove every attributes that is not within the allowable list
    /*******************************/
           DOMUtilities.removeAttributesExcept (elem, keepAttr);
        } catch ( DOMException ex ) {
            ras.msgLog().exception(4, this, "mutate" , ex);  // log error
            ras.trcLog().exception(8, this, "mutate" , ex);
            ras.trcLog().trace(8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
        }
        return result;
    }
}
