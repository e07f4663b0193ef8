/*
 * Saves budget bills and details, moves details through workflow steps defined in
 * budget_wf_action, and keeps the control records in budget_gl_balance consistent with them.
 * saveAndDelete registers a new file number, replaces the file number's attachments and keeps a
 * copy of each modified detail before the inherited saveBill writes everything; getOldDTO later
 * reads the newest copy. audit checks that every detail can take the action before changing any,
 * then writes the new step, creates or removes control records and moves amounts. The service also
 * issues bill numbers, stores user-defined fields, reads system parameters and counts bills per
 * step.
 */
package com.milatec.budget.input.bs;

import com.milatec.budget.frame.dto.BudgetDTO;
import com.milatec.budget.input.ibs.IBudget;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 预算编制服务：指标单据与明细的查询、保存和工作流，数据在BUDGET_VOUCHER_BILL、BUDGET_VOUCHER等表中，
 * 金额以元保存。工作流：明细的wf_node为其所在环节，即模块的状态编码。
 */
public class BudgetBS extends BaseBS implements IBudget {

    /**
     * Reads one sys_para value; JdbcTemplate.queryForObject throws when the name has no row or
     * more than one.
     */
    private String para(String name) {
        return jdbcTemplate.queryForObject("select para_value from sys_para where para_name=?", String.class, name);
    }

    /**
     * 保存单据：新单据插入，已有单据更新；新文号登记；原件按文号保存；新明细进入工作流的录入环节
     * @param bill 单据
     * @param newRows 新增的明细（row）
     * @param modRows 修改的明细（row），可为null
     * @param delRows 删除的明细（row），可为null
     */
    public void saveAndDelete(XMLData bill, XMLData newRows, XMLData modRows, XMLData delRows) throws Exception {
        // One timestamp for all copies made during this save.
        String now = now();
        // 前缀、年度、序号还在时文号尚未登记（FNoOpreration.getFileNo找到文号时去掉它们）
        if (bill.get("file_pre") != null)
            registerFileNo(bill);
        // Attachments replace all earlier ones of the file number only when the bill brings some;
        // a missing or empty oblist keeps the stored ones. bill must then carry file_id, which
        // every attachment is stamped with.
        List oblist = (List) bill.get("oblist");
        if (oblist != null && oblist.size() > 0) {
            deleteOBById(bill.get("file_id").toString());
            for (int i = 0; i < oblist.size(); i++)
                ((XMLData) oblist.get(i)).put("file_id", bill.get("file_id"));
            insertOB(oblist);
        }
        // Copies are taken before saveBill runs, so they hold the stored values from before this
        // change.
        List rows = modRows == null ? null : modRows.getRecordList();
        for (int i = 0; rows != null && i < rows.size(); i++)
            keepOldCopy(((XMLData) rows.get(i)).get("b_vou_id"), now);
        saveBill("budget_voucher_bill", "budget_voucher", bill, newRows, modRows, delRows);
    }

    /**
     * 修改前的明细留一份副本（budget_adjust为015，无效，不在任何环节），供修改对比（getOldDTO）
     */
    private void keepOldCopy(Object b_vou_id, String now) throws SQLException {
        // A detail not found in the table, such as one not yet saved, gets no copy.
        List old = rows("select * from budget_voucher where b_vou_id=?", b_vou_id);
        if (old.isEmpty())
            return;
        XMLData copy = (XMLData) old.get(0);
        // src_vou_id links the copy back to its detail. The copy has its own id, is marked invalid
        // and has no module or step, so getTask and the getTaskWithRightBySql filter, which both
        // match on module_id, never pick it up.
        copy.put("src_vou_id", b_vou_id);
        copy.put("b_vou_id", UUIDRandom.generate());
        copy.put("budget_adjust", "015");
        copy.put("is_valid", "0");
        copy.put("wf_node", null);
        copy.put("module_id", null);
        copy.put("create_date", now);
        insert("budget_voucher", copy);
    }

    /**
     * 明细的操作日志
     * @param b_vou_id 明细ID
     * @param table 明细表名
     */
    public List getWfLog(String b_vou_id, String table) throws Exception {
        // Entries are ordered by op_date, with log_id breaking ties.
        return rows("select * from budget_wf_log where b_vou_id=? order by op_date,log_id", b_vou_id);
    }

    /**
     * @param sql 查询单据类型的语句
     */
    public List getBillType(String sql) throws Exception {
        return rows(sql);
    }

