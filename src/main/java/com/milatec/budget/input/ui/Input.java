/*
 * Lets the user enter one budget bill: header fields such as the file-number parts, title, remark,
 * date and money unit, plus a table of detail rows, all inside a dialog built from an XML layout.
 * The constructor looks up the table and card ids and the title for billType in the "input"
 * settings, maps billType to bill_type, and fills the combo boxes. Button clicks are dispatched by
 * control id in click, and changes of the unit combo in valueChanged. The save button starts a
 * thread named "save" whose run validates the input, converts amounts to unit 0, stores the bill
 * through op, and then inserts it into the main panel's bill table. current_unit tracks the unit
 * the detail amounts are displayed in, and ip_flag and dv_flag make the batch panel and the
 * default-value panel get built only on first use.
 */
package com.milatec.budget.input.ui;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.frame.ui.BatchInputFrame;
import com.milatec.budget.importExcel.Import;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.FieldDefineUtil;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.budget.util.tree_actionAdapter;
import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

// 指标单录入界面。
public class Input extends InputFrame implements Runnable {

	private static final long serialVersionUID = -4433809536550017614L;

	// 录入明细表的id
	private String inputTableId;

	// 批量录入面板的id
	private String inputCardId;

	// 指标类型代码
	private String billType;

	// 界面标题
	private String title;

	// 指标单据类型代码
	private String bill_type;

	// 当前的资金单位
	private String current_unit;

	// 当前发文文件的id
	private String fileId = "";

	// 单据明细表
	private FListPanel inputTable;

	// 批量录入面板
	private FInputPanel inputCard;

	// 文件的信息面板
	private FCard billCard;

	// 获取单据头数据，包含文号名，文号字等等
	private XMLData billData;

	// 指标单据的编号
	private FLabel b_voubill_no;

	// 指标标题
	private FTextField file_title;

	// 备注
	private FTextField remark;

	// 发文文号名
	private FComboBox file_prename;

	// 发文文号年
	private FComboBox file_year;

	// 发文文号号
	private FTextField file_num;

	// 文号选择按钮
    private JButton treebt = null;
    
	// 发文日期
	FTimeChooser file_date;

	// 资金单位
	private FComboBox unit;

	// 指标界面的主面板
	private BGPanel bgMain;

	// 是否使用默认值的复选框
	private FCheckBox is_default;

	// 批量录入的界面
	private BatchInputFrame batch;

	// 默认值的界面
	private DefaultValue defaultValue;

	// 使用单位的下拉框，主要是用来取选中的值
	private Object summary;

	// 单据界面的操作方法
	public InputOperation op;

    /**
     * Root panel from the XML layout; every header control below is looked up as one of its
     * sub-controls.
     */
    private FPanel panel;
	
	/**
	 * Supplies the file-number prefixes, the file-number chooser behind btn_ob, and the composed
	 * file number placed into the bill header on save.
	 */
	private FNoOpreration fnop=new FNoOpreration();

	// 默认值设置是否已经初始化，是否是第一次点
	private boolean dv_flag = true;

	// 当前使用单位的下拉参照
	private Vector bisRefModel = null;
	
	
	// 批量录入是否已经初始化，是否是第一次点
	private boolean ip_flag = true;
	
