package com.milatec.budget.sysfileno.bs;

import com.milatec.budget.input.bs.BaseBS;
import com.milatec.budget.sysfileno.ibs.IFileNOPro;

import java.util.List;

/**
 * 文号前缀维护服务
 */
public class FileNoProBS extends BaseBS implements IFileNOPro {

	public List getFPreByMb(String condition) throws Exception {
		throw new Exception("尚未实现！");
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
