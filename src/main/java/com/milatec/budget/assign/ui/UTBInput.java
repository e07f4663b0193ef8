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

import org.springframework.beans.factory.BeanFactory;

/**
 * 单据录入
 */
public class UTBInput extends JDialog {
	private static final long serialVersionUID = -4433809536550017614L;
	private String upTableId;// 上明细表的ID
	private String downTableId; //下明细表的ID
	private String inputCardId; //录入卡片 的ID
	private String fileId = ""; //已选择的文号ID
	private FListPanel upPanel = new FListPanel();// 上明细台帐列表
	private FListPanel downPanel = new FListPanel();// 下明细台帐列表
	private FInputPanel inputCard = new FInputPanel();// 单位可执行指标前增加单录入界面
	private FCard billCard;// 单据录入的卡片 
	private FLabel b_voubill_no;// 单据号 
	private FComboBox file_pre = null; // 文号前缀 
	private FComboBox file_year = null;  //文号 年度
	private FTreeAssistInput sfile; // 文号
	private FTimeChooser file_date;// 文号日期
	private List upxml = new ArrayList();// 上表数据
	InputOperation op = new InputOperation();// 操作类
	private EBOperator dm = new EBOperator();
	private BGPanel bgpanel;
	FPanel panel = new FPanel();
	private IParaManage paramanage;// 参数管理类
	private IBillTypeServices billtypeService;// 单据编号 
	private BatchInputFrame batch; // 批量录入 的界面
	private int rowIndex = -1;// 上表当前选中行的索引
	private FComboBox unit;  //项目 单位
	public String current_unit;// 当前选中的单位
	private FNoOpreration fnop = new FNoOpreration(); //文号参照类
	private String[] copyvaules;// 拷贝原则(来自参数中)
	private String dwop_copy = "";// 参数 
	private JButton treebt = null;  //树形按钮
	
	private XMLData types;//用于控制是否分段分下条控制

	// 数据加载
	public UTBInput(BGPanel bgPanel) {
		super(Global.mainFrame, "录入界面", true);
		this.bgpanel = bgPanel;		
		
		BeanFactory factory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/pf/util/paramanage/paramanage.xml");
		paramanage = (IParaManage) factory.getBean("sys.paraManService");
		BeanFactory billfactory = BeanFactoryUtil.getSpringBeanFactory("com/milatec/pf/gl/interfaces/billtype.xml");
		billtypeService = (IBillTypeServices) billfactory.getBean("sys.billTypeService");
		this.jbInit();
	}

