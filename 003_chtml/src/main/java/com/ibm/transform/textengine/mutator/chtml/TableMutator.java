package com.ibm.transform.textengine.mutator.chtml;

import com.ibm.ras.RASTraceLogger;
import com.ibm.transform.textengine.mutator.DOMUtilities;
import com.ibm.transform.textengine.mutator.MutatorContext;
import com.ibm.transform.textengine.util.TableElement;
import com.ibm.wbi.TransProxyRASDirector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The TableMutator class is a DOMMutator which transforms the children
 * of an HTML TABLE catalyst into a transformation results DOM tree which
 * can be used as content on a small-screen browser.
 *<P>
 * For example, consider the following HTML:
 *<pre><code>
 *  &lt;TABLE CELLPADDING=10 CELLSPACING=10 BORDER=2&gt;
 *  &lt;CAPTION ALIGN=top&gt;PRICE LIST&lt;/CAPTION&gt;
 *  &lt;TR ALIGN=LEFT VALIGN=TOP&gt;
 *   &lt;TD&gt;prod. code&lt;/TD&gt; &lt;TD&gt;prod. name&lt;/TD&gt; &lt;TD&gt;price&lt;/TD&gt; &lt;TD&gt;count&lt;/TD&gt; &lt;TD&gt;order&lt;/TD&gt;
 *
 *  &lt;TR ALIGN=RIGHT VALIGN=TOP&gt;
 *   &lt;TD&gt;c100&lt;/TD&gt;       &lt;TD&gt;toluene&lt;/TD&gt;  &lt;TD&gt;100&lt;/TD&gt;     &lt;TD&gt;1.5&lt;/TD&gt;     &lt;TD&gt;a&lt;/TD&gt;
 *
 *  &lt;TR ALIGN=RIGHT VALIGN=TOP&gt;
 *   &lt;TD&gt;c101&lt;/TD&gt;       &lt;TD&gt;xylene&lt;/TD&gt;   &lt;TD&gt;102&lt;/TD&gt;     &lt;TD&gt;0.5&lt;/TD&gt;     &lt;TD&gt;b&lt;/TD&gt;
 *
 *  &lt;TR ALIGN=RIGHT VALIGN=TOP&gt;
 *   &lt;TD&gt;c102&lt;/TD&gt;       &lt;TD&gt;benzene&lt;/TD&gt;  &lt;TD&gt;50&lt;/TD&gt;      &lt;TD&gt;5.3&lt;/TD&gt;     &lt;TD&gt;c&lt;/TD&gt;
 *  &lt;/TABLE&gt;
 *</code></pre>
 * 
 * If the table does not ask for its first row to be propagated, the
 * result will look something like this (without borders or alignment):
 *<pre><code>
 *     PRICE LIST
 *     prod. code prod.name price count order
 *     c100 toluene 100 1.5 a
 *     c101 xylene 102 0.5 b
 *     c102 benzene 50 5.3 c
 *</code></pre>
 * If shouldPropagateFirstRow() is true for the request, the data of the
 * first row is propagated to the following rows instead (see TableElement).
 *<P>
 * Table column count is ignored, i.e. &lt;colspan&gt; and &lt;rowspan&gt; are ignored
 */
public class TableMutator extends CHtmlMutator {

    public static final String COPYRIGHT = " (C) Copyright Example Ltd. 1999, 2000. All Rights Reserved. ";
    
    private static TransProxyRASDirector ras = TransProxyRASDirector.instance();
    private static RASTraceLogger tracer = ras.getTraceLogger();
 
    /**
    * Constructor method. Creates a TableMutator with a Catalyst string of "TABLE".
    *
    */
      public TableMutator()
      {
         super.setCatalystString("TABLE");
      }

    /**
     * Determine whether debugging is on, by testing the trace flag.
     * <p>
     * Use this method to avoid building the string to be traced unless
     * it is certain that it will be printed.
     *
     */
    boolean isTracing()
    {
	// A null tracer means tracing is off. Callers test this before building costly dumpSubtree
	// strings.
	if (tracer == null)
	    return false;
	return tracer.isLogging();
    }

    /**
     * Determine whether debugging is on, by testing the trace flag.
     * <p>
     * Use this method to avoid building the string to be traced unless
     * it is certain that it will be printed.
     *
     * @param debugFlags
     */
    boolean isTracing(long debugFlags)
    {
	if (tracer == null)
	    return false;
	return tracer.isLoggable(debugFlags);
    }
    
