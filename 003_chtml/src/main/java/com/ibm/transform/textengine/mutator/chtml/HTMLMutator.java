package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.RequestEvent;
import com.ibm.wbi.TransProxyRASDirector;
import com.ibm.wbi.protocol.http.DocumentInfo;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The HTML element mutator with respect to the C-HTML transformation rules.
 * The major role of the HTML mutator comes from the C-HTML 1.0 recommendation
 * that requires a version attribute.
 *
 */
public class HTMLMutator extends CHtmlMutator{
    public static        final            String              COPYRIGHT   = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
/***********************************
/Static variables
/   COMPACT_HTML_VERSION
/   IMODE_LEVEL_KEY
************************************/
    public      static  final    String              COMPACT_HTML_VERSION = "C-HTML 1.0";
    /**
     * This is the key under which the client's iMode level is stored among the request's extra
     * rule keys.
     */
    private     static  final    String              IMODE_LEVEL_KEY     = "$imodeLevel";


/***********************************
/Static - trace tool
************************************/
    private     static    TransProxyRASDirector    ras         = TransProxyRASDirector.instance();

/***********************************
/Constructor: HTML is the catalyst element.
************************************/
    public HTMLMutator () {
        super.setCatalystString("HTML");
    }


    /**
     * <p>Removes all attributes of the HTML element, sets its VERSION attribute and records
     * the iMode level as an extra rule key of the request.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the HTML element to mutate
     * @return the mutated node
     */
    public Node mutate (Object parent, Node node){
        Node result = node;
        try {
            Element elem = (Element) node;
    /*******************************
    /Remove attributes and set version
    /*******************************/
            DOMUtilities.removeAttributes (elem);
            // Every HTML element ends up with exactly one attribute, VERSION="C-HTML 1.0".
            elem.setAttribute ("VERSION", COMPACT_HTML_VERSION);
    /*******************************
    /Record the iMode level of the client, if known.
    /*******************************/
            MutatorContext transformationContext = (MutatorContext)parent;
            double imodeLevel = super.getImodeLevel(transformationContext);

            // A negative level is not recorded, and no rule key is set.
            if ( imodeLevel >= 0 ) {
              RequestEvent requestEvent = transformationContext.getRequestEvent();
              DocumentInfo di = (DocumentInfo) requestEvent.getRequestInfo();
              // The level is stored as text, e.g. level 2 is recorded as "2.0".
              di.setExtraRuleKey (IMODE_LEVEL_KEY, Double.toString (imodeLevel));
            }
        } catch ( DOMException ex ) {
            ras.msgLog().exception(4, this, "mutate" , ex);  // log error
            ras.trcLog().exception(8, this, "mutate" , ex);
            ras.trcLog().trace(8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
        }
        return result;
    }
}
