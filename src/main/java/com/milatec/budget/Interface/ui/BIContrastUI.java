/*
 * Module panel for editing code-translation rows for one inner element between a chosen outer
 * system and inner system. initize fills the element combo from biop.getElement and builds two
 * lookups keyed by element name. The trimmed element code becomes the source of the tree input in
 * the table's inner_id_sub column. Every change to the element, out_sys or inner_sys combo calls
 * refresh. refresh builds a where clause from all three combos and reloads the table with the
 * matching rows.
 */
package com.milatec.budget.Interface.ui;

import com.milatec.budget.util.BgOperator;
import com.milatec.budget.util.RefValueChange;
import com.milatec.pf.control.FComboBox;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.ValueChangeEvent;
import com.milatec.pf.dictionary.control.FCard;
import com.milatec.pf.dictionary.control.FTreeAssistInput;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BIContrastUI extends FModulePanel
{
	private static final long serialVersionUID = 3908642793057836134L;

	public FListPanel table = new FListPanel();
	private BIOperation biop = new BIOperation();
	public FComboBox element = new FComboBox();
	public FComboBox out_sys = new FComboBox();
	public FComboBox inner_sys = new FComboBox();
	/**
	 * Maps each element name to its trimmed, lowercased code plus "_id"; for example, code "AGENCY
	 * " becomes "agency_id".
	 */
	public XMLData eledata = new XMLData();
	/**
	 * Maps each element name to its trimmed code, used as the tree input source for the chosen
	 * element.
	 */
	private XMLData ecode_data = new XMLData();
	/**
	 * Element names in the order getElement returns them; this is the model of the element combo.
	 */
	private Vector elevalues = new Vector();
	/**
	 * Rows last loaded by refresh under the condition in con.
	 */
	public List ctlists = new ArrayList();
	public FCard card = new FCard();
	private String con = "";

	public void initize()
	{
		this.setLayout(new BorderLayout());
		try
		{
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/Interface/xml/contrast.xml");
			this.add((FPanel) factory.createControlById("panel"));
			List list = BgOperator.getBGSubObject("BInterface");
			String bicontrastUI = ((XMLData) list.get(0)).getSubObject("bicontrastUI").toString();
			table.create(bicontrastUI);

			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) list_panel.get(0);

			FPanel tablepanel = (FPanel) panel.getSubControl("panel_02");
			tablepanel.add(table);
            //内部要素
			List eles = biop.getElement();
			for(int i = 0; i < eles.size(); i++)
			{
				elevalues.add(i, ((XMLData) eles.get(i)).get("ele_name"));
				String elecode = ((XMLData) eles.get(i)).get("ele_code").toString().trim();
				String id = new StringBuffer(String.valueOf(elecode.toLowerCase())).append("_id").toString();
				// A repeated element name overwrites the earlier entry in both maps, while
				// elevalues keeps both names.
				eledata.put(((XMLData) eles.get(i)).get("ele_name"), id);
				ecode_data.put(((XMLData) eles.get(i)).get("ele_name"), elecode);
			}
			element = (FComboBox) panel.getSubControl("inner_elename");
			element.setRefModel(elevalues);
			element.addValueChangeListener(new RefValueChange(this));
			String code = ecode_data.get(element.getValue()).toString();
			FTreeAssistInput eletree = (FTreeAssistInput) table.getSubControl("inner_id_sub");
			eletree.setSource(code);
			eletree.setEditable(false);

			out_sys = (FComboBox) panel.getSubControl("out_sys");
			inner_sys = (FComboBox) panel.getSubControl("inner_sys");
			card = (FCard) panel.getSubControl("card");
			// Must follow the combo assignments above, because refresh reads the values of all
			// three combos.
			refresh();
			this.createToolBar();
			this.setSize(Toolkit.getDefaultToolkit().getScreenSize());
			this.setVisible(true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			LogClient.error(e.getMessage());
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
		// Commits any cell being edited before the table is reloaded or its tree source changes.
		table.stopEditing();
		if (id.equalsIgnoreCase("inner_elename"))
		{
			FTreeAssistInput eletree = (FTreeAssistInput) table.getSubControl("inner_id_sub");
			String code = ecode_data.get(element.getValue()).toString();
			// Points the tree input at the newly chosen element's code, so the column offers that
			// element's values.
			eletree.setSource(code);
			refresh();
		}
		if (id.equalsIgnoreCase("out_sys") || id.equalsIgnoreCase("inner_sys"))
		{
			refresh();
		}
	}

	public void refresh()
	{
		try
		{
			// The element "Fund", out_sys "A" and inner_sys "B" give " where  inner_elename =
			// 'Fund'  and out_sys = 'A' and inner_sys = 'B'"; single quotes in a value are doubled
			// so it stays inside its literal.
			con = new StringBuffer(" where  inner_elename = '").append(element.getValue().toString().replace("'", "''")).append("' ").append(" and out_sys = '").append(out_sys.getValue().toString().replace("'", "''")).append("' and inner_sys = '").append(inner_sys.getValue().toString().replace("'", "''")).append("'").toString();
			ctlists = biop.getCodeTrans(con);
			table.setData(ctlists);
		}
		catch(Exception e1)
		{
			// If the query fails, the error is only printed and the table keeps its earlier rows.
			e1.printStackTrace();
		}
	}
}
