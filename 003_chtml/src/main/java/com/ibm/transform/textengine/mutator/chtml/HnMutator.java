package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Hn Mutator provides transformation method for C-HTML transformation of
 * Heading text levels in the source document.
 *
 * <p>Headings: <H1> .. <H6></p>
 *
 * <p>It removes all attributes except ALIGN.</p>
 */
public class  HnMutator  extends CHtmlMutator{
    public static      final    String        COPYRIGHT   = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
        /***********************************
        /Allowable attributes list
        ************************************/
        private static Vector keepAttr = new Vector();

    // trace tool
    private static TransProxyRASDirector ras =
        TransProxyRASDirector.instance();


        static
        {
            // ALIGN is the only heading attribute kept.
            keepAttr.addElement("ALIGN");
        }

        /**
         * This overrides the single catalyst string the other mutators use, so one mutator handles
         * all six heading levels. A new Vector is built on every call.
         */
        public Vector getCatalyst() {
            Vector catalyst = new Vector();
            catalyst.addElement ("H1");
            catalyst.addElement ("H2");
            catalyst.addElement ("H3");
            catalyst.addElement ("H4");
            catalyst.addElement ("H5");
            catalyst.addElement ("H6");
            return catalyst;
        }

    /**
     * <p>The Heading text level mutator keeps only the ALIGN attribute.</p>
     *
     * @param parent       the mutator context of the transformation
     * @param node         the heading element to mutate
     * @return the mutated node
     */
   public Node mutate ( Object parent , Node node ) {
        // The heading is only edited in place, so the same node is always returned.
        Node result = node;
      try {
          Element elem = (Element) node;
          DOMUtilities.removeAttributesExcept (elem, keepAttr);
      } catch ( DOMException ex ) {
          ras.msgLog().exception(4, this, "mutate" , ex);  // log error
          ras.trcLog().exception(8, this, "mutate" , ex);
          ras.trcLog().trace(8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
      }
      return result;
    }

}