    /**
     * Flattens element's subtree in place. Each TR's content is lifted out and followed by a BR,
     * and each TD's content is lifted with a space before a following TD. A TABLE, TR or TD passed
     * as element is itself replaced by its children. Returns the node the caller's walk resumes
     * at: the first node of the flattened content, or the next sibling when nothing was there. For
     * an empty top-level table that sibling is the BR that mutate put after it.
     */
    private Node moveUpTableNodes(Node element)
    {
        Document doc = element.getOwnerDocument();
        
        Node nextSib = element.getFirstChild();
        Node child;

	Node last = element;

        while (nextSib != null) {
            child = nextSib;
    		nextSib = child.getNextSibling();
 
            String name = child.getNodeName();
            if (name.equalsIgnoreCase("TR")) {
                if(isTracing(4096L)) {
		    ras.trcLog().trace(4096L,
				       this, "moveUpTableNodes",
				       "Moving up from table row " + DOMUtilities.dumpSubtree(child));
                }
                // The BR goes in right after the row before its cells are lifted into the row's
                // place, so it ends up after the row's content.
                element.insertBefore(doc.createElement("BR"), child.getNextSibling());
                // When moveChildrenInPlaceOf returns a node, the walk resumes there, so the lifted
                // content is itself scanned.
                Node next2 = moveChildrenInPlaceOf (child);

		if (next2 != null) {
		    // Insert a BR before the data if there is
		    // something else besides this row (i.e. don't put
		    // an extraneous BR at the beginng of the table.
		    Node prev = next2.getPreviousSibling();
		    if (prev != null && !prev.getNodeName().equals("BR"))
			element.insertBefore(doc.createElement("BR"), next2);
		    nextSib = next2;
		}
            } else if (name.equalsIgnoreCase("TD")) {
                if(isTracing(4096L)) {
		    ras.trcLog().trace(4096L,
		    		       this, "moveUpTableNodes",
				       "Moving up from table data " + DOMUtilities.dumpSubtree(child));
                }
                Node next2 = moveChildrenInPlaceOf (child);

		if (next2 != null) {
		    // Insert a space before the data if there is
		    // something else besides this cell.
		    if (nextSib != null && nextSib.getNodeName().equalsIgnoreCase("TD"))
			element.insertBefore(doc.createTextNode(" "), nextSib);
		    nextSib = next2;
		}
            } else {
                // Other elements, including nested TABLEs, are flattened recursively, and the
                // returned node is where this walk continues.
                nextSib = moveUpTableNodes(child);
            }
        }
        
        if (element.getNodeName().equalsIgnoreCase("TABLE") ||
			element.getNodeName().equalsIgnoreCase("TR") ||
			element.getNodeName().equalsIgnoreCase("TD")) {
	    // This is read after the loop, so it is the first node of the already flattened content.
	    Node first = element.getFirstChild();
            if (first != null)
		last = first;
	    else
		last = element.getNextSibling();
            moveChildrenInPlaceOf (element);
	}
	else
	    last = element.getNextSibling();

	return last;
    }

