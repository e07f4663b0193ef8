/*
 * Offers a right-click popup for the attachment dialog with add and delete items. actionPerformed
 * compares each item's name, case ignored, and passes the InputOB to FNoOpreration's add or delete
 * action.
 */
package com.milatec.budget.util;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * 类描述：右击菜单类
 */
public class ObPopMenu extends JPopupMenu {
	
	private InputOperation op=new InputOperation();
	
	private InputOB obInput;
	
	private FNoOpreration fnop=new FNoOpreration();
	
    public ObPopMenu(InputOB obInput) {
    	this.obInput=obInput;
    	JMenuItem item=new JMenuItem("添加      ");
    	// The item name, not its padded label, decides the action.
    	item.setName("add");
        JMenuItem item1 = new JMenuItem("删除      ");
        item1.setName("delete");
        this.add(item);
        this.add(item1);
        item.addActionListener(new OBActionAdapter(this));
        item1.addActionListener(new OBActionAdapter(this));
    }

    public void actionPerformed(ActionEvent e) {
    	if(((JMenuItem)e.getSource()).getName().equalsIgnoreCase("add")){
    		fnop.addob(obInput);
    	}else if(((JMenuItem)e.getSource()).getName().equalsIgnoreCase("delete")){
    		fnop.deleteob(obInput);
    	}
    }
}
