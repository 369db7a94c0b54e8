package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.wbi.TransProxyRASDirector;

import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * FONT element transformation method for C-HTML transformations.
 * Below iMode level 2.0, all font tags are removed and replaced by their content.
 * From level 2.0 on, a font tag is kept only if it has a COLOR attribute,
 * and all its other attributes are removed.
 *
 */

public class FontMutator extends CHtmlMutator {

    public static       final     String        COPYRIGHT   = " (C) Copyright Sample Vendor 1999, 2000. All Rights Reserved. ";
/***********************************
/Allowable attributes list
************************************/
    private static      Vector    keepAttr    = new Vector();
/***********************************
/Static
************************************/
// trace tool
    private     static    TransProxyRASDirector ras = TransProxyRASDirector.instance();

    static {
          keepAttr.addElement ("COLOR");
    }

/***********************************
/Constructor: FONT is the catalyst element.
************************************/
  public FontMutator () {
    super.setCatalystString("FONT");
  }


    /**
     * <p>Below iMode level 2.0 the font element is replaced by its children. Otherwise the element is kept
     * with only its COLOR attribute if it has one, and replaced by its children if it has none.</p>
     *
     * @param parent         the mutator context of the transformation
     * @param node           the FONT element to mutate
     * @return the node at which processing continues
     */
    public Node mutate ( Object parent , Node node ){
        Node result = node;
        try {
            MutatorContext transformationContext = (MutatorContext)parent;
            Element  elem = (Element) node;
            // Any level below 2, including a negative one, unwraps the tag and keeps its children.
            if (super.getImodeLevel(transformationContext) < 2){
                // Processing continues from the node moveChildrenInPlaceOf returns rather than
                // from the FONT.
                result = super.moveChildrenInPlaceOf(node);
            } else {
/*******************************
/Removing all attributes that are not "COLOR"
/*******************************/
                if (elem.getAttributeNode("COLOR") != null)
                    DOMUtilities.removeAttributesExcept (elem, keepAttr);
                else {
                    // At level 2 or above, a FONT without COLOR has nothing worth keeping, so it
                    // is unwrapped like below level 2.
                    result = super.moveChildrenInPlaceOf(node);
                }
             }
        } catch ( DOMException ex ) {
            ras.msgLog().exception(4, this, "mutate" , ex);  // log error
            ras.trcLog().exception(8, this, "mutate" , ex);
            ras.trcLog().trace(8, this, "mutate", "DOM error processing: " + DOMUtilities.dumpNode(node));
        }
        return result;
    }
}
