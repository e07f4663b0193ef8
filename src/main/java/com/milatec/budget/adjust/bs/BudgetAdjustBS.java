/*
 * Saves and edits adjustment bills by handing bill and detail storage to the injected BudgetBS and
 * then moving money on control records. Saving runs prepare to tag each detail row with its side
 * and workflow module, passes the bill and rows to saveAndDelete, and then runs apply so each row
 * takes its amount from an existing control record or gets a new one. Updating first runs undo on
 * every stored detail, so the old amounts are given back before the new rows are saved and applied
 * again. setBudget must be called before any method that uses budget.
 */
package com.milatec.budget.adjust.bs;

import com.milatec.budget.adjust.ibs.IBudgetAdjust;
import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.input.bs.BudgetBS;
import com.milatec.pf.gl.dto.FCtrlRecordDTO;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * 指标调整服务：追减单（调减所选控制记录）和调剂单（从调出的控制记录移到调入的控制记录或新指标）。
 * 单据与明细按指标单保存（BudgetBS），调出明细的adjust_way为-1，调入为1，toctrlid为所用的控制记录。
 */
public class BudgetAdjustBS extends BaseBS implements IBudgetAdjust {

	/**
	 * Stores bills, details and control records; it is set through setBudget and stays null until
	 * then.
	 */
	private BudgetBS budget;

	public void setBudget(BudgetBS budget) {
		this.budget = budget;
	}

	/**
	 * Maps a bill type to its level by prefix: a type starting with 11 gives 161, one starting
	 * with 12 gives 171, and any other gives 181. For example, 1201 gives 171. A null type throws
	 * NullPointerException.
	 */
	private static String level(String billType) {
		return billType.startsWith("11") ? "161" : billType.startsWith("12") ? "171" : "181";
	}

