/*
 * Lists file-number prefixes from budget_file_no_pre, filtered by a caller-built condition and
 * sorted by code.
 */
package com.milatec.budget.sysfileno.bs;

import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.sysfileno.ibs.IFileNOPro;

import java.util.List;

/**
 * 文号前缀维护服务
 */
public class FileNoProBS extends BaseBS implements IFileNOPro {

	/**
	 * @param condition 以and开头的条件，前缀表别名a
	 * @return 前缀 chr_id, chr_code, chr_name, mb_id
	 */
	public List getFPreByMb(String condition) throws Exception {
		// where 1=1 lets condition be empty or begin with "and"; it is inserted verbatim and must
		// use the alias a.
		return rows("select a.* from budget_file_no_pre a where 1=1 " + condition + " order by a.chr_code");
	}

	public boolean savepre(String mb_id, List savedata) throws Exception {
		throw new Exception("尚未实现！");
	}

	public boolean isUsed(String fro_id) throws Exception {
		throw new Exception("尚未实现！");
	}

	public boolean delete(String mb_id, List proqh_id) throws Exception {
		throw new Exception("尚未实现！");
	}
}
