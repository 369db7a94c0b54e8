/*
 * Tracks whether the table walk is inside a row and inside a cell; processChild copies it for each
 * node, so flags set on one element reach only its descendants, never its siblings.
 */
package com.ibm.transform.textengine.mutator.chtml;

class TableState {

	// Whether we are in a TD or TR.

	private boolean m_inData, m_inRow;

	public TableState() {
		m_inData = false;
		m_inRow = false;
	}

	/**
	 * Copies both flags so a nested level can change its own copy without altering the caller's
	 * state.
	 */
	public TableState(TableState state) {
		this.m_inData = state.m_inData;
		this.m_inRow = state.m_inRow;
	}

	public boolean inData() {
		return m_inData;
	}

	public boolean inRow() {
		return m_inRow;
	}

	public void setInData(boolean what) {
		this.m_inData = what;
	}

	public void setInRow(boolean what) {
		this.m_inRow = what;
	}

	public String toString()
	{
		return "TableState: inRow = " + m_inRow +
				", inData = " + m_inData;
	}
}
