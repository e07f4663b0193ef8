/*
 * Opens from Check as a modal editor for one bill, in which the per-row check amounts
 * (check_money) of its detail rows can be changed. The constructor finds the detail table id and
 * title for the bill type in the "check" configuration, builds the layout and calls jobInit.
 * jobInit loads the bill header and detail rows, fills read-only header fields, sets empty
 * check_money to budget_money, and converts amounts from unit 0 to the display unit. Between calls
 * the table holds display-unit values. btn_save, getDetail and valueChanged each convert the table
 * to another unit, and btn_save and getDetail convert it back afterwards. Check reads
 * total_checkmoney and getDetail when it submits.
 */
package com.milatec.budget.frame.Operation;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.NumberUtils;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.StringUtil;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.DateHandler;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * 当指标单据为单据时，可以修改指标单据明细中的数据
 * 
 */
public class CheckDetail extends JDialog
{

	/**
	 * 明细表格的ID
	 */
	private String tableId;

	/**
	 * 单据的类型
	 */
	private String billType;

	/**
	 * 单据的名称
	 */
	private String title;

	/**
	 * 当前单位
	 */
	private String current_unit;

	/**
	 * 单据明细表
	 */
	public FListPanel table;

	/**
	 * 单据编号
	 */
	private FLabel b_voubill_no;

	/**
	 * 文件日期
	 */
	private FTimeChooser file_date;

	/**
	 * 文件标题
	 */
	private FTextField file_title;

	/**
	 * 备注
	 */
	private FTextField remark;

	/**
	 * 在审核过程中修改过后的总的审核金额
	 */
	public Double total_checkmoney = new Double(0);

	/**
	 * 审核窗口显示的总的金额
	 */
	private FLabel bill_money;

	/**
	 * 单位名称
	 */
	private FComboBox unit;

	/**
	 * 单据的相关信息
	 */
	private FCard billCard;

	/**
	 * 单据的表头信息
	 */
	private XMLData data;

	// 以下的组件是用来显示档案号的信息
	private FComboBox file_prename;

	private FComboBox file_year;

	private FTextField file_num;

	/**
	 * Source of op, the display unit, the selected bill and the view names used to load the header
	 * and detail rows.
	 */
	private BGPanel bgMain;

	private InputOperation op;

	/**
	 * Supplies the file-number prefixes and splits a file name into prefix, year and number.
	 */
	private FNoOpreration fnop = new FNoOpreration();

