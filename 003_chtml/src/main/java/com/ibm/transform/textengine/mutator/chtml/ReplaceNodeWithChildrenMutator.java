/*
 * Unwraps thirty formatting and grouping tags, from ABBR to VAR, by handing each element to
 * moveChildrenInPlaceOf, so its content stays in the document without the enclosing tag.
 * getCatalyst supplies the tag names and mutate does the work; no state is kept between calls.
 */
package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class ReplaceNodeWithChildrenMutator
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
   * @return catalyst handled by this mutator
   */
  public Vector getCatalyst()
  {
    // A new Vector is built on each call, so a caller that changes the returned list does not
    // affect later calls.
    Vector result = new Vector();
	result.addElement( "ABBR" );
	result.addElement( "ACRONYM" );
	result.addElement( "ADDRESS" ); 

    result.addElement( "B" );   
    result.addElement( "BDO" );
    result.addElement( "BIG" );
    result.addElement( "BLOCKQUOTE" ); 
	result.addElement( "CITE" );
    result.addElement( "CODE" );
    result.addElement( "DFN" ); 
    result.addElement( "EM" );
    result.addElement( "FIELDSET" );
    result.addElement( "I" );
	result.addElement( "IFRAME" );
    result.addElement( "INS" );
    result.addElement( "KBD" );
    result.addElement( "LABEL" );
    result.addElement( "NOSCRIPT" );
    result.addElement( "OPTGROUP" );
	result.addElement( "PLAINTEXT" );
    result.addElement( "PRE" );
    result.addElement( "Q" );
    result.addElement( "SAMP" );
    result.addElement( "SMALL" );
    result.addElement( "STRONG" );
    result.addElement( "SUB" );
    result.addElement( "SUP" );
    result.addElement( "TT" );
    result.addElement( "U" );
    result.addElement( "VAR" );
    return result;
  } // getCatalyst
  
    
  //--------------------------------------------------------------------------
  /**
   * Remove the given node, leaving its children in its place.
   */  
  public Node mutate( Object context, Node node )
  {
    // Stays null if the move throws, so a DOM failure yields null rather than node.
    Node result = null;     
	   
	try
	{
      // Whatever moveChildrenInPlaceOf returns is passed back unchanged as this mutator's result.
      result = moveChildrenInPlaceOf(node);
	 	
	} // try
	catch (DOMException ex)
	{
	  // Only DOMException is caught here; a failure of any other type propagates to the caller.
	  ras.msgLog().exception( 4L, this, "mutate", ex );
      ras.trcLog().exception( 8L, this, "mutate", ex );
      // The trace line appends node's own string form, not a DOMUtilities dump.
      ras.trcLog().trace( 8L, this, "mutate", 
                     "DOM error processing: " + node );
	}
	
	return result;
  } // mutate
  
} // ReplaceNodeWithChildrenMutator