    /**
     * 模块某状态下的数据的过滤条件：明细在该模块中且处于该状态对应的环节
     * @param module_id 模块ID
     * @param status 状态编码
     * @param table 明细表名
     * @return 接在where条件后的SQL片段，别名a
     */
    public String getTaskWithRightBySql(String module_id, String status, String table) throws Exception {
        // Single quotes are doubled so each value stays inside its SQL literal; module M and
        // status 001 give " and a.module_id='M' and a.wf_node='001'".
        return new StringBuffer(" and a.module_id='").append(module_id.replace("'", "''"))
                .append("' and a.wf_node='").append(status.replace("'", "''")).append("'").toString();
    }

    /**
     * 工作流动作：明细按动作类型从所在环节移到下一环节（BUDGET_WF_ACTION），每次移动记一条日志；
     * 客户端改过的明细（is_valid、is_end、check_money）和单据（bill_status、total_checkmoney）随之保存。
     * 指标明细（BUDGET_VOUCHER）生效（is_end为1）时生成控制记录；取消生效或作废时去掉它生成的控制记录，已被使用的不能取消；
     * 删除、作废的明细退回它占用的金额（adjustMoney）。
     * 有一条明细所在环节不能执行该动作时，全部不执行。
     * @param bills 单据，可为null
     * @param wfData row：明细；module_id、action_type、operation_name、operation_remark、table_name、table_bill_name
     * @param isNeedSave 客户端的保存标志；改过的字段总是保存
     */
    public void audit(List bills, XMLData wfData, boolean isNeedSave) throws Exception {
        // 未指明表名时（如预算接口的单据）为指标明细表和单据表
        String table = wfData.get("table_name") == null ? "BUDGET_VOUCHER" : (String) wfData.get("table_name");
        // The first pass only reads and validates, recording each detail's target step in to; any
        // failure throws before the second pass writes anything.
        List rows = wfData.getRecordList();
        String[] to = new String[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            XMLData row = (XMLData) rows.get(i);
            // The target is the to_node of the action whose from_node is the detail's stored
            // wf_node; if several match, the first returned is used.
            List next = jdbcTemplate.queryForList("select w.to_node from " + table + " v, budget_wf_action w"
                    + " where v.b_vou_id=? and w.module_id=? and w.action_type=? and w.from_node=v.wf_node", String.class,
                    row.get("b_vou_id"), wfData.get("module_id"), wfData.get("action_type"));
            if (next.isEmpty())
                throw new Exception("单据" + row.get("b_voubill_no") + "当前的状态不能" + wfData.get("operation_name") + "！");
            to[i] = (String) next.get(0);
            // A detail being ended or invalidated that owns its control record is refused once any
            // of that record has been allocated, cut or frozen: use_money 0, minus_money 0 and
            // freezed_money 100 already block it.
            if (("0".equals(row.get("is_end")) || "0".equals(row.get("is_valid"))) && owns(row)
                    && jdbcTemplate.queryForObject("select count(*) from budget_gl_balance where sum_id=? and"
                    + " use_money+minus_money+freezed_money>0", Integer.class, row.get("toctrlid")).intValue() > 0)
                throw new Exception("单据" + row.get("b_voubill_no") + "的指标已被使用，不能" + wfData.get("operation_name") + "！");
        }
        for (int i = 0; i < rows.size(); i++) {
            XMLData row = (XMLData) rows.get(i);
            XMLData change = new XMLData();
            change.put("b_vou_id", row.get("b_vou_id"));
            change.put("wf_node", to[i]);
            // Only the fields the client sent are written, so a field absent from the row keeps
            // its stored value.
            String[] fields = {"is_valid", "is_end", "check_money"};
            for (int j = 0; j < fields.length; j++)
                if (row.containsKey(fields[j]))
                    change.put(fields[j], row.get(fields[j]));
            update(table, change, "b_vou_id");
            // True for the cut and transfer type codes listed in ADJUST_TYPES.
            boolean adjust = ADJUST_TYPES.indexOf(String.valueOf(row.get("budgettype_code"))) >= 0;
            // Invalidating returns the money the detail held by calling adjustMoney with sign -1.
            if ("0".equals(row.get("is_valid")))
                adjustMoney(row, -1);
            // A voucher detail ended with no control record yet gets one. Otherwise the control
            // record the detail owns is removed when the detail is invalidated, or when is_end is
            // 0 and the type is neither cut nor transfer. Records the detail did not create are
            // left alone.
            if ("1".equals(row.get("is_end")) && row.get("toctrlid") == null && "BUDGET_VOUCHER".equalsIgnoreCase(table))
                createCtrlRecord(row);
            else if (("0".equals(row.get("is_valid")) || "0".equals(row.get("is_end")) && !adjust) && owns(row)) {
                jdbcTemplate.update("delete from budget_gl_balance where sum_id=?", row.get("toctrlid"));
                // Clearing the link means a later is_end of 1 creates a fresh record.
                jdbcTemplate.update("update " + table + " set toctrlid=null where b_vou_id=?", row.get("b_vou_id"));
            }
            // The from step is the wf_node the client row reported; the to step is the one
            // computed in the first pass.
            log(row, (String) wfData.get("action_type"), (String) wfData.get("operation_name"),
                    (String) row.get("wf_node"), to[i], (String) wfData.get("operation_remark"));
        }
        // Every action stamps each bill's latest operation date and user; status and check total
        // are written only when the client sent them.
        for (int i = 0; bills != null && i < bills.size(); i++) {
            XMLData bill = (XMLData) bills.get(i);
            XMLData change = new XMLData();
            change.put("b_voubill_id", bill.get("b_voubill_id"));
            change.put("latest_op_date", now());
            change.put("latest_op_user", Global.getUserId());
            if (bill.containsKey("bill_status"))
                change.put("bill_status", bill.get("bill_status"));
            if (bill.containsKey("total_checkmoney"))
                change.put("total_checkmoney", bill.get("total_checkmoney"));
            update(wfData.get("table_bill_name") == null ? "BUDGET_VOUCHER_BILL" : (String) wfData.get("table_bill_name"),
                    change, "b_voubill_id");
        }
    }

