package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.ras.RASTraceLogger;
import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * FRAMESET mutator - Frameset element transformation for C-HTML transformations
 * based upon the following specification:
 *
 * <i>     <FRAMESET[A-Za-z]*>                               =</i>  replaced with  <i>   <BODY>  </i>
 * <i>     </FRAMESET[A-Za-z]*>                              =</i>  replaced with  <i>   </BODY>  </i>
 *
 * If the frameset element has a BODY ancestor, then its contained elements are moved in its place.
 * Otherwise, we create a BODY element in its place, and move its contained elements to the BODY element so created.
 *
 */
public class FrameSetMutator extends CHtmlMutator {

    public static        final            String              COPYRIGHT   = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";

/***********************************
/Static
************************************/
    private     static    TransProxyRASDirector    ras                     = TransProxyRASDirector.instance();
    private     static    RASTraceLogger           tracer                  = ras.getTraceLogger();
/***********************************
/methods
/   isTracing
/   isTracing(long level)
************************************/
    private boolean isTracing() {
        if ( tracer == null ) return(false);
         return tracer.isLogging();
    }
    private boolean isTracing(long level) {
        if ( tracer == null ) return(false);
         return tracer.isLoggable(level);
    }
/***********************************
/Constructor: FRAMESET is the catalyst element.
************************************/
  public FrameSetMutator () {
    super.setCatalystString("FRAMESET");
  }


    /**
     * <p>If the FRAMESET element has a BODY ancestor, its children are moved in its place. If not, we create
     * a BODY element in its place and move all children to it.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the FRAMESET element to mutate
     * @return the node at which processing continues
     */
    public Node mutate ( Object parent , Node node ){
        // On a DOM error the FRAMESET is returned as it stands, possibly with its children already
        // moved.
        Node result = node;
        try {
            Node parentNode = node.getParentNode();
     /*******************************
    *If the FRAMESET has no ancestor BODY element, we replace it with BODY and move its
    * children to the BODY element. Otherwise, we just move its children under its parent.
    *******************************/
            if ( !DOMUtilities.hasAncestorOfType(node, "BODY") ){
            Element htmlBodyElement= node.getOwnerDocument().createElement( "BODY");
/*******************************
/Move all the children to the body
/Replace the current node with the body
/*******************************/
            moveChildren (node, htmlBodyElement);
            parentNode.replaceChild (htmlBodyElement, node);
            // Returning the BODY lets processing continue from the element that now holds the
            // former children.
            result = htmlBodyElement;
        } else {
/*******************************
/The FRAMESET is inside the body - We replace it by its own children
/*******************************/
           result = super.moveChildrenInPlaceOf(node);
        }
        } catch ( DOMException ex ) {
            ras.msgLog().exception (4, this, "mutate"  , ex);  // log error
            ras.trcLog().exception (8, this, "mutate"  , ex);
            ras.trcLog().trace (8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
        }
        return result;
    }
}
