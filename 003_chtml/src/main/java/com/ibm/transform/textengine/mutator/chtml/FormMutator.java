package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.ras.RASTraceLogger;
import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.transform.textengine.util.Href;
import com.ibm.wbi.RequestEvent;
import com.ibm.wbi.TransProxyRASDirector;
import com.ibm.wbi.protocol.http.DocumentInfo;
import com.ibm.wbi.protocol.http.HttpRequest;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * FORM Mutator provides transformation method for C-HTML transformation of
 * FORM elements in the source document.
 *
 * It takes care of
 * <ul>
 *   <li>correcting the ACTION attribute - an empty action is replaced by the
 *       URL of the request, and the action is rewritten as an Href</li>
 *   <li>removing non acceptable attributes</li>
 * </ul>
 *
 */
public class FormMutator extends CHtmlMutator {

    public static      final    String        COPYRIGHT    = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";

    private     static   final String              TEXT_ENGINE_PACKAGE     = "com.ibm.transform.textengine";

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
/Allowable attributes list
************************************/
    private static      Vector    keepAttr    = new Vector();

    static {
          // ACTION must stay in this list, because mutate reads it back after the other attributes
          // are stripped.
          keepAttr.addElement ("ACTION");
          keepAttr.addElement ("METHOD");
          keepAttr.addElement ("ENCTYPE");
    }

/***********************************
/Constructor: FORM is the catalyst element.
************************************/
  public FormMutator () {
    super.setCatalystString("FORM");
  }


    /**
     * <p>The FORM mutator keeps only the ACTION, METHOD and ENCTYPE attributes.</p>
     *
     * <p>If the ACTION is empty, the URL of the request is used instead. A non-empty ACTION
     * is rewritten through {@link Href}.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the FORM element to mutate
     * @return the mutated node
     */
    public Node mutate ( Object parent , Node node ){
        Node result = node;
        try {
/***********************************
/get the form tag
/convert the action and remove useless Attributes
************************************/
            Element elem = (Element) node;
    /*******************************
    /Remove attributes that are not accepted
    /*******************************/
            DOMUtilities.removeAttributesExcept(elem, keepAttr);
/***********************************
/Get the action from HTTP Request
    IF the action is empty make one from scratch.
***********************************/
        MutatorContext transformationContext = (MutatorContext)parent;
        RequestEvent requestEvent = transformationContext.getRequestEvent();
        // getAttribute returns an empty string, not null, when ACTION is absent, so a missing
        // ACTION and an empty one are handled alike.
        String act = elem.getAttribute("ACTION");
        // Whitespace-only actions also count as empty, e.g. ACTION="  " is replaced by the request
        // URL.
        if (act.trim().length() == 0){
            DocumentInfo dInfo = (DocumentInfo) requestEvent.getRequestInfo();
            // The request header is parsed again to recover the URL of the page being transformed.
            HttpRequest hReq = new HttpRequest (dInfo.getRequestHeader());
            act = hReq.getUrl();
        }
        // If the request URL is itself empty, ACTION is left as it is.
        if (act.length() > 0){
            // Href is given the request event so the action is rewritten in the context of this
            // request.
            Href href = new Href(act, requestEvent);
            elem.setAttribute("ACTION", href.getValue());
        }
        } catch ( DOMException ex ) {
            ras.msgLog().exception(4, this, "mutate" , ex);  // log error
            ras.trcLog().exception(8, this, "mutate" , ex);
            ras.trcLog().trace(8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
        } catch ( Exception e ){
            ras.msgLog().exception(4, this, "mutate" , e);  // log error
        }
        return result;
    }
}
