/*
 * Implements ActionListener by handing each received ActionEvent unchanged to btOK_actionPerformed
 * on the FileNoTreeAssistDialog passed at construction, so the handling logic stays in the dialog.
 */
package com.milatec.budget.assign.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class selectTreeFrm_btOK_actionAdapter implements ActionListener {
	  FileNoTreeAssistDialog adaptee;

	  selectTreeFrm_btOK_actionAdapter(FileNoTreeAssistDialog adaptee) {
	    this.adaptee = adaptee;
	  }

	  public void actionPerformed(ActionEvent e) {
	    adaptee.btOK_actionPerformed(e);
	  }
}
