package com.milatec.budget.wfmanager.ibs;

import java.util.List;

public interface IAdjustTypeToWorkflow {
	
	/**
	 * 保存配置信息
	 * @param dataList		配置要素
	 * @param outCode		调出工作流编码
	 * @param inCode		调入工作流编码
	 * @param adjustType	调整类型
	 * @throws Exception	抛出异常
	 */
	public void saveWfData(List dataList,String outCode,String inCode,String adjustType) throws Exception;
	
	/**
	 * 根据调整类型，加载配置要素信息
	 * @param adjustType	调整类型
	 * @return				配置要素信息
	 * @throws Exception	抛出异常
	 */
	public List getWfData(String adjustType) throws Exception;
	
	/**
	 * 加载工作流信息
	 * @return				工作流信息
	 * @throws Exception	抛出异常
	 */
	public List getWfInfo() throws Exception;

}
