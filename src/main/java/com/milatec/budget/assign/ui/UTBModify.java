/*
 * Edits an existing bill chosen in the parent BGPanel's bill table, inside a modal dialog. The
 * constructor copies the selected row and builds the screen from XML in jbInit. jbInit loads the
 * bill's detail rows into the lower table and the matching control record into the upper table,
 * then converts their amounts from unit 0 into the display unit. The buttons route to click, which
 * dispatches on the source control's id. Saving converts back to unit 0, checks the total against
 * the remaining money plus the bill's original total, calls EBOperator.update with the edited and
 * deleted rows, and then replaces the row in the parent table.
 */
package com.milatec.budget.assign.ui;

import com.milatec.budget.assign.operation.EBOperator;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.frame.ui.BatchInputFrame;
import com.milatec.budget.importExcel.Import;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.FieldDefineUtil;
import com.milatec.budget.util.FindCtrlMenu;
import com.milatec.budget.util.NumberUtils;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.StringUtil;
import com.milatec.budget.util.UnitConvert;
import com.milatec.budget.util.tree_actionAdapter;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.paramanage.IParaManage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;

import org.springframework.beans.factory.BeanFactory;

/**
 * 修改界面
 */
 public class UTBModify extends JDialog{

	private static final long serialVersionUID = -4433809536550017614L;

	/**
	 * 命令控件XML的ID
	 */
	private String upTableId,downTableId, inputCardId;

	/**
	 * 公文主题id
	 */
	private String fileId = "";

	private FListPanel upPanel = new FListPanel();
	private FListPanel downPanel = new FListPanel();
	private FInputPanel inputCard = new FInputPanel();
    private FCard billCard;
    private FLabel b_voubill_no;
    private FComboBox file_pre = null;
	private FComboBox file_year = null;
	/**
	 * Control records fetched in jbInit for this bill's fromCtrlid; the upper table shows them,
	 * and save reads ccid from the first one.
	 */
	private List upxml = new ArrayList();

	/**
	 * 单位可执行费用录入单操作类
	 */
	InputOperation op = new InputOperation();
	/**
	 * 命令控件操作实现类
	 */
	private EBOperator dm = new EBOperator();
	/**
	 * BGPanel声明
	 */
	private BGPanel bgMain;
	/**
	 * Copy of the parent table's selected row, taken at construction; on save it is merged after
	 * the upper-table row, so its keys win over that row's.
	 */
	private XMLData highdata = new XMLData();
	/**
	 * Sum of budget_money over the bill's existing detail rows in unit 0; save adds it to
	 * canuse_money, so the limit is the remaining money plus what this bill already holds.
	 */
	private double bill_money = 0 ;
	/**
	 * Taken from the first detail row; it filters the control query and is written back into the
	 * saved bill.
	 */
	String fromCtrlid = "";
	String bill_id = "";

	  List modData = new ArrayList();
	  /**
	   * Rows deleted from the lower table that already carry a non-empty b_vou_id; they are passed
	   * to dm.update on save, while new rows are just dropped.
	   */
	  private List delData = new ArrayList();


	  /*
	  定义参数管理对象变量
	 */
	 private com.milatec.pf.util.paramanage.IParaManage paramanage;
	 private FComboBox unit;
	 /**
	  * Unit code the tables are currently displayed in; every conversion starts from it, and it is
	  * updated right after each rescale.
	  */
	 public String current_unit;
	 private FNoOpreration fnop = new FNoOpreration();
	 /**
	  * Column names from the dw_copycolumn parameter, split on commas; each name plus "_id" is a
	  * key into types.
	  */
	 private String [] copyvaules;
	 private String dwop_copy="";
     //加了一个树型按钮，方便引用树
    private JButton treebt  = null ;
    
    /**
     * Filled lazily by dm.setCopy on the first import, add or batch click; it maps each copy
     * column's "_id" key to "0", "1" or "2", which chooses how the value is copied.
     */
    private XMLData types=null;

	/**
	 * 构造函数
	 */
	public UTBModify(BGPanel bgpanel) {
		super(Global.mainFrame, "修改界面", true);
		this.bgMain = bgpanel;
		// Takes the first selected row, so the parent table must have a selection before this
		// dialog is built, or get(0) fails.
		this.highdata = (XMLData) bgpanel.billTable.getSelectedData().get(0);

	    BeanFactory factory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/pf/util/paramanage/paramanage.xml");
		paramanage =(com.milatec.pf.util.paramanage.IParaManage)
					factory.getBean("sys.paraManService");

	// The whole screen is built, and the dialog shown, from inside the constructor.
	jbInit();
	}
	/**
	 * 控件初始化
	 */
	private void jbInit() {
	    // Must run before the create calls below, because those use the table and card ids it
	    // reads.
	    setFrameId();
		UIControlFactory creator;
	    try {
		creator = new UIControlFactory("com/milatec/budget/assign/xml/ebinput.xml");

//命令总界面
	getContentPane().add((FPanel)creator.createControlById("panel"));
//受命信息列表
		upPanel.create(upTableId);
//受命指标列表
		downPanel.create(downTableId,"181");
//录入卡片
		inputCard.create(inputCardId, "181");

	    FieldDefineUtil.setUserField("131",new FListPanel[] { this.downPanel }, null, true);

			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
//          查找界面中所有button控件进行事件监听
    		List list = UITools.getControlByType(this, "button");
    		for (int i=0; list!=null && i<list.size(); i++ ){
     			((FButton)list.get(i)).addActionListener(new RefAdapter(this));
    		}


    		List list_panel = UITools.getControlById(this, "panel");
    		FPanel panel = (FPanel) list_panel.get(0);


    		billCard=(FCard)panel.getSubControl("billCard");
    		FPanel cardpanel = (FPanel)panel.getSubControl("card");
    		cardpanel.setTitle("单位可执行指标追加单");
	    	FPanel query=(FPanel)panel.getSubControl("query");


    		FTreeAssistInput sfile=(FTreeAssistInput)panel.getSubControl("sfile");
    		// The file picker is taken off the query panel; the file number combo boxes below are
    		// used instead.
    		query.remove(sfile);

    	    file_pre = (FComboBox) panel.getSubControl("file_pre");
   			file_pre.setRefModel(fnop.getPremodel());
    		file_year = (FComboBox) panel.getSubControl("file_year");
    		file_year.setRefModel(fnop.getYearmodel());

	        XMLData bill=new XMLData();
	        // The card starts from the file data looked up by file_name, then takes title, date
	        // and remark from the selected row.
	        bill =fnop.getFileData(highdata.get("file_name").toString());
	        bill.put("file_title",highdata.get("file_title"));
	        bill.put("file_date",highdata.get("file_date"));
	        bill.put("remark",highdata.get("remark"));

   			billCard.setData(bill);


    		b_voubill_no = (FLabel)panel.getSubControl("b_voubill_no");
    		b_voubill_no.setTitle(highdata.get("b_voubill_no").toString());
    		b_voubill_no.setForeground(Color.blue);


    		FPanel panel_table_up=(FPanel)panel.getSubControl("uptable");
    		FPanel panel_table_down=(FPanel)panel.getSubControl("downtable");

    		panel_table_up.add(upPanel);
    		panel_table_down.add(downPanel);

				// Both tables are emptied first, so a later failure leaves no stale rows.
				upPanel.setData(new ArrayList());
	            downPanel.setData(new ArrayList());
	            bill_id = ((XMLData)bgMain.billTable.getSelectedData().get(0)).getSubObject("b_voubill_id").toString();
                // Detail rows of this bill, fetched with an extra condition on budget_adjust; the
                // "row" entry holds the list of rows.
                modData = (List)op.getDetail(bill_id,null," and budget_adjust<>015",bgMain.vw_name).get("row");
			    // When the bill has no rows, only a message is shown and the dialog is never made
			    // visible.
			    if(modData.size()>0){

			        fromCtrlid = ((XMLData) modData.get(0)).getSubObject("fromctrlid").toString();
					// Selects control records whose avi_money is positive, whose avi_money -
					// use_money - minus_money is not negative, and whose sum_id equals fromCtrlid.
					// For example, 100 - 60 - 30 = 10 passes.
					String sql= new StringBuffer(" and avi_money >0 and (avi_money - use_money-minus_money>=0) and  sum_id = '").append(fromCtrlid).append("' ").toString();
					String user_id = Global.getUserId();
					upxml = this.dm.getEBud("171", sql, null,user_id,"1");

					for(int i = 0; i< modData.size(); i++)
					{
						XMLData xmlold = new XMLData();
						// budget_money is read from an XML copy of the row; rows holding 100 and
						// 250.5 give a bill_money of 350.5.
						xmlold.loadXML(((XMLData) modData.get(i)).asXML("data"));
						bill_money =bill_money+ Double.valueOf(xmlold.getSubObject("budget_money").toString().trim()).doubleValue();
						((XMLData) modData.get(i)).put("bis_id",((XMLData) modData.get(i)).get("bis_name"));
					}

	                downPanel.setData(modData);
	                upPanel.setData(upxml);

		            String copyVaule = paramanage.getPara("dw_copycolumn", null);
		            dwop_copy = paramanage.getPara("dwop_copy", null).trim() ;
		        	copyvaules = StringUtil.split(copyVaule,",");
	             	unit = (FComboBox)panel.getSubControl("unit");
					//金额单位赋值
	             	 unit.setValue(this.op.getUnit());
	             	current_unit=unit.getValue().toString();
	             	UnitConvert.convertData(0, Integer.valueOf(current_unit), new FListPanel[]{upPanel,downPanel});
	             	// Unit changes go to valueChanged, and clicks on the upper table go to
	             	// mouseClicked.
	             	unit.addValueChangeListener(new RefValueChange(this));
	             	upPanel.addMouseListener(new RefMouseAdapter(this));

	             	FPanel choose =(FPanel)panel.getSubControl("choose");
	             	treebt = new JButton();
	     			// This second assignment replaces the plain button created on the line above.
	     			treebt  = new JButton(Resource.getImage("tree.gif")) ;
	      			Dimension treeSelecte = new Dimension(20,20);
	    			treebt.setPreferredSize(treeSelecte);
	    			choose.add(treebt) ;
	    	 		treebt.addActionListener(new tree_actionAdapter(billCard)) ;

	    	 	// When the lower table has a bis_id_sub editor, the bis_id column shares its
	    	 	// summary model, so the editor and the cell display the same list.
	    	 	Object summary = downPanel.getSubControl("bis_id_sub");
			    if(summary!=null){
			     ((FComboBox)summary).setRefModel(op.getSummary());
			     FBaseTableColumn column=(FBaseTableColumn)downPanel.getSubControl("bis_id");
				 column.setRefModel(((FComboBox)summary).getRefModel());
	    	 	}
			    // Temporary files are cleared when the dialog opens, and again on window close,
			    // cancel and successful save.
			    op.deleteAllFile();
	            this.addWindowListener(new WindowAdapter() {
					 public void windowClosing(WindowEvent e) {
					     //关闭时删除历史数据
					     op.deleteAllFile();
	                    dispose();
					 }
	  		   });

		   this.setResizable(false);
		   Dimension d = new Dimension(950, 700);
		   this.setSize(d);
		   // The size is fixed at 950x700, centered horizontally and placed at the top; on a
		   // 1920-wide screen x is (1920-950)/2 = 485.
		   this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,0);
	       this.setVisible(true);
			}else{
		 MessageBox msg = new MessageBox(" 没有数据修改  ！",2,1);
		 msg.setVisible(true);
			}
	    } catch (Exception e) {
	        e.printStackTrace();
           LogClient.error(e.getMessage());

	            }
	}
	/**
	 * 设置命令控件XML文件ID
	 */
	private void setFrameId() {
	    // Reads the first "utbinput" entry, which supplies the ids of the two tables and the card.
	    List list = BgOperator.getBGSubObject("utbinput");
	    this.upTableId = ((XMLData) list.get(0)).getSubObject("upTableId").toString();
	    this.downTableId = ((XMLData) list.get(0)).getSubObject("downTableId").toString();
	    this.inputCardId = ((XMLData) list.get(0)).getSubObject("inputCardId").toString();
	}
	public FListPanel getTable(){
		return this.upPanel;
	}
	public FInputPanel getCard(){
		return this.inputCard;
	}

	/**
	 * Finds the source's id through a reflective getId call and ignores the event if that call
	 * fails; only the "unit" combo causes any work.
	 */
	public void valueChanged(ValueChangeEvent e){
		String id = "";

		    try{

		    Method m = e.getSource().getClass().getMethod("getId", null);
					id = (String)m.invoke(e.getSource(),null);
		    }catch (Exception e1)
			{
			    LogClient.error(e1.getMessage());
			    return;
			}

		if(id.equalsIgnoreCase("unit")){
			// The open cell edit is committed first, so the value being typed is rescaled together
			// with the rest.
			this.downPanel.stopEditing();
		     //金额单位转换
			UnitConvert.convertData(Integer.valueOf(current_unit),Integer.valueOf(unit.getValue().toString()),new FListPanel[]{upPanel,downPanel});
			current_unit=unit.getValue().toString();
		}

	}
	//受命信息列表
	public void mouseClicked(MouseEvent e){
		String id = "";

	    try{

	    Method m = e.getSource().getClass().getMethod("getId", null);
				id = (String)m.invoke(e.getSource(),null);
	    }catch (Exception e1)
		{
		   LogClient.error(e1.getMessage());
			return;
		}
	    if(id.equalsIgnoreCase("uppanel")) {
	      //鼠标右键点击控制部门和用途信息联联查操作
	     if(e.getButton()==e.BUTTON3&&e.getClickCount()==1){
	       if( upPanel.getData()!=null ) {
	        XMLData rowData = (XMLData)upPanel.getData().get(0);
	        String toctrlid = rowData.get("toctrlid").toString();
	        String fromctrlid = rowData.get("fromctrlid").toString();
	        FindCtrlMenu findCtrl = new FindCtrlMenu(fromctrlid,toctrlid,"171",null,null);
	        findCtrl.show(e.getComponent(),e.getX(),e.getY());
	       } else {
	           new MessageBox("请先选择数据！",1,1).show();
	     }
		}
	    }
	}
	  /**
	   * Dispatches on the id of the source button; any id not handled by the first four branches
	   * falls into the copy-setup branch at the end.
	   */
	  public void click(ActionEvent e) {
   	   String id = "";

		    try{
		    Method m = e.getSource().getClass().getMethod("getId", null);
					id = (String)m.invoke(e.getSource(),null);
		    }catch (Exception e1)
			{
		    	LogClient.error(e1.getMessage());
				return;
			}
		    if (id.equalsIgnoreCase("btn_cancel")) {
		    //关闭时删除历史数据
		    op.deleteAllFile();
          dispose();
          //取消
       }else if(id.equalsIgnoreCase("btn_ob")){
      	//公文主题
     		fileId = fnop.showOB(billCard,fileId);
       }else if (id.equalsIgnoreCase("btn_save")) {
      		//保存
       //判断金额
  	    try {
          this.downPanel.stopEditing();

  	    	// All checks and the save run in unit 0; every exit path converts back to
  	    	// current_unit.
  	    	UnitConvert.convertData(Integer.valueOf(current_unit),0,new FListPanel[]{upPanel,downPanel});

  	    	XMLData billData  = new XMLData();
            // putAll order sets precedence: card values override highdata, which overrides the
            // upper-table row.
            billData.putAll((XMLData)upPanel.getData().get(0));
            billData.putAll(highdata);
            billData.putAll(this.billCard.getData());

          /**
  			 * 判断是否为公文主题产生,并取得公文主题信息:
  			 * y-是,n-否
  			 */
  			fnop.getFileNo(billData);

          if(downPanel.getData()!=null&&downPanel.getData().size()>0){
          	double total_money=0;
          // The limit is canuse_money plus bill_money, rounded to 2 places; with 500 and 350.5 it
          // is 850.5, so details totaling 900 are rejected.
          double canuse_money=Double.valueOf(((XMLData)this.upPanel.getData().get(0)).get("canuse_money").toString())
          +this.bill_money;
          canuse_money=NumberUtils.bitToFloat(canuse_money,2);
          		for(int i = 0;i<this.downPanel.getData().size();i++){
          		Map data = downPanel.getDataByIndex(i);

          		// A missing or blank budget_money on any row aborts the whole save.
          		if(!data.keySet().contains("budget_money")){
					data.put("budget_money","");
				}
                  	if(data.get("budget_money")==null||data.get("budget_money").toString().trim().equals("")){
          					throw new Exception("金额不能为空！！！");
          				}
          			total_money = total_money+Double.valueOf(data.get("budget_money").toString()).doubleValue();
          			// The running total is rounded to 2 places after each row, so the comparison
          			// below uses cent values.
          			total_money=NumberUtils.bitToFloat(total_money,2);
          	}
          if(total_money>canuse_money){
              throw new Exception("录入总金额 不能超出剩余金额！");
          }
          billData.put("b_voubill_id",bill_id);
          billData.put("b_voubill_no",b_voubill_no.getTitle());
          billData.put("total_money",new Double(total_money));
          billData.put("fromctrlid",fromCtrlid);
          billData.put("update_date",op.getDate("yyyy-MM-dd HH:mm:ss"));
          billData.put("moduleId",bgMain.getModuleID());
          billData.put("ccid",((XMLData)upxml.get(0)).get("ccid"));
          billData.put("billtype_code", "131");
  		  billData.put("input_type", "1");
  		  billData.put("budget_valid", "1");
          // Sends the merged bill, the table rows and delData together; a false result turns into
          // the error message.
          if (! dm.update(billData, downPanel,delData)) {

            throw new Exception("修改失败！");

          }
          op.deleteAllFile();
          	UnitConvert.convertData(0,Integer.valueOf(current_unit),new FListPanel[]{upPanel,downPanel});
            new MessageBox("修改成功！",2,1).show();
            this.dispose();
           //刷新已提交表格
          String status = ((XMLData)bgMain.billTable.getSelectedData().get(0)).get("status").toString();
          int index = bgMain.billTable.getSelectedRowModelIndex();
			bgMain.billTable.deleteSelectedRows();
          // The parent tables are converted to unit 0 around the reload, so the fetched row mixes
          // correctly with them, then converted back to bgMain.current_unit.
          UnitConvert.convertData(Integer.valueOf(bgMain.current_unit),0,new FListPanel[]{bgMain.billTable});
			bgMain.billTable.addRow(op.getBillById(billData.get("b_voubill_id").toString(),status,bgMain.vw_bill_name),index);
			bgMain.billTable.setRowSelectionInterval(index,index);
          op.showDetail(bgMain.billTable,bgMain.detailTable);
          bgMain.setTask();
          UnitConvert.convertData(0,Integer.valueOf(bgMain.current_unit),new FListPanel[]{bgMain.billTable,bgMain.detailTable});

          }else{
        	  throw new Exception("没有指标明细数据，请录入！");
  		}
  	    	  }catch(Exception e1){
  	    		  // Restores the display unit after a failed save, so the user can keep editing in
  	    		  // the same scale.
  	    		  UnitConvert.convertData(0,Integer.valueOf(current_unit),new FListPanel[]{upPanel,downPanel});
  		    	  new MessageBox(e1.getMessage(),1,1).show();
  		    	  e1.printStackTrace();
  			}
       }else if(id.equalsIgnoreCase("btn_delete")){
           if(downPanel.getSelectedData()==null||downPanel.getSelectedData().size()<1){
               new MessageBox("请选择要删除的指标！",2,1).show();
           }else {
           for(int i = 0; i<downPanel.getSelectedData().size();i++){
            XMLData selectedRow = (XMLData)downPanel.getSelectedData().get(i);
            // A missing b_vou_id counts as empty; only rows with an id are queued for deletion in
            // the database.
            if(!selectedRow.keySet().contains("b_vou_id")){
				selectedRow.put("b_vou_id","");
			}
            if(!selectedRow.get("b_vou_id").toString().trim().equals("")){
               delData.add(selectedRow);
            }
           }
           this.downPanel.deleteSelectedRows();
           }
       }else{
   		// Every remaining button reads defaults from the first upper-table row, so that table must
   		// not be empty.
   		XMLData data = (XMLData) this.upPanel.getData().get(0);
		// 进行复制相关属性的初始化
		if (types == null || types.size() < 1) {
			types = dm.setCopy(data, downPanel, copyvaules, dwop_copy, "1");
		}
	   if (id.equalsIgnoreCase("btn_import")) {
	      //导入指标明细
	     try {
         Import.importData(this, downPanel);
	 } catch (Exception e1) {
		   new MessageBox(e1.getMessage(), 2,
				    1).show();
	 }
	 } else if(id.equalsIgnoreCase("btn_increase")){

		XMLData data2 = new XMLData();
		// Type "0" copies a non-empty id, type "1" copies the id (for "bis" it copies bis_name
		// into bis_id), and type "2" copies the plain column. For example, {"dept","bis"} fills
		// dept_id and bis_id.
		for (int i = 0; i < copyvaules.length; i++) {
			String copyid = new StringBuffer(copyvaules[i]).append("_id").toString();
			if (types.get(copyid).toString().trim().equals("0")) {
				if (!data.get(copyid).toString().trim().equals("")) {
					data2.put(copyid, data.get(copyid).toString());
				}
			}
			if (types.get(copyid).toString().trim().equals("1")) {
				if(copyvaules[i].trim().equals("bis")){
					String copyname = new StringBuffer(copyvaules[i]).append("_name").toString();
					data2.put(copyid, data.get(copyname));
				}else{
					data2.put(copyid, data.get(copyid));
				}

			}
			if (types.get(copyid).toString().trim().equals("2")) {
				data2.put(copyvaules[i], data
						.get(copyvaules[i]));
			}
		}
		this.downPanel.addRow(data2);
		return;
	} else if (id.equalsIgnoreCase("btn_batch")){
		//批量添加
		try {
			Object bis_id = inputCard.getSubControl("bis_id");
			if (bis_id != null) {
				((FComboBox) bis_id).setRefModel(op.getSummary());
			}
			// The card is cleared before new defaults are set, so no values are left over from an
			// earlier batch.
			this.inputCard.setData(null);
			XMLData data2 = new XMLData();
			// 为导入控件动态加参照和默认值
			for (int i = 0; i < copyvaules.length; i++) {
				String copyid = new StringBuffer(copyvaules[i]).append("_id").toString();
				if (types.get(copyid).toString().trim().equals("0")) {
					FTreeAssistInput column = new FTreeAssistInput();
					column = (FTreeAssistInput) inputCard
							.getSubControl(copyid);
					if (column != null) {
						// 动态加参照而且有默认值
						if (!data.get(copyid).toString().trim().equals("")) {
							data2.put(copyid, data.get(copyid));
						}
						// 是否参照录入
						if (dwop_copy.equals("1")) {
							column.setRefModel(new BudgetTreeModel(
									copyvaules[i], data.get(copyid)
											.toString()));
						} else if (dwop_copy.equals("0")) {
							// 设置不可用
							column.setEnabled(false);
						}
					}
				} else if (types.get(copyid).toString().trim()
						.equals("1")) {
					// 动态加参照而且有默认值
					if(copyvaules[i].trim().equals("bis")){
						String copyname = new StringBuffer(copyvaules[i]).append("_name").toString();
						data2.put(copyid, data.get(copyname));
					}else{
						data2.put(copyid, data.get(copyid));
					}
					// 是否参照录入
					if (dwop_copy.equals("0")) {
						FComboBox column = (FComboBox) inputCard
								.getSubControl(copyid);
						column.setEnabled(false);
					}
				} else if (types.get(copyid).toString().trim()
						.equals("2")) {
					data2.put(copyvaules[i], data
							.get(copyvaules[i]));
					// 是否参照录入
					if (dwop_copy.equals("0")) {
						FTextField column = (FTextField) inputCard
								.getSubControl(copyvaules[i]);
						column.setEnabled(false);
					}
				}
			}
			this.inputCard.setData(data2);

			// The frame's rows are read once setVisible returns; a null list means nothing is
			// added.
			BatchInputFrame batch = new BatchInputFrame(this, this.inputCard);
			batch.setVisible(true);
			List listData = batch.getData();
			if (listData != null) {
				for (int i =0; i<listData.size();i++){
				  XMLData downdata = (XMLData)listData.get(i);
				  this.downPanel.addRow(downdata);
				}
				// Clears the selection over the newly added rows; with a current row of 3 and 2
				// added rows, rows 3 to 4 are deselected.
				int row = this.downPanel.getCurrentRowIndex();
		        if (row != -1) {
		          this.downPanel.removeRowSelectionInterval(row, row+listData.size()-1);
		          }else{
		            this.downPanel.removeRowSelectionInterval(0, listData.size()-1);
		          }
			}
		} catch (Exception e1) {
			new MessageBox(e1.getMessage(),1,1).show();
		}

    }
       }
	}

}
