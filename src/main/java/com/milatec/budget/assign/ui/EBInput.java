/*
 * A modal dialog that splits one budget row into detail rows. The upper list shows budgets that
 * still have money left to allocate, and the lower list collects the detail rows entered for the
 * chosen upper row. Saving writes a bill built from that upper row, the bill card and the details.
 * Buttons, the unit combo, the file-number tree and the upper list call back into click,
 * valueChanged and mouseClicked, and each of these finds its source through a reflective getId
 * call. current_unit tracks the display unit, rowIndex ties the details to one upper row, and
 * types holds the kinds of the copy columns, set when an upper row is clicked and read by the
 * increase and batch buttons.
 */
package com.milatec.budget.assign.ui;

import com.milatec.budget.assign.operation.EBOperator;
import com.milatec.budget.frame.ui.BGPanel;
import com.milatec.budget.frame.ui.BatchInputFrame;
import com.milatec.budget.importExcel.Import;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.sysfileno.ui.FileNoTreeModel;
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
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.control.table.FBaseTableColumn;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.gl.dao.ConditionObj;
import com.milatec.pf.gl.interfaces.IBillTypeServices;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.UUIDRandom;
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
import javax.swing.WindowConstants;

import org.springframework.beans.factory.BeanFactory;

/**
 * Dialog that owns both lists and the input card, and updates the parent BGPanel's tables after a
 * successful save.
 */
public class EBInput  extends JDialog{

	
	private static final long serialVersionUID = -4433809536550017614L;
	/**
	 * The three table and card ids are filled by setFrameId, which must run before the panels are
	 * created in jbInit.
	 */
	private String upTableId;
	private String downTableId;
	private String inputCardId;	
	/**
	 * Passed to fnop.showOB and replaced by its return value on each btn_ob click.
	 */
	private String fileId="";
	private FListPanel upPanel = new FListPanel();
	private FListPanel downPanel =new FListPanel();
	private FInputPanel inputCard = new FInputPanel();

	private FCard billCard;
	private FLabel b_voubill_no;
	
	private FComboBox file_pre=null;
	private FComboBox file_year=null;
	private FTreeAssistInput sfile;
	private FTimeChooser file_date;
	
	private List upxml = new ArrayList();

	InputOperation op = new InputOperation();
	private EBOperator dm = new EBOperator();
	
	private BGPanel bgpanel;
	
	/**
	 * Only read and written through getConition and setConition in this class.
	 */
	String condition = 	"And a.Budget_Valid = 0";

	FPanel panel = new FPanel();
	private BatchInputFrame batch;
	/**
	 * Upper-list row whose detail rows are in downPanel; -1 until an upper row has been clicked or
	 * a save starts.
	 */
	private int rowIndex= -1;
	
	private IParaManage paramanage;
	private IBillTypeServices billtypeService;
	
	private FComboBox unit;
	/**
	 * Unit code that the lists are currently shown in; each conversion goes from this value to a
	 * target, so it must be updated after every conversion.
	 */
	public String current_unit;
	private FNoOpreration fnop = new FNoOpreration();
	/**
	 * Column base names from the cs_copycolumn parameter; "_id" is appended to build keys, so
	 * "dept" looks up dept_id.
	 */
	private String[] copyvaules;
	/**
	 * Trimmed csop_copy parameter: "1" gives copied tree inputs a BudgetTreeModel in the batch
	 * card, "0" disables copied inputs.
	 */
	private String csop_copy="";
	private JButton treebt = new JButton();
	/**
	 * Map from each copy key to its kind ("0" tree, "1" combo box, "2" plain column), as returned
	 * by dm.setCopy.
	 */
	private XMLData types;
	
	/**
	 * Both services are looked up before jbInit because jbInit uses billtypeService for the bill
	 * number and paramanage for the copy settings.
	 */
	public EBInput(BGPanel bgPanel) {
		super(Global.mainFrame, "录入界面", true);
		
		bgpanel = bgPanel;
		BeanFactory fa = BeanFactoryUtil.getSpringBeanFactory(
				"com/milatec/pf/util/paramanage/paramanage.xml");
		paramanage = (IParaManage) fa.getBean("sys.paraManService");	
		BeanFactory fa1 = BeanFactoryUtil.getSpringBeanFactory(
				"com/milatec/pf/gl/interfaces/billtype.xml");
		billtypeService = (IBillTypeServices) fa1.getBean("sys.billTypeService");
		jbInit();
	}

