/*
 * Shows a modal dialog that compares edited budget rows with their stored versions. The
 * constructor reads two table ids from the "contrast" configuration, builds a summary list and a
 * detail list, and selects the first summary row. Selecting a summary row loads its detail rows
 * and selects the first one. Selecting a detail row fetches the stored DTO and fills the result
 * table with one row per visible detail column, marked changed or unchanged. mouseClicked routes
 * single left clicks by the id given to each list.
 */
package com.milatec.budget.frame.ui;

import com.milatec.budget.frame.dto.BudgetDTO;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.BgOperator;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 指标对比
 */
public class BGContrast {
	/**
	 * 对比窗口
	 */
	private JDialog dialog;
	/**
	 * 对比结果表
	 */
	FTable ltable;
	/**
	 * 指标明细表
	 */
	private FListPanel ttable;
	/**
	 * 指标汇总表
	 */
	private FListPanel billtable;
	/**
	 * 指标明细表表名
	 */
	private String tableId;
	/**
	 * 指标汇总表表名
	 */
	private String billtableid;
	/**
	 * 业务层
	 */
	private InputOperation op;

	private String module_id;

	private String op_type;

	private BGPanel bgMain;

	/**
	 * Creates a new BGContrast object. 构造函数
	 *
	 * @param bgMain
	 *            BGPanel
	 * @param new_list
	 *            List
	 * @param module_id
	 *            String
	 */
	public BGContrast(final BGPanel bgMain, final List new_list,
			final String module_id, String op_type, InputOperation op) {
		try {
			// Must run before the two create calls below, because it fills tableId and
			// billtableid, which they use.
			setFrameId();
			this.op = op;
			this.module_id = module_id;
			this.op_type = op_type;
			this.bgMain = bgMain;
			dialog = new JDialog(Global.mainFrame, "指标对比", true);
			dialog.getContentPane().setLayout(new BorderLayout());
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/frame/xml/bgcontrast.xml");
			dialog.getContentPane().add(
					(FPanel) factory.createControlById("panel"));
			List list_panel = UITools.getControlById(dialog, "panel");
			FPanel panel = (FPanel) list_panel.get(0);
			FPanel billpanel = (FPanel) panel.getSubControl("billpanel");
			FPanel tpanel = (FPanel) panel.getSubControl("tpanel");
			ltable = (FTable) panel.getSubControl("ltable");
			// 新建指标明细表和指标汇总表
			ttable = new FListPanel();
			billtable = new FListPanel();
			ttable.create(tableId);
			billtable.create(billtableid);
			ttable.setId("ttable");
			billtable.setId("billtable");
			ttable.getSelectionModel().setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
			billtable.getSelectionModel().setSelectionMode(
					ListSelectionModel.SINGLE_SELECTION);
			tpanel.add(ttable);
			billpanel.add(billtable);
			billtable.addMouseListener(new RefMouseAdapter(this));
			ttable.addMouseListener(new RefMouseAdapter(this));
			billtable.setData(new_list);
			// 设置默认选中的指标为对比指标
			if (new_list != null && new_list.size() > 0) {
				billtable.setRowSelectionInterval(0, 0);
				selectBillAction();
			}
			dialog.setResizable(false);
			// The dialog takes six sevenths of the screen width and five sixths of its height,
			// centred; on a 1920x1080 screen that gives 1645x900 at position 137,90.
			Dimension d = new Dimension(Toolkit.getDefaultToolkit()
					.getScreenSize().width
					* 6 / 7, Toolkit.getDefaultToolkit().getScreenSize().height
					* 5 / 6);

			dialog.setSize(d);
			dialog.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);

			// The dialog is modal, so this call blocks until it closes; all setup has to happen
			// before it.
			dialog.setVisible(true);
		} catch (Exception e) {
			// Any failure, including a missing configuration, only prints the trace; if it happens
			// before setVisible, no dialog is shown.
			e.printStackTrace();
		}
	}

	/**
	 * 鼠标点击事件
	 *
	 * @param e
	 *            MouseEvent
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// The id is read by reflection from whatever component fired the event; a source
			// without getId, or a failing call, is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("ttable")) { // ttable表事件
			if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 1) { // 点击事件
				setContrastData();
			}
		} else if (id.equalsIgnoreCase("billtable")) { // 指标单据表的点击事件
			if (e.getButton() == MouseEvent.BUTTON1
					&& e.getClickCount() == 1) { // 点击事件
				selectBillAction();
			}
		}
	}

	/**
	 * 设置配置文件中定义的代码值
	 *
	 * @throws Exception
	 */
	private void setFrameId() throws Exception {
		List list = BgOperator.getBGSubObject("contrast");
		// A missing "contrast" section aborts construction through this exception. Only the first
		// entry of the list is read below.
		if (list == null) {
			throw new Exception("配置文件有误！找不到名为bgmain的变量！");
		}
		tableId = ((XMLData) list.get(0)).getSubObject("ttableid").toString();
		billtableid = ((XMLData) list.get(0)).getSubObject("billtableid")
				.toString();
	}

	/**
	 * 设置对比的明细数据
	 */
	private void setContrastData() {
		List list = new ArrayList();
		XMLData new_data = ttable.getCurrentRow();
		FBaseTableColumn[] columns = ttable.getShowColumns();
		// The stored version is looked up by the b_vou_id of the selected detail row; when none is
		// found, the result table is cleared.
		BudgetDTO dto = op.getOldDTO(module_id, op_type,
				new_data.get("b_vou_id").toString());
		if (dto == null){
			ltable.setData(new XMLData());
            return;
		}
		XMLData old_data = dto.toXMLData();
		// The stored amount is held as vou_money, so it is copied to budget_money; a detail column
		// with the id budget_money can then be compared.
		old_data.put("budget_money",old_data.get("vou_money"));
		for (int i = 0; i < columns.length; i++) {
			XMLData data = new XMLData();
			data.put("title", columns[i].getTitle());
			Object newob = new_data.get(columns[i].getId());
			Object oldob = old_data.get(columns[i].getId());
			data.put("new", newob);
			data.put("old", oldob);
			// Values count as unchanged when both are null or when equals holds; because equals
			// also checks the type, values of different types are marked changed.
			if ((newob != null && oldob != null && newob.equals(oldob))
					|| (newob == null && oldob == null)) {
				data.put("ischanged", "未改变");
			} else {
				data.put("ischanged", "已改变");
			}
			list.add(data);
		}
		ltable.setData(list);
		setCellRender();
	}

	/**
	 * 选择指标时点击事件
	 */
	private void selectBillAction() {
		XMLData data = billtable.getCurrentRow();
		try {
			// Detail rows for the selected summary row are fetched with an extra condition on
			// budget_adjust; an empty result leaves the previous detail and result tables
			// unchanged.
			List new_list = op.getDetail(data.get("b_voubill_id").toString(),
					"103", "and budget_adjust<>015", bgMain.vw_name)
					.getRecordList();

			if (new_list != null && new_list.size() > 0) {
				ttable.setData(new_list);
				ttable.setRowSelectionInterval(0, 0);
				setContrastData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置颜色
	 */
	private void setCellRender() {
		// Every cell in a row is coloured from column 0, so a row turns red only when that column
		// holds the ischanged value.
		DefaultTableCellRenderer tcr = new DefaultTableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table,
					Object value, boolean isSelected, boolean hasFocus, int row,
					int column) {
				if (table.getValueAt(row, 0).equals("已改变")) {
					setForeground(Color.red);
				} else {
					setForeground(Color.BLACK);
				}
				// The base renderer is called with the right active table, not the table that was
				// passed in.
				return super.getTableCellRendererComponent(ltable
						.getRightActiveTable(), value, isSelected, hasFocus,
						row, column);
			}
		};
		// The renderer is installed again on each comparison, covering every column of the right
		// active table.
		for (int i = 0; i < ltable.getRightActiveTable().getColumnCount(); i++) {
			ltable.getRightActiveTable().getColumnModel().getColumn(i)
					.setCellRenderer(tcr);
		}
	}

}
