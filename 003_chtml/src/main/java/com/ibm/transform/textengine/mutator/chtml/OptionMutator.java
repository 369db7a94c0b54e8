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
 * Trims OPTION attributes. Without iMode, it moves VALUE into the text.
 */
public class OptionMutator
  extends CHtmlMutator
{
  //---------------------------- Constants ---------------------------------
  public final static String COPYRIGHT =
    " (C) Copyright IBM Corp. 1999, 2000. All Rights Reserved. ";
  
  
  //------------------------------- RAS manager --------------------------------
  private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
  
  
  
  //=============================== PUBLIC =====================================
  
  
  //--------------------------------------------------------------------------
  
  public OptionMutator()
  {
    super.setCatalystString( "OPTION" );
  } // OptionMutator
  
  
  //--------------------------------------------------------------------------
  /**
   * Keeps the SELECTED attribute, and VALUE on iMode targets; everything
   * else is removed. On other targets an empty option gets its value as text.
   */
  public Node mutate(Object context, Node node)
  {
    Node result = node;
    
    try
    {
      Element elem = (Element)node;
      
      // Preserve the "Selected" attribute, remove others except for value
      //
      Vector keepAttrs = new Vector();
      keepAttrs.addElement("SELECTED");
      double dLevel = getImodeLevel( (MutatorContext)context );
      // A level above 0.0 means an iMode target, where VALUE survives.
      if (dLevel > 0.0)
      {
          keepAttrs.addElement("VALUE");
      }
      else
      {
          // VALUE must be read here because the removal below deletes it on this path. For
          // example, an empty OPTION with VALUE="a" becomes an OPTION containing the text "a". An
          // absent VALUE gives an empty text node.
          String option = elem.getAttribute( "VALUE");
          // An option that already has children keeps its text and just loses VALUE.
          if (elem.getFirstChild() == null)
          {
              Document doc = node.getOwnerDocument();
              node.appendChild(doc.createTextNode(option));
          }
      }
      
      // remove the rest of the attributes
      //
      DOMUtilities.removeAttributesExcept( elem, keepAttrs );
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
  
} // OptionMutator
