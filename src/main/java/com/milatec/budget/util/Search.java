/*
 * Shows a modal, fixed-size dialog whose content panel and OK/Cancel buttons are built from the
 * search.xml layout. The constructor runs jbInit, which ends with setVisible(true). For a modal
 * dialog that call blocks, so the constructor returns only after the dialog is closed.
 * mouseClicked acts on a click by the clicked button's id, and Cancel disposes the dialog.
 */
package com.milatec.budget.util;

import com.milatec.pf.control.FButton;
import com.milatec.pf.control.FPanel;
import com.milatec.pf.control.RefMouseAdapter;
import com.milatec.pf.control.UIControlFactory;
import com.milatec.pf.control.UITools;
import com.milatec.pf.control.table.FTable;
import com.milatec.pf.util.interfaces.LogClient;
import com.milatec.pf.util.service.Log;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class Search extends JDialog
{	
	private FButton btn_ok = null;
	
	private FButton btn_cancel = null;
	
	public Search(JFrame frame,FTable table,String title)
	{
		super(frame, true);
		try
		{

			jbInit(table,title);
		} catch (Exception e)
		{
			Log.error(e.getMessage());
		}
	}
	
	public void jbInit(FTable table,String title) throws Exception
	{
		UIControlFactory factory;
		try
		{
			factory = new UIControlFactory(
					"com/milatec/budget/util/xml/search.xml");
			this.getContentPane().add(
					(FPanel) factory.createControlById("panel_search"));
		} catch (Exception e)
		{
			Log.error(e.getMessage());
		}

		List list_panel = UITools.getControlById(this, "panel_search");
		FPanel panel_search = (FPanel) list_panel.get(0);
		
		btn_ok = (FButton)panel_search.getSubControl("btn_ok");
		btn_cancel = (FButton)panel_search.getSubControl("btn_cancel");
		btn_ok.addMouseListener(new RefMouseAdapter(this));
		btn_cancel.addMouseListener(new RefMouseAdapter(this));
		
		
		this.setTitle(title);
		this.setResizable(false);
		Dimension d = new Dimension(550, 390);
		this.setSize(d);
		// Centres the dialog on the screen: on a 1280x1024 screen it lands at ((1280-550)/2,
		// (1024-390)/2) = (365, 317).
		this.setLocation(
				(Toolkit.getDefaultToolkit().getScreenSize().width - d.width) / 2,
				(Toolkit.getDefaultToolkit().getScreenSize().height - d.height) / 2);
		this.setVisible(true);
	}
	
	  public void mouseClicked(MouseEvent e) {
		    String id = "";
		    // Only a left click reads the source's id by reflection. Other mouse buttons leave id
		    // empty, so neither branch below matches. A failed lookup is logged and the method
		    // returns.
		    if (e.getButton() == MouseEvent.BUTTON1) {
		      try {
		        Method m = e.getSource().getClass().getMethod("getId", null);
		        id = (String) m.invoke(e.getSource(), null);
		      }
		      catch (Exception e1) {
		        LogClient.error(e1.getMessage());
		        return;
		      }
		    }
		    if (id.equalsIgnoreCase("btn_ok")) {
		      
		    }
		    else if (id.equalsIgnoreCase("btn_cancel")) {
		      dispose();
		    }
		  }

}
