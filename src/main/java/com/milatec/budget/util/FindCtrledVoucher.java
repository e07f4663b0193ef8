/*
 * Modal dialog owned by the main frame that loads the source and destination records for the given
 * control ids into a list table. It passes the table to UnitConvert with 0 and the unit from
 * getUnit, then shows it centred on screen. All the work runs in the constructor, which blocks at
 * setVisible until the dialog closes.
 */
package com.milatec.budget.util;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;

/**
 * 指标来源去向：生成该指标所用控制记录的明细（来源）和使用该指标控制记录的明细（去向）
 */
public class FindCtrledVoucher extends JDialog {

	private FListPanel table = new FListPanel();

	/**
	 * @param fromctrlid 来源控制记录
	 * @param toctrlid 生成的控制记录
	 * @param type_code 单据类型
	 * @param isBudget 是否从指标明细查看
	 */
	public FindCtrledVoucher(String fromctrlid, String toctrlid, String type_code, boolean isBudget) {
		super(Global.mainFrame, "指标来源去向", true);
		try {
			table.create("budget_ctrled");
			table.setData(new InputOperation().getCtrledVoucher(fromctrlid, toctrlid, type_code, isBudget));
			// getUnit must return an integer string; if the parse fails, the exception is caught
			// below.
			UnitConvert.convertData(0, Integer.valueOf(new InputOperation().getUnit()).intValue(),
					new FListPanel[] { table });
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
			// On failure the message is shown and the dialog, although created, is never made
			// visible.
			return;
		}
		getContentPane().add(table, BorderLayout.CENTER);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		Dimension d = new Dimension(650, 300);
		setSize(d);
		// For example, on a 1920x1080 screen the top-left corner lands at (635, 390).
		setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		setVisible(true);
	}
}
