/*
 * Edits an existing budget bill in a modal dialog opened over the bill list panel passed in. The
 * constructor loads the bill selected in that panel's bill table and its detail rows through
 * InputOperation. It fills the header card and the file-number combos, and shows the rows in a
 * list panel converted to the chosen display unit. Button clicks are routed by control id through
 * click, and unit changes through valueChanged. Saving runs on a separate thread named "save" that
 * validates, converts rows back to base unit 0, sends header, edited rows and removed rows to
 * op.modify, then replaces the bill's row in the parent table.
 */
package com.milatec.budget.input.ui;

import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.frame.ui.BatchInputFrame;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.FieldDefineUtil;
import com.milatec.budget.util.ProgressFrame;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.StringUtil;
import com.milatec.budget.util.UnitConvert;
import com.milatec.budget.util.tree_actionAdapter;
import com.milatec.pf.control.Control;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FCheckBox;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FComboBoxModel;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTextField;
import com.milatec.pf.control.FTimeChooser;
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
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.WindowConstants;

/**
 * 修改单据事件类
 */
public class Modify extends InputFrame implements Runnable{
	private static final long serialVersionUID = 1L;
	private String inputTableId;
	private String inputCardId;
	private String billType;
	private String title;
	/**
	 * Derived detail bill type code set by setBill_type_id; used when creating the list and card
	 * panels and stamped onto each row as billtype_code on save.
	 */
	private String bill_type;
	private String action_type;
	/**
	 * Unit code the table values are currently shown in; every conversion uses it as the source
	 * unit, and valueChanged updates it after converting so the next conversion starts from the
	 * right unit.
	 */
	private String current_unit;
	/**
	 * File id returned by the previous showOB call and passed back into the next one.
	 */
	private String fileId = "";

	private FPanel panel;
	private FListPanel inputTable;
	private FInputPanel inputCard;
	private FCard billCard;

	//属性
	private FLabel b_voubill_no;
	private FComboBox file_prename;
	private FComboBox file_year;
	private FTextField file_num;
	private JButton treebt = null;
	private FTimeChooser file_date;
	private FTextField file_title;
	private FTextField remark;
	private FComboBox unit;
	private FCheckBox is_default;
	private XMLData billData;
	private BatchInputFrame batch;

	/**
	 * Rows removed from the table that already had a nonblank b_vou_id, in base unit 0, kept until
	 * save sends them as the delete list; rows added in this dialog and deleted again never reach
	 * it.
	 */
	private List delData = new ArrayList();
	private BGPanel bgMain;
	private DefaultValue defaultValue;
	InputOperation op;
	private FNoOpreration fnop =new FNoOpreration();
	/**
	 * True until the default-value card has been built once in the btn_dv branch.
	 */
	private boolean dv_flag=true;
	/**
	 * True until the batch input card and frame have been built once in the btn_batch branch;
	 * later clicks reuse them.
	 */
	private boolean ip_flag=true;
	private List modData;

	private int defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE;
	
	/**
	 * Summary reference model taken from the table's bis_id_sub combo, reused for the bis_id combo
	 * on the batch and default-value cards; stays null when the table has no such control.
	 */
	private RefModel bisRefModel=null;

