/*
 * Builds and drives the budget screen for opening-year control figures: a search card, a bill
 * table above a detail table, a status combo, a unit combo and a page roller. initize lays out the
 * controls, using ids that setFrameId reads from the bgmain configuration, then starts an "init"
 * thread that wires up the unit combo and page roller. Mouse, key and value events are routed by
 * the source control's getId. Searching and refreshing first build the SQL condition on the
 * calling thread, then run the query on a named worker thread through run, which pages via jump.
 * The bill table is swapped for a loading icon while the worker runs.
 */
package com.milatec.budget.bgcontrol.ui;

import com.milatec.budget.bgcontrol.operation.ControlOperation;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.FindCtrlMenu;
import com.milatec.budget.util.RefKeyAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.exception.AppException;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 年初控制的数目界面
 */
public class ControlPanel extends BGPanel implements Rollable, Runnable {

	private static final long serialVersionUID = -6096162828526057150L;

	/**
	 * Configuration ids for the search card and the two tables, filled by setFrameId from the
	 * bgmain entry whose moduleCode matches.
	 */
	private String searchCardId;

	private String htableId;

	private String ltableId;

	/**
	 * Must be set through setModuleCode before initize, because setFrameId matches configuration
	 * entries against it.
	 */
	private String moduleCode;

	private FPanel panel;

	private FInputPanel searchCard;

	private FListPanel hightable;

	private FListPanel lowtable;

	/**
	 * Assigned in the "init" worker branch of run and mirrored into the inherited pageRoller,
	 * which the search and refresh branches page through.
	 */
	public FPageRoller pageroller;

	private FButton btn_searchCard;

	private FComboBox unit;

	/**
	 * Extra " and col like '%v%'" clauses built by setCondition from the search card and consumed
	 * by jump when querying bills.
	 */
	private String condition = "";

	/**
	 * Display titles for every status except the first, each ending in ": ", so index i pairs with
	 * all_status[i + 1].
	 */
	private String[] status_name;

	private FLabel task;

	/**
	 * Holder in the high panel that shows either the bill table or the loading icon, swapped by
	 * replaceWithTable and replaceWithIcon.
	 */
	private JPanel loadpanel = new JPanel();

	private JLabel loading = new JLabel(Resource.getImage("budget/loading.gif"));

	public ControlOperation cop = new ControlOperation();

	public InputOperation op = new InputOperation();

