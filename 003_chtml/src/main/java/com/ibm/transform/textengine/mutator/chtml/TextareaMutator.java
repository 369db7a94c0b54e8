package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The TextareaMutator class is a DOMMutator which transforms the children
 * of an HTML TEXTAREA catalyst into a transformation results DOM Node which
 * gets returned to the framework for continued transformation by other mutators
 * that may descide it needs further transformation.
 * <P>
 *
 */
public class TextareaMutator extends CHtmlMutator {

    public static final String COPYRIGHT = " (C) Copyright Example Ltd. 1999, 2000. All Rights Reserved. ";

	/**
	 * keepAttr2 is keepAttrAll plus ISTYLE, and is used from level 2 up.
	 */
	private static Vector keepAttrAll;
	private static Vector keepAttr2;
	private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
    
    static {
    	keepAttrAll = new Vector();
		keepAttrAll.addElement("NAME");
		keepAttrAll.addElement("ROWS");
		keepAttrAll.addElement("COLS");
		keepAttrAll.addElement("ACCESSKEY");
	
    	keepAttr2 = new Vector();
		keepAttr2.addElement("NAME");
		keepAttr2.addElement("ROWS");
		keepAttr2.addElement("COLS");
		keepAttr2.addElement("ACCESSKEY");
		keepAttr2.addElement("ISTYLE");
 
	  }
  
	
    /**
    * Constructor method. Creates a TextareaMutator with a Catalyst string of "TEXTAREA".
    *
    */
	public TextareaMutator() {
		super.setCatalystString("TEXTAREA");
	}

    /**
    * this is the method that transforms the text of the textarea from the incoming Node.
    *
    * @param Object mutatorcontext The mutator context of this request is sent by the framework, so that method can
    *                            pull web document information out.
    * @param Node html_in The Node holding the document being transformed fpr the device
    *
    * @return the Node for the mutated document.
    */
	public Node mutate(Object mutatorcontext, Node html_in) {
		// The same node is always returned, changed in place. On a DOM error, attributes already
		// removed stay removed.
		Node html_out = html_in;
		
		try {
			Element me = (Element) html_in;
    	    Vector keepSet = keepAttrAll;    // default to most general set

            // Level 2 and above also keep ISTYLE. Below level 1, ACCESSKEY is dropped even though
            // both sets keep it. For example, level 1.5 keeps NAME, ROWS, COLS and ACCESSKEY, and
            // level 0.5 keeps only NAME, ROWS and COLS.
            double imodeLevel = getImodeLevel((MutatorContext) mutatorcontext);
	        if (imodeLevel >= 2) keepSet = keepAttr2;
	            
    		DOMUtilities.removeAttributesExcept (me, keepSet);
    		
    		if (imodeLevel < 1 && me.getAttributeNode("ACCESSKEY") != null)
    			me.removeAttribute("ACCESSKEY");
		} catch (DOMException dome) {

				ras.msgLog().exception(4L, this, "mutate", dome);
				ras.trcLog().exception(8L,
				       this, "mutate",
				       dome);
				ras.trcLog().trace(8L,
						   this, "mutate",
						   "DOM error processing: "+ DOMUtilities.dumpNode(html_in));
		}
	
		return html_out;
	}

}
