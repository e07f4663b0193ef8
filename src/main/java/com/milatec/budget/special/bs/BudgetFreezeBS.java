/*
 * Freezes or unfreezes amounts on control records in two passes. The first pass reads each
 * record's balance from vw_budget_gl_balance and checks every row before any write. The second
 * pass changes freezed_money with a guarded update and logs each change in budget_freeze_log.
 * getSumType lists the levels, and getDataRightSql adds no restriction.
 */
package com.milatec.budget.special.bs;

import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.special.ibs.FBudget;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;

import java.math.BigDecimal;
import java.util.List;

/**
 * 指标冻结服务：可冻结的指标为控制记录（VW_BUDGET_GL_BALANCE），冻结、解冻改变其freezed_money，
 * 每次冻结、解冻在BUDGET_FREEZE_LOG中记一条日志（fromctrlid为控制记录）
 */
public class BudgetFreezeBS extends BaseBS implements FBudget {

    /**
     * 冻结或解冻：先检查全部行，有一行不能操作时全部不做；
     * 更新时因别人同时改过余额而不能操作的行及其后的行不做（其前的行已做）
     * @param data 选中的控制记录：toctrlid，op_money 本次金额（元），op_remark 事由
     * @param strFlag 0冻结 1解冻
     * @throws Exception 不能操作时为“行号|原因”
     */
    public boolean saveFreeze(List data, String strFlag) throws Exception {
        boolean freeze = "0".equals(strFlag);
        String title = freeze ? "冻结" : "解冻";
        // The checked amounts are kept by row index so that the second pass reuses them.
        BigDecimal[] money = new BigDecimal[data.size()];
        for (int i = 0; i < data.size(); i++) {
            XMLData row = (XMLData) data.get(i);
            List balance = rows("select canuse_money,freezed_money from vw_budget_gl_balance where sum_id=?", row.get("toctrlid"));
            if (balance.isEmpty())
                throw new Exception((i + 1) + "|该指标已不存在！");
            // Errors carry the 1-based row number, so a zero amount on the third row throws a
            // message beginning with 3|.
            if (row.get("op_money") == null || new BigDecimal(row.get("op_money").toString()).signum() <= 0)
                throw new Exception((i + 1) + "|" + title + "金额应大于0！");
            money[i] = new BigDecimal(row.get("op_money").toString());
            // Freezing is limited by canuse_money and unfreezing by freezed_money. For example,
            // freezing 600 against a canuse_money of 500 fails.
            BigDecimal can = new BigDecimal(((XMLData) balance.get(0)).get(freeze ? "canuse_money" : "freezed_money").toString());
            if (money[i].compareTo(can) > 0)
                throw new Exception((i + 1) + "|" + title + "金额不能超过可" + title + "金额！");
        }
        // With avi 1000, use 300, minus 0 and freezed 200, freezing 500 passes the guard because
        // 500 is still free, and it leaves freezed at 700. Unfreezing subtracts the amount and
        // needs freezed_money at least equal to it.
        for (int i = 0; i < data.size(); i++) {
            XMLData row = (XMLData) data.get(i);
            //按更新时的余额再检查一次：别人同时冻结、解冻过时不能超过可用金额或已冻结金额
            if (jdbcTemplate.update("update budget_gl_balance set freezed_money=freezed_money+? where sum_id=? and "
                    + (freeze ? "avi_money-use_money-minus_money-freezed_money" : "freezed_money") + ">=?",
                    freeze ? money[i] : money[i].negate(), row.get("toctrlid"), money[i]) == 0)
                throw new Exception((i + 1) + "|" + title + "金额不能超过可" + title + "金额！");
            // The log copies freezed_money as it stands after the update, so it shows the frozen
            // total after this operation.
            jdbcTemplate.update("insert into budget_freeze_log (log_id,fromctrlid,set_year,flag,result_money,freezed_money,"
                    + "operation_remark,user_id,user_name,op_date) select ?,sum_id,set_year,?,?,freezed_money,?,?,?,?"
                    + " from budget_gl_balance where sum_id=?", UUIDRandom.generate(), freeze ? "0" : "1", money[i],
                    row.get("op_remark"), Global.getUserId(), Global.getUserName(), now(), row.get("toctrlid"));
        }
        return true;
    }

    /**
     * 控制记录的级次：sum_type_code，sum_type_name
     */
    public List getSumType() throws Exception {
        return rows("select sum_type_code,sum_type_name from budget_sum_type order by sum_type_code");
    }

    /**
     * 数据权限：不按用户限制
     * @return 接在where条件后的SQL片段
     */
    public String getDataRightSql(String strAliasTab) throws Exception {
        return "";
    }
}
