/*
 * Modal dialog that lets the user pick budget index rows and appends them to the caller's table.
 * The constructor runs init, which builds the layout from an XML description, routes the buttons'
 * and the list's mouse events to mouseClicked, registers this object as the page roller's
 * Rollable, and shows the dialog. Paging and searching reach jump, which runs qryData to build a
 * condition from the query panel and setTableData to fetch one page from the budget adjust
 * service. Rows already in the parent table, or in the second table when one is given, are dropped
 * from each fetched page.
 */
package com.milatec.budget.adjust.ui;

import com.milatec.budget.adjust.ibs.IBudgetAdjust;
import com.milatec.budget.frame.dto.MenuDTO;
import com.milatec.budget.sysfileno.ui.FileNoTreeModel;
import com.milatec.budget.util.FindCtrlMenu;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.ServiceFactory;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.dto.FCtrlRecordDTO;
import com.milatec.pf.gl.interfaces.IVoucherService;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.FPaginationDTO;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;

import org.springframework.beans.factory.BeanFactory;

/**
 * 指标追加 --指标选取。
 */
public class BASelect extends JDialog implements Rollable {
	/**
	 * Layout ids passed to FListPanel.create; init picks one from billType, e.g. "122" or "123"
	 * uses DEPART_TABLE_ID.
	 */
	private static final String TOTAL_TABLE_ID = "111001002002";
	private static final String DEPART_TABLE_ID = "111001005002";
	private static final String ORG_TABLE_ID = "111001008002";
	/**
	 * Id used to create the query panel whose balance conditions qryData turns into a condition
	 * string.
	 */
	private static final String QUERY_CARD_ID = "111001002001";
	//构造查询语句的查询条件的ID：FQueryPanel
	private FListPanel table = null;
	private FQueryPanel card = null;

	private FPageRoller pageRoller = null;

	private int pageRows = 0;
	private IBudgetAdjust budgetAdjustBean;

	/**
	 * Table on the calling window that receives the picked rows; its existing rows are kept and
	 * are also hidden from search results.
	 */
	private FTable parentTable = null;

	/**
	 * Second caller table, null with the first constructor; when set, its rows are hidden from
	 * search results too.
	 */
	private FTable otherParentTable = null;

	private String billType = "";
	public String current_unit = "";

	private JPopupMenu menu;

	private int pageIndex = 0;

	/**
	 * Stores its arguments and runs init, which shows the modal dialog, so the constructor returns
	 * only after the dialog is closed.
	 */
	public BASelect(JFrame parent, FTable parentTable, String billType,
					String current_unit) {
		super(parent, true);
		this.parentTable = parentTable;
		this.billType = billType;
		this.current_unit = current_unit;

		init();
	}

	
	//对于追减 指标选取的主体 是 预算增减方案中的某一个预算增减金额单
	//那个窗口中的表格有两个，分别是明细列表和汇总列表 
	public BASelect(JFrame parent, FTable parentTable, FTable otherParentTable, String billType, String current_unit){
		super(parent, true);
		this.parentTable = parentTable;
		this.otherParentTable = otherParentTable;
		this.billType = billType;
		this.current_unit = current_unit;

		init();
	}

	/**
	 * The source's id, read by reflection through a getId method, chooses the action; a source
	 * without getId is logged and the click is ignored.
	 */
	public void mouseClicked(MouseEvent e) { //鼠标点击事件
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// A single right-click with a current row opens a FindCtrlMenu at the click point, built
		// from that row's sum_id and file_id.
		if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
			if (table.getCurrentRow() != null) {
				XMLData rowData = table.getCurrentRow();
				String toctrlid = rowData.get("sum_id").toString();
				MenuDTO menuDto = new MenuDTO();
				menuDto.setFile_id(rowData.get("file_id").toString());
				menuDto.setToctrlid(toctrlid);
				new FindCtrlMenu(menuDto).show(e.getComponent(), e.getX(), e
						.getY());
			} else {
				new MessageBox("请先选择数据！", 1,
						1).show();
			}

		}
		
		
		
		// Confirm needs at least one selected row; otherwise it warns and the dialog stays open.
		if (id.equalsIgnoreCase("btn_ok") && e.getButton() == MouseEvent.BUTTON1) {//[确认]
			if (table.getSelectedData() == null
					|| table.getSelectedData().size() == 0) {
				new MessageBox("请选择要操作的数据！", 2,
						1).show();
				return;
			} else {
				this.dispose();
			}			
			List selectDataList = table.getSelectedData();
			
			// The new list holds the parent table's rows followed by the selected rows, so picking
			// twice adds to the earlier choice; e.g. 3 existing rows and 2 picked give 5.
			List selectData = new ArrayList();
			//把指标选取对话框中的指标追加到主界面的指标增减金额单中，
			//因为存在多次选取指标的事件，所以先保留主界面中已有的数据
			if(parentTable.getData()!=null && parentTable.getData().size()>0){
			for(int i=0; i<parentTable.getData().size(); i++){
				selectData.add(parentTable.getData().get(i));
			}
		}

		if (selectDataList != null && selectDataList.size() > 0) {
			for (int i = 0; i < selectDataList.size(); i++) {
				selectData.add(selectDataList.get(i));
			}
		}
			
		parentTable.setData(selectData);
		}

