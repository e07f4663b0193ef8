/*
 * Edits tree cells with a checkbox. getTreeCellEditorComponent loads the node's SelectOptionClass
 * state into the checkbox, and getCellEditorValue writes the checkbox state back to that same
 * object. getCellEditorValue therefore depends on a preceding getTreeCellEditorComponent call
 * having set selectClass.
 */
package com.milatec.budget.assign.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

class MyCellEditor
	extends DefaultCellEditor
{

	private static final long serialVersionUID = 997706745032213364L;
	
	/**
	 * The object under edit, replaced on every getTreeCellEditorComponent call.
	 */
	protected SelectOptionClass selectClass;

	public MyCellEditor()
	{
		// One JCheckBox is reused for every edited cell.
		super(new JCheckBox());
	}

	/**
	 * 
	 * getTreeCellEditorComponent
	 * 
	 * @param tree
	 *           JTree
	 * @param value
	 *           Object
	 * @param isSelected
	 *           boolean
	 * @param isExpanded
	 *           boolean
	 * @param isLeaf
	 *           boolean
	 * @param row
	 *           int
	 * @return Component
	 */
	public Component getTreeCellEditorComponent(
		JTree tree,
		Object value,
		boolean isSelected,
		boolean isExpanded,
		boolean isLeaf,
		int row)
	{
		JCheckBox editor = null;
		DefaultMutableTreeNode myNode = (DefaultMutableTreeNode) value;
		editor = (JCheckBox) super.getComponent();
		// The label comes from the user object's toString.
		editor.setText(myNode.getUserObject().toString());
		// 每个节点用自己的选择状态（编辑后树模型把它存为节点的用户对象）
		selectClass = myNode.getUserObject() instanceof SelectOptionClass ? (SelectOptionClass) myNode.getUserObject()
				: new SelectOptionClass();
		editor.setSelected(selectClass.getIsSelect());
		editor.setBackground(Color.white);
		return editor;
	}

	/**
	 * 
	 * getCellEditorValue
	 * 
	 * @return Object
	 */
	public Object getCellEditorValue()
	{
		JCheckBox editor = (JCheckBox) super.getComponent();
		// Mutates and returns the same instance rather than a copy.
		selectClass.setIsSelect(editor.isSelected());
		return selectClass;
	}

}