    /**
    * this is the transformation logic, whereby the mutated table and it's children are moved into a pro-html rendering. 
    *
    * @param Object mutatorcontext The mutator context of this request is sent by the framework, so that method can
    *                            pull web document information out.
    * @param Node html_in The Node holding the document being transformed fpr the device
    *
    * @return the Node for the mutated document.
    */
    public Node mutate(Object mutatorcontext, Node html_in)
    {
         // catalystNode's parent becomes insurtion point.
         Node html_out = html_in;
         
         if(isTracing(4096L)) {
	     ras.trcLog().trace(4096L,
			        this, "mutate",
				"Original table is " + DOMUtilities.dumpSubtree(html_in));
         }
         
         // html_in must have a parent. A null parent fails outside the DOMException handler.
         Node parentNode = html_in.getParentNode();
         MutatorContext cx = (MutatorContext) mutatorcontext;
         TableElement tbl = new TableElement((Element) html_in);
         
         boolean shouldPropagate = tbl.shouldPropagateFirstRow(cx.getRequestEvent());
         
         // The BR after the table puts following content on a new line. It is added before the
         // try, so it stays even if a DOM error cuts the work short. Bottom captions later land
         // between the table and this BR.
         parentNode.insertBefore (html_in.getOwnerDocument().createElement("BR"), html_in.getNextSibling());
         
         try {
	     Node child;
	     int colcount = 0;

	     // A top-aligned caption's content is moved before the table and its first node is
	     // returned at once. In that case the rest of the table is left untouched in this call.
	     Node caption = null;
            
	     // Look for caption nodes -- move them into the proper
	     // place and return the right "out" catalyst node
	     // for this table. This also handles the
	     // alignment issue.
	     
	     if ((caption = replaceCaptionNodes(html_in, html_in)) != null)
		 return caption;

	     // Make sure all header (TH) cells are TD's
	     // to simplify the processing.

	     TableInsertState state = new TableInsertState();

	     // replaceTHNodes returns the sibling that followed the node before any swap, so the walk
	     // survives the replacement.
	     for (child = html_in.getFirstChild(); child != null;
			 child = replaceTHNodes(child, state))
	     	 ;
	     	 
	     child = html_in.getFirstChild();
	     // Move everything up by one element. Basically, we
	     // pretend the table tag doesn't exist.
	     
	     TableState state1 = new TableState();
	     
	     // processChild returns the next node to visit, which after a lift is the first lifted
	     // child.
	     while (child != null) {
	         child = processChild (child, state1);
	         }

             if(isTracing(4096L)) {
         		ras.trcLog().trace(4096L,
		     			this, "mutate",
		     				"Column count is " + colcount);
             }
             
             // Render either by propagating the first row's data
             // or by flattening the table.
             
	     if (shouldPropagate)
	         html_out = tbl.propagateFirstTableRowData();
	     else
	     	 html_out = moveUpTableNodes(html_in);

         }catch (DOMException dome) {
	         // On a DOM error the partly changed tree is left as it is and html_in itself is
	         // returned.
	         ras.msgLog().exception(4L, this, "mutate", dome);
	         ras.trcLog().trace(8L,
	      					  this, "mutate",
	      					  "DOM error processing: " + html_in);
         }
         

         if(isTracing(4096L)) {
	     ras.trcLog().trace(4096L,
	    		        this, "mutate",
	    			"Result after mutation of table is " + DOMUtilities.dumpSubtree(html_out));
         }
         return (html_out);
    }

        /*
         * Process a single element of a table. General strategy is that
         * the children are moved "up". TR's turn into BR's, TH's and TD's
         * turn into spaces between cells. Only TD's are handled.
         */
        
        public Node processChild(Node child, TableState state)
	{
            // Visits one node with a TableState copied from its parent, so flags set here reach
            // only its descendants. The outermost TR and TD on a path stay, stripped of
            // attributes. TABLE, TBODY and any TR or TD already inside a row or cell are replaced
            // by their children. Returns the node to visit next.
            Document doc = child.getOwnerDocument();
	    // This is the default result, captured before anything moves.
	    Node nextSib = child.getNextSibling();
            boolean do_children = true;

	    try {
		TableState newstate = new TableState(state);
            	// Captured before the lift, since the walk resumes here once the children sit in
            	// this node's place.
            	Node chdchild = child.getFirstChild();

		if (child.getNodeName().equalsIgnoreCase("TABLE")) {
		    moveChildrenInPlaceOf(child);
		    
		    if (chdchild != null)
		    	nextSib = chdchild;

		    do_children = false;
		}

		else if (child.getNodeName().equalsIgnoreCase("TBODY")) {
		    moveChildrenInPlaceOf(child);
		    
		    if (chdchild != null) {
			nextSib = chdchild;
                	if(isTracing(4096L)) {
		    		ras.trcLog().trace(4096L,
		    			this, "processChild",
				       "Moved up table body " + DOMUtilities.dumpSubtree(chdchild));
                	}
		    }

		    do_children = false;
		}

		else if (child.getNodeName().equalsIgnoreCase("TR")) {
		    // A TR nested inside another row gets a BR after it and is flattened.
		    if (newstate.inRow() == true) {
			Node ch = doc.createElement("BR");
			
			child.getParentNode().insertBefore(ch, child.getNextSibling());
		    	moveChildrenInPlaceOf(child);
		    	
		   
		    	if (chdchild != null) {
		    		nextSib = chdchild;
                	if(isTracing(4096L)) {
		    			ras.trcLog().trace(4096L,
					    this, "processChild",
					   "Moved up table row " + DOMUtilities.dumpSubtree(chdchild));
		    		}
 
		    	}

		    	do_children = false;
		    } else {
		    	// The first TR on this path is kept, and inRow makes deeper TRs flatten.
		    	removeAttributes ((Element) child);
		    	newstate.setInRow(true);
		    }
		}

		else if (child.getNodeName().equalsIgnoreCase("TD")) {
		    if (newstate.inData() == true) {
			moveChildrenInPlaceOf(child);

			// In case TR's don't exist, make
			// sure table cells are always followed
			// by whitespace.
		    	if (chdchild != null) {
			    // nextSib is still this cell's original following sibling here.
			    if (nextSib != null && nextSib.getNodeName().equalsIgnoreCase("TD")) {
			    	Text t = doc.createTextNode(" ");
			    	nextSib.getParentNode().insertBefore(t, nextSib);
			    }
			    nextSib = chdchild;
                	if(isTracing(4096L)) {
		    			ras.trcLog().trace(4096L,
			    		this, "processChild",
			    		"Moved up table data " + DOMUtilities.dumpSubtree(chdchild));
				}
			}
			
			do_children = false;
		    } else {
			removeAttributes ((Element )child);
			newstate.setInData(true);
		    }
		}
		
		// Children of kept nodes see newstate, which the caller's state never sees.
		if (do_children == true) {
		    Node chld = child.getFirstChild();
		    while (chld != null) {
			chld = processChild (chld, newstate);
		    }
		}
	    }
            catch (DOMException dome) {
				// A DOM error leaves the tree as it stands, and the walk goes on at the sibling
				// captured on entry.
				ras.msgLog().exception(4L, this, "mutate", dome);
				ras.trcLog().trace(8L,
    					this, "mutate",
    					"DOM error processing: " + child);
	    }

	    return nextSib;
        }
        
