/*
 * Client-side wrapper around the budget service bean taken from a Spring bean factory. It builds
 * paged SQL for budget balances, loads document types and operation logs, and sends freeze or
 * unfreeze requests for the rows selected in a list panel. Read failures are replaced by
 * fixed-text exceptions. A freeze failure that names a row becomes a row selection plus a
 * row-specific message.
 */
package com.milatec.budget.special.operation;

import com.milatec.budget.special.ibs.FBudget;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class SpecialOperation {
	private FBudget BudgetBean = null;
	public SpecialOperation() {
		// The service comes from the specialconf.xml bean definitions; setBudgetBean can replace
		// it afterwards.
		BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/budget/special/conf/specialconf.xml");
		BudgetBean = (FBudget) beanfactory.getBean("bg.budgetFreezeService");
	}
	
	public void setBudgetBean(FBudget BudgetBean){
		this.BudgetBean = BudgetBean;
	}	
	
    //得到指定格式的系统当前日期
    public String getDate(String str){
    	Date myDate = new Date();
    	SimpleDateFormat formatter = new SimpleDateFormat(str);
    	return formatter.format(myDate);
    }
    
    //保存冻结或解冻
	public void saveFreeze(FListPanel Table, String flag) throws Exception {
		int errrow = 0;
		try {
			// The service gets clones of the selected rows, not the list panel's own row objects.
			List listData = Table.getSelectedData();
			List listDataClone = new ArrayList();
			for (int i = 0; i < listData.size(); i++) {
				listDataClone.add(((XMLData) listData.get(i)).clone());
			}
			BudgetBean.saveFreeze(listDataClone, flag);
		} catch (Exception e) {
			//当数据出错时选中此行；不是“行号|原因”的错误原样抛出
			if (e.getMessage() == null || !e.getMessage().matches("(?s)\\d+\\|.*"))
				throw e;
			// The service reports a bad row as "rowNumber|reason", and e.toString() is "ClassName:
			// message", so the text between ": " and the first "|" is the 1-based row number;
			// "3|reason" selects table row index 2 and rethrows 第3行 plus the reason.
			String rowIndex=e.toString().substring(e.toString().indexOf(": ")+2,e.toString().indexOf("|"));
			errrow = Integer.parseInt(rowIndex);  
			Table.setRowSelectionInterval(errrow-1,errrow-1);
			String sufStr=e.toString().substring(e.toString().indexOf("|")+1);
			e.printStackTrace();
			throw new Exception("第" + Integer.toString(errrow) + "行数据出现问题！\n" + sufStr);
		}
	}
	
	//返回空的凭证数据
	public XMLData vouXML(XMLData data){
		// The argument is ignored; a new empty XMLData is always returned.
		XMLData vouData = new XMLData();
		return vouData;
	}
	
	//得到预算余额
	public XMLData getBlance(int pageIndex, int pageRows, String condition) throws Exception {
		XMLData data = null;
		String sql = "";
		String countSql = "";
		
		if(pageIndex == 0)
			pageIndex = 1;
		if(condition == "")
			condition = " and 1=1";
		try {
			// Rows are numbered with rownum after sorting, then sliced: page 2 with 20 rows keeps
			// ids 21 to 40. The filter leaves freezed_money out, so rows with nothing left to use
			// can still appear.
			sql = "select * from (select rownum as id,s.* from (select t.*,t.budget_money - t.minus_budget_money  - t.freezed_money -  t.planned_money - t.plan_money  as canuse_budget_money from vw_budget_gl_balance   t " +
			 "where t.set_year = '" + Global.clientContext.getAttribute("set_year") + "' and ( t.budget_money - t.minus_budget_money - t.planned_money - t.plan_money > 0 ) and ( t.budget_money > 0  ) "  + 
			condition + BudgetBean.getDataRightSql("t") + " order by t.sum_type_code,t.file_name , t.MB_CODE,t.MK_CODE,t.EN_CODE,t.BS_CODE) s) tab " + 
			" where tab.id>" + (pageIndex-1)*pageRows + " and tab.id<=" + pageIndex*pageRows;
			// Same filters as the page query but without paging, so total_count covers the whole
			// result.
			countSql = "select count(*) from vw_budget_gl_balance t where t.set_year = '" + Global.clientContext.getAttribute("set_year") + "'  and (  t.budget_money - t.minus_budget_money - t.planned_money - t.plan_money > 0 ) and ( t.budget_money > 0  ) "  + condition + BudgetBean.getDataRightSql("t");
			data = BudgetBean.getBudget(sql,countSql);
		} catch (Exception e) {
			// The cause is dropped; callers see only this message.
			throw new Exception("获取数据失败！");
		}
		return data;
	}
	
	//得到单据类型
	public List getSumType() throws Exception{
		List rs = null;
		try {
			rs = BudgetBean.getSumType();
		} catch (Exception e) {
			throw new Exception("获取单据类型失败！");
		}
		return rs;
	}
	
	//得到指定单据的操作日志
	public List getWFLog(String from_ctrlid) throws Exception {
		List list = new ArrayList();
		try {
			//转义单引号,防止拼接SQL时被注入
			String ctrlId = from_ctrlid == null ? null : from_ctrlid.replace("'", "''");
			String sql = "select * from vw_budget_freeze_log where fromctrlid='" + ctrlId + "'";
			// No count query is given, and only the record list is returned.
			list = BudgetBean.getBudget(sql, null).getRecordList();
		} catch (Exception e) {
			throw new Exception("获取操作日志失败！");
		}
		return list;
	}
}
