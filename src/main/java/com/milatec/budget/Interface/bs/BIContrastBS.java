/*
 * Keeps code mappings between external and internal systems and moves interface data through three
 * staging tables. oriTempSave replaces the whole raw table. savebieletemp stores converted rows
 * and removes the raw rows they came from, matched by ori_id. bielesave then either turns selected
 * converted rows into a budget bill through the injected IBudget service or deletes them. Mappings
 * are saved and replaced as a whole group per element, external system and internal system.
 */
package com.milatec.budget.Interface.bs;

import com.milatec.budget.Interface.ibs.IBIContrast;
import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.input.ibs.IBudget;
import com.milatec.budget.util.BgOperator;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;

import java.util.List;

/**
 * 预算接口服务：外部系统的原始数据暂存在BUDGET_INTERFACE_ORI_TEMP，内外部编码对照在BUDGET_INTERFACE_CONTRAST，
 * 转换后的数据在BUDGET_INTERFACE_ELE_TEMP（b_voubill_id为由其生成的指标单据，未生成时为空）。
 */
public class BIContrastBS extends BaseBS implements IBIContrast {

    /** 生成单据时按指标录入的方式保存单据、明细并进入工作流 */
    private IBudget budgetService;

    /**
     * bielesave with wf_flag 1 calls this service directly, so it must be set before that call.
     */
    public void setBudgetService(IBudget budgetService) {
        this.budgetService = budgetService;
    }

    /**
     * @return 可对照的要素 ele_code, ele_name（摘要按名称保存，不作对照）
     */
    public List getElement() throws Exception {
        return rows("select ele_code,ele_name from sys_element where ele_code<>'BIS' order by ele_code");
    }

    /**
     * 保存一组对照：先删除该要素、外部系统、内部系统下原有的对照，再插入界面上的对照
     * @param card inner_elename, inner_element, out_sys, inner_sys
     * @param detail 对照 out_code, out_name, inner_id, inner_code, inner_name
     * @param old 刷新时取出的对照（与界面上的是同一组，不再单独使用）
     */
    public boolean saveCtcodes(XMLData card, List detail, List old) throws Exception {
        // Deleting the whole group first makes the save a full replacement: a mapping removed on
        // screen disappears, and saving the same group twice leaves no duplicates; a null or empty
        // detail leaves the group empty.
        jdbcTemplate.update("delete from budget_interface_contrast where inner_elename=? and out_sys=? and inner_sys=?",
                card.get("inner_elename"), card.get("out_sys"), card.get("inner_sys"));
        for (int i = 0; detail != null && i < detail.size(); i++) {
            XMLData row = (XMLData) detail.get(i);
            // Each row is copied into a fresh XMLData, so the caller's row keeps its own keys; the
            // group keys from card are put after putAll and override any same-named keys the row
            // carried, and each mapping gets a new ct_id.
            XMLData ct = new XMLData();
            ct.putAll(row);
            ct.put("ct_id", UUIDRandom.generate());
            ct.put("inner_elename", card.get("inner_elename"));
            ct.put("inner_element", card.get("inner_element"));
            ct.put("out_sys", card.get("out_sys"));
            ct.put("inner_sys", card.get("inner_sys"));
            insert("budget_interface_contrast", ct);
        }
        return true;
    }

    /**
     * @param con 接在表名后的where条件，可为空
     */
    public List getCodeTrans(String con) throws Exception {
        // con is inserted verbatim between the table name and order by, so it must be empty or a
        // complete where clause.
        return rows("select * from budget_interface_contrast " + con + " order by inner_element,out_code");
    }

    /**
     * Deletes one mapping per record by ct_id; a null or empty list deletes nothing.
     */
    public boolean deleCtcodes(List records) throws Exception {
        for (int i = 0; records != null && i < records.size(); i++)
            jdbcTemplate.update("delete from budget_interface_contrast where ct_id=?", ((XMLData) records.get(i)).get("ct_id"));
        return true;
    }

