/* Stand-in for the host platform (com.milatec.pf): shows each PfTreeNode as a check box marked by its selection mark. */
package com.milatec.pf.control;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class CheckBoxTreeCellRenderer implements TreeCellRenderer {
    private JCheckBox box = new JCheckBox();

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        Object node = ((DefaultMutableTreeNode) value).getUserObject();
        box.setText(String.valueOf(node));
        box.setSelected(node instanceof PfTreeNode && ((PfTreeNode) node).getIsSelect());
        box.setOpaque(selected);
        box.setBackground(UIManager.getColor("Tree.selectionBackground"));
        return box;
    }
}
