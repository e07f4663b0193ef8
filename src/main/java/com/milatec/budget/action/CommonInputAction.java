/*
 * Opens a budget-input dialog chosen by the "billType" and "inputType" parameters. Type 111 always
 * opens Input. Types 121 and 131 open Input when inputType is "0", and open EBInput or UTBInput
 * respectively when it is "1". Type 151 opens ControlInput on a ControlPanel. Any other
 * combination does nothing.
 */
package com.milatec.budget.action;

import com.milatec.budget.assign.ui.EBInput;
import com.milatec.budget.assign.ui.UTBInput;
import com.milatec.budget.bgcontrol.ui.ControlInput;
import com.milatec.budget.bgcontrol.ui.ControlPanel;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.ui.Input;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

/**
 * <p>
 * Title: CommonInputAction
 * </p>
 * <p>
 * Description:预算录入
 * </p>
 * 
 */

public class CommonInputAction extends CommonAction
{
	private static final long serialVersionUID = 17L;

	JDialog frame = null;

	String billType;

	String inputType;

	public void actionPerformed(ActionEvent e)
	{
		// Both parameters are read on every call, even for types that ignore inputType, so a
		// missing inputType throws even for 111 or 151.
		billType = super.getParameter("billType").toString();
		inputType = super.getParameter("inputType").toString();
		if(billType.equalsIgnoreCase("111"))
		{
			new Input((BGPanel)super.getModulePanel(), billType);
		}
		else if(billType.equalsIgnoreCase("121")&&inputType.equalsIgnoreCase("0"))//手工录入
		{
				new Input((BGPanel)super.getModulePanel(), billType);
		}
		else if(billType.equalsIgnoreCase("121")&&inputType.equalsIgnoreCase("1"))
		{
			new EBInput((BGPanel)super.getModulePanel());
		}
		else if(billType.equalsIgnoreCase("131")&&inputType.equalsIgnoreCase("0"))//手工录入
		{
			new Input((BGPanel)super.getModulePanel(), billType);
		}
		else if(billType.equalsIgnoreCase("131")&&inputType.equalsIgnoreCase("1"))
		{
			new UTBInput((BGPanel)super.getModulePanel());

		}
		else if(billType.equalsIgnoreCase("151"))
		{
			new ControlInput((ControlPanel)super.getModulePanel(), billType);
		}
	}
}
