/*
 * Reads and writes document numbers in budget_fileno, their prefixes in budget_file_no_pre and
 * their attachments in budget_ob, through the rows, insert and update helpers and the jdbcTemplate
 * it gets from its base class. save and update first pass the form row through fileRow, which
 * swaps the prefix name for the prefix id, so a prefix must exist by name before a number can be
 * stored; they then write the number row and write its attachments through saveOB. getFNData
 * builds one SQL condition with positional arguments from the pama mode and uses it twice, once
 * for a total count and once for a page. deleteFileNo refuses numbers that an indicator bill still
 * refers to.
 */
package com.milatec.budget.sysfileno.bs;

import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.sysfileno.ibs.IFILENO;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 文号服务：文号（BUDGET_FILENO）及其前缀（BUDGET_FILE_NO_PRE）
 */
public class FileNoBS extends BaseBS implements IFILENO {

	/**
	 * @param condition 以and开头的条件
	 * @return 前缀 chr_id, chr_code, chr_name, mb_id
	 */
	public List getPros(String condition) throws Exception {
		// all：全部前缀
		if ("all".equals(condition))
			condition = "";
		// The condition is appended as raw SQL, so it must be empty or begin with "and"; "all" is
		// turned into the empty string, which lists every prefix ordered by code.
		return rows("select * from budget_file_no_pre where 1=1 " + condition + " order by chr_code");
	}

	/**
	 * @param condition 以and开头的条件
	 * @return 文号 chr_id, chr_code, chr_name, file_pre, file_year, file_num, title, file_date, memo, ...
	 */
	public List getDatas(String condition) throws Exception {
		// Same rule as getPros for the condition, but "all" gets no special handling here.
		return rows("select * from budget_fileno where 1=1 " + condition + " order by chr_code");
	}

	/**
	 * @return 当前用户所在处室的ID，没有时为空串
	 */
	public String getMbId() throws Exception {
		List list = rows("select mb_id from sys_usermanage where user_id=?", Global.getUserId());
		// Only the first matching row is read; with no user row or a null mb_id the result is the
		// empty string, which save then stores as the number's mb_id.
		Object mb_id = list.isEmpty() ? null : ((XMLData) list.get(0)).get("mb_id");
		return mb_id == null ? "" : mb_id.toString();
	}

	/**
	 * @return 发文年度“YYYY年”到其月份“YYYY年M月”的列表
	 */
	public Hashtable getPeriod() throws Exception {
		Hashtable periods = new Hashtable();
		// The year is the first four characters of file_date and the month the two after a
		// separator at position 5, cast to int: 2008-03-15 gives y 2008 and m 3, which becomes key
		// "2008年" with entry "2008年3月"; distinct plus the ordering keeps each year's list in month
		// order without repeats.
		List list = rows("select distinct substr(file_date,1,4) y, cast(substr(file_date,6,2) as int) m from budget_fileno"
				+ " where file_date is not null order by y, m");
		for (int i = 0; i < list.size(); i++) {
			XMLData row = (XMLData) list.get(i);
			String year = row.get("y") + "年";
			// The first row of a year creates its list and later rows of that year append to it.
			if (!periods.containsKey(year))
				periods.put(year, new ArrayList());
			((List) periods.get(year)).add(year + row.get("m") + "月");
		}
		return periods;
	}

	public List getFileNodata(int pageid, int pagecount, String condition, XMLData data) throws Exception {
		throw new Exception("尚未实现！");
	}

	public int getFileNoCount(String condition, XMLData data) throws Exception {
		throw new Exception("尚未实现！");
	}

	public XMLData oneinsert(XMLData data) throws Exception {
		throw new Exception("尚未实现！");
	}