	/**
	 * Order matters: setFrameId must run before setBill_type_id and before the panels are built,
	 * because inputTableId, inputCardId and title come from it. Any exception shows a message and
	 * returns before sizing, so the dialog is never made visible.
	 */
	public Modify(BGPanel bgMain,String billType,String action_type){
		super(Global.mainFrame, "单据修改", true);
		this.action_type=action_type;
		op=bgMain.op;
		try{
			this.billType=billType;
			setFrameId();
			setBill_type_id();
			name=this.billType;
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/input/xml/modify.xml");
			getContentPane().add((FPanel)factory.createControlById("panel"));
			//添加事件监听
			List list=UITools.getControlByType(this,"button");
			for(int i=0;list!=null&&i<list.size();i++){
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));
			}
			List list_panel = UITools.getControlById(this, "panel");
			panel =(FPanel) list_panel.get(0);
			this.bgMain=bgMain;
			//设置数据
			XMLData data = op.getBillById(((XMLData)bgMain.billTable.getSelectedData().get(0)).get("b_voubill_id").toString(),
										  ((XMLData)bgMain.billTable.getSelectedData().get(0)).get("status").toString(),bgMain.vw_bill_name);
			billData = data;
			modData = (List)op.getDetail(data.get("b_voubill_id").toString(),null,"",bgMain.vw_name).get("row");
			List data_clone=new ArrayList();
			// Each detail row gets bis_id set to its bis_name so the summary column shows the
			// name.
			for(int i=0;i<modData.size();i++){
				((XMLData)modData.get(i)).put("bis_id",((XMLData)modData.get(i)).get("bis_name"));
				data_clone.add(((XMLData)modData.get(i)).clone());
			}
			XMLData xmldata=new XMLData();
			xmldata.put("row",data_clone);
			//设置文号
			file_prename = (FComboBox)panel.getSubControl("file_pre");
			file_year = (FComboBox)panel.getSubControl("file_year");
			file_num = (FTextField)panel.getSubControl("file_num");
			List pres=fnop.getPros("");
			Vector vector=new Vector();
			for(int i=0;i<pres.size();i++){
				vector.add(i,((XMLData)pres.get(i)).get("chr_name").toString());
			}
			file_prename.setRefModel(vector);
			Vector years=new Vector();
			// With set year Y, minyear begins at Y-4 and is incremented before each add, so the
			// ten entries run from Y-3 to Y+6.
			int minyear = Integer.valueOf(Global.getSetYear()).intValue() - 5 + 1;
			for(int i = 0;i<10;i++){
				minyear = minyear + 1;
				years.add(new Integer(minyear).toString());
			}
			file_year.setRefModel(years);
			file_year.setValue(Global.getSetYear());
			
			billCard = (FCard)panel.getSubControl("billCard");
			FPanel choose=(FPanel)panel.getSubControl("choose");
			treebt = new JButton();
			treebt = new JButton(Resource.getImage("tree.gif"));
			Dimension treeSelecte = new Dimension(10,20);
			treebt.setPreferredSize(treeSelecte);
			choose.add(treebt);
			treebt.addActionListener(new tree_actionAdapter(billCard));
			// Splits the stored file_name into prefix, year and number and puts them on the bill
			// data so the card's combos and field show them.
			XMLData file_data = fnop.getFileData(data.get("file_name").toString());
			data.put("file_pre",file_data.get("file_pre").toString());
			data.put("file_year", file_data.get("file_year").toString());
			data.put("file_num", file_data.get("file_num").toString());
			billCard.setData(data);
			
			b_voubill_no = (FLabel)panel.getSubControl("b_voubill_no");
			b_voubill_no.setTitle(data.get("b_voubill_no").toString());
			b_voubill_no.setForeground(Color.blue);
			file_date = (FTimeChooser)panel.getSubControl("file_date");
			// Temporary files are cleared when the dialog opens, again on window close, and after
			// a successful save.
			op.deleteAllFile();
			addWindowListener(
            	new WindowAdapter(){
            		public void windowClosing(WindowEvent e){
            			op.deleteAllFile();
            			dispose();
            	}
            });
			unit = (FComboBox)panel.getSubControl("unit");
			unit.setValue(bgMain.current_unit);
			current_unit=unit.getValue().toString();
			unit.addValueChangeListener(new RefValueChange(this));
			file_title = (FTextField)panel.getSubControl("file_title");
			remark = (FTextField)panel.getSubControl("remark");
			is_default = (FCheckBox)panel.getSubControl("is_default");
			((FLabel)panel.getSubControl("creater")).setTitle(data.get("create_user_name").toString());
			((FLabel)panel.getSubControl("creater")).setForeground(Color.blue);
			((FLabel)panel.getSubControl("billtitle")).setTitle(title);
			((FLabel)panel.getSubControl("cdate")).setTitle(StringUtil.split(data.get("create_date").toString()," ")[0]);
			((FLabel)panel.getSubControl("cdate")).setForeground(Color.blue);
			
			inputTable = new FListPanel();
			inputTable.create(inputTableId,bill_type);
			FieldDefineUtil.setUserField(this.billType,new FListPanel[]{inputTable},null,true);
			FPanel panel_table = (FPanel)panel.getSubControl("panel_table");
			panel_table.add(inputTable);
	
			//--设置摘要参照
			Object summary=inputTable.getSubControl("bis_id_sub");
			if(summary!=null){
				((FComboBox)summary).setRefModel(op.getSummary());
				
				// The column shares the combo's model so editing and display of bis_id use the
				// same summary list.
				FBaseTableColumn column=(FBaseTableColumn)inputTable.getSubControl("bis_id");
				column.setRefModel(((FComboBox)summary).getRefModel());
				
				bisRefModel=((FComboBox)inputTable.getSubControl("bis_id_sub")).getRefModel();
				
			}
			
