/*
 * Batch-grant screen. The left list shows budget records that still have money left, the right
 * list shows users who can be granted under actionCode, and a search card sits alongside them.
 * initize reads the three definition ids and actionCode from the "BGAccredit" configuration and
 * places the panels. Each activation reloads both lists through EBOperator. It then converts both
 * lists from unit 0 to the default unit and adds a unit listener. Changing the unit rescales both
 * lists from the previous unit to the new one.
 */
package com.milatec.budget.assign.ui;

import com.milatec.budget.assign.operation.EBOperator;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.FToolBar;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FInputPanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BGAccredit extends FModulePanel {
	private static final long serialVersionUID = 7255798234509471762L;
	/**
	 * Definition ids for the left list, the right list and the search card, read from the first
	 * configuration record.
	 */
	private String bgId="",userId="",  searchId="";
	/**
	 * Replaced in initize by the "unit" control from the loaded layout.
	 */
	private FComboBox unit=new FComboBox();
	public  String current_unit;
	private List list =null;
	/**
	 * Module id passed to getAccreditBy to get the users who can be granted.
	 */
	public String actionCode="";
	public FListPanel leflist;
	public FListPanel rightlist;
	private FInputPanel searchCard;
	public FToolBar toolbar;
	/**
	 * Rows currently shown in the left list.
	 */
	private List leftxml=new ArrayList();
	/**
	 * Created as a field initializer, so its service lookups run when this panel is constructed.
	 */
	private EBOperator dm=new EBOperator();  
	private InputOperation op=new InputOperation();
	
	public void initize() {
		setLayout(new BorderLayout());
		try {
					UIControlFactory factory;
					factory = new UIControlFactory("com/milatec/budget/assign/xml/BGAccredit.xml");

					add((FPanel) factory.createControlById("panel"));
 
					list=BgOperator.getBGSubObject("BGAccredit"); 
					bgId=((XMLData)list.get(0)).getSubObject("bgId").toString();
					userId=((XMLData)list.get(0)).getSubObject("userId").toString();
					searchId=((XMLData)list.get(0)).getSubObject("searchId").toString();
					actionCode=((XMLData)list.get(0)).getSubObject("actionCode").toString();
					
					leflist = new FListPanel();
					rightlist=new FListPanel();
					searchCard = new FInputPanel();
					  
					leflist.create(bgId);
					rightlist.create(userId);
					searchCard.create(searchId);
					
			        List list_panel = UITools.getControlById(this, "panel");
			        FPanel panel = (FPanel)list_panel.get(0);
			        FPanel leftpanel = (FPanel)panel.getSubControl("leftpanel");
			        FPanel rightpanel = (FPanel)panel.getSubControl("rightpanel");
			        FPanel searchpanel = (FPanel)panel.getSubControl("searchpanel");
			        
			        toolbar=(FToolBar)panel.getSubControl("toolbar");
			        
			        leftpanel.add(leflist);
			        rightpanel.add(rightlist);
			        searchpanel.add(searchCard);
			        
			        unit=(FComboBox)panel.getSubControl("unit");
					
			        this.createToolBar();
		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}

	}

	public void modulePanelActived() {
		try {
				List grant = new ArrayList();
				grant = dm.getAccreditBy(actionCode);
				rightlist.setData(grant);
				
				// The left list is emptied first. If getEBud throws, the list stays empty instead
				// of showing old rows.
				leflist.setData(new ArrayList());
				
				// Keeps rows with positive avi_money and a positive remainder after use_money and
				// minus_money. For example, 100 - 60 - 40 = 0 is dropped, while 100 - 60 - 30 = 10
				// is kept.
				String sql = " and avi_money >0 and (avi_money - use_money-minus_money>0) ";
				leftxml = dm.getEBud("171",sql,null,"","2");
				leflist.setData(leftxml);
				
				unit.setValue(op.getUnit());
				current_unit=unit.getValue().toString();
				// Both lists are treated as arriving in unit 0 and are converted together.
				UnitConvert.convertData(0, Integer.valueOf(current_unit), new FListPanel[]{leflist,rightlist});
				// Each activation registers one more listener on the unit combo.
				unit.addValueChangeListener(new RefValueChange(this));  //变化
				setSize(Toolkit.getDefaultToolkit().getScreenSize());
				this.setVisible(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public void valueChanged(ValueChangeEvent e)
	{
		String id="";
		try {
			Method m=e.getSource().getClass().getMethod("getId", null);
			id= (String) m.invoke(e.getSource(),null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		} 
		if(id.equalsIgnoreCase("unit"))
		{
			// Only the right list's edit is stopped, although both lists are rescaled.
			rightlist.stopEditing();
			UnitConvert.convertData(Integer.valueOf(current_unit), Integer.valueOf(unit.getValue().toString()), new FListPanel[]{leflist,rightlist});
			// The new unit becomes the base for the next conversion.
			current_unit=unit.getValue().toString();
		}
	}
	

}
