/*
 * Shows a modal dialog for checking the bills selected in the main panel's bill table. The
 * constructor adds up the check amounts of the selected rows and shows the sum in the current
 * display unit. It creates a CheckDetail editor only when a single bill may be modified. Buttons
 * are routed through click by control id. "btn_ok" starts a thread named "save", whose run
 * converts the table to unit 0, builds cloned rows with the check amount and remark, and sends
 * them with any detail rows to op.check. On success and on failure, the dialog is disposed and the
 * main panel is refreshed.
 */
package com.milatec.budget.frame.Operation;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.NumberUtils;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.Remark;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextArea;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

/**
 * 指标单审核窗口
 * 
 * 
 */

public class Check extends JDialog implements Runnable
{

	private static final long serialVersionUID = 5651970557569310074L;

	/**
	 * 主窗口请求
	 */
	private BGPanel bgMain;

	/**
	 * 单据总金额
	 */
	public FLabel bill_money;

	/**
	 * 单位
	 */
	private FLabel money;

	/**
	 * 备注
	 */
	private FTextArea remark;

	/**
	 * 单据中的表格
	 */
	private FListPanel table;

	/**
	 * 是否保存此次操作的备注
	 */
	private FCheckBox is_save;

	/**
	 * 审核
	 */
	private CheckDetail checkDetail = null;

	/**
	 * 执行的操作命令
	 */
	private InputOperation op;

	/**
	 * 备注下拉菜单
	 */
	private Remark remark_menu;

	/**
	 * 单据的模版id
	 */
	private String moduleId;

	/**
	 * Operation type from the caller, passed unchanged to op.check.
	 */
	private String action_type;

	/**
	 * Display unit code copied from bgMain; every conversion parses it with Integer.valueOf, so it
	 * must be a numeric string.
	 */
	private String current_unit;

