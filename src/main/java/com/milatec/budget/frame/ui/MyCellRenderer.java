/*
 * Renders each list entry with the default text and selection colours and the look-and-feel's
 * generic file icon, the same icon for every entry.
 */
package com.milatec.budget.frame.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * 原件列表的显示：文件图标和文件名
 */
public class MyCellRenderer extends DefaultListCellRenderer {

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The super call sets the text and colours and clears the icon for non-Icon values, so the
		// icon must be set after it.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setIcon(UIManager.getIcon("FileView.fileIcon"));
		return this;
	}
}
