package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.TextEngineCommon;
import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * FRAME element transformation method for C-HTML transformations.
 * Frame element is not acceptable under C-HTML, so we convert a FRAME to a link
 * to its source, preceded by a BR. The link text is the alternate link text
 * followed by the number of the frame in the document.
 *
 */
public class FrameMutator extends CHtmlMutator {
    public static       final    String        COPYRIGHT   = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
/***********************************
/Mutator key
/   context property holding the number of frames converted so far
************************************/
        private  final String FRAME_COUNT_MUTATOR_KEY   = "FRAME_COUNT";

/***********************************
/Static
************************************/
    private     static    TransProxyRASDirector    ras         = TransProxyRASDirector.instance();

/***********************************
/Constructor: FRAME is the catalyst element.
************************************/
  public FrameMutator () {
    super.setCatalystString("FRAME");
  }


    /**
     * <p>The C-HTML specification does not allow for the use of FRAME, so the frame is replaced
     * by a link to the frame's SRC URL.</p>
     *
     * <p>We insert a BR element and then the link, whose text is the alternate link text followed by _n_,
     * where _n_ is the number of FRAME mutations so far.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the FRAME element to mutate
     * @return the inserted BR element
     */
    public Node mutate ( Object parent , Node node ){
        Node result = node;
        try {
            Node parentNode = node.getParentNode();
            Document doc = node.getOwnerDocument();
            Element htmlFrameTag = (Element) node;
            Element htmlLinkTag = doc.createElement ("A");
            // If SRC is absent, getAttribute yields an empty string, so the link gets an empty
            // HREF.
            htmlLinkTag.setAttribute("HREF", htmlFrameTag.getAttribute ("SRC"));

            MutatorContext mutatorContext = (MutatorContext)parent;
            String alternative = TextEngineCommon.getInstance().getAlternateTextForLink(mutatorContext.getRequestEvent());
            // The first frame gets 1 and each later one the stored count plus one, e.g. a stored 2
            // gives link text "<alternate text> 3".
            int frameCount = 1;
            Object propObject = mutatorContext.getProperty (FRAME_COUNT_MUTATOR_KEY);
            // A missing or non-Integer property restarts the count at 1.
            if ( propObject != null && propObject instanceof Integer ){
                frameCount = ((Integer)propObject).intValue() + 1;
            }
            alternative = alternative + " " + frameCount;
            mutatorContext.setProperty (FRAME_COUNT_MUTATOR_KEY, new Integer(frameCount));
            Text txt = doc.createTextNode (alternative);

            htmlLinkTag.appendChild (txt);
            // The link must already be a child of the parent before the BR goes in, since
            // insertBefore uses it as the reference node.
            parentNode.replaceChild (htmlLinkTag, node);
/*******************************
/break
/*******************************/
            htmlFrameTag = doc.createElement("BR");
            parentNode.insertBefore (htmlFrameTag, htmlLinkTag);
            // Processing continues at the BR, which now precedes the link.
            result = htmlFrameTag;
        }
        catch ( DOMException ex ) {
            ras.msgLog().exception (4, this, "mutate", ex);
            ras.trcLog().exception (8, this, "mutate", ex);
            ras.trcLog().trace (8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
        }
        return result;
    }
}
