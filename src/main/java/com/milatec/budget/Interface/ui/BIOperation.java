/*
 * Passes budget-interface code-contrast operations to a service bean fetched from a Spring bean
 * factory, and adds one local step that maps external codes to internal ids before saving rows to
 * a temporary store. The constructor must do the lookup before any other method uses the bean.
 */
package com.milatec.budget.Interface.ui;

import com.milatec.budget.Interface.ibs.IBIContrast;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.springframework.beans.factory.BeanFactory;

public class BIOperation 
{

	private IBIContrast BICBean;
	
	public BIOperation() 
	{
		BeanFactory factory = BeanFactoryUtil.getBeanFactory("com/milatec/budget/Interface/conf/biconf.xml");
		// If the named bean does not implement IBIContrast, the cast fails and construction
		// throws.
		this.BICBean = (IBIContrast)factory.getBean("bg.bicontrastService");
	}	

	public List getElement()throws Exception
	{
		return this.BICBean.getElement();
	}

	public boolean saveCtcodes(XMLData card, List listcodes, List olds)throws Exception
	{
		return this.BICBean.saveCtcodes(card, listcodes, olds);
	}

	public List getCodeTrans(String con) throws Exception
	{
		return this.BICBean.getCodeTrans(con);
	}

	public boolean deleCtcodes(List deleList) throws Exception
	{
		return this.BICBean.deleCtcodes(deleList);
	}

	public boolean getTranslist(List orilist,Vector keys)throws Exception
	{
		List result = new ArrayList();
		// The empty string is passed as the condition when fetching the code-mapping rows.
		List trancode = getCodeTrans("");
		for(int i=0;i<orilist.size();i++)
		{
            XMLData data = (XMLData)orilist.get(i);
            for(int j=0;j<keys.size();j++)
            {
            	if(data.get(keys.get(j))!=null)
            	{
            		// The value is trimmed once, so every mapping for this key is compared with
            		// that same trimmed value, e.g. " 01 " matches out_code "01" and becomes its
            		// inner_id.
            		String value = data.get(keys.get(j)).toString().trim();
            		for(int m=0;m<trancode.size();m++)
            		{
            			XMLData codes = (XMLData)trancode.get(m);
            			if(codes.get("inner_element").equals(keys.get(j))&&codes.get("out_code").equals(value))
            			{
            				// If several mappings match, the last one's inner_id is kept.
            				data.put(keys.get(j),codes.get("inner_id"));
            			}
            		}
            	}           	
            }
            // Rows are changed in place, so the caller's list also holds the translated values.
            result.add(data);
		}
		
		return this.BICBean.savebieletemp(result);
	}

	public boolean saveAndDelete(XMLData billData, List tablelist,String flag)throws Exception
	{
		try
		{
			XMLData wfData = new XMLData();
			// The table rows are wrapped under the "row" key.
			wfData.put("row", tablelist);
			return this.BICBean.bielesave(billData, wfData, flag);
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	public List gettemps(String con)throws Exception
	{
		return this.BICBean.gettemps(con);
	}
	
	public boolean oriTempSave(List list)throws Exception
	{
		return this.BICBean.oriTempSave(list);
	}
	
	public List gettemps_ori()throws Exception
	{
		return this.BICBean.gettemps_ori();
	}
}
