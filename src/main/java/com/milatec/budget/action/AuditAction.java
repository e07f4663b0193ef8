/*
 * Handles the toolbar commands of a budget panel, picking the command from the "operation_name"
 * parameter. Refresh, save, field setup, freeze and contrast are handed straight to the panel or
 * to a new dialog. Any other name is treated as a workflow step: the selected bill rows are packed
 * into workflow data and submitted on a background thread named "audit". The fields `bgMain`, `op`
 * and `wfData` are filled in `actionPerformed` before that thread starts, and `run` reads them.
 */
package com.milatec.budget.action;

import com.milatec.budget.frame.ui.BGContrast;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.frame.ui.FieldSet;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.special.ui.BGFreeze;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

public class AuditAction extends CommonAction
	                     implements java.lang.Runnable{
	
	private static final long serialVersionUID = 5618417922954924439L;

	/**
	 * Taken from the module panel on each click, so it follows whichever panel last fired the
	 * action.
	 */
	private InputOperation op;
	
	private BGPanel bgMain;
	
	private XMLData wfData;
	
	public AuditAction() {
		super();
	}
	
	public void actionPerformed(ActionEvent e) {
		try{
			bgMain = (BGPanel)getModulePanel();
			
			op = bgMain.op;
			
			// Names are compared ignoring case; any name not matched below goes to the workflow
			// branch.
			if (getParameter("operation_name").toString().equalsIgnoreCase("refresh")) {
				bgMain.refresh();
			}else if (getParameter("operation_name").toString().equalsIgnoreCase("save")) {
				bgMain.save();
			}else if (getParameter("operation_name").toString().equalsIgnoreCase("fieldset")) {
				new FieldSet(bgMain);
			}else if (getParameter("operation_name").toString().equalsIgnoreCase("freeze")) {
				((BGFreeze) bgMain).freeze(getParameter("flag").toString());
			}else if (getParameter("operation_name").toString().equalsIgnoreCase("contrast")) {
				new BGContrast(bgMain, bgMain.billTable.getSelectedData(), bgMain.getModuleID(), getActionType(), op);
			}else{
				// With no selected rows the exception is caught below and shown, and nothing is
				// submitted.
				if (bgMain.billTable.getSelectedData().size() <= 0) throw new Exception("请选择您要" +
						getParameter("operation_name").toString() + "的数据！");
				
				// The workflow data is rebuilt on every submit, then tagged with the panel's view,
				// table and mapping names.
				wfData = op.getwfData(bgMain,bgMain.vw_bill_name);
				wfData.put("operation_name", getParameter("operation_name"));
				wfData.put("action_type", getActionType());
				wfData.put("vw_bill_name", bgMain.vw_bill_name);
				wfData.put("vw_name", bgMain.vw_name);
				wfData.put("table_bill_name", bgMain.table_bill_name);
				wfData.put("table_name", bgMain.table_name);
				wfData.put("mapping_bill", bgMain.mapping_bill);
				wfData.put("mapping", bgMain.mapping);
				
				// 在后台线程中提交审核
				Thread audit = new Thread(this,"audit");
				audit.start();
			}
		}catch (Exception e1) {
			new MessageBox(e1.getMessage(),2,1).show();
		}
	}

	public void run() {
		// The name check makes `run` do work only on the thread started above.
		if(Thread.currentThread().getName().equalsIgnoreCase("audit")){
			Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			ProgressFrame pf = new ProgressFrame(Global.mainFrame,"正在提交数据，请稍候......",false);			
			try {
				op.audit(null,wfData,false);
				pf.dispose();
				// The panel is refreshed and the detail table cleared on success and on failure
				// alike.
				bgMain.refresh();
				bgMain.detailTable.removeData();
				new MessageBox(getParameter("operation_name").toString() + "成功！", 2, 1)
				.show();	
				Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}catch (Exception e1) {
				Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				pf.dispose();
				e1.printStackTrace();
				bgMain.refresh();
				bgMain.detailTable.removeData();
				new MessageBox(e1.getMessage(), 2, 1)
				.show();
			}
		}
	}

	


	
}
