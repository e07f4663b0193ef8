/*
 * Lists the simulated entry records for one of three bill kinds and lets the user switch the bill
 * kind and the display unit. initize builds the controls from an XML layout, registers this panel
 * as listener and calls setFrameId, which rebuilds the list for the selected bill kind and shows a
 * bill number through setBillNo. valueChanged sends bill-kind changes back to setFrameId and
 * converts the shown numbers when the unit changes. refresh and the unit handler look up the list
 * by the id "table_01", which only setFrameId assigns. current_unit records the unit the list is
 * currently expressed in, so every conversion starts from it.
 */
package com.milatec.budget.Interface.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.sysfileno.ui.FNoOpreration;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.RefAdapter;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.budget.util.tree_actionAdapter;
import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FTimeChooser;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.Global;
import com.milatec.pf.util.Resource;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;

/**
 * <p>Title: 系统模拟</p>
 *
 * <p>Description: 在此实现系统对各子系统编制过后的数据的模拟录入</p>
 */
public class BISystemData extends FModulePanel {
	/**
	 * 单据的库名
	 */
	private String table_id;
	/**
	 * 模拟录入的列表
	 */
	public FListPanel table_sys = new FListPanel();
	/**
	 * Replaced by an icon button in initize; clicking it passes card to tree_actionAdapter.
	 */
	private JButton treebt = new JButton();
	/**
	 * 放置单据信息的panel
	 */
	public FCard card = new FCard();
	/**
	 * Supplies the list rows through gettemps, filtered by con.
	 */
	private BIOperation biop = new BIOperation();
	private FPanel tablepanel = new FPanel();
	private FComboBox billtype = new FComboBox();
	public  FComboBox state=new FComboBox();
	/**
	 * 单据类型
	 */
	public String billType;
	/**
	 * 单据类型
	 */
	public String bill_type;
	private InputOperation op = new InputOperation();
	private FNoOpreration fnop = new FNoOpreration();
	/**
	 * Given to showOB on each btn_ob click and replaced by its result, so the value carries over
	 * between clicks.
	 */
	private String fileId = "";
	/**
	 * 单据号文本框，用来显示单据号码
	 */
	public FLabel b_voubill_no;
	/**
	 * Reset to zero at the start of every setBillNo call.
	 */
	private int zong_count = 0;
	private int cs_count = 0;
	private int dw_count = 0;
	private String bill_zong = "";
	private String bill_cs = "";
	private String bill_dw = "";
	private FButton btn_ob;
	private FComboBox unit;
	/**
	 * Numeric unit code, parsed with Integer.valueOf, naming the unit the list's numbers are
	 * currently in.
	 */
	public String current_unit;
	/**
	 * 前置条件，用来指定显示哪些个模拟数据
	 */
	public String con=" Where b_voubill_id Is Null ";
	/**
	 * The order matters: the bill-type model must be set before selecting index 0, and
	 * current_unit must be set before setFrameId, which converts into it. Any exception skips the
	 * remaining steps and is only printed.
	 */
	public void initize() {
		try {
			 this.setLayout(new BorderLayout());
		        UIControlFactory uiCF = new UIControlFactory(
		                "com/milatec/budget/Interface/xml/systemdata.xml");
		        FPanel p = (FPanel) uiCF.createControlById("panel");
		        this.add(p);
		        FPanel panel = (FPanel) UITools.getControlById(this, "panel").get(0);
		        FPanel choose=(FPanel)panel.getSubControl("choose");
		        card = (FCard) panel.getSubControl("card");
				//执行树菜单检索操作
				treebt = new JButton();
				// Replaces the button created on the previous line with one showing an image.
				treebt =new JButton(Resource.getImage("tree.gif")); 
				Dimension treeSelecte = new Dimension(20, 20);
			    treebt.setPreferredSize(treeSelecte);
			    choose.add(treebt);
			    treebt.addActionListener(new tree_actionAdapter(card));
		        billtype=(FComboBox)panel.getSubControl("bill_type");
		        billtype.setRefModel(this.getBills());
		        billtype.addValueChangeListener(new RefValueChange(this));
		        b_voubill_no = (FLabel) panel.getSubControl("b_voubill_no");
		        b_voubill_no.setForeground(Color.blue);
		        state=(FComboBox)panel.getSubControl("state");
		        tablepanel=(FPanel)panel.getSubControl("table");
		        FComboBox file_pre=(FComboBox)panel.getSubControl("file_pre");
		        file_pre.setRefModel(fnop.getPremodel());
		        FComboBox file_year=(FComboBox)panel.getSubControl("file_year");
		        file_year.setRefModel(fnop.getYearmodel());
		        card.setData(null);
		        String year=Global.getSetYear();
		        file_year.setValue(year);
		        billtype.setSelectedIndex(0);
		        FTimeChooser file_date=(FTimeChooser)panel.getSubControl("file_date");
		        file_date.setValue(op.getDate("yyyy-MM-dd"));
		        file_date.setEnabled(true);
		        unit=(FComboBox)panel.getSubControl("unit");
		        unit.setValue(op.getUnit());
		        // Read back from the combo so the stored code matches what the control actually
		        // holds.
		        current_unit=unit.getValue().toString();
		        unit.addValueChangeListener(new RefValueChange(this));
		        setFrameId();
		        btn_ob=(FButton)panel.getSubControl("btn_ob");
		        btn_ob.addActionListener(new RefAdapter(this));
		        // Done once the controls are ready; modulePanelActived repeats it on each
		        // activation.
		        op.deleteAllFile();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears files through op and reloads the list each time the module panel is activated.
	 */
	public void modulePanelActived(){
		op.deleteAllFile();
		refresh();
	}
	/**
	 * Finds the source control's id by calling its getId method through reflection; if that fails,
	 * it logs the error and does nothing. Only btn_ob is handled.
	 */
	public void click(ActionEvent e) {
        String id = "";

        try {
            Method m = e.getSource().getClass().getMethod("getId", null);

            id = (String) m.invoke(e.getSource(), null);
        } catch (Exception ex) {
            LogClient.error(ex.getMessage());

            return;
        }
        if(id.equalsIgnoreCase("btn_ob"))
        {
        	fileId=fnop.showOB(card,fileId);
        }
	}
	/**
	 * 获取并设设lib以及单据类型
	 *
	 */
	private void setFrameId() {
        // Selection 0, 1 or 2 reads entry 0, 1 or 2 of the input config and sets
        // billType/bill_type to 111/161, 121/171 or 131/181. Any other index keeps the previous
        // values. A missing config entry throws, which is caught, so the list is then not rebuilt.
        try {
            //读取input配置
            List list = BgOperator.getBGSubObject("input");
            if(list == null){
                throw new Exception("配置文件有误！找不到名为input的变量！");
            }
            if(billtype.getSelectedIndex()==0)
            {
                if(((XMLData)list.get(0)).getSubObject("inputTableId") != null){
                    table_id = ((XMLData)list.get(0)).getSubObject("inputTableId").toString();
                }else{
                    throw new Exception("在input中找不到inputTableId的变量！");
                }
            	billType="111";
            	bill_type="161";
            }
            if(billtype.getSelectedIndex()==1)
            {
                if(((XMLData)list.get(1)).getSubObject("inputTableId") != null){
                    table_id = ((XMLData)list.get(1)).getSubObject("inputTableId").toString();
                }else{
                    throw new Exception("在input中找不到inputTableId的变量！");
                }
            	billType="121";
            	bill_type="171";
            }
            if(billtype.getSelectedIndex()==2)
            {
                if(((XMLData)list.get(2)).getSubObject("inputTableId") != null){
                    table_id = ((XMLData)list.get(2)).getSubObject("inputTableId").toString();
                }else{
                    throw new Exception("在input中找不到inputTableId的变量！");
                }
            	billType="131";
            	bill_type="181";
            }
            // Passing an empty number makes setBillNo fetch a new number for the billType just
            // chosen.
            this.setBillNo("");
            tablepanel.removeAllSubControls();
            tablepanel.setLayout(new BorderLayout());
            FListPanel table=new FListPanel();
            table.create(table_id, bill_type);	
            // Rows arrive in unit 0 and are converted on the next lines. For example, if
            // current_unit is "2", convertData(0, 2, …) runs.
            table.setData(biop.gettemps(con));
            // valueChanged and refresh use this id to find the list.
            table.setId("table_01");
            tablepanel.add(table);
            this.table_sys=table;
            UnitConvert.convertData(0, Integer.valueOf(current_unit), new FListPanel[]{table});
        	this.createToolBar();
            this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
            this.setVisible(true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	/**
	 * 读取单据类型
	 * @return 单据类型的vector
	 */
    private Vector getBills()
    {
        // All three names come from entry 1 of the BInterface config, in the same order as the
        // indexes that setFrameId checks. If reading fails, the vector holds only the names added
        // before the failure.
        Vector bills=new Vector();
        try {
            List list = BgOperator.getBGSubObject("BInterface");
			bills.add(0,((XMLData)list.get(1)).getSubObject("bill_zong").toString());
			bills.add(1,((XMLData)list.get(1)).getSubObject("bill_cs").toString());
			bills.add(2,((XMLData)list.get(1)).getSubObject("bill_dw").toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
        return bills;
    }
    /**
     * 设置单据号码
     * @param no
     */
    public void setBillNo(String no)
    {
    	try {
			// Because all three counters are reset here, the count < 1 checks below always pass,
			// so a non-empty number always replaces the stored one.
			zong_count = cs_count = dw_count = 0;// 每次保存后都显示新取得的单据号
			// Example: with billType "121" and no = "", op.getBill_no("121") is stored in bill_cs
			// and shown in the label.
			if(billType.equals("111"))
			{
				if(!no.equals(""))
				{
				   if(zong_count<1){
				   zong_count++;
				   bill_zong=no;
				   }
				}else bill_zong=op.getBill_no(billType);
			    b_voubill_no.setTitle(bill_zong);
			}
			if(billType.equals("121"))
			{
				if(!no.equals(""))
				{
				   if(cs_count<1){
					   cs_count++;
					   bill_cs=no;
				   }
				}else bill_cs=op.getBill_no(billType);
			    b_voubill_no.setTitle(bill_cs);
			}
			if(billType.equals("131"))
			{
				if(!no.equals(""))
				{
				   if(dw_count<1){
					   dw_count++;
	   				   bill_dw=no;
				   }
				}else bill_dw=op.getBill_no(billType);
			    b_voubill_no.setTitle(bill_dw);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Dispatches on the source control's id, found through reflection as in click. Other ids are
     * ignored.
     */
    public void valueChanged(ValueChangeEvent value) {
        String id = "";

        try {
            //获得value来源控件的ID
            Method m = value.getSource().getClass().getMethod("getId", null);

            id = (String) m.invoke(value.getSource(), null);
        } catch (Exception ex) {
            LogClient.error(ex.getMessage());

            return;
        }
        if (id.equalsIgnoreCase("bill_type")) {
            setFrameId();
        }
        if (id.equalsIgnoreCase("unit")) {
			((FListPanel)tablepanel.getSubControl("table_01")).stopEditing();
        	// Converts from the unit the list is in now to the newly chosen unit, for example from
        	// 0 to 1, and then records the new unit.
        	UnitConvert.convertData(Integer.valueOf(this.current_unit), Integer.valueOf(unit.getValue().toString()), new FListPanel[]{(FListPanel)tablepanel.getSubControl("table_01")});
        	this.current_unit=unit.getValue().toString();
		}
    }
    /**
     * Reloads rows with the current con. Because they arrive in unit 0, they are converted back
     * into current_unit. The selection and any edit in progress are cleared first.
     */
    public void refresh()
    {
    	try {
    		FListPanel table=(FListPanel)tablepanel.getSubControl("table_01");
			table.clearSelection();
    		table.stopEditing();
    		table.setData(biop.gettemps(this.con));
    		UnitConvert.convertData(0, Integer.valueOf(this.current_unit), new FListPanel[]{table});
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
