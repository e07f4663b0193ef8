package com.milatec.budget.sysfileno.bs;

import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.sysfileno.ibs.IFILENO;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.util.Hashtable;
import java.util.List;

/**
 * 文号服务：文号（BUDGET_FILENO）及其前缀（BUDGET_FILEPRE）
 */
public class FileNoBS extends BaseBS implements IFILENO {

	/**
	 * @param condition 以and开头的条件
	 * @return 前缀 chr_id, chr_code, chr_name, mb_id
	 */
	public List getPros(String condition) throws Exception {
		return rows("select * from budget_file_no_pre where 1=1 " + condition + " order by chr_code");
	}

	/**
	 * @param condition 以and开头的条件
	 * @return 文号 chr_id, chr_code, chr_name, file_pre, file_year, file_num, title, file_date, memo, ...
	 */
	public List getDatas(String condition) throws Exception {
		return rows("select * from budget_fileno where 1=1 " + condition + " order by chr_code");
	}

	/**
	 * @return 当前用户所在处室的ID，没有时为空串
	 */
	public String getMbId() throws Exception {
		List list = rows("select mb_id from sys_usermanage where user_id=?", Global.getUserId());
		Object mb_id = list.isEmpty() ? null : ((XMLData) list.get(0)).get("mb_id");
		return mb_id == null ? "" : mb_id.toString();
	}

	public Hashtable getPeriod() throws Exception {
		throw new Exception("尚未实现！");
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

	public String save(XMLData filenodata, List list) throws Exception {
		throw new Exception("尚未实现！");
	}

	public boolean update(XMLData filenodata, List list) throws Exception {
		throw new Exception("尚未实现！");
	}

	public List getEndata() throws Exception {
		throw new Exception("尚未实现！");
	}

	public boolean deleteFileNo(String file_id) throws Exception {
		throw new Exception("尚未实现！");
	}

	public List getFNData(int pageIndex, int pageCount, XMLData value) throws Exception {
		throw new Exception("尚未实现！");
	}

	public List getFileNoByEn(String chr_id, int pageIndex, int pageCount) throws Exception {
		throw new Exception("尚未实现！");
	}

	public List FindBudgets(String file_id) throws Exception {
		throw new Exception("尚未实现！");
	}

	public String saveFilePre(String pre_name, String mb_id) throws Exception {
		throw new Exception("尚未实现！");
	}

	public List isExist(String pre_name, String mb_id) throws Exception {
		throw new Exception("尚未实现！");
	}

	public boolean isUsedFileNo(String file_id) throws Exception {
		throw new Exception("尚未实现！");
	}

	public boolean isExistFile(String file_id) throws Exception {
		throw new Exception("尚未实现！");
	}
}
