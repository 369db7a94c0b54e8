package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * LEGEND mutation. One BR will be generated above it whenever its immediate left sibling exists and is not a BR.
 * One BR will be generated after it.
 * For the sake of readability, the legend will be replaced with the content of LEGEND element.
 * An empty LEGEND element is removed.
 *
 */
public class LegendMutator extends CHtmlMutator {
    public static       final    String        COPYRIGHT   = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
// trace tool
    private static TransProxyRASDirector ras = TransProxyRASDirector.instance();

/***********************************
/Constructor: LEGEND is the catalyst element.
************************************/
      public LegendMutator () {
            super.setCatalystString("LEGEND");
      }

    /**
     * <p>We remove this element and put BR elements around its contents, so the result
     * is BR <i>Legend contents</i> BR (the first BR only if the preceding sibling is not BR).</p>
     *
     * @param transformationContext the mutator context of the transformation
     * @param node the LEGEND element to mutate
     * @return the node at which processing continues, or null if the element was removed
     */
	public Node mutate ( Object transformationContext , Node node ) {
        // This stays null when an empty LEGEND is removed, so the caller gets no node to continue
        // from.
        Node result = null;
       try {
/*******************************
/Replace the legend with its contents
/surrounded by BR elements
/*******************************/
      Node parentNode = node.getParentNode();
      Node contents = node.getFirstChild();
      // A LEGEND with no children is removed outright, and no BR is added.
      if ( contents != null ){
      Document doc = node.getOwnerDocument();
      Node peersNode = node.getPreviousSibling();
/*
Adding a BR is not in the rules but this is one way to make
things more readable for a non graphic device
*/
      if ( peersNode !=null && !peersNode.getNodeName().equalsIgnoreCase( "BR")) {
          Element ceebreak = doc.createElement("BR");
          result = ceebreak;
          parentNode.insertBefore( ceebreak, node );
      }
      Node followingPeer = node.getNextSibling();
      Element newBRNode = doc.createElement ("BR");
      // When LEGEND is the last child, followingPeer is null and insertBefore appends the BR at
      // the end of the parent.
      parentNode.insertBefore (newBRNode, followingPeer);
      // The returned node is always the one from moveChildrenInPlaceOf, whether or not a leading
      // BR was added.
      result = super.moveChildrenInPlaceOf (node);
    } else {
        parentNode.removeChild (node);
    }
      } catch ( DOMException ex ){
          ras.msgLog().exception(4, this, "mutate" , ex);  // log error
          ras.trcLog().exception(8, this, "mutate" , ex);
          ras.trcLog().trace(8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
      }
        return result;
	}

}
