/*
 * Swing panel that lists budget balances page by page and lets the user freeze or unfreeze amounts
 * on selected rows through SpecialOperation. initize lays out controls from BGFreeze.xml and
 * starts a thread named "init" that builds the table, the unit combo and the page roller. Searches
 * and refreshes also run on named threads, and run() picks its work from the thread name. While a
 * query runs, m_panel shows a loading icon that replaceWithTable swaps back for the table. The
 * page roller calls jump to load each page, and amounts are scaled by the unit chosen in the
 * combo.
 */
package com.milatec.budget.special.ui;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.special.operation.SpecialOperation;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.FindCtrledVoucher;
import com.milatec.budget.util.Message;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.ControlException;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.excelexport.FTableExcelExport;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.gl.viewer.FQueryPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.exception.AppException;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.List;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class BGFreeze extends BGPanel implements Rollable,Runnable{
	private static final long serialVersionUID = -6096162828526057150L;
	/**
	 * Default view ids; setFrameId may overwrite them, and being static the new values are shared
	 * by every instance.
	 */
	private static String searchCardId = "111101201001";
	private static String mtableId = "111101201002";
    private String moduleCode;
    public String moduleId;
    private FQueryPanel searchCard;
    public FListPanel mtable;
    public FPageRoller pageroller;
    private FButton btn_searchCard;
    /**
     * SQL fragment from the query card for table alias t; jump passes it to getBlance for every
     * page.
     */
    private String condition = "";
    private FComboBox unit;
	private JPopupMenu menu;
	private FPanel panel;
	/**
	 * Holds either the loading icon or the table, swapped by replaceWithIcon and replaceWithTable.
	 */
	private JPanel m_panel = new JPanel();
	private JLabel jlabel = new JLabel(Resource.getImage("budget/loading.gif"));
	
	public SpecialOperation sop = new SpecialOperation();

    public void initize() {
		try {
			moduleId = this.getModuleID();
			
			this.setLayout(new BorderLayout());
			// Runs before the init thread starts, because that thread creates the table from
			// mtableId.
			setFrameId();
			
			// 初始化控件
			UIControlFactory factory = new UIControlFactory(
			"com/milatec/budget/special/xml/BGFreeze.xml");
			this.add((FPanel) factory.createControlById("panel"));
			List list_panel = UITools.getControlById(this, "panel");
			// panel is assigned before the init thread starts, since run reads the unit combo and
			// page roller from it.
			panel = (FPanel) (list_panel.get(0));
					
			// The init thread builds mtable, unit and pageroller in the background, so those
			// fields can still be null while the rest of initize runs.
			Thread init = new Thread(this,"init");
			init.start();

			//创建工具条
			createToolBar();
			
			//创建查询卡片
			searchCard = new FQueryPanel();
			try{
				searchCard.create(searchCardId);
				addMouseListener(new RefMouseAdapter(this));				
				searchCard.setId("searchCard");
			}catch(Exception e){
				throw new Exception("从数据库获取的视图有误！");
			}
			
			FPanel cardpanel = (FPanel) panel.getSubControl("cardpanel");
			cardpanel.addControl(searchCard);
			
			btn_searchCard = (FButton) panel.getSubControl("btn_searchCard");
			btn_searchCard.addMouseListener(new RefMouseAdapter(this));
			
			//初始化表格面板
			FPanel mpanel = (FPanel) panel.getSubControl("mpanel");
			mpanel.setLayout(new BorderLayout());
			//面板上加入查询等待图标
			m_panel.setLayout(new BorderLayout());
			m_panel.add(jlabel, BorderLayout.CENTER);
			mpanel.add(m_panel, BorderLayout.CENTER);
			
			//在单据类型下拉列表中赋值
			Vector vector_sumtype = new Vector();
			List list_sumtype = sop.getSumType();
			for(int i=0; i<list_sumtype.size(); i++){
				vector_sumtype.add(((XMLData)list_sumtype.get(i)).get("sum_type_name"));
			}
			((FComboBox) searchCard.getSubControl("sum_type_name")).setRefModel(vector_sumtype);			
			
		} catch (Exception e) {
			// Any failure above, including the card error rethrown with a fixed message, is shown
			// in a message box; sizing and showing still happen.
			MessageBox msg = new MessageBox(e.getMessage(), 2, 1);
			msg.show();
		}
		setSize(Toolkit.getDefaultToolkit().getScreenSize());
		setVisible(true);
	}
    
	//返回查询面板
    public FQueryPanel getSearchCard(){
    	return searchCard;
    }	
    
	//返回表格面板
	public FListPanel getMtable(){
    	return mtable;
    }

	private void setFrameId() throws Exception {
		List list = BgOperator.getBGSubObject("bgmain");
		if (list == null) {
			throw new Exception("配置文件有误！找不到名为bgmain的变量！");
		}
		// Entries match moduleCode case-insensitively and the last match wins; if moduleCode was
		// never set, equalsIgnoreCase(null) is false for every entry and the defaults stay.
		for (int i = 0; i < list.size(); i++) {
			if (((XMLData) list.get(i)).getSubObject("moduleCode")
					.toString().equalsIgnoreCase(moduleCode)) {
				searchCardId = ((XMLData) list.get(i)).getSubObject(
						"searchCardId").toString();
				mtableId = ((XMLData) list.get(i)).getSubObject("mtableId")
						.toString();
				moduleCode = ((XMLData) list.get(i)).getSubObject("moduleCode")
						.toString();
			}
		}
	}
	
    public void mouseClicked(MouseEvent e){
    	String id = "";
		try{
			// Sources are identified through a getId method found by reflection; a source without
			// one is logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		}catch(Exception e1){
			LogClient.error(e1.getMessage());
			return;
		}
		
		if(id.equalsIgnoreCase("btn_searchCard")){
			try {
				// If the card cannot build a condition, the previous condition is kept and the
				// search still runs.
				condition = searchCard.getCondition("t");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
        	Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    replaceWithIcon();
    		// The query runs off the event thread; run() recognises the name "search" and jumps to
    		// page 1.
    		Thread search = new Thread(this,"search");
    		search.start();
		}
    }

    public void click(ActionEvent e) {
		if (((JMenuItem) e.getSource()).getName().equalsIgnoreCase("op_remark")) {
			try {
				// The log is looked up by the current row's toctrlid.
				new Message(sop.getWFLog(mtable.getCurrentRow().get("toctrlid").toString()), "xmldata");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (((JMenuItem) e.getSource()).getName().equalsIgnoreCase("from_ctrl")) {
				String to_ctrlid = mtable.getCurrentRow().get("toctrlid").toString();
				String type_code = mtable.getCurrentRow().get("sum_type_code").toString();
				// Maps the row's document type to the type used to find the controlled voucher:
				// 101 becomes 161, 111 becomes 171, 121 becomes 181, and any other code passes
				// unchanged.
				if(type_code.equalsIgnoreCase("101")){
					type_code = "161";
				}else if(type_code.equalsIgnoreCase("111")){
					type_code = "171";
				}else if(type_code.equalsIgnoreCase("121")){
					type_code = "181";
				}
				new FindCtrledVoucher(null, to_ctrlid,
						type_code,false);
		}
	}    

	public void createMenu(){
		try {
			menu = createPopupMenu();

			JMenuItem item = new JMenuItem("查看操作日志", Resource
					.getImage("images/find_base.png"));
			item.setName("op_remark");
			// Both items send their events to click(), which tells them apart by the names
			// op_remark and from_ctrl.
			item.addActionListener(new RefAdapter(BGFreeze.this));
			menu.add(item);
			
			JMenuItem item11 = new JMenuItem("查看来源去向", Resource
					.getImage("images/find_base.png"));
			item11.setName("from_ctrl");
			item11.addActionListener(new RefAdapter(BGFreeze.this));
			menu.add(item11);
		} catch (ControlException e) {
			e.printStackTrace();
		} catch (AppException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//刷新数据
	public void refresh() {
		try {
			condition = searchCard.getCondition("t");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		replaceWithIcon();
		// Unlike search, the refresh thread reloads the page the roller currently shows.
		Thread refresh = new Thread(this, "refresh");
		refresh.start();	
	}
	
	/**
	 * 要使用此控件,需要给控件设置Rollable接口的子类,使用UI控件时可以在构建接口时就将子类传递给控件,也可以之后再设置;
	 * 翻页控件类要求必须有一个FPageRoller类型的变量pageroller;
	 * */
	public int jump(int pageIndex, int pageRows) {
		// Called by the page roller; the total is also pushed into the roller so it can size its
		// pages. A null result gives 0 rows and an empty table.
		int ret = 0;
		try {
			XMLData xml = sop.getBlance(pageIndex, pageRows, condition);
			ret = xml == null ? 0 : Integer.valueOf(xml.get("total_count").toString()).intValue(); // 记录的条数.
			pageroller.setTotalRows(ret);

			if (xml == null || xml.size() < 1) {
				mtable.removeData();
			} else {
				mtable.setData((List) xml.get("row"));
				// Service amounts are treated as unit 0 and converted to the selected unit, then
				// the renderer is reapplied to the new data.
				UnitConvert.convertData(0, Integer.valueOf(unit.getValue()
						.toString()).intValue(), new FListPanel[] { mtable });
				setCellRender();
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
	
	public void export() {
		FTableExcelExport lexport = new FTableExcelExport(pageroller, mtable);
		lexport.ftableExportWithView();
	}
	
	//冻结或解冻选中的指标：单条按金额或比例，多条按比例；flag 0：冻结 1：解冻
	public void freeze(String flag) throws Exception {
		List rows = mtable.getSelectedData();
		// flag "0" freezes and works on canuse_budget_money; any other value unfreezes and works
		// on freezed_money.
		String title = flag.equalsIgnoreCase("0") ? "冻结" : "解冻";
		if (rows.size() <= 0)
			throw new Exception("请选择您要" + title + "的数据！");
		String key = flag.equalsIgnoreCase("0") ? "canuse_budget_money" : "freezed_money";
		String isBatch = rows.size() > 1 ? "1" : "0";
		// The dialog is seeded with the first selected row's amount; with more than one row it
		// runs in batch mode and a proportion replaces the fixed amount.
		FreezeMoney dialog = new FreezeMoney(flag, ((XMLData) rows.get(0)).get(key).toString(), current_unit, isBatch);
		if (!dialog.opflag)
			return;
		//金额从当前单位换算为元
		BigDecimal unitMoney = BigDecimal.TEN.pow(Integer.parseInt(current_unit));
		for (int i = 0; i < rows.size(); i++) {
			XMLData row = (XMLData) rows.get(i);
			// Batch example: a shown amount of 5000 at proportion 20 gives 1000, which at unit "4"
			// becomes op_money 10000000.00; a single row takes the dialog amount.
			BigDecimal money = isBatch.equals("1") ? new BigDecimal(row.get(key).toString()).multiply(
					new BigDecimal(dialog.proportion.getValue().toString())).divide(new BigDecimal(100)) : new BigDecimal(dialog.opmoney);
			row.put("op_money", money.multiply(unitMoney).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			row.put("op_remark", dialog.remark.getValue());
		}
		// op_money and op_remark are written into the selected rows first, because saveFreeze
		// reads the table selection again and sends clones of it.
		sop.saveFreeze(mtable, flag);
		// The refresh runs on its own thread, so the success box can appear before the reloaded
		// page.
		refresh();
		new MessageBox(title + "成功！", 2, 1).show();
	}
	
	// 值改变时触发
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		try{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		}catch(Exception e1){
			LogClient.error(e1.getMessage());
			return;
		}
		
		if (id.equalsIgnoreCase("unit")) {
			// Converts the shown amounts from the previous unit to the new one; current_unit is
			// updated only afterwards so the next change starts from the right unit.
			UnitConvert.convertData(Integer.valueOf(current_unit).intValue(),
					Integer.valueOf(unit.getValue().toString()).intValue(),
					new FListPanel[] { mtable });
			current_unit = unit.getValue().toString();
		}
	}
	
    /**
     * 多线程实现,按线程名区分初始化、刷新和查询;
     * */
    public void run() {
    	// The thread name set by the starter selects the work; any other name does nothing.
    	if(Thread.currentThread().getName().equalsIgnoreCase("init")){
    		try{
    			mtable = new FListPanel();
        		mtable.create(mtableId);
        		createMenu();
    			addPopMenuListener(mtable);	
        		mtable.setId("bill_table");
        		mtable.addMouseListener(new RefMouseAdapter(BGFreeze.this));

    			unit = (FComboBox) panel.getSubControl("unit");
    			unit.setValue("4");
    			current_unit = unit.getValue().toString();
    			unit.addValueChangeListener(new RefValueChange(BGFreeze.this));		
 
    			//将翻页控件与此相关联;
    			pageroller = (FPageRoller)this.panel.getSubControl("pageroller");
    			// From here on the roller calls jump whenever it moves to a page.
    			pageroller.setRollable(this);
        		

    			this.replaceWithTable();
    			setVisible(true);
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    	}else if(Thread.currentThread().getName().equalsIgnoreCase("refresh")){
    		int a = pageroller.getCurrentPageIndex();
	    	// A roller with no page yet reports 0, which is mapped to page 1.
	    	if(a == 0){
	    		a = 1;
	    	}
	        pageroller.onJump(a);
	        //将表格控件放到面板中;
	        this.replaceWithTable();
	    	Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    	}else if(Thread.currentThread().getName().equalsIgnoreCase("search")){
	    	pageroller.onJump(1);
	        //将表格控件放到面板中;
	        this.replaceWithTable();
	    	Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    	}    	
	}
    
    //查询完成后用表格替换等待图标;
    private void replaceWithTable(){
    	m_panel.removeAll();
    	m_panel.add(mtable,BorderLayout.CENTER);
    	m_panel.revalidate();
    	m_panel.repaint();
    }
    
    //在查询的时候用等待图标替换表格;
    private void replaceWithIcon(){
    	m_panel.removeAll();
    	m_panel.add(jlabel,BorderLayout.CENTER);
    	m_panel.repaint();
    }    
    
    //设置显示格式
    private void setCellRender(){
    	final Format format = new DecimalFormat("#,##0.00");    	
 		DefaultTableCellRenderer tcr = new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table, Object value,
                                                           boolean isSelected, boolean hasFocus,
                                                           int row, int column) {
                if (value instanceof Number) {
                    // Numbers are shown with thousands separators and two decimals, right-aligned.
                    value = format.format(new Double(((Number) value).doubleValue()));
                    setHorizontalAlignment(SwingConstants.RIGHT);
                }
                // A non-zero frozen amount is drawn in red, judged from the table's value rather
                // than the formatted text.
                if (mtable.getRightActiveTable().getColumnModel().getColumn(column).getIdentifier().toString().equalsIgnoreCase("freezed_money") && Double.valueOf(mtable.getRightActiveTable().getValueAt(row, column).toString()).doubleValue() != 0) {
                    setForeground(Color.red);
                }else {
                    setForeground(Color.BLACK);
                }                
                // Odd rows get a light blue background, even rows white.
                if ((row%2)==1) {
                    setBackground(new Color(240, 250, 255));
                }else {
                    setBackground(Color.WHITE);
                }
                return super.getTableCellRendererComponent(mtable.getRightActiveTable(), value, isSelected, hasFocus,
                                                           row, column);
            }
        };
        //设置格式
        for(int i=1;i<mtable.getRightActiveTable().getColumnCount();i++) {
        	if(mtable.getRightActiveTable().getColumnModel().getColumn(i).getIdentifier().toString().equalsIgnoreCase("freezed_money")){
        		mtable.getRightActiveTable().getColumnModel().getColumn(i).setCellRenderer(tcr);
        	}
        }
        
    }    
}
