/*
 * Handles an action on a card by opening a 400x400 tree selection dialog. It then merges the
 * fields derived from the chosen node into the card's data.
 */
package com.milatec.budget.util;

import com.milatec.budget.assign.ui.FileNoTreeAssistDialog;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.util.XMLData;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class tree_actionAdapter implements ActionListener{
	FCard adaptee;
    
	public tree_actionAdapter(FCard adaptee){
	this.adaptee = adaptee;
    }
    
	public void actionPerformed(ActionEvent e){
		
	try{
	FileNoTreeAssistDialog selectTree = new FileNoTreeAssistDialog(adaptee, "内容选择", "", false);
			
	//设置大小
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	selectTree.setSize(400, 400);
	Dimension frameSize = selectTree.getSize();
	// The clamped size is used only for the position: on a 1920x1080 screen the dialog is placed
	// at (760, 340).
	if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
	if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
	selectTree.setLocation((screenSize.width -frameSize.width)/2,(screenSize.height - frameSize.height)/2);
			
	selectTree.setVisible(true);
			
	XMLData fnodata = selectTree.getSelectedData();
	FNoOpreration fnop = new FNoOpreration();
	XMLData billdata = adaptee.getData();
	// putAll lets the derived fields overwrite same-named keys in the card's data before the data
	// is set back.
	billdata.putAll(fnop.billfdata(fnodata)); 
	adaptee.setData(billdata); 
			
	}catch(Exception e1){
	e1.printStackTrace();
	}
    
    
    }
}
