package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles DD, DL, DT, OL and UL. It strips list attributes, puts a BR before the list and strips
 * attributes of direct LI children. The same node is always returned, even after a DOM error.
 */
public class ListMutator
  extends CHtmlMutator
{
  //---------------------------- Constants ---------------------------------
  public final static String COPYRIGHT =
    " (C) Copyright IBM Corp. 1999, 2000. All Rights Reserved. ";

  // Keep attributes TYPE and START on OL when iMode level >= 2.0
  private static Vector keepAttrOL = new Vector();
    static {
        keepAttrOL.addElement("TYPE");
        keepAttrOL.addElement("START");
    }

  // Keep attributes TYPE and VALUE on LI when iMode level >= 2.0
  private static Vector keepAttrLI = new Vector();
    static {
        keepAttrLI.addElement("TYPE");
        keepAttrLI.addElement("VALUE");
    }
  
  //------------------------------- RAS manager --------------------------------
  private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
  
  
  
  //=============================== PUBLIC =====================================
  
  
  //--------------------------------------------------------------------------
  /**
   * @return catalyst handled by this mutator
   */
  public Vector getCatalyst()
  {
    Vector result = new Vector();
    result.addElement( "DD" );
    result.addElement( "DL" );
    result.addElement( "DT" );
    result.addElement( "OL" );
    result.addElement( "UL" );
    return result;
  } // getCatalyst
  
  
  //--------------------------------------------------------------------------
  /**
   * Mutate list
   */
  public Node mutate(Object context, Node node)
  {
    Node result = node;
    
    try
    {
      Document doc = node.getOwnerDocument();
      String nodeName = node.getNodeName().toUpperCase();
      double dLevel   = getImodeLevel( (MutatorContext)context );
      // Only OL at iMode level 2.0 or above keeps attributes (TYPE and START). DL, DT, DD, UL, and
      // OL below 2.0, lose all attributes.
      if ((nodeName.equals("OL")) && (dLevel >= 2.0))
      {
        // Remove attributes on the OL element, except those kept
        DOMUtilities.removeAttributesExcept((Element)node, keepAttrOL);
      }
      else
        DOMUtilities.removeAttributes( (Element)node );

      // Add <BR> before the list element
      Element brNode = doc.createElement( "BR" );
      Node parent = node.getParentNode();
      // The list must have a parent. The BR goes before the list, so the list begins on a new
      // line.
      parent.insertBefore( brNode, node );
      
      // Strip the attributes of the LI children
      Node child = node.getFirstChild();
      // Only direct children are visited, so LI elements nested deeper are left alone. The sibling
      // walk is stable because no child is added or removed inside the loop.
      while (child != null)
      {
        if (child.getNodeName().toUpperCase().equals("LI"))
        {
          // LI keeps TYPE and VALUE at level 2.0 or above whatever the parent list type is.
          if (dLevel >= 2.0)
          {
            // Remove attributes on the LI element, except those kept
            DOMUtilities.removeAttributesExcept( (Element)child , 
                                                 keepAttrLI);
          }
          else 
            DOMUtilities.removeAttributes( (Element)child );
        }
        
        child = child.getNextSibling();      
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
  
} // ListMutator
