/*
 * Shows a modal dialog for entering a budget reduction bill of type 112, 122 or 132, either as a
 * new bill or as an edit of a row chosen in the parent window. init builds the form from an XML
 * layout, creates the detail table for the bill type, gets a bill number from the service bean,
 * and calls setData when editing. Button clicks are dispatched by control id in mouseClicked. Save
 * runs checkValue, converts the table amounts to yuan (unit code 0), sends the card and table data
 * to the service, then refreshes the parent BGMain tables. The unit combo drives valueChanged, and
 * current_unit always holds the unit code the table currently shows, so every conversion starts
 * from it.
 */
package com.milatec.budget.adjust.ui;

import com.milatec.budget.adjust.ibs.IBudgetAdjust;
import com.milatec.budget.frame.ui.BGMain;
import com.milatec.budget.importExcel.Import;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.DateTimeUtils;
import com.milatec.budget.util.FieldDefineUtil;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.budget.util.tree_actionAdapter;
import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.report.systemmanager.glquery.util.Resource;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.DateHandler;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

public class BAStraight extends JDialog
{
	// 总预算-编制最小分组
	private final static String TOTAL_BG_MIN_TABLE_ID = "111001002003";
	// 部门预算-编制最小分组
	private final static String DEPART_BG_MIN_TABLE_ID = "111001005003";
	// 单位预算-编制最小分组
	private final static String ORG_BG_MIN_TABLE_ID = "111001008003";

	/**
	 * Parent window: its high table lists bills and its low table shows details, both refreshed
	 * after a save, and its current_unit sets the divisor for the refreshed row.
	 */
	private BGMain bgMain = null;
	/**
	 * Detail rows of the bill, created by init for the bill type; the amounts in it are scaled to
	 * current_unit, not to yuan.
	 */
	private FListPanel table = null;
	private FCard card1 = null;
	private IBudgetAdjust budgetAdjustBean;
	private FTimeChooser file_date;
	/**
	 * Null for a new bill; when set, it is the selected parent row, which supplies b_voubill_id
	 * and the header fields and makes save call update instead of insert.
	 */
	private XMLData mainSelData = null;

	/**
	 * Filled by setData with each edited row's b_vou_id and its previously stored budget_money;
	 * checkValue searches it by b_vou_id.
	 */
	private List oldMoneyInfo = null;
	
	public String billType = ""; // 制单类型

	public FLabel b_voubill_no = null; // 单据号

	/**
	 * Static, so each dialog's init overwrites it with its bgMain's module id; save passes it to
	 * updateBudgetData.
	 */
	public static String MODULE_ID = ""; // 当前模块模块ID

	private FComboBox unit;

	/**
	 * Unit code of the amounts now shown in table; each convertData call starts from it, so it
	 * must be updated after every rescale.
	 */
	private String current_unit; // 当前精度
	
	private FComboBox file_pre = null; // 文号前缀
	
	private FComboBox file_year = null; // 文号年份
	
	private FNoOpreration fnop;
	
	InputOperation op = new InputOperation();
	
	/**
	 * Returned by fnop.showOB and passed back on the next click, so the previous choice is carried
	 * between clicks.
	 */
	private String fileId = "";

	/**
	 * New-bill constructor; for a billType other than 112, 122 or 132, init creates no table and
	 * leaves the title empty.
	 */
	public BAStraight(BGMain bgMain, String billType)
	{
		super(Global.mainFrame, true);

		this.bgMain = bgMain;
		this.billType = billType;
		fnop = new FNoOpreration();
		init();
	}

	/**
	 * Edit constructor; the bill type comes from the row's billtype_code, and init later loads the
	 * bill through setData.
	 */
	public BAStraight(BGMain bgMain, XMLData mainSelData)
	{
		super(Global.mainFrame, true);

		this.bgMain = bgMain;
		this.mainSelData = mainSelData;
		this.billType = mainSelData.get("billtype_code").toString();
		fnop = new FNoOpreration();
		init();
	}