    /** 追减单和调剂单 */
    static final String ADJUST_TYPES = "112,122,132,113,123,133";

    /**
     * 明细所用控制记录的金额增减（sign为1时占用，-1时退回）：121分配单占用来源控制记录的已分配金额，
     * 131追加单占用用户的授权；追减单和调剂单的调出占用控制记录的已追减金额，调剂单调入已有的控制记录增加其金额
     * （调入新指标时的控制记录为明细所有，随明细删除）
     */
    public void adjustMoney(XMLData row, int sign) {
        Object type = row.get("budgettype_code");
        // The sign is folded into money, so the same statements take (sign 1) and return (sign
        // -1): budget_money 300 with sign -1 adds -300. A missing budget_money becomes the string
        // "null", and parseDouble then throws NumberFormatException.
        double money = sign * Double.parseDouble(String.valueOf(row.get("budget_money")));
        // Only the first matching case runs, and types matching none change nothing. In the cut
        // and transfer case the where clause skips a control record this detail created itself.
        if ("121".equals(type) && row.get("fromctrlid") != null)
            jdbcTemplate.update("update budget_gl_balance set use_money=use_money+? where sum_id=?", money,
                    row.get("fromctrlid"));
        else if ("131".equals(type) && row.get("fromctrlid") != null)
            jdbcTemplate.update("update budget_grant set used_money=used_money+? where sum_id=? and user_id=?", money,
                    row.get("fromctrlid"), row.get("bill_create_user"));
        else if (ADJUST_TYPES.indexOf(String.valueOf(type)) >= 0 && row.get("toctrlid") != null)
            jdbcTemplate.update("update budget_gl_balance set " + ("-1".equals(row.get("adjust_way")) ? "minus_money=minus_money+?"
                    : "avi_money=avi_money+?") + " where sum_id=? and (b_vou_id is null or b_vou_id<>?)", money,
                    row.get("toctrlid"), row.get("b_vou_id"));
    }

    /**
     * 明细的控制记录是否是它生成的
     */
    boolean owns(XMLData row) {
        // A null toctrlid returns false without querying; otherwise the record must carry this
        // detail's b_vou_id.
        return row.get("toctrlid") != null && jdbcTemplate.queryForObject("select count(*) from budget_gl_balance"
                + " where sum_id=? and b_vou_id=?", Integer.class, row.get("toctrlid"), row.get("b_vou_id")).intValue() > 0;
    }