	/**
	 * If any step below throws, the error is shown and the constructor returns before the size,
	 * position and visibility are set, so the dialog is never displayed.
	 */
	public Input(BGPanel bgMain, String billType) {
		super(Global.mainFrame, "指标单录入界面", true);
		try {
			this.billType = billType;
			// 获取当前界面的ID
			setFrameId();
			// 设置单据类型
			setBill_type_id();

			// The operation object is the main panel's own, so deleteAllFile, save and the bill
			// queries all act through bgMain's instance.
			op = bgMain.op;
            name = this.billType;
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/input/xml/input.xml");
			this.getContentPane().add(
					(FPanel) factory.createControlById("panel"));

			// Takes the first control with id "panel" as the root for all later getSubControl
			// lookups.
			List list_panel = UITools.getControlById(this, "panel");
            panel = (FPanel)list_panel.get(0);
			// 保存主面板，用于数据操作
			this.bgMain = bgMain;
			// Every button gets a RefAdapter bound to this dialog; click below tells the buttons
			// apart by their control id.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}

			billCard = (FCard) panel.getSubControl("billCard");
			b_voubill_no = (FLabel) panel.getSubControl("b_voubill_no");
			// The bill number is kept only as this label's text, and run reads it back with
			// getTitle when building the header.
			b_voubill_no.setTitle(op.getBill_no(this.billType));
			b_voubill_no.setForeground(Color.blue);

			file_prename = (FComboBox) panel.getSubControl("file_pre");
			file_year = (FComboBox) panel.getSubControl("file_year");
			file_num = (FTextField) panel.getSubControl("file_num");
			
			/*选取发文文号的按钮*/
			FPanel choose = (FPanel)panel.getSubControl("choose");
	        treebt = new JButton();
	        treebt = new JButton(Resource.getImage("tree.gif"));
	        // Fixes the chooser button at 10 pixels wide and 20 high so it fits beside the
	        // file-number fields.
	        Dimension treeSelecte = new Dimension(10,20);
	        treebt.setPreferredSize(treeSelecte);
	        /*文号选取按钮的事件交给tree_actionAdapter处理*/
			choose.add(treebt);
			treebt.addActionListener(new tree_actionAdapter(billCard));

			// Each prefix record's chr_name becomes one entry of the prefix combo, in the order
			// returned.
			List pres = fnop.getPros("");
			Vector vector = new Vector();
			for (int i = 0; i < pres.size(); i++) {
				vector.add(i, ((XMLData) pres.get(i)).get("chr_name")
						.toString());
			}
			file_prename.setRefModel(vector);

			Vector years = new Vector();
			// minyear starts at the set year minus 4 and is incremented before each add, so for
			// set year Y the list holds Y-3 through Y+6, ten entries.
			int minyear = Integer.valueOf(Global.getSetYear()).intValue() - 4;
			for (int i = 0; i < 10; i++) {
				minyear++;
				years.add(new Integer(minyear).toString());
			}
			file_year.setRefModel(years);
			file_year.setValue(Global.getSetYear());

			file_date = (FTimeChooser) panel.getSubControl("file_date");
			// The file date defaults to today in yyyy-MM-dd form.
			file_date.setValue(op.getDate("yyyy-MM-dd"));

			// The files held by op are cleared when the dialog opens, when its window is closed
			// and after a successful save.
			op.deleteAllFile();
			this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					op.deleteAllFile();
					Input.this.dispose();
				}
			});

			file_title = (FTextField) panel.getSubControl("file_title");
			remark = (FTextField) panel.getSubControl("remark");

			unit = (FComboBox) panel.getSubControl("unit");
			unit.setValue(bgMain.current_unit);
			// current_unit records the unit the table amounts are currently expressed in;
			// valueChanged and run convert from it.
			current_unit = unit.getValue().toString();

			unit.addValueChangeListener(new RefValueChange(this));

			inputTable = new FListPanel();
			// Needs inputTableId from setFrameId and bill_type from setBill_type_id, which is why
			// those two calls come first.
			inputTable.create(inputTableId, bill_type);
			FieldDefineUtil.setUserField(this.billType,
					new FListPanel[] { inputTable }, null, true);
			FPanel panel_table = (FPanel) panel.getSubControl("panel_table");
			panel_table.add(inputTable);
			inputTable.setData(new ArrayList());

			// The unit-of-use reference list is loaded only when the table has a bis_id_sub
			// control, and the same model is then given to the bis_id column.
			summary = inputTable.getSubControl("bis_id_sub");
			if (summary != null) {
				bisRefModel = op.getSummary();
				((FComboBox) summary).setRefModel(bisRefModel);
				FBaseTableColumn column = (FBaseTableColumn) inputTable.getSubControl("bis_id");
				column.setRefModel(((FComboBox) summary).getRefModel());
				inputTable.getColumnById("bis_id").getCellEditor()
						.addCellEditorListener(new CellEditorListener() {
							public void editingCanceled(ChangeEvent e) {
							}

							public void editingStopped(ChangeEvent e) {
								System.err
										.println(((FComboBox) summary).getValue());
							}
						});
			}

			is_default = (FCheckBox) panel.getSubControl("is_default");

			((FLabel) panel.getSubControl("creater")).setTitle(Global.clientContext
					.getAttribute("user_name").toString());
			((FLabel) panel.getSubControl("creater")).setForeground(Color.blue);
			((FLabel) panel.getSubControl("cdate")).setTitle(op.getDate("yyyy-MM-dd"));
			((FLabel) panel.getSubControl("cdate")).setForeground(Color.blue);

			((FLabel) panel.getSubControl("billtitle")).setTitle(title);

			// The default-value frame is created here, but its input card is built only on the
			// first btn_dv click.
			defaultValue = new DefaultValue(this);
		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
			return;
		}

		this.setResizable(false);
		Dimension d = new Dimension(810, 650);
		this.setSize(d);

		// Centers the 810 by 650 dialog on the screen.
		this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		this.setVisible(true);
	}

	// 获取当前单据录入界面的ID
	private void setFrameId() throws Exception {
		// Every entry whose billType matches case-insensitively overwrites the three fields, so
		// the last match wins; if nothing matches, the fields stay null.
		List list = BgOperator.getBGSubObject("input");
		if (list == null) {
			throw new Exception("配置文件有误！找不到名为input的变量！");
		}
		for (int i = 0; i < list.size(); i++) {
			if (((XMLData) list.get(i)).getSubObject("billType")
					.toString().equalsIgnoreCase(billType)) {
				if (((XMLData) list.get(i)).getSubObject("inputTableId") == null) {
					throw new Exception("在input中找不到inputTableId的变量！");
				}
				if (((XMLData) list.get(i)).getSubObject("inputCardId") == null) {
					throw new Exception("在input中找不到inputCardId的变量！");
				}
				if (((XMLData) list.get(i)).getSubObject("title") == null) {
					throw new Exception("在input中找不到title的变量！");
				}
				this.inputTableId = ((XMLData) list.get(i))
						.getSubObject("inputTableId").toString();
				this.inputCardId = ((XMLData) list.get(i))
						.getSubObject("inputCardId").toString();
				this.title = ((XMLData) list.get(i)).getSubObject("title")
						.toString();
			}
		}
	}

	// 设置指标单据类型
	public void setBill_type_id() {
		// Maps 111–114 to 161, 121–124 to 171 and 131–134 to 181; any other code leaves bill_type
		// unchanged, which is null on first use.
		if (billType.equalsIgnoreCase("111") || billType.equalsIgnoreCase("112")
				|| billType.equalsIgnoreCase("113")
				|| billType.equalsIgnoreCase("114")) {
			bill_type = "161";
		} else if (billType.equalsIgnoreCase("121")
				|| billType.equalsIgnoreCase("122")
				|| billType.equalsIgnoreCase("123")
				|| billType.equalsIgnoreCase("124")) {
			bill_type = "171";
		} else if (billType.equalsIgnoreCase("131")
				|| billType.equalsIgnoreCase("132")
				|| billType.equalsIgnoreCase("133")
				|| billType.equalsIgnoreCase("134")) {
			bill_type = "181";
		}
	}

	public FListPanel getTable() {
		return this.inputTable;
	}

	/**
	 * Returns null until the batch button has been clicked once, because the card is created
	 * lazily there.
	 */
	public FInputPanel getCard() {
		return this.inputCard;
	}

	public void click(ActionEvent e) {
		String id = "";
		try {
			// The clicked control's id is read by calling its getId method through reflection; if
			// that fails, the error is logged and the click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_increase")) {
			try {
                if (((Boolean) is_default.getValue()).booleanValue()) {
                    // A clone of the default template is added instead of the template object
                    // itself, so later edits to the new row are not made on defaultValue.row_data.
                    inputTable.addRow(
                        (XMLData) defaultValue.row_data.clone());
                } else {
                    inputTable.addRow(new XMLData());
                }
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1, 1).show();
			}
		} else if (id.equalsIgnoreCase("btn_import")) {
			try {
				Import.importData(this, inputTable);
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 2, 1).show();
			}
		} else if (id.equalsIgnoreCase("btn_delete")) {
			// Deleting requires at least one selected row; otherwise the user is told to select
			// indicators first.
			if (inputTable.getSelectedData() != null
					&& inputTable.getSelectedData().size() > 0) {
				inputTable.deleteSelectedRows();
			} else {
				new MessageBox("请选择要删除的指标！", 2, 1).show();
			}
		} else if (id.equalsIgnoreCase("btn_batch")) {
			try {
				// 在数据录入时，只第一次打开要进行初始化
				if (this.ip_flag) {
					inputCard = new FInputPanel();
					inputCard.create(this.inputCardId, bill_type);
					Control bis = inputCard.getSubControl("bis_id");
					// The class name after the last dot is compared with "FComboBox", so the
					// shared bis reference list is set only when bis_id is a combo box.
					if (bis != null
							&& bis	.getClass()	.toString()	.substring(bis.getClass().toString().lastIndexOf(".") + 1)
									.equalsIgnoreCase("FComboBox")) {
						((FComboBox) inputCard.getSubControl("bis_id"))
								.setRefModel(bisRefModel);
					}
					FieldDefineUtil.setUserField(billType, null,
							new FInputPanel[] { inputCard }, true);
					this.batch = new BatchInputFrame(this, inputCard);
					ip_flag = false;
				}
				// The card and the batch frame are reset on every open, and then optionally seeded
				// with the default row when is_default is checked.
				inputCard.setData(null);
				batch.setData();
				if (((Boolean) is_default.getValue()).booleanValue()) {
					batch.setData(defaultValue.row_data);
				} else {
					batch.setData(null);
				}
				batch.setVisible(true);
				// Rows are read back from the batch frame once setVisible returns; an empty result
				// adds nothing.
				List listData = batch.getData();
				if (listData == null || listData.size() == 0) {
					return;
				}
				if (listData != null) {
					int start = inputTable.getRowCount();
					// The new rows are selected as a block: with 3 existing rows and 2 new ones,
					// start is 3 and end is 3-1+2 = 4.
					int end = (inputTable.getRowCount() - 1 + listData.size());
					for (int i = 0; i < listData.size(); i++) {
						inputTable.addRow(((XMLData) listData.get(i)));
					}
					inputTable.setRowSelectionInterval(start, end);
				}
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1, 1).show();
			}
		} else if (id.equalsIgnoreCase("btn_save")) {
			// 新建一个线程来进行数据的保存
			Thread save = new Thread(this, "save");
			save.start();
		} else if (id.equalsIgnoreCase("btn_cancel")) {
			dispose();
		} else if (id.equalsIgnoreCase("btn_dv")) {
			// The default-value card is built and handed to defaultValue only on the first click;
			// if building fails, dv_flag stays true and the next click tries again.
			if (dv_flag) {
				FInputPanel value_card = new FInputPanel();
				try {
					value_card.create(inputCardId, bill_type);
					Control bis = value_card.getSubControl("bis_id");
			        if (bis != null && bis.getClass().toString().substring(bis
			                .getClass().toString().lastIndexOf(".") + 1).
			                equalsIgnoreCase("FComboBox")) {
			        	((FComboBox) value_card.getSubControl("bis_id")).setRefModel(bisRefModel);
			        }
					FieldDefineUtil.setUserField(billType, null,
							new FInputPanel[] { value_card }, true);
					defaultValue.init(this, value_card);					
					dv_flag = false;
				} catch (Exception e1) {
					e1.printStackTrace();
					new MessageBox(e1.getMessage(), 2, 1).show();
					return;
				}
			}
			defaultValue.showFrame();
		}else if(id.equalsIgnoreCase("btn_ob")){
			// The returned id is stored in fileId and passed back on the next call to showOB.
			fileId = fnop.showOB(billCard, fileId);
		}
	}

	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("unit")) {
			// Editing is stopped first so that a value still in the editor is included in the
			// conversion.
			inputTable.stopEditing();
			// Amounts are converted from the old unit in current_unit to the newly chosen one, and
			// current_unit is then updated so the next change starts from the right unit.
			UnitConvert.convertData(Integer.valueOf(current_unit),
					Integer.valueOf(unit.getValue().toString()),
					new FListPanel[] { inputTable });
			current_unit = unit.getValue().toString();
		}
	}

	public void run() {
		if (Thread.currentThread().getName().equalsIgnoreCase("save")) {
			// The dialog is disabled and the wait cursor shown while saving; only the error path
			// restores both, because success disposes the dialog.
			this.setEnabled(false);
			// 弹出一个通知性质的提示，提示正在保存数据
			ProgressFrame pf = new ProgressFrame(this,
					"正在保存数据，请稍候......", false);
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				this.inputTable.stopEditing();
				
				// Header fields are checked in screen order, and the first empty one gets focus
				// and aborts the save with its message.
				if (file_prename.getValue() == null
						|| file_prename.getValue().toString().trim()
								.equalsIgnoreCase("")) {
					file_prename.setFocus();
					throw new Exception("文号名输入不正确！");
				}
				if (file_year.getValue() == null
						|| file_year.getValue().toString().trim()
								.equalsIgnoreCase("")) {
					file_year.setFocus();
					throw new Exception("文号年度输入不正确！");
				}
				if (file_num.getValue() == null
						|| file_num.getValue().toString().trim()
								.equalsIgnoreCase("")) {
					file_num.setFocus();
					throw new Exception("文号编号输入不正确！");
				}
				if (file_title.getValue() == null
						|| file_title.getValue().toString().trim()
								.equalsIgnoreCase("")) {
					file_title.requestFocus();
					throw new Exception("指标标题必须输入！");
				}
				if (remark.getValue() == null
						|| remark.getValue().toString().trim()
								.equalsIgnoreCase("")) {
					remark.requestFocus();
					throw new Exception("说明必须填写！");
				}
				List table_list = this.inputTable.getData();
				if(inputTable.getData()==null||inputTable.getData().size()==0){
					throw new Exception("请输入明细！");
				}
				for (int i = 0; i < table_list.size(); i++) {
					XMLData data = (XMLData) table_list.get(i);
					// Each detail row is stamped with bill_type, while the header below gets
					// billType as billtype_code and bill_type separately.
					data.put("billtype_code", this.bill_type);
				}
				UnitConvert.formatTable(new FListPanel[] { inputTable });
				// The rows to save are taken with their amounts converted from current_unit to
				// unit 0.
				List cloneData = UnitConvert.getCloneData(Integer
						.valueOf(current_unit), 0, inputTable);
				Object budget_money;
				Double total_money = new Double(0);
				// Row index i in cloneData is used as the table row to highlight when its amount
				// is missing or not positive.
				for (int i = 0; i < cloneData.size(); i++) {
					budget_money = ((XMLData) cloneData.get(i)).get("budget_money");
					if(budget_money==null){
						inputTable.setRowSelectionInterval(i, i);
						throw new Exception("金额不能为空！");
					}
					if(new Double(budget_money.toString())<=0){
						inputTable.setRowSelectionInterval(i, i);
						throw new Exception("金额不能小于零！");
					}
					// Sums every row's amount in unit 0; for example, rows of 100 and 250.5 give a
					// total_money of 350.5.
					total_money = new Double(total_money.doubleValue()
							+ Double.valueOf(budget_money.toString())
									.doubleValue());
				}
				String b_voubill_id = UUIDRandom.generate();
				billData = this.billCard.getData();
				// The header is the bill card's data plus the composed file number, and then the
				// new UUID, bill number, total, module and both type codes.
				billData = fnop.getFileNo(billData);
				billData.put("b_voubill_id", b_voubill_id);
				billData.put("b_voubill_no", b_voubill_no.getTitle());
				billData.put("total_money", total_money);
				billData.put("module_id", bgMain.getModuleID());
				billData.put("billtype_code", this.billType);
				billData.put("bill_type", this.bill_type);
				
				op.save(billData, cloneData);

				op.deleteAllFile();
				pf.dispose();
				new MessageBox("保存成功！", 2, 1)
						.show();
				this.dispose();
				FListPanel table = bgMain.billTable;
				// The main tables are switched to unit 0 while the saved bill is fetched and
				// inserted, then switched back to bgMain.current_unit at the end.
				UnitConvert.convertData(Integer.valueOf(bgMain.current_unit), 0,
						new FListPanel[] { bgMain.billTable,
								bgMain.detailTable, });
				// The new bill goes in at the current row, or at row 0 when nothing is selected.
				int row = table.getCurrentRowIndex();
				if (row == -1) {
					row = 0;
				}
				table.addRow(op.getBillById(b_voubill_id, "001", bgMain.vw_bill_name),
						row);
				// Keeps the page size: with 20 page rows and 21 rows after the insert, the row at
				// index 20 is deleted.
				if (table.getRowCount() > bgMain.pageRoller
						.getPageRows()) {
					table.deleteRow(bgMain.pageRoller.getPageRows());
				}
				table.setRowSelectionInterval(row, row);
				op.showDetail(bgMain.billTable, bgMain.detailTable);
				bgMain.setTask();
				UnitConvert.convertData(0, Integer.valueOf(bgMain.current_unit),
						new FListPanel[] { bgMain.billTable,
								bgMain.detailTable, });
			} catch (Exception e1) {
				e1.printStackTrace();
				pf.dispose();
				this.setEnabled(true);
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				new MessageBox(e1.getMessage(), 1, 1).show();
			}
		}
	}

}
