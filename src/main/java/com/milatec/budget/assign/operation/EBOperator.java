/*
 * Wraps the budget and accreditation services behind simple calls for the screens in this package,
 * and builds dictionary trees for tree-assist inputs. The constructor looks up both services and a
 * dictionary service through BeanFactoryUtil. Most methods then pass their arguments straight to
 * one of those services. save and update first take the rows currently shown in an FListPanel.
 * setCopy sets up a list panel's sub-controls for each copied column and returns a code for the
 * kind of control it found.
 */
package com.milatec.budget.assign.operation;

import com.milatec.budget.assign.ibs.IBGAccredit;
import com.milatec.budget.assign.ibs.IEBudget;
import com.milatec.budget.assign.ui.BudgetTreeModel;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.dictionary.interfaces.IDictionary;
import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

/**
 * 封装对支出编制数据操作的管理
 */
public class EBOperator {
	/**
	 * Budget service. It backs the budget lists, saves, updates, copy columns and the child rows
	 * of dictionary trees.
	 */
	private IEBudget EBBean;
	/**
	 * Accreditation service from the same configuration file. Every grant-related method here
	 * delegates to it.
	 */
	private IBGAccredit BTBean;
	/**
	 * Dictionary service. getEBud and getBudTreeData call it, so the constructor must have
	 * completed for them to work.
	 */
	private IDictionary dictionary = null;
	
	/**
	 * Each new instance repeats all three service lookups. BudgetTreeModel creates one instance
	 * per query, so it pays this cost each time. A failed lookup throws from the constructor.
	 */
	public EBOperator() {
		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/budget/assign/conf/bgaccreditconf.xml");
		this.EBBean = (IEBudget) factory.getBean("bg.ebudgetService");
		
		BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/budget/assign/conf/bgaccreditconf.xml");		
		this.BTBean= (IBGAccredit) beanfactory.getBean("bg.bgaccreditService");
		
        // The dictionary comes from getSpringBeanFactory, not the getBeanFactory used for the two
        // services above.
        BeanFactory dictionaryfactory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/pf/dictionary/interfaces/dictionary.xml");
        dictionary = (IDictionary)dictionaryfactory.getBean("sys.dictionaryService");
	}
	
	/**取得编制列表
	 * @param fileno
	 * @return
	 * @throws Exception
	 */
	public List getEBudget(String fileno) throws Exception
	{
		return EBBean.getEBudget(fileno);
	}
	
	/**得到已编预算列表
	 * @param code，ele_code代码的值
	 * @param sql，扩展查询sql
	 * @param name，支出编制来自名称项目名称
	 * @param flag，支出来自1/项目2/详查3编制
	 * @return
	 * @throws Exception
	 */
	public List getEBud(String code,String sql,ConditionObj obj,String name,String flag) throws Exception
	{
		dictionary.getElementSet("");
		// The service receives all five arguments unchanged. BGAccredit, for example, passes code
		// "171", an avi_money filter, a null ConditionObj, an empty name and flag "2".
		return EBBean.getEBud(code,sql, obj,name,flag);
	}
	
	/**新增一次预算单据第1步就保存bill_id
	 * @param billData
	 * @return
	 * @throws Exception
	 */
	public boolean save(XMLData billData, FListPanel table) throws Exception {
		// The rows to save are whatever the panel currently holds. The empty list created first is
		// replaced at once.
		List tableList=new ArrayList();
		tableList=table.getData();
		return EBBean.saveBudget(billData,tableList);
	}
	
	/**获得预算支出科目信息（上年同期、本年累计、年初预算）
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public String getCopyColumn(String para) throws Exception {
		return EBBean.getCopyColumn(para);
	}
	
	/**修改一次编制的计划
	 * @param billData
	 * @param table
	 * @param delData
	 * @return
	 * @throws Exception
	 */
	public boolean update(XMLData billData, FListPanel table, List delData) throws Exception {
		// As in save, the panel's current rows are sent. delData is passed alongside them
		// untouched.
		List tableList=new ArrayList();
		tableList=table.getData();
		return EBBean.updateBudget(billData,tableList, delData);
	}
	
	/**获取已授权的信息
	 * @return
	 * @throws Exception
	 */
	public List getGranted()throws Exception
	{
		return BTBean.getGranted();
	}
	
	/**得到指定模块下可授权的用户列表
	 * @param moduleID
	 * @return
	 * @throws Exception
	 */
	public List getAccreditBy(String moduleID)throws Exception
	{
		return BTBean.getAccreditBy(moduleID);
	}
	
	/**得到当前默认负责人
	 * @return
	 * @throws Exception
	 */
	public String getChief()throws Exception
	{
		return BTBean.getChief();
	}
	
	/**保存一次批量授权
	 * @param leftData
	 * @param grantUser
	 * @return
	 * @throws Exception
	 */
	public boolean saveGrant(List leftData,List grantUser)throws Exception
	{
		return BTBean.saveGrant(leftData, grantUser);
	}
	