	/**
	 * dialog must be a Check, because its bill_money label is taken to show the edited total. Any
	 * exception in this block is printed and rethrown, so Check can dispose itself.
	 */
	public CheckDetail(JDialog dialog, BGPanel bgMain, String billType)
			throws Exception
	{
		super(dialog, "指标单修改界面", true);
		try
		{
			this.billType = billType;
			this.bgMain = bgMain;
			this.bill_money = ((Check) dialog).bill_money;
			this.op = bgMain.op;
			// Must run before the table is created, because it sets tableId and title from the
			// bill type.
			setFrameId();
			this.current_unit = bgMain.current_unit;
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/frame/xml/checkDetail.xml");
			getContentPane().add((FPanel) factory.createControlById("panel"));

			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++)
			{
				((FButton) list.get(i))
						.addActionListener(new RefAdapter(this));
			}
			// The table is built from the configured id and placed inside panel_table.
			FListPanel table = new FListPanel();
			table.create(tableId);
			this.table = table;
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) (list_panel.get(0));
			FPanel panel_table = (FPanel) panel.getSubControl("panel_table");
			panel_table.add(table);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		// Runs outside the try, and jobInit only logs its own errors, so a failed load still
		// leaves a constructed dialog.
		jobInit();
	}

	/**
	 * 初始化CheckDetail界面
	 */
	public void jobInit()
	{
		// Reads the header for the first selected bill using its id, status and vw_bill_name.
		try
		{
			// 读取数据
			data = op.getBillById(((XMLData) bgMain.billTable.getSelectedData()
					.get(0)).get("b_voubill_id").toString(),
					((XMLData) bgMain.billTable.getSelectedData().get(0)).get(
							"status").toString(), this.bgMain.vw_bill_name);
			// Resets the total to the header's total_money, so any earlier total saved in this
			// dialog is discarded.
			total_checkmoney = new Double(data.get("total_money").toString());
			// Detail rows come from vw_name with an extra condition that leaves out budget_adjust
			// 015; the "row" entry of the result is used as the list.
			List detailData = (List) op.getDetail(
					data.get("b_voubill_id").toString(), null,
					"and budget_adjust<>015", this.bgMain.vw_name).get("row");
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) (list_panel.get(0));
			file_prename = (FComboBox) panel.getSubControl("file_pre");
			file_year = (FComboBox) panel.getSubControl("file_year");
			file_num = (FTextField) panel.getSubControl("file_num");

			// 档案号不可编辑、不可用
			file_prename.setEditable(false);
			file_prename.setEnabled(false);
			file_year.setEditable(false);
			file_year.setEnabled(false);
			file_num.setEditable(false);

			// 设置档案的前缀的参照
			List pres = fnop.getPros("");
			// The prefix list holds the chr_name of each prefix record, in the order returned.
			Vector vector = new Vector();
			for (int i = 0; i < pres.size(); i++)
			{
				vector.add(i, ((XMLData) pres.get(i)).get("chr_name")
						.toString());
			}
			file_prename.setRefModel(vector);
			// 设置档案的年度
			vector = new Vector();
			// minyear is incremented before each of the 10 adds, so for current year Y the list
			// runs from Y-2 to Y+7, and index 2 selects Y.
			int minyear = DateHandler.getCurrentYear() - 3;
			for (int i = 0; i < 10; i++)
			{
				minyear = minyear + 1;
				vector.add(i, Integer.valueOf(minyear));
			}
			file_year.setRefModel(vector);
			file_year.setSelectedIndex(2);

			this.billCard = (FCard) panel.getSubControl("billCard");
			// 设置档案的信息
			XMLData file_data = fnop.getFileData(data.get("file_name")
					.toString());
			data.put("file_pre", file_data.get("file_pre").toString());
			data.put("file_year", file_data.get("file_year").toString());
			data.put("file_num", file_data.get("file_num").toString());
			this.billCard.setData(data);
			this.unit = (FComboBox) panel.getSubControl("unit");
			// The combo is set to the current unit before the listener is added.
			unit.setValue(current_unit);
			unit.addValueChangeListener(new RefValueChange(this));
			this.b_voubill_no = (FLabel) panel.getSubControl("b_voubill_no");
			b_voubill_no.setTitle(data.get("b_voubill_no").toString());
			b_voubill_no.setForeground(Color.blue);
			this.file_date = (FTimeChooser) panel.getSubControl("file_date");
			file_date.setValue(data.get("file_date"));
			// 文件日期不可编辑、不可用
			file_date.setEditable(false);
			file_date.setEnabled(false);
			this.file_title = (FTextField) panel.getSubControl("file_title");
			file_title.setValue(data.get("file_title"));
			file_title.setEditable(false);
			this.remark = (FTextField) panel.getSubControl("remark");
			remark.setValue(data.get("remark"));
			remark.setEditable(false);

			// 确保指标明细单的信息的check_money字段加入进去
			for (int i = 0; i < detailData.size(); i++)
			{
				// This local data hides the header field only inside the loop; after the loop,
				// data means the header again.
				XMLData data = (XMLData) detailData.get(i);
				if (data.get("check_money") == null
						|| data.get("check_money").toString().equalsIgnoreCase(
								"0"))
					data.put("check_money", data.get("budget_money"));
			}

			// 将数据填入表格中
			table.setData(detailData);

			// 表格数据进行单位的转换
			UnitConvert.convertData(0,
					Integer.valueOf(current_unit),
					new FListPanel[]
					{ table });
			((FLabel) panel.getSubControl("creater")).setTitle(data.get(
					"create_user_name").toString());
			((FLabel) panel.getSubControl("creater"))
					.setForeground(Color.blue);
			((FLabel) panel.getSubControl("billtitle")).setTitle(title);
			((FLabel) panel.getSubControl("cdate")).setTitle(StringUtil.split(
					data.get("create_date").toString(), " ")[0]);
			((FLabel) panel.getSubControl("cdate")).setForeground(Color.blue);
		}
		catch (Exception e)
		{
			// Errors are logged, but the dialog is still sized and left hidden.
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
		setResizable(false);
		Dimension d = new Dimension(810, 620);
		setSize(d);
		setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		// The dialog stays hidden here; Check shows it when btn_modify is pressed.
		setVisible(false);
	}

	/**
	 * 根据单据类型从配置中读取明细表格ID和单据名称
	 * 
	 * @throws Exception
	 */
	private void setFrameId() throws Exception
	{
		// Searches the "check" configuration entries for one whose billType matches, ignoring
		// case. If several match, the last one wins. If none match, tableId and title stay null.
		List list = BgOperator.getBGSubObject("check");
		if (list == null)
			throw new Exception("配置文件有误！");
		for (int i = 0; i < list.size(); i++)
		{
			if (((XMLData) list.get(i)).getSubObject("billType").toString()
					.equalsIgnoreCase(billType))
			{
				tableId = ((XMLData) list.get(i)).getSubObject("inputTableId")
						.toString();
				title = ((XMLData) list.get(i)).getSubObject("title").toString();
			}
		}
	}

	public FListPanel getTable()
	{
		return table;
	}

	/**
	 * 处理按钮事件
	 */
	public void click(ActionEvent e)
	{
		// The button id is read through reflection, as in Check.click.
		String id = "";
		try
		{
			Method m = e.getSource().getClass()
					.getMethod("getId", new Class[] {});
			id = (String) m.invoke(e.getSource(), new Object[] {});
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("btn_save"))
		{
			try
			{
				// Commits any cell still being edited, so the values read below include it.
				table.stopEditing();
				// 表格进行单位转换为元
				UnitConvert.convertData(Integer.valueOf(current_unit),
						0,
						new FListPanel[]
						{ table });
				// From here on, the amounts are compared in unit 0.
				UnitConvert.formatTable(new FListPanel[]
				{ table });
				// in_money adds rows whose adjust_way is "1" and out_money adds rows whose
				// adjust_way is "-1"; rows with any other value count toward neither.
				Double in_money = new Double(0);
				Double out_money = new Double(0);
				List list = table.getData();
				for (int i = 0; i < list.size(); i++)
				{
					// A missing check_money selects the offending row and stops the save; the
					// catch shows the message.
					if (((XMLData) table.getDataByIndex(i)).get("check_money") == null)
					{
						table.setRowSelectionInterval(i, i);
						throw new Exception("审核金额不能为空！");
					}
					// A non-numeric check_money or budget_money throws here and is reported
					// through the catch.
					Double check_money = Double.valueOf(((XMLData) table
							.getDataByIndex(i)).get("check_money").toString());
					Double init_money = Double.valueOf(((XMLData) table
							.getDataByIndex(i)).get("budget_money").toString());
					if (check_money == null
							|| check_money.toString().trim().equalsIgnoreCase(
									""))
					{
						table.setRowSelectionInterval(i, i);
						throw new Exception("审核金额不能为空！！！");
					}
					// A row's check amount may not exceed its budget_money; for example, 900
					// against 800 is rejected.
					if (check_money.doubleValue() > init_money.doubleValue())
					{
						table.setRowSelectionInterval(i, i);
						throw new Exception("审核金额不能大于录入金额，请修改！");
					}
					if (((XMLData) table.getDataByIndex(i)).get("adjust_way")
							.toString().equalsIgnoreCase("1"))
					{
						in_money = new Double(in_money.doubleValue()
								+ check_money.doubleValue());
					}
					if (((XMLData) table.getDataByIndex(i)).get("adjust_way")
							.toString().equalsIgnoreCase("-1"))
					{
						out_money = new Double(out_money.doubleValue()
								+ check_money.doubleValue());
					}
				}
				// For bill types 113, 123 and 133, the in and out totals must be equal after
				// bitToFloat with 2. For example, in 300 and out 300 passes, while in 300 and out
				// 250 fails.
				if ((billType.equalsIgnoreCase("113") || billType
						.equalsIgnoreCase("123") || billType
						.equalsIgnoreCase("133"))
						&& NumberUtils.bitToFloat(in_money.doubleValue(), 2) != NumberUtils
								.bitToFloat(out_money.doubleValue(), 2))
				{
					throw new Exception("调入金额和调出金额不一致，请重新修改金额！");
				}
				else
				{
					// The total is out_money when that is non-zero, and in_money otherwise. For
					// example, in 500 and out 0 gives 500.
					if (out_money.doubleValue() == 0)
						total_checkmoney = in_money;
					else
						total_checkmoney = out_money;
					total_checkmoney = new Double(NumberUtils.bitToFloat(
							total_checkmoney.doubleValue(), 2));
					// total_checkmoney stays in unit 0. Check's label shows it converted to the
					// display unit and rounded half-up to two decimals.
					bill_money.setTitle(new BigDecimal(UnitConvert.convertMoney(
							0,
							Integer.valueOf(current_unit),
							total_checkmoney).toString()).setScale(2,
							BigDecimal.ROUND_HALF_UP).toPlainString());
					// The table goes back to the display unit before the dialog hides, keeping the
					// display-unit state that getDetail expects.
					UnitConvert.convertData(0,
							Integer.valueOf(current_unit),
							new FListPanel[]
							{ table });
					this.setVisible(false);
				}
			}
			catch (Exception e1)
			{
				// On error the table is converted back to the display unit and the dialog stays
				// open so the value can be corrected.
				UnitConvert.convertData(0,
						Integer.valueOf(current_unit),
						new FListPanel[]
						{ table });
				new MessageBox(e1.getMessage(), 2, 1).show();
			}
		}
		else if (id.equalsIgnoreCase("btn_cancel"))
		{
			// Cancel reloads the detail rows and sets every check_money to budget_money,
			// discarding edits. It then restores total_checkmoney from the header total.
			table.removeData();
			try
			{
				List list = op
						.getDetail(
								((XMLData) bgMain.billTable.getSelectedData()
										.get(0)).get("b_voubill_id").toString(),
								null, "and budget_adjust<>015",
								this.bgMain.vw_name).getRecordList();
				for (int i = 0; i < list.size(); i++)
				{
					((XMLData) list.get(i)).put("check_money", ((XMLData) list
							.get(i)).get("budget_money"));
				}
				table.stopEditing();
				table.setData(list);
				UnitConvert.convertData(0,
						Integer.valueOf(current_unit),
						new FListPanel[]
						{ table });
				this.total_checkmoney = new Double(data.get("total_money")
						.toString());

			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			// The dialog is hidden even when the reload fails.
			this.setVisible(false);
		}
	}

	/**
	 * 监听组件事件
	 */
	public void valueChanged(ValueChangeEvent e)
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass()
					.getMethod("getId", new Class[] {});
			id = (String) m.invoke(e.getSource(), new Object[] {});
		}
		catch (Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		// Converts the table from the old unit to the chosen one and records it, so later
		// conversions to unit 0 start from the new unit.
		if (id.equalsIgnoreCase("unit"))
		{
			table.stopEditing();
			UnitConvert.convertData(Integer.valueOf(current_unit), Integer
					.valueOf(unit.getValue().toString()),
					new FListPanel[]
					{ table });
			current_unit = unit.getValue().toString();
		}
	}

	/**
	 * Returns clones of every detail row in unit 0 and leaves the table in the display unit. On
	 * error it shows a message and returns a list that is null or only partly filled.
	 */
	public List getDetail()
	{
		List list = null;
		try
		{
			// 表格进行单位转换为元
			table.stopEditing();
			UnitConvert.convertData(Integer.valueOf(current_unit),
					0,
					new FListPanel[]
					{ table });
			UnitConvert.formatTable(new FListPanel[]
			{ table });
			list = new ArrayList();
			List list_data = table.getData();
			for (int i = 0; i < list_data.size(); i++)
			{
				list.add(((XMLData) list_data.get(i)).clone());
			}
			UnitConvert.convertData(0,
					Integer.valueOf(current_unit),
					new FListPanel[]
					{ table });
			return list;
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
			UnitConvert.convertData(0,
					Integer.valueOf(current_unit),
					new FListPanel[]
					{ table });
			new MessageBox(e1.getMessage(), 2, 1).show();
		}
		return list;
	}

}
