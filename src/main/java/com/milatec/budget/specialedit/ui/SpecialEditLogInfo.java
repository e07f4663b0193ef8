/*
 * Shows special-edit log records in a Swing module panel, switching between a bill view and a
 * detail view and letting rows expand to show their history. `initize` must run first: it looks up
 * the Spring service, builds the layout from XML and routes mouse events from buttons, the tree
 * and the list back to `mouseClicked`. A left click on a tree leaf passes its code to
 * `refreshData`, which rebuilds `dataPanel` for the chosen table, loads rows, sets the id that
 * `mouseClicked` uses to tell the tables apart, then reapplies cell colouring. Clicking a row
 * toggles its status between "+" and "-", inserting or removing history rows beneath it.
 */
package com.milatec.budget.specialedit.ui;

import com.milatec.budget.specialedit.ibs.ISpecialEdit;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTree;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultMutableTreeNode;

import org.springframework.beans.factory.BeanFactory;

public class SpecialEditLogInfo extends FModulePanel {
	private static String BILL_TABLE_ID = "111101202012";// 单据日志表id
	private static String DETAIL_TABLE_ID = "111101202011";// 明细日志表id
	public FTree datatree = null;// 查询条件树
	FListPanel dataPanel = null;// 日志信息
	/**
	 * Service that supplies all log and history rows; it stays null until `initize` succeeds.
	 */
	private ISpecialEdit bean;
	private FPanel panel = null;
	/**   
	* @Fields baseRowIndex : 基准行，用于修改后的数值的判断
	*/
	static int baseRowIndex = 0;

