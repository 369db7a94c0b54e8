package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.transform.textengine.util.Href;
import com.ibm.transform.textengine.util.LinkElement;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A = Anchor <A> Elements with a non-empty HREF that points neither inside the page
 * nor to a script, or with a non-empty NAME, are kept; their intrinsic event
 * attributes are removed.
 * Other <A> Elements are deleted.
 *
 * Kept attributes are NAME, HREF and ACCESSKEY; ACCESSKEY is removed below iMode level 1.
 *
 */
public class LinkMutator extends CHtmlMutator {
    public static       final    String        COPYRIGHT    = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
/***********************************
/Allowable attributes list
************************************/
    private static      Vector    keepAttr   = new Vector();
// trace tool
    private     static    TransProxyRASDirector    ras     = TransProxyRASDirector.instance();

/***********************************
Static business
************************************/
    static {
          keepAttr.addElement ("NAME");
          keepAttr.addElement ("HREF");
          // ACCESSKEY is kept here and then dropped separately below iMode level 1.
          keepAttr.addElement ("ACCESSKEY");
    }
/***********************************
/Constructor: A is the catalyst element.
************************************/
      public LinkMutator () {
            super.setCatalystString("A");
      }


    /**
     * <p> Anchor <A> Elements with a non-empty HREF that points neither inside the page nor to a script,
     * or with a non-empty NAME attribute, are kept and their intrinsic event attributes removed.</p>
     *
     * <p>All other <A> Elements are deleted together with their content.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the A element to mutate
     * @return the mutated node, or null if it was removed
     */
    public Node mutate (Object parent, Node node){
        Node result = node;
        try {
            boolean invokeScripters    = true;
            Element elem = (Element) node;
    /*******************************
    /*
    /   Remove un authorized attributes
    /   Remove the ACCESSKEY on the anchor for lesser imode version than 1.
    /*******************************/
           DOMUtilities.removeAttributesExcept (elem, keepAttr);
           MutatorContext transformationContext = (MutatorContext)parent;
           // Negative levels also count as below 1 and lose ACCESSKEY.
           if (super.getImodeLevel(transformationContext) < 1){
            Attr keyAttr = elem.getAttributeNode ("ACCESSKEY");
            if (keyAttr != null) {
              elem.removeAttribute ("ACCESSKEY");
            }
           }
            // An absent HREF reads as an empty string, which fails the first test below.
            String href = elem.getAttribute("HREF");
            // This is built without the request event and is used only to classify the link.
            Href hr = new Href (href);
/*******************************
/    Check to see the HREF trivial reference
/        If the href is empty, points inside its own document or to a script,
/        and the anchor has no NAME attribute, the anchor is removed
/*******************************/
            if ( ( href.length() > 0) && ( !hr.isScript() ) && ( !hr.isIntraPageLink() ) ){
           } else if (elem.getAttribute("NAME").length() > 0) {
            } else {
                // Removed anchors skip the intrinsic-event cleanup.
                invokeScripters = false;
                Node parentNode = node.getParentNode();
                // Without a parent, the anchor stays in place and is returned, but it still gets
                // no event cleanup.
                if (parentNode != null) {
                    /*************************************
                    /  The whole anchor is removed, including its content
                    **************************************/
                    parentNode.removeChild (node);
                    result = null;
                }
            }
            if (invokeScripters) {
                MutatorContext mContext = (MutatorContext)parent;
            /*******************************
            /Acquire link information
            /*******************************/
                LinkElement linkElem = new LinkElement (elem, mContext.getRequestEvent());
                linkElem.removeHtmlIntrinsicEventAttributes();
            }
       } catch ( DOMException ex ) {
          ras.msgLog().exception (4, this, "mutate", ex);  // log error
          ras.trcLog().exception (8, this, "mutate", ex);
          ras.trcLog().trace (8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
      }
      return result;
    }
}
