/*
 * Handles the buttons of the indicator authorization screens, choosing a branch from the
 * operation_name parameter. Granting splits one selected indicator among selected users after
 * checking each amount; another button opens the dialog for adding grantees; cancelling revokes
 * selected grants that are unused; refreshing reloads either screen. Amounts are converted from
 * current_unit to the base unit 0 with UnitConvert before they are checked or saved, and back
 * after saving, reloading or failing. Queries and saves go through the shared EBOperator.
 */
package com.milatec.budget.action;

import com.milatec.budget.assign.operation.EBOperator;
import com.milatec.budget.assign.ui.BAQuery;
import com.milatec.budget.assign.ui.BGAccredit;
import com.milatec.budget.assign.ui.BGAuser;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.framework.systemmanager.CommonAction;
import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * 指标授权
 *
 */

public class AccreditAction extends CommonAction {
	private static final long serialVersionUID = -1680652569512123416L;

	/**
	 * One operator instance serves every branch: it saves and cancels grants and reloads the grant
	 * and indicator lists.
	 */
	private EBOperator dm = new EBOperator();

	public AccreditAction() {
		super();
	}

	public void actionPerformed(ActionEvent e) {
		// 按钮（授权）
		if (getParameter("operation_name").toString().equalsIgnoreCase(
				"btn_new")) {
			BGAccredit baMain = (BGAccredit) getModulePanel();
			try {
				// Exactly one indicator must be selected, because every grant amount below is
				// checked against the first selected row's canuse_money.
				if (baMain.leflist.getSelectedData().size() != 1) {
					new MessageBox("请选择 一条指标！", 2, 1)
							.show();
					return;
				}
				// Committing the cell being edited first makes an amount just typed part of the
				// selected row data.
				baMain.rightlist.stopEditing();
				// 获取左右表中的数据
				// 授权前将金额从当前显示单位转换为基础单位，
				// 显示时再转换回当前单位
				UnitConvert.convertData(Integer.valueOf(baMain.current_unit),0,
						new FListPanel[] {baMain.leflist,baMain.rightlist});
				
				
				List left_data = baMain.leflist.getSelectedData();
				List right_data = baMain.rightlist.getSelectedData();
				if (left_data.size() < 1) {
					throw new Exception("请选择需要授权 指标 ！");
				}
				if (right_data.size() < 1) {
					throw new Exception("请选择 授权人！");
				}
				// 检查右表金额是否超出左表金额
				if (right_data.size() >= 1) {
					// Each grantee's amount is checked on its own against the indicator's
					// canuse_money, not summed: with canuse_money 1000, amounts 600 and 500 both
					// pass. A missing budget_money key is filled with an empty string so it fails
					// the blank check; a non-numeric value throws NumberFormatException, which the
					// catch reports as a failed grant.
					for (int i = 0; i < right_data.size(); i++) {
						String name = ((XMLData) right_data.get(i)).get(
								"user_name").toString();
						if (!((XMLData) right_data.get(i)).keySet()
								.contains("budget_money")) {
							((XMLData) right_data.get(i)).put("budget_money", "");
						}
						String money = ((XMLData) right_data.get(i)).get(
								"budget_money").toString().trim();
						if (money.equals("")) {
							throw new Exception("用户 '" + name
									+ "' 的授权金额不能为空！");
						}
						// 对比金额大小。
						double totalmoney = new Double(((XMLData) left_data
								.get(0)).get("canuse_money").toString())
								.doubleValue();
						double grantmoney = new Double(money).doubleValue();
						if (grantmoney > totalmoney) {
							throw new Exception("金额超出最大限额！");
						}
					}
				}
				// On success both lists are reloaded: the right one with grants for the current
				// action code, the left one with indicators whose available money exceeds used
				// plus deducted money.
				if (dm.saveGrant(left_data, right_data)) {
					
					
					UnitConvert.convertData(0,Integer.valueOf(baMain.current_unit),
							new FListPanel[] {baMain.leflist,baMain.rightlist});
					
					
					new MessageBox("授权成功！", 2, 1)
							.show();
					List grant = new ArrayList();
					grant = dm.getAccreditBy(baMain.actionCode);
					baMain.rightlist.setData(grant);
					baMain.leflist.setData(new ArrayList());
					// 左表指标为当前用户的所有可用指标
					String sql = " and avi_money >0 and (avi_money - use_money-minus_money>0) ";
					baMain.leflist.setData(dm.getEBud("171", sql, null, "", "2"));
					
					
					// The reloaded rows replace the converted ones, so they are converted to the
					// display unit again.
					UnitConvert.convertData(0, Integer.valueOf(baMain.current_unit),
							new FListPanel[] {baMain.leflist,baMain.rightlist});
				}
			} catch (Exception e1) {
				// Any failure, including a validation message, restores the display unit before
				// the message is shown.
				UnitConvert.convertData(0, Integer.valueOf(baMain.current_unit),
						new FListPanel[] {baMain.leflist,baMain.rightlist});
				e1.printStackTrace();
				new MessageBox("授权失败 " + e1.getMessage(), 2,
						1).show();
				return;
			}
		}
		// 按钮（创建授权用户）
		if (getParameter("operation_name").toString().equalsIgnoreCase(
				"btn_cre")) {
			BGAccredit baMain = (BGAccredit) getModulePanel();
			List left_data = baMain.leflist.getSelectedData();
			// The dialog for adding grantees needs an indicator to grant from, so it opens only
			// with a selection.
			if (left_data == null || left_data.size() <= 0) {
				new MessageBox("请选择需要授权 指标 ！", 2, 1)
						.show();
				return;
			}
			new BGAuser(baMain);
		}
		// 按钮（取消授权）
		if (getParameter("operation_name").toString().equalsIgnoreCase(
				"btn_cancle")) {
			BAQuery bqMain = (BAQuery) getModulePanel();
			try {
				bqMain.queryPanel.stopEditing();
				
				
				UnitConvert.convertData(Integer.valueOf(bqMain.current_unit), 0,
						new FListPanel[]{bqMain.queryPanel});
				
				
				List queryList = new ArrayList();
				queryList = bqMain.queryPanel.getSelectedData();
				if (queryList.size() <= 0) {
					throw new Exception("请选择需要取消的 指标 ！");
				}
				// Here money holds the only_money field and only_money is budget_money minus
				// used_money; e.g. budget_money 500, used_money 0 and an only_money field of 300
				// passes. A grant with any used money is refused first, then one whose only_money
				// exceeds the unused budget, then one that is zero or negative.
				for (int i = 0; i < queryList.size(); i++) {
					// 判断是否已经使用。
					XMLData querydata = (XMLData) queryList.get(i);
					double money = Double.valueOf(
							querydata.get("only_money").toString())
							.doubleValue();
					double only_money = Double.valueOf(
							querydata.get("budget_money").toString())
							.doubleValue()
							- Double.valueOf(
									querydata.get("used_money").toString())
									.doubleValue();
					double used_money = Double.valueOf(
							querydata.get("used_money").toString())
							.doubleValue();
					if (used_money > 0) {
						throw new Exception("金额已使用,不能取消授权 ！");
					}
					if (money > only_money) {
						throw new Exception("金额不足 ！");
					}
					if(money <= 0){
						throw new Exception("数据无效 ！");
					}
				}
				if (dm.cancelGrant(queryList)) {
					
					
					UnitConvert.convertData(0, Integer.valueOf(bqMain.current_unit),
							new FListPanel[]{bqMain.queryPanel});
					
					
					new MessageBox("取消授权成功！", 2, 1)
							.show();
					bqMain.queryPanel.setData(dm.getGranted());
					
					
					UnitConvert.convertData(0, Integer.valueOf(bqMain.current_unit),
							new FListPanel[]{bqMain.queryPanel});
				}
			} catch (Exception e1) {
				
				
				UnitConvert.convertData(0, Integer.valueOf(bqMain.current_unit),
						new FListPanel[]{bqMain.queryPanel});
				
				
				e1.printStackTrace();
				new MessageBox(e1.getMessage(), 2, 1)
						.show();
				return;
			}
		}
		// 按钮（刷新）
		if (getParameter("operation_name").toString().equalsIgnoreCase(
				"btn_fresh")) {
			String flag = getParameter("flag").toString();
			// flag picks the screen: 0 reloads both BGAccredit lists with the same queries as
			// after a grant, 1 reloads the BAQuery granted list; errors are only printed.
			if (flag.equalsIgnoreCase("0")) {
				try {
					BGAccredit baMain = (BGAccredit) getModulePanel();
					List grant = new ArrayList();
					grant = dm.getAccreditBy(baMain.actionCode);
					baMain.rightlist.setData(grant);
					baMain.leflist.setData(new ArrayList());
					// 左表指标为当前用户的所有可用指标
					String sql = " and avi_money >0 and (avi_money - use_money-minus_money>0) ";
					ConditionObj obj = new ConditionObj();
					obj.add("and", "opuser_id", "=", "");
					baMain.leflist.setData(dm.getEBud("171", sql, null, "", "2"));
					
					
					UnitConvert.convertData(0, Integer.valueOf(baMain.current_unit),
							new FListPanel[] {baMain.leflist,baMain.rightlist});
					
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			if (flag.equalsIgnoreCase("1")) {
				try {
					BAQuery bqMain = (BAQuery) getModulePanel();
					List list = new ArrayList();
					list = dm.getGranted();
					bqMain.queryPanel.setData(list);
					UnitConvert.convertData(0, Integer.valueOf(bqMain.current_unit),
							new FListPanel[]{bqMain.queryPanel});
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
