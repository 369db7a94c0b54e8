package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unwraps MARQUEE below iMode 2.0 and otherwise trims its attributes.
 */
public class MarqueeMutator
  extends CHtmlMutator
{
  //---------------------------- Constants ---------------------------------
  public final static String COPYRIGHT =
    " (C) Copyright IBM Corp. 1999, 2000. All Rights Reserved. ";
  
  // Keep these attributes at iMode version levels >= 2.0
  private static Vector keepAttr = new Vector();
  static {
    keepAttr.addElement( "BEHAVIOR" );
    keepAttr.addElement( "DIRECTION" );
    keepAttr.addElement( "LOOP" );
  }
  
  //------------------------------- RAS manager --------------------------------
  private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
  
  
  
  //=============================== PUBLIC =====================================
  
  
  //--------------------------------------------------------------------------
  
  public  MarqueeMutator() {
    super.setCatalystString( "MARQUEE" );
  }
  
  
  /**
   * Mutate marquee -- 
   * <ul>
   * <li>If device level is less than 2.0, just remove the marquee, but
   * reparent its children.
   * <li>If device level is 2.0 or greater, remove all the attributes on the 
   * marquee tag except the ones that are valid in iMode 2.0
   * </ul>
   */
  public Node mutate(Object context, Node node)
  {
    Node result = node;
    
    try
    {
      // If the device runs less than iMode 2.0, just get rid
      // of the marquee, but do not touch its children.
      //
      if (getImodeLevel( (MutatorContext)context ) < 2.0)
      {
        // The result becomes what moveChildrenInPlaceOf returns rather than the marquee.
        result = moveChildrenInPlaceOf( node );
      }
      else
      {
        // remove all the attributes that are not part of iMode 2.0
        //
        DOMUtilities.removeAttributesExcept( (Element)node, keepAttr );
      }
    }
    catch (DOMException ex)
    {
      // On a DOM error the original node is returned.
      ras.msgLog().exception( 4L, this, "mutate", ex );
      ras.trcLog().exception( 8L, this, "mutate", ex );
      ras.trcLog().trace( 8L, this, "mutate", "DOM error processing: " + 
                      DOMUtilities.dumpNode(node) );
    }
    
    return result;
  } // mutate
  
} // MarqueeMutator
