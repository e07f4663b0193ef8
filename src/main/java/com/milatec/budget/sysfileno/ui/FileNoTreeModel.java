/*
 * Tree reference model over file-number rows, keyed by chr_id, labelled by chr_name, linked by
 * parent_id, with is_leaf as leaf flag; excuteQuery loads getDatas("") into data and keeps the old
 * data if it throws.
 */
package com.milatec.budget.sysfileno.ui;

import com.milatec.pf.dictionary.control.DefaultTreeAssistRefModel;

import java.util.List;

public class FileNoTreeModel extends DefaultTreeAssistRefModel {

	public FileNoTreeModel() {
		initial();
	}

	protected void initial() {
		this.pkField = "chr_id";
		this.nameField = new String[1];
		nameField[0] = "chr_name";
		this.parentLevelField = "parent_id";
		this.isLeafField = "is_leaf";
	}

	public void excuteQuery() {
		try {
			FNoOpreration fnop = new FNoOpreration();
			List datas = fnop.getDatas("");
			this.data = datas;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getpkField() {
		return this.pkField;
	}
}
