/*
 * Opens a DetailSearch window for the current module panel; the panel must be a BGPanel, or the
 * cast throws ClassCastException.
 */
package com.milatec.budget.action;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.frame.ui.DetailSearch;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Title: DetailSearchAction
 * </p>
 * <p>
 * Description:获得详细信息操作
 * </p>
 * 
 */

public class DetailSearchAction extends CommonAction
{
	private static final long serialVersionUID = 1L;

	public void actionPerformed(ActionEvent e)
	{
		new DetailSearch((BGPanel)super.getModulePanel());
	}
}
