/*
 * Forwards each action event from a popup menu item to ObPopMenu.actionPerformed.
 */
package com.milatec.budget.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 类描述：右击菜单事件监听处理类
 */
class OBActionAdapter implements ActionListener {
	ObPopMenu menu=null;
	public OBActionAdapter(ObPopMenu menu) {
		this.menu=menu;
    }
	public void actionPerformed(ActionEvent e) {
		menu.actionPerformed(e);
	}
}
