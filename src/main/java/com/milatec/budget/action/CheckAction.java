/*
 * Starts the Check operation on the module panel's selected bill rows and passes along the action
 * type; with nothing selected it only shows a warning message box.
 */
package com.milatec.budget.action;

import com.milatec.budget.frame.Operation.Check;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Title: CheckAction
 * </p>
 * <p>
 * Description:审核操作
 * </p>
 * 
 */

public class CheckAction extends CommonAction
{
	public void actionPerformed(ActionEvent e)
	{
		if(((BGPanel) super.getModulePanel()).billTable.getSelectedData().size()>0)
		{
			new Check((BGPanel)super.getModulePanel(), getActionType());
		}
		else
		{
			new MessageBox("请选择您要审核的数据！",2,1).show();
		}
	}
}