	public void initize() {
		try {

			System.out.println("toolbar start1:" + System.currentTimeMillis());
			moduleId = this.getModuleID();
			this.setLayout(new BorderLayout());
			// Must run before the search card and tables are created, since it supplies
			// searchCardId, htableId and ltableId.
			setFrameId();
			vw_bill_name = "VW_BUDGET_CONTROL_BILL";
			vw_name = "VW_BUDGET_CONTROL";
			table_bill_name = "BUDGET_CONTROL_BILL";
			table_name = "BUDGET_CONTROL";
			mapping_bill = "mappingfiles.budget.BudgetControlBill";
			mapping = "mappingfiles.budget.BudgetControl";
			super.op = op;
			condSql = new XMLData();
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/frame/xml/BGMain.xml");
			this.add((FPanel) factory.createControlById("panel"));
			List list_panel = UITools.getControlById(this, "panel");
			panel = (FPanel) list_panel.get(0);

			FPanel highpanel = (FPanel) panel.getSubControl("highpanel");
			highpanel.setLayout(new BorderLayout());
			loadpanel.setLayout(new BorderLayout());
			highpanel.add(loadpanel, BorderLayout.CENTER);

			System.out.println("toolbar start2:" + System.currentTimeMillis());
			// 生成单据查询区
			searchCard = new FInputPanel();
			searchCard.create(searchCardId);
			searchCard.setId("searchCard");
			FPanel cardpanel = (FPanel) panel.getSubControl("cardpanel");
			cardpanel.addControl(searchCard);

			System.out.println("toolbar start3:" + System.currentTimeMillis());
			btn_searchCard = (FButton) panel
					.getSubControl("btn_searchCard");
			btn_searchCard.addMouseListener(new RefMouseAdapter(this));
			btn_searchCard.addKeyListener(new RefKeyAdapter(this));
			btn_searchCard.setIcon("button-search.gif");
			btn_searchCard.setSize(btn_searchCard.getIcon().getIconHeight(),
					btn_searchCard.getIcon().getIconWidth());
			List statusModule = findModuleStatus();
			if (statusModule == null || statusModule.size() == 0) {
				throw new Exception("获取当前功能界面状态失败！");
			}
			// With a single status, status_name gets length zero and all_status[1] below throws;
			// the catch then shows the message box and skips setSize and setVisible.
			all_status = new String[statusModule.size()];
			status_name = new String[statusModule.size() - 1];
			for (int i = 0; i < statusModule.size(); i++) {
				all_status[i] = ((XMLData) statusModule.get(i)).get(
						"status_code").toString();
				if (i > 0)
					status_name[i - 1] = ((XMLData) statusModule.get(i)).get(
							"display_title").toString()
							+ ": ";
			}
			// The default status is the second configured one; the first code is kept in
			// all_status but gets no label or task-bar count.
			status = all_status[1];

			System.out.println("toolbar start4:" + System.currentTimeMillis());
			task = (FLabel) panel.getSubControl("task");
			task.setForeground(new Color(255, 100, 1));

			FLabel bill = (FLabel) panel.getSubControl("bill");
			FLabel detail = (FLabel) panel.getSubControl("detail");
			bill.setTitle("年初控制数单据：");
			detail.setTitle("年初控制数明细：");

			bill.setForeground(Color.blue);
			detail.setForeground(Color.BLUE);
			lowtable = new FListPanel();
			lowtable.create(ltableId);
			lowtable.setSortable(true);
			lowtable.setId("detail_table");
			detailTable = lowtable;
			FPanel lowpanel = (FPanel) panel.getSubControl("lowpanel");
			lowpanel.addControl(lowtable);
			lowtable.addMouseListener(new RefMouseAdapter(this));
			op.setDetailTable(new FListPanel[] { lowtable });

			System.out.println("toolbar start5:" + System.currentTimeMillis());
			// Pressing Enter in the bill-number field searches directly, without going through the
			// reflective keyPressed dispatch.
			if (searchCard.getSubControl("b_voubill_no") != null) {
				FTextField bn = (FTextField) searchCard
						.getSubControl("b_voubill_no");
				bn.getEditor().addKeyListener(new KeyListener() {

					@Override
					public void keyTyped(KeyEvent e) {
					}

					@Override
					public void keyReleased(KeyEvent e) {
					}

					@Override
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							ControlPanel.this.search();
						}
					}
				});
			}

			FComboBox combo = (FComboBox) searchCard.getSubControl("status");
			combo.addKeyListener(new RefKeyAdapter(this));
			setStatusCbx(combo);
			combo.setValue(status);
			// The listener is added after setValue, and a later change reaches valueChanged, which
			// rebuilds the popup menu and searches again.
			combo.addValueChangeListener(new RefValueChange(this));

			System.out.println("toolbar start:" + System.currentTimeMillis());
			createToolBar();
			createMenu();
			System.out.println("toolbar end:" + System.currentTimeMillis());
			hightable = new FListPanel();
			hightable.create(htableId);
			hightable.setSortable(true);
			hightable.setId("bill_table");
			billTable = hightable;

			hightable.addMouseListener(new RefMouseAdapter(this));
			loadpanel.add(hightable, BorderLayout.CENTER);

