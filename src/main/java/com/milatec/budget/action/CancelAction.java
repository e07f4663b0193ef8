/*
 * Voids the bills selected in the panel's bill table once the user confirms. The event handler
 * clones each selected bill, drops its two total fields and sets bill_status to "0". It also marks
 * every workflow record is_valid "0" and adds the panel's view, table and mapping names, then
 * starts a thread named "audit". run, on that thread, passes both lists to the operation's audit
 * call behind a wait cursor and progress window, then refreshes the panel and clears the detail
 * table on success or failure. The op, bgMain, wfData and billData fields carry this state from
 * the handler to the thread, so run depends on the handler setting them first.
 */
package com.milatec.budget.action;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.ProgressFrame;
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
 * Title: CancelAction
 * </p>
 * <p>
 * Description:作废操作
 * </p>
 * 
 */

public class CancelAction extends CommonAction implements Runnable
{
	private InputOperation op;

	private XMLData wfData;

	private BGPanel bgMain;
	private List billData = new ArrayList();

	public void actionPerformed(ActionEvent e)
	{
		List bill_list = ((BGPanel) super.getModulePanel()).billTable.getSelectedData();
		if(bill_list.size()>0)
		{
			billData = new ArrayList();
			for (int i = 0; i < bill_list.size(); i++)
			{
				// Cloning keeps the removals and status change off the table's own row objects.
				XMLData data = (XMLData)((XMLData) bill_list.get(i)).clone();
				data.remove("total_money");
				data.remove("total_checkmoney");
				data.put("bill_status", "0");
				billData.add(data);
			}
			MessageBox box = new MessageBox("确定将选中的数据作废？", 2, 3);
			box.show();
			// Result 1 is the OK button; any other answer returns without voiding.
			if(box.result == 1)//返回OK
			{
				try
				{
					bgMain = (BGPanel) super.getModulePanel();
					op = bgMain.op;
					wfData = op.getwfData(bgMain, bgMain.vw_bill_name);
					List list = wfData.getRecordList();
					for (int j = 0; j < list.size(); j++)
					{
						((XMLData)list.get(j)).put("is_valid", "0");
					}
					wfData.put("operation_name", "指标作废");
					wfData.put("action_type", getActionType());
					wfData.put("vw_bill_name", bgMain.vw_bill_name);
					wfData.put("vw_name", bgMain.vw_name);
					wfData.put("table_bill_name", bgMain.table_bill_name);
					wfData.put("table_name", bgMain.table_name);
					wfData.put("mapping_bill", bgMain.mapping_bill);
					wfData.put("mapping", bgMain.mapping);
					// The submit runs on its own thread, and run checks for this thread name
					// before doing anything.
					Thread audit = new Thread(this, "audit");
					audit.start();
				}
				catch (Exception e1)
				{
					new MessageBox(e1.getMessage(), 2, 1).show();
				}
				return;
			}
			return;
		}
		new MessageBox("请选择您要作废的数据！",2,1).show();
	}

	public void run()
	{
		// Only a thread named "audit" does work; any other caller of run returns at once.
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
				new MessageBox("指标作废成功！", 2, 1).show();
				Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
			catch (Exception e)
			{
				// On failure the progress window and cursor are reset, and the panel is refreshed
				// and the detail table cleared as on success, before the error is shown.
				pf.dispose();
				Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				bgMain.refresh();
				bgMain.detailTable.removeData();
				e.printStackTrace();
				new MessageBox(e.getMessage(),2, 1).show();
			}
		}
	}
}