	private void init()
	{
		BeanFactory factoryBean = BeanFactoryUtil
				.getBeanFactory("com/milatec/budget/adjust/conf/budgetAdjustConf.xml");
		try
		{
			this.budgetAdjustBean = (IBudgetAdjust) factoryBean
					.getBean("bg.budgetAddService");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		UIControlFactory factory = new UIControlFactory(
				"com/milatec/budget/adjust/xml/bastraight.xml");

		FListPanel fTable = new FListPanel();
		String title = "";
		String billNo = "";

		try
		{
			super.getContentPane().add((FPanel) factory.createControlById("panel_dm"));
			// The bill type selects the minimum-group table id that defines the detail columns.
			if ("112".equals(billType))
			{
				// 制单种类为财政总预算指标追减单
				fTable.create(TOTAL_BG_MIN_TABLE_ID);
				title = "财政待分指标追减单";
			}
			else if ("122".equals(billType))
			{
				// 制单种类为部门预算指标追减单
				fTable.create(DEPART_BG_MIN_TABLE_ID);
				title = "处室待分指标追减单";
			}
			else if ("132".equals(billType))
			{
				// 制单种类为单位预算指标追减单
				fTable.create(ORG_BG_MIN_TABLE_ID);
				title = "单位可执行指标追减单";
			}
			// Number for a new bill; when editing, setData replaces the label text with the stored
			// bill number.
			billNo = this.budgetAdjustBean.getBillNo(billType);
			this.table = fTable;
		}
		catch (ControlException e)
		{
			e.printStackTrace();
		}

		MODULE_ID = bgMain.getModuleID();

		// Each button gets a RefMouseAdapter bound to this dialog, whose clicks end up in
		// mouseClicked, which dispatches on the control id.
		List list = UITools.getControlByType(this, "button");
		for (int i = 0; ((list != null) && (i < list.size())); i++)
		{
			((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
		}

		List list_panel = UITools.getControlById(this, "panel_dm");
		FPanel panel = (FPanel) list_panel.get(0);

		this.card1 = ((FCard) UITools.getFirstControlById(this, "card_01"));


		((FLabel) panel.getSubControl("label_01")).setTitle(title);
		this.b_voubill_no = ((FLabel) panel.getSubControl("b_voubill_no"));
		b_voubill_no.setTitle(billNo);
		b_voubill_no.setForeground(Color.blue);
		
		//set file_pre
		try 
		{
			file_pre = (FComboBox)panel.getSubControl("file_pre");
			file_pre.setRefModel(fnop.getPremodel());
			
			//set file_year
			file_year = (FComboBox)panel.getSubControl("file_year");
			file_year.setRefModel(fnop.getYearmodel());
			//set NowTime
			Vector vector = fnop.getYearmodel();
			// Selects the year entry equal to the current year; if none matches, index 0 stays
			// selected, and if several match, the last one wins.
			int index = 0;
			for (int i = 0; i < vector.size(); i++)
			{
				// A non-numeric year entry makes parseInt throw, and the catch below leaves the
				// year combo with its default selection.
				if (Integer.parseInt(vector.get(i).toString()) == DateHandler.getCurrentYear())
				{
					index = i;
				}
			}
			file_year.setSelectedIndex(index);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		this.file_date = ((FTimeChooser) panel.getSubControl("file_date"));
		file_date.setValue(DateTimeUtils.getNowStrDate());

		((FLabel) panel.getSubControl("create_user"))
				.setTitle(Global.getUserName());
		((FLabel) panel.getSubControl("create_user")).setForeground(Color.blue);

		((FLabel) panel.getSubControl("create_date"))
				.setTitle(DateTimeUtils.getNowStrDate());
		((FLabel) panel.getSubControl("create_date")).setForeground(Color.blue);

		FPanel panel_table = (FPanel) panel.getSubControl("panel_05");

		// The table must be in the panel before setData fills it, and before the unit conversion
		// below runs.
		panel_table.add(table);
		// 修改已有单据时加载单据数据
		if (mainSelData != null)
		{
			try
			{
				// Loads the bill's rows and header fields; oldMoneyInfo is set only on this path.
				setData();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// 单据数据读取失败时不打开，以免保存时用不全的数据覆盖单据
				new MessageBox("读取单据数据失败！", 1, 1).show();
				// Returning here skips setVisible, so the dialog is built but never shown.
				return;
			}
		}

		unit = (FComboBox) panel.getSubControl("unit");
		// The default unit is set before the listener is added, so it fires no valueChanged; the
		// loaded data are in yuan and are converted once, from code 0 to code 4, just below.
		unit.setValue("4");
		current_unit = unit.getValue().toString();
		
		//默认精度初始化
		unit.addValueChangeListener(new RefValueChange(this));
		UnitConvert.convertData(0, 4, new FListPanel[]
		{ table });
		
		//选择按钮
		FPanel choose = (FPanel)panel.getSubControl("choose");
		JButton treebt = new JButton(Resource.getImage("tree.gif"));
		Dimension treeSelecte = new Dimension(20,20);
        treebt.setPreferredSize(treeSelecte);
        choose.add(treebt);
        treebt.addActionListener(new tree_actionAdapter(this.card1));
		
		//注册用户自定义
		try
		{
			FieldDefineUtil.setUserField(billType, new FListPanel[]
			{ table }, null, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		

		op.deleteAllFile(); //启动窗口时删除临时保留的文件夹  防止异常情况关闭
		this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            	op.deleteAllFile();//关闭窗口时同时删除所有文件
               dispose();
            }
        });
		
		this.setTitle("指标调整");
		Dimension d = new Dimension(800, 600);
		this.setSize(d);
		this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		this.setResizable(true);
		this.setVisible(true);
		// Because the dialog is modal, setVisible blocks until it closes, so this line runs only
		// afterwards; while the dialog is open, closing is handled by the windowClosing listener
		// above, which also deletes the temporary files.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * 
	 * 处理按钮点击事件
	 *
	 */
	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		try
		{
			// The id is read by reflection, so any source without a getId method is logged and the
			// click is ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		if (("table_01".equalsIgnoreCase(id)) && (e.getButton() == MouseEvent.BUTTON1))
		{
			if (e.getClickCount() == 2)
			{
			}
		}

		if (id.equalsIgnoreCase("btn_save"))
		{ // 保存制单
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				// 表格金额是否已转换为元
				boolean toYuan = false;
				// Records whether the table was already converted to yuan, so the catch block
				// knows whether to undo that conversion.
				try
				{
					table.stopEditing();	//停止编辑
					// Validation runs before conversion, so canuse_money and budget_money are
					// compared in the displayed unit.
					if (checkValue())
					{
						// 将单位精度转换为元
						UnitConvert.convertData(Integer.valueOf(current_unit), 0,
								new FListPanel[]
								{ table });
						toYuan = true;
						// 格式化数据
						UnitConvert.formatTable(new FListPanel[]
						{ table });

						ArrayList pageData = getPageInputData();
						String keyValue = "";
						// The existing bill id when editing, or a fresh UUID for a new bill; it is
						// also used to query the saved row for the parent table.
						if (mainSelData != null && !mainSelData.isEmpty())
							keyValue = mainSelData.get("b_voubill_id")
									.toString();
						else
							keyValue = UUIDRandom.generate();

						if (pageData != null && pageData.size() > 0)
						{
							// 分别取明细表和档案单的数据
							List tableList = (List) pageData.get(0);
							XMLData cardData = (XMLData) pageData.get(1);

							// 设置业务ID和单据号
							cardData.put("b_voubill_id", keyValue);
							cardData.put("b_voubill_no", b_voubill_no
									.getTitle());

							// The service receives a list of card data, then the detail rows, then
							// a null third element.
							List tableDataList = new ArrayList();
							tableDataList.add(cardData);
							tableDataList.add(tableList);
							tableDataList.add(null);

							// 当前编辑单据为修改单据
							if (mainSelData != null && !mainSelData.isEmpty())
							{
								// 提交更新并提示信息
								if (this.budgetAdjustBean
										.updateBudgetData(
												mainSelData.get(
														"b_voubill_id")
														.toString(),
												tableDataList, MODULE_ID,
												this.billType, null))
								{
									new MessageBox("修改成功！",
											2, 
											1)
											.show();
									// dispose does not end this method, so the temp-file cleanup
									// and the parent refresh below still run.
									dispose();
								}
								else
								{
									// Throwing sends control to the catch, which restores the
									// displayed unit and shows this message.
									throw new Exception("修改失败！");
								}
							}
							// 当前编辑单据为新增单据
							else
							{
								// 提交保存并提示信息
								if (this.budgetAdjustBean
										.saveBudgetMinusData(tableDataList,
												keyValue, "-1",
												this.billType, null))
								{
									new MessageBox("保存成功！",
											2,
											1).show();
									dispose();
								}
								else
								{
									throw new Exception("保存失败！");
								}
							}
							// 保存成功后删除所有的临时文件
							op.deleteAllFile();
							// 刷新父级表
							FListPanel parentTable = this.bgMain
									.getHightable();
							// With no selected parent row the index is -1, so it becomes 0 and a
							// new bill is inserted at the top.
							int row = parentTable.getCurrentRowIndex();
							if (row < 0)
							{
								row = 0;
							}
							// 刷新行数据
							XMLData mainTableData = budgetAdjustBean
									.queryDataByKeyValue(keyValue);
							mainTableData.put("status", "001");
							// 将金额除以父级表当前精度
							String parentUnit = bgMain.current_unit;
							// Parent unit codes 0 to 4 map to divisors 1, 10, 100, 1000 and 10000,
							// and any other code keeps 1; for example, total_money 250000 with
							// parent unit 4 becomes 25.0.
							double divisor = 1;
							if ("0".equals(parentUnit))
							{
								divisor = 1;
							}
							else if ("1".equals(parentUnit))
							{
								divisor = 10;
							}
							else if ("2".equals(parentUnit))
							{
								divisor = 100;
							}
							else if ("3".equals(parentUnit))
							{
								divisor = 1000;
							}
							else if ("4".equals(parentUnit))
							{
								divisor = 10000;
							}
							String inputMoney = mainTableData.get("total_money")
									.toString();
							if (inputMoney != null)
							{
								inputMoney = Double.toString(Double
										.parseDouble(inputMoney)
										/ divisor);
							}
							mainTableData.put("total_money", inputMoney);
							// When editing, the old row is removed and the refreshed row is put
							// back at the same index; a new bill is inserted at the current row.
							if (mainSelData != null && !mainSelData.isEmpty())
							{
								parentTable.deleteRow(row);
								parentTable.addRow(mainTableData, row);
							}
							else
							{
								// 增加数据到父级表中
								parentTable.addRow(mainTableData, row);
							}

							/** 普通透视表临时处理将超出页显示行数的新增行删除 begin **/
							if (parentTable.getRowCount() > bgMain.pageroller
									.getPageRows())
							{
								parentTable.deleteRow(bgMain.pageroller
										.getPageRows());
							}
							/** end **/
							// 设置选中行
							parentTable.setRowSelectionInterval(row, row);
							// The current high-table row is the one just selected, so its
							// b_voubill_id loads the new details; they arrive in yuan and are then
							// scaled to the parent's unit.
							List detailData = this.budgetAdjustBean
									.showDetailData(
											this.bgMain.getHightable()
													.getCurrentRow().get(
															"b_voubill_id")
													.toString(), billType);
							this.bgMain.getLowtable().setData(detailData);
							// 刷新明细数据中表的精度
							UnitConvert.convertData(0, Integer
									.parseInt(bgMain.current_unit),
									new FListPanel[]
									{ this.bgMain
											.getLowtable() });
						}
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					// 将FListPanel数据恢复到保存之前的数据
					if (toYuan)
						UnitConvert.convertData(0, Integer.valueOf(current_unit),
								new FListPanel[]
								{ table });
					new MessageBox(ex.getMessage(), 1,
							1).show();
				}
			}
		}
		else if (id.equalsIgnoreCase("btn_cancel"))
		{ // 取消
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				// Cancel clears the temporary files, just as closing the window does.
				op.deleteAllFile();
				dispose();
			}
		}
		else if (id.equalsIgnoreCase("btn_choose"))
		{ // 选择
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				new BASelect(Global.mainFrame, 
						table,this.billType,this.current_unit);
			}
		}
		else if (id.equalsIgnoreCase("btn_clear"))
		{ // 清空
			if (e.getButton() == MouseEvent.BUTTON1)
			{	
				card1.setData(null);
				this.table.removeData();
			}
		}
		else if (id.equalsIgnoreCase("btn_delete"))
		{ // 删除
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				// The old index is reselected when a row still exists there, which is the row
				// after the deleted one; for example, deleting index 2 of 5 rows selects the new
				// index 2, while deleting the last row selects nothing.
				int curRowIndex = this.table.getCurrentRowIndex();
				this.table.deleteSelectedRows();
				if (this.table.getData()!=null && this.table.getData().size()>curRowIndex)
				{
					this.table.setRowSelectionInterval(curRowIndex, curRowIndex);
				}
			}
		} 
		else if(id.equalsIgnoreCase("btn_import"))
		{ // 导入Excel
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				try
				{
					Import.importData(this,this.table);
				}
				catch(Exception ex)
				{
					new MessageBox(ex.getMessage(),
							2,1).show();
				}
			}
		}
		else if (id.equalsIgnoreCase("btn_ob"))
		{
			// The previous fileId is passed in, and the returned value is kept for the next click.
			this.fileId = this.fnop.showOB(this.card1, this.fileId);
		}
	}