    /**
     * 明细生效：生成其控制记录，金额为审核金额（未审核时为指标金额）
     */
    public void createCtrlRecord(XMLData detail) throws SQLException {
        // Reads the stored detail joined with its bill's file number and name, so the record is
        // built from database values; a detail that is not found makes get(0) throw.
        XMLData record = (XMLData) rows("select v.*,b.file_id,b.file_name from budget_voucher v, budget_voucher_bill b"
                + " where v.b_voubill_id=b.b_voubill_id and v.b_vou_id=?", detail.get("b_vou_id")).get(0);
        // A check_money above 0 is used as the amount: check 800 with budget 1000 gives avi_money
        // 800, while check 0 or null gives 1000.
        double check = record.get("check_money") == null ? 0 : Double.parseDouble(record.get("check_money").toString());
        record.put("sum_id", UUIDRandom.generate());
        record.put("ccid", record.get("sum_id"));
        // queryForObject throws when the bill type has no row in budget_sum_type.
        record.put("sum_type_code", jdbcTemplate.queryForObject(
                "select sum_type_code from budget_sum_type where billtype_code=?", String.class, record.get("billtype_code")));
        record.put("avi_money", check > 0 ? record.get("check_money") : record.get("budget_money"));
        record.put("create_date", now());
        insert("budget_gl_balance", record);
        // The record keeps the detail's b_vou_id from v.*, which is what makes owns() true for it;
        // toctrlid adds the link from the detail's side.
        jdbcTemplate.update("update budget_voucher set toctrlid=? where b_vou_id=?", record.get("sum_id"),
                detail.get("b_vou_id"));
    }

    /**
     * 审核：同audit，明细带审核金额，单据带审核总额
     */
    public void check(List bills, XMLData wfData) throws Exception {
        // isNeedSave is always passed as true.
        audit(bills, wfData, true);
    }

    /**
     * 下一个单据编号：单据类型-年度-序号
     * @param billtype_code 单据类型
     */
    public synchronized String getBill_no(String billtype_code) throws Exception {
        // Incrementing first and inserting only when no row changed makes the first number of a
        // type and year 1; synchronized serializes callers on this instance.
        if (jdbcTemplate.update("update budget_billno set max_no=max_no+1 where billtype_code=? and set_year=?",
                billtype_code, setYear()) == 0)
            jdbcTemplate.update("insert into budget_billno (billtype_code,set_year,max_no) values (?,?,1)", billtype_code,
                    setYear());
        int no = jdbcTemplate.queryForObject("select max_no from budget_billno where billtype_code=? and set_year=?",
                Integer.class, billtype_code, setYear()).intValue();
        // Numbers below 10000 are padded to four digits: 7 gives 10007, then substring(1) gives
        // 0007, so type 111 yields 111-year-0007; from 10000 on, the full number is used.
        return billtype_code + "-" + setYear() + "-" + (no < 10000 ? String.valueOf(10000 + no).substring(1) : String.valueOf(no));
    }

    /**
     * @param ob_id 原件ID
     */
    public XMLData getOBById(String ob_id) throws Exception {
        List list = rows("select * from budget_ob where ob_id=?", ob_id);
        // An unknown id gives an empty XMLData rather than null.
        return list.isEmpty() ? new XMLData() : (XMLData) list.get(0);
    }

    /**
     * @param file_id 文号ID
     * @return 该文号的原件 ob, ob_name, ob_type
     */
    public List getOBByFileId(String file_id) throws Exception {
        return rows("select * from budget_ob where file_id=? order by ob_name", file_id);
    }

    /**
     * @param obs 原件 file_id, ob_name, ob_type, ob
     */
    public void insertOB(List obs) throws Exception {
        for (int i = 0; i < obs.size(); i++) {
            XMLData ob = (XMLData) obs.get(i);
            jdbcTemplate.update("insert into budget_ob (ob_id,file_id,ob_name,ob_type,ob) values (?,?,?,?,?)",
                    UUIDRandom.generate(), ob.get("file_id"), ob.get("ob_name"), ob.get("ob_type"), ob.get("ob"));
        }
    }

    /**
     * @param file_id 文号ID，删除其全部原件
     */
    public void deleteOBById(String file_id) throws Exception {
        jdbcTemplate.update("delete from budget_ob where file_id=?", file_id);
    }

    /**
     * 控制记录的来源去向：来源为生成fromctrlid所指控制记录的明细，去向为从toctrlid所指控制记录取数的明细
     * @param fromctrlid 明细的来源控制记录
     * @param toctrlid 明细生成的控制记录
     * @param type 明细的单据类型
     * @param isBudget 是否从指标明细查看
     */
    public List getCtrledVoucher(String fromctrlid, String toctrlid, String type, boolean isBudget) throws Exception {
        // Copies kept for change comparison (budget_adjust 015) are excluded in both directions.
        return rows("select '来源' direction,v.* from vw_budget_voucher v where v.toctrlid=? and v.budget_adjust<>'015'"
                + " union all select '去向' direction,v.* from vw_budget_voucher v where v.fromctrlid=?"
                + " and v.budget_adjust<>'015'", fromctrlid, toctrlid);
    }

