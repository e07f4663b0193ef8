package com.milatec.budget.sysfileno.ibs;

import java.util.List;

/**
 * <p>文号维护 </p>
 */

public interface IFileNOPro {
	
	/**
	 * 取文号维护最顶级的数据
	 * @param str
	 * @return
	 * @throws Exception
	 */
	public List getFPreByMb(String str) throws Exception;
	
	/**
	 * 保存
	 * @param mb_id
	 * @param savedata
	 * @return
	 * @throws Exception
	 */
	public boolean savepre(String mb_id, List savedata) throws Exception;
	
	/**
	 * 判断维护产生的文号所关联文号是否存在
	 * @param fro_id
	 * @return
	 * @throws Exception
	 */
	public boolean isUsed(String fro_id) throws Exception;

	/**
	 * 删除
	 * @param qh_id
	 * @param proqh_id
	 * @return
	 * @throws Exception
	 */
	public boolean delete(String qh_id, List proqh_id) throws Exception;
}
