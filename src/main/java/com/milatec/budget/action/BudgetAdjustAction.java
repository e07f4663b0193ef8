/*
 * Opens a budget-adjustment window chosen by the action's "billType" parameter and hands it the
 * module panel cast to BGMain. Codes 112, 122 and 132 open BAStraight, and codes 113, 123 and 133
 * open BABetween. Any other code does nothing.
 */
package com.milatec.budget.action;

import com.milatec.budget.adjust.ui.BABetween;
import com.milatec.budget.adjust.ui.BAStraight;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Title: BudgetAdjustAction
 * </p>
 * <p>
 * Description:预算调整相关操作
 * </p>
 * 
 */

public class BudgetAdjustAction extends CommonAction
{
	private static final long serialVersionUID = -3284307585972292925L;

	public void actionPerformed(ActionEvent e)
	{
		// If the billType parameter is missing, toString throws here, before any branch is
		// reached.
		String billType = super.getParameter("billType").toString();
		if("112".equals(billType))
		{
			new BAStraight((BGMain)super.getModulePanel(), billType);
		}
		else if("113".equals(billType))
		{
			new BABetween((BGMain)super.getModulePanel(), billType);
		}
		else if("122".equals(billType))
		{
			new BAStraight((BGMain)super.getModulePanel(), billType);
		}
		else if("123".equals(billType))
		{
			new BABetween((BGMain)super.getModulePanel(), billType);
		}
		else if("132".equals(billType))
		{
			new BAStraight((BGMain)super.getModulePanel(), billType);
		}
		else if("133".equals(billType))
		{
			new BABetween((BGMain)super.getModulePanel(), billType);
		}
	}
}