	public String getBillNo(String billType) {
		try {
			return budget.getBill_no(billType);
		} catch (Exception e) {
			// The checked exception from getBill_no is rethrown unchecked, keeping its message and
			// cause.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public Vector getSummaryModelInfo() throws Exception {
		return budget.getSummary();
	}

	/**
	 * @param b_voubill_id 单据ID
	 * @param billType 单据类型
	 * @return 单据的明细
	 */
	public List queryDetailByKeyValue(String b_voubill_id, String billType) throws Exception {
		// Ordering by adjust_way lists the outgoing rows (-1) before the incoming ones (1). Only
		// valid rows are returned, and rows whose budget_adjust is 015 are left out.
		return rows("select * from vw_budget_voucher where b_voubill_id=? and is_valid='1' and budget_adjust<>'015'"
				+ " order by adjust_way,b_vou_id", b_voubill_id);
	}

	public List showDetailData(String b_voubill_id, String billType) throws Exception {
		return queryDetailByKeyValue(b_voubill_id, billType);
	}

	/**
	 * @param toctrlid 控制记录
	 * @return 控制记录的可用金额及其文号
	 */
	public List getMoneyInfo(String toctrlid) {
		try {
			// Returns an empty list when no control record has this sum_id; an SQL error becomes
			// an IllegalStateException.
			return rows("select sum_id,ccid,canuse_money,file_id,file_name from vw_budget_gl_balance where sum_id=?", toctrlid);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * @param b_voubill_id 单据ID
	 * @return 单据行
	 */
	public XMLData queryDataByKeyValue(String b_voubill_id) throws Exception {
		List bills = rows("select * from vw_budget_voucher_bill where b_voubill_id=?", b_voubill_id);
		// Only the first row is used, and null means no bill has this ID.
		return bills.isEmpty() ? null : (XMLData) bills.get(0);
	}

	/**
	 * 可选的控制记录（可用金额大于0）
	 * @return [一页的FCtrlRecordDTO, 总数]
	 */
	public List getSelectData(FPaginationDTO page, String condition, String billType) {
		try {
			// condition is appended as is after the fixed filters, so it must begin with and; null
			// adds nothing. The count query and the data query share the same from clause, so
			// total counts the same rows that are paged.
			String from = " from vw_budget_gl_balance t where t.billtype_code=? and t.set_year=? and t.canuse_money>0 "
					+ (condition == null ? "" : condition);
			Integer total = jdbcTemplate.queryForObject("select count(*)" + from, Integer.class, level(billType), setYear());
			List records = rows("select t.sum_id,t.ccid,t.toctrlid,t.set_year,t.billtype_code,t.module_id,t.file_id,"
					+ "t.file_name,t.en_id,t.en_code,t.en_name,t.bs_id,t.bs_code,t.bs_name,t.mb_id,t.mb_code,t.mb_name,"
					+ "t.bis_id,t.bis_name,t.avi_money,t.canuse_money" + from + " order by t.file_name,t.sum_id",
					level(billType), setYear());
			List dtos = new ArrayList();
			// Paging happens in memory over every matching row, and page numbers below 1 count as
			// 1. With 20 rows per page, page 3 starts at index 40 and takes up to index 59. A page
			// past the end gives an empty list, while total still holds the full count.
			int first = (Math.max(page.getCurrpage(), 1) - 1) * page.getRows();
			for (int i = first; i < records.size() && i < first + page.getRows(); i++)
				dtos.add(new FCtrlRecordDTO((XMLData) records.get(i)));
			// The result is laid out as [the page of FCtrlRecordDTO, the total count].
			List result = new ArrayList();
			result.add(dtos);
			result.add(total);
			return result;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * 保存调整单
	 * @param data [文号帐页, 调出（追减）的行, 调入的行或null]
	 * @param b_voubill_id 单据ID
	 * @param adjustWay -1追减单，0调剂单
	 * @param billType 单据类型
	 * @param wf 调剂单的工作流 out、in（模块ID），null或空时用级次的默认模块
	 */
	public boolean saveBudgetMinusData(List data, String b_voubill_id, String adjustWay, String billType, XMLData wf)
			throws Exception {
		// The bill header is a clone of the first element of data, the file-number sheet, with the
		// given bill ID put on it.
		XMLData bill = (XMLData) ((XMLData) data.get(0)).clone();
		bill.put("b_voubill_id", b_voubill_id);
		// prepare must run before saving, because it sets adjust_way, module_id and billtype_code
		// on the very row maps that saveAndDelete stores and apply later reads.
		List rows = prepare(bill, data, billType, wf);
		budget.saveAndDelete(bill, rows(rows), null, null);
		apply(rows);
		return true;
	}

	/**
	 * 修改调整单：退回原明细所用的金额，按新的明细保存后再占用
	 */
	public boolean updateBudgetData(String b_voubill_id, List data, String moduleId, String billType, XMLData wf)
			throws Exception {
		// Every stored detail first gives back its amount and loses any control record it
		// generated. This lets apply take the new amounts from a clean state.
		List old = queryDetailByKeyValue(b_voubill_id, billType);
		for (int i = 0; i < old.size(); i++)
			undo((XMLData) old.get(i));
		XMLData bill = (XMLData) ((XMLData) data.get(0)).clone();
		bill.put("b_voubill_id", b_voubill_id);
		List rows = prepare(bill, data, billType, wf);
		List added = new ArrayList();
		List mod = new ArrayList();
		Set kept = new HashSet();
		for (int i = 0; i < rows.size(); i++) {
			XMLData row = (XMLData) rows.get(i);
			// A row without a b_vou_id is new. A row with one is an update, and its ID is
			// remembered so that it is not deleted.
			if (row.get("b_vou_id") == null || row.get("b_vou_id").toString().length() == 0)
				added.add(row);
			else {
				mod.add(row);
				kept.add(row.get("b_vou_id"));
			}
		}
		// Any stored detail whose ID is not among the submitted rows is deleted.
		List del = new ArrayList();
		for (int i = 0; i < old.size(); i++)
			if (!kept.contains(((XMLData) old.get(i)).get("b_vou_id")))
				del.add(old.get(i));
		budget.saveAndDelete(bill, rows(added), rows(mod), rows(del));
		// Every row, new or kept, is applied again because undo gave back every old amount. A kept
		// row whose generated control record was deleted by undo gets a new record here, since its
		// toctrlid no longer exists.
		apply(rows);
		return true;
	}

	/**
	 * 单据头和明细的公共数据：调出行adjust_way为-1，调入行为1，各进入其工作流（模块）
	 */
	private List prepare(XMLData bill, List data, String billType, XMLData wf) {
		// The level's default module is read once. wf.out and wf.in override it for the outgoing
		// and incoming rows, and the bill header takes the outgoing module.
		String module = jdbcTemplate.queryForObject("select module_id from budget_sum_type where billtype_code=?",
				String.class, level(billType));
		String out = wf != null && wf.get("out") != null ? wf.get("out").toString() : module;
		String in = wf != null && wf.get("in") != null ? wf.get("in").toString() : module;
		bill.put("billtype_code", billType);
		bill.put("bill_type", level(billType));
		bill.put("module_id", out);
		List rows = new ArrayList();
		double total = 0;
		// Side 1 reads data[1], the outgoing rows, with adjust_way -1. Side 2 reads data[2], the
		// incoming rows, with adjust_way 1. A missing or null list is skipped, so a reduction bill
		// with only data[1] works.
		for (int side = 1; side <= 2; side++) {
			List list = data.size() > side ? (List) data.get(side) : null;
			for (int i = 0; list != null && i < list.size(); i++) {
				XMLData row = (XMLData) list.get(i);
				row.put("adjust_way", side == 1 ? "-1" : "1");
				row.put("module_id", side == 1 ? out : in);
				row.put("billtype_code", level(billType));
				// fromctrlid is cleared on every row; the control record a row uses is carried in
				// toctrlid.
				row.put("fromctrlid", null);
				// Only outgoing amounts go into the bill total, so outgoing rows of 300 and 200
				// give a total_money of 500 whatever the incoming rows hold. A null budget_money
				// throws NullPointerException, and a non-numeric one throws NumberFormatException.
				if (side == 1)
					total += Double.parseDouble(row.get("budget_money").toString());
				rows.add(row);
			}
		}
		bill.put("total_money", new Double(total));
		return rows;
	}

	/**
	 * 明细占用控制记录的金额；调入新指标（或修改前由它生成的控制记录已退回）时为它生成控制记录
	 */
	private void apply(List rows) throws Exception {
		for (int i = 0; i < rows.size(); i++) {
			XMLData row = (XMLData) rows.get(i);
			row.put("budgettype_code", "113");
			// A row gets a new control record when its toctrlid is empty or no longer exists in
			// budget_gl_balance. Otherwise adjustMoney is called with 1 against the existing
			// record.
			if (row.get("toctrlid") == null || row.get("toctrlid").toString().length() == 0 || jdbcTemplate.queryForObject(
					"select count(*) from budget_gl_balance where sum_id=?", Integer.class, row.get("toctrlid")).intValue() == 0)
				budget.createCtrlRecord(row);
			else
				budget.adjustMoney(row, 1);
		}
	}

	/**
	 * 退回明细占用的金额；它生成的控制记录随之删除
	 */
	private void undo(XMLData row) throws Exception {
		row.put("budgettype_code", "113");
		// adjustMoney with -1 reverses what apply did. The delete matches both sum_id and this
		// detail's b_vou_id, so it only removes a record this detail generated, while records it
		// merely drew from remain.
		budget.adjustMoney(row, -1);
		jdbcTemplate.update("delete from budget_gl_balance where sum_id=? and b_vou_id=?", row.get("toctrlid"),
				row.get("b_vou_id"));
	}

	/**
	 * Wraps a list under the row key, the shape saveAndDelete takes for each group of rows.
	 */
	private static XMLData rows(List list) {
		XMLData rows = new XMLData();
		rows.put("row", list);
		return rows;
	}

	/**
	 * 调整类型对应的工作流
	 * @param billTypeCode 级次 161/171/181
	 * @return [要素列, 科目间, 非科目间, 其他]；后三项为 code（各要素的状态）、nodeValue（调整类型）、
	 *         调整类型 -> [调出工作流, 调入工作流]；未配置的调整类型两者都是级次的默认模块（同保存时未给工作流）
	 */
	public List getAdjustTypeToWfInfo(String billTypeCode) throws Exception {
		// Adjust-type codes are a level prefix followed by 00 and a number from 1 to 3. For
		// example, level 171 gives 001001, 001002 and 001003. Any level other than 161 or 171 uses
		// the prefix 002.
		String prefix = "161".equals(billTypeCode) ? "000" : "171".equals(billTypeCode) ? "001" : "002";
		List config = rows("select * from budget_adjust_wf where bill_type=? order by char_id", billTypeCode);
		String module = jdbcTemplate.queryForObject("select module_id from budget_sum_type where billtype_code=?",
				String.class, billTypeCode);
		// The distinct char_id values, in char_id order, form the first result element and fix the
		// column position of every code array.
		List charIds = new ArrayList();
		for (int i = 0; i < config.size(); i++)
			if (!charIds.contains(((XMLData) config.get(i)).get("char_id")))
				charIds.add(((XMLData) config.get(i)).get("char_id"));
		List result = new ArrayList();
		result.add(charIds);
		for (int k = 1; k <= 3; k++) {
			String type = prefix + "00" + k;
			String[] code = new String[charIds.size()];
			// Every column starts as - and is set to the configured status only where a
			// configuration row exists for this type.
			java.util.Arrays.fill(code, "-");
			List pair = null;
			for (int i = 0; i < config.size(); i++) {
				XMLData row = (XMLData) config.get(i);
				if (!type.equals(row.get("adjust_type")))
					continue;
				code[charIds.indexOf(row.get("char_id"))] = String.valueOf(row.get("status"));
				// When several configuration rows share a type, the last one in char_id order
				// decides the out/in workflow pair.
				pair = new ArrayList();
				pair.add(row.get("out_code"));
				pair.add(row.get("in_code"));
			}
			// A type with no configuration rows uses the level's default module on both sides.
			if (pair == null) {
				pair = new ArrayList();
				pair.add(module);
				pair.add(module);
			}
			XMLData info = new XMLData();
			info.put("code", code);
			info.put("nodeValue", type);
			info.put(type, pair);
			result.add(info);
		}
		return result;
	}

	public int getTotalCount(String billType, String conditionStr) {
		// This method is not supported and always throws.
		throw new UnsupportedOperationException("不支持！");
	}

	public boolean saveBudgetAddData(List valueVector, String billType, String determine_code, String user_id, String unit,
			XMLData fileNo) throws Exception {
		throw new Exception("不支持！");
	}

	public String getSqlFromWorkFlow(String paramString) {
		throw new UnsupportedOperationException("不支持！");
	}
}
