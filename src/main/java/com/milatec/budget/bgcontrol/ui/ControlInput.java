/*
 * Provides a dialog for entering a bill of opening-year control amounts, launched from a
 * ControlPanel whose operation object, unit and bill tables it shares. The constructor reads table
 * and card ids for the bill type from configuration, builds the form from an XML layout and wires
 * button and unit listeners back to click and valueChanged. Rows come from single adds, imports, a
 * lazily built batch card and an optional default-value template. Saving runs on a separate thread
 * named "save", which validates and stores the bill and then inserts it into the parent panel's
 * bill list at that panel's display unit.
 */
package com.milatec.budget.bgcontrol.ui;

import com.milatec.budget.bgcontrol.operation.ControlOperation;
import com.milatec.budget.frame.ui.BatchInputFrame;
import com.milatec.budget.importExcel.Import;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.input.ui.DefaultValue;
import com.milatec.budget.input.ui.InputFrame;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.FieldDefineUtil;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FComboBoxModel;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefModel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.UUIDRandom;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.WindowConstants;

/**
 * Acts as its own Runnable so the save work can leave the event thread; run only acts when the
 * current thread is named "save".
 */
public class ControlInput
extends InputFrame
implements Runnable{
	private String inputTableId;//录入表Id
	private String inputCardId;//录入卡Id
    private String billType; //内部项目档案的 billType，主要用于查找数据和set UserField
    private String title;
    //单据类型编码
    private String bill_type = "183";
    //当前单位  格式化 和 转化 数据
    private String current_unit;
    //数据表格  
    private FListPanel inputTable;
    //录入卡片
    private FInputPanel inputCard;
    //单据卡片
    private FCard billCard;
    /**
     * Header data taken from billCard at save time and filled with the generated id, number, total
     * and type codes before storing.
     */
    private XMLData billData;
    //单据编号
    private FLabel b_voubill_no;
    //单位
    private FComboBox unit;
    /**
     * Parent panel; its op, current_unit, billTable, detailTable and pageRoller are read here, and
     * its tables are updated after a save.
     */
    private  ControlPanel bgMain;  
    //有无默认值
    private FCheckBox is_default;
    //标题题头
    private FTextField file_title;
	//说明题头
	private FTextField remark;
    //批量录入
	private BatchInputFrame batch;    
    //默认值界面
   private DefaultValue defaultValue;    
    //基本操作类
   public InputOperation  op;
   /**
    * Stores the bill and reads it back by id once saved.
    */
   private ControlOperation cop= new ControlOperation();
    //放控件的panel
    private FPanel panel;
    //判断flag
    private boolean dv_flag=true;
    private boolean ip_flag=true;
   
    //关闭窗口时的处理方式：1 隐藏，2 隐藏并释放
    private int defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE;
    /**
     * Reference model of the table's bis_id_sub combo, reused for the bis_id combo on the batch
     * and default-value cards; it stays null when the table has no such combo.
     */
    private RefModel bisRefModel=null;

    /**
     * 构造方法
     */
    public ControlInput(ControlPanel bgMain ,String billType){
        // Parent is the global main frame; the title is the fixed caption for opening-year control
        // entry.
        super(Global.mainFrame,"年初控制数录入界面",true);
        try {
            this.billType = billType;
          // Must run before the tables are created, since it fills inputTableId, inputCardId and
          // title, which create and the bill title label use.
          setFrameId();
          this.op=bgMain.op; 
          this.name = this.billType;
          
           // The layout holds a panel with id "panel"; it is added and then looked up again to
           // reach its sub controls by id.
           UIControlFactory factory = new UIControlFactory("com/milatec/budget/bgcontrol/xml/controlinput.xml");
            getContentPane().add((FPanel)factory.createControlById( "panel"));
            List list_panel= UITools.getControlById(this, "panel");
            panel=(FPanel)list_panel.get(0);
            this.bgMain=bgMain;
          

            //设置按钮监听器
            List list = UITools.getControlByType(this, "button");
            // Every button gets a RefAdapter on this frame, which routes its action to click,
            // where the button id picks the action.
            for (int i = 0; list!=null && i <list.size() ; i++) {
                FButton button =(FButton)list.get(i);
               button.addActionListener(new RefAdapter(this));
            }
            
            //单据卡片
            billCard = (FCard)panel.getSubControl("billCard");
            //单据编号
            b_voubill_no=(FLabel) panel.getSubControl("b_voubill_no");
            // The bill number is fetched once when the dialog opens and saved unchanged from this
            // label.
            b_voubill_no.setTitle(op.getBill_no(this.billType));
            b_voubill_no.setForeground(Color.blue);
            //单位
            unit=(FComboBox) panel.getSubControl("unit");
            // The unit combo starts at the parent panel's unit; current_unit is read back from the
            // combo so later conversions start from the value it holds.
            unit.setValue(bgMain.current_unit);
            current_unit=unit.getValue().toString();
            //监听器
            unit.addValueChangeListener(new RefValueChange( this));
            //数据表格
            inputTable= new FListPanel();
            inputTable.create(inputTableId,bill_type);
            //指标标题
            file_title=(FTextField)panel.getSubControl("file_title");
            //说明
            remark=(FTextField)panel.getSubControl("remark");
            
            //设置用户自定义项
            FieldDefineUtil.setUserField(this.billType,new FListPanel[]{inputTable},null,true);
            FPanel panel_table= (FPanel)panel.getSubControl("panel_table");
            panel_table.add(inputTable);
            // Starts with an empty row list so new rows can be appended by add, import or batch.
            inputTable.setData(new ArrayList());
            // When the table has a bis_id_sub combo, it and the bis_id column get the summary
            // reference model, and that model is kept in bisRefModel for the cards built later.
            Object summary=inputTable.getSubControl("bis_id_sub");
            if (summary!=null){
            	((FComboBox)summary).setRefModel(op.getSummary());
            	FBaseTableColumn column=(FBaseTableColumn)inputTable.getSubControl("bis_id");
            	column.setRefModel(((FComboBox)summary).getRefModel());
            	bisRefModel=((FComboBox)inputTable.getSubControl("bis_id_sub")).getRefModel();
            }
            //有无默认值
            is_default=(FCheckBox)panel.getSubControl("is_default");
           

            
            //制单人
            ((FLabel)panel.getSubControl("creater")).setTitle(Global.clientContext.getAttribute("user_name").toString());
            ((FLabel)panel.getSubControl("creater")).setForeground( Color.blue);
            //制单日期
            ((FLabel)panel.getSubControl("cdate")).setTitle(op.getDate("yyyy-MM-dd"));
            ((FLabel)panel.getSubControl("cdate")).setForeground( Color.blue);
            ((FLabel)panel.getSubControl("billtitle")).setTitle(title);
            //默认值类
            defaultValue= new DefaultValue(this);
          
        }
        catch (Exception e) {
            // Any setup failure shows a message and returns before sizing and setVisible, so the
            // dialog never appears.
            e.printStackTrace();
            new MessageBox(e.getMessage(),2,1).show();
            return;
        }
        this.setResizable(false);
        
        Dimension d=new Dimension(810,650);
        this.setSize(d);
        // Centres the fixed 810x650 size on screen; on a 1920x1080 screen the corner is at
        // (1110/2, 430/2) = (555, 215).
        this.setLocation(
            (Toolkit.getDefaultToolkit().getScreenSize().width - d.width)/2 ,
            (Toolkit.getDefaultToolkit().getScreenSize().height - d.height)/2);
        this.setVisible(true);
    }
    
    /**
     *  从配置的 input 中读取当前 billType 的 inputTableId、inputCardId 和 title
     */
    private void setFrameId() throws Exception{
    	// Scans every configured input entry; the one whose billType matches case-insensitively
    	// supplies the ids and title, and if several match the last wins. If none match, the three
    	// fields stay null and no exception is raised.
    	List list = BgOperator.getBGSubObject("input");
    	if (list==null)
    		throw new  Exception ("配置文件有误！找不到名为input的变量！");
    	for (int i=0; i<list.size() ;i++){
    		if (((XMLData)list.get(i)).getSubObject("billType").toString().equalsIgnoreCase(this.billType)){
    			if (((XMLData)list.get(i)).getSubObject("inputTableId")==null)
    				throw new  Exception ("在input中找不到inputTableId的变量！");
        		if (((XMLData)list.get(i)).getSubObject("inputCardId")==null)
    				throw new  Exception ("在input中找不到inputCardId的变量！");
        		if (((XMLData)list.get(i)).getSubObject("title")==null)
    				throw new  Exception ("在input中找不到title的变量！");
    			this.inputTableId= ((XMLData)list.get(i)).getSubObject("inputTableId").toString();
    			this.inputCardId=  ((XMLData)list.get(i)).getSubObject("inputCardId").toString();
    			this.title=  ((XMLData)list.get(i)).getSubObject("title").toString();
    		}
    	}
    }
    
	/**
	 * Returns the detail table, which import and the batch and default-value frames can work on.
	 */
	public FListPanel getTable() {
		return inputTable;
	}

	/**
	 * Returns null until the batch button has been pressed once, since the card is created lazily
	 * there.
	 */
	public FInputPanel getCard() {
		return inputCard;
	}
    

    /**
     *  button 事件
     */	
    public void click(ActionEvent e){

        String id="";
        try {
            // The action is picked from the source's id, read by reflection; a source without a
            // public getId is logged and the click ignored.
            Method m = e.getSource().getClass().getMethod("getId",null) ;
             id=(String)m.invoke(e.getSource(),null );
           
            
        }
        catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        //添加指标
        if (id.equalsIgnoreCase("btn_increase")) {
            try {
                // With defaults ticked, a clone of the template row is added, so the new row is a
                // separate object from defaultValue.row_data.
                if (((Boolean)is_default.getValue()).booleanValue() == true)
                    inputTable.addRow((XMLData) defaultValue.row_data.clone());
                else
                    inputTable.addRow(new XMLData());
            } catch (Exception e1) {
                 new MessageBox(e1.getMessage(),1,1).show();
            }
        }
        //导入
        else if (id.equalsIgnoreCase("btn_import")) {
        	try {
				Import.importData(this,inputTable);
			} catch (Exception e1) {
				 new MessageBox(e1.getMessage(),2,1).show();
			}

        }
        //删除
       else if (id.equalsIgnoreCase("btn_delete")) {
            // Deletes only when at least one row is selected; otherwise it only shows a warning.
            if (inputTable.getSelectedData() != null&& inputTable.getSelectedData().size() > 0)
                inputTable.deleteSelectedRows();
            else
            new MessageBox("请选择要删除的指标！",2,1).show();
        }
       //批量录入
       else if (id.equalsIgnoreCase("btn_batch")) {
            try {
                // The batch card and frame are built only on the first use and then reused, so
                // later clicks keep the same instances.
                if(ip_flag){
                    inputCard=new FInputPanel();
                    inputCard.create(inputCardId, bill_type);
                    //set bisRefModel
                    Control bis=inputCard.getSubControl("bis_id");
                    // Compares the simple class name taken after the last dot of
                    // getClass().toString(), so "class com.milatec.pf.control.FComboBox" yields
                    // "FComboBox"; only a control of exactly that class gets the shared bis model.
                    if (bis!=null && bis.getClass().toString().substring(bis.getClass().toString().lastIndexOf(".")+1).equalsIgnoreCase("FComboBox")){
                    	((FComboBox)inputCard.getSubControl("bis_id")).setRefModel(((FComboBoxModel)bisRefModel));                   	
                    }
                    FieldDefineUtil.setUserField(this.billType,null,new FInputPanel[]{inputCard},true);
                    batch=new BatchInputFrame(this,inputCard);
                ip_flag=false;
            }

            // Clears the reused card, then loads the batch frame with the default row when
            // defaults are ticked or with null otherwise.
            inputCard.setData(null);
            batch.setData();
            if (((Boolean) is_default.getValue()).booleanValue() == true)
            	batch.setData(defaultValue.row_data);
            else batch.setData(null);
            batch.setVisible(true);
            // The rows are read from the batch frame right after setVisible; an empty or null
            // result adds nothing.
            List listData=batch.getData();
            if (listData==null || listData.size()==0 )
                return;
            if (listData != null) {
                int start = inputTable.getRowCount();
                // Selects exactly the appended rows: with 3 existing rows and 2 new ones, start is
                // 3 and end is 3 - 1 + 2 = 4.
                int end = inputTable.getRowCount()-1 + listData.size();
                for(int i=0;i<listData.size();i++){
                    inputTable.addRow((XMLData) listData.get(i));
                   
                }
                inputTable.setRowSelectionInterval(start, end);
               
            }
            }
            catch (Exception e1) {
                 new MessageBox(e1.getMessage(),1,1).show();
               
            }
       }
       else if (id.equalsIgnoreCase("btn_save")) {
           
           // Saving runs on a thread named "save", the name run checks before doing anything.
           Thread save=new Thread(this, "save");
           save.start();
        }
        else if (id.equalsIgnoreCase("btn_cancel"))
        dispose();
        //default value
        else if (id.equalsIgnoreCase("btn_dv")){
           // The default-value card is built and handed to defaultValue only once; if building
           // fails, dv_flag stays true, so the next click tries again.
           if( dv_flag){
           FInputPanel value_card=new FInputPanel();
           try {
           value_card.create(inputCardId, bill_type);
           Control bis=value_card.getSubControl("bis_id");
           if (bis!=null && bis.getClass().toString().substring(bis.getClass().toString().lastIndexOf(".")+1).equalsIgnoreCase("FComboBox")){
           	((FComboBox)value_card.getSubControl("bis_id")).setRefModel(((FComboBoxModel)bisRefModel));
           }
           FieldDefineUtil.setUserField(this.billType,null,new FInputPanel[]{value_card},true);
           defaultValue.init(this,value_card);
           	        }
               catch (Exception e1) {
                   e1.printStackTrace();
                   new MessageBox(e1.getMessage(),1,1).show();
                   return;
               }
           dv_flag=false;
           }
           defaultValue.showFrame();
        
        }

    }    
  
    
    /**
     *  valuechanged  事件
     */
	public void valueChanged(ValueChangeEvent e) {

        String id="";
        try {
            // Same reflective id lookup as click; only the unit combo is handled.
            Method m = e.getSource().getClass().getMethod("getId",null) ;
             id=(String)m.invoke(e.getSource(),null );
           
            
        }
        catch (Exception e1) {
            LogClient.error(e1.getMessage());
            return;
        }
        //单位变化时转换表格数据
        if (id.equalsIgnoreCase("unit")) {	
            // Ends any open cell edit first so the typed value is converted along with the rest,
            // then converts from the old unit to the new one.
            inputTable.stopEditing();
            UnitConvert.convertData (new Integer(this.current_unit),new Integer( unit.getValue().toString()),new FListPanel[]{inputTable});
            // Updating current_unit after converting makes the next change convert from the unit
            // now shown.
            current_unit=unit.getValue().toString();
        }
	}

    /**
     *   保存
     */
	public void run() {
        if(Thread.currentThread().getName().equalsIgnoreCase("save")){
            // Disables the dialog and shows a wait cursor during the save; only the failure path
            // turns them back, since success disposes the dialog.
            this.setEnabled(false);
            ProgressFrame pf = new ProgressFrame(this,
                    "正在保存数据，请稍候......", false);
            this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
            String c_voubill_id;
          
            try {
                //判断标题说明是否输入
                if (file_title.getValue()== null || file_title.getValue().toString().trim().equalsIgnoreCase( ""))
                    {
                    file_title.requestFocus();
                    throw new Exception("指标标题必须输入！");
                    }
                if (remark.getValue()== null || remark.getValue().toString().trim().equalsIgnoreCase( ""))
                {
                remark.requestFocus();
                throw new Exception("说明必须填写！");
                }
                //stopEditing
                inputTable.stopEditing();
                List table_list=inputTable.getData();
                
                //判断输入是否正确
                if (inputTable.getData()== null || inputTable.getData().size()==0)
                    throw new Exception("请输入明细！");
                //设置单据类型
                for (int i =0;i<table_list.size();i++){
                    // Each row gets the fixed code in bill_type as billtype_code before the rows
                    // are copied for storage.
                    XMLData data=(XMLData)table_list.get(i);
                    data.put("billtype_code",bill_type);
                }
                // The body ends in return after its first pass, so the steps below run at most
                // once per save.
                for (int i=0;i<table_list.size();i++){
                	UnitConvert.formatTable(new FListPanel[]{inputTable});
                    // Rows are taken converted from the displayed unit to unit 0 for storage,
                    // leaving the table as the user sees it.
                    List cloneData = UnitConvert.getCloneData(new Integer(
                            this.current_unit).intValue(), 0, inputTable);
                    Double total_money = new Double(0);
                    for (int j = 0; j < cloneData.size(); j++) {
                        Object budget_money = ( (XMLData) cloneData.get(j)).get(
                                "budget_money");
                        // A null or non-positive amount stops the save and selects that row; zero
                        // is rejected too. For amounts 100 and 250.5 the total is 350.5.
                        if (budget_money == null) {
                        	inputTable.setRowSelectionInterval(j,j);
                            throw new Exception("金额不能为空！");
                        } else {
                            if (new Double(budget_money.toString()).doubleValue() <= 0){
                            	inputTable.setRowSelectionInterval(j,j);
                                throw new Exception("金额不能小于零！");
                            }
                            total_money = new Double(total_money.doubleValue() +
                                                     Double.valueOf(budget_money.
                                    toString()).doubleValue());
                        }
                    }
                    // A fresh id links the header to the stored bill and is used to read the bill
                    // back for the parent list.
                    c_voubill_id = UUIDRandom.generate();
                    billData = (XMLData) billCard.getData();
                    billData.put("b_voubill_id", c_voubill_id);
                    billData.put("b_voubill_no", b_voubill_no.getTitle());
                    billData.put("total_money",total_money);
                    billData.put("module_id", bgMain.getModuleID());
                    // The header carries billType as billtype_code and the fixed code as
                    // bill_type, while rows carry the fixed code as billtype_code.
                    billData.put("billtype_code", billType);
                    billData.put("bill_type",bill_type );
                    cop.save(billData,cloneData);
                    pf.dispose();
                    new MessageBox("保存成功！", 2, 1).show(); 
                    this.dispose();
                    FListPanel table = bgMain.billTable;
                    // Brings the parent tables to unit 0 before the stored bill is read back and
                    // inserted, and the closing call returns them to the parent's unit, so all
                    // rows share one display unit.
                    UnitConvert.convertData(new Integer(bgMain.current_unit).
                                            intValue(), 0,
                                            new FListPanel[] {
                                            bgMain.billTable, bgMain.detailTable});
                    int row = table.getCurrentRowIndex();
                    // With no current row in the parent list, the new bill goes to the top.
                    if (row == -1)
                    	row = 0;
                    table.addRow(cop.getBillById(c_voubill_id, "001"), row);
                    // Keeps the list at page size: with 20 rows per page, a 21st row pushes out
                    // the row at index 20, the last one.
                    if (table.
                        getRowCount() >
                        bgMain.pageRoller.getPageRows())
                        table.
                        deleteRow(bgMain.pageRoller.
                                  getPageRows());
                    table.setRowSelectionInterval(row, row);
                    cop.showDetail(bgMain.billTable,
                                   bgMain.detailTable);
                    // Refreshes the parent's task state after the new bill and its details are
                    // shown.
                    bgMain.setTask();
                    UnitConvert.convertData(0,new Integer(bgMain.current_unit).
                                            intValue(),
                                            new FListPanel[] {
                                            bgMain.billTable, bgMain.detailTable});
                    return;
                    
                }
                
               
            } catch (Exception e1) {
                e1.printStackTrace();
                // On any failure the progress window closes, the dialog is enabled again and the
                // message is shown, so the user can correct input and retry.
                pf.dispose();
                this.setEnabled(true);
                this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                new MessageBox(e1.getMessage(), 1,1).show();
            }
               
              
              
            }

		
	}

    /**
     *关闭窗口
     */
    protected void processWindowEvent(WindowEvent e)
    {
            // The superclass handles the event first so listeners still get it; the switch then
            // applies the close mode.
            super.processWindowEvent(e);

            if (e.getID() == WindowEvent.WINDOW_CLOSING) 
            {
                    
                // defaultCloseOperation is set to DISPOSE_ON_CLOSE and not changed in this class,
                // so closing hides and disposes the dialog.
                switch (defaultCloseOperation) {
                case WindowConstants.HIDE_ON_CLOSE:
                    this.setVisible(false);
                    break;
                case WindowConstants.DISPOSE_ON_CLOSE:
                    this.setVisible(false);
                    this.dispose();
                    break;
                default:
                    break;

                }

            }
    }



}
