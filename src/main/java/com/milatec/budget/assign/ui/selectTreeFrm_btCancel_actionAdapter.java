/*
 * Implements ActionListener by passing each received ActionEvent unchanged to
 * btCancel_actionPerformed on the FileNoTreeAssistDialog given to its constructor.
 */
package com.milatec.budget.assign.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class selectTreeFrm_btCancel_actionAdapter implements ActionListener {
	  /**
	   * Set once by the constructor; if it is null, actionPerformed throws NullPointerException.
	   */
	  FileNoTreeAssistDialog adaptee;

	  selectTreeFrm_btCancel_actionAdapter(FileNoTreeAssistDialog adaptee) {
	    this.adaptee = adaptee;
	  }

	  public void actionPerformed(ActionEvent e) {
	    adaptee.btCancel_actionPerformed(e);
	  }
}
