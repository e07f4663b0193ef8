/*
 * Builds the budget voucher query screen from an XML layout: a search card on top, a bill list
 * that is swapped with a loading icon while a query runs, and a detail list below it. A query
 * starts in setCondition, which turns the filled card fields into a LIKE condition and a status
 * value. A worker thread named search or refresh then moves the page roller, and jump loads bill
 * rows through InputOperation and converts them to the chosen unit. Clicking a bill loads its
 * details, and the unit box reconverts both lists. setModuleCode must be called before initize,
 * because setFrameId picks the card and list ids by moduleCode.
 */
package com.milatec.budget.frame.ui;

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

public class BGMain extends BGPanel implements Rollable, Runnable {

    private static final long serialVersionUID = -6096162828526057150L;
    /**查询帐页文件的ID*/
    private String searchCardId;
    /**单据表体表的id值*/
    private String htableId;
    /**表体明细表id值*/
    private String ltableId;
    /**所属的模型的编码*/
    private String moduleCode;
    /**FPanel面板*/
    private FPanel panel;
    /**查询帐页*/
    private FInputPanel searchCard;
    /**指标单据列表*/
    private FListPanel hightable;
    /**指标明细列表*/
    private FListPanel lowtable;
    /**翻页控件*/
    public FPageRoller pageroller;
    /**查询按钮，在帐页上边*/
    private FButton btn_searchCard;
    /**计量单位控件*/
    private FComboBox unit;
    /**
     * Holds the " and name like '%value%'" clauses built by setCondition; it is empty when no card
     * field is filled, and op.getBill receives it on every page load.
     */
    private String condition = ""; //查询条件
    /**任务信息*/
    private String[] status_name;
    /**任务提示*/
    private FLabel task;
    /**单据、明细列表，FTable面板*/
    private JPanel loadpanel = new JPanel();
    /**加载图标*/
    private JLabel loading = new JLabel(Resource.getImage("budget/loading.gif"));
    /**业务逻辑层*/
    public InputOperation op=new InputOperation();
    
