package com.milatec.budget.assign.ibs;

import java.util.List;

public interface IBGAccredit {

	/**得到指定模块下可授权的用户列表
	 * @param moduleID
	 * @return
	 * @throws Exception
	 */
	public List getAccreditBy(String moduleID) throws Exception;
	
	/**得到当前默认负责人（暂定唯一）
	 * @return
	 * @throws Exception
	 */
	public String getChief() throws Exception;
	
	/**保存一次批量授权
	 * @param leftData
	 * @param grantUser
	 * @return
	 * @throws Exception
	 */
	public boolean saveGrant(List leftData,List grantUser)throws Exception;
	/**获取已授权的信息
	 * @return List(XMLData[])
	 * @throws Exception
	 */
	public List getGranted()throws Exception;
	
	/**取消授权
	 * @param queryList
	 * @return
	 * @throws Exception
	 */
	public boolean cancelGrant(List queryList)throws Exception;
}
