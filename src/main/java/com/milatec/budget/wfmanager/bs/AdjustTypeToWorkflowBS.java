/*
 * Saves and reads budget_adjust_wf rows for each adjustment type and lists workflows from
 * budget_workflow. It uses jdbcTemplate and the insert and rows helpers inherited from BaseBS.
 */
package com.milatec.budget.wfmanager.bs;

import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.wfmanager.ibs.IAdjustTypeToWorkflow;
import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 调整类型对应工作流：每种调整类型的要素状态（相同、不同、任意）及调出、调入工作流
 */
public class AdjustTypeToWorkflowBS extends BaseBS implements IAdjustTypeToWorkflow {

	/**
	 * 保存一种调整类型的配置（替换原有的）
	 */
	public void saveWfData(List dataList, String outCode, String inCode, String adjustType) throws Exception {
		// Deleting first makes a save replace all rows for the type; an empty list leaves the type
		// with no rows.
		jdbcTemplate.update("delete from budget_adjust_wf where adjust_type=?", adjustType);
		for (int i = 0; i < dataList.size(); i++) {
			XMLData row = (XMLData) dataList.get(i);
			// Every row is stamped with the same type and out and in codes, which overwrite any
			// values it already carried.
			row.put("adjust_type", adjustType);
			row.put("out_code", outCode);
			row.put("in_code", inCode);
			insert("budget_adjust_wf", row);
		}
	}

	/**
	 * @return 调整类型的配置 char_id, status, out_code, in_code
	 */
	public List getWfData(String adjustType) throws Exception {
		return rows("select * from budget_adjust_wf where adjust_type=? order by char_id", adjustType);
	}

	/**
	 * @return 工作流 chr_code, chr_name
	 */
	public List getWfInfo() throws Exception {
		return rows("select * from budget_workflow order by chr_code");
	}
}