	/**
	 * Any exception is printed and logged, leaving the panel only partly built; later clicks rely
	 * on `bean`, `datatree` and `dataPanel` set here.
	 */
	public void initize() {
		this.setLayout(new BorderLayout());
		try {
			BeanFactory factoryBean = BeanFactoryUtil.getSpringBeanFactory(
					"com/milatec/budget/specialedit/conf/specialEditConf.xml");
			bean = (ISpecialEdit) factoryBean.getBean("bg.specialEditService");
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/specialedit/xml/specialEditLogInfo.xml");
			this.add((FPanel) factory.createControlById("panel"));
			// Looks the panel up again by id after adding it, so `panel` is the instance now held
			// in this container.
			List list_panel = UITools.getControlById(this, "panel");
			this.panel = (FPanel) list_panel.get(0);
	        List list = UITools.getControlByType(this, "button");
	        // Each button gets a `RefMouseAdapter` bound to this panel, so its clicks arrive in
	        // `mouseClicked`.
	        for(int i = 0; (list != null) && (i < list.size()); i++)
	             ((FButton)list.get(i)).addMouseListener(new RefMouseAdapter(this));
	        
			this.datatree = (FTree) panel.getSubControl("datatree");
			// 填充树的查询条件
			List treeList = new ArrayList();
			XMLData treeData = new XMLData();
			treeData.put("data_code", "000");
			treeData.put("data_name", "按单据查看");
			treeList.add(treeData);
			treeData = new XMLData();
			treeData.put("data_code", "001");
			treeData.put("data_name", "按明细查看");
			treeList.add(treeData);
			// The codes "000" and "001" must match the branches in `refreshData`, or clicking a
			// node loads nothing.
			datatree.setDataBySpecCode(treeList,"data_code", "data_name", "查看方式");
			datatree.addMouseListener(new RefMouseAdapter(this));

			FListPanel listPanel = new FListPanel();
			// Starts with the bill table layout but no rows; data appears only after a tree node
			// is clicked.
			listPanel.create(BILL_TABLE_ID);
			this.dataPanel = listPanel;
			this.dataPanel.addMouseListener(new RefMouseAdapter(this));
			((FPanel) panel.getSubControl("rightpanel")).add(listPanel);
			this.createToolBar();
			// 调整大小，层次
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}

	public void mouseClicked(MouseEvent e) {
		String id = "";
        try
        {
            // Finds the source's id by reflection; a source without `getId`, or one whose call
            // throws, makes the handler return silently.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String)m.invoke(e.getSource(), null);
        }
        catch(Exception ex)
        {
            return;
        }
		// Button 1 is the left mouse button; clicking the root "查看方式" node does nothing.
		if (id.equalsIgnoreCase("datatree") && e.getButton() == 1) {
			try {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) datatree
						.getLastSelectedPathComponent();
				if (node.isRoot()) {
					return;
				}
				String dataCode = datatree.getSelectedData().get("data_code")
						.toString();
				refreshData(dataCode);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		if (id.equals("billDataTable") && e.getButton() == 1 && dataPanel != null) {
			if (dataPanel.getCurrentRow() == null) {
				return;
			}
			XMLData rowData = dataPanel.getCurrentRow();
			int rowIndex = dataPanel.getCurrentRowIndex();
			// "+" marks a collapsed row. Each history row goes directly below the previous one:
			// for a row at index 4 with three history rows, they land at 5, 6 and 7 in the
			// service's order.
			if ("+".equals(rowData.get("status"))) {
				rowData.put("status", "-");
				String voubillNo = rowData.get("b_voubill_no").toString();
				// 将符合条件的数据加入到结果集中
				List billList = bean.getSpecialEditBillHisInfo(voubillNo);
				// 有数据的话就逐行加入
				if (billList != null && billList.size() > 0) {
					for (int i = 0; i < billList.size(); i++) {
						dataPanel.addRow( (XMLData) billList.get(i), ++rowIndex);
					}
				}
			} else if ("-".equals(rowData.get("status"))) {
				// Collapsing keeps deleting the row at `rowIndex + 1`, because each deletion
				// shifts the next row up. It stops at the first row whose status is not "---" or
				// at the end of the data. For example, rows 5 and 6 marked "---" and row 7 marked
				// "+" are removed in two passes, and row 7 stays.
				rowData.put("status", "+");
				rowIndex = dataPanel.getCurrentRowIndex();
				if (dataPanel.getData().size() > (rowIndex + 1)) 
				{
					while (dataPanel.getData().size() > (rowIndex + 1)
							&& "---".equals(((XMLData) dataPanel.getData().get(
									(rowIndex + 1))).get("status"))) {
						dataPanel.deleteRow((rowIndex + 1));
					}
				}
			}

		}
		// Same expand and collapse logic as the bill table, but history comes from the detail
		// query.
		if (id.equals("detailDataTable") && e.getButton() == 1 && dataPanel != null) {
			if (dataPanel.getCurrentRow() == null) {
				return;
			}
			XMLData rowData = dataPanel.getCurrentRow();
			int rowIndex = dataPanel.getCurrentRowIndex();
			if ("+".equals(rowData.get("status"))) {
				rowData.put("status", "-");
				String voubillNo = rowData.get("b_voubill_no").toString();
				// 将符合条件的数据加入到结果集中
				List billList = bean.getSpecialEditDetailHisInfo(voubillNo);
				// 有数据的话就加几行
				if (billList != null && billList.size() > 0) {
					for (int i = 0; i < billList.size(); i++) {
						dataPanel.addRow( (XMLData) billList.get(i), ++rowIndex);
					}
				}
			} else if ("-".equals(rowData.get("status"))) {
				rowData.put("status", "+");
				rowIndex = dataPanel.getCurrentRowIndex();
				if (dataPanel.getData().size() > (rowIndex + 1)) {
					while (dataPanel.getData().size() > (rowIndex + 1)
							&& "---".equals(((XMLData) dataPanel.getData().get(
									(rowIndex + 1))).get("status"))) {
						dataPanel.deleteRow( (rowIndex + 1));
					}
				}
			}

		}
	}

	/**
	 * 根据此条件查询数据
	 * @param dataCode 查看方式编码
	 */
	private void refreshData(String dataCode) {
		try {
			// A null or empty result clears the table, so rows from the previous view never
			// remain.
			if ("000".equals(dataCode)) {
				this.dataPanel.create(BILL_TABLE_ID);
				List temList = bean.getSpecialEditBillInfo();
				if (temList != null && temList.size() > 0) {
					this.dataPanel.setData(temList);
				} else {
					this.dataPanel.removeData();
				}
				this.dataPanel.setId("billDataTable");//设置id,供点击事件区分当前表格
			} else if ("001".equals(dataCode)) {
				this.dataPanel.create(DETAIL_TABLE_ID);
				List temList = bean.getSpecialEditDetailInfo();
				if (temList != null && temList.size() > 0) {
					this.dataPanel.setData(temList);
				} else {
					this.dataPanel.removeData();
				}
				this.dataPanel.setId("detailDataTable");//设置id,供点击事件区分当前表格
			}
			//更新颜色
			this.setCellColor();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Runs after every reload so the freshly created columns get the colouring renderer; one
	 * renderer instance is shared by all columns.
	 */
	private void setCellColor() {
		//设置表格的单元格颜色
		DefaultTableCellRenderer tcr = new LogInfoCellRenderer(this);
		for (int i = 0; i < this.dataPanel.getColumnCount(); i++) {
			this.dataPanel.getColumnModel().getColumn(i).setCellRenderer(tcr);
		}
	}
	
}
