package com.milatec.budget.bgcontrol.bs;

import com.milatec.budget.bgcontrol.ibs.IControl;
import com.milatec.budget.input.bs.BaseBS;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;

import java.sql.SQLException;
import java.util.List;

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
        String now = now();
        bill.put("latest_op_date", now);
        bill.put("latest_op_user", Global.getUserId());
        if (update("budget_control_bill", bill, "b_voubill_id") == 0) {
            bill.put("set_year", setYear());
            bill.put("create_date", now);
            bill.put("create_user", Global.getUserId());
            bill.put("bill_status", "1");
            insert("budget_control_bill", bill);
        }
        Object module_id = jdbcTemplate.queryForObject("select module_id from budget_control_bill where b_voubill_id=?",
                String.class, bill.get("b_voubill_id"));
        List rows = newRows == null ? null : newRows.getRecordList();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            XMLData row = (XMLData) rows.get(i);
            elementNames(row);
            row.put("b_vou_id", UUIDRandom.generate());
            row.put("b_voubill_id", bill.get("b_voubill_id"));
            row.put("set_year", setYear());
            row.put("module_id", module_id);
            row.put("wf_node", "001");
            row.put("is_valid", "1");
            row.put("is_end", "0");
            row.put("check_money", "0");
            row.put("create_date", now);
            row.put("create_user", Global.getUserId());
            insert("budget_control", row);
            jdbcTemplate.update("insert into budget_wf_log (log_id,b_vou_id,b_voubill_id,module_id,action_type,"
                    + "operation_name,to_node,result_money,user_id,user_name,op_date) values (?,?,?,?,?,?,?,?,?,?,?)",
                    UUIDRandom.generate(), row.get("b_vou_id"), row.get("b_voubill_id"), module_id, "input", "录入", "001",
                    row.get("budget_money"), Global.getUserId(), Global.getUserName(), now);
        }
        rows = modRows == null ? null : modRows.getRecordList();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            XMLData row = (XMLData) rows.get(i);
            elementNames(row);
            update("budget_control", row, "b_vou_id");
        }
        rows = delRows == null ? null : delRows.getRecordList();
        for (int i = 0; rows != null && i < rows.size(); i++)
            jdbcTemplate.update("delete from budget_control where b_vou_id=?", ((XMLData) rows.get(i)).get("b_vou_id"));
    }

    /**
     * 明细中要素的编码和名称按其ID（X_id）从要素值中补上；摘要bis_id即其名称
     */
    private void elementNames(XMLData row) throws SQLException {
        Object[] keys = row.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i].toString();
            if (!key.endsWith("_id") || key.equals("bis_id") || row.get(key) == null)
                continue;
            List values = rows("select chr_code,chr_name from ele_value where chr_id=?", row.get(key));
            if (!values.isEmpty()) {
                String ele = key.substring(0, key.length() - 3);
                row.put(ele + "_code", ((XMLData) values.get(0)).get("chr_code"));
                row.put(ele + "_name", ((XMLData) values.get(0)).get("chr_name"));
            }
        }
        if (row.get("bis_id") != null)
            row.put("bis_name", row.get("bis_id"));
    }
}
