/*
 * Module panel that pages through bill rows in an upper table and shows the rows of a clicked bill
 * in a lower table, with a bill-type filter and a unit selector for the figures. initize must run
 * first, because setFrameId loads the table layout ids, module id and bill-type options from the
 * "BInterface" configuration before the tables are created. The page roller calls back into jump,
 * which asks InputOperation for one page under the current condition. Freshly loaded rows are
 * converted from unit 0 to the selected unit. A unit change converts the loaded rows in place from
 * current_unit to the new unit.
 */
package com.milatec.budget.Interface.ui;

import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FLabel;
import com.milatec.pf.control.FPageRoller;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.MessageBox;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.Rollable;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Vector;

public class BIBillData extends FModulePanel implements Rollable
{
	private static final long serialVersionUID = -4831080300422951684L;
	
	private String htableId;
	private String ltableId;
	private FPanel panel;
	public FListPanel hightable;
	public FListPanel lowtable;
	private FPageRoller pageroller;
	private FComboBox billtype = new FComboBox();
	private InputOperation op = new InputOperation();
	/**
	 * Unit code the table figures are currently shown in; valueChanged converts from it to the
	 * newly chosen unit and then stores the new code here.
	 */
	private String current_unit; 
	public String  moduleid;
	/**
	 * SQL fragment added to the bill query; by default it keeps only bills that have a
	 * budget_interface_ele_temp row with the same b_voubill_id, and valueChanged rebuilds it when
	 * the bill type changes.
	 */
	private String condition = " And Exists (Select 1 From budget_interface_ele_temp b Where b.b_voubill_id = a.b_voubill_id) ";
	/**
	 * Options for the bill-type combo: setFrameId adds an empty entry first, meaning no filter,
	 * then three bill names from the configuration.
	 */
	private Vector bills = new Vector();
	private FComboBox unit;
	
	public BIBillData()
	{
		super();
	}

	public void initize()
	{
		try
		{
			this.setLayout(new BorderLayout());
			// Must come before the create calls below, since it sets htableId and ltableId; if it
			// fails, the error is only printed and the ids stay null.
			this.setFrameId();
			
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/Interface/xml/bibilldata.xml");
            this.add((FPanel) factory.createControlById("panel"));
			
            List list_panel = UITools.getControlById(this, "panel");
            this.panel = (FPanel) list_panel.get(0);
           // 修改标题、标志
            FLabel bill = (FLabel) this.panel.getSubControl("bill");
            FLabel detail = (FLabel) this.panel.getSubControl("detail");
            bill.setTitle("指标单据：");
            detail.setTitle("指标明细：");
            bill.setForeground(Color.blue);
            detail.setForeground(Color.BLUE);
            
            //指标单据列表
            this.hightable = new FListPanel();
            this.hightable.create(this.htableId);
            this.hightable.setSortable(true);
            this.hightable.setId("bill_table");
            FPanel highpanel = (FPanel) this.panel.getSubControl("highpanel");
            highpanel.addControl(this.hightable);
            this.hightable.addMouseListener(new RefMouseAdapter(this));
            
            //指标明细表
			this.lowtable = new FListPanel();
			this.lowtable.create(this.ltableId);
			this.lowtable.setSortable(true);
			this.lowtable.setId("detail_table");
			FPanel lowpanel = (FPanel) this.panel.getSubControl("lowpanel");
			lowpanel.addControl(this.lowtable);
			this.lowtable.addMouseListener(new RefMouseAdapter(this));
			
			// Gives InputOperation the lower table, so showDetail can fill it with the rows of the
			// selected bill.
			this.op.setDetailTable(new FListPanel[] { this.lowtable });
			
			//界面控件及监听器
			billtype = (FComboBox) this.panel.getSubControl("bill_type");
			billtype.setRefModel(bills);
			billtype.addValueChangeListener(new RefValueChange(this));
			unit = (FComboBox) this.panel.getSubControl("unit");
			// The starting unit comes from InputOperation; it is recorded in current_unit so the
			// first unit change converts from the right source.
			unit.setValue(op.getUnit());
			this.current_unit = unit.getValue().toString();
			unit.addValueChangeListener(new RefValueChange(this));
			pageroller = (FPageRoller) this.panel.getSubControl("pageroller");
			// From here on, each page change made with the roller calls jump on this panel.
			pageroller.setRollable(this);
			
			createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			new MessageBox(e.getMessage(), 2, 1).show();
		}
	}

	public void modulePanelActived()
	{
		refresh();
	}

