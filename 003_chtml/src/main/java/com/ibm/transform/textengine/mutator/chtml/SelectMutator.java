/*
 * Limits SELECT elements to the attributes the target's iMode level allows: NAME and SIZE below
 * level 2.0, plus MULTIPLE at 2.0 and above. Two static Vectors hold these name lists, and mutate
 * picks one by level before passing it to DOMUtilities.removeAttributesExcept; the element itself
 * is returned, not replaced.
 */
package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SelectMutator
  extends CHtmlMutator
{
  //---------------------------- Constants ---------------------------------
  public final static String COPYRIGHT =
    " (C) Copyright IBM Corp. 1999, 2000. All Rights Reserved. ";  
  
  // Keep these attributes at iMode version levels below 2.0
  private static Vector keepAttrAll = new Vector();
  static {
    keepAttrAll.addElement( "NAME" );
    keepAttrAll.addElement( "SIZE" );
  }
  
  // Keep these attributes at iMode version levels >= 2.0
  private static Vector keepAttr2 = new Vector();
  static {
    keepAttr2.addElement( "NAME" );
    keepAttr2.addElement( "SIZE" );
    keepAttr2.addElement( "MULTIPLE" );
  }
  
  //------------------------------- RAS manager --------------------------------
  private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
  
  
  
  //=============================== PUBLIC =====================================
  
  //--------------------------------------------------------------------------
  /**
   * Default constructor
   */
  public SelectMutator()
  {
    super.setCatalystString( "SELECT" );
  } // SelectMutator
  
  
  //--------------------------------------------------------------------------
  /**   
   * Removes unsupported attributes
   */
  public Node mutate(Object context, Node node)
  {
    Node result = node;
        
    try
    {
      // A node that is not an Element fails this cast with a ClassCastException, which the
      // DOMException handler does not catch.
      Element elem = (Element)node;      

      // Example: at level 1.5 a SELECT with NAME, SIZE and MULTIPLE loses MULTIPLE; at exactly 2.0
      // the >= test picks keepAttr2, so MULTIPLE stays.
      Vector keepAttrs = keepAttrAll;
      // The shared static Vector is passed directly rather than copied, so any change to it would
      // affect every later SELECT.
      if (getImodeLevel( (MutatorContext)context ) >= 2.0) keepAttrs = keepAttr2;
      
      // Remove unsupported attributes
      //
      DOMUtilities.removeAttributesExcept( elem, keepAttrs );
	  
    } // try
    catch (DOMException ex)
    {
      ras.msgLog().exception( 4L, this, "mutate", ex );
      ras.trcLog().exception( 8L, this, "mutate", ex );
      ras.trcLog().trace( 8L, this, "mutate", 
                               "DOM error processing: " + DOMUtilities.dumpNode(node) );
    }
    
    return result;
  } // mutate
  
} // SelectMutator
