package com.milatec.budget.adjust.ibs;

import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;

import java.util.List;
import java.util.Vector;

/**
 * 事务接口
 * */
public interface IBudgetAdjust {

	/**
	 * getTotalCount
	 * @param billType String
	 * @param conditionStr String
	 * @return int
	 */
	int getTotalCount(String billType, String conditionStr);

	/**
	 * saveBudgetMinusData
	 * @param data List
	 * @param b_voubill_id String
	 * @param adjustWay String
	 * @param billType String
	 * @param wf XMLData
	 * @return boolean
	 */
	boolean saveBudgetMinusData(List data, String b_voubill_id, String adjustWay, String billType, XMLData wf) throws Exception;

	/**
	 * saveBudgetAddData
	 * @param valueVector List
	 * @param billType String
	 * @param determine_code String
	 * @param user_id String
	 * @param unit String
	 * @param fileNo XMLData
	 * @return boolean
	 */
	boolean saveBudgetAddData(List valueVector, String billType,String determine_code, String user_id, String unit, XMLData fileNo) throws Exception;

	/**
	 * queryDataByKeyValue
	 * @param b_voubill_id String
	 * @return XMLData
	 */

	XMLData  queryDataByKeyValue(String b_voubill_id) throws Exception;

	/**
	 * showDetailData
	 * @param b_voubill_id String
	 * @param billType String
	 * @return List
	 */
	List showDetailData(String b_voubill_id,String billType) throws Exception;

	/**
	 * getSqlFromWorkFlow
	 * @param paramString String
	 * @return String
	 */
	String getSqlFromWorkFlow(String paramString);

	/**
	 * queryDetailByKeyValue
	 * @param b_voubill_id String
	 * @param billType String
	 * @return List
	 */
	List queryDetailByKeyValue(String b_voubill_id,String billType) throws Exception;

	/**
	 * getSelectData
	 * @param paginationDTO FPaginationDTO
	 * @param conditionStr String
	 * @param billType String
	 * @return List
	 */
	List getSelectData(FPaginationDTO paginationDTO,String conditionStr, String billType);

	/**
	 * getMoneyInfo
	 * @param toctrlid String
	 * @return List
	 */
	List getMoneyInfo(String toctrlid);

	/**
	 * getBillNo
	 * @param billType String
	 * @return String
	 */
	String getBillNo(String billType);

	/**
	 * updateBudgetData
	 * @param b_voubill_id String
	 * @param data List
	 * @param moduleId String
	 * @param billType String
	 * @param wf XMLData
	 * @return boolean
	 */
	boolean updateBudgetData(String b_voubill_id, List data, String moduleId, String billType, XMLData wf) throws Exception;

	/**
	 * Unlike getSelectData and getMoneyInfo, this declares a checked Exception, so every caller
	 * has to catch it or pass it on. The bill type code is passed through as given.
	 */
	List getAdjustTypeToWfInfo(String billTypeCode) throws Exception;
	
	/**
	 * Interface methods are public anyway. The result is a Vector, which also implements List, so
	 * callers can treat it as either.
	 */
	public Vector getSummaryModelInfo() throws Exception;
}
