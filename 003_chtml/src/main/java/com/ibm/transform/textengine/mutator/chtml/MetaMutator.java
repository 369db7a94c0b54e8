package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.TextEngineCommon;
import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles META by iMode level: keeps only Shift_JIS content-type tags at 2.0 and above, drops all
 * tags between 0.0 and 2.0, and strips attributes at 0.0 or below.
 */
public class MetaMutator
  extends CHtmlMutator
{
  //---------------------------- Constants ---------------------------------
  public final static String COPYRIGHT =
    " (C) Copyright IBM Corp. 1999, 2000. All Rights Reserved. ";

  // The content-type charset whose META tags are kept
  public static final String SHIFT_JIS_ENCODING = "Shift_JIS";
  
  //------------------------------- RAS manager --------------------------------
  private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
  
  
  
  //=============================== PUBLIC =====================================
  
  //--------------------------------------------------------------------------
  
  public MetaMutator() {
    super.setCatalystString( "META" );
  } // MetaMutator

  /**
   * <ul>
   *  <li> Strip all attributes from META refresh tags on non-iMode targets
   *  <li> Remove all META tags for iMode levels below 2.0
   *  <li> Leave only the META tags that declare a Shift_JIS content-type for 
   *        iMode level 2.0 and above  
   */
  public Node mutate(Object context, Node node)
  {
    Node result = node;
    
    try
    {
      Element elem = (Element)node;
      // getAttribute returns an empty string, not null, when the attribute is absent, so the
      // equalsIgnoreCase calls below cannot fail on a missing HTTP-EQUIV.
      String httpEquiv = elem.getAttribute("HTTP-EQUIV");
      
      // At iMode level 2.0 or above only Shift_JIS content-type META tags
      // are kept; all other META tags are removed.
      //
      double dLevel = getImodeLevel( (MutatorContext)context );
      
      // There are three tiers: 2.0 and above, above 0.0 but below 2.0, and 0.0 or below.
      if (dLevel >= 2.0) 
      {
        // Add the attribute names to keep to a vector.
        //
        Vector keepAttrs = new Vector();
           
        // keep the META tags with HTTP-EQUIV = Content-type if
        // the Content-type is Shift_JIS.  
        //
        if (httpEquiv.equalsIgnoreCase("Content-type")) {
          String content = elem.getAttribute("CONTENT");

		  // Determine the charset in the content
          TextEngineCommon tec = TextEngineCommon.getInstance();
          // charset is null when CONTENT names none, for example "text/html". Such a tag is
          // removed.
          String charset = tec.getCharsetFromContentType(content);
          if (charset != null && charset.equalsIgnoreCase(SHIFT_JIS_ENCODING)) {
            keepAttrs.addElement("HTTP-EQUIV");
            keepAttrs.addElement("CONTENT");
          }
        } 
        
        // Remove all META tags except for kept content-type ones
        //
        if (keepAttrs.size()>0){
        	DOMUtilities.removeAttributesExcept( elem, keepAttrs );
        } else {
        	// remove the element if no attributes are kept
        	Node parent = node.getParentNode();
        	parent.removeChild( node );
        	result = null;
        }
      } 
      else if (dLevel > 0.0)
      {
        // For iMode levels below 2.0 remove all META tags
        //
        Node parent = node.getParentNode();
        // The node must have a parent. Removed tags return null.
        parent.removeChild( node );
        result = null;
      }
      else if (!httpEquiv.equalsIgnoreCase("refresh"))
      {
        // Build the keep attributes vector
        //
        Vector keepAttrs = new Vector();
        keepAttrs.addElement("HTTP-EQUIV");

        // keep only the HTTP-EQUIV attribute on non-refresh META tags
        //
        DOMUtilities.removeAttributesExcept( elem, keepAttrs );
      }
      else
      {
        // remove ALL attributes on the META element (so the tag becomes <META>) 
        // if the attribute is HTTP-EQUIV set to refresh.
        //
        DOMUtilities.removeAttributes( (Element)node );
      }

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
  
} // MetaMutator
