/*
 * Saves year-start control bills and their details by passing the control bill and control detail
 * table names with the given rows to the inherited saveBill. Unlike the voucher save in BudgetBS,
 * it registers no file number, stores no attachments and keeps no copies of changed rows.
 */
package com.milatec.budget.bgcontrol.bs;

import com.milatec.budget.bgcontrol.ibs.IControl;
import com.milatec.budget.input.bs.BaseBS;
import com.milatec.pf.util.XMLData;

/**
 * 年初控制数服务：单据在BUDGET_CONTROL_BILL，明细在BUDGET_CONTROL，金额以元保存；
 * 新明细进入单据所属模块工作流的录入环节（001）。
 */
public class ControlBS extends BaseBS implements IControl {

    /**
     * 保存控制数单据：新单据插入，已有单据更新；新增、修改、删除明细
     * @param bill 单据（b_voubill_id、b_voubill_no、module_id、billtype_code、bill_type、total_money、file_title、remark ...）
     * @param newRows 新增的明细（row）
     * @param modRows 修改的明细（row，带b_vou_id），可为null
     * @param delRows 删除的明细（row，带b_vou_id），可为null
     */
    public void saveControl(XMLData bill, XMLData newRows, XMLData modRows, XMLData delRows) throws Exception {
        saveBill("budget_control_bill", "budget_control", bill, newRows, modRows, delRows);
    }
}
