/*
 * A standalone demo shows an undecorated 300 by 300 window with a scrolling list of twenty sample
 * strings above a toolbar holding one remove button, laid out like the Remark popup.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FList;
import com.milatec.pf.framework.systemmanager.FToolBarPanel;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;

public class Test extends JFrame{
	public Test(){
		JPanel panel = new JPanel(new BorderLayout());
		FList remark_list = new FList();
		remark_list.setListData(new String[]{"11111","2222","11111","2222","11111","2222","11111","2222","11111","2222","11111","2222","11111","2222","11111","2222","11111","2222","11111","2222"});
		JScrollPane spanel = new JScrollPane(remark_list);
		FToolBarPanel toolbar = new FToolBarPanel();
		// No listener is attached, so the button only demonstrates the layout.
		FButton btn = new FButton("remove", "删除");
		toolbar.add(btn);
		getContentPane().setLayout(new BorderLayout());
		panel.add(spanel, BorderLayout.CENTER);
		panel.add(toolbar, BorderLayout.SOUTH);
		this.getContentPane().add(panel, java.awt.BorderLayout.CENTER);
		// setUndecorated has to run before setVisible, because a frame cannot change its
		// decoration once it is displayable.
		setUndecorated(true);
		getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		setSize(300,300);
		setVisible(true);
	}
	
	public static void main(String[] args){
		new Test();
	}

}
