/*
 * Module panel showing the temporary original rows from biop.gettemps_ori in a table whose layout
 * id is the "ubUI" configuration entry, with a unit selector for the figures. setFrameId rebuilds
 * the table on each call: it clears panel_02, creates and loads a new table with id "table",
 * converts it from unit 0 to current_unit, and makes it table_ori. A unit change converts the
 * displayed rows in place. refresh reloads table_ori and converts again from unit 0.
 */
package com.milatec.budget.Interface.ui;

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
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.List;

public class BIOriginalData extends FModulePanel
{
	private static final long serialVersionUID = -7515805619254815790L;

	private String table_id;
	private FPanel panel_02 = new FPanel();
	public FListPanel table_ori = new FListPanel();
	private BIOperation biop = new BIOperation();
	private FComboBox unit;
	/**
	 * Unit code the displayed figures are in; each unit change converts from it and then updates
	 * it.
	 */
	public String current_unit;
	private InputOperation op = new InputOperation();

	public void initize()
	{
		try
		{
			this.setLayout(new BorderLayout());
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/Interface/xml/originaldata.xml");
			this.add((FPanel) factory.createControlById("panel"));
			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) list_panel.get(0);
			panel_02 =  (FPanel) panel.getSubControl("panel_02");
			unit = (FComboBox) panel.getSubControl("unit");
			unit.setValue(op.getUnit());
			current_unit = unit.getValue().toString();
			unit.addValueChangeListener(new RefValueChange(this));
			// Runs after the unit setup, because setFrameId converts the new rows into
			// current_unit.
			setFrameId();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void setFrameId()
	{
		try
		{
			List list = BgOperator.getBGSubObject("BInterface");
			table_id = ((XMLData) list.get(0)).getSubObject("ubUI").toString();
			// Removes the table from any earlier call, so that repeated rebuilds do not stack
			// tables in the panel.
			panel_02.removeAllSubControls();
			panel_02.setLayout(new BorderLayout());
			FListPanel table = new FListPanel();
			table.create(table_id);
			table.setData(biop.gettemps_ori());
			panel_02.add(table);
			// This id is how valueChanged finds the current table inside panel_02.
			table.setId("table");
			table_ori = table;
			UnitConvert.convertData(0, Integer.valueOf(current_unit), new FListPanel[] { table });
			this.createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
			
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
			id = (String) m.invoke(e.getSource(), null);
		}
		catch(Exception e1)
		{
			LogClient.error(e1.getMessage());
			return;
		}
		if(id.equalsIgnoreCase("bill_type"))
		{
			setFrameId();
		}
		if(id.equalsIgnoreCase("unit"))
		{
			((FListPanel)panel_02.getSubControl("table")).stopEditing();
			// For example, with current_unit "1" and the new choice "2", the rows are converted
			// from unit 1 to unit 2, and current_unit then becomes "2".
			UnitConvert.convertData(Integer.valueOf(current_unit),Integer.valueOf(unit.getValue().toString()),new FListPanel[]{(FListPanel)panel_02.getSubControl("table")});
			current_unit = unit.getValue().toString();
		}
	}

	public void refresh()
	{
		try 
		{
			this.table_ori.clearSelection();
			this.table_ori.stopEditing();
			List data = biop.gettemps_ori();
			this.table_ori.setData(data);
			// The reload replaces earlier converted values with unconverted rows, so the
			// conversion starts from unit 0 again.
			UnitConvert.convertData(0, Integer.valueOf(this.current_unit), new FListPanel[] { table_ori });
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