	/*
	*
	* Remove/move "CAPTION" children from the current (sub)tree and
	* prepend/append the contents of the children to the container node.
	*
	*
	*/
        public Node replaceCaptionNodes(Node root, Node current_table)
	{
		// Moves each CAPTION's children out of root's subtree and then removes the CAPTION. With
		// ALIGN=top they go before root, otherwise after current_table. Nested TABLEs are treated
		// as their own table. THEAD and TFOOT are moved into the next TBODY. Returns the first
		// node moved above the table, counting only captions that are direct children of root.
		Node nextSib;
		boolean do_children;
		Node changed = null;
		Node parent = current_table.getParentNode();

		for (Node child = root.getFirstChild(); child != null; child = nextSib)
		{
			nextSib = child.getNextSibling();
			do_children = true;

			String name = child.getNodeName();
			if (name.equalsIgnoreCase("CAPTION"))
			{
				// Only ALIGN=top, in any letter case, places the caption above.
				String alignment = ((Element) child).getAttribute("ALIGN");
				boolean say_after = true;
				if (alignment != null && alignment.equalsIgnoreCase("top"))
					say_after = false;
                if(isTracing(4096L)) {
		    		if (say_after == false)
		    	    {
		    			ras.trcLog().trace(4096L,
		    							   this, "replaceCaptionNodes",
		    							   "Moving contents of following CAPTION before TABLE: " +
		    							   DOMUtilities.dumpSubtree(child));
		    	    }
                    else
                            ras.trcLog().trace(4096L,
			    	    			   this, "replaceCaptionNodes",
		    					"Moving contents of following CAPTION after TABLE: " +
		    					DOMUtilities.dumpSubtree(child));
		        }

				Node nextNode, following = current_table.getNextSibling();
				for (Node ch = child.getFirstChild(); ch != null; ch = nextNode)
				{
					nextNode = ch.getNextSibling();
					child.removeChild(ch);
					if (say_after)
					{
						// Each node goes after the table and the nodes moved before it, ahead of
						// what followed the table, so the caption's children keep their order.
						parent.insertBefore(ch, following);
					}
					else
					{
						if (changed == null)
							changed = ch;
						// Inserting each node before root keeps the caption's children in their
						// order.
						parent.insertBefore(ch, root);
					}
				}

				root.removeChild(child);
				do_children = false;
			}
			else if (name.equalsIgnoreCase("TABLE"))
			{
				// A nested table moves captions around itself, and its result is not passed up.
				replaceCaptionNodes(child, child);

				do_children = false;
			}
			else if (name.equalsIgnoreCase("THEAD") || name.equalsIgnoreCase("TFOOT"))
			{
				/*
				 * If there is a "following" TBODY, then
				 * for the table, go there.
				 */
				Node t, sibling = child.getNextSibling();
				Node body = null;
				
				// Only a later TBODY sibling counts. The continue ends the loop once one is found.
				while (body == null && sibling != null)
				{
					if (sibling.getNodeName().equalsIgnoreCase("TBODY"))
					{
						body = sibling;
						continue;
					}

					sibling = sibling.getNextSibling();
				}

				// Without a following TBODY, the THEAD or TFOOT stays where it is.
				if (body != null)
				{
					root.removeChild(child);
					t = null;
					// THEAD goes in front of the body's first child. TFOOT, with t null, is
					// appended at the end.
					if (name.equalsIgnoreCase("THEAD"))
					{
						t = body.getFirstChild();
						sibling = child.getFirstChild();
						// Leading TH cells sitting directly in THEAD are gathered into a new TR so
						// they form one row.
						if (sibling != null && sibling.getNodeName().equalsIgnoreCase("TH"))
						{
							Node row = current_table.getOwnerDocument().createElement("TR");
							child.insertBefore(row, sibling);
							for (;sibling != null && sibling.getNodeName().equalsIgnoreCase("TH"); )
							{
								Node next = sibling.getNextSibling();
								child.removeChild(sibling);
								row.appendChild(sibling);
								sibling = next;
							}
						}
					}

					body.insertBefore(child, t);
					// The wrapper is then replaced by its rows inside the body.
					moveChildrenInPlaceOf(child);
				}

				do_children = false;
			}

			if (do_children == true)
			{
				replaceCaptionNodes(child, current_table);
			}
		}

		return changed;
	}

