/*
 * Looks up source and destination vouchers for the current row of a BGFreeze panel's table through
 * FindCtrledVoucher. Every error, including having no selection, is raised as an exception and
 * shown in a message box.
 */
package com.milatec.budget.action;

import com.milatec.budget.special.ui.BGFreeze;
import com.milatec.budget.util.FindCtrledVoucher;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;

import java.awt.event.ActionEvent;

/**
 * <p>
 * Title: CtrledVoucherAction
 * </p>
 * <p>
 * Description:查看来源去向操作
 * </p>
 * 
 */

public class CtrledVoucherAction extends CommonAction
{
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			BGFreeze bgFreeze = (BGFreeze)super.getModulePanel();
			if (bgFreeze.mtable.getSelectedData().size() <= 0)
			{
				throw new Exception("请选择您要查看来源去向的数据！");
			}
			String to_ctrlid = null;
			// toctrlid may be absent, and then null is passed on; sum_type_code gets no such
			// check.
			if(bgFreeze.mtable.getCurrentRow().get("toctrlid")!=null)
			{
				to_ctrlid = bgFreeze.mtable.getCurrentRow().get("toctrlid").toString();
			}
			String type_code = bgFreeze.mtable.getCurrentRow().get("sum_type_code").toString();
			// Maps 101 to 161, 111 to 171 and 121 to 181; any other code passes through unchanged.
			type_code = type_code.equals("101") ? "161" : type_code.equals("111") ? "171" : type_code.equals("121") ? "181" : type_code;
			new FindCtrledVoucher(null, to_ctrlid, type_code, false);
		}
		catch (Exception e1)
		{
			new MessageBox(e1.getMessage(), 2, 1).show();
		}
	}
}