    /**
     * Any exception during setup shows a message box and returns before the screen is sized and
     * setTask runs.
     */
    public void initize(){
    	try{
	    	moduleId=getModuleID();//模型（模块）ID
	    	setLayout(new BorderLayout());
	    	// Reads searchCardId, htableId and ltableId from the matching bgmain config entry, so
	    	// these ids are set before the card and lists are created below.
	    	setFrameId();
	    	
	    	vw_bill_name="VW_BUDGET_VOUCHER_BILL";//检索单据视图名称
	    	vw_name="VW_BUDGET_VOUCHER";//检索明细视图名称
	    	table_bill_name="BUDGET_VOUCHER_BILL";//指标单据表名称
	    	table_name="BUDGET_VOUCHER";//指标明细表名称
	    	mapping_bill="mappingfiles.budget.BudgetVoucherBill";//指标单据表的hbm文件路径及名称
	    	mapping="mappingfiles.budget.BudgetVoucher";//指标明细表的hbm文件路径及名称
	    	// Shares this panel's InputOperation with the base class, so code written against
	    	// BGPanel uses the same business object.
	    	super.op=op;
	    	condSql=new XMLData();
	    	
	    	//从xml实例化FPanel类
	        UIControlFactory factory = new UIControlFactory(
	                "com/milatec/budget/frame/xml/BGMain.xml");
	        this.add((FPanel) factory.createControlById("panel"));
	        // The created panel is looked up again by id so the field refers to the instance now
	        // inside this component tree.
	        List list_panel=UITools.getControlById(this, "panel");
            panel=(FPanel)list_panel.get(0);
	        
	        //将放置帐页面板设置为BorderLayout布局
	        FPanel highpanel=(FPanel)panel.getSubControl("highpanel");
	        highpanel.setLayout(new BorderLayout());
	        loadpanel.setLayout(new BorderLayout());
	        // loadpanel is the slot that replaceWithIcon and replaceWithTable swap between the
	        // loading icon and the bill list.
	        highpanel.add(loadpanel, BorderLayout.CENTER);
	        //加载帐页文件并放置在面板上
	        searchCard = new FInputPanel();
	    	searchCard.create(searchCardId);
	    	searchCard.setId("searchCard");
	    	FPanel cardpanel=(FPanel)panel.getSubControl("cardpanel");
	    	cardpanel.addControl(searchCard);
	    	//为“查询”按钮加载监听器 -- Mouse、Key
	    	btn_searchCard=(FButton)panel.getSubControl("btn_searchCard");
	    	btn_searchCard.addMouseListener(new RefMouseAdapter(this));
	    	btn_searchCard.addKeyListener(new RefKeyAdapter(this));
	    	btn_searchCard.setIcon("button-search.gif");
	    	btn_searchCard.setSize(btn_searchCard.getIcon().getIconHeight(),btn_searchCard.getIcon().getIconWidth());
	
	    	//获取模块的全部状态
            List statusModule=findModuleStatus();
            // With no statuses the arrays below cannot be built, so setup stops here and the error
            // reaches the message box in the catch.
            if(statusModule==null||statusModule.size()==0)
                    throw new Exception("获取当前功能界面状态失败！");
            all_status=new String[statusModule.size()];
            // The first status is left out of the task summary, so status_name has one slot fewer;
            // for example, codes [A, B, C] give titles for B and C only.
            status_name=new String[statusModule.size()-1];
            for(int i=0;i<statusModule.size();i++){
            	all_status[i]=((XMLData)statusModule.get(i)).get("status_code").toString();
            	if(i>0){
            		status_name[i-1]=((XMLData)statusModule.get(i)).get("display_title").toString()+": ";
	           }
            }
	    	//初始化状态
	    	status = all_status[1];
            //标题
            task=(FLabel)panel.getSubControl("task");
            task.setForeground(new Color(255, 100, 1));
            FLabel bill=(FLabel)panel.getSubControl("bill");
            FLabel detail=(FLabel)panel.getSubControl("detail");
            bill.setTitle("指标单据：");
            detail.setTitle("指标明细：");
            bill.setForeground(Color.blue);
            detail.setForeground(Color.BLUE);
	        //加载明细列表并放置在面板上
	        lowtable =  new FListPanel();
	        lowtable.create(ltableId);
	        lowtable.setSortable(true);
	        lowtable.setId("detail_table");
	        // Handed to the base class and, below, to InputOperation as its only detail table, so
	        // shared code works on this list.
	        super.detailTable=lowtable;
	    	FPanel lowpanel=(FPanel)panel.getSubControl("lowpanel");
	    	lowpanel.addControl(lowtable);
	    	//加载右键监听
	    	lowtable.addMouseListener(new RefMouseAdapter(this));
	    	//设置业务层的明细表
	    	op.setDetailTable(new FListPanel[]{lowtable});
	    	
	    	//装载参照数据
	    	FComboBox bt=null;
	        // The bill type filter is optional in the card; its reference data is loaded only when
	        // the card defines that control.
	        if (searchCard.getSubControl("billtype_name") != null){
	        	bt= (FComboBox)searchCard.getSubControl("billtype_name");
	        	bt.setRefModel(op.getBillType());
	        }
	    	//文字栏加上enter监听
	        FTextField bn = (FTextField)searchCard.getSubControl("b_voubill_no");
	        //加键盘事件，在单据编号上按回车即查询
	        bn.getEditor().addKeyListener(new KeyListener() {
	        	public void keyPressed(KeyEvent e)
	            {
	                if(e.getKeyCode() == KeyEvent.VK_ENTER)
	                {
	                    search();
	                }
	            }
	            public void keyReleased(KeyEvent e) {
	            }
	            public void keyTyped(KeyEvent e) {
	            }
	        });
	    	
	        FComboBox fn=null;
	    	//文件号
	    	fn=(FComboBox)searchCard.getSubControl("file_name");
	    	fn.setRefModel(op.getFileNo());

	    	//状态
	    	FComboBox combo=(FComboBox)searchCard.getSubControl("status");
	    	// The value is set before the change listener is attached, so the initial setValue
	    	// cannot reach valueChanged; later changes rebuild the menu and search.
	    	combo.addKeyListener(new RefKeyAdapter(this)); //加监听
	    	setStatusCbx(combo);
	    	combo.setValue(status);
	    	combo.addValueChangeListener(new RefValueChange(this));
	    	
	        //加载功能菜单
	        createToolBar();
	        // createMenu runs again on every status change in valueChanged.
	        createMenu();
	        
	        //加载单据表体
	    	hightable = new FListPanel();
	    	hightable.create(htableId);
	    	hightable.setSortable(true);
	    	hightable.setId("bill_table");
	    	super.billTable=hightable;
	    	//加载鼠标监听
	    	hightable.addMouseListener(new RefMouseAdapter(this));
	    	loadpanel.add(hightable, BorderLayout.CENTER);
	    
	    	//使用线程的方式加载数据
	    	Thread init=new Thread(this,"init");
	    	init.start();
    	}catch(Exception e){
    		e.printStackTrace();
	        new MessageBox(e.getMessage(), 2,
	        		1).show();
	        return;
    	}
        // Reached only when setup succeeded; setTask here runs on the calling thread while the
        // init thread may still be working.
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
     * 从xml文件获取bgmain变量的属性值
     * @throws Exception
     */
    private void setFrameId() throws Exception{
    	// Every bgmain entry must carry moduleCode, or the whole lookup throws. Among entries
    	// whose moduleCode equals this panel's, ignoring case, the last one wins. If none match,
    	// the three ids stay null.
    	List list=BgOperator.getBGSubObject("bgmain");
    	if(list==null)
    		throw new Exception("配置文件有误！找不到名为bgmain的变量！");
    	for(int i=0;i<list.size();i++){
    		//判断是否存在moduleCode属性
    		if(((XMLData)list.get(i)).getSubObject("moduleCode")==null)
    			throw new Exception("在bgmain中找不到moduleCode的变量！");
    		//判断当前这个属性是否是符合模块编码的
    		if(((XMLData)list.get(i)).getSubObject("moduleCode").toString().equalsIgnoreCase(moduleCode)){
    			//判断是否存在searchCardId属性
    			if(((XMLData)list.get(i)).getSubObject("searchCardId")==null)
    				throw new Exception("在bgmain中找不到searchCardId的变量！");
    			//判断是否存在htableId属性
    			if(((XMLData)list.get(i)).getSubObject("htableId")==null)
    				throw new Exception("在bgmain中找不到htableId的变量！");
    			//判断是否存在ltableId属性
    			if(((XMLData)list.get(i)).getSubObject("ltableId")==null)
    				throw new Exception("在bgmain中找不到ltableId的变量！");
    			//到此，说明条件符合，则取相应的属性值
    			this.searchCardId=((XMLData)list.get(i)).getSubObject("searchCardId").toString();
    			this.htableId=((XMLData)list.get(i)).getSubObject("htableId").toString();
    			this.ltableId=((XMLData)list.get(i)).getSubObject("ltableId").toString();
    		}
    	}
    }
    
    /**
     *主菜单
     *<br>加载主菜单
     */
    public void createMenu(){
        try{
        	// Exceptions are only printed, so a menu failure does not abort initize or the status
        	// change that calls this method.
        	createPopupMenu();
        }
        catch(ControlException e){
            e.printStackTrace();
        }
        catch(AppException e){
            e.printStackTrace();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * 点击事件，通过点击的组件区分执行
     */
    public void mouseClicked(MouseEvent e) {
        //获取点击事件组件的ID
        String id = ""; 
        try{
            // The source's id is read through a reflective getId call; a source without one is
            // logged and the click is ignored.
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch(Exception e1)
        {
        	LogClient.error(e1.getMessage());
            return;
        }
        
        //单据左键点击事件
        if(id.equalsIgnoreCase("bill_table")){
        	//左键点击单击
        	if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1){
        		//将鼠标点击的单据中的明细显示到下面明细列表中
        		try{
        			// Loads the selected bill's detail rows into lowtable, then applies the same
        			// convertData call as jump, so the details show in the unit chosen in the unit
        			// box.
        			op.showDetail(hightable, lowtable);
        			UnitConvert.convertData(0, Integer.valueOf(unit.getValue().toString()), new FListPanel[]{lowtable});
        		}catch(Exception e1){
        			new MessageBox(e1.getMessage(),2,1).show();
        		}
        	}
        }
        //明细右键点击事件
        else if(id.equalsIgnoreCase("detail_table")){
        	//右键点击单击
	        if(e.getButton() == MouseEvent.BUTTON3  && e.getClickCount() == 1){
		        String to_ctrlid = null;
		        String file_id = null;
		        String b_vou_id = null;
		        String from_ctrlid = null;
		        String type_code = null;
		        // With no current row there is nothing to look up; otherwise each field missing
		        // from the row is passed to FindCtrlMenu as null.
		        if(lowtable.getCurrentRow()==null)
		        	return;
		        if(lowtable.getCurrentRow().get("toctrlid") != null)
		        	to_ctrlid = lowtable.getCurrentRow().get("toctrlid").toString();
		        if(lowtable.getCurrentRow().get("fromctrlid") != null)
		        	from_ctrlid = lowtable.getCurrentRow().get("fromctrlid").toString();
		        if(lowtable.getCurrentRow().get("billtype_code") != null)
		        	type_code = lowtable.getCurrentRow().get("billtype_code").toString();
	            if(lowtable.getCurrentRow().get("file_id") != null)
	            	file_id = lowtable.getCurrentRow().get("file_id").toString();
	            if(lowtable.getCurrentRow().get("b_vou_id") != null)
	            	b_vou_id = lowtable.getCurrentRow().get("b_vou_id").toString();
	            
	            new FindCtrlMenu(from_ctrlid,to_ctrlid,type_code,file_id,b_vou_id).show(e.getComponent(),e.getX(), e.getY());
	        }
        }
        else if(id.equalsIgnoreCase("btn_searchCard"))
        	search();
    }

    public void valueChanged(ValueChangeEvent e){
    	//获取点击事件组件的ID
        String id = ""; 
        try{
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch(Exception e1){
        	LogClient.error(e1.getMessage());
            return;
        }
        //状态改变了，重新创建菜单并查询
        if(id.equalsIgnoreCase("status")){
        	// The menu is rebuilt before searching so it matches the new status, which
        	// setCondition copies from the combo into status.
        	createMenu();
        	search();
        }
    	else if(id.equalsIgnoreCase("unit")){
    		// Converts both lists from the previously applied unit to the new one, then records
    		// the new unit, so the next change converts from the right unit. Both values go
    		// through Integer.valueOf, so a non-numeric unit value throws.
    		UnitConvert.convertData(Integer.valueOf(current_unit), Integer.valueOf(unit.getValue().toString()), new FListPanel[]{hightable,lowtable});
    		current_unit=unit.getValue().toString();
    	}
    }
    
    public void keyPressed(KeyEvent e) {
    	//获取点击事件组件的ID
        String id = ""; 
        try{
            Method m = e.getSource().getClass().getMethod("getId", null);
            id = (String) m.invoke(e.getSource(), null);
        }
        catch(Exception e1){
        	LogClient.error(e1.getMessage());
            return;
        }
        // Only the search card fields, the search button and the status combo start a search from
        // a key press.
        if(id.equalsIgnoreCase("billtype_name")
        		||id.equalsIgnoreCase("b_voubill_no")
        		||id.equalsIgnoreCase("file_name")
        		||id.equalsIgnoreCase("btn_searchCard")
        		||id.equalsIgnoreCase("status"))
        	search();
    }
    
    /**
     * 查询
     */
    public void search(){
    	// The condition and the loading icon are set on the calling thread before the worker
    	// starts, so the worker reads a finished condition.
    	setCondition();
    	Thread search=new Thread(this,"search");
    	search.start();
    }
    
    
    public void refresh(){
    	// Works like search, but the worker named refresh reloads the current page instead of page
    	// 1.
    	setCondition();
    	Thread refresh=new Thread(this,"refresh");
    	refresh.start();
    }
    
    /**
     * 设置查询条件
     *
     */
    private void setCondition(){
    	// The wait cursor set here is reset to the default by the search or refresh worker when it
    	// finishes.
    	Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    	//将新的检索结果列表放进去
    	replaceWithIcon();
    	//设置查询条件
    	List list=searchCard.getSubControls();
    	Object object;
    	Method m1;
    	Method m2;
    	String value;
    	String name;
    	StringBuffer sb=new StringBuffer();
    	for(int i=0;i<list.size();i++){
    		object=list.get(i);
    		try {
				// Each card control is read reflectively; a control lacking getValue or getId, or
				// whose call fails, is skipped.
				m1=object.getClass().getMethod("getValue", null);
				m2=object.getClass().getMethod("getId", null);
				value=(String)m1.invoke(object, null);
				name=(String)m2.invoke(object, null);
				// Blank values add no clause, so an empty card gives an empty condition and
				// filtering by status alone.
				if(value==null||value.trim().equalsIgnoreCase(""))
					continue;
				// The status combo feeds the status field instead of the SQL text; every other
				// field adds a contains match. For example, b_voubill_no = A'1 gives " and
				// b_voubill_no like '%A''1%'".
				if(name.equalsIgnoreCase("status"))
				    status=value;
				else{
				    sb.append(" and ");
				    //单引号转义，防止拼接SQL注入
				    sb.append(new StringBuffer(name).append(" like '%").append(value.replace("'", "''")).append("%'").toString());
				}
			} catch (SecurityException e) {
				continue;
			} catch (NoSuchMethodException e) {
				continue;
			} catch (IllegalArgumentException e) {
				continue;
			} catch (IllegalAccessException e) {
				continue;
			} catch (InvocationTargetException e) {
				continue;
			}
    		
    	}
    	condition=sb.toString();
    }
    
    /**
     * 翻页后查询
     * @param pageIndex 当前页
     * @param pageRows 每页行数
     * @return 总行数
     */
    public int jump(int pageIndex,int pageRows){
    	//查询出所需数据
    	int ret=0;
    	try{
    		// Fetches one page of bills for the current condition, module, status and status list;
    		// total_count is the full row count, which goes to the roller and is returned.
    		XMLData xml=op.getBill(pageIndex, pageRows, condition, moduleId, status, all_status,condSql);
    		ret=Integer.valueOf(xml.get("total_count").toString());
    		pageroller.setTotalRows(ret);
    		if(xml==null&&((List)xml.get("row")).size()<1)
    			hightable.removeData();
    		else{
    			// New bills replace the list, and the detail list is cleared because its rows
    			// belonged to the previously selected bill.
    			hightable.setData((List)xml.get("row"));
    			lowtable.removeData();
    			UnitConvert.convertData(0, Integer.valueOf(unit.getValue().toString()), new FListPanel[]{hightable,lowtable});
    		}
    	}catch(Exception e){
    		// On failure the return value is whatever total was parsed before the error, else 0.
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

	public void run() {
		// The thread name chooses the job: init wires the unit box and page roller, refresh
		// reloads the current page, and search reloads from page 1.
		if(Thread.currentThread().getName().equalsIgnoreCase("init")){
			try{
				Global.mainFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		    	//为单据加载菜单右键监听
		    	addPopMenuListener(hightable);
		        unit=(FComboBox)panel.getSubControl("unit");
		        // current_unit is recorded before the listener is added, so the initial unit value
		        // is not treated as a change.
		        unit.setValue(op.getUnit());
		        current_unit=unit.getValue().toString();
		        unit.addValueChangeListener(new RefValueChange(this));
		        pageroller=(FPageRoller)panel.getSubControl("pageroller");
				// The own pageroller and the base pageRoller point at the same control; run and
				// export use the base field.
				super.pageRoller=pageroller;
				pageroller.setRollable(this);
				
		    	Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}catch(Exception e){
				e.printStackTrace();
			}
		}else if(Thread.currentThread().getName().equalsIgnoreCase("refresh")){
			setTask();
			int pageIndex=pageRoller.getCurrentPageIndex();
	    	// An index of 0 is moved to 1, so onJump always gets a page number of 1 or more.
	    	if(pageIndex==0)
	    		pageIndex=1;
	    	pageRoller.onJump(pageIndex);
	    	replaceWithTable();
	    	Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}else if(Thread.currentThread().getName().equalsIgnoreCase("search")){
			setTask();
			// A new search always restarts at page 1; setTask runs first so the status counts are
			// refreshed as well.
			pageRoller.onJump(1);
			replaceWithTable();
	    	Global.mainFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	private void replaceWithTable(){
		// Removing everything first leaves only one child in the center slot, and repaint shows
		// the swap.
		loadpanel.removeAll();
		loadpanel.add(hightable, BorderLayout.CENTER);
        loadpanel.repaint();
	}
	
	private void replaceWithIcon(){
		loadpanel.removeAll();
		loadpanel.add(loading, BorderLayout.CENTER);
        loadpanel.repaint();
	}

	/**
	 * Returns the status last set by initize or by setCondition from the status combo.
	 */
	@Override
	public String getCurrentStatus() {
		return status;
	}
	
	public void setTask(){
		StringBuffer sb=new StringBuffer();
		// Counts per status come from op.getTask, keyed by status code. A missing count prints 0;
		// for example, titles "T1: " and "T2: " with only the first counted give "T1: 5条    T2: 0条
		// ".
		XMLData data=op.getTask(getModuleID());
		for(int i=0;i<status_name.length;i++){
			sb.append(status_name[i]);
			if(data.get(all_status[i+1]) != null)
				sb.append(new StringBuffer(data.get(all_status[i+1]).toString()).append("条    ").toString());
			else
				sb.append("0条    ");
		}
		task.setTitle(sb.toString());
	}
	
	@Override
	public void export(){
		new FTableExcelExport(pageRoller,hightable).ftableExportWithView();
	}
}