         // Change all cell header elements ("TH") to regular table cells ("TD").
         // The result is a table that only has TD elements in it -- this
         // greatly simplifies our processing.
	public Node replaceTHNodes(Node chd, TableInsertState state)
	{
        // Swaps a TH for a TD holding its children, then recurses into the node or its
        // replacement. Returns the sibling that followed chd on entry, so callers keep walking
        // after a swap.
        Document doc = null;
         Node next = chd.getNextSibling();
            
         try {
            if (chd.getNodeName().equalsIgnoreCase("TH")) {
                Node parent;

                doc = chd.getOwnerDocument();
                Node ch = doc.createElement("TD");

                parent = chd.getParentNode();
                moveChildren(chd, ch);
                // With no TR recorded at this level, the new TD is wrapped in a fresh TR, which is
                // then recorded in state.
                if (state.getParent() == null) { // this table
						 			                // does not have a TR        
                    Node row = doc.createElement("TR");
                    
                    if(isTracing(4096L)) {
		    			ras.trcLog().trace(4096L,
					    this, "replaceTHNodes",
			    					   "Inserting TR in place of TH in " + DOMUtilities.dumpSubtree(parent));
                    }
                    parent.insertBefore(row, chd);
                    state.setParent(row);
                    row.appendChild(ch);
                } else if (state.getParent() != parent) // later cells join the new TR
                    state.getParent().appendChild(ch);
                else
                    parent.insertBefore(ch, chd);
                
                parent.removeChild(chd); // Remove the original element
                chd = ch;                   // The new TD becomes the
                                            // current item.
                if(isTracing(4096L)) {
	    				ras.trcLog().trace(4096L,
			    	   this, "replaceTHNodes", "mutate",
				    	   "Inserting TD in place of TH in" + DOMUtilities.dumpSubtree(parent));
                }
            }
		
	    Node child = chd.getFirstChild();
	    // Each level gets a fresh state. Only a TR sets the parent, so TH cells directly in a TR
	    // are not wrapped again.
	    TableInsertState newstate = new TableInsertState();

	    if (chd.getNodeName().equalsIgnoreCase("TR")) {
		 newstate.setParent(chd);
	    }

	    while (child != null) {
		child = replaceTHNodes(child, newstate);
	    }
         }
         
         catch (DOMException dome) {
	         ras.msgLog().exception(4L, this, "mutate", dome);
	         ras.trcLog().trace(8L,
	      					  this, "mutate",
	      					  "DOM error processing: " + chd);
         }
            
         return next;
	}
}