	/**
	 * The control id is read by reflection; if the source has no getId method, the error is logged
	 * and the click is ignored. Only a single left click on the bill table loads details.
	 */
	public void mouseClicked(MouseEvent e)
	{
		String id = "";
		try
		{
			Method m = e.getSource().getClass().getMethod("getId", null);
			id = (String) m.invoke(e.getSource(), null);
		}
		catch(Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		
//		单击指标单据表格
		if ((id.equalsIgnoreCase("bill_table")) && (e.getButton() == 1) && (e.getClickCount() == 1)) 
		{
			try
			{
				op.showDetail(this.hightable, this.lowtable);
				// The detail rows arrive unconverted, so they are converted from unit 0 to the
				// selected unit to match the bill table.
				UnitConvert.convertData(0, Integer.valueOf(this.unit.getValue().toString()), new FListPanel[] { this.lowtable });
			}
			catch(Exception e1)
			{
				new MessageBox(e1.getMessage(), 2, 1).show();
			}
		}
	}

	/**
	 * Reads the first two "BInterface" entries: entry 0 holds the two table ids and the module id,
	 * entry 1 the three bill-type names. With fewer entries, the exception is only printed and
	 * bills may be partly filled.
	 */
	private void setFrameId()
	{
		 try
		 {
			 List list = BgOperator.getBGSubObject("BInterface");
			 this.htableId = ((XMLData) list.get(0)).getSubObject("htableId").toString();
			 this.ltableId = ((XMLData) list.get(0)).getSubObject("ltableId").toString();
			 this.moduleid = ((XMLData) list.get(0)).getSubObject("moduleid").toString();
			 this.bills.add("");
			 this.bills.add(((XMLData) list.get(1)).getSubObject("bill_zong").toString());
			 this.bills.add(((XMLData) list.get(1)).getSubObject("bill_cs").toString());
			 this.bills.add(((XMLData) list.get(1)).getSubObject("bill_dw").toString());
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		
	}

	 public void valueChanged(ValueChangeEvent e)
	 {
		 String id = "";
		 try
		 {
			 Method m = e.getSource().getClass().getMethod("getId", null);
			 id = (String)m.invoke(e.getSource(), null);
		 }
		 catch(Exception e1)
		 {
			 LogClient.error(e1.getMessage());
			 return;
		 }
			
		 if (id.equalsIgnoreCase("bill_type"))
		 {
			 if (!this.billtype.getValue().toString().trim().equals("")) 
			 {
				 // Doubling single quotes keeps a name inside the SQL literal, e.g. O'Neil becomes
				 // O''Neil; the surrounding % signs match the name anywhere in billtype_name.
				 this.condition = new StringBuffer(" And Exists (Select 1 From budget_interface_ele_temp b Where b.b_voubill_id = a.b_voubill_id) and billtype_name like '%").append(this.billtype.getValue().toString().trim().replace("'", "''")).append("%' ").toString();
			 }
			 else
			 {
				 this.condition = " And Exists (Select 1 From budget_interface_ele_temp b Where b.b_voubill_id = a.b_voubill_id) ";
			 }
			 // A new filter changes the row count, so paging restarts at page 1.
			 pageroller.onJump(1);
		 }
		 if (id.equalsIgnoreCase("unit")) 
		 {
			 // Converts the rows already loaded in both tables, with no new query: if current_unit
			 // is "1" and the user picks "2", figures go from unit 1 to unit 2, and current_unit
			 // becomes "2".
			 UnitConvert.convertData(Integer.valueOf(this.current_unit), Integer.valueOf(this.unit.getValue().toString()), new FListPanel[] { this.hightable, this.lowtable });
			 this.current_unit = this.unit.getValue().toString();
		 }
	}

	public void refresh()
	{
		this.pageroller.onJump(1);
	}

	/**
	 * Requests one page with status "001", passed both as the current status and as the only
	 * allowed status. total_count sets the roller's total and is returned; if an exception occurs
	 * it is only printed, and ret keeps whatever value it had reached.
	 */
	public int jump(int pageIndex, int pageRows) 
	{
		int ret = 0;
		try 
		{
			String[] all_status = new String[1];
			all_status[0] = "001";
			XMLData xml = this.op.getBill(pageIndex, pageRows, this.condition, this.moduleid, "001", all_status, new XMLData());
			ret = Integer.valueOf(xml.get("total_count").toString()).intValue();
			this.pageroller.setTotalRows(ret);
            if (xml == null || xml.size() <= 0) 
            {
            	this.hightable.removeData();
            	this.lowtable.removeData();
            } 
            else 
            {
            	this.hightable.setData((List)xml.get("row"));
            	// The previous detail rows may belong to a bill that is no longer on this page, so
            	// they are cleared.
            	this.lowtable.removeData();
            	// The new page rows are converted from unit 0 to the selected unit; the lower
            	// table is empty here, so only the bill rows change.
            	UnitConvert.convertData(0, Integer.valueOf(this.unit.getValue().toString()), new FListPanel[] { this.hightable, this.lowtable });
           }
		 	}
	       catch (Exception e)
	       {
		       e.printStackTrace();
	       }
         return ret;
	}
}
