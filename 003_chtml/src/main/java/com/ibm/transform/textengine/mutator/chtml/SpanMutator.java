/*
 * Removes SPAN wrappers: the children are moved into the SPAN's place and a BR is put in front of
 * them so the content starts on a new line. mutate returns that BR, or null when the move yields
 * nothing or a DOM error occurs.
 */
package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SpanMutator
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
   * Constructs the SPAN mutator, filling in the catalyst variable
   */
  public SpanMutator()
  {
    setCatalystString( "SPAN" );
  }
  
  
  //--------------------------------------------------------------------------
  /**
   * Replaces the SPAN with its children and adds a line break before them
   */
  public Node mutate(Object context, Node node)
  {
    Node result = null;

    try
    {
      // The parent is read before the move so the BR can still be inserted next to the moved
      // content afterwards.
      Node parent = node.getParentNode();
	  Node firstMoved = moveChildrenInPlaceOf(node);
      // When the move returns null, no BR is added and the method returns null.
      if (firstMoved != null)
      {
        Element breakNode = node.getOwnerDocument().createElement( "BR" );
        // Inserting before firstMoved, rather than appending, keeps the break ahead of the moved
        // content.
        parent.insertBefore( breakNode, firstMoved );
	  	result = breakNode; 
      }
    } // try
    catch (DOMException ex)
    {
      ras.msgLog().exception( 4L, this, "mutate", ex );
      ras.trcLog().exception( 8L, this, "mutate", ex );
      ras.trcLog().trace( 8L, this, "mutate", "DOM error processing: " + 
                 DOMUtilities.dumpNode(node) );
    }

    return result;
  } // mutate
  
} // SpanMutator
