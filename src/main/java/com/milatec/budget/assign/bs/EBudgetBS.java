/*
 * Serves allocation bills that draw money from a higher-level control record. getEBud lists the
 * candidate source records, optionally joined with one user's grants. saveBudget and updateBudget
 * store the bill and details through BudgetBS.saveAndDelete and then add the bill total to the
 * source's used amount. For bill type 121 that is the control record's use_money, and for other
 * types the current user's budget_grant.used_money, both keyed by the bill's toctrlid. setBudget
 * must be called first.
 */
package com.milatec.budget.assign.bs;

import com.milatec.budget.assign.ibs.IEBudget;
import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.input.bs.BudgetBS;
import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 指标分配服务：从上级控制记录分配下级指标（121处室分配单从161级，131单位追加单从授权给用户的171级）
 */
public class EBudgetBS extends BaseBS implements IEBudget {

	private BudgetBS budget;

	public void setBudget(BudgetBS budget) {
		this.budget = budget;
	}

	/**
	 * 控制记录
	 * @param code 级次 161/171/181
	 * @param sql 以and开头的条件
	 * @param con 条件
	 * @param name 用户ID（flag为1时）
	 * @param flag 0全部，1授权给该用户的（可用金额为授权余额），2可授权的
	 */
	public List getEBud(String code, String sql, ConditionObj con, String name, String flag) throws Exception {
		String from = "vw_budget_gl_balance";
		List args = new ArrayList();
		// For flag 1, the source is a subquery that copies every budget_gl_balance column except
		// use_money, which is rewritten, and adds the grant columns. The user ID is bound first so
		// it comes before code and year.
		if ("1".equals(flag)) {
			StringBuffer cols = new StringBuffer();
			for (Iterator it = columns("budget_gl_balance").iterator(); it.hasNext();) {
				// With a use_money of 1000 and a grant of 300, of which 100 is used, this user
				// sees a use_money of 800.
				Object col = it.next();
				// 已分配金额中授权给该用户而未用的部分，对该用户仍可用
				cols.append("use_money".equals(col) ? "g.use_money-r.budget_money+r.used_money " : "g.").append(col).append(',');
			}
			// canuse_money becomes the grant's unused part, so a grant of 300 with 100 used gives
			// 200.
			from = "(select " + cols + "g.sum_id toctrlid,r.grant_id,r.user_id grant_user_id,r.budget_money grant_money,"
					+ "r.used_money,r.budget_money-r.used_money canuse_money from budget_gl_balance g, budget_grant r"
					+ " where g.sum_id=r.sum_id and r.user_id=?)";
			args.add(name);
		}
		args.add(code);
		args.add(setYear());
		return rows("select * from " + from + " t where t.billtype_code=? and t.set_year=? " + (sql == null ? "" : sql)
				+ (con == null ? "" : con.toString()) + " order by t.file_name,t.sum_id", args.toArray());
	}

	/**
	 * 保存分配单：单据与明细按指标单保存（进入工作流），明细的来源为上表的控制记录；
	 * 121从来源控制记录的可用金额中扣除，131从用户的授权余额中扣除
	 */
	public boolean saveBudget(XMLData billData, List tableData) throws Exception {
		// total_money is parsed before saving, so a missing or non-numeric value fails before
		// anything is written.
		double total = Double.parseDouble(billData.get("total_money").toString());
		saveBill(billData, tableData, null, null);
		use(billData, total);
		return true;
	}

	/**
	 * 修改分配单：先退回原金额，再按新明细保存并扣除新金额
	 */
	public boolean updateBudget(XMLData billData, List tableData, List delData) throws Exception {
		// The old charge is the sum of the stored valid details, leaving out budget_adjust 015,
		// and it is given back as a negative amount before the new rows are saved.
		Number old = jdbcTemplate.queryForObject("select nvl(sum(budget_money),0) from budget_voucher where b_voubill_id=?"
				+ " and is_valid='1' and budget_adjust<>'015'", Number.class, billData.get("b_voubill_id"));
		use(billData, -old.doubleValue());
		List mod = new ArrayList();
		List added = new ArrayList();
		// Rows with a blank or missing b_vou_id are inserted, and the rest are updated.
		for (int i = 0; tableData != null && i < tableData.size(); i++) {
			XMLData row = (XMLData) tableData.get(i);
			(row.get("b_vou_id") == null || row.get("b_vou_id").toString().trim().length() == 0 ? added : mod).add(row);
		}
		saveBill(billData, added, mod, delData);
		// The new charge uses the bill's total_money, not a sum of the saved details.
		use(billData, Double.parseDouble(billData.get("total_money").toString()));
		return true;
	}

	private void saveBill(XMLData billData, List added, List mod, List del) throws Exception {
		Object source = sourceOf(billData);
		// Bill type 121 saves its details at level 171, and any other type at level 181.
		String level = "121".equals(billData.get("billtype_code")) ? "171" : "181";
		billData.put("module_id", billData.get("moduleId"));
		billData.put("bill_type", level);
		// Only new rows get the level and the source record; modified rows keep what they already
		// carry.
		for (int i = 0; i < added.size(); i++) {
			((XMLData) added.get(i)).put("billtype_code", level);
			((XMLData) added.get(i)).put("fromctrlid", source);
		}
		budget.saveAndDelete(billData, rows(added), rows(mod), rows(del));
	}

	private static XMLData rows(List list) {
		XMLData rows = new XMLData();
		// A null list becomes empty, so saveAndDelete always receives a row list.
		rows.put("row", list == null ? new ArrayList() : list);
		return rows;
	}

	/**
	 * 来源的已用金额增减：121为控制记录的已分配金额，131为用户授权的已用金额
	 */
	private void use(XMLData billData, double money) {
		// A positive amount charges the source and a negative one gives money back. For grants,
		// the row updated is the one belonging to the current user taken from Global.
		if ("121".equals(billData.get("billtype_code")))
			jdbcTemplate.update("update budget_gl_balance set use_money=use_money+? where sum_id=?", money,
					sourceOf(billData));
		else
			jdbcTemplate.update("update budget_grant set used_money=used_money+? where sum_id=? and user_id=?", money,
					sourceOf(billData), Global.getUserId());
	}

	/**
	 * 来源控制记录：上表所选指标（控制记录）的toctrlid
	 */
	private static Object sourceOf(XMLData billData) {
		return billData.get("toctrlid");
	}

	/**
	 * 要素值的子树
	 * @param table 要素的来源表（要素值视图）
	 * @param parent_id 子树的根
	 * @return 根及其全部下级
	 */
	public List getBudTreeData(String table, String parent_id) throws Exception {
		// Walks the tree breadth-first: the list grows while it is scanned, so each added child's
		// children are fetched in turn until no more rows come back. table is concatenated into
		// the SQL.
		List tree = rows("select * from " + table + " where chr_id=?", parent_id);
		for (int i = 0; i < tree.size(); i++)
			tree.addAll(rows("select * from " + table + " where parent_id=?", ((XMLData) tree.get(i)).get("chr_id")));
		return tree;
	}

	public List getEBudget(String ele_code) throws Exception {
		throw new Exception("不支持！");
	}

	public String getCopyColumn(String para) throws Exception {
		throw new Exception("不支持！");
	}

	public XMLData getMXbyId(String billid, String codeid) throws Exception {
		throw new Exception("不支持！");
	}
}
