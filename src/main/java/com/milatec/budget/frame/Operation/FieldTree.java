/*
 * Fills an FTree with a flat list of field records, placing each one directly under a root titled
 * "字段". The first loop builds one node per record, keyed by its chr_id. The second loop attaches
 * the nodes to the root in list order. If two records share a chr_id, only the later record's node
 * appears, and it appears once.
 */
package com.milatec.budget.frame.Operation;

import com.milatec.pf.control.FTree;
import com.milatec.pf.control.PfTreeNode;
import com.milatec.pf.util.XMLData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * 构建字段树
 * 
 * 
 */
public class FieldTree
{
	/**
	 * Rows must be Maps with String chr_id and chr_name values. A null list gives just the root.
	 */
	public static void setTree(FTree tree, List list)
	{
		tree.setData(list);
		tree.setRoot("字段");
		DefaultMutableTreeNode root = tree.getRoot();
		String idFieldName = "chr_id";
		String displayTitleFieldName = "chr_name";
		Map map = new HashMap();

		String currentLevelCode = null;
		DefaultMutableTreeNode thisNode = null;
		DefaultMutableTreeNode currentNode = null;
		// Each node shows chr_name, carries chr_id as its value and keeps the whole record as its
		// custom object.
		for (int i = 0; list != null && i < list.size(); i++)
		{
			String strShow = (String) ((XMLData) list.get(i))
					.get(displayTitleFieldName);
			PfTreeNode pfNode = new PfTreeNode();
			pfNode.setShowContent(strShow);
			pfNode.setValue((String) ((Map) (list.get(i)))
					.get(idFieldName));
			pfNode.setCustomerObject(list.get(i));
			thisNode = new DefaultMutableTreeNode(pfNode);
			currentLevelCode = (String) ((Map) (list.get(i)))
					.get(idFieldName);
			map.put(currentLevelCode, thisNode);
		}
		for (int i = 0; list != null && i < list.size(); i++)
		{
			// 按idFieldName字段取出节点挂到根节点下
			currentLevelCode = (String) ((Map) (list.get(i)))
					.get(idFieldName);
			currentNode = (DefaultMutableTreeNode) map.get(currentLevelCode);
			root.add(currentNode);
		}
		// The tree gets a new model on the filled root, and the root is expanded.
		tree.setModel(new DefaultTreeModel(root));
		tree.updateUI();
		tree.expendedNode(root);

	}

}