			// The unit combo and page roller are set up on this thread, so code that reads unit or
			// pageroller depends on the init branch of run having finished.
			Thread init = new Thread(this, "init");
			init.start();

		} catch (Exception e) {
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
			return;
		}
		// Sizing, showing and the first task-bar update happen only when setup succeeded; the
		// catch block returns early.
		this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		this.setVisible(true);
		setTask();
	}

	public FInputPanel getSearchCard() {
		return searchCard;
	}

	public FListPanel getHightable() {
		return hightable;
	}

	public FListPanel getLowtable() {
		return lowtable;
	}

	/**
	 * Scans every bgmain entry; each one must carry moduleCode or setup fails. A case-insensitive
	 * match must also carry all three ids. When several entries match, the last one wins. When
	 * none match, the ids stay null.
	 */
	private void setFrameId() throws Exception {
		List list = BgOperator.getBGSubObject("bgmain");
		if (list == null) {
			throw new Exception("配置文件有误！找不到名为bgmain的变量！");
		}
		for (int i = 0; i < list.size(); i++) {
			if (((XMLData) list.get(i)).getSubObject("moduleCode") == null) {
				throw new Exception("在bgmain中找不到moduleCode的变量！");
			}
			if (((XMLData) list.get(i)).getSubObject("moduleCode").toString()
					.equalsIgnoreCase(moduleCode)) {
				if (((XMLData) list.get(i)).getSubObject("searchCardId") == null) {
					throw new Exception("在bgmain中找不到searchCardId的变量！");
				}
				if (((XMLData) list.get(i)).getSubObject("htableId") == null) {
					throw new Exception("在bgmain中找不到htableId的变量！");
				}
				if (((XMLData) list.get(i)).getSubObject("ltableId") == null) {
					throw new Exception("在bgmain中找不到ltableId的变量！");
				}
				searchCardId = ((XMLData) list.get(i)).getSubObject(
						"searchCardId").toString();
				htableId = ((XMLData) list.get(i)).getSubObject("htableId")
						.toString();
				ltableId = ((XMLData) list.get(i)).getSubObject("ltableId")
						.toString();
			}
		}
	}

	/**
	 * Rebuilds the popup menu, logging any failure instead of propagating it, so a status change
	 * still goes on to search.
	 */
	public void createMenu() {
		try {
			createPopupMenu();
		} catch (ControlException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The source's id is read by reflection; if the source has no getId or the call fails, the
		// event is logged and ignored.
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		if (id.equalsIgnoreCase("bill_table")) {
			// A single left click on a bill row loads its details, then converts the detail
			// figures from unit code 0 to the unit chosen in the combo.
			if (e.getButton() == MouseEvent.BUTTON1) {
				if (e.getClickCount() == 1) {
					try {
						cop.showDetail(hightable, lowtable);
						UnitConvert.convertData(0, Integer.valueOf(unit
								.getValue().toString()),
								new FListPanel[] { lowtable });
					} catch (Exception e1) {
						new MessageBox(e1.getMessage(), 2, 1).show();
					}
				}
			}
		} else if (id.equalsIgnoreCase("detail_table")) {
			// A single right click on a selected detail row opens FindCtrlMenu at the click point.
			// Each of the four row fields is passed as null when the row has no value for it.
			if (e.getButton() == MouseEvent.BUTTON3) {
				if (e.getClickCount() == 1
						&& lowtable.getCurrentRow() != null) {
					String to_ctrlid = null;
					String b_vou_id = null;
					String from_ctrlid = null;
					String type_code = null;
					if (lowtable.getCurrentRow().get("toctrlid") != null) {
						to_ctrlid = lowtable.getCurrentRow().get("toctrlid")
								.toString();
					}
					if (lowtable.getCurrentRow().get("fromctrlid") != null) {
						from_ctrlid = lowtable.getCurrentRow().get("fromctrlid")
								.toString();
					}
					if (lowtable.getCurrentRow().get("billtype_code") != null) {
						type_code = lowtable.getCurrentRow().get("billtype_code")
								.toString();
					}
					if (lowtable.getCurrentRow().get("b_vou_id") != null) {
						b_vou_id = lowtable.getCurrentRow().get("b_vou_id")
								.toString();
					}
					new FindCtrlMenu(from_ctrlid, to_ctrlid, type_code,
							null, b_vou_id).show(
							e.getComponent(), e.getX(), e.getY());
				}
			}
		} else if (id.equalsIgnoreCase("btn_searchCard")) {
			search();
		}
	}

	@Override
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// A status change rebuilds the menu and searches. A unit change converts both tables from
		// the previous unit to the new one, then records the new unit so the next change converts
		// from the correct base.
		if (id.equalsIgnoreCase("status")) {
			createMenu();
			search();
		} else if (id.equalsIgnoreCase("unit")) {
			UnitConvert.convertData(
					Integer.valueOf(current_unit),
					Integer.valueOf(unit.getValue().toString()),
					new FListPanel[] { hightable, lowtable });
			current_unit = unit.getValue().toString();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
		// Any key press on these controls triggers a search, because the key code is not checked
		// here.
		if (id.equalsIgnoreCase("billtype_name")
				|| id.equalsIgnoreCase("b_voubill_no")
				|| id.equalsIgnoreCase("file_name")
				|| id.equalsIgnoreCase("btn_searchCard")
				|| id.equalsIgnoreCase("status")) {
			search();
		}
	}

	/**
	 * The condition is built on the calling thread before the worker starts, so the worker reads
	 * the finished condition and status.
	 */
	public void search() {
		System.err.println("1" + System.currentTimeMillis());
		setCondition();
		Thread search = new Thread(this, "search");
		search.start();
		System.err.println("2" + System.currentTimeMillis());
	}

	/**
	 * Uses the same condition building as search, but the worker stays on the current page instead
	 * of returning to page one.
	 */
	public void refresh() { // 刷新
		setCondition();
		Thread refresh = new Thread(this, "refresh");
		refresh.start();
	}

	/**
	 * Sets the wait cursor and shows the loading icon before reading the card; the worker branch
	 * of run restores both. Each sub-control with a non-blank value adds a clause. For example,
	 * file_name holding a'b adds " and file_name like '%a''b%'". A non-blank status value updates
	 * status instead.
	 */
	private void setCondition() {
		System.err.println("3" + System.currentTimeMillis());
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		replaceWithIcon();
		List list = searchCard.getSubControls();
		Object object = null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			object = list.get(i);

			Method m1;
			Method m2;
			try {
				m1 = object.getClass().getMethod("getValue", null);
				m2 = object.getClass().getMethod("getId", null);
				String value = (String) m1.invoke(object, null);
				String name = (String) m2.invoke(object, null);

				if ((value != null) && (!value.trim().equalsIgnoreCase(""))) {
					if (name.equalsIgnoreCase("status")) {
						status = value;
					} else {
						// 单引号转义，防止拼接SQL被注入
						sb.append(" and ").append(name).append(" like '%")
								.append(value.replace("'", "''")).append("%'");
					}
				}
			} catch (SecurityException | NoSuchMethodException
					| IllegalArgumentException | IllegalAccessException
					| InvocationTargetException e) {
			}
		}

		condition = sb.toString();
		System.err.println("4" + System.currentTimeMillis());
	}

	@Override
	public int jump(int pageIndex, int pageRows) { // 翻页

		int ret = 0;

		try {
			XMLData xml = cop.getBill(pageIndex, pageRows, condition, moduleId,
					status, all_status, condSql);
			ret = Integer.valueOf(xml.get("total_count").toString());
			pageroller.setTotalRows(ret);
			if ((xml == null) && (((List) xml.get("row")).size() < 1)) {
				hightable.removeData();
			} else {
				hightable.setData((List) xml.get("row"));
				lowtable.removeData();
				UnitConvert.convertData(0, Integer.valueOf(unit.getValue()
						.toString()), new FListPanel[] { hightable, lowtable });

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	@Override
	public void run() { // 多线程启动

		if (Thread.currentThread().getName().equalsIgnoreCase("init")) {
			try {
				Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				addPopMenuListener(hightable);
				unit = (FComboBox) panel.getSubControl("unit");
				unit.setValue(op.getUnit());
				current_unit = unit.getValue().toString();
				unit.addValueChangeListener(new RefValueChange(this));
				pageroller = (FPageRoller) panel
						.getSubControl("pageroller");
				pageRoller = pageroller;
				pageroller.setRollable(this);
				Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Thread.currentThread().getName().equalsIgnoreCase("refresh")) {// 刷新
			setTask();
			int pageIndex = pageRoller.getCurrentPageIndex();
			// Page index 0 is mapped to 1, so a refresh re-queries page one when the roller
			// reports index 0; otherwise it reloads the current page.
			if (pageIndex == 0) {
				pageIndex = 1;
			}
			pageRoller.onJump(pageIndex);
			replaceWithTable();
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else if (Thread.currentThread().getName().equalsIgnoreCase("search")) {// 查询
			System.out.println("5 end:" + System.currentTimeMillis());
			setTask();
			// A search always restarts at page one, because the new condition can shrink the
			// result set below the current page.
			pageRoller.onJump(1);
			replaceWithTable();
			Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			System.out.println("6 end:" + System.currentTimeMillis());
		}
	}

	/**
	 * removeAll before add keeps the holder showing exactly one component; repaint makes the swap
	 * visible.
	 */
	private void replaceWithTable() {
		loadpanel.removeAll();
		loadpanel.add(hightable, BorderLayout.CENTER);
		loadpanel.repaint();
	}

	private void replaceWithIcon() {
		loadpanel.removeAll();
		loadpanel.add(loading, BorderLayout.CENTER);
		loadpanel.repaint();
	}

	public String getCurrentStatus() {
		return status;
	}

	@Override
	public void setTask() {// 设置任务条
		StringBuffer sb = new StringBuffer();
		XMLData data = op.getTask(this.getModuleID());
		for (int i = 0; i < status_name.length; i++) {
			sb.append(status_name[i]);
			if (data.get(all_status[i + 1]) != null) {
				sb.append(data.get(all_status[i + 1]).toString()).append("条    ");
			} else {
				sb.append("0条    ");
			}
		}
		task.setTitle(sb.toString());
	}

	/**
	 * Exports the bill table to Excel, passing the page roller along with it.
	 */
	public void export() {
		new FTableExcelExport(pageRoller, hightable).ftableExportWithView();
	}
}
