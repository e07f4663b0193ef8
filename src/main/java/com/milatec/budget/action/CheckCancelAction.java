/*
 * Cancels approval of the bills selected in the panel, or only refreshes the panel when
 * operation_name is "refresh". For any other operation, each selected bill is cloned with
 * total_checkmoney set to "0" and total_money converted using the panel's current unit. Every
 * workflow record gets check_money "0", and the operation name plus the panel's view, table and
 * mapping names are added to the workflow data. A thread named "audit" then sends these fields
 * through the operation's audit call behind a wait cursor and progress window, and afterwards
 * refreshes the panel and clears the detail table whether the call succeeds or fails.
 */
package com.milatec.budget.action;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Title: CheckCancelAction
 * </p>
 * <p>
 * Description:取消审核操作
 * </p>
 * 
 */

public class CheckCancelAction extends CommonAction implements Runnable
{
	private static final long serialVersionUID = 5618417922954924439L;

	private InputOperation op;

	private BGPanel bgMain;

	private XMLData wfData;

	private List billData = new ArrayList();

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// The selection is read before the refresh check, so even a refresh goes through the
			// bill table.
			List bill_list = ((BGPanel) super.getModulePanel()).billTable.getSelectedData();
			bgMain = (BGPanel) super.getModulePanel();
			op = bgMain.op;
			if (getParameter("operation_name").toString().equalsIgnoreCase("refresh"))
			{
				bgMain.refresh();
			}
			else
			{
				if(bill_list.size()>0)
				{
					billData = new ArrayList();
					for (int i = 0; i < bill_list.size(); i++)
					{
						XMLData data = (XMLData)((XMLData) bill_list.get(i)).clone();
						data.put("total_checkmoney", "0");
						// total_money is converted from the current_unit value with the fixed
						// argument 0; a missing total_money or a non-numeric current_unit throws
						// and ends in the catch below.
						data.put("total_money", UnitConvert.convertMoney(Integer.valueOf(bgMain.current_unit),0, Double.valueOf(data.get("total_money").toString())));
						billData.add(data);
					}
					wfData = op.getwfData(bgMain, bgMain.vw_bill_name);
					List list = wfData.getRecordList();
					for (int j = 0; j < list.size(); j++)
					{
						((XMLData)list.get(j)).put("check_money", "0");
					}
					// The operation name comes from the action parameter, and run reuses it in the
					// success message.
					wfData.put("operation_name",getParameter("operation_name"));
					wfData.put("action_type", getActionType());
					wfData.put("vw_bill_name", bgMain.vw_bill_name);
					wfData.put("vw_name", bgMain.vw_name);
					wfData.put("table_bill_name", bgMain.table_bill_name);
					wfData.put("table_name", bgMain.table_name);
					wfData.put("mapping_bill", bgMain.mapping_bill);
					wfData.put("mapping", bgMain.mapping);
					Thread audit = new Thread(this, "audit");
					audit.start();
				}
				else throw new Exception("请选择您要"+getParameter("operation_name").toString()+"的数据！");
			}
		}
		catch (Exception e1)
		{
			// Any failure while preparing the data, including an empty selection via the exception
			// that names the operation, ends up in this one message box.
			new MessageBox(e1.getMessage(), 2, 1).show();
		}
	}

	public void run()
	{
		// Only the thread started as "audit" submits; other callers of run return at once.
		if (Thread.currentThread().getName().equalsIgnoreCase("audit"))
		{
			Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// 弹出提示信息
			ProgressFrame pf = new ProgressFrame(Global.mainFrame, "正在提交数据，请稍候......", false);
			try
			{
				op.audit(billData, wfData, true);
				bgMain.refresh();
				bgMain.detailTable.removeData();
				pf.dispose();
				new MessageBox(getParameter("operation_name").toString()+"成功！", 2, 1).show();
				Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			catch (Exception e)
			{
				// On failure the progress window and cursor are reset and the panel is refreshed
				// and the detail table cleared, just as on success, before the error is shown.
				pf.dispose();
				Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				bgMain.refresh();
				bgMain.detailTable.removeData();
				e.printStackTrace();
				new MessageBox(e.getMessage(), 2, 1).show();
			}
		}
	}
}
