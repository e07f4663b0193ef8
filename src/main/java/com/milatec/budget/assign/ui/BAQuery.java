/*
 * Shows the authorizations already granted, with a unit selector that rescales the amounts in the
 * list. initize builds the layout from baquery.xml and reads the list definition id from the
 * "BAQuery" configuration. It then places a list panel in "query_panel". Each activation reloads
 * the granted rows from the accreditation service and applies the default unit. valueChanged
 * rescales the rows from the previous unit to the newly chosen one.
 */
package com.milatec.budget.assign.ui;

import com.milatec.budget.assign.ibs.IBGAccredit;
import com.milatec.budget.input.operation.InputOperation;
import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.RefValueChange;
import com.milatec.budget.util.UnitConvert;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.BeanFactoryUtil;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.BeanFactory;

public class BAQuery extends FModulePanel {
	private static final long serialVersionUID = 7255798234509471762L;
	/**
	 * List definition id, taken from the first configuration record.
	 */
	private String queryId="";
	List list =null;
	private FComboBox unit;
	public String current_unit;
	public FListPanel queryPanel;
	private IBGAccredit BTBean;
	private InputOperation op=new InputOperation();
	
	public void initize() {
		BeanFactory beanfactory = BeanFactoryUtil.getBeanFactory("com/milatec/budget/assign/conf/bgaccreditconf.xml");
		this.BTBean= (IBGAccredit) beanfactory.getBean("bg.bgaccreditService");
		setLayout(new BorderLayout());
		try {
					UIControlFactory factory;
					factory = new UIControlFactory("com/milatec/budget/assign/xml/baquery.xml");

					add((FPanel) factory.createControlById("panel"));

					list=BgOperator.getBGSubObject("BAQuery");
					// Only the first record is used. An empty list throws here, and the catch
					// below swallows it, so queryPanel stays null.
					queryId=((XMLData)list.get(0)).getSubObject("queryId").toString();
					
					queryPanel = new FListPanel();
					queryPanel.create(queryId);
					
			        List list_panel = UITools.getControlById(this, "panel");
			        FPanel panel = (FPanel)list_panel.get(0);
			        FPanel leftpanel = (FPanel)panel.getSubControl("query_panel");
			        
			        unit=(FComboBox)panel.getSubControl("unit");
					
			        leftpanel.add(queryPanel);
					this.createToolBar();
		} catch (Exception e) {
			e.printStackTrace();
			LogClient.error(e.getMessage());
		}

	}

	public void modulePanelActived() {
		try {
					List list=new ArrayList();
					list=BTBean.getGranted();
					queryPanel.setData(list);
			
				unit.setValue(op.getUnit());
				current_unit=unit.getValue().toString();
				// Loaded rows are treated as being in unit 0 and are converted to the selected
				// unit.
				UnitConvert.convertData(0, Integer.valueOf(current_unit), new FListPanel[]{queryPanel});
				// Each activation adds one more listener to the unit combo.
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
			// The id is fetched by reflection because the event source can be of any type. A
			// source without getId is logged and the event is ignored.
			Method m=e.getSource().getClass().getMethod("getId", null);
			id= (String) m.invoke(e.getSource(),null);
		} catch (Exception e1) {
			LogClient.error(e1.getMessage());
			return;
		} 
		if(id.equalsIgnoreCase("unit"))
		{
			// Ends any open cell edit before the values are rescaled.
			queryPanel.stopEditing();
			// Converts from the remembered unit to the new one, then stores the new one so the
			// next change starts from it.
			UnitConvert.convertData(Integer.valueOf(current_unit), Integer.valueOf(unit.getValue().toString()), new FListPanel[]{queryPanel});
			current_unit=unit.getValue().toString();
		}
	}
}
