/*
 * Tree data source for FTreeAssistInput. It maps chr_id, chr_code/chr_name, parent_id and is_leaf,
 * then fills data from EBOperator.getBudTreeData. name is the dictionary code, and parent is the
 * parent id, where "false" means the top level.
 */
package com.milatec.budget.assign.ui;

import com.milatec.budget.assign.operation.EBOperator;
import com.milatec.pf.dictionary.control.DefaultTreeAssistRefModel;

public class BudgetTreeModel extends DefaultTreeAssistRefModel {
	private String name = "";
	private String parent = "";

	public BudgetTreeModel(String name, String parent) {
		this.name = name;
		this.parent = parent;
		this.initial();
	}

	protected void initial() {
		pkField = "chr_id";
		nameField = new String[2];
		nameField[0] = "chr_code";
		nameField[1] = "chr_name";
		parentLevelField = "parent_id";
		isLeafField = "is_leaf";
	}

	/**
	 * Both branches make the same call. If it throws, the exception is printed and data keeps its
	 * previous value.
	 */
	public void excuteQuery() {
		try {
			EBOperator dm = new EBOperator();
			if (parent.equals("false")) {
				this.data = dm.getBudTreeData(name, "false");
			} else {
				this.data = dm.getBudTreeData(name, parent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
