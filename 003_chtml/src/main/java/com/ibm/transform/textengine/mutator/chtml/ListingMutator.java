package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unwraps LISTING into its children with a BR on each side; empty LISTING elements are dropped.
 */
public class ListingMutator
  extends CHtmlMutator
{
  //---------------------------- Constants ---------------------------------
  public final static String COPYRIGHT =
    " (C) Copyright IBM Corp. 1999, 2000. All Rights Reserved. ";
  
  
  //------------------------------- RAS manager --------------------------------
  private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
  
  
  
  //=============================== PUBLIC =====================================
  
  //--------------------------------------------------------------------------
  /**
   * Constructor
   */
  public ListingMutator()
  {
    setCatalystString( "LISTING" );
  } // ListingMutator
  
  
  //--------------------------------------------------------------------------
  /**
   * Replaces the LISTING element with its children, surrounded by line
   * breaks. Empty LISTING elements are removed.
   */
  public Node mutate(Object context, Node node)
  {
    Node result = null;
    
    try
    {
      Node parent = node.getParentNode();
      if (node.getFirstChild() != null)
      {
        // Make sure there is a break before the LISTING tag
        //
        Document doc = node.getOwnerDocument();
        Node prevSibling = node.getPreviousSibling();
        // A BR is added only when a previous sibling exists and is not already a BR. A LISTING at
        // the very start of its parent gets none.
        if ((prevSibling != null) &&
            (!prevSibling.getNodeName().equalsIgnoreCase("BR")))
        {
          Element breakNode = doc.createElement("BR");
          parent.insertBefore(breakNode, node);
          result = breakNode;
        }
        
        // Make sure there is a break just after the LISTING tag
        //
        Node nextSibling = node.getNextSibling();
        // When LISTING is the last child, nextSibling is null and insertBefore appends, so the BR
        // still lands right after LISTING. It is inserted before the unwrap so that it follows the
        // moved children.
        parent.insertBefore(doc.createElement("BR"), nextSibling);
        
        result = moveChildrenInPlaceOf(node);
      } // has children
      else
      {
        // remove empty LISTING elements
        parent.removeChild(node);
        // Removing an empty LISTING returns null.
        result = null;
      }
    } // try
    catch (DOMException e)
    {
      ras.msgLog().exception(4L, this, "mutate", e);
      ras.trcLog().exception(8L, this, "mutate", e);
      ras.trcLog().trace(8L, this, "mutate", "DOM error processing: " + 
                DOMUtilities.dumpNode(node));
    }
    return result;
  } // mutate
  
} // ListingMutator