	/**
	 * 可以用来传递界面数据
	 * 
	 * @return 数据1：表格数据，一个list，其中的元素可以是List也可以是XMLData， 具体视后台需要传递的数据，可转型为对应的类型； |
	 *         数据2：主单据数据（card数据）
	 * @throws Exception
	 */
	private ArrayList getPageInputData() throws Exception
	{
		// Element 0 is the detail row list; element 1 is the card data converted by
		// fnop.getFileNo. Exceptions are rethrown unchanged to the save handler.
		ArrayList retData = new ArrayList();
		try
		{
			retData.add(this.table.getData());
			retData.add(this.fnop.getFileNo(this.card1.getData()));
			return retData;
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * 检查table表中录入的调整金额是否超过剩余金额
	 */
	public boolean checkValue()
	{
		// An empty table stops the save with a prompt to choose indicators.
		if (table.getData() == null || table.getData().size() <= 0)
		{
			new MessageBox("请选择要调整的指标！", 1, 1).show();
			return false;
		}
		// Each row must have a non-empty budget_money that is not greater than canuse_money; the
		// message shows the failing row as a 1-based number.
		for (int i = 0; i < table.getData().size(); i++)
		{
			XMLData xmlData = (XMLData) table.getData().get(i);
			if ((xmlData.get("budget_money") == null || "".equals(xmlData.get("budget_money"))))
			{
				new MessageBox("请录入‘调减金额’！", 1, 1).show();
				return false;
			}
			// A non-numeric or missing amount throws here, and the save handler catches it and
			// shows the exception message.
			double canUseMoney = Double.parseDouble(xmlData.get("canuse_money").toString());
			double inputMoney = Double.parseDouble(xmlData.get("budget_money").toString());
			
			// When editing, canuse_money already includes the row's previous reduction added back
			// by setData; for example, 300 available plus 100 previously reduced shows 400, so 400
			// passes and 400.01 fails.
			if (mainSelData != null && !mainSelData.isEmpty())
			{
				if (xmlData.containsKey("b_vou_id") && !"".equals(xmlData.get("b_vou_id")))
				{
					double oldUseMoney = 0;
					if (this.oldMoneyInfo != null && this.oldMoneyInfo.size() > 0)
					{
						for (int j = 0; j < this.oldMoneyInfo.size(); j++)
						{
							HashMap oldRowData = (HashMap) this.oldMoneyInfo.get(j);
							if (xmlData.get("b_vou_id").toString().equals(
									oldRowData.get("b_vou_id").toString()))
							{
								oldUseMoney = Double.parseDouble(oldRowData.get("budget_money").toString());
								break;
							}
						}
					}
					if (inputMoney - canUseMoney > 0)
					{
						new MessageBox("第" + (i + 1) + "条记录调减金额不能大于剩余金额！",
								1, 1).show();
						return false;
					}
				}
				else
				{
					if (inputMoney - canUseMoney > 0)
					{
						new MessageBox("第" + (i + 1) + "条记录调减金额不能大于剩余金额！",
								1, 1).show();
						return false;
					}
				}
			}
			else
			{
				if (inputMoney - canUseMoney > 0)
				{
					new MessageBox("第" + (i + 1) + "条记录调减金额不能大于剩余金额！",
							1, 1).show();
					return false;
				}
			}
		}
		return true;
	}

	private void setData() throws Exception
	{
		// Loads the bill's detail rows; for each row with a toctrlid, it merges that row's money
		// info, records the old reduction, and adds the reduction back to canuse_money.
		String b_voubill_id = mainSelData.get("b_voubill_id").toString();
		List dataList = this.budgetAdjustBean.queryDetailByKeyValue(
				b_voubill_id, this.billType);
		// 存放已编辑的所有旧数据信息，主要记录调减金额
		this.oldMoneyInfo = new ArrayList();
		if (dataList != null && dataList.size() > 0)
		{
			for (int i = 0; i < dataList.size(); i++)
			{
				XMLData xmlData = (XMLData) dataList.get(i);
				// 编辑时需要去掉当前已调减的金额
				String toCtrlId = "";
				if (xmlData.containsKey("toctrlid") && xmlData.get("toctrlid") != null)
				{
					toCtrlId = xmlData.get("toctrlid").toString();
				}
				if (toCtrlId != null && !"".equals(toCtrlId))
				{
					List retArr = this.budgetAdjustBean.getMoneyInfo(toCtrlId);
					if (retArr != null && retArr.size() > 0)
					{
						// Values from the money info replace same-named keys in the row before
						// budget_money and canuse_money are read.
						xmlData.putAll((XMLData) retArr.get(0));
						HashMap moneyInfoMap = new HashMap();
						moneyInfoMap.put("b_vou_id", xmlData.get("b_vou_id"));
						moneyInfoMap.put("budget_money", xmlData.get("budget_money"));
						
						if (xmlData.containsKey("canuse_money") && xmlData.get("canuse_money") != null && !"".equals(xmlData.get("canuse_money")))
						{
							double oldCanuseMoney = Double.parseDouble(xmlData.get("canuse_money").toString());
							double budgetMoney = Double.parseDouble(xmlData.get("budget_money").toString());
							// The row's own earlier reduction is counted as available again, so
							// re-entering the same amount does not fail checkValue; for example,
							// 300 + 100 = 400.
							double newCanuseMoney = oldCanuseMoney + budgetMoney;
							xmlData.put("canuse_money", Double.toString(newCanuseMoney));
						}
						this.oldMoneyInfo.add(moneyInfoMap);
					}
				}
			}
			// Only a non-empty result replaces the table's data; an empty bill leaves the table as
			// init created it.
			table.setData(dataList);
		}
		this.budgetAdjustBean.queryDataByKeyValue(b_voubill_id);
		this.b_voubill_no.setTitle(mainSelData.get("b_voubill_no").toString());
		// The card fields are rebuilt by fnop from the stored file_name.
		this.card1.setData(this.fnop.getFileData(mainSelData.get("file_name").toString()));
		this.file_date.setValue(mainSelData.get("file_date"));
		((FLabel) UITools.getFirstControlById(this, "create_user"))
				.setTitle(mainSelData.get("create_user_name").toString());

		((FLabel) UITools.getFirstControlById(this, "create_date"))
				.setTitle(mainSelData.get("create_date").toString());
		((FTextField) UITools.getFirstControlById(this, "remark"))
				.setValue(mainSelData.get("remark"));
		((FTextField) UITools.getFirstControlById(this, "file_title"))
				.setValue(mainSelData.get("file_title"));
	}

	public void valueChanged(ValueChangeEvent e)
	{
		String id = "";
		try
		{
			// Same reflective id lookup as mouseClicked; a source without getId is logged and
			// ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("unit")){
			// Stopping the edit first commits any pending cell value, so it is rescaled with the
			// rest of the table.
			table.stopEditing();//停止编辑
			UnitConvert.convertData(Integer.valueOf(current_unit),
					Integer.valueOf(unit.getValue()
					.toString()), new FListPanel[]
			{ table });
			// Must follow the conversion, so the next rescale or save starts from the unit now
			// displayed.
			current_unit = unit.getValue().toString();
		}
	}
}