		if (id.equalsIgnoreCase("btn_cancel") && e.getButton() == MouseEvent.BUTTON1) {//[取消]
			this.dispose();
		}
		
			// Search restarts at page 1 through the roller, which leads to jump and a fresh query.
			if ("btn_search".equalsIgnoreCase(id) && e.getButton() == MouseEvent.BUTTON1) {

				//当点击 查询 按钮的时候，会触发这个动作
			pageRoller.onJump(1);

		}
	}
 
	private void init() { //界面初始化
		try {
			// The service bean comes from the Spring XML config; any exception in init is caught
			// and logged, leaving the dialog as far as it got.
			BeanFactory factoryBean = BeanFactoryUtil
					.getSpringBeanFactory("com/milatec/budget/adjust/conf/budgetAdjustConf.xml");
			budgetAdjustBean = (IBudgetAdjust) factoryBean
					.getBean("bg.budgetAddService");

			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/adjust/xml/baselect.xml");

			//将DM界面加入到BASelect中
			super.getContentPane().add((FPanel) factory.createControlById("panel_dm"));

			FListPanel fTable = new FListPanel();//指标表

			
			
			// Only bill types 112/113, 122/123 and 132/133 create a table layout here.
			if ("112".equals(billType) || "113".equals(billType)) {
				fTable.create(TOTAL_TABLE_ID);
			} else if ("122".equals(billType) || "123".equals(billType)) {
				fTable.create(DEPART_TABLE_ID);
			} else if ("132".equals(billType) || "133".equals(billType)) {
				fTable.create(ORG_TABLE_ID);
			}

			table = fTable;

			FQueryPanel fCard = new FQueryPanel();
			fCard.create(QUERY_CARD_ID);

			card = fCard;

			((FTreeAssistInput) card.getSubControl("file_id")).setRefModel(new FileNoTreeModel());

			// Each button found in the dialog, and the list below, reports its clicks to
			// mouseClicked through a RefMouseAdapter.
			List list = UITools.getControlByType(this, "button");//获得按钮 控件的集合 
			for (int i = 0; list != null && i < list.size(); i++) { //为基本控件添加鼠标事件
				((FButton) list.get(i)).addMouseListener(new RefMouseAdapter(this));
			}

			List list_panel = UITools.getControlById(this, "panel_dm");//获得panel_dm的控件 ，应该只有一个 
			FPanel panel = (FPanel) list_panel.get(0);
			
			table.addMouseListener(new RefMouseAdapter(this));
			
			table.setSortable(true);

			//将翻页控件 pageRoller 与 本界面相关联 
			pageRoller = (FPageRoller) panel.getSubControl("pr_01");
			// The roller's page size is cached and this dialog becomes its Rollable, so page
			// changes call jump.
			pageRows = pageRoller.getPageRows();
			pageRoller.setRollable(this);

			//显示选取指标得单位 
			String unitName = "4";
			// Maps current_unit codes 0 to 4 to a unit name for the label; any other value keeps
			// the default set just above.
			if ("0".equals(current_unit)) {
				unitName = "元";
			}else if("1".equals(current_unit)){
				unitName = "拾元";
			}else if("2".equals(current_unit)){
				unitName = "佰元";
			}else if("3".equals(current_unit)){
				unitName = "仟元";
			}else if("4".equals(current_unit)){
				unitName = "万元";
			}
			((FLabel) panel.getSubControl("unit")).setTitle("金额单位:"+unitName);

			FPanel panel_table = (FPanel) panel.getSubControl("panel_02");			
			panel_table.add(table);//将表格控件加入到 相应的panel_02控件中 

			FPanel panel_card = (FPanel) panel.getSubControl("panel_01");
			panel_card.add(card);//将相应的筛选条件控件 加入到 panel_01这个组件中去 

			this.setTitle("指标选取");
			Dimension d = new Dimension(800, 600);
			this.setSize(d);
			// Centers the 800 by 600 window on the screen.
			this.setLocation(
					(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
					(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
			this.setResizable(true);
			// The dialog is modal, so this call blocks until it is disposed, and the constructor
			// waits with it.
			this.setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}

 
	
	
	/**
	 * Fetches one page for condStr and shows it, returning the server total minus rows hidden
	 * because they are already picked; e.g. a total of 30 with 2 of this page's rows already in
	 * the parent table returns 28.
	 */
	private int setTableData(int pageIndex, int pageRows, String condStr) {
		int retCount = 0;
		table.removeData();

		FPaginationDTO pageDto = new FPaginationDTO();
		pageDto.setCurrpage(pageIndex);
		pageDto.setRows(pageRoller.getPageRows());
		pageDto.setTotalpages(pageRoller.getTotalPage());
		pageDto.setTotalrows(pageRoller.getTotalRows());

		//返回结果：第一项为数据列表，第二项为总数
		List temList = budgetAdjustBean.getSelectData(pageDto, condStr, billType);
		

		// The service answers with two items: the page's FCtrlRecordDTO rows, then the total
		// count, whose string form must parse as an int.
		List result = (List) temList.get(0);
 
		retCount = Integer.parseInt(temList.get(1).toString());

		// An empty page clears the table and returns 0 whatever total the service reported.
		if (result == null || result.size() < 1) {
 
			table.removeData();
			return retCount = 0;
		}

		// 处理DTO数据
		List selectedData = new ArrayList();
		for (int i = 0; i < result.size(); i++) {
			FCtrlRecordDTO dto = (FCtrlRecordDTO) result.get(i);
			// Rows whose conversion to XMLData throws are skipped without notice.
			try {
				selectedData.add(dto.toXMLData());
			} catch (Exception e) {
			}
		}

		// 已经在主界面中选取的指标，在查询结果中去掉			
		if (parentTable.getData() != null && parentTable.getData().size() > 0) {
			// Matches on ccid; each parent row removes at most one result row, and the break stops
			// the index loop right after the list shifts.
			for (int i = 0; i < parentTable.getData().size(); i++) {
				XMLData xmlData = (XMLData) parentTable.getData().get(i);
				for (int j = 0; j < selectedData.size(); j++) {
					if (((XMLData) selectedData.get(j)).get("ccid").toString()
							.equals(xmlData.get("ccid"))) {
						selectedData.remove(j);
						retCount = retCount - 1;
						break;
					}
				}
			}

		}
		
		// The same ccid filtering against the second table, which is set when picking rows for a
		// reduction.
		if (otherParentTable != null
				&& otherParentTable.getData() != null && otherParentTable.getData().size() > 0) { //这是对应着 追减 的状态的
			for (int i = 0; i < otherParentTable.getData().size(); i++) {
				XMLData xmlData = (XMLData) otherParentTable.getData().get(i);
				for (int j = 0; j < selectedData.size(); j++) {
					if (((XMLData) selectedData.get(j)).get("ccid").toString()
							.equals(xmlData.get("ccid"))) {
						selectedData.remove(j);
						retCount = retCount - 1;
						break;
					}
				}
			}

		}

		//在界面上显示查询的结果
		table.setData(selectedData);

		// The roller's row total is set to the rows shown on this page, while the return value
		// carries the adjusted server total; amounts are then converted from unit code 0 to
		// current_unit, which must be a numeric string.
		if (selectedData != null && selectedData.size() > 0) {
			pageRoller.setTotalRows(selectedData.size());
		}else{
			pageRoller.setTotalRows(0);			
		}
 
 
		//对表格中的数据进行单位转化 
		UnitConvert.convertData(0,Integer.parseInt(current_unit),new FListPanel[] {table});
		
		return retCount; 
	}
	
	/**
	 * Records the page and queries it; any exception is printed and 0 rows are reported.
	 */
	public int jump(int pageIndex, int pageRows) { //实现 Rollable 接口
		int ret = 0;
		try {
			this.pageIndex = pageIndex;
			ret = qryData(pageIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	// 按界面输入条件，查询记录数

	private int qryData(int pageIndex) {
		int retCount = 0;

		String qryCondition = "";
		
		// The voucher service turns the query panel's balance conditions into a condition string
		// for the mapped bill type code.
		IVoucherService voucher = ServiceFactory.getIVoucherService();
	
		//根据选取数据 类型，确定对应的单据类型 
		
		String billTypeCode = "";
		// Each bill type family maps to one code, e.g. 121, 122 or 123 gives 171; an unknown bill
		// type leaves the code empty.
		if ("111".equals(billType) || "112".equals(billType)
				|| "113".equals(billType)) {
			billTypeCode = "161";
		} else if ("121".equals(billType) || "122".equals(billType)
				|| "123".equals(billType)) {
			billTypeCode = "171";
		} else if ("131".equals(billType) || "132".equals(billType)
				|| "133".equals(billType)) {
			billTypeCode = "181";
		}

		
		try {
			qryCondition = voucher.getCondition(billTypeCode, card.getBalanceConditionObj());
		} catch (Exception ex) {
			ex.printStackTrace();
			//查询条件有误时不查询，以免把未过滤的记录当作查询结果
			new MessageBox(ex.getMessage(), 1, 1).show();
			table.removeData();
			return retCount;
		}
 
		// pageRows here is the field cached from the roller in init.
		retCount = setTableData(pageIndex, pageRows, qryCondition);

		return retCount;
	}
 
}