    public String getUnit() throws Exception {
        return para("budget_unit");
    }

    public String getIsMod() throws Exception {
        return para("budget_is_mod");
    }

    /**
     * 保存当前用户的自定义字段
     * @param newFields 新字段 chr_name, chr_code, width
     * @param modFields 改过的字段 chr_id, chr_name, chr_code, width
     * @param delFields 删除的字段 chr_id
     */
    public void saveField(List newFields, List modFields, List delFields) throws Exception {
        for (int i = 0; newFields != null && i < newFields.size(); i++) {
            XMLData field = (XMLData) newFields.get(i);
            // New fields belong to the current user and year.
            field.put("chr_id", UUIDRandom.generate());
            field.put("user_id", Global.getUserId());
            field.put("set_year", setYear());
            insert("budget_field", field);
        }
        for (int i = 0; modFields != null && i < modFields.size(); i++)
            update("budget_field", (XMLData) modFields.get(i), "chr_id");
        for (int i = 0; delFields != null && i < delFields.size(); i++) {
            Object chr_id = ((XMLData) delFields.get(i)).get("chr_id");
            // Bill-type links go before the field itself, so no link is left pointing at a deleted
            // field.
            jdbcTemplate.update("delete from budget_field_billtype where chr_id=?", chr_id);
            jdbcTemplate.update("delete from budget_field where chr_id=?", chr_id);
        }
    }

    /**
     * 保存单据类型的自定义字段
     * @param links 新的对应 chr_id, billtype_code
     * @param oldLinks 原有的对应 id
     */
    public void saveFieldBillType(List links, List oldLinks) throws Exception {
        // Old links are deleted by id before the new ones are inserted, so passing the same pairs
        // as old and new simply recreates them.
        for (int i = 0; oldLinks != null && i < oldLinks.size(); i++)
            jdbcTemplate.update("delete from budget_field_billtype where id=?", ((XMLData) oldLinks.get(i)).get("id"));
        for (int i = 0; links != null && i < links.size(); i++) {
            XMLData link = (XMLData) links.get(i);
            jdbcTemplate.update("insert into budget_field_billtype (id,chr_id,billtype_code) values (?,?,?)",
                    UUIDRandom.generate(), link.get("chr_id"), link.get("billtype_code"));
        }
    }

    /**
     * 明细最近一次修改前的样子
     * @param module_id 模块ID
     * @param op_type 操作类型
     * @param b_vou_id 明细ID
     * @return 修改前的明细（vou_money为其金额），没有修改过时为null
     */
    public BudgetDTO getOldDTO(String module_id, String op_type, String b_vou_id) throws Exception {
        // Newest copy first, so the result shows the detail as it was before its latest change.
        List copies = rows("select * from vw_budget_voucher where src_vou_id=? and budget_adjust='015'"
                + " order by create_date desc", b_vou_id);
        if (copies.isEmpty())
            return null;
        XMLData old = (XMLData) copies.get(0);
        old.put("vou_money", old.get("budget_money"));
        BudgetDTO dto = new BudgetDTO();
        dto.copy(old);
        return dto;
    }

    public String getHoldNum() throws Exception {
        return para("budget_hold_num");
    }

    /**
     * @return 摘要（要素BIS）的名称
     */
    public Vector getSummary() throws Exception {
        return new Vector(jdbcTemplate.queryForList("select chr_name from ele_value where ele_code='BIS' order by chr_code",
                String.class));
    }

    public XMLData configSummary(XMLData summary1) throws Exception {
        throw new Exception("摘要尚未实现！");
    }

    /**
     * 模块各状态下的单据数（指标明细和控制数明细）
     * @param module_id 模块ID
     * @return 状态编码 -> 单据数
     */
    public XMLData getTask(String module_id) throws Exception {
        // Voucher and control details are counted together; a bill counts once per step however
        // many details it has, but a bill whose details sit in two steps counts in both.
        List list = jdbcTemplate.queryForList("select wf_node,count(distinct b_voubill_id) n from (select module_id,wf_node,"
                + "b_voubill_id from budget_voucher union all select module_id,wf_node,b_voubill_id from budget_control)"
                + " where module_id=? group by wf_node", module_id);
        XMLData data = new XMLData();
        for (int i = 0; i < list.size(); i++)
            data.put(((Map) list.get(i)).get("WF_NODE"), ((Map) list.get(i)).get("N").toString());
        return data;
    }
}
