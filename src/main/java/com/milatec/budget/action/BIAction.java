/*
 * Handles the buttons of the indicator import screens, choosing one else-if branch from the
 * operation_name parameter. On the original-data screen rows are imported from a spreadsheet,
 * transferred into system data, removed or saved temporarily; on the system-data screen checked
 * detail rows are saved as a new bill or deleted; on the bill screen bills are refreshed or
 * deleted through the audit workflow. Money columns are converted from current_unit to the base
 * unit 0 before data goes to BIOperation and back afterwards, on failure too. Storage goes through
 * the shared BIOperation field and, for bills, InputOperation.
 */
package com.milatec.budget.action;

import com.milatec.budget.Interface.ui.BIBillData;
import com.milatec.budget.Interface.ui.BIOperation;
import com.milatec.budget.Interface.ui.BIOriginalData;
import com.milatec.budget.Interface.ui.BISystemData;
import com.milatec.budget.importExcel.Import;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

public class BIAction extends CommonAction {

	private static final long serialVersionUID = 7367411309203527973L;

	/**
	 * Shared by all branches for transferring, temporary saving, saving, deleting and reloading.
	 */
	private BIOperation biop = new BIOperation();

	public BIAction() {
		super();
	}

	public void actionPerformed(ActionEvent e) {
		// 按钮:导入指标数据
		if (getParameter("operation_name").toString().equalsIgnoreCase(
				"import")) {
			BIOriginalData biomain = (BIOriginalData) getModulePanel();
			FListPanel table = biomain.table_ori;
			table.stopEditing();
			// Editing is stopped before Import reads spreadsheet rows into table_ori, so no cell
			// is left mid-edit.
			Import.importBIData(biomain, table, 5, -1);
		}
	    //按钮：转换
		else if (getParameter("operation_name").toString().equalsIgnoreCase(
            "tran")) {
        	BIOriginalData biomain = (BIOriginalData)getModulePanel();
        	Vector keys = new Vector();
        	try{
	    		biomain.table_ori.stopEditing();
	    		UnitConvert.convertData(Integer.valueOf(biomain.current_unit),0,new FListPanel[]{biomain.table_ori});
	    		List ori_list = biomain.table_ori.getSelectedData();
	    		if(ori_list == null || ori_list.size() <= 0) throw new Exception("请选择要转换的数据！");
	    		// The ids from getAllColumns form the key list that getTranslist receives along
	    		// with the selected rows.
	    		FBaseTableColumn[] columns =  biomain.table_ori.getAllColumns();
	    		for(int i=0;i<columns.length;i++){
	    			FBaseTableColumn colu =  columns[i];
	    			keys.add(colu.getId());
	    		}
	    		if(biop.getTranslist(ori_list,keys)){
	    			// Transferred rows are removed from the original table first, and only the
	    			// remaining data is converted back to the display unit.
	    			biomain.table_ori.deleteSelectedRows();
	    			UnitConvert.convertData(0, Integer.valueOf(biomain.current_unit),new FListPanel[]{biomain.table_ori});
	    			new MessageBox("转换成功！", 2, 1).show();
	    		}
	    		
        	}catch(Exception e1){
	    		// Failure restores the display unit before the message, as in the other saving
	    		// branches.
	    		UnitConvert.convertData(0, Integer.valueOf(biomain.current_unit),new FListPanel[]{biomain.table_ori});
	        	new MessageBox(e1.getMessage(), 1, 1).show();			 				
				e1.printStackTrace();
				return;
        	}			
        }
		// 按钮:删除
		else if (getParameter("operation_name").toString().equalsIgnoreCase(
				"delete")) {
			BIOriginalData biomain = (BIOriginalData) getModulePanel();
			biomain.table_ori.stopEditing();
			if (biomain.table_ori.getSelectedData() == null
					|| biomain.table_ori.getSelectedData().size() <= 0) {
				new MessageBox("请选择要删除的指标！", 2, 1)
						.show();
				return;
			}
			// Rows are removed from the table only; this branch makes no BIOperation call.
			biomain.table_ori.deleteSelectedRows();

		}
		// 按钮:暂存
		else if (getParameter("operation_name").toString().equalsIgnoreCase(
				"tempsave")) {
			BIOriginalData biomain = (BIOriginalData) getModulePanel();
			try {
				biomain.table_ori.stopEditing();
				
				UnitConvert.convertData(Integer.valueOf(biomain.current_unit),0,
						new FListPanel[]{biomain.table_ori});
				
				// Temporary saving takes every row of the table, not only the selection.
				List ori_list = biomain.table_ori.getData();

				if (biop.oriTempSave(ori_list)) {
					
					
					UnitConvert.convertData(0, Integer.valueOf(biomain.current_unit),
							new FListPanel[]{biomain.table_ori});
					
					new MessageBox("暂存成功！", 2, 1)
					.show();
				}
			} catch (Exception e1) {
				
				
				UnitConvert.convertData(0, Integer.valueOf(biomain.current_unit),
						new FListPanel[]{biomain.table_ori});
				
				
				new MessageBox("暂存失败 " + e1.getMessage(), 1,
						1).show();
				e1.printStackTrace();
				return;
			}
		}
		// 意向指标相关按钮
		// 按钮：刷新
		else if (getParameter("operation_name").toString().equalsIgnoreCase(
				"refresh")) {
			BIOriginalData biomain = (BIOriginalData) getModulePanel();
			biomain.refresh();// 刷新
		}
		// 按钮：保存
		else if (getParameter("operation_name").toString().equalsIgnoreCase(
				"save")) {
			BISystemData bismain = (BISystemData) getModulePanel();
			// 判断状态。
			if (bismain.state.getValue().toString().equalsIgnoreCase("1")) {
				new MessageBox("请切换数据状态 ！", 2, 1)
						.show();
				return;
			}
			try {
				
				bismain.table_sys.stopEditing();
				UnitConvert.convertData(Integer.valueOf(bismain.current_unit),0,
						new FListPanel[]{bismain.table_sys});
	    		
				FNoOpreration fnop = new FNoOpreration();
				InputOperation op = new InputOperation();
				bismain.table_sys.stopEditing();
				List table_list = bismain.table_sys.getSelectedData();
				if (bismain.table_sys.getSelectedData() == null
						|| bismain.table_sys.getSelectedData().size() == 0) {
					throw new Exception("请选择明细指标！");
				}
				// Each selected row is stamped with the screen's bill_type before saving.
				for (int i = 0; i < table_list.size(); i++) {
					XMLData data = (XMLData) table_list.get(i);
					data.put("billtype_code", bismain.bill_type);
				}
				// 获取数据中的总金额
				Double total_money = new Double(0.00);
				// The total runs over every table row whose isCheck is the string true, not over
				// the selected list; e.g. checked rows of 100 and 250 give total_money 350. A
				// checked row with no amount, or an amount of zero or less, is selected so the
				// user sees it, and the save is aborted.
				for (int i = 0; i < bismain.table_sys.getData().size(); i++) {
					if (((XMLData) bismain.table_sys.getDataByIndex(i)).get(
							"isCheck").toString().trim().equals("true")) {
						Object budget_money = ((XMLData) bismain.table_sys
								.getDataByIndex(i)).get("budget_money");
						if (budget_money == null) {
							bismain.table_sys.setRowSelectionInterval(i, i);
							throw new Exception("金额不能为空！");
						}
						if (new Double(budget_money.toString()) <= 0) {
							bismain.table_sys.setRowSelectionInterval(i, i);
							throw new Exception("金额不能小于零！");
						}
						total_money = new Double(total_money.doubleValue()
								+ Double.valueOf(budget_money.toString())
										.doubleValue());
					}
				}
				// 生成Id
				String b_voubill_id = UUIDRandom.generate();
				// The bill header comes from the card, gets a file number from FNoOpreration, then
				// a new UUID, the bill number shown on screen, the total and both bill type
				// fields.
				XMLData billData = bismain.card.getData();
				// 获取文件号
				billData = fnop.getFileNo(billData);
				billData.put("b_voubill_id", b_voubill_id);// 单据id
				billData.put("b_voubill_no", bismain.b_voubill_no.getTitle());// 单据编号
				billData.put("total_money", total_money);// 金额
				billData.put("billtype_code", bismain.billType);// 单据类别
				billData.put("bill_type", bismain.bill_type);// 单据名称
				// Mode 1 passes the header with the selected rows; on success the table is
				// reloaded from gettemps with the screen's condition object, converted to the
				// display unit, and a fresh bill number is shown.
				if (biop.saveAndDelete(billData, bismain.table_sys
						.getSelectedData(), "1")) {
					
					
					bismain.table_sys.setData(biop.gettemps(bismain.con));
					UnitConvert.convertData(0, Integer.valueOf(bismain.current_unit),
							new FListPanel[]{bismain.table_sys});
					
					
					new MessageBox("保存成功！", 2, 1)
							.show();
					bismain.setBillNo(op.getBill_no(bismain.billType));
					op.deleteAllFile();// 原件已随单据保存
				}
			} catch (Exception e1) {
				
				
				UnitConvert.convertData(0, Integer.valueOf(bismain.current_unit),
						new FListPanel[]{bismain.table_sys});
				
				
				
				new MessageBox(e1.getMessage(), 1,
						1).show();
				e1.printStackTrace();
				return;
			}
		}
		// 按钮：删除
		else if (getParameter("operation_name").toString().equalsIgnoreCase(
				"sys_delete")) {
			BISystemData bismain = (BISystemData) getModulePanel();
			if (bismain.table_sys.getSelectedData() == null
					|| bismain.table_sys.getSelectedData().size() <= 0) {
				new MessageBox("请选择要删除的指标！", 2, 1)
						.show();
				return;
			}
			try {
				bismain.table_sys.stopEditing();
				UnitConvert.convertData(Integer.valueOf(bismain.current_unit),0,
						new FListPanel[]{bismain.table_sys});
				// Mode 0 deletes the selected rows without a header; only on success are they
				// removed from the table as well.
				if (biop.saveAndDelete(null, bismain.table_sys
						.getSelectedData(), "0")) {
					bismain.table_sys.deleteSelectedRows();
					
					
					UnitConvert.convertData(0, Integer.valueOf(bismain.current_unit),
							new FListPanel[]{bismain.table_sys});
					
					
					
					new MessageBox("删除成功 ！", 2, 1)
							.show();
				}
			} catch (Exception e1) {
				
				
				UnitConvert.convertData(0, Integer.valueOf(bismain.current_unit),
						new FListPanel[]{bismain.table_sys});
				
				
				
				
				new MessageBox(e1.getMessage(), 1,
						1).show();
				e1.printStackTrace();
				return;
			}
		}
		// 按钮：刷新
		else if (getParameter("operation_name").toString().equalsIgnoreCase(
				"sys_refresh")) {
			BISystemData bismain = (BISystemData) getModulePanel();
			bismain.refresh();// 刷新
		}
		// 调整指标查询的刷新按钮
		else if (getParameter("operation_name").toString().equalsIgnoreCase(
				"bill_refresh")) {
			BIBillData billmain = (BIBillData) getModulePanel();
			billmain.refresh();
		}else if (getParameter("operation_name").toString().equalsIgnoreCase(
		"bill_delete")) {
			BIBillData billmain = (BIBillData) getModulePanel();
			InputOperation op = new InputOperation();
			List billData = billmain.hightable.getSelectedData();
			String moduleId = billmain.moduleid;
			// Every selected bill is marked with bill_status 0 before the confirmation box; only a
			// result of 1 from the box goes on to the workflow call.
			if (billData.size() > 0) {
				for (int i = 0; i < billData.size(); i++) {
					// 删除时将单据状态置为0
					((XMLData)billData.get(i)).put("bill_status", "0");
				}
				MessageBox box = new MessageBox("确定将选中的数据删除？",
						2, 3);
				box.show();
				if (box.result == 1) {
					try {
						// The workflow data is built from the selected bills and the
						// VW_BUDGET_VOUCHER view; its detail records are marked invalid, and it is
						// sent to audit with this action's action type.
						XMLData wfData = op.getwfData(billData, moduleId,
								"VW_BUDGET_VOUCHER");
						
						// 更改明细中是否有效标志
						List list = wfData.getRecordList();
						for (int j = 0; j < list.size(); j++) {
							((XMLData)list.get(j)).put("is_valid", "0");
						}
						wfData.put("operation_name", "指标删除");
						wfData.put("action_type", getActionType());
						op.audit(billData, wfData, true);
						billmain.refresh();
						new MessageBox("指标删除成功！", 2,
								1).show();
					} catch (Exception e1) {
						// The list is refreshed on failure as well as on success.
						billmain.refresh();
						e1.printStackTrace();
						new MessageBox(e1.getMessage(), 2,
								1).show();
					}
				}
			} else {
				new MessageBox("请选择您要删除的数据！", 2, 1)
						.show();
			}
		}
		System.out.println("ssss");
	}
}