	// 界面构建
	private void jbInit() {
		// Must run before the panels are created, because it sets the table and card IDs they use.
		this.setFrameId();
		try {
			UIControlFactory factory = new UIControlFactory(
					"com/milatec/budget/assign/xml/ebinput.xml");
			this.getContentPane().add((FPanel) factory.createControlById("panel"));

			// 上下列表初始化
			upPanel.create(this.upTableId);
			downPanel.create(this.downTableId, "181");
			inputCard.create(this.inputCardId, "181");
			// 用户自定义字段设置
			FieldDefineUtil.setUserField("131", new FListPanel[] { downPanel },
					null, true);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			// 为所有按钮添加监听
			List list = UITools.getControlByType(this, "button");
			for (int i = 0; list != null && i < list.size(); i++) {
				((FButton) list.get(i)).addActionListener(new RefAdapter(this));
			}
			// 获取面板
			List list_panel = UITools.getControlById(this, "panel");
			panel = (FPanel) list_panel.get(0);

			// 单据录入卡片区域
			FPanel cardpanel = (FPanel) panel.getSubControl("card");
			cardpanel.setTitle("单位可执行指标追加单");  //设置title
			billCard = (FCard) panel.getSubControl("billCard");
			b_voubill_no = (FLabel) panel.getSubControl("b_voubill_no");
			// The bill number is fetched once when the dialog opens and is stored as b_voubill_no
			// at save.
			b_voubill_no.setTitle(billtypeService.getBillNo("131", null));
			// 单据号显示为蓝色
			b_voubill_no.setForeground(Color.blue);
			
			// 设置 文号  前缀
			file_pre = (FComboBox) panel.getSubControl("file_pre");
			file_pre.setRefModel(fnop.getPremodel());
			
			file_year = (FComboBox) panel.getSubControl("file_year");
			file_year.setRefModel(fnop.getYearmodel());
			
			billCard.setData(null);
			
			
			// 文号年度默认为设置年度
			String year=Global.getSetYear();
			file_year.setValue(year);

			sfile = (FTreeAssistInput) panel.getSubControl("sfile");
			sfile.setRefModel(new FileNoTreeModel());
			sfile.addValueChangeListener(new RefValueChange(this));
			
			
			file_date = (FTimeChooser) panel.getSubControl("file_date");
			file_date.setValue(op.getDate("yyyy-MM-dd"));
			file_date.setEnabled(true);

			FPanel panel_table_up = (FPanel) panel.getSubControl("uptable");
			FPanel panel_table_down = (FPanel) panel.getSubControl("downtable");
			panel_table_up.add(upPanel);
			panel_table_down.add(downPanel);

			upPanel.setData(new ArrayList());
			downPanel.setData(new ArrayList());
			
			// Lists only rows that still have money left. The same condition is repeated in the
			// file-number reload and must be kept in step with it.
			String sql = " and avi_money >0 and (avi_money - use_money-minus_money>0) and canuse_money>0 ";
			String user_id = Global.getUserId();
			upxml = dm.getEBud("171", sql, null, user_id,"1");

			upPanel.setData(upxml);
			upPanel.setId("uppanel");
			upPanel.addMouseListener(new RefMouseAdapter(this));
			

			

			// 单位------单位转换----当前单位=默认单位
			unit = (FComboBox) panel.getSubControl("unit");
			unit.setValue(op.getUnit());
			// The first load arrives in unit 0 and is converted to the default unit. From then on
			// current_unit is always the unit the lists are shown in.
			current_unit = unit.getValue().toString();// 作为下次Convert的基准
			// 单位转换 
			UnitConvert.convertData(0, Integer.valueOf(current_unit), new FListPanel[] { upPanel });

			unit.addValueChangeListener(new RefValueChange(this));
			
			

			//从参数表导入的 拷贝原则属性 
			String copyVaule = paramanage.getPara("dw_copycolumn", null);
			// 部门是否拷贝上条设置
			dwop_copy = paramanage.getPara("dwop_copy", null).trim();
			// 拷贝列数组
			copyvaules = StringUtil.split(copyVaule, ",");

			FPanel choose = (FPanel) panel.getSubControl("choose");
			treebt = new JButton();
			treebt = new JButton(Resource.getImage("tree.gif"));
			Dimension treeSelecte = new Dimension(20, 20);
			treebt.setPreferredSize(treeSelecte);
			
			choose.add(treebt);
			treebt.addActionListener(new tree_actionAdapter(billCard));
			//设置收支选项
			Object summary = this.downPanel.getSubControl("bis_id_sub");
			if (summary != null) {
				((FComboBox) summary).setRefModel(op.getSummary());
				FBaseTableColumn column = (FBaseTableColumn) this.downPanel.getSubControl("bis_id");
				column.setRefModel(((FComboBox)summary).getRefModel());
			}
			
			// 删除所有的文件(备份文件)
			op.deleteAllFile();

			this.addWindowListener(new WindowAdapter() {

				public void windowClosing(WindowEvent e) {
					UTBInput.this.op.deleteAllFile();
					UTBInput.this.dispose();
				}
			});
			
			// 窗口位置、大小
			this.setResizable(false);
			Dimension d = new Dimension(950, 700);
			this.setSize(d);
			// Centres the dialog horizontally at the top edge of the screen.
			this.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2, 0);
			this.setVisible(true);

		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}
	}

	/**
	 * 鼠标事件
	 */
	public void mouseClicked(MouseEvent e) {
		String id = "";
		try {
			// Sources without a public getId are logged and ignored.
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		// 点击上面表格
		if (id.equalsIgnoreCase("uppanel")) {
			
			// Switching to another upper row while lower rows exist asks whether to save them
			// under the previous row first. Declining discards them.
			if ((downPanel.getData() != null) && (downPanel.getData().size() > 0)
					&& (rowIndex != upPanel.getCurrentRowIndex())) {
				MessageBox box = new MessageBox(
						new StringBuffer("上条指标新分配了 ").append(
								downPanel.getData().size()).append(" 条指标，是否保存？")
								.toString(), 2, 3);
				box.show();
				if (box.result == 1) {
					// 用户选 择 确定时 ，按上条指标保存
					if (rowIndex >= 0 && rowIndex < upPanel.getRowCount())
						upPanel.setRowSelectionInterval(rowIndex, rowIndex);
					((FButton) UITools.getControlById(
							this, "btn_save").get(0)).doClick();
					// 保存未成功：留在上条指标，保留已录入的明细
					if (isDisplayable()) {
						// A successful save disposes this dialog. If it is still displayable, the
						// save failed, so the old row and its lower rows are kept.
						return;
					}
				}
			downPanel.setData(new ArrayList());
			}
			//得到选择行的值
			XMLData data=upPanel.getCurrentRow();
			types=dm.setCopy(data, downPanel, this.copyvaules, this.dwop_copy,"1");
			// Remembers which upper row the lower rows belong to. The next click and the save both
			// compare against this.
			rowIndex = upPanel.getCurrentRowIndex();
			
		}

		// 右健，下拉子菜单
		if (id.equalsIgnoreCase("uppanel")&&(e.getButton() == e.BUTTON3&&e.getClickCount()==1)) {
			
			if(upPanel.getCurrentRow()==null){
				MessageBox msg=new MessageBox("请先选择数据！",1,1);
				msg.show();
			}else{
				// 得到当前行的数据
				XMLData rowData=upPanel.getCurrentRow();		
				// Requires both toctrlid and fromctrlid to be present in the row.
				String toctrlid=rowData.get("toctrlid").toString();
				String fromctrlid=rowData.get("fromctrlid").toString();
				FindCtrlMenu menu = new FindCtrlMenu(fromctrlid, toctrlid, "171", null, null);
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
			
		}
	}

	// 读取表和卡片ID
	private void setFrameId() {
		
		// Only the first utbinput entry is read, and it must contain all three keys.
		List list = BgOperator.getBGSubObject("utbinput");
		upTableId = ((XMLData) list.get(0)).getSubObject("upTableId")
				.toString();
		downTableId = ((XMLData) list.get(0)).getSubObject("downTableId")
				.toString();
		inputCardId = ((XMLData) list.get(0)).getSubObject("inputCardId")
				.toString();


	}

	public FListPanel getTable() {
		return upPanel;
	}

	public FInputPanel getCard() {
		return inputCard;
	}

	// 值改变事件
	public void valueChanged(ValueChangeEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("unit")) {// 单位

			// Commits the edited cell so that it is converted along with the rest.
			downPanel.stopEditing();
			// 数据单位转换
			UnitConvert.convertData(
					new Integer(current_unit),
					new Integer(unit.getValue().toString()),
					new FListPanel[] { upPanel, downPanel });
			current_unit = unit.getValue().toString();// 作为下次Convert的基准
		}

		/**文号*/
		if (id.equalsIgnoreCase("sfile")) {
			try {
				String file_id=null;
				ConditionObj obj=new ConditionObj();
				
				String sql = " and avi_money >0 and (avi_money - use_money-minus_money>0) and canuse_money>0 ";
				// With no file number selected, the filter is empty and all usable rows are
				// reloaded.
				if(sfile.getSelectedData()!=null){
					file_id = sfile.getSelectedData().get("chr_id").toString();
					obj.add("file_id", "=",file_id);
				}
				String user_id = Global.getUserId();
				upxml = dm.getEBud("171", sql, obj, user_id,"1");

				upPanel.setData(upxml);
				// Reloaded data is in unit 0, so it is converted to the current display unit.
				UnitConvert.convertData(0, new Integer(current_unit),
						new FListPanel[] { upPanel });
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		
	}

	// 按钮事件
	public void click(ActionEvent e) {
		String id = "";
		try {
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		}

		if (id.equalsIgnoreCase("btn_cancel")) {
			op.deleteAllFile();
			this.dispose();
		}
		else if(id.equalsIgnoreCase("btn_ob")){
		fileId=fnop.showOB(billCard, fileId);
		}
		// 上表单选
		else if (upPanel.getSelectedData().size() == 1) {
			// 删除选中行
			if (id.equalsIgnoreCase("btn_delete")) {

				if ((downPanel.getSelectedData() == null)
						|| (downPanel.getSelectedData().size() <= 0)) {
					MessageBox box;
					box = new MessageBox("请选择要删除的指标！", 2, 1);
					box.show();
					return;
				} else {
					downPanel.deleteSelectedRows();
				}
			}
			// 保存
			else if (id.equalsIgnoreCase("btn_save")) {

				try {
					// Commits any cell still being edited so its value is included in the unit
					// conversion and in the total below.
					downPanel.stopEditing();
					// 按选中的上表行保存（也可能是用键盘选中的）
					rowIndex = upPanel.getCurrentRowIndex();
					// 所有数据转换到元单位
					UnitConvert.convertData(new Integer(current_unit), 0,
							new FListPanel[] { upPanel, downPanel });
					// 组装单据数据
					XMLData billData = new XMLData();
					// The upper row is merged first and the card second, so a key present in both
					// takes the card's value.
					billData.putAll(upPanel.getDataByIndex(rowIndex));
					billData.putAll(billCard.getData());
					//调整文号
					fnop.getFileNo(billData);
					// 下表金额总和与上表可用金额关系判定
					if ((downPanel.getData() != null)
							&& (downPanel.getData().size() > 0)) {

						double total_money = 0;
						double canuse_money = Double.valueOf(
								upPanel.getDataByIndex(rowIndex).get(
										"canuse_money").toString()).doubleValue();
						canuse_money = NumberUtils.bitToFloat(canuse_money, 2);
						// 下表金额总和
						for (int i = 0; i < downPanel.getData().size(); i++) {
							Map data = downPanel.getDataByIndex(i);
							// A missing key is filled with an empty string so that it fails the
							// blank check below with a readable message. Any one blank amount
							// aborts the whole save.
							if (!data.keySet().contains("budget_money")) {
								data.put("budget_money", "");
							}

							if ((data.get("budget_money") == null)
									|| (data.get("budget_money").toString().trim()
											.equals(""))) {
								throw new Exception("金额不能为空！！！");
							} else {
								total_money += Double.valueOf(
										data.get("budget_money").toString())
										.doubleValue();
								// Each running total goes through the same bitToFloat(…, 2) as
								// canuse_money, so both sides of the comparison below are treated
								// alike.
								total_money = NumberUtils.bitToFloat(
										total_money, 2);
							}
						}
						// 超出金额异常
						if (total_money > canuse_money) {
							throw new Exception("录入总金额 不能超出剩余金额！");
						}

						String b_voubill_id = UUIDRandom.generate();// 单据ID
						// 总录入ID
						billData.put("b_voubill_id", b_voubill_id);
						// 総録入NO
						billData.put("b_voubill_no", this.b_voubill_no
								.getTitle());
						// 总金额
						billData.put("total_money", String.valueOf(total_money));

						// 上表主键
						String toCtrlId = upPanel.getDataByIndex(rowIndex).get(
								"toctrlid").toString();
						billData.put("toctrlid", toCtrlId);
						// 制单日期
						billData.put("create_date", op.getDate("yyyy-MM-dd HH:mm:ss"));
						//moduleId
						billData.put("moduleId", this.bgpanel.getModuleID());
						//账务类型
						billData.put("ccid", this.upPanel.getDataByIndex(rowIndex).get("ccid"));
						billData.put("billtype_code", "131");// 公共字段
						billData.put("input_type", "1");// 公共字段
						billData.put("budget_valid", "1");// 公共字段
						if (dm.save(billData, downPanel)) {
							// 删除所有的文件(备份文件)
							op.deleteAllFile();
							// 将数据转换为显示单位
							UnitConvert.convertData(0, new Integer(
									current_unit), new FListPanel[] {
									upPanel, downPanel });

							MessageBox box;
							box = new MessageBox("保存成功！", 2, 1);
							box.show();
							// The dialog is disposed before the parent refresh. The row-switch
							// check in mouseClicked relies on this to detect a successful save.
							UTBInput.this.dispose();// 关闭

							// 处理父页面的界面显示
							FListPanel table = bgpanel.billTable;
							// 在当前行位置插入新单据
							int row = table.getCurrentRowIndex();
							// The new bill is inserted at the parent's current row, or at the top
							// when nothing is selected.
							if (row == -1) {
								row = 0;
							}
							// The parent table is moved to unit 0 so it matches the newly loaded
							// bill row. Afterwards both parent tables are converted to the
							// parent's display unit.
							UnitConvert.convertData(
									new Integer(bgpanel.current_unit), 0,
									new FListPanel[] { bgpanel.billTable });
							table
									.addRow(
											op.getBillById(b_voubill_id, "001",
													bgpanel.vw_bill_name), row);

							// Drops the row pushed past the page size, so the page keeps its row
							// count.
							if (table.getRowCount() > bgpanel.pageRoller
									.getPageRows()) {

								table.deleteRow(bgpanel.pageRoller.getPageRows());

							}

							table.setRowSelectionInterval(row, row);
							op.showDetail(bgpanel.billTable,
									bgpanel.detailTable);
							// 定时任务
							bgpanel.setTask();
							UnitConvert.convertData(0, new Integer(
									bgpanel.current_unit), new FListPanel[] {
									bgpanel.billTable, bgpanel.detailTable });

							return;
						} else {
							throw new Exception("保存失败！");
						}
					} else {
						throw new Exception("没有指标明细数据，请录入！");
					}
				} catch (Exception e1) {
					// Any failure in the save path returns both lists to the display unit, so they
					// are not left showing unit 0 values after the error box.
					UnitConvert.convertData(0, new Integer(current_unit),
							new FListPanel[] { upPanel, downPanel });
					MessageBox box;
					box = new MessageBox(e1.getMessage(), 1, 1);
					box.show();
					e1.printStackTrace();
				}

			}
			else {
				
				XMLData data= upPanel.getCurrentRow();
				// Excel导入
				if (id.equalsIgnoreCase("btn_import")) {

					try {
						Import.importData(this, this.downPanel);
					} catch (Exception e1) {
						MessageBox box;
						box = new MessageBox(e1.getMessage(), 2, 1);
						box.show();
						
					}

				}
				// 下表加号增加一条
				else if (id.equalsIgnoreCase("btn_increase")) {
					
					XMLData data2 = new XMLData();
					for (int i = 0; i < copyvaules.length; i++) {
						String copyid = copyvaules[i] + "_id";
						// Copy type per column: "0" copies the _id value only when it is not
						// blank; "1" copies the _id value, except for "bis", whose _name value
						// goes into the _id key; "2" copies the plain column. Every copy column
						// needs an entry in types, which comes from setCopy on the last upper row
						// click.
						if (types.get(copyid).toString().trim().equals("0")&&(!data.get(copyid).toString().trim().equals(""))) {
								data2.put(copyid, data.get(copyid));								
						}
							if (types.get(copyid).toString().trim().equals("1")){
								if(copyvaules[i].trim().equals("bis")){
									 String copyname=copyvaules[i]+"_name";
									 data2.put(copyid, data.get(copyname));
								}else{
									data2.put(copyid, data.get(copyid));
								}	
							}
							if (types.get(copyid).toString().trim().equals("2")) {
								data2.put(copyvaules[i], data.get(copyvaules[i]));								
							}
						}
					this.downPanel.addRow(data2);									
				}

				// 批量录入
				else if (id.equalsIgnoreCase("btn_batch")) {					
					try {
						//设置收支的参照
						Object bis_id=inputCard.getSubControl("bis_id");
						if(bis_id!=null){
							((FComboBox)bis_id).setRefModel(op.getSummary());
						}
						//清空之前重新写数据
						inputCard.setData(null);
						
						XMLData data2 = new XMLData();
						for (int i = 0; i < copyvaules.length; i++) {
							String copyid = copyvaules[i] + "_id";
								if (types.get(copyid).toString().trim().equals("0")) {
									FTreeAssistInput column=new FTreeAssistInput();
									column= (FTreeAssistInput) inputCard.getSubControl(copyid);
									if(column!=null){
										if((!data.get(copyid).toString().trim().equals(""))){
											data2.put(copyid, data.get(copyid));
										}
										//设置非末级是否可选
										if(this.dwop_copy.equals("1")){	
										// With dwop_copy "1", the tree is limited to the upper
										// row's value. With "0", the field is locked. Any other
										// value leaves the field as it is.
										column.setRefModel(new  BudgetTreeModel(copyvaules[i],data.get(copyid).toString()));
										}
										else if(this.dwop_copy.equals("0")){
											column.setEnabled(false);
										}
								}
								}
							else if (types.get(copyid).toString().trim().equals("1")) {
								if(copyvaules[i].trim().equals("bis")){
									 String copyname=copyvaules[i]+"_name";
									 data2.put(copyid, data.get(copyname));
								}else{
								data2.put(copyid, data.get(copyid));
								}
								// These casts require the card control for each copied column to
								// exist with the matching type.
								if(this.dwop_copy.equals("0")){
									FComboBox column= (FComboBox) inputCard.getSubControl(copyid);
									column.setEnabled(false);
								}
								}
							else if (types.get(copyid).toString().trim().equals("2")) {
								data2.put(copyvaules[i], data.get(copyvaules[i]));
								if(this.dwop_copy.equals("0")){
									FTextField column= (FTextField) inputCard.getSubControl(copyvaules[i]);
									column.setEnabled(false);
								}
							}
						}
						inputCard.setData(data2);
					    batch = new BatchInputFrame(this, inputCard);
						batch.setVisible(true);

						// The rows are read right after setVisible, so they are only picked up if
						// that call blocks until the batch frame closes.
						List listData = batch.getData(); 
						if(listData != null) {
							for (int i = 0; i < listData.size(); i++) {
								XMLData downdata = (XMLData) listData.get(i);
								this.downPanel.addRow(downdata);
							}
							// Deselects listData.size() rows, starting at the current row, or at 0
							// when none is current.
							int row = this.downPanel.getCurrentRowIndex();
							if (row != -1) {
								this.downPanel.removeRowSelectionInterval(row, row+listData.size()-1);
							} else {
								this.downPanel.removeRowSelectionInterval(0, listData.size()-1);
							}
						}		
						
					} catch (Exception e1) {						
						MessageBox box;
						box = new MessageBox(e1.getMessage(), 1, 1);
						box.show();
					}	
				}
			}
		} else {
			MessageBox msg=new MessageBox("请选择您要分配的数据！",2,1);
			msg.setVisible(true);
		}
	}
}
