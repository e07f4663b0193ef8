/*
 * Declares a budget contract of four methods, each of which may throw Exception, returning
 * XMLData, a boolean, a List or a String.
 */
package com.milatec.budget.special.ibs;

import com.milatec.pf.util.XMLData;

import java.util.List;

public interface FBudget {
	/**
	 * Receives two SQL strings, a main query and a separate count query.
	 */
	public XMLData getBudget(String strSql, String strCountSql)
			throws Exception;
	public boolean saveFreeze(List data, String strFlag)
			throws Exception;
	public List getSumType()
			throws Exception;
	public String getDataRightSql(String strAliasTab) throws Exception;
}
