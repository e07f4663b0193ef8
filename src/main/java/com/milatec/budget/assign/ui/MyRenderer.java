/*
 * A tree cell renderer that lets the default rendering run first and then swaps the icon. A
 * selected leaf or a selected inner node gets its own icon when one is set, and otherwise the
 * model's root gets rootIcon.
 */
package com.milatec.budget.assign.ui;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 树的显示：选中的叶子节点和父节点、根节点用各自的图标
 */
public class MyRenderer extends DefaultTreeCellRenderer {
	private Icon childHitIcon;
	private Icon paranHitIcon;
	private Icon rootIcon;

	public void setChildHitIcon(Icon icon) {
		childHitIcon = icon;
	}

	public void setParanHitIcon(Icon icon) {
		paranHitIcon = icon;
	}

	public void setRootIcon(Icon icon) {
		rootIcon = icon;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// An icon that was never set leaves whatever icon the default renderer chose.
		Icon hit = leaf ? childHitIcon : paranHitIcon;
		if (sel && hit != null)
			setIcon(hit);
		else if (rootIcon != null && value == tree.getModel().getRoot())
			setIcon(rootIcon);
		return this;
	}
}
