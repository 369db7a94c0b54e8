package com.ibm.transform.textengine.mutator.chtml;

import org.w3c.dom.Node;

/**
 * This class represents the state of an in progress table insertion.
 */
class TableInsertState
{
  /**
   * Starts with no parent; getParent returns null until setParent is called.
   */
  public TableInsertState()
  {
    m_Parent = null;
  } // TableInsertState  
  

  //
  // Getters/setters:
  // 
  public Node getParent()
  {
    return m_Parent;
  } // getParent
  
  /**
   * No check is made here, so passing null clears the state.
   */
  public void setParent( Node parent )
  {
    m_Parent = parent;
  } // setParent
  
  
  
  //========================================= PRIVATE =========================================
  
  // The parent node of the new children:
  //
  private Node m_Parent;

} // TableInsertState
