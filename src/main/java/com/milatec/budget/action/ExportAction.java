/*
 * Calls export on the module panel cast to BGPanel; any exception, including a failed cast, is
 * shown in a message box with its message.
 */
package com.milatec.budget.action;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Title: ExportAction
 * </p>
 * <p>
 * Description:导出操作
 * </p>
 * 
 */

public class ExportAction extends CommonAction
{
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			BGPanel bgMain=(BGPanel)super.getModulePanel();
			bgMain.export();
		}
		catch (Exception e1)
		{
			new MessageBox(e1.getMessage(), 2, 1).show();
		}
	}
}