	/**
	 * @param filenodata 文号帐页：file_pre（前缀名称）、file_year、file_num、file_date、title、memo、chr_name
	 * @param list 原件 ob_name, ob_type, ob
	 * @return 新文号的ID
	 */
	public String save(XMLData filenodata, List list) throws Exception {
		// fileRow throws when the prefix name is unknown, before an id or code is taken or
		// anything is written.
		XMLData row = fileRow(filenodata);
		// chr_id is a new UUID; the code below is one more than the largest all-digit chr_code, so
		// with codes 001, 002 and A1 the next is 003, and a table with no such codes gives 001.
		String chr_id = UUIDRandom.generate();
		row.put("chr_id", chr_id);
		// 编码至少3位，超过999时不截断
		row.put("chr_code", String.format("%03d", jdbcTemplate.queryForObject("select nvl(max(cast(chr_code as int)),0)+1"
				+ " from budget_fileno where regexp_like(chr_code, '^[0-9]+$')", Integer.class)));
		row.put("is_leaf", "1");
		row.put("mb_id", getMbId());
		row.put("set_year", setYear());
		row.put("create_user", Global.getUserId());
		row.put("create_date", now());
		// The number row goes in before its attachments, which carry its chr_id as file_id.
		insert("budget_fileno", row);
		saveOB(chr_id, list);
		return chr_id;
	}

	/**
	 * @param filenodata 同save，另有chr_id
	 * @param list 文号的全部原件
	 */
	public boolean update(XMLData filenodata, List list) throws Exception {
		// filenodata must carry chr_id, which the update call below uses as the key column.
		XMLData row = fileRow(filenodata);
		// When no row has that chr_id, the attachments are left untouched and false is returned.
		if (update("budget_fileno", row, "chr_id") == 0)
			return false;
		// Attachments are replaced, not merged: all old rows of the number are deleted and the
		// given list, which must hold every attachment to keep, is inserted again with new ob_id
		// values.
		jdbcTemplate.update("delete from budget_ob where file_id=?", row.get("chr_id"));
		saveOB(row.get("chr_id").toString(), list);
		return true;
	}

	/** 帐页中的前缀名称换成前缀ID */
	private XMLData fileRow(XMLData filenodata) throws Exception {
		XMLData row = (XMLData) filenodata.clone();
		List pres = rows("select chr_id from budget_file_no_pre where chr_name=?", filenodata.get("file_pre"));
		if (pres.isEmpty())
			throw new Exception("文号前缀不存在！");
		// When several prefixes share the name, the chr_id of the first row returned is used.
		row.put("file_pre", ((XMLData) pres.get(0)).get("chr_id"));
		return row;
	}

	private void saveOB(String file_id, List list) {
		// A null list stores no attachments; each entry is inserted with a fresh ob_id and the
		// given file_id.
		for (int i = 0; list != null && i < list.size(); i++) {
			XMLData ob = (XMLData) ((XMLData) list.get(i)).clone();
			ob.put("ob_id", UUIDRandom.generate());
			ob.put("file_id", file_id);
			insert("budget_ob", ob);
		}
	}

	/**
	 * @return 预算单位（要素EN）chr_id, chr_code, chr_name, parent_id
	 */
	public List getEndata() throws Exception {
		return rows("select chr_id, chr_code, chr_name, parent_id from ele_value where ele_code='EN' order by chr_code");
	}

	/**
	 * 删除文号及其原件；已被指标使用的不删除
	 */
	public boolean deleteFileNo(String file_id) throws Exception {
		// Checked first so a used number keeps both its row and its attachments; the attachments
		// are deleted before the number row, and the result reports only whether the number row
		// itself was removed.
		if (isUsedFileNo(file_id))
			return false;
		jdbcTemplate.update("delete from budget_ob where file_id=?", file_id);
		return jdbcTemplate.update("delete from budget_fileno where chr_id=?", file_id) > 0;
	}

