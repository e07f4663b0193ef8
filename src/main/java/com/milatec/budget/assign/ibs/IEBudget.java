package com.milatec.budget.assign.ibs;

import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IEBudget {
	/**取得编制级别列表
	 * @return List
	 */
	public List getEBudget(String ele_code)throws Exception;
	
	/**得到已编预算列表
	 * @param code，ele_code代码的值
	 * @param sql，扩展查询sql
	 * @param name，支出编制来自名称项目名称
	 * @param flag，支出来自1/项目2/详查3编制
	 * @return
	 * @throws Exception
	 */
	public List getEBud(String code,String sql,ConditionObj con,String name,String flag)throws Exception;

	/**新增一次预算单据第1步就保存bill_id
	 * @param billData
	 * @return
	 * @throws Exception
	 */
	public boolean saveBudget(XMLData billData,List tableData) throws Exception;
	
	/**修改一次单据（删除旧的数据插入新的数据）
	 * @param billData，
	 * @return
	 */
	public boolean updateBudget(XMLData billData,List tableData,List delData)throws Exception;
	
	/**获得预算支出科目信息（上年同期、本年累计、年初预算）
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public String getCopyColumn(String para) throws Exception;
	
	/**得到指定ID的单据主体信息
	 * @param billid
	 * @param codeid
	 * @return
	 * @throws Exception
	 */
	public XMLData getMXbyId(String billid,String codeid)throws Exception;
	
	/**得到主数据的维度TREE
	 * @param element_code 字典的代码
	 * @param parent_id 父节点的记录标识
	 * @return
	 * @throws Exception
	 */
	public List getBudTreeData(String element_code,String parent_id) throws Exception;
}
