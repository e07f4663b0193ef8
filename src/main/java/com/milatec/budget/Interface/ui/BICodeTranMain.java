/*
 * Module panel that lists every code-translation row in one table, whose layout id comes from the
 * "codetranUI" entry of the "BInterface" configuration. initize builds the panel, creates and
 * places the table, loads it through refresh and then adds the toolbar. Failures are logged and do
 * not stop the panel.
 */
package com.milatec.budget.Interface.ui;

import com.milatec.budget.util.BgOperator;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.framework.systemmanager.FModulePanel;
import com.milatec.pf.gl.viewer.FListPanel;
import com.milatec.pf.util.XMLData;
import com.milatec.pf.util.interfaces.LogClient;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.util.List;

public class BICodeTranMain extends FModulePanel
{
	private static final long serialVersionUID = 3908642793057836134L;

	public FListPanel table = new FListPanel();
	private BIOperation biop = new BIOperation();

	public void initize()
	{
		this.setLayout(new BorderLayout());
		try
		{
			UIControlFactory factory = new UIControlFactory("com/milatec/budget/Interface/xml/bcodetranmain.xml");
			this.add((FPanel) factory.createControlById("panel"));
			List list = BgOperator.getBGSubObject("BInterface");
			String codetranUI = ((XMLData) list.get(0)).getSubObject("codetranUI").toString();
			table.create(codetranUI);

			List list_panel = UITools.getControlById(this, "panel");
			FPanel panel = (FPanel) list_panel.get(0);

			FPanel tablepanel = (FPanel) panel.getSubControl("panel_01");
			tablepanel.add(table);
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

	public void refresh()
	{
		// An empty condition means getCodeTrans applies no filter; if the call fails, the error is
		// only logged and the table keeps its previous rows.
		try { table.setData(biop.getCodeTrans("")); }
		catch(Exception e) { LogClient.error(e.getMessage()); }
	}
}