	/**
	 * @param value pama：all全部，pro按前缀（pro_name），en按使用它的指标的预算单位（en_id，含其下级），
	 *              fileperiod按发文年月（year，month为空时全年），search按查询条件（condition）
	 * @return [总数Integer, 第pageIndex页的文号]
	 */
	public List getFNData(int pageIndex, int pageCount, XMLData value) throws Exception {
		// String.valueOf turns a missing pama into "null", which matches no branch, so the
		// condition stays empty and every number is counted and paged, as with "all".
		String pama = String.valueOf(value.get("pama"));
		String condition = "";
		List args = new ArrayList();
		if (pama.equals("pro")) {
			condition = " and file_pre in (select chr_id from budget_file_no_pre where chr_name=?)";
			args.add(value.get("pro_name"));
		} else if (pama.equals("en")) {
			// Matches numbers referenced by any bill that has a voucher whose en_id is the given
			// unit or one of its direct children; en_id is bound twice for the two placeholders.
			condition = " and chr_id in (select b.file_id from budget_voucher_bill b, budget_voucher v"
					+ " where v.b_voubill_id=b.b_voubill_id and v.en_id in (select chr_id from ele_value where chr_id=? or parent_id=?))";
			args.add(value.get("en_id"));
			args.add(value.get("en_id"));
		} else if (pama.equals("fileperiod")) {
			condition = " and substr(file_date,1,4)=?";
			args.add(value.get("year"));
			// An empty or missing month keeps the whole year; the month is compared as an int, so
			// "03" and "3" both select March.
			if (value.get("month") != null && !value.get("month").toString().equals("")) {
				condition += " and cast(substr(file_date,6,2) as int)=?";
				args.add(Integer.valueOf(value.get("month").toString()));
			}
		} else if (pama.equals("search")) {
			// search takes the condition as raw SQL with no arguments, so it must be empty or
			// begin with "and".
			condition = value.get("condition").toString();
		}
		List result = new ArrayList();
		// The count is bound with the filter arguments only; the paging arguments are appended
		// after it so the same list then serves the page query.
		result.add(jdbcTemplate.queryForObject("select count(*) from budget_fileno where 1=1 " + condition, Integer.class,
				args.toArray()));
		// The offset is (page − 1) × page size, with a page below 1 treated as 1: pageIndex 3 and
		// pageCount 20 skip 40 rows and fetch 20, and pageIndex 0 gives offset 0.
		args.add(new Integer((Math.max(pageIndex, 1) - 1) * pageCount));
		args.add(new Integer(pageCount));
		result.add(rows("select * from budget_fileno where 1=1 " + condition
				+ " order by chr_code offset ? rows fetch next ? rows only", args.toArray()));
		return result;
	}

	public List getFileNoByEn(String chr_id, int pageIndex, int pageCount) throws Exception {
		throw new Exception("尚未实现！");
	}

	/**
	 * @return 使用该文号的指标明细（不含修改留下的副本）
	 */
	public List FindBudgets(String file_id) throws Exception {
		return rows("select * from vw_budget_voucher where file_id=? and budget_adjust<>'015' order by b_voubill_no, b_vou_id",
				file_id);
	}

	/**
	 * @return 新前缀的ID
	 */
	public String saveFilePre(String pre_name, String mb_id) throws Exception {
		XMLData row = new XMLData();
		// chr_code is one more than the largest all-digit prefix code, so after 06 comes 07, and
		// with no such code the first prefix gets 01.
		row.put("chr_id", UUIDRandom.generate());
		// 编码至少2位，超过99时不截断
		row.put("chr_code", String.format("%02d", jdbcTemplate.queryForObject("select nvl(max(cast(chr_code as int)),0)+1"
				+ " from budget_file_no_pre where regexp_like(chr_code, '^[0-9]+$')", Integer.class)));
		row.put("chr_name", pre_name);
		row.put("mb_id", mb_id);
		insert("budget_file_no_pre", row);
		return row.get("chr_id").toString();
	}

	/**
	 * 文号按前缀名称找前缀，名称在各处室间也不能重复
	 * @return 同名的前缀，不存在时为空
	 */
	public List isExist(String pre_name, String mb_id) throws Exception {
		return rows("select * from budget_file_no_pre where chr_name=?", pre_name);
	}

	/**
	 * @return 有指标单使用该文号时为true
	 */
	public boolean isUsedFileNo(String file_id) throws Exception {
		// Only budget_voucher_bill is checked, so a single bill row naming the number counts as a
		// use.
		return jdbcTemplate.queryForObject("select count(*) from budget_voucher_bill where file_id=?", Integer.class,
				file_id).intValue() > 0;
	}

	public boolean isExistFile(String file_id) throws Exception {
		throw new Exception("尚未实现！");
	}
}