    /**
     * 转换后的数据存入BUDGET_INTERFACE_ELE_TEMP，暂存的原始数据（有ori_id的）随之去掉
     */
    public boolean savebieletemp(List list) throws Exception {
        // One timestamp serves the whole batch, so all rows of this call share create_date and
        // row_no (the list index) keeps their on-screen order; gettemps sorts by exactly these two
        // columns.
        String now = now();
        for (int i = 0; list != null && i < list.size(); i++) {
            XMLData row = (XMLData) list.get(i);
            XMLData temp = new XMLData();
            temp.putAll(row);
            temp.put("temp_id", UUIDRandom.generate());
            // Reset even if the incoming row carried a value, so a newly converted row always
            // counts as not yet turned into a bill.
            temp.put("b_voubill_id", null);
            temp.put("row_no", String.valueOf(i));
            temp.put("create_date", now);
            insert("budget_interface_ele_temp", temp);
            // Rows typed in without ori_id are only inserted; rows that came from the raw staging
            // table are removed there so they cannot be converted a second time.
            if (row.get("ori_id") != null)
                jdbcTemplate.update("delete from budget_interface_ori_temp where ori_id=?", row.get("ori_id"));
        }
        return true;
    }

    /**
     * @param con 接在表名后的where条件
     */
    public List gettemps(String con) throws Exception {
        return rows("select * from budget_interface_ele_temp " + con + " order by create_date,row_no");
    }

    /**
     * @param billData 单据；wf_flag为0时不用
     * @param detailData row：选中的转换后数据
     * @param wf_flag 1 生成单据：单据与明细按指标录入保存，进入预算接口模块（BInterface的moduleid）的录入环节，
     *                数据记下单据ID；0 删除数据
     */
    public boolean bielesave(XMLData billData, XMLData detailData, String wf_flag) throws Exception {
        // The selected converted rows; each must carry temp_id, which both branches use as the
        // key.
        List rows = detailData.getRecordList();
        if ("1".equals(wf_flag)) {
            // The module id is read from the first entry of the BInterface variable in
            // BgOperator's configuration; a missing variable makes get(0) fail here before
            // anything is saved.
            billData.put("module_id", ((XMLData) BgOperator.getBGSubObject("BInterface").get(0)).get("moduleid"));
            // After this save the loop below reads b_voubill_id from billData and writes it onto
            // each selected row, linking them to the new bill.
            budgetService.saveAndDelete(billData, detailData, null, null);
            for (int i = 0; i < rows.size(); i++)
                jdbcTemplate.update("update budget_interface_ele_temp set b_voubill_id=? where temp_id=?",
                        billData.get("b_voubill_id"), ((XMLData) rows.get(i)).get("temp_id"));
        } else {
            // Any wf_flag other than "1", including null, deletes the selected rows instead.
            for (int i = 0; i < rows.size(); i++)
                jdbcTemplate.update("delete from budget_interface_ele_temp where temp_id=?",
                        ((XMLData) rows.get(i)).get("temp_id"));
        }
        return true;
    }

    /**
     * 暂存原始数据：替换原有的全部暂存数据，按界面上的顺序
     */
    public boolean oriTempSave(List list) throws Exception {
        // Clears the entire raw table, not only the rows on screen, so the list passed in becomes
        // the complete raw data; a null or empty list leaves it empty.
        jdbcTemplate.update("delete from budget_interface_ori_temp");
        for (int i = 0; list != null && i < list.size(); i++) {
            XMLData row = (XMLData) list.get(i);
            // An existing ori_id is kept so converted rows that refer to it still match; rows
            // without one get a new id. The caller's row objects are changed in place.
            if (row.get("ori_id") == null)
                row.put("ori_id", UUIDRandom.generate());
            row.put("row_no", String.valueOf(i));
            insert("budget_interface_ori_temp", row);
        }
        return true;
    }

    public List gettemps_ori() throws Exception {
        return rows("select * from budget_interface_ori_temp order by row_no");
    }
}