			inputTable.setData(modData);
			// Rows are treated as base unit 0 and converted to the display unit held in
			// current_unit.
			UnitConvert.convertData(0,Integer.valueOf(current_unit),new FListPanel[]{inputTable});
			defaultValue = new DefaultValue(this);

		}catch(Exception e){
			new MessageBox(e.getMessage(), 2, 1).show();
			return;
		}
		this.setResizable(false);
		Dimension d = new Dimension(810,650);
		setSize(d);
		//进行地址设置
		this.setLocation((Toolkit.getDefaultToolkit() .getScreenSize().width - d.width) / 2,
	              (Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		this.setVisible(true);
	}

	/**
	 * Maps the bill type to a detail bill type: 111-114 give 161, 121-124 give 171, 131-134 give
	 * 181; any other value leaves bill_type unchanged, null on the first call.
	 */
	public void setBill_type_id(){
		if(billType.equalsIgnoreCase("111")||billType.equalsIgnoreCase("112")||billType.equalsIgnoreCase("113")||billType.equalsIgnoreCase("114")){
			bill_type = "161";
		}
		else if(billType.equalsIgnoreCase("121")||billType.equalsIgnoreCase("122")||billType.equalsIgnoreCase("123")||billType.equalsIgnoreCase("124")){
			bill_type = "171";
		}
		else if(billType.equalsIgnoreCase("131")||billType.equalsIgnoreCase("132")||billType.equalsIgnoreCase("133")||billType.equalsIgnoreCase("134")){
			bill_type = "181";
		}
	}
	/**
	 * Reads the "modify" settings list and copies the ids and title of the entry whose billType
	 * matches; if several match the last wins, if none match the fields stay null. A missing list
	 * throws.
	 */
	private void setFrameId()throws Exception{
		List list=BgOperator.getBGSubObject("modify");
		if(list==null) throw new Exception("配置文件有误！找不到名为modify的变量！");
		for(int i=0;i<list.size();i++){
			if(((XMLData)list.get(i)).getSubObject("billType").toString().equalsIgnoreCase(billType)){
				this.inputTableId=((XMLData)list.get(i)).getSubObject("inputTableId").toString();
				this.inputCardId=((XMLData)list.get(i)).getSubObject("inputCardId").toString();
				this.title=((XMLData)list.get(i)).getSubObject("title").toString();
			}
		}
	}

	public FListPanel getTable(){
		return this.inputTable;
	}

	public FInputPanel getCard(){
		return this.inputCard;
	}

	/**
	 * The source control's id is read by reflection on its getId method; if that fails the error
	 * is logged and the click is ignored.
	 */
	public void click(ActionEvent e){
		String id="";
		try{
			java.lang.reflect.Method m = e.getSource().getClass().getMethod("getId", null);
			id=(String)m.invoke(e.getSource(), null);
		}catch(Exception e1){
			LogClient.error(e1.getMessage());
			return;
		}
		//调用相应的方法
		if(id.equalsIgnoreCase("btn_increase")){
			try {
				// With is_default checked, the added row is a clone of the default row rather than
				// the default row itself.
				if(((Boolean)is_default.getValue()).booleanValue()){
					inputTable.addRow((XMLData)defaultValue.row_data.clone());
				}else{
					inputTable.addRow(new XMLData());
				}
			} catch (Exception e1) {
				new MessageBox(e1.getMessage(), 1,
                        1).show();
			}
		}else if(id.equalsIgnoreCase("btn_delete")){
			// Selected rows are taken converted from the display unit to base unit 0, the same
			// unit the save sends.
			List list = UnitConvert.getSelectedCloneData(Integer.valueOf(current_unit),0,inputTable);
			if(list!=null&&list.size()>0){
				for(int i=0;i<list.size();i++){
					if(((XMLData)list.get(i)).get("b_vou_id")!=null&&!((XMLData)list.get(i)).get("b_vou_id").toString().trim().equals("")){
						delData.add(list.get(i));
					}
				}
				inputTable.deleteSelectedRows();
			}else{
				new MessageBox("请选择要删除的指标！",2,1).show();
			}
		}else if(id.equalsIgnoreCase("btn_batch")){
			try{
				if(ip_flag){
					inputCard = new FInputPanel();
					inputCard.create(inputCardId,bill_type);
					Control bis=inputCard.getSubControl("bis_id");
					// The check compares the text after the last dot of the class name, so only a
					// bis_id control whose class is named FComboBox gets the shared summary model.
					if(bis!=null && bis.getClass().toString().substring(bis.getClass().toString().lastIndexOf(".")+1).equalsIgnoreCase("FComboBox")){
						((FComboBox)inputCard.getSubControl("bis_id")).setRefModel((FComboBoxModel)bisRefModel);
					}
					FieldDefineUtil.setUserField(billType,null,new FInputPanel[]{inputCard},true);
					batch = new BatchInputFrame(this,inputCard);
					ip_flag=false;
				}
				// The card and batch frame are reset on every click, then seeded with the default
				// row when is_default is checked.
				inputCard.setData(null);
				batch.setData();
				if(((Boolean)is_default.getValue()).booleanValue()){
					batch.setData(defaultValue.row_data);
				}else{
					batch.setData(null);
				}
				batch.setVisible(true);
				// The batch rows are read right after setVisible returns; an empty or null result
				// ends the branch. With 5 rows already present and 3 added, start is 5 and end is
				// 7, so exactly the new rows end up selected.
				List listData=batch.getData();
				if(listData==null||listData.size()==0) return;
				if(listData!=null){
					int start=inputTable.getRowCount();
					int end=inputTable.getRowCount()-1+listData.size();
					for(int i=0;i<listData.size();i++){
						inputTable.addRow((XMLData)listData.get(i));
					}
					inputTable.setRowSelectionInterval(start,end);
				}
			}catch(Exception e1){
				new MessageBox(e1.getMessage(), 1,
                        1).show();
			}
		}else if(id.equalsIgnoreCase("btn_save")){
			// Saving runs off the event thread; run recognises the work by this thread name.
			Thread save=new Thread(this,"save");
			save.start();
		}else if(id.equalsIgnoreCase("btn_cancel")){
			dispose();
		}else if(id.equalsIgnoreCase("btn_dv")){
			if(dv_flag){
				FInputPanel value_card =new FInputPanel();
				try {
					value_card.create(inputCardId,bill_type);
					Control bis=value_card.getSubControl("bis_id");
					if(bis!=null && bis.getClass().toString().substring(bis.getClass().toString().lastIndexOf(".")+1).equalsIgnoreCase("FComboBox")){
						((FComboBox)value_card.getSubControl("bis_id")).setRefModel((FComboBoxModel)bisRefModel);
					}
					FieldDefineUtil.setUserField(billType,null,new FInputPanel[]{value_card},true);
					defaultValue.init(this,value_card);
					dv_flag=false;
				} catch (Exception e1) {
					e1.printStackTrace();
					new MessageBox(e1.getMessage(), 2, 1).show();
					return;
				}
			}
			// The default-value card is built on the first click only, and the frame is shown on
			// every click.
			defaultValue.showFrame();
		}else if(id.equalsIgnoreCase("btn_ob")){
			fileId = fnop.showOB(billCard,fileId);
		}
	}

	public void valueChanged(ValueChangeEvent e){
		String id="";
		try{
			java.lang.reflect.Method m = e.getSource().getClass().getMethod("getId", null);
			id=(String)m.invoke(e.getSource(), null);
		}catch(Exception e1){
			LogClient.error(e1.getMessage());
			return;
		}
		// Editing is stopped first so a value being typed is committed before conversion. Going
		// from unit a to unit b, values are converted a to b and current_unit becomes b.
		if(id.equalsIgnoreCase("unit")){
			inputTable.stopEditing();
			UnitConvert.convertData(Integer.valueOf(current_unit),
								    Integer.valueOf(unit.getValue().toString()),
								    new FListPanel[]{inputTable});
			current_unit=unit.getValue().toString();
		}
	}

	public void run() {
		// Does nothing unless the current thread is named "save". The dialog is disabled and a
		// wait cursor shown; only the failure path restores them, since success disposes the
		// dialog.
		if(Thread.currentThread().getName().equalsIgnoreCase("save")){
			setEnabled(false);
			ProgressFrame pf= new ProgressFrame(this, "正在保存数据，请稍候......", false);
	    	this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try{
				inputTable.stopEditing();
				// Header checks run in order: file prefix, year, number, title, remark; the first
				// blank one gets focus and its message.
				if(file_prename.getValue()==null||file_prename.getValue().toString().trim().equalsIgnoreCase("")){
					file_prename.setFocus();
					throw new Exception("文号名输入不正确！");
				}
				if(file_year.getValue()==null||file_year.getValue().toString().trim().equalsIgnoreCase("")){
					file_year.setFocus();
					throw new Exception("文号年度输入不正确！");
				}
				if(file_num.getValue()==null||file_num.getValue().toString().trim().equalsIgnoreCase("")){
					file_num.setFocus();
					throw new Exception("文号编号输入不正确！");
				}
				if(file_title.getValue()==null||file_title.getValue().toString().trim().equalsIgnoreCase("")){
					file_title.requestFocus();
					throw new Exception("指标标题必须输入！");
				}
				if(remark.getValue()==null||remark.getValue().toString().trim().equalsIgnoreCase("")){
					remark.requestFocus();
					throw new Exception("说明必须填写！");
				}
				List table_list = inputTable.getData();
				if(inputTable.getData()==null||inputTable.getData().size()==0){
					throw new Exception("请输入明细！");
				}
				// Each live row is stamped with the derived bill_type, while the header later gets
				// billType as its billtype_code.
				for(int i=0;i<table_list.size();i++){
					XMLData data = (XMLData)table_list.get(i);
					data.put("billtype_code",bill_type);
				}
				UnitConvert.formatTable(new FListPanel[]{inputTable});
				// Amounts are summed and sent from these base-unit-0 rows, not from the display
				// values.
				List listClone = UnitConvert.getCloneData(Integer.valueOf(current_unit),0,inputTable);
				Double total_money = new Double(0);
				for(int i=0;i<listClone.size();i++){
					Object budget_money = ((XMLData)listClone.get(i)).get("budget_money");
					if(budget_money==null){
						inputTable.setRowSelectionInterval(i,i);
						throw new Exception("金额不能为空！！！");
					}else if(new Double(budget_money.toString()).doubleValue()<=0){
						inputTable.setRowSelectionInterval(i,i);
						throw new Exception("金额不能小于零！");
					}
					total_money = new Double(total_money.doubleValue()+Double.valueOf(budget_money.toString()).doubleValue());
				}
				billData.put("file_pre",file_prename.getValue().toString());
				billData.put("file_year",file_year.getValue().toString());
				billData.put("file_num",file_num.getValue().toString());
				// fnop.getFileNo receives the file prefix, year and number, and its result
				// replaces billData.
				billData=fnop.getFileNo(billData);
				billData.put("b_voubill_no",b_voubill_no.getTitle());
				billData.put("total_money",String.valueOf(total_money));
				billData.put("module_id",bgMain.getModuleID());
				billData.put("bill_type",bill_type);
				billData.put("billtype_code",billType);
				billData.put("action_type",action_type);
				billData.put("file_date",file_date.getValue());
				billData.put("file_title",file_title.getValue());
				billData.put("remark",remark.getValue());
				// These locals shadow the fields; the delete wrapper holds the field list of
				// removed rows.
				XMLData modData=new XMLData();
				XMLData delData=new XMLData();	
				modData.put("row",listClone);
				delData.put("row",this.delData);
				op.modify(billData,modData,delData);
				op.deleteAllFile();
				pf.dispose();
				new MessageBox("保存成功！",2,1).show();
				this.dispose();
				// Status and row index are read before the row is removed so the refreshed bill
				// can be put back at the same position and reselected.
				String status=((XMLData)bgMain.billTable.getSelectedData().get(0)).get("status").toString();
				int index=bgMain.billTable.getSelectedRowModelIndex();
				bgMain.billTable.deleteSelectedRows();
				// The parent table is converted to base unit 0 before the refreshed bill is
				// inserted; afterwards both bill and detail tables are converted together back to
				// the parent's display unit.
				UnitConvert.convertData(Integer.valueOf(bgMain.current_unit),0,new FListPanel[]{bgMain.billTable});
				bgMain.billTable.addRow(op.getBillById(billData.get("b_voubill_id").toString(),status,bgMain.vw_bill_name),index);
				bgMain.billTable.setRowSelectionInterval(index,index);
				op.showDetail(bgMain.billTable,bgMain.detailTable);
				bgMain.setTask();
				UnitConvert.convertData(0,Integer.valueOf(bgMain.current_unit),new FListPanel[]{bgMain.billTable,bgMain.detailTable});
			}catch(Exception e1){
				pf.dispose();
				this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				this.setEnabled(true);
				new MessageBox(e1.getMessage(), 1,1).show();
			}
		}
	}
}
