/*
 * Declares list-returning queries, several filtered by a condition string, and boolean-returning
 * save and delete operations; every method may throw any Exception, so callers must catch
 * failures.
 */
package com.milatec.budget.Interface.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface IBIContrast
{
	public List getElement() throws Exception;

	/**
	 * Takes one card record plus two row lists, one passed as detail and one as old, and reports
	 * the outcome as a boolean.
	 */
	public boolean saveCtcodes(XMLData card, List detail, List old) throws Exception;

	public List getCodeTrans(String con)throws Exception;	
	
	public boolean deleCtcodes(List records) throws Exception;
	
	public boolean savebieletemp(List list) throws Exception;

	public List gettemps(String con) throws Exception;

	public boolean  bielesave(XMLData billData, XMLData detailData, String wf_flag)throws Exception; 

	public boolean  oriTempSave(List list)throws Exception;

	public List gettemps_ori()throws Exception; 
}