	/**
	 * Builds the layout from ebinput.xml, binds the controls, loads the upper list and shows the
	 * dialog; setFrameId comes first because create needs the ids it reads.
	 */
	private void jbInit() {
		setFrameId();
		try {
			UIControlFactory fa = new UIControlFactory("com/milatec/budget/assign/xml/ebinput.xml");		
			getContentPane().add((FPanel)fa.createControlById("panel"));
			
			upPanel.create(upTableId);
			downPanel.create(downTableId,"171");
			inputCard.create(inputCardId,"171");
			FieldDefineUtil.setUserField("121",new FListPanel[]{downPanel},null,true);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			// Every button is routed through RefAdapter to click(ActionEvent), which tells them
			// apart by id.
			List list = UITools.getControlByType(this, "button");
			for(int i = 0; list != null && i < list.size(); i++) {
				((FButton)list.get(i)).addActionListener(new RefAdapter(this));
			}
			
			List list_panel = UITools.getControlById(this, "panel");
			panel =  (FPanel) list_panel.get(0);
			
			billCard = (FCard) panel.getSubControl("billCard");
		
			b_voubill_no = (FLabel) panel.getSubControl("b_voubill_no");
			// The bill number is shown here and read back from this label when a bill is saved.
			b_voubill_no.setTitle(billtypeService.getBillNo("121",null));
			b_voubill_no.setForeground(Color.blue);

			//前缀
			file_pre = (FComboBox)panel.getSubControl("file_pre");
			file_pre.setRefModel(fnop.getPremodel());
			
			//年份
			file_year = (FComboBox)panel.getSubControl("file_year");
			file_year.setRefModel(fnop.getYearmodel());
			
			billCard.setData(null);
			String year = Global.getSetYear();
			file_year.setValue(year);
			
			sfile = (FTreeAssistInput)panel.getSubControl("sfile");			
			sfile.setRefModel(new FileNoTreeModel());	
			sfile.addValueChangeListener(new RefValueChange(this));
			
			//日期
			file_date = (FTimeChooser) panel.getSubControl("file_date");
			file_date.setValue(op.getDate("yyyy-MM-dd"));
			file_date.setEnabled(true);
	
			FPanel panel_table_up = (FPanel) panel.getSubControl("uptable");
			FPanel panel_table_down = (FPanel) panel.getSubControl("downtable");
			
			panel_table_up.add(upPanel);
			panel_table_down.add(downPanel);

			upPanel.setData(new ArrayList());
			downPanel.setData(new ArrayList());
			
			//加载没有完成分配的预算
			String sql = " and avi_money >0 and (avi_money - use_money-minus_money>0) ";
			upxml = dm.getEBud("161",sql,null,"","0");
	
			upPanel.setData(upxml);
			
			unit = (FComboBox)panel.getSubControl("unit");
			// Loaded data arrives in unit 0, so the upper list is converted from 0 to the unit
			// chosen in the combo box.
			unit.setValue(op.getUnit());
			current_unit = unit.getValue().toString();
			UnitConvert.convertData(0, Integer.valueOf(current_unit), new FListPanel[]{upPanel} );
			unit.addValueChangeListener(new RefValueChange(this));
			
			// The id lets mouseClicked recognise clicks on the upper list.
			upPanel.setId("uppanel");
			upPanel.addMouseListener(new RefMouseAdapter(this));
			
			String copyVaule = paramanage.getPara("cs_copycolumn", null);
			csop_copy = paramanage.getPara("csop_copy", null).trim();
			// The comma-separated column list becomes copyvaules; trim on csop_copy keeps the
			// later equals("0") and equals("1") tests from failing on stray spaces.
			copyvaules =  StringUtil.split(copyVaule,",");
			
			FPanel choose = (FPanel) panel.getSubControl("choose");
			treebt = new JButton();
			treebt = new JButton(Resource.getImage("tree.gif"));
			Dimension treeSelecte = new Dimension(20, 20);
			treebt.setPreferredSize(treeSelecte);
			choose.add(treebt);
			treebt.addActionListener(new tree_actionAdapter(billCard));
			
			//摘要
			Object summary = downPanel.getSubControl("bis_id_sub");
			// Only when the detail table has a summary editor does its column get the same
			// reference model, so cells and editor show the same choices.
			if(summary != null){
			((FComboBox)summary).setRefModel(op.getSummary());
			FBaseTableColumn column_sum = (FBaseTableColumn) downPanel.getSubControl("bis_id");
			column_sum.setRefModel(((FComboBox)summary).getRefModel());
			}
			
			//删除临时表中历史数据
			op.deleteAllFile();

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					op.deleteAllFile();
					dispose();
				}
			});

			this.setResizable(false);
			
			// Fixed 950x700 size, centred horizontally and placed at the top of the screen.
			Dimension d = new Dimension(950,700);
			this.setSize(d);
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width-d.width)/2,0);
			this.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}

	/**
	 * Handles value changes from the unit combo box and the file-number tree; an event whose
	 * source has no getId is logged and ignored.
	 */
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		} catch(Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if(id.equalsIgnoreCase("unit")){
			// stopEditing commits a cell still being edited so that it is converted along with the
			// rest of the lists.
			downPanel.stopEditing();
			// Both lists are rescaled from the old unit to the new one, then current_unit is
			// updated so the next change starts from the right unit.
			UnitConvert.convertData(Integer.valueOf(current_unit), Integer.valueOf(unit.getValue().toString()),new FListPanel[]{upPanel,downPanel});
			current_unit = unit.getValue().toString();
		}
		
		// Reloads the upper list with the same remaining-money filter, narrowed to the selected
		// file's chr_id when a file is selected, otherwise unfiltered by file.
		if(id.equalsIgnoreCase("sfile")){
			try{
				ConditionObj obj = new ConditionObj();
				String sql = " and avi_money >0 and (avi_money - use_money-minus_money>0) ";
				if(sfile.getSelectedData()!=null){
					String file_id=sfile.getSelectedData().get("chr_id").toString();
					obj.add("file_id", "=", file_id);
				}
				upxml = dm.getEBud("161",sql,obj,"","0");

				upPanel.setData(upxml);
				// Reloaded rows are in unit 0, so only the upper list is converted to the current
				// unit.
				UnitConvert.convertData(0, Integer.valueOf(current_unit),new FListPanel[]{upPanel} );
			}catch(Exception e1){
				e1.printStackTrace();
			}
		}	
	}
	
	/**
	 * Clicks on the upper list switch the row that the details belong to; a right single click
	 * also opens a control lookup menu.
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		} catch(Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
	
		if(id.equalsIgnoreCase("uppanel"))
		{
			if(downPanel.getData()!=null&&downPanel.getData().size()>0&&rowIndex!=upPanel.getCurrentRowIndex()){//当downpanel数据不为空,上表行转换又保存，避免出现两个表关系混乱
				
				MessageBox box= new MessageBox(new StringBuffer("上条指标新分配了 ").append(downPanel.getData().size()).append(" 条指标，是否保存？").toString(),2,3);
				box.show();
				// Choosing 1 reselects the previous upper row and runs the save button. A
				// successful save disposes the dialog; if it is still displayable the save failed,
				// so the method returns and the entered details are kept.
				if(box.result == 1){
					if(rowIndex>=0&&rowIndex<upPanel.getRowCount())
						upPanel.setRowSelectionInterval(rowIndex,rowIndex);//按上条指标保存
					((FButton)UITools.getControlById(this, "btn_save").get(0)).doClick();
					if(isDisplayable()){//保存未成功：留在上条指标，保留已录入的明细
						return;
					}
				}
				// Reached when the user declines to save or the save succeeded, so the old details
				// are dropped before the new row is bound.
				downPanel.setData(new ArrayList());
			}
			
			
			XMLData data = upPanel.getCurrentRow();
			//取得可以复制的栏位和对应的类型
			types = dm.setCopy(data,downPanel,copyvaules,csop_copy,"0");
			
			rowIndex = upPanel.getCurrentRowIndex();
		}	
			
		// This runs after the block above, so a right click also rebinds the clicked row; the menu
		// uses that row's fromctrlid and toctrlid.
		if (id.equalsIgnoreCase("uppanel") && e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1){
			if (upPanel.getCurrentRow()!=null){
				XMLData rowData = upPanel.getCurrentRow();
				String toctrlid = rowData.get("toctrlid").toString();
				String fromctrlid = rowData.get("fromctrlid").toString();	
				new FindCtrlMenu(fromctrlid,toctrlid,"171",null,null).show(e.getComponent(),e.getX(),e.getY());
			}else{
				new MessageBox("请先选择数据！",1,1).show();
			}
		}
	}

	/**
	 * Reads the table and card ids from the first entry of the "ebinput" configuration.
	 */
	private void setFrameId(){
		List list = BgOperator.getBGSubObject("ebinput");
		upTableId =((XMLData)list.get(0)).getSubObject("upTableId").toString();
		downTableId =((XMLData)list.get(0)).getSubObject("downTableId").toString();
		inputCardId =((XMLData)list.get(0)).getSubObject("inputCardId").toString();
	}
	
	public FListPanel getTable() {
		return upPanel;
	}

	public FInputPanel getCard() {
		return inputCard;
	}
	
	public String getConition(){
		return condition;
	}
	 
	public void setConition(String cond){
		condition = cond;
	}
	
	/**
	 * Dispatches button clicks by control id; every button except cancel and btn_ob needs exactly
	 * one selected upper row.
	 */
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String)m.invoke(e.getSource(), null);
		} catch(Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}
	
		if (id.equalsIgnoreCase("btn_cancel")) {
			op.deleteAllFile();
			dispose();
		}
		else if(id.equalsIgnoreCase("btn_ob")){
			// The bill card and the current fileId go to fnop.showOB, and the id it returns is
			// kept for the next call.
			fileId=fnop.showOB(billCard,fileId);
		}
		else{
			//判断是否只选中了一条数据
			if(upPanel.getSelectedData().size() != 1){
				new MessageBox("请选择您要分配的数据！",2,1).show();
			}else{		
				if(id.equalsIgnoreCase("btn_delete")){
					if(downPanel.getSelectedData()!=null&&downPanel.getSelectedData().size()>0){
						downPanel.deleteSelectedRows();
					} 
					else{
						new MessageBox("请选择要删除的指标！",2,1).show();
					}
				}
				
				else if(id.equalsIgnoreCase("btn_save")){//保存数据
					try {
						downPanel.stopEditing();
						// The selected upper row is used, so a row chosen with the keyboard (which
						// mouseClicked never sees) is still the one saved against.
						rowIndex = upPanel.getCurrentRowIndex();//按选中的上表行保存（也可能是用键盘选中的）
						//全部转换为最小单位
						UnitConvert.convertData(Integer.valueOf(current_unit), 0,new FListPanel[]{upPanel,downPanel} );
						XMLData billData = new  XMLData();					
						
						// Upper-row values are copied first and card values second, so a key
						// present in both takes the card's value.
						billData.putAll(upPanel.getDataByIndex(rowIndex));
						
						billData.putAll(billCard.getData());
						
						//编号前缀
						fnop.getFileNo(billData);
						
				    	if (downPanel.getData() != null && downPanel.getData().size() > 0) {
				    		double total_money = 0;
			    			double canuse_money =0;
			    			canuse_money=Double.valueOf(upPanel.getDataByIndex(rowIndex).get("canuse_money").toString());
	    			    	canuse_money = NumberUtils.bitToFloat(canuse_money, 2);
			
							for(int i =0; i < downPanel.getData().size(); i++) {
								Map data = downPanel.getDataByIndex(i);
								
								// A missing budget_money key is added as empty so the test below
								// rejects it like a blank value.
								if(!data.keySet().contains("budget_money")){
									data.put("budget_money","");
								} 
								
								// Null, blank or "0.0" amounts reject the whole save; the values
								// are in the smallest unit after the conversion above.
								if (null == data.get("budget_money")
										|| data.get("budget_money").toString() .trim().equals("") || data.get("budget_money").toString() .trim().equals("0.0")) {
									throw new Exception("金额不能为空！！！");
								}
								//总分配金额
								total_money += Double.valueOf(data.get("budget_money").toString()).doubleValue();
								total_money = NumberUtils.bitToFloat(total_money, 2);
								
							}
							//检查可以用的钱是否超出数据库存的值						
							if (total_money > canuse_money) {
								throw new Exception("录入总金额 不能超出剩余金额！");
							}
							
							//得到当前业务序列id
							String b_voubill_id = UUIDRandom.generate();
							
							billData.put("b_voubill_id", b_voubill_id);
							billData.put("b_voubill_no", b_voubill_no.getTitle());
							billData.put("total_money", new Double(total_money));
							billData.put("create_date", op.getDate("yyyy-MM-dd HH:mm:ss"));
							billData.put("moduleId", bgpanel.getModuleID());
							billData.put("billtype_code","121");
							billData.put("input_type", "1");
							billData.put("budget_valid", "0");
														
							// dm.save receives the bill header and the detail panel; false is
							// turned into an exception so the catch below handles it.
							if(dm.save(billData, downPanel)){
								//删除临时表中的附件号
								op.deleteAllFile();
								
								//单位转换
								UnitConvert.convertData(0, Integer.valueOf(current_unit),new FListPanel[]{upPanel,downPanel} );													
								
								new MessageBox("保存成功！", 2, 1).show();	
								this.dispose();
								
								// With no selected row in the parent table, the new bill is
								// inserted at the top.
								FListPanel table = bgpanel.billTable;	
								int row = table.getCurrentRowIndex();
								if(row==-1){
									row = 0;
								}
								
								//对billTable进行最小单位换算
								UnitConvert.convertData(Integer.valueOf(bgpanel.current_unit), 0,new FListPanel[]{bgpanel.billTable});
								
								table.addRow(op.getBillById(b_voubill_id,"001",bgpanel.vw_bill_name),row);
								
								// Keeps the page at pageRows rows by deleting the row pushed past
								// the end.
								if(table.getRowCount()>bgpanel.pageRoller.getPageRows()){
									table.deleteRow(bgpanel.pageRoller.getPageRows());
								}
								
								table.setRowSelectionInterval(row,row);
								
								// Selects the new bill and refreshes its details and the parent's
								// task state.
								op.showDetail(bgpanel.billTable, bgpanel.detailTable);
								bgpanel.setTask();
								//对billTable和DetailTable进行单位换算
								UnitConvert.convertData(0, Integer.valueOf(bgpanel.current_unit),new FListPanel[]{bgpanel.billTable,bgpanel.detailTable} );													
								
							}else{
								throw new Exception("保存失败！");
							}	

						} else {
							throw new Exception("没有指标明细数据，请录入！");
						}
						
					} catch(Exception e1) {	
						//若出现错误，转回当前单位
						UnitConvert.convertData(0, Integer.valueOf(current_unit),new FListPanel[]{upPanel,downPanel} );											
						new MessageBox(e1.getMessage(), 1, 1).show();
						e1.printStackTrace();
					}
				}
				
				else{
				
				
				// Used by the increase and batch branches as the source of copied values.
				XMLData data = upPanel.getCurrentRow();
				
				if(id.equalsIgnoreCase("btn_import")){
					try{
						Import.importData(this,downPanel);
					}catch(Exception e1){
							new MessageBox(e1.getMessage(),2,1).show();
						}
					}
				
				
				else if(id.equalsIgnoreCase("btn_increase")){
					XMLData data2 = new XMLData();
					for(int i=0;i<copyvaules.length;i++){
						String copyid = new StringBuffer(copyvaules[i]).append("_id").toString();
						
						if(types.get(copyid).toString().trim().equals("0")&&(!data.get(copyid).toString().trim().equals(""))){//建立树下脚有值；
							data2.put(copyid, data.get(copyid).toString());
						} 
						if(types.get(copyid).toString().trim().equals("1")){//下拉框
							//put name
							if(copyvaules[i].trim().equals("bis")){
								String copyname = new StringBuffer(copyvaules[i]).append("_name").toString();
								data2.put(copyid, data.get(copyname));
							}
							else {
								data2.put(copyid, data.get(copyid));
							}
						}
						 if(types.get(copyid).toString().trim().equals("2")){//栏位
							 data2.put(copyvaules[i],data.get(copyvaules[i]));
						 }
					}
					downPanel.addRow(data2);
				}
						
				else if(id.equalsIgnoreCase("btn_batch")){		

					try{	
						Object bis_id = inputCard.getSubControl("bis_id");
						if(bis_id != null){
							((FComboBox)bis_id).setRefModel(op.getSummary());
						}
						// Clears the card's earlier values before the copied values are set.
						inputCard.setData(null);
						XMLData data2 = new XMLData();
						for(int i=0;i<copyvaules.length;i++){
							String copyid = new StringBuffer(copyvaules[i]).append("_id").toString();
							if(types.get(copyid).toString().trim().equals("0")){//建立树下脚有值；
								FTreeAssistInput column =new FTreeAssistInput();
								column = (FTreeAssistInput)inputCard.getSubControl(copyid);
								if(column!=null){
									if(!data.get(copyid).toString().trim().equals("")){
										data2.put(copyid, data.get(copyid));
									}
									// With csop_copy "1" the tree input gets a BudgetTreeModel
									// built from the column name and the upper row's value; with
									// "0" it is disabled.
									if(csop_copy.equals("1")){
											column.setRefModel(new BudgetTreeModel(copyvaules[i],data.get(copyid).toString()));
									}
									else if(csop_copy.equals("0")){
											column.setEnabled(false);
									}
								}
							} //下拉框
							else if(types.get(copyid).toString().trim().equals("1")){
								//put name
								if(copyvaules[i].trim().equals("bis")){
									String copyname = new StringBuffer(copyvaules[i]).append("_name").toString();
									data2.put(copyid, data.get(copyname));
								}
								else {
									data2.put(copyid, data.get(copyid));
								}
								//set disabled
								if(csop_copy.equals("0")){
									FComboBox column = (FComboBox)inputCard.getSubControl(copyid);							
									column.setEnabled(false);
								}
							}
							 else if(types.get(copyid).toString().trim().equals("2")){//栏位
								 data2.put(copyvaules[i],data.get(copyvaules[i]));
								 if(csop_copy.equals("0")){
										FTextField column = (FTextField)inputCard.getSubControl(copyvaules[i]);
										column.setEnabled(false);
									}
							 }
							
						}
						inputCard.setData(data2);
						
						//批量添加切入口
						batch = new BatchInputFrame(this, inputCard);
						
						//设置可见
						batch.setVisible(true);		
						
						// Read right after setVisible returns; null means the frame was closed
						// without rows.
						List dt = batch.getData();//不为null时添加入明细表		

						if(dt != null){//若为null,直接关闭
														
							for(int i = 0; i < dt.size(); i++) {						

								XMLData downdata = (XMLData) dt.get(i);
								downPanel.addRow(downdata);
								
							}		
							// Clears the selection over the added rows; with no current row and 3
							// rows added it clears rows 0 to 2.
							int row = downPanel.getCurrentRowIndex();
							if(row!=-1)
								downPanel.removeRowSelectionInterval(row,row+dt.size()-1);
							else
								downPanel.removeRowSelectionInterval(0,dt.size()-1);
						}
					}catch(Exception e1){
						// Any failure during batch entry is shown after a fixed prefix and no rows
						// are rolled back.
						new MessageBox(new StringBuffer("批量录入失败！").append(e1.getMessage()).toString(), 1, 1).show();
					}
				}
				}
			}
		}
	}

	
}