	/**
	 * 构造器
	 * 
	 * @param bgMain
	 *            主窗口请求
	 * @param action_type
	 *            操作类型
	 */
	public Check(BGPanel bgMain, String action_type)
	{
		// The dialog is modal and owned by Global.mainFrame, so the setVisible(true) at the end of
		// this constructor blocks until the dialog closes.
		super(Global.mainFrame, "指标单审核", true);
		this.bgMain = bgMain;
		this.moduleId = bgMain.getModuleID();
		this.action_type = action_type;
		this.table = bgMain.billTable;
		this.op = bgMain.op;
		this.current_unit = bgMain.current_unit;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		try
		{

			// The layout comes from an XML resource, and controls are looked up later by id within
			// the built panel.
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/frame/xml/check.xml");
			getContentPane().add((FPanel) factory.createControlById("panel"));

			// Each button gets a RefAdapter that wraps this dialog, and click tells the buttons
			// apart by their getId value.
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++)
			{
				((FButton) list.get(i))
						.addActionListener(new RefAdapter(this));
			}
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) (list_panel.get(0));
			this.remark = (FTextArea) panel.getSubControl("remark");
			this.bill_money = (FLabel) panel.getSubControl("bill_money");
			// The selected rows of the main bill table; the code below expects this list to be
			// non-null.
			List listData = table.getSelectedData();
			Double total_money = new Double(0);
			for (int i = 0; i < listData.size(); i++)
			{
				Object money = ((XMLData) listData.get(i))
						.get("total_checkmoney");
				// Uses total_money when total_checkmoney is null, "0" or numerically zero ("0.00"
				// is caught by the Double test). For example, a row with total_checkmoney "0" and
				// total_money "1500" adds 1500. A non-numeric value throws and falls to the outer
				// catch.
				if (money == null
						|| money.toString().equalsIgnoreCase("0")
						|| Double.valueOf(money.toString()).doubleValue() == 0)
				{
					money = ((XMLData) listData.get(i)).get("total_money");
				}
				total_money = new Double(total_money.doubleValue()
						+ Double.valueOf(money.toString()).doubleValue());
			}
			// The sum goes through NumberUtils.bitToFloat with 2 before it is formatted for the
			// label.
			total_money = new Double(
					NumberUtils.bitToFloat(total_money.doubleValue(), 2));
			BigDecimal title_money = UnitConvert.format(total_money);
			// The text is padded or cut to exactly two decimals: "1500" becomes "1500.00", "12.5"
			// becomes "12.50", "12.34" is kept, and "12.3456" becomes "12.34" (cut off, not
			// rounded).
			if (title_money.toString().indexOf(".") == -1)
			{
				bill_money.setTitle(title_money.toString() + ".00");
			}
			else
			{
				if (title_money.toString().substring(
						title_money.toString().indexOf(".")).length() == 2)
				{
					bill_money.setTitle(title_money.toString() + "0");
				}
				else if (title_money.toString().substring(
						title_money.toString().indexOf(".")).length() == 3)
				{
					bill_money.setTitle(title_money.toString());
				}
				else
				{
					bill_money.setTitle(title_money.toString().substring(0,
							title_money.toString().indexOf(".") + 3));
				}
			}
			bill_money.setForeground(Color.blue);
			this.money = (FLabel) panel.getSubControl("money");
			this.money.setTitle(UnitConvert.getUnitName(Integer
					.valueOf(current_unit)));
			this.is_save = (FCheckBox) panel.getSubControl("is_save");
			// The modify button is hidden when several bills are selected, when op's isMod flag is
			// "0", or when the table is BUDGET_CONTROL. In those cases checkDetail stays null, and
			// run and click rely on that.
			if (listData.size() > 1 || op.getIsMod().equalsIgnoreCase("0")
					|| bgMain.table_name.equals("BUDGET_CONTROL"))
			{
				FButton modify = (FButton) panel.getSubControl("btn_modify");
				modify.setVisible(false);
			}
			else
			{
				try
				{
					// CheckDetail loads the bill's detail rows in its constructor using the first
					// selected row's billtype_code.
					checkDetail = new CheckDetail(this, bgMain, ((XMLData) listData
							.get(0)).get("billtype_code").toString());
				}
				catch (Exception e)
				{
					// If the detail editor fails, the dialog is disposed and the error is shown.
					// The return skips sizing and setVisible, so the dialog never appears.
					dispose();
					new MessageBox(e.getMessage(), 2, 1).show();
					return;
				}
			}
		}
		catch (Exception e)
		{
			// Any other construction failure is only printed, and the dialog is still sized and
			// shown.
			e.printStackTrace();
		}
		Dimension d = new Dimension(500, 280);
		setSize(d);
		// The remark drop-down is as wide as the dialog, and its first stored entry pre-fills the
		// remark.
		this.remark_menu = new Remark(0, this.remark, d.width, 200);
		this.remark.setValue(remark_menu.getFirstValue());
		// The dialog is centred horizontally and placed one third of the way down the screen.
		setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 3);
		setResizable(false);
		setVisible(true);
	}

	/**
	 * 按钮事件的处理
	 */
	public void click(ActionEvent e) throws Exception
	{
		// The source's id is read through reflection; if the source has no getId, the error is
		// logged and the event is ignored.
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

		if (id.equalsIgnoreCase("btn_ok"))
		{
			// The thread name must be "save", because run does work only for that name. Running
			// the save off the event thread lets the progress frame repaint.
			Thread save = new Thread(this, "save");
			save.start();
		}
		else if (id.equalsIgnoreCase("btn_modify"))
		{
			// Reached only when checkDetail exists, because otherwise the button is hidden. If the
			// detail table is empty, it is reloaded before the modal editor is shown.
			if (checkDetail.table.getData() == null || checkDetail.table.getData().size() < 1)
			{
				checkDetail.jobInit();
			}
			checkDetail.setVisible(true);
		}
		else if (id.equalsIgnoreCase("btn_cancel"))
		{
			// checkDetail is null whenever modification was not offered.
			if (checkDetail != null)
				checkDetail.dispose();
			this.dispose();
		}
		else if (id.equalsIgnoreCase("btn_kh"))
		{
			// The stored-remarks menu pops up just below the dialog.
			remark_menu.show(this, 0, this.getHeight());
		}
	}

	/**
	 * 工作线程使得审核时进度条不停滞
	 */
	public void run()
	{
		// Threads with any other name return without doing anything.
		if (Thread.currentThread().getName().equalsIgnoreCase("save"))
		{
			// The dialog is locked and a progress frame is shown while op.check runs.
			setEnabled(false);
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			ProgressFrame pf = new ProgressFrame(this, "正在保存数据，请稍候......",
					false);
			try
			{
				// 执行表格数据的单位转换为保存时的单位
				UnitConvert.convertData(
						Integer.valueOf(current_unit),
						0,
						new FListPanel[] { table });
				// The table now holds unit-0 values, which is what op.check and the clones below
				// need.
				UnitConvert.formatTable(new FListPanel[] { table });
				List list = table.getSelectedData();
				List list_clone = new ArrayList();
				List detailList = null;
				// The single-bill path takes CheckDetail's edited total and detail rows;
				// list.get(0) assumes exactly one selected row here. Otherwise every row's check
				// amount becomes its total_money, and detailList stays null.
				if ((list == null || list.size() <= 1)
						&& !op.getIsMod().equalsIgnoreCase("0") && checkDetail != null)
				{
					// Values are put into the object returned by XMLData.clone, not into the table
					// row itself.
					XMLData data = (XMLData) ((XMLData) list.get(0)).clone();
					list_clone.add(data);
					data.put("total_checkmoney",
							checkDetail.total_checkmoney);
					data.put("operation_remark", remark.getValue());
					// getDetail converts the detail table to unit 0, clones its rows and converts
					// it back.
					detailList = checkDetail.getDetail();
				}
				else
				{
					for (int i = 0; i < list.size(); i++)
					{
						XMLData data = (XMLData) ((XMLData) list.get(i))
								.clone();
						list_clone.add(data);
						data.put("total_checkmoney",
								((XMLData) list.get(i)).get("total_money"));
						data.put("operation_remark", remark.getValue());
					}
				}
				op.check(list_clone, detailList, moduleId, action_type, bgMain);
				// The remark is saved to the drop-down history only if the checkbox value, cast to
				// Boolean, is true.
				if (((Boolean) is_save.getValue()).booleanValue())
				{
					remark_menu.saveRemark();
				}
				// The progress frame and this dialog close before the success message, and only
				// then is the main panel refreshed and its detail table cleared.
				pf.dispose();
				dispose();
				new MessageBox("审核成功！", 2, 1).show();
				bgMain.refresh();
				bgMain.detailTable.removeData();
			}
			catch (Exception e1)
			{
				// On failure, the table is converted from unit 0 back to the display unit, the
				// dialog is closed, the panel is refreshed, and the error is shown.
				pf.dispose();
				//用户操作失败要将表格的数据的单位返回为当前的单位
				UnitConvert.convertData(0,
						Integer.valueOf(current_unit),
						new FListPanel[] { table });
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				setEnabled(true);
				this.dispose();
				bgMain.refresh();
				bgMain.detailTable.removeData();
				e1.printStackTrace();
				new MessageBox(e1.getMessage(), 2, 1).show();
			}
		}
	}
}
