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
	 * @param valueVector List
	 * @param billType String
	 * @param determine_code String
	 * @param user_id String
	 * @param fileNo XMLData
	 * @return boolean
	 */
	boolean saveBudgetMinusData(List valueVector, String billType, String determine_code, String user_id, XMLData fileNo) throws Exception;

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
	 * @param paramString String
	 * @return XMLData
	 */

	XMLData  queryDataByKeyValue(String paramString) throws Exception;

	/**
	 * showDetailData
	 * @param paramString String
	 * @param billType String
	 * @return List
	 */
	List showDetailData(String paramString,String billType) throws Exception;

	/**
	 * getSqlFromWorkFlow
	 * @param paramString String
	 * @return String
	 */
	String getSqlFromWorkFlow(String paramString);

	/**
	 * queryDetailByKeyValue
	 * @param billType String
	 * @param keyValue String
	 * @return List
	 */
	List queryDetailByKeyValue(String billType,String keyValue) throws Exception;

	/**
	 * getSelectData
	 * @param paginationDTO FPaginationDTO
	 * @param conditionStr String
	 * @param determine_code String
	 * @return List
	 */
	List getSelectData(FPaginationDTO paginationDTO,String conditionStr, String determine_code);

	/**
	 * getMoneyInfo
	 * @param billType String
	 * @return List
	 */
	List getMoneyInfo(String billType);

	/**
	 * getBillNo
	 * @param billType String
	 * @return String
	 */
	String getBillNo(String billType);

	/**
	 * updateBudgetData
	 * @param drawOrder String
	 * @param vectorData List
	 * @param billType String
	 * @param determineID String
	 * @param Xmldata XMLData
	 * @return boolean
	 */
	boolean updateBudgetData(String drawOrder, List vectorData, String billType,String determineID, XMLData Xmldata) throws Exception;

	List getAdjustTypeToWfInfo(String adjustType) throws Exception;
	
	public Vector getSummaryModelInfo() throws Exception;
}