	/**取消授权
	 * @param queryList
	 * @return
	 * @throws Exception
	 */
	public boolean cancelGrant(List queryList)throws Exception
	{
		return BTBean.cancelGrant(queryList);
	}
	
	/**得到主数据的维度TREE
	 * @param code 字典的代码
	 * @param parentId 父节点的记录标识
	 * @return
	 * @throws Exception
	 */
	public List getBudTreeData(String code,String parentId) throws Exception{
		List list=null;
		// A parentId of "false" asks for the top level. A null parentId throws
		// NullPointerException here.
		if(parentId.equals("false"))
		{
			// Top level: the first page of dictionary element "EN" is read, filtered by is_leaf=0
			// and ordered by chr_code. The code argument is ignored in this branch.
			FPaginationDTO dto=new FPaginationDTO();
			dto.setCurrpage(0);
			list = dictionary.findEleValues("EN", dto,  null, false,  null,  null,  " and is_leaf=0 order by chr_code");
		}
		else
		{
			// Below the top level, the ele_source sub-object of the element set for code names the
			// table. EBBean then returns the rows under parentId from that table.
			String table_name = dictionary.getElementSetByCode(code).getSubObject("ele_source")
					.toString();
			list = EBBean.getBudTreeData(table_name, parentId);
		}
		return list;
	}
	
	/**电子表格保存前的检查，如果不符合则抛出异常
	 * @param data
	 * @return
	 */
	public boolean ischeck(XMLData data) throws Exception{
		// The three fields are checked in order, and the first one that is blank after trimming
		// throws with its own message. Only one problem is reported per call.
		if(data.get("file_pre").toString().trim().equals(""))
		{
			throw new Exception("没有填写前缀 ！");
		}
		if(data.get("file_year").toString().trim().equals(""))
		{
			throw new Exception("没有填写文号年度 ！");
		}
		if(data.get("file_num").toString().trim().equals(""))
		{
			throw new Exception("没有填写文序号 ！");
		}
		return true;
	}
	
	/**
	 * For each copied column name, such as "en", this looks up sub-control "en_id_sub" and records
	 * a code under "en_id". The code is "0" for a tree-assist input, "1" for a combo box and "2"
	 * for a text field. Classes are compared by exact name, so subclasses, other controls or a
	 * missing control get no entry at all.
	 */
	public XMLData setCopy(XMLData data,FListPanel downPanel,String []copyvaules,String csop_copy,String type){
		XMLData types=new XMLData();
		// Becomes 1 when "en" is among the copied columns. This stops the top-level tree setup at
		// the end of the method.
		int exist_en=0;
		for(int i=0;i<copyvaules.length;i++)
		{
			String copyid=copyvaules[i]+"_id";
			String subid=copyid+"_sub";
			if(copyvaules[i].equals("en"))
				exist_en=1;
			if(downPanel.getSubControl(subid)!=null&&(downPanel.getSubControl(subid).getClass().getName().equals("com.milatec.pf.dictionary.control.FTreeAssistInput")))
			{
				FTreeAssistInput column=new FTreeAssistInput();
				column=((FTreeAssistInput)downPanel.getSubControl(subid));
				if(column!=null)
				{
					// When csop_copy is "1", the tree is rebound to a BudgetTreeModel rooted at
					// the value data holds under copyid. When it is "0", the tree is disabled. Any
					// other value leaves the control as it is, but the type is still recorded.
					if(csop_copy.equals("1"))
					{
						column.setRefModel(new BudgetTreeModel(copyvaules[i], data.get(copyid).toString()));
					}
					if(csop_copy.equals("0"))
					{
						column.setEnabled(false);
					}
				}
				types.put(copyid, "0");
			}
			else if(downPanel.getSubControl(subid)!=null&&(downPanel.getSubControl(subid).getClass().getName().equals("com.milatec.pf.control.FComboBox")))
			{
				if(csop_copy.equals("0"))
				{
					FComboBox column=(FComboBox)downPanel.getSubControl(subid);
					column.setEnabled(false);
				}
				types.put(copyid, "1");
			}
			else if(downPanel.getSubControl(subid)!=null&&(downPanel.getSubControl(subid).getClass().getName().equals("com.milatec.pf.control.FTextField")))
			{
				if(csop_copy.equals("0"))
				{
					FTextField column=(FTextField)downPanel.getSubControl(subid);
					column.setEnabled(false);
				}
				types.put(copyid, "2");
			}
		}
		// When type is "0" and "en" was not copied, en_id_sub gets a tree starting at the top
		// level (parent "false"). The cast throws ClassCastException if that control is not an
		// FTreeAssistInput.
		if(type.equals("0"))
		{
			if(downPanel.getSubControl("en_id_sub")!=null&&exist_en==0)
			{
				FTreeAssistInput column=new FTreeAssistInput();
				column=((FTreeAssistInput)downPanel.getSubControl("en_id_sub"));
				column.setRefModel(new BudgetTreeModel("en", "false"));
			}
		}
		return types;
	}

	
}
