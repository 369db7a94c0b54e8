/*
 * Handles MENU elements by stripping every attribute except COMPACT, leaving the element and its
 * children in place. The kept-name list is a static Vector shared by all instances, and mutate
 * returns the same node it was given.
 */
package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MenuMutator
  extends CHtmlMutator
{
  //---------------------------- Constants ---------------------------------
  public final static String COPYRIGHT =
    " (C) Copyright IBM Corp. 1999, 2000. All Rights Reserved. ";
  
  
  // Attributes kept on the MENU element
  private static Vector keepAttr = new Vector();
  static {
    keepAttr.addElement( "COMPACT" );
  }
  
  //------------------------------- RAS manager --------------------------------
  private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
  
  
  
  //=============================== PUBLIC =====================================
  
  
  //--------------------------------------------------------------------------
  
  public MenuMutator() {
    // Registers MENU as the single tag name this mutator is given.
    super.setCatalystString( "MENU" );
  } // MenuMutator
  
  
  /**
   * Remove all attributes, except COMPACT
   */
  public Node mutate(Object context, Node node)
  {
    Node result = node;
    
    try
    {
      // A node that is not an Element fails this cast with a ClassCastException, which the
      // DOMException handler below does not catch.
      DOMUtilities.removeAttributesExcept( (Element)node, keepAttr );
    } // try
    catch (DOMException ex)
    {
      // DOM errors are logged and not rethrown, so processing carries on with node as the result.
      ras.msgLog().exception( 4L, this, "mutate", ex );
      ras.trcLog().exception( 8L, this, "mutate", ex );
      ras.trcLog().trace( 8L, this, "mutate", "DOM error processing: " + 
                      DOMUtilities.dumpNode(node) );
    }
    
    return result;
  } // mutate
  
} // MenuMutator
